// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the codec adapter factory (MediaCodecAdapter.Factory.DEFAULT).
package com.google.android.gms.internal.ads;

public class z22 {
    public static final z22 w = new z22();
}

// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): the codec selector (MediaCodecSelector.DEFAULT).
package com.google.android.gms.internal.ads;

public class f32 {
    public static final f32 b = new f32();
}

// Stand-in for a class of the ExoPlayer copy inside the Google Mobile Ads SDK (not served here): shared constants (Util).
package com.google.android.gms.internal.ads;


public final class vd1 {
    public static final byte[] f = new byte[0];

    private vd1() {
    }
}

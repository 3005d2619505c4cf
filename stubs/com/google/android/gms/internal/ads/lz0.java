// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the modes of an ad load.
package com.google.android.gms.internal.ads;


public final class lz0 {
    /** The ordinary mode. */
    public static final lz0 a = new lz0();

    private lz0() {
    }
}

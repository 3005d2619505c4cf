// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the mode of one ad load.
package com.google.android.gms.internal.ads;


public class mz0 {
    public final lz0 mode;

    public mz0(lz0 mode) {
        this.mode = mode;
    }
}

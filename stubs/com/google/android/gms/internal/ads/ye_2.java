// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the size of an ad web view.
package com.google.android.gms.internal.ads;


public final class ye_2 {
    public final int width;
    public final int height;

    public ye_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The size that fills its parent. */
    public static ye_2 a() {
        return new ye_2(-1, -1);
    }
}

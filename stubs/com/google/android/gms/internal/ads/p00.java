// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the three parts of a delayed ad action.
package com.google.android.gms.internal.ads;

public class p00 {
    public final Object b;
    public final Object c;
    public final Object d_4;

    public p00(Object b, Object c, Object d) {
        this.b = b;
        this.c = c;
        this.d_4 = d;
    }
}

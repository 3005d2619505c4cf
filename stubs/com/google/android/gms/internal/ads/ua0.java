// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the component built from its five modules.
package com.google.android.gms.internal.ads;


public class ua0 implements e90 {
    public final f90 a;
    public final va0 b;
    public final Object c;
    public final c5_2 d;
    public final Object e;

    public ua0(f90 a, va0 b, Object c, c5_2 d, Object e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}

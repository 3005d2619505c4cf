// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an adapter that holds the object it reports to.
package com.google.android.gms.internal.ads;


public class gd0 {
    public final Object b;

    public gd0(Object target) {
        this.b = target;
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a callback that places an ad's media into a view group.
package com.google.android.gms.internal.ads;


public class e50<T> {
    public final Object a;
    public final Object b;

    public e50(Object owner, Object target) {
        this.a = owner;
        this.b = target;
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a timeline made of child timelines.
package com.google.android.gms.internal.ads;


public class uz1 extends y00 {
    public final y00[] h;

    public uz1(y00[] children) {
        this.h = children;
    }

    @Override
    public boolean o() {
        for (y00 child : h) {
            if (!child.o()) {
                return false;
            }
        }
        return true;
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad event: its source and label.
package com.google.android.gms.internal.ads;

public class ea1 {
    public final Object a;
    public final String b;

    public ea1(Object source, String label) {
        this.a = source;
        this.b = label;
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a module of the SDK's components, built for one slot.
package com.google.android.gms.internal.ads;


public class c5_2 {
    public final int slot;

    public c5_2(int slot) {
        this.slot = slot;
    }
}

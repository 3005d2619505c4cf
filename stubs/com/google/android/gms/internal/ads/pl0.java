// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a timer of an ad overlay: counts the times it fired.
package com.google.android.gms.internal.ads;

public class pl0 {
    public int count;

    public void zza() {
        count++;
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the device uptime signal.
package com.google.android.gms.internal.ads;


public class e7_2 {
    public final long a;

    public e7_2(long uptimeMillis) {
        this.a = uptimeMillis;
    }
}

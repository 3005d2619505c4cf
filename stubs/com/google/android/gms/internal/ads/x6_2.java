// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the capabilities of the active network.
package com.google.android.gms.internal.ads;

import android.net.NetworkCapabilities;


public class x6_2 {
    public final NetworkCapabilities a;

    public x6_2(NetworkCapabilities capabilities) {
        this.a = capabilities;
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the SDK's event for an ad that was shown.
package com.google.android.gms.internal.ads;

public final class dk_2 {
    private dk_2() {
    }

    /** Tells a listener that the ad was shown. */
    public static void m0(Object listener) {
        if (listener instanceof v80) {
            ((v80) listener).c();
        }
    }
}

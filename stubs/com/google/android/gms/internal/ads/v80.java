// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad event: the ad was shown.
package com.google.android.gms.internal.ads;

public interface v80 {
    void c();
}

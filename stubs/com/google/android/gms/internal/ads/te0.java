// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an ad event: the ad was closed.
package com.google.android.gms.internal.ads;

public interface te0 {
    void d();
}

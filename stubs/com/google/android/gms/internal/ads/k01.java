// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a receiver of an ad error.
package com.google.android.gms.internal.ads;

public interface k01 {
    void b0(zzbew error);
}

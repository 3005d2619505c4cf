// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): a receiver of the ad settings.
package com.google.android.gms.internal.ads;

public interface an {
    void b5(zzbfk settings);
}

// Stand-in for Google Mobile Ads' AdLoadCallback (the ads SDK is not served here).
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Delivers this stand-in's answer to a full-screen ad request: no ad to serve. */
    public static void deliverNoFill(AdLoadCallback<?> callback) {
        LoadAdError.post(() -> callback.onAdFailedToLoad(LoadAdError.noFill()));
    }
}

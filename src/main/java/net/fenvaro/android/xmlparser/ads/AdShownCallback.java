package net.fenvaro.android.xmlparser.ads;

import com.google.android.gms.ads.LoadAdError;

/** Told whether a banner found an ad to show; each side defaults to doing nothing. */
public interface AdShownCallback {
    default void onAdShown() {
    }

    default void onFailed(LoadAdError error) {
    }
}

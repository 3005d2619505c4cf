package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import billing.PurchaseStore;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The app's ads: banners put into a container, and one interstitial that is loaded ahead and
 * shown at the screens' breaks. Every show answers whether an ad was shown, so the caller goes on
 * by itself when none was.
 */
public final class AdsHelper {
    private static final String TAG = "AdsHelper";
    private static AdsHelper instance;

    /** Which ad source the splash picked (4 without an ad config, 6 with one). */
    public int adSource = 4;
    public final AdLoader adLoader = new AdLoader();
    /** The interstitial that is ready to show, or null. */
    public InterstitialAd loadedAd;

    private AdsHelper() {
    }

    public static synchronized AdsHelper getInstance() {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    public boolean isLoaded() {
        return loadedAd != null;
    }

    public boolean showInterstitialAd(Activity activity) {
        return showInterstitialAd(activity, null);
    }

    /**
     * Shows the loaded interstitial; the callback hears when it closes. False, with nothing
     * shown, when no ad is loaded.
     */
    public boolean showInterstitialAd(Activity activity, InterstitialCallback callback) {
        InterstitialAd ad = loadedAd;
        if (ad == null || activity == null || activity.isFinishing()) {
            return false;
        }
        loadedAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (callback != null) {
                    callback.onAdClosed();
                }
                adLoader.load(activity, 1, 0);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
                if (callback != null) {
                    callback.onAdClosed();
                }
                adLoader.load(activity, 1, 0);
            }
        });
        ad.show(activity);
        return true;
    }

    /** Offers the ad-free upgrade through the store; says so when the store can't be reached. */
    public void removeAds(Activity activity) {
        if (!PurchaseStore.INSTANCE.launchPurchase(activity)) {
            Toast.makeText(activity, R.string.store_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    public AdView createBannerAd(Context context, ViewGroup container) {
        return createBannerAd(context, container, null);
    }

    public AdView createBannerAd(Context context, ViewGroup container, AdShownCallback callback) {
        return loadBannerAd(context, container, 0, false, callback);
    }

    /**
     * Puts a banner into [container] and loads it; [backgroundColor] (0 for none) fills behind
     * the banner.
     */
    public AdView loadBannerAd(Context context, ViewGroup container, int backgroundColor, boolean largeBanner,
            AdShownCallback callback) {
        if (container == null) {
            return null;
        }
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.ad_unit_banner));
        adView.setAdSize(largeBanner ? AdSize.LARGE_BANNER : AdSize.BANNER);
        if (backgroundColor != 0) {
            adView.setBackgroundColor(backgroundColor);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (callback != null) {
                    callback.onAdShown();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Log.i(TAG, "banner: " + error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** Loads the interstitial ahead of the moment it is shown. */
    public final class AdLoader {
        private boolean loading;

        /** Up to [attempts] tries, [retryDelayMs] apart; nothing while one is loaded or loading. */
        public void load(Activity activity, int attempts, int retryDelayMs) {
            if (loading || loadedAd != null || attempts <= 0) {
                return;
            }
            loading = true;
            Context context = activity.getApplicationContext();
            InterstitialAd.load(context, context.getString(R.string.ad_unit_interstitial),
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            loading = false;
                            loadedAd = ad;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            loading = false;
                            Log.i(TAG, "interstitial: " + error);
                            if (attempts > 1) {
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        () -> load(activity, attempts - 1, retryDelayMs), retryDelayMs);
                            }
                        }
                    });
        }
    }
}

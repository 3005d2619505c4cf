/*
 * Keeps at most one app-open ad, loaded ahead and shown on request. Every show, or skipped show,
 * ends in complete, which tells the caller's listener and then each registered callback. The
 * default callback reloads, so a new ad is requested after each show.
 */
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Loads one app-open ad ahead and shows it at the start. An ad is kept for four hours at most.
 * Everyone in [callbacks] and the caller of a show hear when the show is over.
 */
public class AppOpenAdManager {
    private static final String TAG = "AppOpenAdManager";
    /**
     * Four hours: 4 × 60 × 60 × 1000 = 14,400,000 ms.
     */
    private static final long MAX_AGE_MS = 4L * 60 * 60 * 1000;

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public final Application application;
    public AppOpenAd appOpenAd;
    public boolean isLoadingAd;
    public boolean isShowingAd;
    public long loadTime;
    public final List<OnShowAdCompleteListener> callbacks = new ArrayList<>();
    /** After each show, loads the next ad. */
    public final OnShowAdCompleteListener defaultCallback = this::loadAd;

    public AppOpenAdManager(Application application) {
        this.application = application;
        // Registered here so that every completed show, whether shown or skipped, asks for the
        // next ad.
        callbacks.add(defaultCallback);
    }

    public boolean isAdAvailable() {
        // An ad loaded at time t is usable until t + 14,400,000 ms; an older one counts as absent
        // but is not cleared, and the next load replaces it.
        return appOpenAd != null && System.currentTimeMillis() - loadTime < MAX_AGE_MS;
    }

    public void loadAd() {
        // A load in flight or a fresh ad stops a second request; a failed load only clears the
        // flag, so the next call tries again.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }
        isLoadingAd = true;
        AppOpenAd.load(application, application.getString(R.string.ad_unit_app_open),
                new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        loadTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        isLoadingAd = false;
                        Log.i(TAG, "app open: " + error);
                    }
                });
    }

    /** Shows the ad if one is ready; otherwise the listeners hear at once that the show is over. */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener listener) {
        // While an ad is on screen this call is ignored and the listener is never told.
        if (isShowingAd) {
            return;
        }
        if (!isAdAvailable()) {
            // With no ready ad, the caller and all callbacks run at once, so the default callback
            // starts a load.
            complete(listener);
            return;
        }
        AppOpenAd ad = appOpenAd;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                appOpenAd = null;
                isShowingAd = false;
                complete(listener);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                appOpenAd = null;
                isShowingAd = false;
                complete(listener);
            }
        });
        isShowingAd = true;
        ad.show(activity);
    }

    private void complete(OnShowAdCompleteListener listener) {
        if (listener != null) {
            listener.onShowAdComplete();
        }
        // The list is copied so a callback may add or remove listeners while the loop runs,
        // without a ConcurrentModificationException.
        for (OnShowAdCompleteListener callback : new ArrayList<>(callbacks)) {
            callback.onShowAdComplete();
        }
    }
}

package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import net.fenvaro.android.xmlparser.ads.AppOpenAdManager;

/**
 * The base of the app's Application: it names its ad configuration and its app store, and holds
 * the app-open ad manager once the splash asks for it.
 */
public abstract class AbstractApplication extends Application {
    /** No ads. */
    public static final int AD_CONFIG_NONE = 0;
    /** Google Mobile Ads. */
    public static final int AD_CONFIG_ADMOB = 1;
    /** Google Play. */
    public static final int MARKET_GOOGLE_PLAY = 0;

    private static Application application;

    public AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Application getApplication() {
        return application;
    }

    public abstract int getAdConfig();

    public abstract int getMarketType();

    /** Creates the app-open ad manager once, when the app shows ads. */
    public void initAppOpenAdManager(Application app) {
        if (appOpenAdManager == null && getAdConfig() != AD_CONFIG_NONE) {
            appOpenAdManager = new AppOpenAdManager(app);
        }
    }
}

package promotion;

import android.app.Activity;

/** Asks for a rating where ratings are given: this app's page on the store. */
public final class RateHelper {
    private RateHelper() {
    }

    public static void showRate(Activity activity) {
        MarketHelper.openMarketLink(activity, activity.getPackageName());
    }
}

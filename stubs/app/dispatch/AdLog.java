// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): its log.
package app.dispatch;

import android.util.Log;

public final class AdLog {
    private static final String TAG = "Ads";

    private AdLog() {
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}

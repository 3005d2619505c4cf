// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): its client log.
package app.dispatch;

import android.util.Log;

public final class u0_2 {
    private static final String TAG = "Ads";

    private u0_2() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void b(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}

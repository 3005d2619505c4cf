// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): its service holder; the exception reporter g has no service to send to and logs locally.
package lc;

import android.util.Log;

public final class o_2 {
    public static final o_2 B = new o_2();

    public final ExceptionReporter g = new ExceptionReporter();

    public static final class ExceptionReporter {
        public void f(Throwable error, String where) {
            Log.w("Ads", where, error);
        }
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): its service holder; the exception reporter has no service to send to and logs locally.
package lc;

import android.util.Log;

public final class ServiceHolder {
    public static final ServiceHolder instance = new ServiceHolder();

    public final ExceptionReporter exceptionReporter = new ExceptionReporter();

    public static final class ExceptionReporter {
        public void report(Throwable error, String where) {
            Log.w("Ads", where, error);
        }
    }
}

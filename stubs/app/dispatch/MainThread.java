// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): its handler of the main thread.
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThread() {
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): times one running ad load.
package timing;

import android.os.SystemClock;


public class CoroutinesTimer {
    public final Object load;
    public final long startedAt = SystemClock.elapsedRealtime();

    public CoroutinesTimer(Object load) {
        this.load = load;
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): work the SDK posts to an executor.
package execution;

import android.view.ViewGroup;
import com.google.android.gms.internal.ads.b50;
import com.google.android.gms.internal.ads.kn0;
import com.google.android.gms.internal.ads.ls0;
import com.google.android.gms.internal.ads.ya0;


public class ExecutorRunnable implements Runnable {
    public final Object owner;
    public final Object target;

    public ExecutorRunnable(kn0 presenter, ViewGroup mediaGroup) {
        this.owner = presenter;
        this.target = mediaGroup;
    }

    public ExecutorRunnable(ya0 owner, Runnable runnable) {
        this.owner = owner;
        this.target = runnable;
    }

    public ExecutorRunnable(ls0 renderer, b50 listener) {
        this.owner = renderer;
        this.target = listener;
    }

    /** Runs the posted work; a native ad's media and a render have nothing to do without an ad. */
    @Override
    public void run() {
        if (target instanceof Runnable) {
            ((Runnable) target).run();
        }
    }
}

// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): an action of the ad's JavaScript bridge, run later on the main thread.
package app.dispatch;

import com.google.android.gms.internal.ads.gw;
import com.google.android.gms.internal.ads.hw;
import com.google.android.gms.internal.ads.uv;

public final class DelayedAction implements Runnable {
    private final hw action;
    private final gw target;
    private final uv arguments;

    public DelayedAction(hw action, gw target, uv arguments) {
        this.action = action;
        this.target = target;
        this.arguments = arguments;
    }

    @Override
    public void run() {
        action.a(target, arguments);
    }
}

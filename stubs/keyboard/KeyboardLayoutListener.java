// Stand-in for the KPSwitch library's keyboard layout listener (KeyboardUtil.KeyboardStatusListener, which the
// library keeps package-private and builds only in KeyboardUtil.attach).
package keyboard;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

/**
 * Watches the content view's visible frame: a frame shorter than the screen by more than the
 * system bars means the keyboard is up, and the difference is its height, which the panel
 * takes on.
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final boolean fullScreen;
    private final boolean navigationBar;
    private final boolean fitsSystemWindows;
    private final ViewGroup contentView;
    private final IPanelHeightTarget panel;
    private final KeyboardUtil.OnKeyboardShowingListener listener;
    private final int screenHeight;
    private final Rect frame = new Rect();
    private boolean showing;

    public KeyboardLayoutListener(boolean fullScreen, boolean navigationBar, boolean fitsSystemWindows,
                                  ViewGroup contentView, IPanelHeightTarget panel,
                                  KeyboardUtil.OnKeyboardShowingListener listener, int screenHeight) {
        this.fullScreen = fullScreen;
        this.navigationBar = navigationBar;
        this.fitsSystemWindows = fitsSystemWindows;
        this.contentView = contentView;
        this.panel = panel;
        this.listener = listener;
        this.screenHeight = screenHeight;
    }

    @Override
    public void onGlobalLayout() {
        contentView.getWindowVisibleDisplayFrame(frame);
        int covered = screenHeight - frame.bottom;
        // Bars alone cover less than a fifth of the screen; a keyboard covers more.
        boolean nowShowing = covered > screenHeight / 5;
        if (nowShowing) {
            panel.refreshHeight(covered);
        }
        if (nowShowing != showing) {
            showing = nowShowing;
            if (listener != null) {
                listener.onKeyboardShowing(nowShowing);
            }
        }
    }
}

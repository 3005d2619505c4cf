// Stand-in for the KPSwitch library's keyboard helper (KeyboardUtil and its layout listener; not served here).
package keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import cn.dreamtobe.kpswitch.widget.KPSwitchFSPanelLinearLayout;

/** Shows and hides the soft keyboard, and tells a listener when it comes and goes. */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    /** Told when the keyboard is shown or hidden. */
    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Watches the content view's visible frame: a frame shorter than the screen by more than the
     * system bars means the keyboard is up, and the difference is its height, which the panel
     * takes on.
     */
    public static class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final boolean fullScreen;
        private final boolean navigationBar;
        private final boolean fitsSystemWindows;
        private final ViewGroup contentView;
        private final KPSwitchFSPanelLinearLayout panel;
        private final OnKeyboardShowingListener listener;
        private final int screenHeight;
        private final Rect frame = new Rect();
        private boolean showing;

        public KeyboardLayoutListener(boolean fullScreen, boolean navigationBar, boolean fitsSystemWindows,
                                      ViewGroup contentView, KPSwitchFSPanelLinearLayout panel,
                                      OnKeyboardShowingListener listener, int screenHeight) {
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
}

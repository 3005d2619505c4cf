// Stand-in for the KPSwitch library's panel/keyboard switch (KPSwitchConflictUtil; not served here).
package keyboard;

import android.view.View;

/** Shows or hides the panel that sits in the keyboard's place. */
public final class PanelUtils {
    private PanelUtils() {
    }

    public static void showPanel(View panel) {
        panel.setVisibility(View.VISIBLE);
    }

    /** Hides the panel and the keyboard with it. */
    public static void hidePanel(View panel) {
        panel.setVisibility(View.GONE);
        View focus = panel.getRootView().findFocus();
        if (focus != null) {
            KeyboardUtils.hideKeyboard(focus);
        }
    }
}

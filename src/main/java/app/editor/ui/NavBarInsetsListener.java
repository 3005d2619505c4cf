/*
 * Window-insets listener for the editor settings screen. It reads the bottom system inset and,
 * when the platform defines a navigation-bar setting, the navigation bar height. It hands the
 * insets back unchanged, so nothing is consumed. Null insets skip every lookup and are returned as
 * null.
 */
package app.editor.ui;

import android.view.View;
import android.view.WindowInsets;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import java.util.Objects;

public final class NavBarInsetsListener implements View.OnApplyWindowInsetsListener {
    public final EditorSettingActivity activity;

    public NavBarInsetsListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        EditorSettingActivity activity = this.activity;
        int defaultIndex = EditorSettingActivity.DEFAULT_INDEX;
        Objects.requireNonNull(activity);
        if (insets != null) {
            // The bottom inset and navigation bar height are queried but not used.
            insets.getSystemWindowInsetBottom();
            // getIdentifier returns 0 when the framework has no resource of that name. The height
            // lookup therefore runs only when the config entry exists, whatever its boolean value.
            if (activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0) {
                int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return insets;
    }
}

package app.editor.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

/** Sizes and system-bar helpers of the photo editor's screens. */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** Colours the status bar with the colour resource colorRes. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** light asks for dark status-bar icons (on a light bar), otherwise light icons. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}

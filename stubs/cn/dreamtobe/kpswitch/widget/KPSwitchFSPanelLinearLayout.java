// Stand-in for the KPSwitch library's full-screen panel layout (cn.dreamtobe.kpswitch, not served here).
package cn.dreamtobe.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** The bottom panel that takes the soft keyboard's place: its height follows the keyboard's. */
public class KPSwitchFSPanelLinearLayout extends LinearLayout {

    public KPSwitchFSPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchFSPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the panel as tall as the keyboard that was last shown. */
    public void refreshHeight(int keyboardHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (keyboardHeight > 0 && params != null && params.height != keyboardHeight) {
            params.height = keyboardHeight;
            requestLayout();
        }
    }
}

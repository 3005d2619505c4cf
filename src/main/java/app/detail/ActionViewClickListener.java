/*
 * Click handler for an image-viewing activity. The type given at construction picks one of two
 * fixed actions, so one class serves two buttons that share the same activity.
 */
package app.detail;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.view.View;

import com.fenvaro.photos.gallery.common.ui.detail.ActionViewActivity;

public final class ActionViewClickListener implements View.OnClickListener {
    // 0: close the activity, otherwise toggle full screen
    public final int type;
    public final ActionViewActivity activity;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                {
                    Activity activity = this.activity;
                    int i = ActionViewActivity.DEFAULT_VALUE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.finish();
                    return;
                }
            default:
                {
                    ActionViewActivity activity = this.activity;
                    // Reads the current fullScreen flag and passes its inverse, so each click
                    // flips the mode; setFullScreen is static and takes the activity explicitly.
                    ActionViewActivity.setFullScreen(activity, !activity.fullScreen);
                    return;
                }
        }
    }

    public ActionViewClickListener(ActionViewActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }
}

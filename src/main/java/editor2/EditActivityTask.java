/*
 * Runnable tasks that adjust a VideoEditActivity's timeline and layer overlay, with one of two
 * behaviours per instance chosen by kind. Kind 0 resets the timeline seek bar to its start. Any
 * other kind resizes the layer view to the editor player's current view width and height. Both
 * read the activity's binding each time they run and throw if it has not been set, so they must
 * run only after the views are bound.
 */
package editor2;

import android.view.View;
import android.view.ViewGroup;

import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;

import app.editor.ui3.VideoEditorViews;

import kotlin.jvm.internal.Intrinsics;

public final class EditActivityTask implements Runnable {
    public final int kind;
    public final VideoEditActivity activity;

    public EditActivityTask(VideoEditActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                VideoEditActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                VideoEditorViews views = activity.binding;
                if (views != null) {
                    TimeLineSeekBar timeLineSeekBar = views.timeLineSeekBar;
                    Intrinsics.checkNotNullExpressionValue(timeLineSeekBar, "mBinding.sbTimeLine");
                    int offset = TimeLineSeekBar.INITIAL_OFFSET;
                    // Scroll position and remembered progress X are both reset to 0, so the bar's
                    // position and its stored progress agree after the reset.
                    timeLineSeekBar.scrollToPosition(0);
                    timeLineSeekBar.setLastProgressX(0);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            default:
                VideoEditActivity activity2 = this.activity;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                VideoEditorViews views2 = activity2.binding;
                if (views2 != null) {
                    View view = views2.layerView;
                    // The view's existing layout params are changed in place rather than replaced,
                    // so any other fields they carry are kept.
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    VideoEditorViews views3 = activity2.binding;
                    if (views3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    // Width and height are copied from the player's view size, so the layer view
                    // covers the same area as the player view.
                    layoutParams.width = views3.editPlayer.getViewWidth();
                    VideoEditorViews views4 = activity2.binding;
                    if (views4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    layoutParams.height = views4.editPlayer.getViewHeight();
                    // Setting the params again is needed because changing their fields alone does
                    // not make the view lay itself out anew.
                    view.setLayoutParams(layoutParams);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
        }
    }
}

/*
 * Routes LiveData changes to a VideoEditActivity, picking one of six reactions by the kind fixed
 * at construction. Each branch casts the value to the type its kind expects (a Pair of Booleans, a
 * Long time in microseconds, a Boolean or a OnceValue). It then drives the activity's player,
 * timeline seek bar, draft-based layer visibility or buttons through the activity's binding.
 * Branches that read the binding or draft throw an uninitialized-property error if the activity
 * has not set them yet, so values must only arrive after the views are bound.
 */
package editor2;

import androidx.lifecycle.Observer;

import com.fenvaro.videoeditor.ui.editor.VideoEditActivity;
import com.fenvaro.videoeditor.vo.Draft;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.lansosdk.box.LSOLayer;

import app.editor.ui3.VideoEditorViews;
import app.editor2.TextLayerKt;
import app.filter.OnceValue;

import kotlin.jvm.internal.Intrinsics;

public final class EditActivityObserver implements Observer {
    /**
     * Chooses the branch in onChanged: 0 to 4 each have their own case, and every other value
     * falls to the export-cancel branch.
     */
    public final int kind;
    public final VideoEditActivity activity;

    public EditActivityObserver(VideoEditActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                VideoEditActivity activity = this.activity;
                kotlin.Pair pair = (kotlin.Pair) value;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setPlaybackState((Boolean) pair.getFirst(), (Boolean) pair.getSecond());
                return;
            case 1:
                VideoEditActivity activity2 = this.activity;
                // The value is a position in microseconds, and the player, the timeline seek bar
                // and the layer visibility are all moved to that same time.
                Long timeUs = (Long) value;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                VideoEditorViews views = activity2.binding;
                if (views != null) {
                    Intrinsics.checkNotNullExpressionValue(timeUs, "it");
                    views.editPlayer.seekToTimeUs(timeUs);
                    VideoEditorViews views2 = activity2.binding;
                    if (views2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    TimeLineSeekBar timeLineSeekBar = views2.timeLineSeekBar;
                    Intrinsics.checkNotNullExpressionValue(timeLineSeekBar, "mBinding.sbTimeLine");
                    timeLineSeekBar.scrollToTime(timeUs, false);
                    Draft draft = activity2.draft;
                    if (draft != null) {
                        // Layer visibility is recomputed from the draft for the new time, and a
                        // draft that was never set throws here even though the player and seek bar
                        // have already moved.
                        TextLayerKt.updateLayerVisibility(activity2, draft, timeUs);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mDraft");
                        throw null;
                    }
                }
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            case 2:
                VideoEditActivity activity3 = this.activity;
                OnceValue onceValue = (OnceValue) value;
                Intrinsics.checkNotNullParameter(activity3, "this$0");
                // A null result from getValueOnce skips setProgressAtEnd, so an emission carrying
                // no value changes nothing.
                Boolean restart = (Boolean) onceValue.getValueOnce();
                if (restart != null) {
                    activity3.setProgressAtEnd(restart);
                }
                return;
            case 3:
                VideoEditActivity activity4 = this.activity;
                Boolean bool = (Boolean) value;
                Intrinsics.checkNotNullParameter(activity4, "this$0");
                Intrinsics.checkNotNullExpressionValue(bool, "it");
                // One Boolean feeds both the second argument of setPlaybackState, with FALSE as
                // the first, and the enabled state of the player and redo button, so false
                // disables both views.
                activity4.setPlaybackState(Boolean.FALSE, bool);
                VideoEditorViews views3 = activity4.binding;
                if (views3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                views3.editPlayer.setEnabled(bool.booleanValue());
                VideoEditorViews views4 = activity4.binding;
                if (views4 != null) {
                    views4.redoButton.setEnabled(bool.booleanValue());
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
            case 4:
                VideoEditActivity activity5 = this.activity;
                // The OnceValue payload is never read; the emission only triggers async removal
                // from the player of every layer returned by getPendingLayers.
                OnceValue onceValue2 = (OnceValue) value;
                Intrinsics.checkNotNullParameter(activity5, "this$0");
                // An empty pending list returns without touching the binding, while a missing
                // binding throws on the first layer.
                for (LSOLayer layer : activity5.getPendingLayers()) {
                    VideoEditorViews views5 = activity5.binding;
                    if (views5 != null) {
                        views5.editPlayer.removeLayerAsync(layer);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                }
                return;
            // Reached for kind 5 and any kind not matched above; the OnceValue payload is ignored
            // and the player's export is cancelled.
            default:
                VideoEditActivity activity6 = this.activity;
                OnceValue onceValue3 = (OnceValue) value;
                Intrinsics.checkNotNullParameter(activity6, "this$0");
                VideoEditorViews views6 = activity6.binding;
                if (views6 != null) {
                    views6.editPlayer.cancelExport();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
        }
    }
}

package solnelor;

import com.fenvaro.videoeditor.widget.view.HorizontalNestedScrollView;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.fenvaro.videoeditor.widget.view.track.NestedLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackView;

import app.editor.ui3.AudioTrackBinding;
import app.editor.ui3.EditorViewBindings;
import kotlin.jvm.internal.Intrinsics;
import app.editor.track.TrackFragment;
import app.editor4.EditorStateViewModel;

/**
 * Kind 0 syncs the audio track screen and kind 1 the main editor track. Source and target are cast
 * to the binding and fragment passed to the matching constructor.
 */
public final class ScrollSyncListener implements HorizontalNestedScrollView.OnScrollChangedListener {
    public final int kind;
    public final Object source;
    public final Object target;

    public ScrollSyncListener(EditorViewBindings editorViewBindings, TrackFragment trackFragment) {
        this.kind = 1;
        this.source = editorViewBindings;
        this.target = trackFragment;
    }

    public ScrollSyncListener(AudioTrackBinding audioTrackBinding, AudioTrackFragment audioTrackFragment) {
        this.kind = 0;
        this.source = audioTrackBinding;
        this.target = audioTrackFragment;
    }

    @Override // com.fenvaro.videoeditor.widget.view.HorizontalNestedScrollView.OnScrollChangedListener
    public final void onScrollChanged(HorizontalNestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        switch (this.kind) {
            case 0:
                AudioTrackBinding this_run = (AudioTrackBinding) this.source;
                AudioTrackFragment this$0 = (AudioTrackFragment) this.target;
                Intrinsics.checkNotNullParameter(this_run, "$this_run");
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The time ruler follows every scroll by the same delta, whoever caused it.
                int deltaX = scrollX - oldScrollX;
                this_run.timeLineBar.scrollBy(deltaX, 0);
                // Scrolls not made by the user move only the ruler and leave the offset, label and
                // position alone.
                if (this_run.layoutNested.userScrolling) {
                    // This stores the new position in either direction.
                    this$0.setScrollOffset(scrollX);
                    // Time is scrollX times time per pixel, truncated to long. For example 500 px
                    // at 10,000 per pixel gives 5,000,000, shown as 5000 ms.
                    long timeUs = (long) (this_run.timeLineBar.getTimePerPixel() * scrollX);
                    this$0.getCalendar().setTimeInMillis(timeUs / 1000);
                    AudioTrackBinding audioTrackBinding = this$0.binding;
                    if (audioTrackBinding != null) {
                        audioTrackBinding.tvCurrent.setText(this$0.getDateFormat().format(this$0.getCalendar().getTime()));
                        EditorStateViewModel editorStateViewModel = this$0.getTouchLockListener();
                        // touchLockListener is set only when UpdateRunnable finds an activity.
                        // Without it the label still updates but no position is pushed.
                        if (editorStateViewModel != null) {
                            editorStateViewModel.setPosition(timeUs);
                            return;
                        }
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                return;
            default:
                EditorViewBindings this_run2 = (EditorViewBindings) this.source;
                TrackFragment this$02 = (TrackFragment) this.target;
                Intrinsics.checkNotNullParameter(this_run2, "$this_run");
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                int deltaX2 = scrollX - oldScrollX;
                ((TimeLineSeekBar) this_run2.extraFour).scrollBy(deltaX2, 0);
                // The main track also reacts while a track item is being dragged.
                if (((NestedLayout) this_run2.extraThree).userScrolling || ((TrackView) this_run2.extraFive).dragging) {
                    this$02.setScrollOffset(scrollX);
                    long positionUs = (long) (((TimeLineSeekBar) this_run2.extraFour).getTimePerPixel() * scrollX);
                    EditorStateViewModel editorStateViewModel2 = this$02.shareViewModel;
                    // Unlike the audio track branch, a missing shareViewModel here throws.
                    if (editorStateViewModel2 != null) {
                        editorStateViewModel2.setPosition(positionUs);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mShareViewModel");
                        throw null;
                    }
                } else {
                    return;
                }
        }
    }
}

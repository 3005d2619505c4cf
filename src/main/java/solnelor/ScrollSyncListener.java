/*
 * Keeps a timeline ruler in step with a horizontal scroll view and, when the user drives the
 * scroll, turns the scroll position into a playback time. kind, fixed by the constructor used,
 * picks the audio track panel (0) or the main track fragment (any other value); source holds the
 * view bindings and target the fragment. Both branches move the time line bar by the scroll delta
 * on every change. Only for user-driven scrolls do they store scrollX as the fragment's offset and
 * convert it to microseconds with getTimePerPixel for the shared EditorStateViewModel.
 */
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
                AudioTrackBinding binding = (AudioTrackBinding) this.source;
                AudioTrackFragment fragment = (AudioTrackFragment) this.target;
                Intrinsics.checkNotNullParameter(binding, "$this_run");
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The bar scrolls by the delta rather than to scrollX: going from 300 to 250 moves
                // it by -50.
                int deltaX = scrollX - oldScrollX;
                binding.timeLineBar.scrollBy(deltaX, 0);
                // Only scrolls that layoutNested flags as user scrolling go further; any other
                // scroll just moves the ruler, so no position is sent back to the view model.
                if (binding.layoutNested.userScrolling) {
                    // This stores the new position in either direction.
                    fragment.setScrollOffset(scrollX);
                    // Time per pixel times scrollX gives microseconds, and Calendar takes
                    // milliseconds, hence the division by 1000; at 10,000 per pixel, scrollX 150
                    // gives 1,500,000 µs, or 1500 ms.
                    long timeUs = (long) (binding.timeLineBar.getTimePerPixel() * scrollX);
                    fragment.getCalendar().setTimeInMillis(timeUs / 1000);
                    AudioTrackBinding audioTrackBinding = fragment.binding;
                    if (audioTrackBinding != null) {
                        audioTrackBinding.tvCurrent.setText(fragment.getDateFormat().format(fragment.getCalendar().getTime()));
                        EditorStateViewModel editorStateViewModel = fragment.getTouchLockListener();
                        // touchLockListener is set by UpdateRunnable only when an activity was
                        // present; while it is null, the label still updates but no position is
                        // sent.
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
                EditorViewBindings editorBindings = (EditorViewBindings) this.source;
                TrackFragment trackFragment = (TrackFragment) this.target;
                Intrinsics.checkNotNullParameter(editorBindings, "$this_run");
                Intrinsics.checkNotNullParameter(trackFragment, "this$0");
                int deltaX2 = scrollX - oldScrollX;
                ((TimeLineSeekBar) editorBindings.extraFour).scrollBy(deltaX2, 0);
                // Besides user scrolling, a drag in progress on the track view also counts as
                // user-driven here.
                if (((NestedLayout) editorBindings.extraThree).userScrolling || ((TrackView) editorBindings.extraFive).dragging) {
                    trackFragment.setScrollOffset(scrollX);
                    long positionUs = (long) (((TimeLineSeekBar) editorBindings.extraFour).getTimePerPixel() * scrollX);
                    EditorStateViewModel editorStateViewModel2 = trackFragment.shareViewModel;
                    if (editorStateViewModel2 != null) {
                        // Unlike kind 0, this branch throws when shareViewModel is unset, and it
                        // updates no time label.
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

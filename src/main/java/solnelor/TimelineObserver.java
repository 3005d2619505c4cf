/*
 * Applies updates from the shared editor view model to the audio track panel. Kind 0 receives a
 * play time in microseconds, shows it as text and scrolls the track to the matching pixel offset;
 * any other kind stops nested scrolling when a one-shot true arrives. The fragment's scrollOffset
 * is shared with ScrollSyncListener and UpdateRunnable, and the scroll here is relative to it, so
 * it must always hold the pixel offset last applied.
 */
package solnelor;

import androidx.lifecycle.Observer;

import app.editor.ui3.AudioTrackBinding;
import app.filter.OnceValue;
import kotlin.jvm.internal.Intrinsics;

public final class TimelineObserver implements Observer {
    public final int kind;
    public final AudioTrackFragment owner;

    public TimelineObserver(AudioTrackFragment audioTrackFragment, int kind) {
        this.kind = kind;
        this.owner = audioTrackFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object t) {
        switch (this.kind) {
            case 0:
                Long micros = (Long) t;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // Dividing microseconds by 1000 gives the milliseconds Calendar expects, and the
                // label formats this Calendar with the fragment's date format.
                owner.getCalendar().setTimeInMillis(micros.longValue() / 1000);
                AudioTrackBinding audioTrackBinding = owner.binding;
                if (audioTrackBinding != null) {
                    audioTrackBinding.tvCurrent.setText(owner.getDateFormat().format(owner.getCalendar().getTime()));
                    float timeUs = micros.longValue();
                    AudioTrackBinding audioTrackBinding2 = owner.binding;
                    if (audioTrackBinding2 != null) {
                        // Converts the time back to pixels, so 1,500,000 µs at 10,000 µs per pixel
                        // is 150 px; the int cast drops any fraction.
                        int offsetPx = (int) (timeUs / audioTrackBinding2.timeLineBar.getTimePerPixel());
                        AudioTrackBinding audioTrackBinding3 = owner.binding;
                        if (audioTrackBinding3 != null) {
                            // scrollBy takes the change from the last offset, so going from 100 to
                            // 150 moves the track 50 px, and storing offsetPx afterwards keeps the
                            // next delta correct.
                            audioTrackBinding3.layoutTrack.scrollBy(offsetPx - owner.getScrollOffset(), 0);
                            owner.setScrollOffset(offsetPx);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                throw null;
            default:
                OnceValue onceValue = (OnceValue) t;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Boolean bool = (Boolean) onceValue.getValueOnce();
                // Null or false leaves scrolling alone; only true stops the nested scroll.
                if (bool != null && bool.booleanValue()) {
                    AudioTrackBinding audioTrackBinding4 = owner.binding;
                    if (audioTrackBinding4 != null) {
                        audioTrackBinding4.layoutNested.stopNestedScroll();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                } else {
                    return;
                }
        }
    }
}

package app.editor.track;

import androidx.lifecycle.Observer;

import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.fenvaro.videoeditor.widget.view.track.NestedLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackLayout;

import app.editor.ui3.EditorViewBindings;
import app.filter.OnceValue;

/**
 * The track list's observers of the shared editor state, as the audio track screen's
 * TimelineObserver: kind 0 follows the playhead (microseconds) by scrolling the tracks, any other
 * kind stops the nested scroll when the state result is true.
 */
public final class TrackObserver implements Observer<Object> {
    public final TrackFragment owner;
    public final int kind;

    public TrackObserver(TrackFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        EditorViewBindings binding = owner.binding;
        if (kind == 0) {
            // Only the difference from the last applied offset is scrolled; the new offset is kept.
            int offset = (int) (((Long) value) / ((TimeLineSeekBar) binding.extraFour).getTimePerPixel());
            ((TrackLayout) binding.alpha).scrollBy(offset - owner.getScrollOffset(), 0);
            owner.setScrollOffset(offset);
            return;
        }
        Boolean stop = (Boolean) ((OnceValue) value).getValueOnce();
        if (stop != null && stop) {
            ((NestedLayout) binding.extraThree).stopNestedScroll();
        }
    }
}

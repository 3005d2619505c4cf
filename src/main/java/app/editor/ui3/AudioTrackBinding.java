/*
 * Holds the views of either of two panel layouts as final fields, with one constructor per layout.
 * Both constructors take thirteen arguments and first differ in type at the fourth: an
 * AppCompatImageView for the music track panel and an AppCompatRadioButton for the canvas panel,
 * which is how the compiler picks between them. root, ivClose, ivDone, tvCurrent and tvDuration
 * are the only fields both constructors fill, so code meant for either panel can rely on just
 * those five.
 */
package app.editor.ui3;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import com.fenvaro.videoeditor.widget.view.CenterStartSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.fenvaro.videoeditor.widget.view.track.NestedLayout;
import android.widget.RadioGroup;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.fenvaro.videoeditor.widget.view.track.TrackLayout;
import com.fenvaro.videoeditor.widget.view.track.TrackView;
import android.view.View;

/**
 * The views of two panels' layouts (a hand-written view binding): layout/fragment_audio_track, the music
 * track panel, and layout/fragment_canvas, the canvas panel. The fields of the other layout stay null.
 */
public final class AudioTrackBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView ivAddAudio;
    public final AppCompatImageView ivClose;
    public final AppCompatImageView ivDeleteAudio;
    public final AppCompatImageView ivDone;
    public final AppCompatImageView ivEditAudio;
    public final AppCompatImageView ivThumb;
    public final NestedLayout layoutNested;
    public final TrackLayout layoutTrack;
    public final TimeLineSeekBar timeLineBar;
    public final TrackView trackView;
    /**
     * tvCurrent and tvDuration are the last two arguments in both constructors, so they keep the
     * same position whichever layout is bound.
     */
    public final AppCompatTextView tvCurrent;
    public final AppCompatTextView tvDuration;
    public final AppCompatRadioButton rbFull;
    public final AppCompatRadioButton rbLeft;
    public final AppCompatRadioButton rbNoFrame;
    public final AppCompatRadioButton rbRight;
    public final RadioGroup rgFrame;
    public final AppCompatSeekBar sbProgress;
    public final CenterStartSeekBar sbScale;
    public final AppCompatTextView tvCanvas;

    /** layout/fragment_audio_track. */
    public AudioTrackBinding(ConstraintLayout root, AppCompatImageView ivAddAudio, AppCompatImageView ivClose, AppCompatImageView ivDeleteAudio, AppCompatImageView ivDone, AppCompatImageView ivEditAudio, AppCompatImageView ivThumb, NestedLayout layoutNested, TrackLayout layoutTrack, TimeLineSeekBar timeLineBar, TrackView trackView, AppCompatTextView tvCurrent, AppCompatTextView tvDuration) {
        // Six AppCompatImageView arguments come in a row in this constructor, so a swapped pair
        // still compiles. Note that ivClose is the third argument here but the second in the
        // canvas constructor.
        this.root = root;
        this.ivAddAudio = ivAddAudio;
        this.ivClose = ivClose;
        this.ivDeleteAudio = ivDeleteAudio;
        this.ivDone = ivDone;
        this.ivEditAudio = ivEditAudio;
        this.ivThumb = ivThumb;
        this.layoutNested = layoutNested;
        this.layoutTrack = layoutTrack;
        this.timeLineBar = timeLineBar;
        this.trackView = trackView;
        this.tvCurrent = tvCurrent;
        this.tvDuration = tvDuration;
        this.rbFull = null;
        this.rbLeft = null;
        this.rbNoFrame = null;
        this.rbRight = null;
        this.rgFrame = null;
        this.sbProgress = null;
        this.sbScale = null;
        this.tvCanvas = null;
    }

    /** layout/fragment_canvas. */
    public AudioTrackBinding(ConstraintLayout root, AppCompatImageView ivClose, AppCompatImageView ivDone, AppCompatRadioButton rbFull, AppCompatRadioButton rbLeft, AppCompatRadioButton rbNoFrame, AppCompatRadioButton rbRight, RadioGroup rgFrame, AppCompatSeekBar sbProgress, CenterStartSeekBar sbScale, AppCompatTextView tvCanvas, AppCompatTextView tvCurrent, AppCompatTextView tvDuration) {
        this.root = root;
        this.ivAddAudio = null;
        this.ivClose = ivClose;
        this.ivDeleteAudio = null;
        this.ivDone = ivDone;
        this.ivEditAudio = null;
        this.ivThumb = null;
        this.layoutNested = null;
        this.layoutTrack = null;
        this.timeLineBar = null;
        this.trackView = null;
        this.tvCurrent = tvCurrent;
        this.tvDuration = tvDuration;
        this.rbFull = rbFull;
        this.rbLeft = rbLeft;
        this.rbNoFrame = rbNoFrame;
        this.rbRight = rbRight;
        this.rgFrame = rgFrame;
        this.sbProgress = sbProgress;
        this.sbScale = sbScale;
        // tvCanvas, tvCurrent and tvDuration arrive as three adjacent AppCompatTextView arguments.
        // Swapping two of them still compiles and only shows up as text in the wrong view.
        this.tvCanvas = tvCanvas;
    }


    /**
     * Returns the ConstraintLayout root typed as View, whichever constructor built this binding.
     */
    public View getRoot() {
        return root;
    }
}

/*
 * Groups the video editor's player, crop controller, layer view, timeline seek bar, toolbar, text
 * labels and their containers into one object of final fields.
 */
package app.editor.ui3;

import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.videoeditor.widget.view.layerview.LayerView;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import com.google.android.material.appbar.AppBarLayout;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * This holds the view references for the video editor screen. Every field is final and set once in
 * the constructor, so the holder never changes which view it points at. The activity's view binding
 * (databinding.ActivityVideoEditBinding) is this holder made from layout/activity_video_edit.
 */
public class VideoEditorViews {
    /**
     * Root of the held views; the other views arrive as separate arguments instead of being looked
     * up from it.
     */
    public final ConstraintLayout root;
    public final CropControllerView cropControllerView;
    public final LSOEditPlayer editPlayer;
    /**
     * Undo and redo share a type, so swapping their arguments still compiles and binds each field
     * to the wrong button.
     */
    public final AppCompatImageView undoButton;
    public final AppCompatImageView redoButton;
    public final LayerView layerView;
    /**
     * The crop, timeline and preview containers are all FrameLayout, so only argument position
     * tells them apart.
     */
    public final FrameLayout cropContainer;
    public final FrameLayout timelineContainer;
    public final AppBarLayout appBar;
    public final FrameLayout previewContainer;
    public final LinearLayout toolsContainer;
    public final ConstraintLayout bottomPanel;
    public final FrameLayout seekBarContainer;
    /**
     * The seek bar and its container are held separately, so code can reach either one without
     * walking the hierarchy.
     */
    public final TimeLineSeekBar timeLineSeekBar;
    public final Toolbar toolbar;
    /**
     * These four AppCompatTextView fields come from a run of sixteen same-typed text parameters,
     * from middleDot to ratioFree.
     */
    public final AppCompatTextView titleText;
    public final AppCompatTextView timeText;
    public final AppCompatTextView durationText;
    public final AppCompatTextView hintText;

    /**
     * Arguments bind by position, and neighbouring parameters often share a type. Examples are the
     * three image views from undoButton to toolsCover, cropContainer with timelineContainer, and
     * the sixteen text views from middleDot to ratioFree. A misordered call therefore compiles and
     * silently binds the wrong view, so callers must keep exactly this order.
     */
    public VideoEditorViews(ConstraintLayout root,
                            CropControllerView cropControllerView,
                            LSOEditPlayer editPlayer,
                            AppCompatImageView undoButton,
                            AppCompatImageView redoButton,
                            AppCompatImageView toolsCover,
                            LayerView layerView,
                            FrameLayout cropContainer,
                            FrameLayout timelineContainer,
                            AppBarLayout appBar,
                            ConstraintLayout bottomPanelCover,
                            FrameLayout previewContainer,
                            LinearLayout toolsContainer,
                            ConstraintLayout bottomPanel,
                            FrameLayout seekBarContainer,
                            TimeLineSeekBar timeLineSeekBar,
                            HorizontalScrollView toolsScrollView,
                            Toolbar toolbar,
                            AppCompatTextView middleDot,
                            AppCompatTextView rotateLabel,
                            AppCompatTextView resetRotationLabel,
                            AppCompatTextView titleText,
                            AppCompatTextView timeText,
                            AppCompatTextView durationText,
                            AppCompatTextView hintText,
                            AppCompatTextView openText,
                            AppCompatTextView saveText,
                            AppCompatTextView watermarkText,
                            AppCompatTextView ratio169,
                            AppCompatTextView ratio916,
                            AppCompatTextView ratio11,
                            AppCompatTextView ratio43,
                            AppCompatTextView ratio34,
                            AppCompatTextView ratioFree) {
        // Each assignment copies the parameter of the same name. Because every field is final,
        // this constructor is the only place that can set them, and Java rejects it unless every
        // one is assigned exactly once.
        this.root = root;
        this.cropControllerView = cropControllerView;
        this.editPlayer = editPlayer;
        this.undoButton = undoButton;
        this.redoButton = redoButton;
        this.layerView = layerView;
        this.cropContainer = cropContainer;
        this.timelineContainer = timelineContainer;
        this.appBar = appBar;
        this.previewContainer = previewContainer;
        this.toolsContainer = toolsContainer;
        this.bottomPanel = bottomPanel;
        this.seekBarContainer = seekBarContainer;
        this.timeLineSeekBar = timeLineSeekBar;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.timeText = timeText;
        this.durationText = durationText;
        this.hintText = hintText;
    }
}

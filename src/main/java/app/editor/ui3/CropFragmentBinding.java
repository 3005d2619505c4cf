/*
 * Holds the views of either of two layouts as final fields, with one constructor per layout, each
 * taking sixteen arguments. The compiler tells the constructors apart by the second argument: an
 * AppCompatImageView (ivClose) for the ratio panel and an LSOEditPlayer for the trim screen. root
 * and ivPlay are the only fields both constructors fill, so code shared by both screens can use
 * just those two. The comment lines among the fields mark which layout fills each group.
 */
package app.editor.ui3;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.videoeditor.widget.view.RangeSeekBar;
import com.fenvaro.videoeditor.widget.view.VideoThumbnailView;
import com.lansosdk.videoeditor.LSOEditPlayer;

/**
 * The views of two layouts (a hand-written view binding): layout/fragment_crop, the editor's ratio
 * panel (CropFragment), and layout/fragment_video_tools, the video tools' trim screen
 * (TrimEditorFragment). The fields of the other layout stay null.
 */
public final class CropFragmentBinding {
    public final ConstraintLayout root;
    /**
     * ivPlay is the fourth argument of the ratio panel constructor but the third of the trim
     * screen one, where it comes right after the player.
     */
    public final AppCompatImageView ivPlay;

    // layout/fragment_crop
    public final AppCompatImageView ivClose;
    public final AppCompatImageView ivDone;
    /**
     * The ten ratio buttons arrive as ten adjacent AppCompatRadioButton arguments, so a swapped
     * pair compiles and only shows as a button bound to the wrong field. Keep the argument order
     * matching the field order.
     */
    public final AppCompatRadioButton rbClip11;
    public final AppCompatRadioButton rbClip12;
    public final AppCompatRadioButton rbClip169;
    public final AppCompatRadioButton rbClip21;
    public final AppCompatRadioButton rbClip23;
    public final AppCompatRadioButton rbClip32;
    public final AppCompatRadioButton rbClip34;
    public final AppCompatRadioButton rbClip43;
    public final AppCompatRadioButton rbClip916;
    public final AppCompatRadioButton rbClipFree;
    public final RadioGroup rgClip;
    public final HorizontalScrollView svRatio;

    // layout/fragment_video_tools
    public final LSOEditPlayer player;
    public final FrameLayout layoutAd;
    public final RelativeLayout layoutClip;
    public final ConstraintLayout layoutTrim;
    public final RecyclerView rvClip;
    public final AppCompatSeekBar sbProgress;
    /**
     * sbRange follows sbProgress in the arguments, but the two differ in type (AppCompatSeekBar
     * and RangeSeekBar), so unlike the text views below, a swap here would not compile.
     */
    public final RangeSeekBar sbRange;
    public final Toolbar toolbar;
    public final AppCompatTextView tvAdd;
    public final AppCompatTextView tvClip;
    /**
     * The three duration text views are ordered End, Remaining, Start in both fields and
     * arguments, not in time order, which makes a positional slip between them easy to miss.
     */
    public final AppCompatTextView tvDurationEnd;
    public final AppCompatTextView tvDurationRemaining;
    public final AppCompatTextView tvDurationStart;
    public final VideoThumbnailView videoThumbView;

    /** layout/fragment_crop. */
    public CropFragmentBinding(ConstraintLayout root, AppCompatImageView ivClose, AppCompatImageView ivDone,
                               AppCompatImageView ivPlay, AppCompatRadioButton rbClip11, AppCompatRadioButton rbClip12,
                               AppCompatRadioButton rbClip169, AppCompatRadioButton rbClip21,
                               AppCompatRadioButton rbClip23, AppCompatRadioButton rbClip32,
                               AppCompatRadioButton rbClip34, AppCompatRadioButton rbClip43,
                               AppCompatRadioButton rbClip916, AppCompatRadioButton rbClipFree, RadioGroup rgClip,
                               HorizontalScrollView svRatio) {
        // All thirty fields are final, so each constructor has to assign every one of them, nulls
        // included; leaving one out would not compile.
        this.root = root;
        this.ivClose = ivClose;
        this.ivDone = ivDone;
        this.ivPlay = ivPlay;
        this.rbClip11 = rbClip11;
        this.rbClip12 = rbClip12;
        this.rbClip169 = rbClip169;
        this.rbClip21 = rbClip21;
        this.rbClip23 = rbClip23;
        this.rbClip32 = rbClip32;
        this.rbClip34 = rbClip34;
        this.rbClip43 = rbClip43;
        this.rbClip916 = rbClip916;
        this.rbClipFree = rbClipFree;
        this.rgClip = rgClip;
        this.svRatio = svRatio;
        this.player = null;
        this.layoutAd = null;
        this.layoutClip = null;
        this.layoutTrim = null;
        this.rvClip = null;
        this.sbProgress = null;
        this.sbRange = null;
        this.toolbar = null;
        this.tvAdd = null;
        this.tvClip = null;
        this.tvDurationEnd = null;
        this.tvDurationRemaining = null;
        this.tvDurationStart = null;
        this.videoThumbView = null;
    }

    /** layout/fragment_video_tools. */
    public CropFragmentBinding(ConstraintLayout root, LSOEditPlayer player, AppCompatImageView ivPlay,
                               FrameLayout layoutAd, RelativeLayout layoutClip, ConstraintLayout layoutTrim,
                               RecyclerView rvClip, AppCompatSeekBar sbProgress, RangeSeekBar sbRange, Toolbar toolbar,
                               AppCompatTextView tvAdd, AppCompatTextView tvClip, AppCompatTextView tvDurationEnd,
                               AppCompatTextView tvDurationRemaining, AppCompatTextView tvDurationStart,
                               VideoThumbnailView videoThumbView) {
        this.root = root;
        this.player = player;
        this.ivPlay = ivPlay;
        this.layoutAd = layoutAd;
        this.layoutClip = layoutClip;
        this.layoutTrim = layoutTrim;
        this.rvClip = rvClip;
        this.sbProgress = sbProgress;
        this.sbRange = sbRange;
        this.toolbar = toolbar;
        this.tvAdd = tvAdd;
        this.tvClip = tvClip;
        this.tvDurationEnd = tvDurationEnd;
        this.tvDurationRemaining = tvDurationRemaining;
        this.tvDurationStart = tvDurationStart;
        this.videoThumbView = videoThumbView;
        this.ivClose = null;
        this.ivDone = null;
        this.rbClip11 = null;
        this.rbClip12 = null;
        this.rbClip169 = null;
        this.rbClip21 = null;
        this.rbClip23 = null;
        this.rbClip32 = null;
        this.rbClip34 = null;
        this.rbClip43 = null;
        this.rbClip916 = null;
        this.rbClipFree = null;
        this.rgClip = null;
        this.svRatio = null;
    }

    /**
     * Returns the root, which both constructors take as their first argument, typed as View.
     */
    public View getRoot() {
        return root;
    }
}

/*
 * Holds a panel's views in untyped final slots, with kind naming the constructor that filled them,
 * so a reader must cast each slot to that constructor's type. All three constructors fill the same
 * ten slots and differ only in the view types they put there. Every constructor assigns every slot
 * and stores a ConstraintLayout in root, which getRoot relies on.
 */
package app.editor.ui3;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.videoeditor.widget.view.RangeSeekBar;
import com.fenvaro.videoeditor.widget.view.VideoThumbnailView;
import com.google.android.material.tabs.TabLayout;

/**
 * Same slot reuse as EditorViewBindings: kinds 0 to 2 hold the views of three panels (background,
 * trim, text adjust). (Its fourth kind, Play Core's asset-pack service provider, is the library's own
 * wiring and is left out.)
 */
public final class ProviderFactory {
    public final Object root;
    public final Object leftView;
    public final Object rightView;
    public final Object extraView;
    public final Object seekBar;
    public final Object listView;
    public final Object trackView;
    public final Object titleText;
    public final Object durationText;
    public final Object timeText;

    public final int kind;

    /**
     * Kind 0: listView and trackView both get RecyclerViews, and seekBar gets a plain
     * AppCompatSeekBar.
     */
    public ProviderFactory(ConstraintLayout root, AppCompatImageView leftView, AppCompatImageView rightView, AppCompatImageView extraView, RecyclerView listView, RecyclerView trackView, AppCompatSeekBar seekBar, AppCompatTextView titleText, AppCompatTextView durationText, AppCompatTextView timeText) {
        this.root = root;
        this.leftView = leftView;
        this.rightView = rightView;
        this.extraView = extraView;
        this.listView = listView;
        this.trackView = trackView;
        this.seekBar = seekBar;
        this.titleText = titleText;
        this.durationText = durationText;
        this.timeText = timeText;
        this.kind = 0;
    }

    /**
     * Kind 2: listView holds a second AppCompatSeekBar rather than a list, and trackView holds a
     * text view.
     */
    public ProviderFactory(ConstraintLayout root, AppCompatImageView leftView, AppCompatImageView rightView, AppCompatImageView extraView, AppCompatSeekBar seekBar, AppCompatSeekBar listView, AppCompatTextView titleText, AppCompatTextView durationText, AppCompatTextView timeText, AppCompatTextView trackView) {
        this.root = root;
        this.leftView = leftView;
        this.rightView = rightView;
        this.extraView = extraView;
        this.seekBar = seekBar;
        this.listView = listView;
        this.titleText = titleText;
        this.durationText = durationText;
        this.timeText = timeText;
        this.trackView = trackView;
        this.kind = 2;
    }

    /**
     * Kind 1 crosses two slots: the AppCompatSeekBar passed as extraView is stored in seekBar, and
     * the RangeSeekBar passed as seekBar is stored in extraView, so readers must cast seekBar to
     * AppCompatSeekBar and extraView to RangeSeekBar.
     */
    public ProviderFactory(ConstraintLayout root, AppCompatImageView leftView, AppCompatImageView rightView, AppCompatSeekBar extraView, RangeSeekBar seekBar, TabLayout listView, AppCompatTextView titleText, AppCompatTextView durationText, AppCompatTextView timeText, VideoThumbnailView trackView) {
        this.root = root;
        this.leftView = leftView;
        this.rightView = rightView;
        this.seekBar = extraView;
        this.extraView = seekBar;
        this.listView = listView;
        this.titleText = titleText;
        this.durationText = durationText;
        this.timeText = timeText;
        this.trackView = trackView;
        this.kind = 1;
    }

    /**
     * The panel's root view.
     */
    public ConstraintLayout getRoot() {
        // Every branch performs the same cast, and each constructor stores a ConstraintLayout in
        // root, so it succeeds for all three kinds.
        switch (kind) {
            case 0:
                return (ConstraintLayout)this.root;
            case 1:
                return (ConstraintLayout)this.root;
            case 2:
                return (ConstraintLayout)this.root;
            default :
                return (ConstraintLayout)this.root;
        }
    }
}

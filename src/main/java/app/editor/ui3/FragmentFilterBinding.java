/*
 * Keeps the filter panel's root and seven child views as final fields, all assigned by the single
 * constructor in declaration order.
 */
package app.editor.ui3;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * The views of layout/fragment_filter, the filter panel (a hand-written view binding).
 */
public final class FragmentFilterBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView ivClose;
    public final AppCompatImageView ivDone;
    /**
     * rvFilter and rvSources are adjacent RecyclerView arguments, and tvCurrent and tvDuration are
     * adjacent text views, so a swapped pair compiles unnoticed.
     */
    public final RecyclerView rvFilter;
    public final RecyclerView rvSources;
    /**
     * sbProgress is this panel's only seek bar; unlike the effect panel, it has no
     * TimeLineSeekBar.
     */
    public final AppCompatSeekBar sbProgress;
    public final AppCompatTextView tvCurrent;
    public final AppCompatTextView tvDuration;

    /** layout/fragment_filter. */
    public FragmentFilterBinding(ConstraintLayout root, AppCompatImageView ivClose, AppCompatImageView ivDone, RecyclerView rvFilter, RecyclerView rvSources, AppCompatSeekBar sbProgress, AppCompatTextView tvCurrent, AppCompatTextView tvDuration) {
        this.root = root;
        this.ivClose = ivClose;
        this.ivDone = ivDone;
        this.rvFilter = rvFilter;
        this.rvSources = rvSources;
        this.sbProgress = sbProgress;
        this.tvCurrent = tvCurrent;
        this.tvDuration = tvDuration;
    }


    public View getRoot() {
        return root;
    }
}

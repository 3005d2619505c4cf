/*
 * Keeps the effect panel's root and its thirteen child views as final fields, all assigned from
 * the single constructor's arguments. Unlike the two-layout bindings, no field is set to null by
 * the constructor itself.
 */
package app.editor.ui3;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar;
import android.view.View;

/**
 * The views of layout/fragment_effect, the effect panel (a hand-written view binding).
 */
public final class FragmentEffectBinding {
    public final ConstraintLayout root;
    /**
     * groupTimeLine is a ConstraintLayout Group. It draws nothing itself; setting its visibility
     * changes the visibility of every view it references.
     */
    public final Group groupTimeLine;
    public final AppCompatImageButton ibRevoke;
    public final AppCompatImageView ivBackArrow;
    public final AppCompatImageView ivClose;
    public final AppCompatImageView ivDone;
    public final AppCompatImageView ivSources;
    public final AppCompatImageView ivThumb;
    public final ConstraintLayout layoutSources;
    /**
     * rvEffect and rvSources are adjacent RecyclerView arguments, as are the text views tvCurrent
     * and tvDuration, so a swapped pair compiles unnoticed. Keep the argument order matching the
     * field order.
     */
    public final RecyclerView rvEffect;
    public final RecyclerView rvSources;
    public final TimeLineSeekBar sbTimeLine;
    public final AppCompatTextView tvCurrent;
    public final AppCompatTextView tvDuration;

    /** layout/fragment_effect. */
    public FragmentEffectBinding(ConstraintLayout root, Group groupTimeLine, AppCompatImageButton ibRevoke, AppCompatImageView ivBackArrow, AppCompatImageView ivClose, AppCompatImageView ivDone, AppCompatImageView ivSources, AppCompatImageView ivThumb, ConstraintLayout layoutSources, RecyclerView rvEffect, RecyclerView rvSources, TimeLineSeekBar sbTimeLine, AppCompatTextView tvCurrent, AppCompatTextView tvDuration) {
        this.root = root;
        this.groupTimeLine = groupTimeLine;
        this.ibRevoke = ibRevoke;
        this.ivBackArrow = ivBackArrow;
        this.ivClose = ivClose;
        this.ivDone = ivDone;
        this.ivSources = ivSources;
        this.ivThumb = ivThumb;
        this.layoutSources = layoutSources;
        this.rvEffect = rvEffect;
        this.rvSources = rvSources;
        this.sbTimeLine = sbTimeLine;
        this.tvCurrent = tvCurrent;
        this.tvDuration = tvDuration;
    }


    /**
     * Returns root typed as View.
     */
    public View getRoot() {
        return root;
    }
}

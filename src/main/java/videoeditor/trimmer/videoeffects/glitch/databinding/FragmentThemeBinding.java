/*
 * bind wraps an already inflated theme panel whose root view must be the ConstraintLayout. Each of
 * the six children comes through Views.require, which throws with the id's resource name when one
 * is missing, so a layout lacking any of them fails here rather than at first use. The fields give
 * the close and done buttons, the theme list, the seek bar and the current-time and duration
 * labels.
 */
package videoeditor.trimmer.videoeffects.glitch.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The views of layout/fragment_theme, the theme panel (a hand-written view binding). */
public final class FragmentThemeBinding {
    public final ConstraintLayout root;
    public final AppCompatImageView ivClose;
    public final AppCompatImageView ivDone;
    public final RecyclerView rvTheme;
    public final AppCompatSeekBar sbProgress;
    public final AppCompatTextView tvCurrent;
    public final AppCompatTextView tvDuration;

    private FragmentThemeBinding(ConstraintLayout root, AppCompatImageView ivClose, AppCompatImageView ivDone,
                                 RecyclerView rvTheme, AppCompatSeekBar sbProgress, AppCompatTextView tvCurrent,
                                 AppCompatTextView tvDuration) {
        this.root = root;
        this.ivClose = ivClose;
        this.ivDone = ivDone;
        this.rvTheme = rvTheme;
        this.sbProgress = sbProgress;
        this.tvCurrent = tvCurrent;
        this.tvDuration = tvDuration;
    }

    public static FragmentThemeBinding bind(View view) {
        // The cast throws ClassCastException when the view passed in is not the layout's
        // ConstraintLayout root, for example when it is one of the root's children.
        return new FragmentThemeBinding((ConstraintLayout) view,
                Views.require(view, R.id.iv_close), Views.require(view, R.id.iv_done),
                Views.require(view, R.id.rv_theme), Views.require(view, R.id.sb_progress),
                Views.require(view, R.id.tv_current), Views.require(view, R.id.tv_duration));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}

/*
 * Unlike the other bindings, this one has a public constructor and no inflate or bind, so the
 * caller finds the three views and passes them in; getRoot returns the FrameLayout typed only as
 * View.
 */
package videoeditor.trimmer.videoeffects.glitch.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/** The views of layout/layout_item_time_line: one thumbnail of the timeline and its duration label. */
public final class LayoutItemTimeLineBinding {
    public final FrameLayout root;
    public final AppCompatImageView ivThumb;
    public final AppCompatTextView tvTime;

    public LayoutItemTimeLineBinding(FrameLayout root, AppCompatImageView ivThumb, AppCompatTextView tvTime) {
        this.root = root;
        this.ivThumb = ivThumb;
        this.tvTime = tvTime;
    }

    public View getRoot() {
        return root;
    }
}

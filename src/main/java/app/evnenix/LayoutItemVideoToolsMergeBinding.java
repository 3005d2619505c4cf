/*
 * Holds the four views of one clip row, set once through the constructor as public final fields,
 * with getRoot handing back the row's outer layout.
 */
package app.evnenix;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The views of layout/layout_item_video_tools_merge (a hand-written view binding): one clip of the
 * video tools' cut-and-join list.
 */
public final class LayoutItemVideoToolsMergeBinding {
    public final RelativeLayout root;
    public final AppCompatImageView ivCover;
    public final AppCompatImageView ivRemove;
    public final AppCompatTextView tvTime;

    /**
     * Takes views already found in the inflated row and checks none of them for null, so each
     * field is exactly what the caller passed.
     */
    public LayoutItemVideoToolsMergeBinding(RelativeLayout root, AppCompatImageView ivCover, AppCompatImageView ivRemove,
                                            AppCompatTextView tvTime) {
        this.root = root;
        this.ivCover = ivCover;
        this.ivRemove = ivRemove;
        this.tvTime = tvTime;
    }

    /**
     * Returns the same object as the root field, only typed as a plain View.
     */
    public View getRoot() {
        return root;
    }
}

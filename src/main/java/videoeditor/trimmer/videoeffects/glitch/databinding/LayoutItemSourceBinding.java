/*
 * inflate creates one clip cell from layout/layout_item_source and fetches its image through
 * Views.require, so a missing image id fails at inflation and names the id.
 */
package videoeditor.trimmer.videoeffects.glitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The views of layout/layout_item_source, one clip of a panel's clip strip (a hand-written view binding). */
public final class LayoutItemSourceBinding {
    public final FrameLayout root;
    public final AppCompatImageView image;

    private LayoutItemSourceBinding(FrameLayout root, AppCompatImageView image) {
        this.root = root;
        this.image = image;
    }

    public static LayoutItemSourceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, inflate returns parent rather than the new cell, so the cast
        // and the lookup below then work on parent.
        View view = inflater.inflate(R.layout.layout_item_source, parent, attachToParent);
        return new LayoutItemSourceBinding((FrameLayout) view, Views.require(view, R.id.image));
    }

    public FrameLayout getRoot() {
        return root;
    }
}

/*
 * Keeps the fragment in step with AsyncListDiffer updates. It lays out item decorations again when
 * the item count changes, and calls prepareShare with null on every change while isInDetail is
 * set.
 */
package app.gallery.dialog;

import androidx.recyclerview.widget.AsyncListDiffer;

import java.util.List;

public final class CurrentListChangeListener implements AsyncListDiffer.ListListener {
    public final MediaListFragment fragment;

    public CurrentListChangeListener(MediaListFragment mediaListFragment) {
        this.fragment = mediaListFragment;
    }

    @Override
    public final void onCurrentListChanged(List list, List currentList) {
        MediaListFragment fragment = this.fragment;
        int i = MediaListFragment.DEFAULT_COLUMNS;
        // The decorations are laid out again only when the item count changes. Same-size updates
        // skip it.
        if (list.size() != currentList.size()) {
            fragment.getRecyclerView().invalidateItemDecorations();
        }
        if (fragment.isInDetail) {
            fragment.prepareShare(null);
        }
    }
}

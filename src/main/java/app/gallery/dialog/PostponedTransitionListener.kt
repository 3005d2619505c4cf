/*
 * Waits for the fragment's list to finish layout, then removes itself so it runs only once, and
 * starts the activity's postponed enter transition if the fragment is attached.
 */
package app.gallery.dialog

import android.view.ViewTreeObserver

import app.media.model.DatedItem

/**
 * 列表布局完成后开始被推迟的进入过渡动画
 */
class PostponedTransitionListener: ViewTreeObserver.OnGlobalLayoutListener {
    private val fragment: MediaListFragment<DatedItem>

    constructor(fragment: MediaListFragment<DatedItem>) : super() {
        this.fragment = fragment;
    }

    override fun onGlobalLayout() {
        fragment.getRecyclerView().getViewTreeObserver()
            .removeOnGlobalLayoutListener(this);
        fragment.activity?.run {
            startPostponedEnterTransition()
        }
    }
}

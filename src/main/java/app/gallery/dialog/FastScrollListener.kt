/*
 * Drives the fragment's fast-scroll bar from RecyclerView scroll events. State changes set the
 * fragment's simple-mode flag. A drag that starts before the end of the list shows the bar, and
 * going idle queues a delayed task on the fragment's main handler. Each scroll moves the thumb and
 * date label along the track in proportion to the scroll offset, and labels them with the year and
 * month of the item under the thumb.
 */
package app.gallery.dialog

import android.view.View

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.media.model.DatedItem
import app.util3.TimeFormatter

/**
 * 滚动快速浏览（开启或者关闭）
 */
class FastScrollListener : RecyclerView.OnScrollListener {
    val fragment: MediaListFragment<DatedItem>
    constructor(fragment: MediaListFragment<DatedItem>) : super() {
        this.fragment = fragment
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                fragment.isSimpleModeFlag = false
                if (!fragment.isSelectMode) {
                    with(fragment.mainHandler) {
                        // Pending messages are cleared first so only the latest one-second task
                        // remains; nothing is queued while the touch listener has selection mode
                        // on.
                        removeCallbacksAndMessages(null)
                        postDelayed(DelayedRunnable(fragment, 0), 1000)
                    }
                }
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                fragment.isSimpleModeFlag = true
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    var lastVisibleIndex = layoutManager.run {
                        findLastCompletelyVisibleItemPosition()
                    }
                    // The bar is shown only when the last fully visible item is not the final one;
                    // with 50 items and index 49 fully visible it stays hidden.
                    if (lastVisibleIndex < fragment.getMediaAdapter().itemCount - 1) {
                            fragment.getScrollBarLayout().setVisibility(View.VISIBLE)
                    }
                }
            }
        }

    }


    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        val scrollBarLayout = fragment.getScrollBarLayout()
        // Fraction scrolled is offset / (range − extent), e.g. 600 / (3000 − 1000) = 0.3; it is 0
        // when the content fits, which avoids dividing by zero.
        scrollBarLayout.recyclerView?.let { r ->
            val position = (r.computeVerticalScrollRange() - r.computeVerticalScrollExtent())
                .let { span ->
                    if (span > 0) (r.computeVerticalScrollOffset() * 1.0 / span).toFloat() else 0f
                }
            (position * (scrollBarLayout.scrollBarTrack.height - scrollBarLayout.scrollbar.height)).let {
                // Scaling by the track height minus the thumb height keeps the thumb inside the
                // track; the label moves by the same amount.
                scrollBarLayout.scrollbar.translationY =
                    it
                scrollBarLayout.scrollDataLabel.translationY = it
            }
            val adapter = r.adapter
            if (adapter != null) {
                // The child under the thumb's y at x 0 supplies the date; for a ConcatAdapter only
                // the first child adapter is read, and getOrNull leaves the label unchanged for
                // positions outside its media.
                r.findChildViewUnder(
                    0f, scrollBarLayout.scrollbar.y
                )?.let { view ->
                    val adapterPosition = r.getChildAdapterPosition(view)
                    if (adapter is MediaGridAdapter) {
                        scrollBarLayout.scrollDataLabel.text =
                            TimeFormatter.formatYearMonth(adapter.getCurrentMedia()[adapterPosition].dateAdded)

                    } else if (adapter is ConcatAdapter) {
                        if (adapter.adapters.isNotEmpty()) {
                            val mAdapter = adapter.adapters[0]
                            if (mAdapter is MediaGridAdapter) {
                                mAdapter.getCurrentMedia().getOrNull(adapterPosition)?.let { media ->
                                    scrollBarLayout.scrollDataLabel.text =
                                        TimeFormatter.formatYearMonth(media.dateAdded)
                                }
                            }
                        }

                    }

                }
            }
        }
    }

}

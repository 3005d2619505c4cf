/*
 * Turns touches on the scroll bar into jumps through the fragment's list. A down event expands the
 * app bar, disables the view pager, and stores the raw y together with two positions from the
 * layout manager. Each move maps the distance from that start to an adapter position and scrolls
 * there. Any other action hides the labels, re-enables the pager and queues a delayed task. Every
 * non-null event returns true, so the view keeps receiving the gesture.
 */
package app.gallery.dialog

import android.view.MotionEvent
import android.view.View

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import app.events.HomeAppbarExpandEvent
import app.events.ViewPagerEnabledEvent
import app.media.model.DatedItem
import app.photos.PhotosBottomFragment
import org.greenrobot.eventbus.EventBus

/**
 * 点击屏幕快速浏览
 */
class FastScrollTouchListener : View.OnTouchListener {
    val fragment: MediaListFragment<DatedItem>
    constructor(fragment: MediaListFragment<DatedItem>) : super() {
        this.fragment = fragment
    }

    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        event?.run {
            when (actionMasked) {
                MotionEvent.ACTION_MOVE -> {
                    fragment.isSelectMode = true
                    // Distance from the down point as a fraction of the bar height: a 200 px move
                    // on a 1000 px bar gives 0.2, and 0.2 of 500 items gives start position 100.
                    val pro: Float = (rawY - fragment.scrollBarAlpha) / fragment.getScrollBarLayout().height
                    val startPosition = (fragment.getMediaAdapter().itemCount * pro).toInt()
                    val position =
                        startPosition + (if (startPosition > 0) fragment.columnPortrait else fragment.columnLandscape)
                    // Clamped to 0..itemCount − 1 so that scrollToPosition always gets an index
                    // inside the adapter.
                    val roll =
                        if (position < 0) 0 else if (position >= fragment.getMediaAdapter().itemCount) fragment.getMediaAdapter().itemCount - 1 else position
                    fragment.getRecyclerView().scrollToPosition(roll)

                }
                MotionEvent.ACTION_DOWN -> {
                    EventBus.getDefault().post(HomeAppbarExpandEvent())
                    if (fragment is PhotosBottomFragment) {
                        fragment.getScrollBarLayout().labels.forEach {
                            it.isVisible = true
                        }
                        fragment.getScrollBarLayout().scrollDataLabel.isVisible = true
                    }

                    EventBus.getDefault().post(ViewPagerEnabledEvent(false))
                    fragment.isSelectMode = true
                    fragment.scrollBarAlpha = rawY
                    val layoutManager = fragment.getRecyclerView().layoutManager as LinearLayoutManager?
                    layoutManager!!.run {
                        val startVisiblePosition = findLastVisibleItemPosition()
                        val layoutManager = fragment.layoutManager
                        // Saved for move events: a positive start position is offset by the last
                        // visible position minus the span count, and any other start position by
                        // the first fully visible position.
                        fragment.columnPortrait = startVisiblePosition - layoutManager.spanCount
                        fragment.columnLandscape = findFirstCompletelyVisibleItemPosition()
                    }



                }
                else -> {
                    fragment.isSelectMode = false
                    val scrollBarLayout = fragment.getScrollBarLayout()
                    scrollBarLayout.labels.forEach {
                        it.isVisible = false
                    }
                    scrollBarLayout.scrollDataLabel.isVisible = false
                    EventBus.getDefault().post(ViewPagerEnabledEvent(true))
                    with(fragment.mainHandler) {
                        removeCallbacksAndMessages(null)
                        postDelayed(DelayedRunnable(fragment, 1), 1000)
                    }

                }
            }
        } ?: return false
        return true
    }


}

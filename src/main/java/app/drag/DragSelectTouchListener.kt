/*
 * Drives drag-to-select over a RecyclerView. Once startDragSelection sets an anchor, the listener
 * claims touches and toggles or range-selects the items under the finger through a
 * SelectionListener. It also auto-scrolls while the finger is inside a hotspot band at the top or
 * bottom of the view. onInterceptTouchEvent stores the view and works out the band bounds from its
 * measured height, and onTouchEvent checks those bounds on every MOVE. AutoScrollRunnable reads
 * recyclerView, lastHeight, the scroll flags, the speed and the handler from this object. UP or
 * CANCEL calls reset, which stops scrolling and clears the touched range.
 */
package app.drag

import android.content.Context
import android.os.Handler
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import videoeditor.trimmer.videoeffects.glitch.R

class DragSelectTouchListener(context: Context, listener: SelectionListener) : RecyclerView.OnItemTouchListener {
    /**
     * These accessors exist for AutoScrollRunnable, which needs the private handler and scroll
     * speed.
     */
    fun getHandler(): Handler {
        return this.handler
    }

    fun getLastHeight(): Int {
        return this.lastHeight
    }

    fun getScrollSpeed(): Int {
        return this.scrollSpeed
    }

    /**
     * Stored on every intercepted event while active and null before the first one;
     * AutoScrollRunnable scrolls it through a safe call.
     */
    var recyclerView: RecyclerView? = null
    /**
     * Anchor adapter position from startDragSelection; range selection always spans from here to
     * the finger.
     */
    var currentPosition: Int = 0
    @JvmField
    var lastHeight: Int = 0
    private val listener: SelectionListener
    private val handler: Handler
    private val autoScroller: AutoScrollRunnable
    private var active = false
    /**
     * Lowest and highest positions touched in the current drag, or -1 before the first MOVE; used
     * to clear items that drop out of the selection.
     */
    private var rangeStart = -1
    private var rangeEnd = -1
    /**
     * Hotspot pixel bounds: the top band runs from 0 to topZoneEnd and the bottom band from
     * bottomZoneStart to bottomZoneEnd.
     */
    private var topZoneEnd = 0
    private var bottomZoneStart = 0
    private var bottomZoneEnd = 0
    var scrollingUp: Boolean = false
    var scrollingDown: Boolean = false
    private var autoScrolling: Boolean = false
    /**
     * Hotspot height in pixels, taken from a dimension resource; a negative value turns off both
     * the zone setup and auto-scroll.
     */
    private var hotspotHeight: Int
    private var selectMode = SELECT_MODE_RANGE
    /**
     * Position handled on the previous MOVE, so a finger resting on one item is not processed
     * again.
     */
    private var lastIndex = -1
    private var scrollSpeed = 15

    init {
        this.listener = listener
        // The no-argument Handler binds to the constructing thread's Looper, so the auto-scroll
        // runnable runs on that thread.
        this.handler = Handler()
        this.autoScroller = AutoScrollRunnable(this)
        this.hotspotHeight = context.resources.getDimensionPixelSize(R.dimen.defaultHotspotHeight)
    }

    /**
     * Makes the listener active with position as the anchor, selected at once, so the touches
     * that follow are claimed until UP or CANCEL resets it.
     */
    fun startDragSelection(position: Int) {
        currentPosition = position
        active = true
        listener.setSelected(position, true)
    }

    override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
        // With a missing or empty adapter nothing is claimed, even after startDragSelection.
        val isAdapterEmpty = recyclerView.adapter == null || recyclerView.adapter!!.itemCount == 0
        val active = this.active && !isAdapterEmpty

        if (active) {
            this.recyclerView = recyclerView
            // Baseline height for AutoScrollRunnable's check that the height has settled.
            this.lastHeight = recyclerView.height

            recyclerView.measuredHeight

            if (hotspotHeight > -1) {
                this.topZoneEnd = 0 + hotspotHeight
                // Example: with a measured height of 1000 and a hotspot of 100, the top band is
                // 0..100 and the bottom band is 900..1000.
                this.bottomZoneStart = recyclerView.measuredHeight - hotspotHeight - 0
                this.bottomZoneEnd = recyclerView.measuredHeight - 0
            }
        }

        if (active && event.action == MotionEvent.ACTION_UP) {
            reset()
        }

        // This returns the local value computed before reset, so an UP that ends a drag is still
        // claimed.
        return active
    }

    override fun onTouchEvent(view: RecyclerView, event: MotionEvent) {
        val action = event.action
        val child = view.findChildViewUnder(event.x, event.y)
        // -1 when no child is under the finger, and that skips both selection branches below.
        val position = child?.let { view.getChildAdapterPosition(it) } ?: -1
        val y = event.y

        when (action) {
            MotionEvent.ACTION_MOVE -> {
                // Auto-scroll while the finger is inside the top or bottom hotspot
                if (hotspotHeight > -1) {
                    if (y >= 0 && y <= topZoneEnd) {
                        scrollingDown = false
                        // The runnable is started only on entering a band, and removeCallbacks
                        // first keeps at most one copy queued; afterwards it reposts itself.
                        if (!this.scrollingUp) {
                            scrollingUp = true
                            handler.removeCallbacks(autoScroller)
                            handler.postDelayed(autoScroller, 0)
                            setAutoScrolling(true)
                        }
                    } else if (y >= bottomZoneStart && y <= bottomZoneEnd) {
                        scrollingUp = false
                        if (!scrollingDown) {
                            scrollingDown = true
                            handler.removeCallbacks(autoScroller)
                            handler.postDelayed(autoScroller, 0)
                            setAutoScrolling(true)
                        }
                    } else if (scrollingUp || scrollingDown) {
                        // Leaving both bands stops the runnable and clears the direction flags.
                        handler.removeCallbacks(autoScroller)
                        setAutoScrolling(false)
                        scrollingUp = false
                        scrollingDown = false
                    }
                }

                when {
                    this.selectMode == SELECT_MODE_SINGLE
                            && position != -1 -> {
                        // Returning early while the finger stays on the same item stops it from
                        // flipping back on every MOVE.
                        if (lastIndex == position) {
                            return
                        }

                        lastIndex = position
                        listener.setSelected(position, !listener.isSelected(position))
                    }
                    this.selectMode == SELECT_MODE_RANGE
                            && position != -1
                            && lastIndex != position -> {
                        lastIndex = position

                        // The first position in a drag seeds both ends of the touched range.
                        if (rangeStart == -1) rangeStart = position
                        if (rangeEnd == -1) rangeEnd = position

                        if (position > rangeEnd) {
                            rangeEnd = position
                        }

                        if (position < rangeStart) {
                            rangeStart = position
                        }

                        // Select between the anchor and the current position, clear the rest of the touched range
                        if (currentPosition == position) {
                            // Finger back on the anchor: clear every touched position except the
                            // anchor.
                            var i = rangeStart
                            val end = rangeEnd

                            while (i <= end) {
                                if (i != currentPosition) {
                                    listener.setSelected(i, false)
                                }

                                if (i == end) break else i++
                            }
                        } else if (position < currentPosition) {
                            // Example: anchor 5, touched range 5..8, finger moves to 3: rangeStart
                            // becomes 3, 3..5 are selected, the next loop is skipped because
                            // rangeStart is not below 3, and 6..8 are cleared.
                            for (i in position..currentPosition) {
                                listener.setSelected(i, true)
                            }

                            if (rangeStart > -1 && rangeStart < position) {
                                for (i in rangeStart until position) {
                                    if (i != currentPosition) {
                                        listener.setSelected(i, false)
                                    }
                                }
                            }

                            if (rangeEnd > -1) {
                                for (i in currentPosition + 1..rangeEnd) {
                                    listener.setSelected(i, false)
                                }
                            }
                        } else {
                            // This mirrors the branch above: select anchor..finger, then clear
                            // touched positions past the finger and before the anchor.
                            for (i in currentPosition..position){
                                listener.setSelected(i, true)
                            }

                            if(rangeEnd > -1 && rangeEnd > position) {
                                for (i in position + 1..rangeEnd) {
                                    if (i != currentPosition) {
                                        listener.setSelected(i, false)
                                    }
                                }
                            }

                            if(rangeStart > -1) {
                                for (i in rangeStart until currentPosition) {
                                    listener.setSelected(i, false)
                                }
                            }
                        }

                        // When the finger is on the anchor, the touched range collapses to the
                        // anchor so later moves start from it.
                        if (currentPosition == lastIndex) {
                            rangeStart = lastIndex
                            rangeEnd = lastIndex
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> reset()
            MotionEvent.ACTION_CANCEL -> reset()
            else -> {}
        }
    }

    fun setAutoScrolling(enabled: Boolean) {
        if (autoScrolling == enabled) {
            return
        }

        // The early return above makes repeated calls with the same value do nothing.
        autoScrolling = enabled
    }


    override fun onRequestDisallowInterceptTouchEvent(disallow: Boolean) {

    }

    /**
     * Ends a drag and stops auto-scroll; currentPosition is kept until the next
     * startDragSelection.
     */
    fun reset() {
        active = false
        scrollingUp = false
        scrollingDown = false
        handler.removeCallbacks(autoScroller)
        setAutoScrolling(false)
        rangeStart = -1
        rangeEnd = -1
        lastIndex = -1
    }

    companion object {
        /**
         * Mode 2 toggles items one at a time; mode 1, the initial mode, selects a contiguous run
         * from the anchor.
         */
        const val SELECT_MODE_SINGLE: Int = 2
        private const val SELECT_MODE_RANGE: Int = 1
    }

}

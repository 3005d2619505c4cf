/*
 * A horizontal RecyclerView timeline scrubber that turns its scroll position into a time, using
 * one fixed time-per-pixel factor. setTimeLines flattens each segment's thumbnails into a single
 * adapter list, and the adapter's item widths are summed to find how far the strip has scrolled.
 * dispatchTouchEvent marks when a finger drag starts, and the scroll listener then reports
 * progress and seek end to the registered listener. lastProgressX is the shared pixel position:
 * user drags update it, and scrollToTime scrolls relative to it.
 */
package com.fenvaro.videoeditor.widget.view.timeline

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import recycler.decor.HorizontalSpacingDecoration
import timeline.SelectionDecoration
import timeline.ThumbnailSegment
import timeline.TimeLineAdapter
import timeline.TimeLineThumbnail
import videoeditor.trimmer.videoeffects.glitch.R
import kotlin.math.abs

class TimeLineSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private var progressListener: OnTimeLineProgressChangeListener? = null
    private var timeLineSelector: SelectionDecoration? = null
    private var lastTouchX = 0f
    /**
     * Pixel position of the current time, used as the base that scrollToTime scrolls from;
     * onScrolled only refreshes it during user drags, so programmatic scrolls keep their own
     * value.
     */
    var lastProgressX = 0
    private var touchEventEnabled = true
    /**
     * Set once a drag passes the touch slop and cleared only when scrolling goes idle, so a fling
     * after the finger lifts still counts as user-driven.
     */
    private var userScrolling = false
    private val rulerDecoration: HorizontalSpacingDecoration
    // time covered by one thumbnail, divided by the thumbnail width in pixels
    private val timePerPixel = 3200000f / resources.getDimension(R.dimen.time_line_thumb_width)
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private lateinit var mAdapter: TimeLineAdapter

    fun getSelectedTimeLine(): ThumbnailSegment? {
        // only requires the adapter to be set; no selection is returned
        val a = mAdapter
        return null
    }

    /**
     * Finds the time at the left edge by adding the widths of all items before the first visible
     * one and the hidden part of that item, then scaling by timePerPixel; returns 0 while no
     * layout manager or view holder exists.
     */
    fun getTimeLineProgress(): Long {
        val layoutManager = layoutManager ?: return 0
        val firstVisiblePosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val itemView = findViewHolderForAdapterPosition(firstVisiblePosition)
        if (itemView != null) {
            var progress = 0f
            if (firstVisiblePosition > 0) {
                var i = 0
                while (i < firstVisiblePosition) {
                    val a = mAdapter
                    progress += a.getItemWidth(i).toFloat()
                    i++
                }
            }
            // A partly scrolled-off item has a negative left, so subtracting it adds the hidden
            // pixels; e.g. widths 100+100 before item 2, left -30 and offset 20 give 250 px times
            // timePerPixel.
            return ((progress - itemView.itemView.left.toFloat() + rulerDecoration.offset) * timePerPixel).toLong()
        }
        return 0
    }

    /**
     * Sums the segment durations, so an empty timeline gives 0.
     */
    fun getTimeLineTotalDuration(): Long {
        val a = mAdapter
        val segment = a.segments
        var totalDuration = 0L
        for (timeLine in segment) {
            totalDuration += timeLine.durationUs
        }
        return totalDuration
    }

    /**
     * Each segment counts as full-width thumbnails plus a weighted last one; e.g. 4 thumbnails,
     * last weight 0.5 and thumbWidth 60 give 60 × 3.5 = 210.
     */
    fun getTimeLineWidth(): Float {
        var totalWeight = 0f
        for (segment in getTimeLines()) {
            val thumbnails: List<TimeLineThumbnail> = segment.thumbnails
            if (thumbnails.isEmpty()) {
                continue
            }
            val lastIndex: Int = thumbnails.size - 1
            val a = mAdapter
            totalWeight += (a.thumbWidth * (lastIndex + thumbnails[lastIndex].weight))
        }
        return totalWeight
    }

    fun getTimeLines(): List<ThumbnailSegment> {
        val a = mAdapter
        return a.segments
    }

    fun getPositionForTime(position: Long): Int {
        val a = mAdapter
        return a.findSegmentIndex(position)
    }

    fun getTimePerPixel() = timePerPixel

    init {
        rulerDecoration = HorizontalSpacingDecoration(context)
        val scrollListener: OnScrollListener = object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Idle is the single point where a drag or fling ends, so seek end is reported
                // here and the user flag resets.
                if (newState == SCROLL_STATE_IDLE) {
                    userScrolling = false
                    progressListener?.onSeekEnd(this@TimeLineSeekBar)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The selected segment follows whatever time is at the left edge after each scroll
                // step.
                val progress = getTimeLineProgress()
                timeLineSelector?.let {
                    val a = mAdapter
                    it.selectedIndex = a.findSegmentIndex(progress)
                }
                if (userScrolling) {
                    lastProgressX = (progress / timePerPixel).toInt()
                }
                progressListener?.onProgressChanged(this@TimeLineSeekBar, progress, userScrolling)
            }
        }
        layoutDirection = LAYOUT_DIRECTION_LTR
        addOnScrollListener(scrollListener)
        setHasFixedSize(true)
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        addItemDecoration(rulerDecoration)
        itemAnimator = DefaultItemAnimator()
        mAdapter = TimeLineAdapter(context)
        setAdapter(mAdapter)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEventEnabled)
        {
            // Returning false drops the whole gesture, so the list neither scrolls nor reports
            // seeks.
            return false
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = ev.x
                val state = scrollState
                // Stopping a running fling lets the finger take over from the current position.
                stopScroll()
                progressListener?.onSeekStart(this)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx: Float = ev.x - lastTouchX
                if (abs(dx) >= touchSlop && !userScrolling) {
                    userScrolling = true
                }
            }

            MotionEvent.ACTION_UP -> {
                // A tap without scrolling never reaches the idle callback, so seek end is sent
                // here instead.
                if (scrollState == SCROLL_STATE_IDLE) {
                    progressListener?.onSeekEnd(this)
                }
            }

        }

        return super.dispatchTouchEvent(ev)
    }

    fun setEnableTimeLineSelection(enable: Boolean) {
        if (enable) {
            // Adding or removing only when the state changes keeps a single selection decoration
            // at most.
            if (timeLineSelector == null) {
                timeLineSelector = SelectionDecoration(context)
                addItemDecoration(timeLineSelector!!)
                invalidateItemDecorations()
            }
        } else {
            if (timeLineSelector != null) {
                removeItemDecoration(timeLineSelector!!)
                timeLineSelector = null
                invalidateItemDecorations()
            }
        }
    }

    fun setOnTimeLineProgressChangeListener(
        listener: OnTimeLineProgressChangeListener
    ) {
        progressListener = listener
    }

    fun setTimeLines(timeLines: List<ThumbnailSegment>) {
        val a = mAdapter
        // The adapter keeps the segments for duration and index lookups, and receives their
        // thumbnails as one flat list for display.
        a.segments = timeLines.toMutableList()
        val thumbnails: MutableList<TimeLineThumbnail> = ArrayList()
        for (segment in a.segments) {
            thumbnails.addAll(segment.thumbnails)
        }
        a.submitList(thumbnails, null)
        a.lastIndex = thumbnails.size
        // Posted so that decorations redraw on a later frame, after the new list has been handed
        // to the adapter.
        post { invalidateItemDecorations() }
    }

    fun setTouchEventEnable(enable: Boolean) {
        touchEventEnabled = enable
    }

    /**
     * Scrolls by the difference from lastProgressX; e.g. lastProgressX 100 and a target of 250 px
     * scroll 150 px, then 250 is stored.
     */
    fun scrollToTime(position: Long, smooth: Boolean = false) {
        val scrollX = (position / timePerPixel).toInt()
        if (smooth) {
            smoothScrollBy(scrollX - lastProgressX, 0)
        } else {
            scrollBy(scrollX - lastProgressX, 0)
        }
        lastProgressX = scrollX
    }

    interface OnTimeLineProgressChangeListener {
        fun onSeekStart(view: TimeLineSeekBar)
        fun onSeekEnd(view: TimeLineSeekBar)
        fun onProgressChanged(view: TimeLineSeekBar, progress: Long, fromUser: Boolean)
    }

    companion object {
        const val INITIAL_OFFSET = 0
    }
}

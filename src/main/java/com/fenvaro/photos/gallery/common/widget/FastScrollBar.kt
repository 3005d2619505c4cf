/*
 * A fast scroll track with one label per year for a date-sorted grid. setItems groups the items by
 * formatted year, recording each year's first index and count. layoutLabels then posts one
 * ScrollLabelPlacer per year, with the position as a fraction of the list. If the view has no
 * height yet, placement waits for the next onLayout through pendingRefresh. refresh places the
 * labels again on request.
 */
package com.fenvaro.photos.gallery.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.media.model.DatedItem
import app.util3.TimeFormatter
import app.ui.widgets.ScrollLabelPlacer

import videoeditor.trimmer.videoeffects.glitch.R

class FastScrollBar : FrameLayout {
    @SuppressLint("ViewConstructor")
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("ViewConstructor")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        // 加载视图scroll_view
        val view = LayoutInflater.from(context).inflate(R.layout.cgallery_scroll_view, null)
        scrollBarTrack = view
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.END
        scrollBarTrack.layoutParams = layoutParams
        scrollbar = scrollBarTrack.findViewById(R.id.scrollbar)!!
        scrollDataLabel = scrollBarTrack.findViewById<View>(R.id.scroll_data)!! as TextView
        scrollBarTrack.isEnabled = false
        scrollBarTrack.elevation = 5f
        addView(scrollBarTrack)
        // Raw pixels, not dp, so the track inset is 20 px on every screen density.
        setPadding(0, 20, 0, 20)
        labelHeight = resources.getDimensionPixelSize(R.dimen.scroll_label_height)
        labelWidth = resources.getDimensionPixelSize(R.dimen.scroll_label_width)
        val scrollLabelMarginEnd = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 13f,
            context.resources.displayMetrics
        )
        labelMarginStart = resources.getDimensionPixelSize(R.dimen.scroll_label_margin_start)
        firstLabelMinMarginTop =
            resources.getDimensionPixelSize(R.dimen.scroll_label_first_min_margin_top)
    }

    var recyclerView: RecyclerView? = null
    /**
     * Set when labels were asked for before the view had a height. The next onLayout uses it and
     * clears it.
     */
    private var pendingRefresh = false
    @JvmField var maxScrollY = 0
    private val items: MutableList<DatedItem> = ArrayList()
    /**
     * LinkedHashMap keeps years in order of first appearance, so labels are posted in list order.
     */
    private val firstPositions: MutableMap<String, Int> = LinkedHashMap()
    @JvmField val itemCounts: MutableMap<String, Int> = LinkedHashMap()
    @JvmField val labels: MutableList<TextView> = ArrayList()
    /**
     * Stays "0" until setItems gets a non-empty list.
     */
    @JvmField var firstLabel: String? = "0"
    @JvmField var lastLabel: String? = "0"
    @JvmField val scrollBarTrack: View
    @JvmField var labelMarginStart = 10
    @JvmField val scrollbar: View
    @JvmField val scrollDataLabel: TextView
    @JvmField var labelHeight = 0
    @JvmField var labelWidth = 0
    @JvmField var firstLabelMinMarginTop = 0

    private fun layoutLabels() {
        if (height == 0) {
            pendingRefresh = true
            return
        }
        for (entry in firstPositions.entries) {
            // The label's place as a fraction of the list. Example: 100 items with a year first
            // seen at index 25 gives 0.25.
            val p = entry.value * 1.0f / items.size
            post(ScrollLabelPlacer(this, p, entry))
        }
        // Removing and adding again moves the track to the last child index, so it is drawn above
        // the children already there.
        removeView(scrollBarTrack)
        addView(scrollBarTrack)
    }

    /**
     * An empty list clears the maps but leaves the old labels, first and last labels, and data
     * text in place.
     */
    fun setItems(items: List<DatedItem>) {
        this.items.clear()
        firstPositions.clear()
        itemCounts.clear()
        this.items.addAll(items)
        if (!this.items.isEmpty()) {
            val len = this.items.size
            // Running count, restarted whenever a key is seen for the first time
            var count = 0
            for (i in 0 until len) {
                val item = this.items[i]
                // Items whose date gives no year are left out of both maps, so they get no label.
                val key: String? = TimeFormatter.formatYear(item.dateAdded)
                if (key != null) {
                    if (!itemCounts.containsKey(key)) {
                        count = 0
                    }
                    count++
                    itemCounts[key] = count
                    if (!firstPositions.containsKey(key)) {
                        firstPositions[key] = i
                    }
                }
            }
            lastLabel = TimeFormatter.formatYear(this.items[len - 1].dateAdded)
            firstLabel = TimeFormatter.formatYear(this.items[0].dateAdded)
            // Old labels are removed before new ones are placed, so a repeated setItems does not
            // stack labels.
            for (label: View in labels) {
                removeView(label)
            }
            labels.clear()
            layoutLabels()
            // The data label starts with the first item's year and month.
            scrollDataLabel.text = TimeFormatter.formatYearMonth(this.items[0].dateAdded)
        }
    }

    /**
     * The grid's height changed: its year labels are placed again on the new track. With no items
     * (count 0) there is nothing to place.
     */
    fun refresh(count: Int) {
        if (count == 0 || items.isEmpty()) return
        for (label: View in labels) {
            removeView(label)
        }
        labels.clear()
        layoutLabels()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The lowest point the label may reach. Example: height 1000 and labelHeight 60 give 895.
        maxScrollY = height - labelHeight - 45
        if (pendingRefresh) {
            layoutLabels()
            pendingRefresh = false
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}

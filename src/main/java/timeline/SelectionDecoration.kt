/*
 * Draws a stroked rectangle over the timeline to mark the selected segment, shifted to follow the
 * current horizontal scroll. It reads item widths and segments from TimeLineAdapter and the
 * time-to-pixel scale from TimeLineSeekBar. Setting selectedIndex has no visible effect until the
 * list is next drawn.
 */
package timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.videoeditor.widget.view.timeline.TimeLineSeekBar
import videoeditor.trimmer.videoeffects.glitch.R

class SelectionDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Half the screen width in pixels. It is added to both the scroll amount and the rectangle
     * edges, so time zero sits at this x before any scrolling.
     */
    private val centerX = context.resources.displayMetrics.widthPixels shr 1

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var selectedIndex = 0

    init {
        val color = ContextCompat.getColor(context, R.color.time_line_selection_color)
        paint.color = color
        paint.strokeWidth = context.resources.getDimension(R.dimen.time_line_selection_stroke_width)
        paint.style = Paint.Style.STROKE
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager ?: return
        val position = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (position < 0) return
        val adapter = parent.adapter as TimeLineAdapter? ?: return
        val child = parent.findViewHolderForAdapterPosition(position)
        // The scroll amount is the summed widths of the items before the first visible one, minus
        // that item's left edge, plus centerX. For example, two 100px items before it and a left
        // edge at -30 give 230 + centerX.
        val translation = if (child != null) {
            var thumbWidth = 0f
            if (position > 0) {
                for (i in 0 until position) {
                    thumbWidth += adapter.getItemWidth(i)
                }
            }
            thumbWidth - child.itemView.left + centerX
        } else {
            0f
        }
        // Draws nothing when selectedIndex points past the last segment.
        if (selectedIndex >= adapter.segments.size) return
        val segment = adapter.segments[selectedIndex]
        var duration = 0L
        if (selectedIndex > 0) {
            for (i in 0 until selectedIndex) {
                val segmentOfItem = adapter.segments[i]
                duration += segmentOfItem.endUs - segmentOfItem.startUs
            }
        }
        // The edges are the summed durations before the selected segment, and before it plus its
        // own length, divided by time per pixel. For example, 3,200,000 µs at 10,000 per pixel
        // puts the left edge 320px past centerX.
        val left = duration.toFloat() / (parent as TimeLineSeekBar).getTimePerPixel() + centerX
        val right = (duration + segment.endUs - segment.startUs) / parent.getTimePerPixel() + centerX
        // Save and restore keep the translation from affecting any other drawing on this canvas.
        val count = c.save()
        c.translate(-translation, 0f)
        // Insets the top and bottom by half the stroke, so the whole line width stays inside the
        // canvas height.
        val offset = paint.strokeWidth / 2f
        c.drawRect(left, offset, right, c.height - offset, paint)
        c.restoreToCount(count)
    }
}

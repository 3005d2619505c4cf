/*
 * Draws a colored bar over the timeline RecyclerView for each stored effect, spanning its display
 * start to end time. onDrawOver first works out how far the list has scrolled, using the widths of
 * the items before the first visible one. It then converts each effect's times into an item index
 * plus a fraction of thumbWidth and sums item widths up to that index. From those it fills a
 * full-height rectangle in a color chosen by effect type. Effects are only appended through
 * addEffect and read in insertion order; hasEffects must be true before getLastEffect is called.
 */
package effects

import androidx.core.content.ContextCompat

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.videoeditor.vo.Effect
import timeline.TimeLineAdapter
import videoeditor.trimmer.videoeffects.glitch.R
import java.util.LinkedList
import kotlin.math.floor

class EffectIndicatorDecoration(val context: Context) : RecyclerView.ItemDecoration() {
    val paint: Paint
    /**
     * Half the display width in pixels. It is added to both padding and each bar edge, so the two
     * cancel once the canvas is translated.
     */
    val halfScreenWidth: Int = context.resources.displayMetrics.widthPixels shr 1
    /**
     * Kept in insertion order; getLastEffect reads the tail.
     */
    val effects = LinkedList<Effect>()

    init {
        paint = Paint(1)
        paint.style = Paint.Style.FILL
        paint.color = ContextCompat.getColor(context, R.color.color_effect_mirror)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Nothing is drawn without effects, a layout manager, a visible item or a TimeLineAdapter;
        // the layout manager is cast to LinearLayoutManager without a check.
        if (effects.isEmpty()) return
        val layoutManager = parent.layoutManager ?: return
        val left = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (left < 0) return
        val timeLineAdapter = parent.adapter as TimeLineAdapter? ?: return
        var padding: Float
        // padding becomes the scrolled distance plus halfScreenWidth. The scrolled distance is the
        // widths of items 0 to left-1 minus the first visible item's left edge, which is zero or
        // negative. Without a view holder for that item, padding is 0. For example, widths 100 and
        // 100 before left = 2, with itemView.left = -30 and halfScreenWidth 540, give 200 + 30 +
        // 540 = 770.
        run measure@{
            val viewHolder = parent.findViewHolderForAdapterPosition(left) ?: run {
                padding = 0f
                return@measure
            }
            padding = if (left > 0) {
                var index = 0
                var sumW = 0F
                do {
                    sumW += timeLineAdapter.getItemWidth(index++)
                } while (index < left)
                sumW
            } else {
                0f
            } - viewHolder.itemView.left + halfScreenWidth
        }
        for (effect in effects) {
            // Effects with a negative end time are not drawn.
            if (effect.displayEndTimeUs < 0) continue
            // Dividing by 3200000 turns a time into a fractional item index: the whole part picks
            // the item, and the fraction times thumbWidth is the offset inside it. For example,
            // 4,800,000 gives 1.5, which is item 1 plus half a thumbWidth.
            val displayStart = effect.displayStartTimeUs / 3200000f
            val startPos = floor(displayStart)
            val startOffset = (displayStart - displayStart.toInt()) * timeLineAdapter.thumbWidth
            val displayEnd = effect.displayEndTimeUs / 3200000f
            val endPos = floor(displayEnd)
            val endOffset = (displayEnd - endPos.toInt()) * timeLineAdapter.thumbWidth
            // A bar whose start or end index is at or past itemCount is skipped entirely, not
            // clipped.
            if (startPos.toInt() < timeLineAdapter.itemCount &&
                endPos.toInt() < timeLineAdapter.itemCount
            ) {
                val count = c.save()
                // The shift by -padding is undone by restoreToCount after this bar, so it never
                // accumulates across effects.
                c.translate(-padding, 0f)
                // The left edge is the widths of items before startPos, plus startOffset, plus
                // halfScreenWidth. After the translate it lands at its content x minus the
                // scrolled distance.
                val offsetLeft = if (startPos > 0) {
                    var start = 0
                    var sumW = 0F
                    do {
                        sumW += timeLineAdapter.getItemWidth(start++)
                    } while (start < startPos)
                    sumW
                } else {
                    0f
                } + startOffset + halfScreenWidth
                // The right edge is built the same way from endPos and endOffset, so one bar can
                // span several items.
                val offsetRight = if (endPos > 0) {
                    var start = 0
                    var sumW = 0F
                    do {
                        sumW += timeLineAdapter.getItemWidth(start++)
                    } while (start < endPos)
                    sumW
                } else {
                    0f
                } + endOffset + halfScreenWidth
                // Each type code listed by EffectListAdapter picks its own color resource; any
                // other code falls back to the mirror color also set in init.
                paint.color = when (effect.effectType) {
                    57 -> {
                        ContextCompat.getColor(context, R.color.color_effect_rgb)
                    }
                    58 -> {
                        ContextCompat.getColor(context, R.color.color_effect_soul_out)
                    }
                    59 -> {
                        ContextCompat.getColor(context, R.color.color_effect_noise)
                    }
                    60 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_vertigo
                        )
                    }
                    61 -> {
                        ContextCompat.getColor(context, R.color.color_effect_toon)
                    }
                    62 -> {
                        ContextCompat.getColor(context, R.color.color_effect_sketch)
                    }
                    51 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_mirror
                        )
                    }
                    52 -> {
                        ContextCompat.getColor(context, R.color.color_effect_glass)
                    }
                    53 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_distortion
                        )
                    }
                    54 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_centrality
                        )
                    }
                    55 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_concave_convex
                        )
                    }
                    56 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_vortex
                        )
                    }
                    63 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_enlarge_1
                        )
                    }
                    64 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_enlarge_2
                        )
                    }
                    65 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_clockwise
                        )
                    }
                    66 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_anti_clockwise
                        )
                    }
                    68 -> {
                        ContextCompat.getColor(context, R.color.color_effect_heart_beat)
                    }
                    67 -> {
                        ContextCompat.getColor(
                            context,
                            R.color.color_effect_click
                        )
                    }
                    69 -> {
                        ContextCompat.getColor(context, R.color.color_effect_shake)
                    }
                    else -> {
                        ContextCompat.getColor(context, R.color.color_effect_mirror)
                    }
                }
                // The bar covers the full canvas height between the two edges.
                c.drawRect(offsetLeft, 0f, offsetRight, c.height.toFloat(), paint)
                c.restoreToCount(count)
            }
        }
    }

    fun addEffect(effect: Effect) {
        effects.add(effect)
    }

    fun hasEffects(): Boolean {
        return effects.isNotEmpty()
    }

    /**
     * LinkedList.last throws on an empty list, so this fails unless hasEffects is true.
     */
    fun getLastEffect(): Effect {
        return effects.last!!
    }
}

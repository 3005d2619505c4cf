package com.fenvaro.videoeditor.widget.view.range

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A range bar over 0..maxValue: two handles pick leftValue..rightValue, at least minValue apart, and
 * a thin mark shows the play position (setSeekValue). Values are in the caller's unit (the music
 * editor uses microseconds). Dragging reports through OnRangeChangeListener: LEFT or RIGHT while a
 * handle moves, RELEASED when it is let go.
 */
class RangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnRangeChangeListener {
        /**
         * [left] and [right] are the range, [seek] the play position, [min] and [max] the bounds.
         */
        fun onRangeChanged(state: RangeDragState, min: Float, max: Float, left: Float, right: Float, seek: Float)
    }

    var maxValue = 0f
    var minValue = 0f
    var leftValue = 0f
    var rightValue = 0f
    private var seekValue = 0f
    private var dragging: RangeDragState? = null
    private var listener: OnRangeChangeListener? = null

    private val density = resources.displayMetrics.density
    private val handleWidth = 12f * density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#8026A69A") }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF26A69A") }
    private val seekPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = 2f * density }

    /** The range as it is right now, while a handle may still be moving. */
    val currentLeftValue: Float get() = leftValue
    val currentRightValue: Float get() = rightValue

    fun setRangeDraggingChangeListener(listener: OnRangeChangeListener?) {
        this.listener = listener
    }

    fun setSeekValue(value: Long) {
        seekValue = value.toFloat()
        invalidate()
    }

    /** The x of a value, the handles' width kept clear at both ends. */
    fun valueToX(value: Float): Float {
        val usable = width - 2 * handleWidth
        return if (maxValue <= 0f) handleWidth else handleWidth + usable * (value / maxValue)
    }

    private fun xToValue(x: Float): Float {
        val usable = (width - 2 * handleWidth).coerceAtLeast(1f)
        return ((x - handleWidth) / usable * maxValue).coerceIn(0f, maxValue)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val top = height * 0.25f
        val bottom = height * 0.75f
        canvas.drawRect(handleWidth, top, width - handleWidth, bottom, trackPaint)
        val l = valueToX(leftValue)
        val r = valueToX(rightValue)
        canvas.drawRect(l, top, r, bottom, rangePaint)
        canvas.drawRect(l - handleWidth, 0f, l, height.toFloat(), handlePaint)
        canvas.drawRect(r, 0f, r + handleWidth, height.toFloat(), handlePaint)
        val s = valueToX(seekValue)
        canvas.drawLine(s, 0f, s, height.toFloat(), seekPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val toLeft = abs(event.x - valueToX(leftValue))
                val toRight = abs(event.x - valueToX(rightValue))
                dragging = if (toLeft <= toRight) RangeDragState.LEFT else RangeDragState.RIGHT
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val value = xToValue(event.x)
                when (dragging) {
                    RangeDragState.LEFT -> leftValue = value.coerceAtMost(rightValue - minValue).coerceAtLeast(0f)
                    RangeDragState.RIGHT -> rightValue = value.coerceAtLeast(leftValue + minValue).coerceAtMost(maxValue)
                    else -> return true
                }
                invalidate()
                notify(dragging!!)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging != null) {
                    dragging = null
                    seekValue = leftValue
                    invalidate()
                    notify(RangeDragState.RELEASED)
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun notify(state: RangeDragState) {
        listener?.onRangeChanged(state, 0f, maxValue, leftValue, rightValue, seekValue)
    }
}

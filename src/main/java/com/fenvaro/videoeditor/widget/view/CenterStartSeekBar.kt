package com.fenvaro.videoeditor.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar whose middle is its starting point: the filled part runs from the centre of the track
 * to the thumb, to the right for values above half of max and to the left below it (the canvas
 * panel's scale, where the middle is the clip's own size).
 */
class CenterStartSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFFFC107") }
    private val trackHeight = resources.displayMetrics.density * 2f

    init {
        // The fill is drawn here, so the stock progress drawable gives way to a clear one (with none the
        // bar measures 0 px high: its height comes from the progress drawable and the thumb).
        progressDrawable = ColorDrawable(Color.TRANSPARENT)
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val centerY = height / 2f
        val top = centerY - trackHeight / 2f
        val bottom = centerY + trackHeight / 2f
        canvas.drawRect(left, top, right, bottom, trackPaint)
        if (max > 0) {
            val middle = (left + right) / 2f
            val thumbX = left + (right - left) * progress / max
            canvas.drawRect(minOf(middle, thumbX), top, maxOf(middle, thumbX), bottom, fillPaint)
        }
        super.onDraw(canvas)
    }
}

/*
 * Draws the text and its left or right compound drawable as one centred block. Before the normal
 * draw, it trims the text, measures it together with the drawable and padding, and shifts the
 * canvas.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class DrawableCenterTextView : AppCompatTextView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onDraw(canvas: Canvas) {
        val compoundDrawables = this.compoundDrawables
        // Index 0 is the left drawable and index 2 the right one. If both are set, the left one
        // decides the shift.
        val drawableLeft = compoundDrawables[0] //left
        val drawableRight = compoundDrawables[2] //right
        val textPaint = this.paint
        val textString = text.toString()
        var start = 0
        var end = textString.length - 1
        var startFlag = true
        // Walks in from the start and then from the end, skipping every character at or below a
        // space, the same rule as String.trim. Example: " Hi " ends with start 2 and end 3, which
        // gives "Hi".
        while ((start <= end)) {
            val c = textString[if (startFlag) start else end]
            val isTrim = c <= ' '
            if (startFlag) {
                if (isTrim) {
                    start++
                } else {
                    startFlag = false
                }
            } else {
                if (isTrim) {
                    end--
                } else {
                    break
                }
            }
        }
        // Text that is empty or all blank ends with start greater than end, so this gives an empty
        // string of width 0.
        val text = textString.subSequence(start, end + 1).toString()
        val textWidth = textPaint.measureText(text).toInt()
        val drawablePadding = this.compoundDrawablePadding
        if (drawableLeft != null) {
            val bodyWidth = textWidth + drawableLeft.intrinsicWidth + drawablePadding
            canvas.save()
            // Shifts right by half the free space. Example: width 300, text 100, drawable 24 and
            // padding 8 give a block of 132, so the shift is 84.
            canvas.translate((width - bodyWidth) / 2f, 0f)
        } else if (drawableRight != null) {
            val bodyWidth = textWidth + drawableRight.intrinsicWidth + drawablePadding
            canvas.save()
            // Shifts left by half the free space, and only when the block is narrower than the
            // view.
            if (width - bodyWidth > 0) {
                canvas.translate(-(width - bodyWidth) / 2f, 0f)
            }
        }
        super.onDraw(canvas)
    }
}

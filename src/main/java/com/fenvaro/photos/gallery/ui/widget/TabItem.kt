/*
 * A single-line, start-aligned 26sp text view for tabs; init runs after XML attributes are
 * applied, so these values override them.
 */
package com.fenvaro.photos.gallery.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class TabItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        textSize = 26f
        gravity = Gravity.START
        maxLines = 1
    }
}

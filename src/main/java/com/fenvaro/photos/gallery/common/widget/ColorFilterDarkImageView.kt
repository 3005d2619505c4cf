/*
 * Tints an image view with one color per state (default, pressed, selected, disabled), applied as
 * a SRC_ATOP color filter so the drawable keeps its shape and alpha but takes the solid color. The
 * four colors are resolved from resources at construction. Pressed, selected and enabled changes
 * decide which color is applied. The set*ColorRes methods only store a new color, which appears
 * the next time one of these state handlers runs.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import compat.ColorUtils
import videoeditor.trimmer.videoeffects.glitch.R

class ColorFilterDarkImageView : AppCompatImageView {
    private var defaultColor = 0
    private var pressedColor = 0
    private var selectedColor = 0
    private var nonEnabledColor = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        defaultColor = resolveColorRes(R.color.dark_image_view_color_filter_default)
        nonEnabledColor = resolveColorRes(R.color.dark_image_view_color_filter_nonEnabled)
        selectedColor = resolveColorRes(R.color.dark_image_view_color_filter_selected)
        pressedColor = resolveColorRes(R.color.dark_image_view_color_filter_pressed)
        // Starts with the default tint, whatever the initial state is.
        setColorFilter(createColorFilter(defaultColor))
    }

    fun resolveColorRes(colorRes: Int): Int {
        return ColorUtils.getColor(context, colorRes)
    }

    /**
     * Pressed and enabled gives the pressed color. Released while selected restores the selected
     * color. Every other case, including a press on a disabled view, gives the default color.
     */
    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        if (isEnabled && pressed) {
            setColorFilter(createColorFilter(pressedColor))
        } else if (!pressed && isSelected) {
            setColorFilter(createColorFilter(selectedColor))
        } else {
            setColorFilter(createColorFilter(defaultColor))
        }
    }

    /**
     * Selection is shown only when the view is enabled. A disabled view takes the disabled color
     * whether it is selected or not.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        if (isEnabled && selected) {
            setColorFilter(createColorFilter(selectedColor))
        } else if (!isEnabled) {
            setColorFilter(createColorFilter(nonEnabledColor))
        } else {
            setColorFilter(createColorFilter(defaultColor))
        }
    }

    fun createColorFilter(color: Int): PorterDuffColorFilter {
        return PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    fun setDefaultColorRes(colorRes: Int) {
        defaultColor = ColorUtils.getColor(context, colorRes)
    }

    /**
     * The order of these checks sets precedence: disabled wins over selected, and selected wins
     * over default.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!isEnabled) {
            setColorFilter(createColorFilter(nonEnabledColor))
        } else if (isSelected) {
            setColorFilter(createColorFilter(selectedColor))
        } else {
            setColorFilter(createColorFilter(defaultColor))
        }
    }

    fun setNonEnabledColorRes(colorRes: Int) {
        nonEnabledColor = ColorUtils.getColor(context, colorRes)
    }

    fun setPressedColorRes(colorRes: Int) {
        pressedColor = ColorUtils.getColor(context, colorRes)
    }

    fun setSelectColorRes(colorRes: Int) {
        selectedColor = ColorUtils.getColor(context, colorRes)
    }
}

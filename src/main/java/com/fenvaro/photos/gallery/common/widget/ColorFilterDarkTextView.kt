/*
 * A text view that tints its compound drawables and recolors its text according to its pressed,
 * selected and enabled state, and it always uses the dark palette. The filter colors are resolved
 * in the field initializers and the text colors in the constructor. After that,
 * dispatchSetPressed, dispatchSetSelected and setEnabled each pick one filter and text color pair,
 * then apply it through setColorFilter and setTextColor. The public fields can be reassigned, but
 * a new value shows only on the next state callback.
 */
package com.fenvaro.photos.gallery.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import videoeditor.trimmer.videoeffects.glitch.R

class ColorFilterDarkTextView : AppCompatTextView {
    /**
     * Field initializers run after the AppCompatTextView super constructor returns, so the context
     * that resolveColor uses is available here.
     */
    @JvmField
    var defaultFilterColor: Int = resolveColor(R.color.dark_image_view_color_filter_default)
    @JvmField
    var nonEnabledFilterColor: Int =
        resolveColor(R.color.dark_image_view_color_filter_nonEnabled)
    @JvmField
    var selectedFilterColor: Int =
        resolveColor(R.color.dark_image_view_color_filter_selected)
    @JvmField
    var pressedFilterColor: Int = resolveColor(R.color.dark_image_view_color_filter_pressed)

    /**
     * Each text color stays 0, which is fully transparent ARGB, until the constructor body assigns
     * it.
     */
    @JvmField
    var defaultTextColor: Int = 0
    @JvmField
    var nonEnabledTextColor: Int = 0
    @JvmField
    var selectedTextColor: Int = 0
    @JvmField
    var pressedTextColor: Int = 0


    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Only drawables present at construction get this filter. Drawables set later stay
        // untinted until the next state callback.
        setColorFilter(defaultFilterColor)
        defaultTextColor = resolveColor(R.color.dark_select_controll_txt_default)
        nonEnabledTextColor = resolveColor(R.color.dark_select_controll_txt_nonEnabled)
        // This resource is the same selected text color that ColorFilterTextView uses in both
        // modes.
        selectedTextColor = resolveColor(R.color.select_controll_txt_select)
        pressedTextColor = resolveColor(R.color.dark_select_controll_txt_pressed)
        setTextColor(defaultTextColor)
    }

    /**
     * compoundDrawables holds four slots: left, top, right and bottom. Empty slots are null and
     * are skipped. All of them share one filter instance, and SRC_ATOP keeps each drawable's alpha
     * while replacing its color.
     */
    private fun setColorFilter(resColor: Int) {
        val porterDuffColorFilter = PorterDuffColorFilter(resColor, PorterDuff.Mode.SRC_ATOP)
        compoundDrawables[0]?.let {
            it.colorFilter = porterDuffColorFilter
        }
        compoundDrawables[1]?.let {
            it.colorFilter = porterDuffColorFilter
        }
        compoundDrawables[2]?.let {
            it.colorFilter = porterDuffColorFilter
        }
        compoundDrawables[3]?.let {
            it.colorFilter = porterDuffColorFilter
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        if (isEnabled && pressed) {
            setColorFilter(pressedFilterColor)
            setTextColor(pressedTextColor)
        } else if (!isEnabled && pressed) {
            setColorFilter(nonEnabledFilterColor)
            setTextColor(nonEnabledTextColor)
        } else if (!pressed && isSelected) {
            setColorFilter(selectedFilterColor)
            setTextColor(selectedTextColor)
        } else {
            setColorFilter(defaultFilterColor)
            setTextColor(defaultTextColor)
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        if (isEnabled && selected) {
            setColorFilter(selectedFilterColor)
            setTextColor(selectedTextColor)
        } else if (!isEnabled) {
            setColorFilter(nonEnabledFilterColor)
            setTextColor(nonEnabledTextColor)
        } else {
            setColorFilter(defaultFilterColor)
            setTextColor(defaultTextColor)
        }
    }



    /**
     * Converts a color resource id into an ARGB int, using the view's context and therefore its
     * theme.
     */
    fun resolveColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * Only forwards the call. No color is re-resolved, so the values from construction stay in
     * use.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The branch reads isEnabled after super has run. Disabled is checked first, then selected,
     * then the default case; the pressed state is ignored.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!isEnabled) {
            setColorFilter(nonEnabledFilterColor)
            setTextColor(nonEnabledTextColor)
        } else if (isSelected) {
            setColorFilter(selectedFilterColor)
            setTextColor(selectedTextColor)
        } else {
            setColorFilter(defaultFilterColor)
            setTextColor(defaultTextColor)
        }
    }

}

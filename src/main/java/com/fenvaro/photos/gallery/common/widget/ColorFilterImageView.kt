/*
 * An image view that tints its whole image with a SRC_ATOP color filter chosen by its enabled,
 * selected and pressed state. The constructor makes sure the shared NightModeChecker instance
 * exists and points it at this view's context. It then picks the day or night palette once,
 * resolves the four colors and applies the initial filter. The setters replace the stored colors
 * without reapplying the filter, so a change shows on the next state callback.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.display.NightModeChecker
import app.prefs.PrefsManager
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class ColorFilterImageView : AppCompatImageView {
    /**
     * Despite the "Res" names, these fields hold resolved ARGB colors, which createColorFilter
     * takes directly.
     */
    @JvmField
    var defaultColorRes = 0
    @JvmField
    var nonEnabledColorRes = 0
    @JvmField
    var selectedColorRes = 0
    @JvmField
    var pressedColorRes = 0


    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // If no checker exists, one is created from PrefsManager, with the prefs manager as its
        // listener and the saved theme as its mode. Both branches rebind contextRef to this view's
        // context, so the most recently constructed view's context is the one the checker holds.
        val nightModeChecker = NightModeChecker.instance
        if (nightModeChecker == null) {
            val newNightModeChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(context)
            newNightModeChecker.listener = prefsManager
            newNightModeChecker.mode = prefsManager.theme
            newNightModeChecker.contextRef = WeakReference<Context?>(context)
            NightModeChecker.instance = newNightModeChecker
        } else {
            nightModeChecker.contextRef = WeakReference<Context?>(context)
        }
        // The !! relies on both branches above leaving instance non-null.
        val isNightMode = NightModeChecker.instance!!.isNightMode

        // The palette is fixed here. A later change of night mode does not recolor a view that
        // already exists.
        defaultColorRes = resolveColor(if (isNightMode) R.color.dark_image_view_color_filter_default else  R.color.image_view_color_filter_default)
        nonEnabledColorRes = resolveColor(if (isNightMode) R.color.dark_image_view_color_filter_nonEnabled else R.color.image_view_color_filter_nonEnabled)
        selectedColorRes = resolveColor(if (isNightMode) R.color.dark_image_view_color_filter_selected else R.color.image_view_color_filter_selected)
        pressedColorRes = resolveColor(if (isNightMode) R.color.dark_image_view_color_filter_pressed else R.color.image_view_color_filter_pressed)
        // The initial filter checks disabled first, then selected, then the default case; the
        // pressed state is not considered.
        colorFilter = createColorFilter(if (!isEnabled) nonEnabledColorRes else if (isSelected) selectedColorRes else defaultColorRes)

    }

    fun resolveColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }




    /**
     * Enabled and pressed gives the pressed color, released and selected gives the selected color,
     * and every other case gives the default color. A disabled view has no separate branch in this
     * callback.
     */
    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        if (isEnabled && pressed) colorFilter = createColorFilter(pressedColorRes)
        else if (!pressed && isSelected) colorFilter = createColorFilter(selectedColorRes)
        else colorFilter = createColorFilter(defaultColorRes)
    }

    /**
     * The pressed state is not consulted here. Enabled and selected gives the selected color,
     * disabled gives the non-enabled color, and the remaining case gives the default color.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        if (isEnabled && selected) colorFilter = createColorFilter(selectedColorRes)
        else if (!isEnabled) colorFilter = createColorFilter(nonEnabledColorRes)
        else colorFilter =  createColorFilter(defaultColorRes)
    }


    /**
     * Each call builds a new filter object.
     */
    fun createColorFilter(@ColorInt colorInt: Int): PorterDuffColorFilter {
        return PorterDuffColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Resolves the resource id to a color right away but leaves the current filter unchanged.
     */
    fun setDefaultColorRes(@ColorRes defColorRes: Int) {
        defaultColorRes = ContextCompat.getColor(context, defColorRes)
    }

    /**
     * Branches on isEnabled after super has run. Disabled wins over selected, and the pressed
     * state is ignored.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!isEnabled) colorFilter = createColorFilter(nonEnabledColorRes)
        else if (isSelected) colorFilter = createColorFilter(selectedColorRes)
        else colorFilter = createColorFilter(defaultColorRes)
    }

    fun setNonEnabledColorRes(@ColorRes nonEnabledColorRes: Int) {
        this.nonEnabledColorRes = ContextCompat.getColor(context, nonEnabledColorRes)
    }

    fun setPressedColorRes(@ColorRes pressedColorRes: Int) {
        this.pressedColorRes = ContextCompat.getColor(context, pressedColorRes)
    }

    fun setSelectColorRes(@ColorRes selectColorRes: Int) {
        selectedColorRes = ContextCompat.getColor(context, selectColorRes)
    }
}

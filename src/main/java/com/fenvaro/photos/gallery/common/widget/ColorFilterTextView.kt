/*
 * A text view that tints its compound drawables and recolors its text by pressed, selected and
 * enabled state, using a day or night palette chosen at construction. The constructor makes sure
 * the shared NightModeChecker instance exists and is bound to this context. It then resolves four
 * filter colors and four text colors from the dark or the light resources and applies the default
 * pair. After that, dispatchSetPressed, dispatchSetSelected and setEnabled each pick a filter and
 * text color pair and apply it through setColorFilter and setTextColor. The public fields can be
 * reassigned, but a new value shows only on the next state callback.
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
import app.display.NightModeChecker
import app.prefs.PrefsManager
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class ColorFilterTextView : AppCompatTextView {
    /**
     * All eight color fields stay 0 until the constructor body assigns them.
     */
    @JvmField
    var defaultFilterColor: Int = 0
    @JvmField
    var nonEnabledFilterColor: Int = 0
    @JvmField
    var selectedFilterColor: Int = 0
    @JvmField
    var pressedFilterColor: Int = 0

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

        //初始化夜间模式检查器
        val nightModeChecker = NightModeChecker.instance
        // A new checker takes the prefs manager as its listener and the saved theme as its mode.
        // Either branch rebinds contextRef weakly to this view's context, replacing any earlier
        // view's context.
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

        // Each color picks the dark_ resource when isNightMode is true and the plain resource
        // otherwise. The choice is made once per view.
        defaultFilterColor = resolveColor(if (isNightMode) R.color.dark_image_view_color_filter_default else  R.color.image_view_color_filter_default)
        nonEnabledFilterColor = resolveColor(if (isNightMode) R.color.dark_image_view_color_filter_nonEnabled else R.color.image_view_color_filter_nonEnabled)
        selectedFilterColor =
            resolveColor(if (isNightMode) R.color.dark_image_view_color_filter_selected else R.color.image_view_color_filter_selected)
        pressedFilterColor = resolveColor(if (isNightMode) R.color.dark_image_view_color_filter_pressed else R.color.image_view_color_filter_pressed)
        // The default filter and text color are applied whatever the initial enabled or selected
        // state is. The next state callback replaces them.
        setColorFilter(defaultFilterColor)

        defaultTextColor = resolveColor(if (isNightMode) R.color.dark_select_controll_txt_default else R.color.select_controll_txt_default)
        nonEnabledTextColor = resolveColor(if (isNightMode) R.color.dark_select_controll_txt_nonEnabled else R.color.select_controll_txt_nonEnabled)
        // Selected text uses the same resource in both modes. The other three text colors follow
        // isNightMode.
        selectedTextColor = resolveColor(R.color.select_controll_txt_select)
        pressedTextColor = resolveColor(if (isNightMode) R.color.dark_select_controll_txt_pressed else R.color.select_controll_txt_pressed)
        setTextColor(defaultTextColor)
    }

    /**
     * compoundDrawables holds four slots: left, top, right and bottom. Empty slots are null and
     * are skipped. All of them share one SRC_ATOP filter, which keeps each drawable's alpha and
     * replaces its color.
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
     * Only forwards the call. The palette is not re-resolved on a configuration change, so a night
     * mode switch needs a new view.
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

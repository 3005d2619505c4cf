/*
 * A button whose text colour follows its enabled state. The disabled colour is chosen once, at
 * construction, by night mode. Night mode comes from a shared NightModeChecker, which the first
 * button creates from the saved theme. Later buttons only point the checker at their own context.
 */
package com.fenvaro.photos.gallery.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import app.detail.ContextRefs
import app.display.NightModeChecker
import app.prefs.PrefsManager

import java.lang.ref.WeakReference

import videoeditor.trimmer.videoeffects.glitch.R

class EmailConfirmBtn : AppCompatButton {
    @SuppressLint("ResourceAsColor")
    constructor(context: Context) : this(context, null)

    @SuppressLint("ResourceAsColor")
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    @SuppressLint("ResourceAsColor")
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {

        // Create the shared night mode checker, or refresh its context
        val checker = NightModeChecker.instance
        // The checker is kept in a static slot, so only the first button builds it. The !! below
        // throws if PrefsManager.getInstance returns null.
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(context)
            newChecker.listener = prefsManager
            newChecker.mode = prefsManager!!.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        // Night mode is read only here, so a later theme switch does not change the disabled
        // colour of an existing button.
        disabledTextColor = ContextCompat.getColor(
            context,
            if (NightModeChecker.instance!!.isNightMode) R.color.dark_email_confirm_text_noenabled
            else R.color.email_confirm_text_noenabled
        )
        enabledTextColor =
            ContextCompat.getColor(context, R.color.email_confirm_text_enabled)
        // The button starts in the colour for its current enabled state. It changes again
        // when setEnabled is called.
        setTextColor(if (isEnabled) enabledTextColor else disabledTextColor)


    }

    @SuppressLint("ResourceAsColor")
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Reads the state back after super, so the colour matches whatever state the superclass
        // actually keeps.
        if (this.isEnabled) {
            setTextColor(enabledTextColor)
        } else {
            setTextColor(disabledTextColor)
        }
    }

    /**
     * These initialisers run after the superclass constructor and before the constructor body. A
     * setEnabled call made by the superclass constructor would apply colour 0, until the
     * constructor body sets the real colour.
     */
    private var disabledTextColor = 0

    private var enabledTextColor = 0

}

/*
 * A text view that sets its text color once, at construction, to the day or night title color.
 * Before choosing, it makes sure the shared NightModeChecker instance exists and is bound to this
 * view's context.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.detail.ContextRefs
import app.display.NightModeChecker
import app.prefs.PrefsManager
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class DetailDialogTitle : AppCompatTextView {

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
        // An existing checker gets its contextRef from ContextRefs.newWeakReference with this
        // checker and context.
        if (nightModeChecker == null) {
            val newNightModeChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(context)
            newNightModeChecker.listener = prefsManager
            newNightModeChecker.mode = prefsManager!!.theme
            newNightModeChecker.contextRef = WeakReference<Context?>(context)
            NightModeChecker.instance = newNightModeChecker
        } else {
            nightModeChecker.contextRef = ContextRefs.newWeakReference(nightModeChecker, context)
        }
        // The !! relies on both branches leaving instance non-null. Later mode changes do not
        // recolor this view.
        val isNightMode = NightModeChecker.instance!!.isNightMode
        setTextColor(
            ContextCompat.getColor(
                context, if (isNightMode) R.color.dark_dialog_detail_text_title
                else R.color.dialog_detail_text_title
            )
        )
    }

}

/*
 * A settings row with a label and a switch that forwards every change of the switch state to an
 * optional callback. Its children are bound in onFinishInflate, which also applies any pending
 * label resource and check state, colours the label for night mode and then attaches the listener.
 * setCheck and setTxtId touch the lateinit views, so they must run only after inflation has
 * finished. Like the header view, it creates the shared NightModeChecker if none exists yet.
 */
package com.fenvaro.photos.gallery.common.widget.slider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import compat.ColorUtils
import app.display.NightModeChecker
import app.prefs.PrefsManager
import app.detail.ContextRefs
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class SlideShowSettingView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attr, defStyleAttr), CompoundButton.OnCheckedChangeListener {

    private lateinit var mTxtView: AppCompatTextView
    /**
     * 0 means no label resource has been set, and the layout's own text is kept.
     */
    private var txtId = 0
    private lateinit var mSwitch: SwitchCompat
    /**
     * Remembers the requested state so that onFinishInflate can apply it to the switch.
     */
    private var check = false
    private var checkChangeCallback: CheckChangeCallback? = null


    val isSwitchChecked: Boolean
        get() = mSwitch.isChecked

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The callback receives this row rather than the switch, and it also fires for setCheck
        // calls that change the state.
        checkChangeCallback?.onCheckChanged(this, isChecked)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mTxtView = findViewById(R.id.cgallery_slide_setting_txt)!!
        if (txtId != 0) {
            mTxtView.setText(txtId)
        }
        // Creates the shared night-mode checker on first use, otherwise refreshes its context reference
        val checker = NightModeChecker.INSTANCE
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(context)
            newChecker.listenerManager = prefsManager
            newChecker.mode = prefsManager!!.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.INSTANCE = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        val isNightMode = NightModeChecker.INSTANCE!!.isNightMode
        val colorId =
            if (isNightMode) R.color.dark_slide_show_column_text else R.color.slide_show_column_text
        val color = ColorUtils.getColor(context, colorId)
        mTxtView.setTextColor(color)

        mSwitch = findViewById(R.id.cgallery_slide_setting_switch)!!
        // The state is set before the listener is attached, so the initial value never reaches the
        // callback.
        mSwitch.isChecked = check
        mSwitch.setOnCheckedChangeListener(this)
    }

    /**
     * Needs mSwitch to be bound, so it may be called only after onFinishInflate.
     */
    fun setCheck(check: Boolean) {
        this.check = check
        mSwitch.isChecked = check
    }

    fun setCheckChangeCallback(callback: CheckChangeCallback?) {
        this.checkChangeCallback = callback
    }

    /**
     * Needs mTxtView to be bound, so it may be called only after onFinishInflate.
     */
    fun setTxtId(resId: Int) {
        txtId = resId
        mTxtView.setText(txtId)
    }

    /**
     * Being a fun interface, the callback can be given as a Kotlin lambda.
     */
    fun interface CheckChangeCallback {
        fun onCheckChanged(view: View, checked: Boolean)
    }
}

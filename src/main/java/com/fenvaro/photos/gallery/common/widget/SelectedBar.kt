/*
 * A header bar shown during media selection, with a cancel button, a select-all toggle and a title
 * that shows the selected count. Construction inflates the layout and makes sure the shared
 * NightModeChecker exists: it creates one from PrefsManager's theme when absent, and otherwise
 * points the existing one at this context. It then picks day or night icons and the title colour
 * once. Taps are forwarded to SelectCallback.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.display.NightModeChecker
import app.prefs.PrefsManager
import compat.ColorUtils
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class SelectedBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Public so the owner can mark it selected after onSelectAll; its selected state decides what
     * the next tap does.
     */
    val selectAllIcon: AppCompatImageView
    private val titleView: AppCompatTextView

    var selectCallback: SelectCallback? = null

    init {
        val view: View = View.inflate(context, R.layout.cgallery_widget_select_view, this)
        // Create the shared night mode checker, or point it at this context
        val checker = NightModeChecker.instance
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefs = PrefsManager.getInstance(context)
            newChecker.listener = prefs
            newChecker.mode = prefs.theme
            newChecker.contextRef = WeakReference(context)
            NightModeChecker.instance = newChecker
        } else {
            checker.contextRef = WeakReference(context)
        }
        // Night mode is read only here, so a theme change after construction does not restyle the
        // bar.
        val isNightMode = NightModeChecker.instance!!.isNightMode
        val cancelIcon: AppCompatImageView = view.findViewById(R.id.select_cancel)!!
        selectAllIcon = view.findViewById(R.id.select_all)!!
        titleView = view.findViewById(R.id.select_title)!!

        cancelIcon.setImageResource(if (isNightMode) R.drawable.common_ic_cancel_dark else R.drawable.common_ic_cancel)
        cancelIcon.setOnClickListener(this)
        selectAllIcon.setOnClickListener(this)
        selectAllIcon.setImageResource(if (isNightMode) R.drawable.gallery3_select_all_dark else R.drawable.gallery3_select_all)
        titleView.setTextColor(
            ColorUtils.getColor(
                view.context,
                if (isNightMode) R.color.dark_select_controll_txt_default else R.color.select_controll_txt_default
            )
        )
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId != null) {
            if (viewId == R.id.select_cancel) {
                selectCallback?.onCancel()
            } else if (viewId == R.id.select_all) {
                // Only the deselect path changes the icon state and title here; the select path
                // leaves both to the callback's owner.
                if (selectAllIcon.isSelected) {
                    selectAllIcon.isSelected = false
                    setSelectCount(0)
                    selectCallback?.onDeselectAll()
                } else {
                    selectCallback?.onSelectAll()
                }
            }
        }

    }

    /**
     * The count is passed to the string resource as text, so 3 is formatted as "3".
     */
    fun setSelectCount(count: Int) {
        titleView.text =
            context.getString(R.string.other_project_music_eq_selected_s, count.toString())
    }

    interface SelectCallback {

        fun onCancel()
        fun onSelectAll()
        fun onDeselectAll()
    }
}

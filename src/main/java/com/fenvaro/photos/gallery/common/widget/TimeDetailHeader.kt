/*
 * A header view that inflates its layout into itself, binds a cover play view and three text
 * views, colours the texts once for the current night mode and fills them from a MediaItemDetails
 * in setData. The four views are bound in init, so setData can run at any time after construction.
 * The night-mode check depends on a shared NightModeChecker.INSTANCE, which this view creates if
 * no other view has done so yet.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import compat.ColorUtils
import app.display.NightModeChecker
import app.progress.MediaItemDetails
import app.prefs.PrefsManager
import app.detail.ContextRefs
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class TimeDetailHeader @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attr, defStyleAttr) {
    private val coverView: RoundPlayView
    private val titleView: AppCompatTextView
    private val subTitleView: AppCompatTextView
    private val countView: AppCompatTextView

    init {
       val rootView = View.inflate(
            context,
            R.layout.layout_time_detail_header, this)
        // View.inflate with a non-null root attaches the layout and returns the root, so rootView
        // is this header; each !! throws if the layout lacks that id.
        coverView = rootView.findViewById(R.id.iv_cover)!!
        coverView.mShowingDetail = true
        titleView = rootView.findViewById(R.id.tv_title)!!
        subTitleView = rootView.findViewById(R.id.tv_sub_title)!!
        countView = rootView.findViewById(R.id.tv_count)!!
        val viewContext = rootView.context
        // Creates the shared night-mode checker on first use, otherwise refreshes its context reference
        val checker = NightModeChecker.INSTANCE
        if (checker == null) {
            val newChecker = NightModeChecker()
            val prefsManager = PrefsManager.getInstance(viewContext)
            newChecker.listenerManager = prefsManager
            // getInstance's result is stored as the listener manager before this !! runs, so a
            // null manager throws here, before INSTANCE is assigned.
            newChecker.mode = prefsManager!!.theme
            newChecker.contextRef = WeakReference(viewContext)
            NightModeChecker.INSTANCE = newChecker
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, viewContext)
        }
        // The !! holds here because the branch above either found a checker or just stored one.
        val isNightMode = NightModeChecker.INSTANCE!!.isNightMode
        // Only the count colour depends on night mode; the title is always white and the subtitle
        // uses one fixed colour resource.
        titleView.setTextColor(Color.WHITE)
        subTitleView.setTextColor(ColorUtils.getColor(context, R.color.view_round_play_subtitle))
        // Colours are read once in init, so a theme change after construction does not recolour
        // this header.
        countView.setTextColor(ColorUtils.getColor(rootView.context, if (isNightMode) R.color.dark_search_text_title else R.color.search_text_title))
    }

    /**
     * The position is always applied, but each text field is set only when non-null, so a reused
     * header keeps the previous text for any null field.
     */
    fun setData(timeDetailHeaderData: MediaItemDetails) {
        setShowingIndex(timeDetailHeaderData.position)
        timeDetailHeaderData.title?.let { setTitle(it) }
        timeDetailHeaderData.subtitle?.let { setSubTitle(it) }
        // The item's path string is what fills the count view.
        timeDetailHeaderData.path?.let { setCount(it) }
        timeDetailHeaderData.timeItem?.let {
            coverView.setTimeItem(it)
            // Detail mode on the cover is switched on only when a timeItem is present; it is never
            // switched off here.
            coverView.setShowingDetailEnabled(true)
        }
    }

    private fun setCount(count: String) {
        countView.text = count
    }

    private fun setShowingIndex(indexWithBound: Int) {
        coverView.setShowingIndex(indexWithBound)
    }

    private fun setSubTitle(subTitle: String) {
        subTitleView.text = subTitle
    }

    private fun setTitle(title: String) {
        titleView.text = title
    }
}

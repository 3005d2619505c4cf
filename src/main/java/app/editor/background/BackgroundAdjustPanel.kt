/*
 * Opens a background editor for the clip under the play head and later writes the chosen
 * backgrounds back to the draft and the render layers. confirm snapshots every draft item's
 * background color into colors, keyed by item position, then hands BackgroundFragment the item
 * list, the current clip index and the value sumDurationUpTo gives for that index. collapseChecked
 * replays colors, pairing draft.items[i] with mLSOLayerList[i] by position.
 */
package app.editor.background

import android.app.Activity
import android.os.Bundle
import android.util.SparseIntArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.editor.ui3.VideoEditorViews
import app.editor2.sumDurationUpTo
import com.fenvaro.videoeditor.vo.Draft
import com.lansosdk.box.LSOLayer
import editor2.EditAction
import videoeditor.trimmer.videoeffects.glitch.R

class BackgroundAdjustPanel(
    activity: Activity,
    editorViews: VideoEditorViews,
    val mLSOLayerList: List<LSOLayer>
) : EditAction(activity, editorViews) {

    /**
     * Keyed by draft item position; a value of Integer.MIN_VALUE means blur rather than a color.
     */
    val colors = SparseIntArray()

    override fun getId(): Int = R.id.tv_background

    override fun confirm(
        activity: Activity,
        draft: Draft
    ) {
        super.confirm(activity, draft)
        val fm = (activity as FragmentActivity).supportFragmentManager
        val playTime = editor.editPlayer.currentPositionUs
        // Index of the timeline clip at the current playback position, used to open the fragment
        // on that clip.
        val currentIndex = editor.timeLineSeekBar.getPositionForTime(playTime)

        // Cleared first so entries left from a longer earlier draft are not replayed onto this
        // one.
        colors.clear()
        for ((index, item) in draft.items.withIndex()) {
            colors.put(index, item.backgroundColor)
        }

        val draftItemList = draft.items
        val fragment: Fragment = BackgroundFragment()
        val bundle = Bundle()
        bundle.putParcelableArrayList("draft_item_list", ArrayList(draftItemList))
        bundle.putInt("current_index", currentIndex)
        bundle.putLong("prev_total_duration", draftItemList.sumDurationUpTo(currentIndex))
        fragment.arguments = bundle

        // Adds the fragment into the adjust layout and onto the back stack under its tag
        val transaction = fm.beginTransaction()
        val tag = BackgroundFragment.TAG
        transaction.add(R.id.layout_adjust, fragment, tag)
        transaction.addToBackStack(tag)
        transaction.commit()
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        // The guard is needed because the do-while body runs once before testing, and keyAt(0) on
        // an empty array would fail.
        if (colors.size() > 0) {
            var colorIndex = 0
            do {
                val index = colors.keyAt(colorIndex)
                val color = colors.valueAt(colorIndex)
                // Each list is bounds-checked separately, e.g. with 5 entries and 4 layers, index
                // 4 updates only the draft item.
                if (index < draft.items.size) {
                    draft.items[index].backgroundColor = color
                }
                if (index < mLSOLayerList.size) {
                    applyBackground(mLSOLayerList[index], color)
                }
                ++colorIndex
            } while (colorIndex != colors.size())
        }
    }

    // Integer.MIN_VALUE selects a blurred background instead of a solid color
    fun applyBackground(layer: LSOLayer, color: Int) {
        if (color == Integer.MIN_VALUE) {
            // Color is zeroed before enabling blur, and blur is zeroed before setting a color, so
            // only one background effect stays active.
            layer.setBackGroundColor(0)
            layer.setBackGroundBlurLevel(0.1f)
        } else {
            layer.setBackGroundBlurLevel(0.0f)
            layer.setBackGroundColor(color)
        }
    }

}

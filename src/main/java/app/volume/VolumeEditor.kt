/*
 * Opens the volume panel for a draft and keeps clip volumes in step between the draft's items and
 * the audio layers. confirm packs the items and the timeline index under the current play position
 * into fragment arguments. collapse copies layer volumes into the draft, while collapseChecked
 * copies draft volumes back to the layers.
 */
package app.volume

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.fenvaro.videoeditor.ui.editor.volume.VolumeItem
import com.fenvaro.videoeditor.vo.Draft
import com.lansosdk.box.LSOLayer
import editor2.EditAction
import app.editor.ui3.VideoEditorViews
import videoeditor.trimmer.videoeffects.glitch.R

class VolumeEditor(activity: Activity, editor: VideoEditorViews, val layers: List<LSOLayer>) :
    EditAction(activity, editor) {

    override fun confirm(activity: Activity, draft: Draft) {
        super.confirm(activity, draft)
        val fragmentManager = (activity as FragmentActivity).supportFragmentManager
        val currentPosition = editor.editPlayer.currentPositionUs
        val currentIndex = editor.timeLineSeekBar.getPositionForTime(currentPosition)
        val itemList =
            draft.items.map { VolumeItem(it.path, it.mimeType, it.startPositionUs, it.endPositionUs, it.volume) }
        val volumeFragment = VolumeFragment()
        val bundle = Bundle()
        // These keys must match the ones VolumeFragment reads in onCreate.
        bundle.putParcelableArrayList("draft_item_list", ArrayList(itemList))
        bundle.putInt("current_index", currentIndex)
        volumeFragment.arguments = bundle
        fragmentManager.beginTransaction()
            .add(R.id.layout_adjust, volumeFragment, VolumeFragment.TAG)
            .addToBackStack(VolumeFragment.TAG)
            .commit()

    }

    override fun collapse(draft: Draft) {
        super.collapse(draft)
        val layerSize = layers.size
        if (layerSize > 0) {
            repeat(layerSize) {
                // Items and layers pair by index, and only indices present in both lists are
                // copied, so any extra entries in the longer list are skipped.
                if (it < draft.items.size) draft.items[it].volume = layers[it].audioVolume
            }
        }
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        val itemSize = draft.items.size
        if (itemSize > 0) {
            repeat(itemSize) {
                if (it < layers.size) layers[it].audioVolume = draft.items[it].volume
            }
        }
    }

    /**
     * VolumeFragment passes this same id to the host callbacks on close, back and done.
     */
    override fun getId(): Int = R.id.tv_volume

}

package app.editor.sticker

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.editor.track.BaseEditorPanel
import app.editor.track.TrackFragment
import app.editor.ui3.VideoEditorViews
import app.editor2.updateLayerVisibility
import app.sticker2.BitmapStickerLayer
import app.sticker2.StickerLayer
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.StickerLayerItem
import sticker.shop.StickerFragment
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * The sticker tool of the video editor. Stickers picked in the sticker panel are shown on the layer
 * view at once and held in pendingStickers; done (collapse) commits them to the draft and to
 * layerMap, close (collapseChecked, through applyDraft) takes them off the layer view again.
 */
class StickerAction(activity: Activity, editor: VideoEditorViews) : BaseEditorPanel(activity, editor) {

    /** Stickers added since the panel opened, in the order they were picked. */
    val pendingStickers = LinkedHashMap<BitmapStickerLayer, StickerLayerItem>()

    override fun getId(): Int = R.id.tv_sticker

    override fun showPanel(manager: FragmentManager, draft: Draft) {
        val item = editor.layerView.activeLayer?.let {
            it.locked = false
            layerMap[it]
        }
        (activity as? VideoEditActivity)?.let { updateLayerVisibility(it, draft, editor.editPlayer.currentTimeUs) }
        manager.popBackStack()
        addFragment(
            manager,
            TrackFragment.newInstance(draft, item, editor.editPlayer.currentPositionUs, R.id.tv_sticker),
            TrackFragment.TAG
        )
    }

    override fun applyDraft(draft: Draft) {
        for (layer in pendingStickers.keys) {
            editor.layerView.removeLayer(layer, true)
        }
        pendingStickers.clear()
    }

    override fun openEditor(activity: Activity, draft: Draft, fragmentManager: FragmentManager) {
        if (fragmentManager.findFragmentByTag(TrackFragment.TAG) != null) {
            fragmentManager.popBackStack()
        } else {
            attach(activity)
        }
        pendingStickers.clear()
        addFragment(fragmentManager, StickerFragment(), TAG)
    }

    override fun collapse(draft: Draft) {
        for ((layer, item) in pendingStickers) {
            layerMap.put(layer, item)
            draft.layerItems.add(item)
        }
        pendingStickers.clear()
        super.collapse(draft)
    }

    /** A sticker has no editor of its own: touching it selects its row in the track list. */
    override fun selectLayer(layer: StickerLayer) {
        updateLayer(layer, 4318)
    }

    override fun updateLayer(layer: StickerLayer, id: Int) {
        layerMap[layer]?.let { item ->
            (activity as FragmentActivity).supportFragmentManager
                .findFragmentByTag(TrackFragment.TAG)?.let { fragment ->
                    (fragment as TrackFragment).setLayerActive(item, id == 4318)
                }
        }
    }

    override fun bindLayer(draft: Draft, layer: StickerLayer) {
        layerMap[layer]?.let { item ->
            draft.layerItems.remove(item)
            editor.layerView.removeLayer(layer, true)
            (activity as FragmentActivity).supportFragmentManager
                .findFragmentByTag(TrackFragment.TAG)?.let { fragment ->
                    (fragment as TrackFragment).removeLayerItem(item)
                }
            layerMap.remove(layer)
        }
    }

    companion object {
        /** The sticker panel's tag, which the activity's back handling looks for. */
        const val TAG = "StickerFragment"
    }
}

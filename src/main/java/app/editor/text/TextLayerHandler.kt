/*
 * Drives the text panel of a video editor, opening either a track list or a text editor fragment
 * and writing edited text values back into layers. selectLayer stores a copy of the selected item
 * in pendingText and locks the layer. applyDraft later copies those pending fields into the mapped
 * item, re-renders the layer and clears pendingText. layerMap, inherited from the base panel,
 * links each on-screen sticker layer to its draft item and is read by showPanel, applyDraft and
 * every layer callback. When pendingLayer is set, applyDraft may remove that layer and does not
 * apply pendingText.
 */
package app.editor.text

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.editor.track.BaseEditorPanel
import app.editor.track.TrackFragment
import app.editor.ui3.VideoEditorViews
import app.editor2.applyTextLayerItem
import app.editor2.copyTextLayerItem
import app.editor2.updateLayerVisibility
import app.sticker2.StickerLayer
import app.sticker2.TextLayer
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.TextLayerItem
import videoeditor.trimmer.videoeffects.glitch.R

internal class TextLayerHandler(activity: Activity, views: VideoEditorViews) :
    BaseEditorPanel(activity, views) {

    /**
     * Item and layer pair checked by applyDraft; while it is non-null, applyDraft takes the
     * removal branch and ignores pendingText.
     */
    var pendingLayer: Pair<TextLayerItem, TextLayer>? = null
    /**
     * Set to a copy of the selected item by selectLayer. Cleared by showPanel and after applyDraft
     * has written it back.
     */
    var pendingText: TextLayerItem? = null

    override fun getId(): Int = R.id.tv_text

    override fun showPanel(fragmentManager: FragmentManager, draft: Draft) {
        // Dropping the pending copy here stops a later applyDraft from overwriting the active
        // layer's item with values from an earlier selection.
        pendingText = null
        // The active layer is unlocked and its draft item looked up. textItem is null when nothing
        // is active or the layer has no mapping, and the track fragment then opens with no item
        // passed in.
        val textItem = editor.layerView.activeLayer?.let {
            it.locked = false
            layerMap[it]
        }
        (activity as? VideoEditActivity)?.let { updateLayerVisibility(
            it,
            draft,
            editor.editPlayer.currentTimeUs
        ) }
        // The top panel is popped first, so the track fragment replaces it instead of stacking on
        // top of it.
        fragmentManager.popBackStack()
        addFragment(
            fragmentManager,
            TrackFragment.newInstance(
                draft,
                textItem,
                editor.editPlayer.currentPositionUs,
                R.id.tv_text
            ),
            TrackFragment.TAG
        )
    }

    override fun applyDraft(draft: Draft) {
        // A disabled layer view gets colour 0, which is a fully transparent background.
        if (!editor.layerView.isEnabled) {
            editor.layerView.setBackgroundColor(0)
        }
        // The pendingLayer branch takes precedence, so pendingText is applied only when no pending
        // layer exists.
        if (pendingLayer != null) {
            (activity as? VideoEditActivity)?.let { updateLayerVisibility(
                it,
                draft,
                editor.editPlayer.currentTimeUs
            ) }
            editor.layerView.activeLayer?.let { activeLayer ->
                if (pendingLayer!!.second == activeLayer && pendingLayer!!.first.visible) {
                    editor.layerView.removeLayer(activeLayer, true)
                    pendingLayer = null
                }
            }
        } else if (pendingText != null) {
            editor.layerView.activeLayer?.let { activeLayer ->
                activeLayer.locked = false
                // The cast requires the active layer to map to a TextLayerItem; a missing mapping
                // or any other item type throws here.
                val text = layerMap[activeLayer] as TextLayerItem
                // Copying field by field keeps the same item object, so layerMap still points at
                // the updated values.
                pendingText?.let { newText ->
                    text.text = newText.text
                    text.textColor = newText.textColor
                    text.fontName = newText.fontName
                    text.fontStyle = newText.fontStyle
                    text.backgroundColor = newText.backgroundColor
                    text.shadowColor = newText.shadowColor
                    text.letterSpacing = newText.letterSpacing
                    text.strokeColor = newText.strokeColor
                    text.lineSpacing = newText.lineSpacing
                    text.shadowRadius = newText.shadowRadius
                    text.shadowDx = newText.shadowDx
                    text.shadowDy = newText.shadowDy
                    text.rotation = newText.rotation
                    text.alignment = newText.alignment
                    pendingText = null
                }
                (activeLayer as TextLayer).applyTextLayerItem(activity, text, false)
            }
        }
    }

    override fun openEditor(
        activity: Activity,
        draft: Draft,
        fragmentManager: FragmentManager
    ) {
        // When at least one text layer exists, the first call adds the track list and a later
        // call, made while that list is showing, swaps it for the text editor. With no text
        // layers, the editor opens directly.
        if (!editor.layerView.getAllLayers().isEmpty() && editor.layerView.getAllLayers().any { it is TextLayer }) {
            if (fragmentManager.findFragmentByTag(TrackFragment.TAG) != null) {
                fragmentManager.popBackStack()
                addFragment(
                    fragmentManager,
                    TextEditorFragment(),
                    TextEditorFragment.TAG
                )
            } else {
                attach(activity)
                addFragment(
                    fragmentManager,
                    TrackFragment.newInstance(
                        draft,
                        null,
                        editor.editPlayer.currentPositionUs,
                        R.id.tv_text
                    ),
                    TrackFragment.TAG
                )
            }
        } else {
            if (fragmentManager.findFragmentByTag(TrackFragment.TAG) != null) {
                fragmentManager.popBackStack()
            }
            attach(activity)
            addFragment(
                fragmentManager,
                TextEditorFragment(),
                TextEditorFragment.TAG
            )
        }
    }

    /**
     * Removes the mapped item from the draft, the layer view, the track fragment's list (when that
     * fragment is present) and layerMap. Layers with no mapping are ignored.
     */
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

    override fun selectLayer(layer: StickerLayer) {
        (layerMap[layer] as? TextLayerItem)?.let { item ->
            pendingText = item.copyTextLayerItem()
            layer.locked = true
            layer.notifyChanged()
            (activity as FragmentActivity).supportFragmentManager.apply {
                // After popping the top panel, a text editor fragment carrying the original item
                // under "text_layer" is added into layout_adjust and recorded on the back stack
                // under its tag.
                popBackStack()
                beginTransaction().apply {
                    add(R.id.layout_adjust, TextEditorFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable("text_layer", item)
                        }
                    }, TextEditorFragment.TAG)
                    addToBackStack(TextEditorFragment.TAG)
                    commit()
                }
            }
        }
    }

    /**
     * The track fragment marks the mapped item active only when i equals 4318 and inactive for any
     * other value. Nothing happens for unmapped layers or when no track fragment is present.
     */
    override fun updateLayer(layer: StickerLayer, i: Int) {
        layerMap[layer]?.let { item ->
            (activity as FragmentActivity).supportFragmentManager
                .findFragmentByTag(TrackFragment.TAG)?.let { fragment ->
                    (fragment as TrackFragment).setLayerActive(item, i == 4318)
                }
        }
    }
}

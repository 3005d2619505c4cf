/*
 * Forwards layer-view events to an editor panel fetched from the activity's actionFactory by view
 * id. Text layers go to the tv_text panel and any other sticker layer goes to the tv_sticker
 * panel. A state change updates the layer at its index, a touch selects it, and a release binds it
 * to the activity's draft. If the lookup does not yield a BaseEditorPanel, the event is ignored.
 */
package com.fenvaro.videoeditor.ui.editor

import app.sticker2.StickerLayer
import app.sticker2.TextLayer
import app.editor.track.BaseEditorPanel
import com.fenvaro.videoeditor.widget.view.layerview.LayerView
import videoeditor.trimmer.videoeffects.glitch.R

class LayerListener constructor(private val activity: VideoEditActivity) :
    LayerView.LayerListener {

    override fun onLayerStateChanged(layer: StickerLayer, position: Int, index: Int) {
        val viewId = if (layer is TextLayer) {
            R.id.tv_text
        } else {
            R.id.tv_sticker
        }
        (activity.actionFactory.getAction(viewId) as? BaseEditorPanel)?.updateLayer(layer, index)
    }

    override fun onLayerTouched(layer: StickerLayer, position: Int) {
        val viewId = if (layer is TextLayer) {
            R.id.tv_text
        } else {
            R.id.tv_sticker
        }
        (activity.actionFactory.getAction(viewId) as? BaseEditorPanel)?.selectLayer(layer)
    }

    override fun onLayerReleased(layer: StickerLayer, position: Int) {
        val viewId = if (layer is TextLayer) {
            R.id.tv_text
        } else {
            R.id.tv_sticker
        }
        val panel = activity.actionFactory.getAction(viewId) as? BaseEditorPanel
        // activity.draft is read when the layer is released, so it must already be assigned;
        // resolveMediaPaths sets it before attaching this listener.
        panel?.bindLayer(activity.draft, layer)
    }
}

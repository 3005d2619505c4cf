/*
 * Base for an editing panel laid over the video editor views. Confirming opens the subclass's
 * editor and hides the shared controls. Collapsing reopens the panel if no track fragment is
 * present; otherwise it deselects the active sticker layer and restores the controls. Subclasses
 * supply panel display, draft application and layer binding.
 */
package app.editor.track

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.apache.commons.collections4.bidimap.DualHashBidiMap
import app.editor.ui3.VideoEditorViews
import app.sticker2.StickerLayer
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.LayerItem
import editor2.EditAction
import videoeditor.trimmer.videoeffects.glitch.R

abstract class BaseEditorPanel(activity: Activity, editor: VideoEditorViews) :
    EditAction(activity, editor) {

    /**
     * Two-way map between on-screen sticker layers and draft layer items, so either side can be
     * looked up from the other; each key has exactly one partner value.
     */
    val layerMap = DualHashBidiMap<StickerLayer, LayerItem>()

    override fun confirm(activity: Activity, draft: Draft) {
        with((activity as FragmentActivity).supportFragmentManager) {
            openEditor(activity, draft, this)
            setControlsVisible(false)
        }
    }

    override fun collapse(draft: Draft) {
        with((activity as FragmentActivity).supportFragmentManager) {
            // When no fragment tagged TrackFragment.TAG is in the manager, the panel is shown
            // again instead of collapsing.
            if (findFragmentByTag(TrackFragment.TAG) == null) {
                showPanel(this, draft)
            } else {
                super.collapse(draft)
                with(editor) {
                    // deselect the active layer
                    layerView.activeLayer?.let {
                        // The mode is reset before the selection is cleared, so the deselected
                        // layer is left in MODE_STICKER.
                        it.mode = StickerLayer.MODE_STICKER
                        layerView.activeLayer = null
                    }
                    layerView.setEnabled(false)
                    setControlsVisible(true)
                }
            }
        }
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        // The subclass applies the draft only after the base class has handled the checked
        // collapse.
        applyDraft(draft)

        with(editor) {
            // deselect the active layer
            layerView.activeLayer?.let {
                it.mode = StickerLayer.MODE_STICKER
                layerView.activeLayer = null
            }
            layerView.setEnabled(false)
            setControlsVisible(true)
        }
    }

    fun addFragment(manager: FragmentManager, fragment: Fragment, tag: String) {
        manager.beginTransaction().apply {
            add(R.id.layout_adjust, fragment, tag)
            // Adding to the back stack under the same tag lets a back press pop this fragment.
            addToBackStack(tag)
        }.commit()
    }

    fun setControlsVisible(visible: Boolean) {
        with(editor) {
            redoButton.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
            redoButton.setEnabled(visible)
            editPlayer.setClickable(visible)
            // layerView takes the opposite state: hiding the controls enables layer editing, and
            // showing them disables it.
            layerView.setEnabled(!visible)
        }
    }

    abstract fun showPanel(manager: FragmentManager, draft: Draft)

    abstract fun applyDraft(draft: Draft)

    abstract fun openEditor(activity: Activity, draft: Draft, fragmentManager: FragmentManager)

    abstract fun selectLayer(layer: StickerLayer)

    abstract fun updateLayer(layer: StickerLayer, id: Int)

    abstract fun bindLayer(draft: Draft, layer: StickerLayer)
}

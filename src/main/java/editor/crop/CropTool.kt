/*
 * Runs the crop edit for the clip at the player's current position: confirm opens it, collapse
 * saves the user's crop and collapseChecked restores the saved one. confirm records selectedIndex,
 * and every later method uses it to pick both the draft item and the matching layer, so confirm
 * must run first. Crop edges are kept on the draft item in layer coordinates and scaled to the
 * layer's original size each time setCropRect is called. refreshLayer then undoes the view changes
 * confirm made.
 */
package editor.crop

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.editor.ui3.VideoEditorViews
import com.fenvaro.videoeditor.vo.Draft
import com.lansosdk.box.LSOLayer
import com.lansosdk.box.LSORect
import compat.ColorUtils
import editor2.EditAction
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * layers is indexed in parallel with draft.items, so the same selectedIndex picks a clip and its
 * layer.
 */
class CropTool(activity: Activity, editor: VideoEditorViews, val layers: List<LSOLayer>) :
    EditAction(activity, editor) {

    var selectedIndex: Int = 0

    override fun confirm(activity: Activity, draft: Draft) {
        super.confirm(activity, draft)

        val fm = (activity as FragmentActivity).supportFragmentManager

        editor.editPlayer.pause()
        val position = editor.editPlayer.getCurrentPositionUs()

        // The index of the clip under the paused position, used for both draft.items and layers.
        selectedIndex = editor.timeLineSeekBar.getPositionForTime(position)
        val draftItem = draft.items[selectedIndex]

        val cropRatio = draftItem.cropRatio
        val srcImageView = layers[selectedIndex]

        // Blur is cleared, a solid colour is set and the crop is reset to the original, so the
        // whole source shows while editing.
        srcImageView.setBackGroundBlurLevel(0f)
        srcImageView.setBackGroundColor(ColorUtils.getColor(activity, R.color.colorPrimaryDark))
        srcImageView.setCropRectToOriginal()

        // These views stay hidden or disabled until refreshLayer restores them.
        editor.redoButton.visibility = View.GONE
        editor.editPlayer.isEnabled = false
        editor.layerView.visibility = View.INVISIBLE

        editor.editPlayer.post(
            PostCropRunnable(
                editor,
                draftItem,
                cropRatio,
                srcImageView
            )
        )

        // Total duration of the clips before the selected one
        var prevDraftItemTotalDuration = 0L
        // Example: two earlier clips of 3,000,000 and 2,000,000 give 5,000,000.
        for (i in 0 until selectedIndex) {
            val item = draft.items[i]
            prevDraftItemTotalDuration += item.endPositionUs - item.startPositionUs
        }
        val fragment = CropFragment.newInstance(
            cropRatio,
            draftItem.startPositionUs,
            draftItem.endPositionUs,
            prevDraftItemTotalDuration
        )

        // Added under CropFragment.TAG with a back stack entry of the same name.
        fm.beginTransaction()
            .add(R.id.layout_adjust, fragment, CropFragment.TAG)
            .addToBackStack(CropFragment.TAG)
            .commit()
    }

    override fun collapse(draft: Draft) {
        super.collapse(draft)
        editor.editPlayer.pause()

        // The rectangle is saved on the draft as-is, in layer coordinates; only the values sent to
        // setCropRect are rescaled.
        val rectF = editor.cropControllerView.getCropRectF()
        val draftItem = draft.items[selectedIndex]
        draftItem.cropRatio = editor.cropControllerView.getCropRatio()
        draftItem.cropLeft = rectF.left
        draftItem.cropTop = rectF.top
        draftItem.cropRight = rectF.right
        draftItem.cropBottom = rectF.bottom

        val srcImageView = layers[selectedIndex]

        // Example: original width 1920, layer width 960 and rect left 100, width 400 give left
        // 200, width 800.
        val left = srcImageView.getOriginalWidth() * rectF.left / srcImageView.getLayerWidth()
        val top = srcImageView.getOriginalHeight() * rectF.top / srcImageView.getLayerHeight()
        val width = srcImageView.getOriginalWidth() * rectF.width() / srcImageView.getLayerWidth()
        val height =
            srcImageView.getOriginalHeight() * rectF.height() / srcImageView.getLayerHeight()
        srcImageView.setCropRect(LSORect(left, top, width, height))

        refreshLayer(draft)
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        editor.editPlayer.pause()
        val draftItem = draft.items[selectedIndex]
        // The controller is changed only when its ratio differs from the saved one.
        if (editor.cropControllerView.getCropRatio() != draftItem.cropRatio) {
            editor.cropControllerView.applyCropRatio(draftItem.cropRatio)
        }

        val srcImageView = layers[selectedIndex]
        // Uses the same scaling as collapse, but with the edges saved on the draft item, so the
        // last confirmed crop comes back.
        val left = srcImageView.getOriginalWidth() * draftItem.cropLeft / srcImageView.getLayerWidth()
        val top = srcImageView.getOriginalHeight() * draftItem.cropTop / srcImageView.getLayerHeight()
        val width = srcImageView.getOriginalWidth() * (draftItem.cropRight - draftItem.cropLeft) / srcImageView.getLayerWidth()
        val height = srcImageView.getOriginalHeight() * (draftItem.cropBottom - draftItem.cropTop) / srcImageView.getLayerHeight()
        srcImageView.setCropRect(LSORect(left, top, width, height))

        refreshLayer(draft)
    }

    override fun getId(): Int {
        return R.id.tv_clip
    }

    /**
     * Shared by collapse and collapseChecked to undo the view changes made in confirm.
     */
    fun refreshLayer(draft: Draft) {
        val cropControllerView = editor.cropControllerView
        cropControllerView.setCropEnabled(false)
        cropControllerView.visibility = View.GONE
        editor.redoButton.visibility = View.VISIBLE
        editor.editPlayer.isEnabled = true
        editor.layerView.visibility = View.VISIBLE
        val draftItem = draft.items[selectedIndex]
        val srcImageView = layers[selectedIndex]
        // A background colour of Int.MIN_VALUE is handled separately, with colour 0 and blur level
        // 0.1; any other value is drawn as a solid colour with no blur.
        if (draftItem.backgroundColor == Int.MIN_VALUE) {
            srcImageView.setBackGroundColor(0)
            srcImageView.setBackGroundBlurLevel(0.1f)
        } else {
            srcImageView.setBackGroundBlurLevel(0f)
            srcImageView.setBackGroundColor(draftItem.backgroundColor)
        }
    }
}

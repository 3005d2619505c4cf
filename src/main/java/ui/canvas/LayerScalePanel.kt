/*
 * Canvas edit action: confirm finds the draft item under the player's current position, snapshots
 * its canvas frame and scale, derives three scale levels and a position state from view and layer
 * sizes, and opens CanvasFragment with them as arguments. collapseChecked uses that snapshot to
 * put the layer and draft item back if either changed. selectedIndex and the two original fields
 * are the state shared between these calls, so confirm must run first. applyLayerPosition turns a
 * stored frame code into an LSOLayerPosition.
 */
package ui.canvas

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.editor.ui3.VideoEditorViews
import app.editor2.sumDurationUpTo
import com.fenvaro.videoeditor.vo.Draft
import com.lansosdk.box.LSOLayer
import com.lansosdk.box.LSOLayerPosition
import com.lansosdk.box.LSOSize
import editor2.EditAction
import kotlin.math.abs
import videoeditor.trimmer.videoeffects.glitch.R

class LayerScalePanel(
    activity: Activity,
    editor: VideoEditorViews,
    val mLSOLayerList: List<LSOLayer>
) : EditAction(activity, editor) {

    override fun getId(): Int = R.id.tv_canvas

    /**
     * Set by confirm and reused by collapseChecked, so both act on the same item and layer.
     */
    var selectedIndex = 0

    private var originalLocation: Int = -1000 - 2 // center
    private var originalScale: Float = 1.0f

    override fun confirm(activity: Activity, draft: Draft) {
        super.confirm(activity, draft)
        val fm = (activity as FragmentActivity).supportFragmentManager

        val now = editor.editPlayer.currentPositionUs
        // One index reads both draft.items and mLSOLayerList, so the lists must line up item by
        // item; an index past either end throws.
        selectedIndex = editor.timeLineSeekBar.getPositionForTime(now)
        val item = draft.items[selectedIndex]
        originalLocation = item.canvasFrame
        originalScale = item.canvasScale

        val layer = mLSOLayerList[selectedIndex]
        item.run {
            val sw = if (cropRight - cropLeft == 0f) cropMaxWidth else cropRight - cropLeft
            val sh = if (cropBottom - cropTop == 0f) cropMaxHeight else cropBottom - cropTop
            LSOSize(sw, sh)
        }
        val (layerWidth, layerHeight) = mLSOLayerList[selectedIndex].run {
            scaleSizeInView.width.toInt() to scaleSizeInView.height.toInt()
        }
        val r1 = editor.editPlayer.run { viewWidth / layerWidth.toFloat() }
        val r2 = editor.editPlayer.run { viewHeight / layerHeight.toFloat() }
        // Within 0.05 the fixed levels apply; otherwise the middle level is the layer's share of
        // the view on the axis with the smaller ratio.
        val scaleLevels = if (abs(r1 - r2) < 0.05) {
            // same ratio
            floatArrayOf(1.3f, 1.0f, 0.7f)
        } else if (r1 > r2) {
            val r = layerWidth.toFloat() / editor.editPlayer.viewWidth
            floatArrayOf(1f, r, r * 2 / 3)
        } else if (r1 < r2) {
            // E.g. a 1080x1920 view with a 1080x1080 layer gives r1 1.0 and r2 about 1.78, so r =
            // 0.5625 and levels 1, 0.5625, 0.375.
            val r = layerHeight.toFloat() / editor.editPlayer.viewHeight
            floatArrayOf(1f, r, r * 2 / 3)
        } else {
            // Reached only when a ratio is NaN, since every comparison with NaN is false.
            floatArrayOf(1.3f, 1.0f, 0.7f)
        }
        // a negative scale means the default level
        var layerScale = item.canvasScale
        if (layerScale < 0) layerScale = scaleLevels[1]

        // Uses the layer's own size, not scaleSizeInView: -1 when the width ratio is smaller by
        // over 0.01, 1 when larger, else 0.
        val layerPositionState: Int = run {
            val scaleRatio = editor.editPlayer.viewWidth / layer.layerWidth.toFloat()
            val scaleButtonY = editor.editPlayer.viewHeight / layer.layerHeight.toFloat()
            val thredhold = scaleRatio - scaleButtonY
            if (thredhold < -0.01f) -1 else if (thredhold > 0.01f) 1 else 0
        }

        // open canvas panel
        val scaleStart = draft.items.sumDurationUpTo(selectedIndex)
        // So total_duration is the item's trimmed length and prev_total_duration is the
        // sumDurationUpTo result.
        val scaleEnd = scaleStart + item.run { endPositionUs - startPositionUs }

        val fragment: Fragment = CanvasFragment()
        val bundle = Bundle()
        bundle.putLong("total_duration", scaleEnd - scaleStart)
        bundle.putLong("prev_total_duration", scaleStart)
        bundle.putInt("layer_location", item.canvasFrame)
        bundle.putInt("layer_position_state", layerPositionState)
        bundle.putString("crop_ratio", draft.ratio)
        bundle.putFloat("layer_scale", layerScale)
        bundle.putFloatArray("layer_scale_range", scaleLevels)
        fragment.arguments = bundle
        fm.beginTransaction()
            .add(R.id.layout_adjust, fragment, CanvasFragment.TAG)
            .addToBackStack(CanvasFragment.TAG)
            .commit()
    }

    override fun collapseChecked(draft: Draft) {
        super.collapseChecked(draft)
        // restore the original location
        val item = draft.items[selectedIndex]
        val positionRestored = item.canvasFrame != originalLocation
        if (positionRestored) {
            mLSOLayerList[selectedIndex].applyLayerPosition(originalLocation)
            item.canvasFrame = originalLocation
        }
        // applyLayerPosition calls resetScaleSize, so after a position restore the scale is
        // reapplied even if unchanged.
        if (positionRestored || item.canvasScale != originalScale) {
            // A negative saved scale restores the reset size instead of a percentage.
            if (originalScale < 0f)
                mLSOLayerList[selectedIndex].resetScaleSize()
            else
                mLSOLayerList[selectedIndex].setScaleToCompPercent(originalScale)
            item.canvasScale = originalScale
        }
    }


    /**
     * The scale is always reset; codes -1000 to -1002 all center, and codes outside -1006..-1000
     * only reset the scale.
     */
    fun LSOLayer.applyLayerPosition(position: Int) {
        resetScaleSize()
        when (position) {
            -1000 - 6 -> setPosition(LSOLayerPosition.BOTTOM)
            -1000 - 5 -> setPosition(LSOLayerPosition.TOP)
            -1000 - 4 -> setPosition(LSOLayerPosition.RIGHT)
            -1000 - 3 -> setPosition(LSOLayerPosition.LEFT)
            -1000 - 2, -1000 - 1, -1000 -> setPosition(LSOLayerPosition.CENTER)
        }
    }
}

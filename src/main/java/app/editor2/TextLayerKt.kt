/*
 * Moves layer data between saved draft items, on-screen layer views and the LSO player. A layer is
 * shown from startTime for maxDuration − endTime, so endTime acts as time trimmed from the end.
 * The player duration and the visibility check both rely on this rule. Text styling goes from a
 * TextLayerItem onto a TextLayer's paints. With needReLayout, it is then rescaled by the layer's
 * matrix2 before the layouts and bounds are rebuilt.
 */
@file:JvmName("TextLayerKt")

package app.editor2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Typeface
import android.text.Layout
import android.text.TextUtils
import app.sticker2.StickerLayer
import app.sticker2.TextLayer
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.fenvaro.videoeditor.vo.Draft
import com.fenvaro.videoeditor.vo.DraftItem
import com.fenvaro.videoeditor.vo.LayerItem
import com.fenvaro.videoeditor.vo.TextLayerItem
import com.lansosdk.box.LSOLayer
import com.lansosdk.videoeditor.LSOEditPlayer

/**
 * Builds a new TextLayerItem with the listed fields taken from this one. Any field not listed
 * keeps TextLayerItem's default.
 */
fun TextLayerItem.copyTextLayerItem(): TextLayerItem {
    return TextLayerItem().apply {
        this.timestamp = this@copyTextLayerItem.timestamp
        this.offsetX = this@copyTextLayerItem.offsetX
        this.offsetY = this@copyTextLayerItem.offsetY
        this.startTime = this@copyTextLayerItem.startTime
        this.endTime = this@copyTextLayerItem.endTime
        this.maxDuration = this@copyTextLayerItem.maxDuration
        this.layerIndex = this@copyTextLayerItem.layerIndex
        this.text = this@copyTextLayerItem.text
        this.textColor = this@copyTextLayerItem.textColor
        this.fontName = this@copyTextLayerItem.fontName
        this.fontStyle = this@copyTextLayerItem.fontStyle
        this.backgroundColor = this@copyTextLayerItem.backgroundColor
        this.shadowColor = this@copyTextLayerItem.shadowColor
        this.letterSpacing = this@copyTextLayerItem.letterSpacing
        this.strokeColor = this@copyTextLayerItem.strokeColor
        this.lineSpacing = this@copyTextLayerItem.lineSpacing
        this.shadowRadius = this@copyTextLayerItem.shadowRadius
        this.shadowDx = this@copyTextLayerItem.shadowDx
        this.shadowDy = this@copyTextLayerItem.shadowDy
        this.rotation = this@copyTextLayerItem.rotation
        this.alignment = this@copyTextLayerItem.alignment
        this.visible = this@copyTextLayerItem.visible
    }
}


/**
 * Adds the bitmap at startTime and matches it to the view's centre, scaled size and rotation.
 * Example: bounds2 of 200×100 with scale 1.5 gives 300×150.
 */
fun createBitmapLayer(
    editPlayer: LSOEditPlayer,
    layerView: StickerLayer,
    layerItem: LayerItem,
    bitmap: Bitmap
): LSOLayer {
    val layer = editPlayer.addBitmapLayer(bitmap, layerItem.startTime)
    val bounds = layerView.bounds
    layer.setCenterPositionInView(bounds.centerX(), bounds.centerY())
    // bounds is read before updateBounds runs, so the centre comes from the earlier bounds and the
    // size from the refreshed ones.
    val bounds2 = layerView.updateBounds()
    val scale = layerView.scale

    layer.setScaleSizeInView((bounds2.width() * scale).toInt(), (bounds2.height() * scale).toInt())
    layer.rotation = layerView.rotation

    // Example: maxDuration 10 000 000 and endTime 2 000 000 give a display length of 8 000 000 µs.
    layer.displayDurationUs = layerItem.maxDuration - layerItem.endTime
    return layer
}

/**
 * Adds endPositionUs − startPositionUs for the first n items. n ≤ 0 gives 0, and an n larger than
 * the list size throws IndexOutOfBoundsException. Example: clips 0–3 s and 1–4 s with n = 2 sum to
 * 6 s.
 */
fun List<DraftItem>.sumDurationUpTo(n: Int): Long {
    var sum = 0L
    if (n > 0) {
        var i = 0
        do {
            val draftItem = this[i]
            sum += draftItem.endPositionUs - draftItem.startPositionUs
            i++
            if (i >= n) break
        } while (true)
    }
    return sum
}

fun updateLayerVisibility(
    activity: VideoEditActivity,
    draft: Draft,
    position: Long
) {
    for (layer in draft.layerItems) {
        val startTime = layer.startTime
        // The end is exclusive. Example: startTime 2 s, maxDuration 10 s and endTime 3 s make the
        // layer visible from 2 s up to, but not including, 9 s.
        val endTime = layer.maxDuration - layer.endTime + startTime

        when {
            position >= startTime && position < endTime -> {
                activity.onLayerVisibilityChanged(layer, true)
            }
            // This branch covers every other position, so each layer gets exactly one callback per
            // call.
            position >= endTime || position < startTime -> {
                activity.onLayerVisibilityChanged(layer, false)
            }
        }
    }
}

/**
 * Field mapping is not one-to-one by name: letterSpacing feeds the stroke width, shadowColor the
 * stroke colour, lineSpacing/shadowRadius/shadowDx the shadow radius/dx/dy, strokeColor the shadow
 * colour, and shadowDy the letter spacing.
 */
fun TextLayer.applyTextLayerItem(
    context: Context,
    layerItem: TextLayerItem,
    needReLayout: Boolean = false,
) {
    if (!TextUtils.isEmpty(layerItem.text)) text = layerItem.text
    // Empty text or fontName keeps the layer's current value. "default" selects Typeface.DEFAULT.
    // Any other name is loaded from assets and fails if that asset is missing.
    if (!TextUtils.isEmpty(layerItem.fontName)) {
        val fontName = layerItem.fontName
        val typeface = if ("default" == fontName) {
            Typeface.DEFAULT
        } else {
            Typeface.createFromAsset(
                context.assets,
                fontName
            )
        }
        fillPaint.typeface = typeface
        strokePaint.typeface = typeface
    }
    val textColor = layerItem.textColor
    fillPaint.color = textColor
    val strokeWidth = layerItem.letterSpacing
    val strokeColor = layerItem.shadowColor
    this.strokeWidth = strokeWidth
    strokePaint.strokeWidth = strokeWidth
    strokePaint.color = strokeColor
    this.shadowRadius = layerItem.lineSpacing
    this.shadowDx = layerItem.shadowRadius
    this.shadowDy = layerItem.shadowDx
    this.shadowColor = layerItem.strokeColor
    val fontStyle = layerItem.fontStyle
    val backgroundColor = layerItem.backgroundColor
    // fontStyle drives both shapeType and the stroke style, while backgroundColor colours the
    // border paint.
    shapeType = fontStyle
    borderPaint.color = backgroundColor
    setStrokeStyle(fontStyle)
    // valueOf needs an exact enum constant name such as "ALIGN_CENTER"; any other string throws
    // IllegalArgumentException.
    if (!TextUtils.isEmpty(layerItem.alignment)) alignment =
        Layout.Alignment.valueOf(layerItem.alignment)
    val shadowDy = layerItem.shadowDy
    letterSpacing = shadowDy
    fillPaint.letterSpacing = shadowDy
    strokePaint.letterSpacing = shadowDy
    rotation = layerItem.rotation
    if (needReLayout) {
        // The size is reset to the layer's base textSize first, so the matrix scale is applied
        // once instead of compounding on an earlier scaled value.
        fillPaint.textSize = textSize
        updateBounds2()
        // Entries 0 and 4 of the 3×3 matrix values are the x and y scale factors. bounds2 is
        // scaled about its own centre.
        val scale = FloatArray(9).also { matrix2.getValues(it) }
        val scaleX = scale[0]
        val scaleY = scale[4]
        val sm = Matrix()
        sm.postScale(scaleX, scaleY, bounds2.centerX(), bounds2.centerY())
        sm.mapRect(bounds2)
        // The new size is the mean scale times the base size. Example: scaleX 2, scaleY 1 and
        // textSize 40 give 60.
        val avgScale =
            ((scaleX + scaleY) * fillPaint.textSize / 2f)
        fillPaint.textSize = avgScale
        strokePaint.textSize = fillPaint.textSize
        // The layouts are rebuilt after both paints have the new size, then the control points,
        // bounds and icons follow bounds2 before the redraw notice.
        buildLayouts()
        updateControlPoints(bounds2)
        transformBounds(bounds2)
        centerIcons()
        notifyChanged()
    }
}

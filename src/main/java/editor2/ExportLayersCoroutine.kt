/*
 * Turns every layer in the editor's layer view into an LSOLayer and hands the list to the player
 * for export. Sticker layers reuse their existing bitmap, while every other layer is treated as a
 * TextLayer and rasterised. Each text layer is drawn into a new bitmap: its shape, then a stroked
 * text layout, then a filled text layout on top. Layers with no matching action or map entry are
 * skipped. The finished list replaces activity.pendingLayers on the main thread just before
 * startExport, so it must be complete before the export begins.
 */
package editor2

import kotlinx.coroutines.Dispatchers
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.StaticLayout
import android.text.TextPaint
import app.editor.sticker.StickerAction
import app.editor.text.TextLayerHandler
import app.editor2.createBitmapLayer
import app.sticker2.BitmapStickerLayer
import app.sticker2.TextLayer
import com.fenvaro.videoeditor.ui.editor.VideoEditActivity
import com.lansosdk.box.LSOExportType
import com.lansosdk.box.LSOLayer
import kotlinx.coroutines.withContext
import videoeditor.trimmer.videoeffects.glitch.R

// Renders sticker and text layers to bitmaps, then starts the export on the main thread
internal suspend inline fun exportLayers(
    activity: VideoEditActivity,
    type: LSOExportType,
) {
    val layers: MutableList<LSOLayer> = ArrayList()

    val binding = activity.binding
    val layerView = binding.layerView;
    val actionFactory = activity.actionFactory
    val player = binding.editPlayer;

    // return@forEach skips to the next layer, so a missing action, a missing map entry or a null
    // bitmap drops only that layer.
    layerView.getAllLayers().forEach { layer ->

        if (layer is BitmapStickerLayer) {
            val action = actionFactory.getAction(R.id.tv_sticker)
                ?: return@forEach
            val item = (action as StickerAction).layerMap[layer]
                ?: return@forEach
            val bitmap = layer.bitmap
                ?: return@forEach
            val lsoLayer = createBitmapLayer(player, layer, item, bitmap)
            layers.add(lsoLayer)

        } else {
            val action = actionFactory.getAction(R.id.tv_text)
                ?: return@forEach
            val item = (action as TextLayerHandler).layerMap[layer]
                ?: return@forEach

            // Every layer that is not a BitmapStickerLayer is cast to TextLayer, and the cast
            // throws for any other type.
            layer as TextLayer
            var text = layer.text

            // Both paints are copies, so the style change made below does not alter the layer's
            // own paints.
            val textPaint = TextPaint(layer.fillPaint)
            val textBorderPaint = TextPaint(layer.strokePaint)
            // Width and height are truncated to Int, and Bitmap.createBitmap requires both to be
            // positive.
            val width = layer.bounds2.width().toInt()
            val height = layer.bounds2.height().toInt()
            // The shape is inset by half the padding on each side. For example, contentPadding 20
            // on a 300-wide layer gives a shape from x 10 to x 290.
            val halfPadding = layer.contentPadding / 2.0f
            val shapeRect = RectF(
                halfPadding, halfPadding,
                layer.bounds2.width() - halfPadding,
                layer.bounds2.height() - halfPadding
            )

            val staticBg: StaticLayout
            val staticText: StaticLayout
            if (Build.VERSION.SDK_INT >= 23) {
                // The fill layout is built from the full text before text can be blanked, so a
                // missing stroke never removes the visible text.
                staticBg = StaticLayout.Builder
                    .obtain(text, 0, text.length, textPaint, width)
                    .setLineSpacing(layer.lineSpacing, 1.0f)
                    .setAlignment(layer.alignment)
                    .build()
                // Without a stroke the border layout stays empty
                if (layer.strokeWidth <= 0.0f) {
                    text = ""
                }
                staticText = StaticLayout.Builder
                    .obtain(text, 0, text.length, textBorderPaint, width)
                    .setLineSpacing(layer.lineSpacing, 1.0f)
                    .setAlignment(layer.alignment)
                    .build()
            } else {
                staticBg = StaticLayout(
                    text,
                    textPaint,
                    width,
                    layer.alignment,
                    1.0f,
                    layer.lineSpacing,
                    false
                )
                // This does the same as the API 23+ branch, using the older constructor where
                // lineSpacing is the add value and 1.0f the multiplier.
                if (layer.strokeWidth <= 0.0f) {
                    text = ""
                }
                staticText = StaticLayout(
                    text,
                    textBorderPaint,
                    width,
                    layer.alignment,
                    1.0f,
                    layer.lineSpacing,
                    false
                )
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            val canvas = Canvas(bitmap);
            layer.drawShape(canvas, shapeRect, layer.shapeType)
            layer.applyShadow()
            canvas.translate(
                layer.getAlignmentOffset(),
                (height - staticBg.height) / 2.0f
            )
            // Each layout draws with the paint object it was given, so setting STROKE here makes
            // staticText draw outlines.
            textBorderPaint.style = Paint.Style.STROKE
            // The outline is drawn first and the fill second, so the fill covers the inner half of
            // the stroke.
            staticText.draw(canvas)
            staticBg.draw(canvas)

            val lsoLayer = createBitmapLayer(player, layer, item, bitmap)
            layers.add(lsoLayer)
        }
    }
    // The player and activity state are touched only on the main thread.
    withContext(Dispatchers.Main) {
        activity.pendingLayers.run {
            // Clearing first means pendingLayers holds only this export's layers, even if an
            // earlier export left entries.
            clear()
            addAll(layers)
        }
        activity.binding.editPlayer.startExport(type)
    }
}

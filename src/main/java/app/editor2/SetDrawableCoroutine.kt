/*
 * The Glide load blocks through submit().get(), so this must be called off the main thread. Only
 * the view updates switch to Dispatchers.Main.
 */
package app.editor2

import app.sticker2.BitmapStickerLayer
import com.bumptech.glide.Glide
import com.fenvaro.videoeditor.vo.StickerLayerItem
import com.fenvaro.videoeditor.widget.view.layerview.LayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.bumptech.glide.load.engine.DiskCacheStrategy

// Loads the sticker bitmap, then attaches it to the layer view on the main thread
suspend fun BitmapStickerLayer.setDrawable(
    layerItem: StickerLayerItem,
    layerView: LayerView
) {
    val sizeDp = 300
    val sizeDp2 = 200
    // With flip set, the whole layerItem is passed as the model instead of its path, and the
    // decode size drops from 300 to 200 pixels square. Disk caching is off in both cases.
    val bitmap = Glide.with(context)
        .asBitmap()
        .load(if (!layerItem.flip) layerItem.stickerPath else layerItem)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .override(
            if (layerItem.flip) sizeDp2 else sizeDp,
            if (layerItem.flip) sizeDp2 else sizeDp
        )
        .submit()
        .get()
    // The bitmap is set and notifyChanged runs before the layer is added at the item's layerIndex.
    withContext(Dispatchers.Main) {
        this@setDrawable.bitmap = bitmap
        this@setDrawable.notifyChanged()
        layerView.addLayer(this@setDrawable, layerItem.layerIndex)
    }
}

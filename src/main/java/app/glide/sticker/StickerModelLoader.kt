/*
 * Turns three kinds of model into a cache key and a fetcher. Type 0 takes a SpecialEffect, type 1
 * a ThumbnailInfo and any other type a StickerLayerItem. handles tells Glide whether it can load a
 * model, and buildLoadData then builds the key and the fetcher. Every fetcher needs the context,
 * so a loader built with a null context fails with a NullPointerException in buildLoadData.
 */
package app.glide.sticker

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.fenvaro.videoeditor.vo.StickerLayerItem
import effects.SpecialEffect
import java.io.File
import sticker.StickerBitmapFetcher
import app.thumbnail.ThumbnailInfo
import app.thumbs.VideoThumbFetcher

//负责从model到data的转换
class StickerModelLoader(
    private val context: Context?,
    private val type: Int
) :
    ModelLoader<Any, Bitmap> {

    override fun handles(model: Any): Boolean {
        return when (type) {
            0 -> {
                // For type 0 the cast is the only check. A model of another class throws
                // ClassCastException, and any SpecialEffect is accepted.
                model as SpecialEffect
                true
            }
            1 -> {
                val info = (model as ThumbnailInfo)
                // The name is used as a file path. The model is handled only when that path is
                // non-empty and the file exists on disk.
                !TextUtils.isEmpty(info.name) && File(info.name).exists()
            }
            else -> {
                val item = (model as StickerLayerItem)
                // Only a non-empty path is required here, and the file's existence is not checked.
                !TextUtils.isEmpty(item.stickerPath)
            }
        }
    }

    override fun buildLoadData(
        model: Any,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap>? {
        when (type) {
            0 -> {
                val item = model as SpecialEffect
                return ModelLoader.LoadData(
                    ObjectKey(item.effectType.toString()),
                    BitmapFetcher(context!!, item)
                )
            }
            1 -> {
                val info = model as ThumbnailInfo
                return ModelLoader.LoadData<Bitmap>(
                    ObjectKey(info.name + "_" + info.sortIndex),
                    VideoThumbFetcher(context!!, info)
                )
            }
            else -> {
                val item = model as StickerLayerItem
                // The key is the sticker path, so every layer item with the same path reuses the
                // same cached bitmap.
                return ModelLoader.LoadData<Bitmap>(
                    ObjectKey(item.stickerPath),
                    StickerBitmapFetcher(context!!, item)
                )
            }
        }
    }
}

package app.glide

import android.content.Context
import android.graphics.Bitmap
import app.glide.sticker.StickerLoaderFactory
import app.thumbnail.Thumbnail
import app.thumbnail.ThumbnailInfo
import com.bumptech.glide.c_2
import com.bumptech.glide.i_2
import com.fenvaro.videoeditor.vo.StickerLayerItem
import effects.SpecialEffect
import app.glide.module.d_2
import video.thumbnail.VideoThumbFetcherFactory

/**
 * Registers the Bitmap loaders for the app's own models.
 */
class ThumbnailGlideModule : d_2() {

    /**
     * The three sticker loader factories differ only in the integer passed with the context, so
     * each model class is paired with its own value here.
     */
    override fun b(context: Context, glide: c_2, registry: i_2) {
        registry.g(Thumbnail::class.java, Bitmap::class.java, VideoThumbFetcherFactory())
        registry.g(ThumbnailInfo::class.java, Bitmap::class.java, StickerLoaderFactory(context, 1))
        registry.g(SpecialEffect::class.java, Bitmap::class.java, StickerLoaderFactory(context, 0))
        registry.g(StickerLayerItem::class.java, Bitmap::class.java, StickerLoaderFactory(context, 2))
    }
}

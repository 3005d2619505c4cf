/*
 * Glide app-wide module. registerComponents appends a model loader factory for each custom model
 * type, so a request such as load(Thumbnail) resolves to a Bitmap. Thumbnail goes to
 * VideoThumbFetcherFactory. ThumbnailInfo, SpecialEffect and StickerLayerItem share
 * StickerLoaderFactory, each built with a different integer argument.
 */
package app.glide

import android.content.Context
import android.graphics.Bitmap
import app.glide.sticker.StickerLoaderFactory
import app.thumbnail.Thumbnail
import app.thumbnail.ThumbnailInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.fenvaro.videoeditor.vo.StickerLayerItem
import effects.SpecialEffect
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.load.model.ModelLoaderFactory
import video.thumbnail.VideoThumbFetcherFactory

/**
 * Registers the Bitmap loaders for the app's own models.
 */
class ThumbnailGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(Thumbnail::class.java, Bitmap::class.java, VideoThumbFetcherFactory())
        // The casts give the shared factory the model type that each registration expects.
        registry.append(ThumbnailInfo::class.java, Bitmap::class.java, StickerLoaderFactory(context, 1) as ModelLoaderFactory<ThumbnailInfo, Bitmap>)
        registry.append(SpecialEffect::class.java, Bitmap::class.java, StickerLoaderFactory(context, 0))
        registry.append(StickerLayerItem::class.java, Bitmap::class.java, StickerLoaderFactory(context, 2) as ModelLoaderFactory<StickerLayerItem, Bitmap>)
    }
}

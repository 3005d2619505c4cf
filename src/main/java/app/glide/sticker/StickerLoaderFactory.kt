/*
 * A Glide factory that picks a loader from the integer type. Types 0, 1 and 2 give a
 * StickerModelLoader with the same type, and any other type gives a VectorModelLoader. The stored
 * context is either the Context itself or, for type 3, a WeakReference, and build casts it to
 * match.
 */
package app.glide.sticker

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import effects.SpecialEffect
import java.lang.ref.WeakReference
import app.vector.VectorModelLoader

open class StickerLoaderFactory(
    context: Context?,
    private val type: Int
) :
    ModelLoaderFactory<SpecialEffect, Bitmap> {
    // type 3 keeps only a weak reference to the context
    private val context: Any? = if (type == 3) WeakReference(context) else context

    /**
     * StickerModelLoader is declared over Any, so its result is force-cast to the SpecialEffect
     * loader type that Glide expects.
     */
    @Suppress("UNCHECKED_CAST")
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SpecialEffect, Bitmap> {
        return when (type) {
            0 -> StickerModelLoader(context as Context?, 0)
            1 -> StickerModelLoader(context as Context?, 1)
            2 -> StickerModelLoader(context as Context?, 2)
            else -> VectorModelLoader(context as WeakReference<Context>)
        } as ModelLoader<SpecialEffect, Bitmap>
    }

    override fun teardown() {}
}

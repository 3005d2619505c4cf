/*
 * Registers a TrimItem-to-Bitmap model loader with Glide, built by StickerLoaderFactory with the
 * context and 3. append places it after any loaders already registered for the same pair of types.
 */
package app.vector;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.module.LibraryGlideModule;
import app.glide.sticker.StickerLoaderFactory;
import app.media.TrimItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.ModelLoaderFactory;

public class VectorGlideModule extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(TrimItem.class, Bitmap.class, (ModelLoaderFactory) new StickerLoaderFactory(context, 3));
    }
}

package app.vector;

import android.content.Context;
import android.graphics.Bitmap;

import app.glide.module.ComponentModule;
import app.glide.sticker.StickerLoaderFactory;
import app.media.TrimItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public class VectorGlideModule extends ComponentModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Routes TrimItem models that are requested as Bitmap through StickerLoaderFactory.
        registry.a(TrimItem.class, Bitmap.class, new StickerLoaderFactory(context, 3));
    }
}

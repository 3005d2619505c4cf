package app.vector;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.glide.key.CacheKey;
import app.glide.loader.ModelSourceLoader;
import app.glide.options.LoadOptions;
import app.media.TrimItem;

import java.lang.ref.WeakReference;

/**
 * Turns every TrimItem into a VectorAssetFetcher, cached under the item's uri.
 */
public class VectorModelLoader implements ModelSourceLoader<TrimItem, Bitmap> {

    public WeakReference<Context> contextRef;

    public VectorModelLoader(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    @Nullable
    @Override
    public ModelSourceLoader.LoadEntry<Bitmap> buildLoadData(@NonNull TrimItem model, int width, int height, @NonNull LoadOptions options) {
        // The cache key is built from the uri alone; width, height and options play no part in it.
        return new ModelSourceLoader.LoadEntry<>(new CacheKey(model.uri), new VectorAssetFetcher(contextRef, model));
    }

    @Override
    public boolean handles(@NonNull TrimItem model) {
        // Accepts every TrimItem. The fetcher renders only items with isVector set.
        return true;
    }
}

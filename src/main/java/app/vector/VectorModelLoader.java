/*
 * Glide model loader that accepts every TrimItem and gets its Bitmap through VectorAssetFetcher.
 * All the fetchers it creates share one weak context reference.
 */
package app.vector;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;
import app.media.TrimItem;

import java.lang.ref.WeakReference;

public class VectorModelLoader implements ModelLoader<TrimItem, Bitmap> {

    public WeakReference<Context> contextRef;

    public VectorModelLoader(WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    @Nullable
    @Override
    public ModelLoader.LoadData<Bitmap> buildLoadData(@NonNull TrimItem model, int width, int height, @NonNull Options options) {
        // The cache key is only the item's uri, so items that share a uri share cache entries.
        // Width, height and options are ignored.
        return new ModelLoader.LoadData<>(new ObjectKey(model.uri), new VectorAssetFetcher(contextRef, model));
    }

    @Override
    public boolean handles(@NonNull TrimItem model) {
        // Non-vector items are accepted here too; the fetcher rejects them through onLoadFailed.
        return true;
    }
}

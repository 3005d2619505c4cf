/*
 * Checks that Glide's registry, built from the app's Glide module, holds a loader for
 * ThumbnailInfo models. The test writes a real PNG to the cache dir, asks the registry for
 * loaders, and builds load data for it. It checks the source key, then runs the fetcher and
 * expects a Bitmap back through its callback. A ThumbnailInfo for a file that does not exist finds
 * no loader.
 */
package app.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.thumbnail.ThumbnailInfo;

/** The filter strip's thumbnails: Glide finds the app's loader for a clip's picture and it delivers a bitmap. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailGlideModuleTest {

    @Test
    @SuppressWarnings("unchecked")
    public void filterThumbnailLoadsThroughTheRegisteredLoader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "clip.png");
        // Writes a real 64 × 48 PNG, so the loader has a file on disk to decode.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Glide.get sets up Glide with the app's registered module, so the registry holds the
        // custom loaders.
        Registry registry = Glide.get(context).getRegistry();

        ThumbnailInfo info = new ThumbnailInfo(file.getPath(), "image/png", "none", 2);
        List<ModelLoader<ThumbnailInfo, ?>> loaders = registry.getModelLoaders(info);
        // The first loader found is asked for a 64 × 48 load with default options.
        ModelLoader.LoadData<?> data = loaders.get(0).buildLoadData(info, 64, 48, new Options());
        // The cache key joins the path, an underscore and the last constructor argument, for
        // example "…/clip.png_2", so the same file with a different last argument is cached apart.
        assertEquals(new ObjectKey(file.getPath() + "_2"), data.sourceKey);

        // Holds whichever of the bitmap or the exception the callback delivers.
        Object[] result = new Object[1];
        ((DataFetcher<Bitmap>) data.fetcher).loadData(Priority.NORMAL, new DataFetcher.DataCallback<Bitmap>() {
            @Override
            public void onDataReady(Bitmap bitmap) {
                result[0] = bitmap;
            }

            @Override
            public void onLoadFailed(@NonNull Exception e) {
                result[0] = e;
            }
        });
        // Both asserts run right after loadData returns, so the fetcher has to call back on the
        // calling thread; the result must be a Bitmap, not an exception.
        assertNotNull(result[0]);
        assertEquals(Bitmap.class, result[0].getClass());

        // A picture that isn't on the device has no loader.
        ThumbnailInfo missing = new ThumbnailInfo(new File(file.getParent(), "gone.png").getPath(), "image/png", "none", 0);
        // Glide throws NoModelLoaderAvailableException when no registered loader handles a model,
        // so a missing file is refused before any load starts.
        assertThrows(Registry.NoModelLoaderAvailableException.class, () -> registry.getModelLoaders(missing));
    }
}

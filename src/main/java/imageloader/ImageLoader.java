package imageloader;

import android.graphics.Bitmap;

/** Loads images by address for the promotion views; a load reports back through its callback. */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** Gets the bitmap loaded from [url], or null when it could not be loaded. */
    public interface ImageLoadCallback {
        void setBitmap(String url, Bitmap bitmap);
    }
}

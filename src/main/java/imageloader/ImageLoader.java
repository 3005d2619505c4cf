package imageloader;

import android.graphics.Bitmap;

/**
 * Loads images by address.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** Gets the loaded bitmap of an address, or null when it could not be loaded. */
    public interface ImageLoadCallback {
        void setBitmap(String url, Bitmap bitmap);
    }
}

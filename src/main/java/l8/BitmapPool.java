/*
 * Keeps released bitmaps for reuse, filed under a key built from width, height and config. put
 * files a mutable, unrecycled bitmap under its key; get hands back the newest living one of that
 * key, cleared, or makes a new bitmap. Entries are weak, so a pooled bitmap may be collected
 * before reuse. Both methods lock the pool.
 */
package l8;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Released bitmaps kept for reuse, grouped by size and config; held weakly. */
public class BitmapPool {

    public final Map<Long, BitmapBucket> buckets = new HashMap<>();

    public static long key(int width, int height, Bitmap.Config config) {
        // Width takes the high 32 bits, height sits above the low 4 bits, which hold the config
        // ordinal; width 2, height 3, ordinal 3 gives 8589934643.
        return ((long) width << 32) | ((long) height << 4) | (config == null ? 0 : config.ordinal());
    }

    public synchronized void put(Bitmap bitmap) {
        // get erases pixels on reuse, which needs a mutable bitmap.
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) return;
        long key = key(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        BitmapBucket bucket = buckets.get(key);
        if (bucket == null) {
            bucket = new BitmapBucket();
            buckets.put(key, bucket);
        }
        bucket.refs.add(new WeakReference<>(bitmap));
    }

    /** A pooled bitmap of this size and config, cleared, or a new one when none is left. */
    public synchronized Bitmap get(int width, int height, Bitmap.Config config) {
        BitmapBucket bucket = buckets.get(key(width, height, config));
        if (bucket != null) {
            // Walks from the end, so the newest bitmap is tried first and removals shift no
            // unvisited entry.
            for (int i = bucket.refs.size() - 1; i >= 0; i--) {
                // Each visited entry leaves the bucket, whether its bitmap is live or already
                // collected.
                Bitmap bitmap = bucket.refs.remove(i).get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.eraseColor(0);
                    return bitmap;
                }
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    public static class BitmapBucket {
        public final List<WeakReference<Bitmap>> refs = new ArrayList<>();
    }
}

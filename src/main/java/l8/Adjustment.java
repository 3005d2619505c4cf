package l8;

import android.graphics.Bitmap;
import android.net.Uri;

import n8.RenderRequest;

/** One rendered state of an image: its bitmap, its source and the request that made it. */
public class Adjustment {

    public Bitmap bitmap;
    public final Uri uri;
    public final RenderRequest request;
    private final BitmapPool pool;
    /** Replayed into its image's history (the editor's setFilters/setEffectList), so not again. */
    public boolean applied;

    public Adjustment(Bitmap bitmap, Uri uri, RenderRequest request, BitmapPool pool) {
        this.bitmap = bitmap;
        this.uri = uri;
        this.request = request;
        this.pool = pool;
    }

    public void markDone() {
        applied = true;
    }

    /** Gives the bitmap back to the pool for reuse; the adjustment holds none afterwards. */
    public synchronized void release() {
        Bitmap b = bitmap;
        bitmap = null;
        if (b != null && pool != null) {
            pool.put(b);
        }
    }
}

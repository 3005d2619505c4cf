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

    /** Its holders: the history that keeps it (from its making), and each layer it is handed to. */
    private int holders = 1;

    /** One more holder: a layer that it is handed to, which releases it once it shows another state. */
    public synchronized Adjustment acquire() {
        holders++;
        return this;
    }

    /** A holder lets go; after the last, the bitmap goes back to the pool for reuse and the adjustment holds none. */
    public synchronized void release() {
        if (--holders > 0) {
            return;
        }
        Bitmap b = bitmap;
        bitmap = null;
        if (b != null && pool != null) {
            pool.put(b);
        }
    }
}

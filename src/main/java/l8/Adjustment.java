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

    /** The history that keeps it (Binder2.add): while it is there, its bitmap is kept. */
    public Binder2 history;

    /**
     * A holder lets go; after the last, the bitmap goes back to the pool for reuse and the adjustment
     * holds none. A state that its history still keeps stays (a layer may be handed it without
     * acquire, as the editor's redo does).
     */
    public void release() {
        synchronized (this) {
            if (--holders > 0) {
                return;
            }
        }
        Binder2 keeper = history;
        boolean kept = keeper != null && keeper.contains(this);
        Bitmap b;
        synchronized (this) {
            if (kept) {
                holders = 1;
                return;
            }
            b = bitmap;
            bitmap = null;
        }
        if (b != null && pool != null) {
            pool.put(b);
        }
    }
}

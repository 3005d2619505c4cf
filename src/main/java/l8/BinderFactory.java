package l8;

import android.graphics.Bitmap;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n8.RenderRequest;

/**
 * The service's image cache: one Binder2 per source uri, a weak list of every Adjustment made, and
 * the pool that released bitmaps go back to.
 */
public class BinderFactory {

    public final Map<Uri, Binder2> binders = new HashMap<>();
    public final AdjustmentRefs adjustmentRefs = new AdjustmentRefs();
    public final BitmapPool bitmapPool = new BitmapPool();

    public synchronized Binder2 getBinder(Uri uri) {
        Binder2 binder = binders.get(uri);
        if (binder == null) {
            binder = new Binder2(uri, this);
            binders.put(uri, binder);
        }
        return binder;
    }

    /** A new adjustment holding bitmap, remembered so that the service can release it. */
    public Adjustment createAdjustment(Bitmap bitmap, Uri uri, RenderRequest request) {
        Adjustment adjustment = new Adjustment(bitmap, uri, request, bitmapPool);
        synchronized (adjustmentRefs) {
            adjustmentRefs.refs.add(new WeakReference<>(adjustment));
        }
        return adjustment;
    }

    public static class AdjustmentRefs {
        public final List<WeakReference<Adjustment>> refs = new ArrayList<>();
    }
}

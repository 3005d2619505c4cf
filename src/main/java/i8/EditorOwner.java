package i8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.renderscript.RenderScript;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import filterparams.FilterParam;
import l8.Adjustment;
import l8.Binder2;
import n8.ImageThread;
import n8.RenderRequest;

/**
 * The processor of one source image. On its own thread it decodes the image once (its longer side
 * at most maxDimension), runs each request's filters on a copy of the state it starts from (see
 * render) and hands the result to the request's target on the main thread.
 */
public class EditorOwner {

    private static final String TAG = "EditorOwner";

    public final Context context;
    public final RenderScript renderScript;
    public final Binder2 binder;
    public final int maxDimension;
    public final ImageThread imageThread = new ImageThread("EditorOwner");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap source;

    public EditorOwner(Context context, RenderScript renderScript, Binder2 binder, int maxDimension) {
        this.context = context;
        this.renderScript = renderScript;
        this.binder = binder;
        this.maxDimension = maxDimension;
    }

    public void process(final RenderRequest request) {
        imageThread.post(new Runnable() {
            @Override
            public void run() {
                runRequest(request);
                if (request instanceof ExtendTask) {
                    postFinish(request);
                }
            }
        });
    }

    private void runRequest(RenderRequest request) {
        if (request instanceof FilterResult) {
            render((FilterResult) request);
        } else if (request instanceof ExtendTask) {
            for (Object part : (ExtendTask<?>) request) {
                runRequest((RenderRequest) part);
                if (part instanceof ExtendTask) {
                    postFinish((RenderRequest) part);
                }
            }
        }
    }

    /**
     * A save's request (Final) renders on the save's own chain. Any other: a request that made a
     * committed state shows that state again; a load (level 1) shows the history's current state,
     * and with no history yet the source becomes its first state; an edit renders on a copy of the
     * current state and is committed only if it keeps its result (a replay, keepOriginal), else
     * the panel's OK commits it (PhotoEditorActivity.setFilters).
     */
    private void render(final FilterResult request) {
        if (request.type == ProcessType.Final) {
            renderFinal(request);
            return;
        }
        Adjustment shown = binder.find(request);
        if (shown == null) {
            Adjustment base = binder.current();
            if (base == null || base.bitmap == null) {
                Bitmap original = loadSource(request.uri);
                if (original == null) {
                    Log.e(TAG, "cannot decode " + request.uri);
                    postFinish(request);
                    return;
                }
                FilterResult load = request;
                if (request.level != 1) {
                    load = new FilterResult(request.type, 1);
                    load.uri = request.uri;
                    load.target = request.target;
                }
                base = binder.factory.createAdjustment(copy(original), request.uri, load);
                binder.add(base);
            }
            shown = base;
            if (request.level != 1) {
                Bitmap bitmap = copy(base.bitmap);
                if (request.enabled) bitmap = applyFilters(bitmap, request.filters);
                shown = binder.factory.createAdjustment(bitmap, request.uri, request);
                if (request.keepOriginal) {
                    binder.add(shown);
                }
            }
        }
        show(request, shown);
    }

    /** The save's chain, apart from the history: a load starts from the source, each edit renders on the last state of its layer. */
    private void renderFinal(FilterResult request) {
        Object key = request.target != null ? request.target : request.uri;
        Bitmap base = request.level == 1 ? null : finalStates.get(key);
        if (base == null) {
            base = loadSource(request.uri);
            if (base == null) {
                Log.e(TAG, "cannot decode " + request.uri);
                postFinish(request);
                return;
            }
        }
        Bitmap bitmap = base.copy(Bitmap.Config.ARGB_8888, true);
        if (request.level != 1 && request.enabled) bitmap = applyFilters(bitmap, request.filters);
        if (key != null) finalStates.put(key, bitmap);
        show(request, binder.factory.createAdjustment(bitmap, request.uri, request));
    }

    /** The last state of each layer of a save, held as long as the layer is. */
    private final Map<Object, Bitmap> finalStates = new WeakHashMap<>();

    private Bitmap copy(Bitmap from) {
        Bitmap bitmap = binder.factory.bitmapPool.get(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(from, 0, 0, null);
        return bitmap;
    }

    private void show(final FilterResult request, final Adjustment adjustment) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request instanceof template.ImageLoadRequest && request.target != null) {
                    // A template's picture (poster, splicing cover) is shown by its layer as a drawable.
                    ((element.EditableLayer) request.target).setBitmap(
                            new android.graphics.drawable.BitmapDrawable(context.getResources(), adjustment.bitmap));
                } else if (request.target != null) {
                    request.target.setBitmap(adjustment.acquire());
                }
                request.finish();
            }
        });
    }

    private void postFinish(final RenderRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.finish();
            }
        });
    }

    /** The source image, decoded on first use and kept: longer side at most maxDimension. */
    private Bitmap loadSource(Uri uri) {
        if (source != null || uri == null) {
            return source;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            while (maxDimension > 0 && longer / (options.inSampleSize * 2) >= maxDimension) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded;
            try (InputStream in = open(uri)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded != null && maxDimension > 0) {
                int side = Math.max(decoded.getWidth(), decoded.getHeight());
                if (side > maxDimension) {
                    float scale = maxDimension / (float) side;
                    decoded = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                            Math.max(1, Math.round(decoded.getHeight() * scale)), true);
                }
            }
            source = decoded;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "loadSource " + uri + ": " + e.getMessage());
        }
        return source;
    }

    /**
     * The picture's bytes: an app asset (file:///android_asset/...) from the assets, a plain path (a downloaded
     * template's file) from its file, any other uri from its provider.
     */
    private InputStream open(Uri uri) throws IOException {
        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && path != null && path.startsWith("/android_asset/")) {
            return context.getAssets().open(path.substring("/android_asset/".length()));
        }
        if (uri.getScheme() == null && path != null) {
            return new FileInputStream(path);
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /** Runs bitmap through each filter in turn, with its params; a filter that can't be made is skipped. */
    public static Bitmap applyFilters(Bitmap bitmap, List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> filters) {
        for (Pair<Class<? extends ImageFilter>, ? extends FilterParam> filter : filters) {
            try {
                ImageFilter imageFilter = filter.first.getDeclaredConstructor().newInstance();
                Bitmap out = imageFilter.apply(bitmap, filter.second);
                if (out != null) {
                    bitmap = out;
                }
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "filter " + filter.first + ": " + e);
            }
        }
        return bitmap;
    }
}

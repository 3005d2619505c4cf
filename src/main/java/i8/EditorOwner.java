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

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import filterparams.FilterParam;
import l8.Adjustment;
import l8.Binder2;
import n8.ImageThread;
import n8.RenderRequest;

/**
 * The processor of one source image. On its own thread it decodes the image once (its longer side
 * at most maxDimension), runs each request's filters on a copy, keeps the result in the image's
 * Binder2 and hands it to the request's target on the main thread.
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

    private void render(final FilterResult request) {
        Bitmap original = loadSource(request.uri);
        if (original == null) {
            Log.e(TAG, "cannot decode " + request.uri);
            postFinish(request);
            return;
        }
        Bitmap bitmap = binder.factory.bitmapPool.get(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(original, 0, 0, null);
        if (request.enabled) bitmap = applyFilters(bitmap, request.filters);
        final Adjustment adjustment = binder.factory.createAdjustment(bitmap, request.uri, request);
        binder.add(adjustment);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.target != null) {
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
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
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
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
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

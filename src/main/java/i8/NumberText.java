/*
 * Runs on whichever thread calls run: it passes a mutable ARGB_8888 copy of source through filters
 * in list order via EditorOwner.applyFilters, then posts delivery and finish to the main looper.
 * filters and target should be set before run.
 */
package i8;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.util.ArrayList;
import java.util.List;

import element.EditableLayer;
import filterparams.FilterParam;
import n8.RenderRequest;

/**
 * A list thumbnail: a small bitmap run through its filters on the service's thumbnail thread; the
 * result goes to target on the main thread.
 */
public class NumberText extends RenderRequest implements Runnable {

    public final Bitmap source;
    public final List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> filters = new ArrayList<>();
    public EditableLayer<Bitmap> target;

    public NumberText(Bitmap source) {
        super(ProcessType.Icon);
        this.source = source;
    }

    @Override
    public void run() {
        // A filter that can't be instantiated is skipped, and one that returns null leaves the
        // bitmap as it was.
        final Bitmap thumb = EditorOwner.applyFilters(source.copy(Bitmap.Config.ARGB_8888, true), filters);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // target is read at delivery time. When it is null, the thumbnail is dropped, but
                // finish still runs.
                EditableLayer<Bitmap> layer = target;
                if (layer != null) {
                    layer.setBitmap(thumb);
                }
                finish();
            }
        });
    }
}

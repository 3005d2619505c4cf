package i8;

import android.net.Uri;

import androidx.core.util.Pair;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.util.ArrayList;
import java.util.List;

import element.EditableLayer;
import filterparams.FilterParam;
import l8.Adjustment;
import n8.RenderRequest;

/**
 * Renders the image at uri through its filters, in order, and hands the result to target. Level 1
 * loads the image as it is; higher levels carry the filters of an edit.
 */
public class FilterResult extends RenderRequest {

    public Uri uri;
    public final int level;
    public final List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> filters = new ArrayList<>();
    public EditableLayer<Adjustment> target;

    public FilterResult(ProcessType type, int level) {
        super(type);
        this.level = level;
    }

    public void setFilters(List<? extends Pair<Class<? extends ImageFilter>, ? extends FilterParam>> list) {
        filters.clear();
        filters.addAll(list);
    }
}

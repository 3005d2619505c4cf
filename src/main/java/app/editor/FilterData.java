/*
 * Supplies the filter items and image Uris, and turns pairs of filter class and parameter into
 * filter results.
 */
package app.editor;

import android.net.Uri;

import androidx.core.util.Pair;

import com.fenvaro.photos.imagefilters.ImageFilter;

import l8.Adjustment;
import i8.FilterResult;
import filterparams.FilterParam;

import java.util.List;

public interface FilterData {
    List<Adjustment> getFilterItems();

    List<Uri> getUris();

    List<FilterResult> buildFilters(List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> filterParams,
            boolean v);
}

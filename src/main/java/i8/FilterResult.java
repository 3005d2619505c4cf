package i8;

import android.net.Uri;
import android.util.JsonWriter;

import androidx.core.util.Pair;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.ProcessType;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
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
    /** Off: the image is loaded without its filters. */
    public boolean enabled = true;
    /** Rebuilt from a saved project (its PRESETS), not made by an edit. */
    public boolean preset;
    /** The size the saved request is rendered at, relative to the preview (2 on strong devices). */
    public float scale = 1f;
    /** The result is kept in the history as soon as it is rendered (a replayed edit, a crop confirmed with OK): no panel's OK commits it. */
    public boolean keepOriginal;
    /** Part of a replay: it runs on its own, with no panel waiting for it. */
    public boolean autoRun;
    /** Can be opened again in its panel; a cutout's result is not. */
    public boolean editable = true;

    public FilterResult(ProcessType type, int level) {
        super(type);
        this.level = level;
    }

    /** Reads the filters saved by Binder2.serialize: each under its filter and parameter class, its values in Values' PARAMETER object. */
    public void applyJson(JSONObject node) {
        JSONArray list = node.getJSONArray("Filters");
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            try {
                Class<? extends ImageFilter> filter = Class.forName(item.getString("Filter")).asSubclass(ImageFilter.class);
                Class<? extends FilterParam> kind = Class.forName(item.getString("Param")).asSubclass(FilterParam.class);
                FilterParam param;
                try {
                    param = kind.getConstructor(String.class).newInstance(item.getString("Name"));
                } catch (NoSuchMethodException noName) {
                    try {
                        param = kind.getConstructor().newInstance();
                    } catch (NoSuchMethodException slider) {
                        // a slider's setting (ProgressFilterParams): its value is read from PARAMETER below
                        param = kind.getConstructor(String.class, int.class, int.class, int.class)
                                .newInstance(item.getString("Name"), 0, 0, 0);
                    }
                }
                param.fromJson(item.getJSONObject("Values").getJSONObject("PARAMETER"));
                filters.add(new Pair<>(filter, param));
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new IllegalArgumentException("unknown filter " + item, e);
            }
        }
    }

    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("ProcessType").value(level);
        writer.name("Filters").beginArray();
        for (Pair<Class<? extends ImageFilter>, ? extends FilterParam> filter : filters) {
            writer.beginObject();
            writer.name("Filter").value(filter.first.getName());
            writer.name("Param").value(filter.second.getClass().getName());
            writer.name("Name").value(filter.second.name);
            writer.name("Values").beginObject();
            filter.second.toJson(writer);
            writer.endObject();
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }

    public void setFilters(List<? extends Pair<Class<? extends ImageFilter>, ? extends FilterParam>> list) {
        filters.clear();
        filters.addAll(list);
    }
}

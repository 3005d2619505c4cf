package layout;

import android.util.JsonWriter;

import androidx.collection.SparseArrayCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One collage layout: its cells (shapes, one per picture), its free lines, and every part under
 * its id, by kind (register/find). Type 1 is made of four-sided cells, type 2 of path cells (no
 * outer border); editable (regular) layouts have square cells whose corners may be rounded.
 */
public class LayoutPage<T extends ShapeElement> {
    public final int id;
    public final int type;
    public String icon;
    public String countLabel;
    public boolean editable;
    public final List<T> shapes = new ArrayList<>();
    public final List<Handle> lines = new ArrayList<>();
    public final Map<Class<?>, SparseArrayCompat<Object>> handlesByType = new HashMap<>();

    public LayoutPage(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public void register(int id, Object item) {
        SparseArrayCompat<Object> items = handlesByType.get(item.getClass());
        if (items == null) {
            items = new SparseArrayCompat<>();
            handlesByType.put(item.getClass(), items);
        }
        items.put(id, item);
    }

    public <X> X find(int id, Class<X> kind) {
        SparseArrayCompat<Object> items = handlesByType.get(kind);
        return items == null ? null : kind.cast(items.get(id));
    }

    /** The layout's icon, an asset of the app. */
    public String getThumbnail() {
        return icon == null ? null : "file:///android_asset/" + icon;
    }

    public void serialize(JsonWriter writer) throws IOException {
        writer.name("Shape").beginObject();
        writer.name("Id").value(id);
        writer.name("Type").value(type);
        writer.name("Icon").value(icon);
        writer.name("isRegular").value(editable);
        writer.endObject();
    }
}

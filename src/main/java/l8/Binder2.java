package l8;

import android.net.Uri;
import android.util.JsonWriter;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/** The rendered states of one source image, oldest first. */
public class Binder2 {

    public final Uri uri;
    public final BinderFactory factory;
    public final List<Adjustment> adjustments = new ArrayList<>();

    public Binder2(Uri uri, BinderFactory factory) {
        this.uri = uri;
        this.factory = factory;
    }

    public synchronized void add(Adjustment adjustment) {
        adjustments.add(adjustment);
    }

    public synchronized int size() {
        return adjustments.size();
    }

    public synchronized Adjustment get(int index) {
        return adjustments.get(index);
    }

    /** Steps one state back: the newest rendered state is dropped and its bitmap released. */
    public synchronized void apply() {
        if (!adjustments.isEmpty()) {
            adjustments.remove(adjustments.size() - 1).release();
        }
    }

    /** Shows the newest state in target. */
    public synchronized void bind(element.EditableLayer<Adjustment> target) {
        if (!adjustments.isEmpty()) {
            target.setBitmap(adjustments.get(adjustments.size() - 1));
        }
    }

    /** Writes the filtered states (PRESETS), oldest first, that a saved project renders again. */
    public synchronized void serialize(JsonWriter writer) throws IOException {
        writer.name("PRESETS").beginArray();
        for (Adjustment adjustment : adjustments) {
            if (adjustment.request instanceof i8.FilterResult && ((i8.FilterResult) adjustment.request).level > 1) {
                ((i8.FilterResult) adjustment.request).serialize(writer);
            }
        }
        writer.endArray();
    }
}

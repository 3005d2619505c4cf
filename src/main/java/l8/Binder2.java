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
    /** How many steps the shown state lies back from the newest (undo adds one, redo takes one). */
    public int position;

    public Binder2(Uri uri, BinderFactory factory) {
        this.uri = uri;
        this.factory = factory;
    }

    /** A new state: the undone states above the shown one are dropped, and the new one is shown. */
    public synchronized void add(Adjustment adjustment) {
        while (position > 0 && !adjustments.isEmpty()) {
            adjustments.remove(adjustments.size() - 1).release();
            position--;
        }
        position = 0;
        adjustments.add(adjustment);
    }

    /** The state shown now, position steps back from the newest; null when there is none. */
    public synchronized Adjustment current() {
        int index = adjustments.size() - 1 - position;
        return index >= 0 && index < adjustments.size() ? adjustments.get(index) : null;
    }

    /** One step back: the state before the shown one is shown in the layer that it was rendered for. */
    public synchronized void undo() {
        if (position < adjustments.size() - 1) {
            position++;
            Adjustment adjustment = current();
            if (adjustment != null && adjustment.request instanceof i8.FilterResult) {
                element.EditableLayer<Adjustment> target = ((i8.FilterResult) adjustment.request).target;
                if (target != null) {
                    target.setBitmap(adjustment);
                }
            }
        }
    }

    public synchronized int size() {
        return adjustments.size();
    }

    /** The oldest state of the image, or null when it has none. */
    public synchronized Adjustment first() {
        return adjustments.isEmpty() ? null : adjustments.get(0);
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

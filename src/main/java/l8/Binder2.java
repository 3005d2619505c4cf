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
        // a new edit after undo drops the states that were stepped back over
        while (position > 0 && !adjustments.isEmpty()) {
            adjustments.remove(adjustments.size() - 1).release();
            position--;
        }
        position = 0;
        adjustments.add(adjustment);
    }

    public synchronized int size() {
        return adjustments.size();
    }

    public synchronized Adjustment get(int index) {
        return adjustments.get(index);
    }

    /** How many states the history has stepped back from the newest (0: the newest is shown). */
    public int position;

    /** The state shown now (position steps back from the newest); null while there is none. */
    public synchronized Adjustment current() {
        int index = adjustments.size() - 1 - position;
        return index >= 0 && index < adjustments.size() ? adjustments.get(index) : null;
    }

    /** The oldest state: the picture before any edit. */
    public synchronized Adjustment first() {
        return adjustments.isEmpty() ? null : adjustments.get(0);
    }

    /** Steps one state back, as far as the oldest, and shows it in the layer that asked for it. */
    public void undo() {
        Adjustment shown;
        synchronized (this) {
            if (position >= adjustments.size() - 1) {
                return;
            }
            position++;
            shown = current();
        }
        if (shown != null && shown.request instanceof i8.FilterResult && ((i8.FilterResult) shown.request).target != null) {
            ((i8.FilterResult) shown.request).target.setBitmap(shown.acquire());
        }
    }

    /** Shows the current state in target. */
    public synchronized void bind(element.EditableLayer<Adjustment> target) {
        Adjustment shown = current();
        if (shown != null) {
            target.setBitmap(shown.acquire());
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

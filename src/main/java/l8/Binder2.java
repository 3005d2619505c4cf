package l8;

import android.net.Uri;
import android.util.JsonWriter;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/**
 * The committed states of one source image, newest first: the last one is the picture before any
 * edit. position counts the states that undo stepped back over (0: the newest is shown).
 */
public class Binder2 {

    public final Uri uri;
    public final BinderFactory factory;
    public final List<Adjustment> adjustments = new ArrayList<>();

    public Binder2(Uri uri, BinderFactory factory) {
        this.uri = uri;
        this.factory = factory;
    }

    /** Commits a state on top; the states that undo stepped back over are dropped. A state is committed once. */
    public synchronized void add(Adjustment adjustment) {
        if (adjustments.contains(adjustment)) {
            return;
        }
        while (position > 0 && !adjustments.isEmpty()) {
            adjustments.remove(0).release();
            position--;
        }
        position = 0;
        adjustment.markDone();
        adjustment.history = this;
        adjustments.add(0, adjustment);
    }

    public synchronized boolean contains(Adjustment adjustment) {
        return adjustments.contains(adjustment);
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
        return position >= 0 && position < adjustments.size() ? adjustments.get(position) : null;
    }

    /** The state on top of the stack, that the next edit starts from: the one shown now. */
    public synchronized Adjustment first() {
        return current();
    }

    /** The committed state that request made, or null while it made none. */
    public synchronized Adjustment find(n8.RenderRequest request) {
        for (Adjustment adjustment : adjustments) {
            if (adjustment.request == request) {
                return adjustment;
            }
        }
        return null;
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

    /** Writes the edits (PRESETS) up to the state shown, oldest first, that a saved project renders again. */
    public synchronized void serialize(JsonWriter writer) throws IOException {
        writer.name("PRESETS").beginArray();
        for (int i = adjustments.size() - 1; i >= Math.max(position, 0); i--) {
            Adjustment adjustment = adjustments.get(i);
            if (adjustment.request instanceof i8.FilterResult && ((i8.FilterResult) adjustment.request).level > 1) {
                ((i8.FilterResult) adjustment.request).serialize(writer);
            }
        }
        writer.endArray();
    }
}

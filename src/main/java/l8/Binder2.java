package l8;

import android.net.Uri;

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
}

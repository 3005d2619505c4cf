package splicing;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.PendingTransform;

/**
 * One free-collage layout: its preview (an asset) and where each picture goes (one transform per
 * picture, in order).
 */
public class EffectSplicer {
    public final int id;
    public String icon;
    public final List<PendingTransform> transforms = new ArrayList<>();

    public EffectSplicer(int id) {
        this.id = id;
    }

    /** The layout's preview, an asset of the app; null when it has none. */
    public String getPreview() {
        return icon == null ? null : "file:///android_asset/" + icon;
    }

    /** Writes the layout's id, icon and slots (keys PendingTransform.fromJson reads). */
    public void serialize(JsonWriter writer) throws IOException {
        writer.name("Splicer").beginObject();
        writer.name("Id").value(id);
        writer.name("Icon").value(icon);
        writer.name("Transforms").beginArray();
        for (PendingTransform t : transforms) {
            writer.beginObject();
            writer.name("Id").value(t.id);
            writer.name("index").value(t.index);
            writer.name("X").value(t.x);
            writer.name("Y").value(t.y);
            writer.name("Rotate").value(t.rotate);
            writer.name("Width").value(t.width);
            writer.name("Height").value(t.height);
            writer.name("Scale").value(t.scale);
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }
}

package app.editor.layer;

import android.content.Context;
import android.util.JsonWriter;

import java.io.IOException;

import app.editor.base.LayerContext;
import torbelia.TorbeLia;

/** The brush layer: its elements are the brush drawings (TorbeLia), the selected one is drawn on. */
public class CanvasLayer extends EditorContext<TorbeLia, Void> {
    /** The layer index that the next brush drawing gets. */
    public int pendingIndex;
    /** A collage layer lies under the drawing. */
    public boolean hasOverlay;
    /** The layer that the drawing was opened on (0: the picture's own). */
    public int parent;

    public CanvasLayer(Context context, LayerContext layerContext) {
        super(context, layerContext);
    }

    /** The layer's drawings, so that a save draws them again (ProjectSerializer's CanvasLayer restorer). */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // An empty layer writes nothing.
        if (targets.size() > 0) {
            writer.beginObject();
            writer.name("LAYER").value("CanvasLayer");
            writer.name("PARAMS").beginObject();
            writer.name("ELEMENTS").beginArray();
            for (TorbeLia item : targets) {
                item.serialize(writer);
            }
            writer.endArray();
            writer.endObject();
            writer.endObject();
        }
    }
}

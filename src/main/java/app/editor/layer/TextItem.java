package app.editor.layer;

import android.content.Context;
import android.util.JsonWriter;

import java.io.IOException;

import app.editor.base.LayerContext;
import app.editor.sticker.TextLayerView;
import editor.CropEditorView;

/**
 * The text layer of the photo editor: it holds the text being typed (one TextLayerView at a time),
 * draws it on the canvas and tells the editor when the text is touched.
 */
public class TextItem extends EditorContext<TextLayerView, Void> {
    /** The text is being edited (the keyboard is up for it). */
    public boolean selected;
    private TextLayerView textLayer;
    /** Where a text added by addSticker goes: the canvas's centre, or (initialX, initialY). */
    public boolean useDefaultPosition = true;
    public float initialX;
    public float initialY;

    public TextItem(Context context, LayerContext layerContext) {
        super(context, layerContext);
    }

    public TextLayerView getTextLayer() {
        return textLayer;
    }

    /** Makes view the text that is typed into, in place of the one before. */
    public void setTextLayer(TextLayerView view) {
        if (textLayer != null && textLayer != view) {
            deleteElement(textLayer);
        }
        textLayer = view;
        if (view != null && !targets.contains(view)) {
            if (bounds.isEmpty() && layerContext instanceof CropEditorView) {
                // A layer added after the canvas was laid out takes the canvas's rects now.
                CropEditorView canvas = (CropEditorView) layerContext;
                applyBounds(canvas.rect, canvas.baseRect, canvas.targetRect, false);
            }
            if (!bounds.isEmpty()) {
                view.setBounds(bounds, bounds, bounds, false);
            }
            addElement(view);
        }
    }

    /** Makes view this layer's text, at (initialX, initialY) unless useDefaultPosition. */
    public void addSticker(TextLayerView view) {
        setTextLayer(view);
        if (!useDefaultPosition) {
            view.moveTo(initialX, initialY);
        }
    }

    /** Takes view off the canvas. */
    public void removeLayer(TextLayerView view) {
        if (view == null) {
            return;
        }
        deleteElement(view);
        if (view == textLayer) {
            textLayer = null;
        }
    }

    /** The text of the layer being edited, or an empty one. */
    public CharSequence getText() {
        return textLayer != null ? textLayer.getText() : "";
    }

    public void setListener(ImageStore listener) {
        setTouchListener(listener);
    }

    /** The layer's texts, so that a save draws them again (ProjectSerializer's TEXT restorer). */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("TEXT");
        writer.name("PARAMS").beginObject();
        writer.name("ELEMENTS").beginArray();
        for (TextLayerView view : targets) {
            view.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
        writer.endObject();
    }

    /** Draws the canvas again. */
    public void refresh() {
        requestRender();
    }
}

/*
 * An empty overlay element whose bounds run from the origin to width by height; it writes no extra
 * JSON and reports -1 as its maximum size.
 */
package app.editor.sticker;

import android.graphics.RectF;
import android.util.JsonWriter;

import torbelia.OverlayElement;

import app.editor.layer.EditorContext;

public class BlankElement extends OverlayElement {
    public BlankElement(int width, int height, EditorContext editorContext) {
        super(new RectF(0.0f, 0.0f, width, height), editorContext);
    }

    @Override
    public void serializeExtra(JsonWriter writer) {
    }

    @Override
    public int getMaxSize() {
        return -1;
    }
}

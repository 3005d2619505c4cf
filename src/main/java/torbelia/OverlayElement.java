package torbelia;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.editor.layer.EditorContext;
import app.editor.sticker.StickerItem;

/**
 * An element that only takes up an area of the canvas (its bounds) and draws nothing of its own;
 * its frame and handles are drawn as for any element.
 */
public abstract class OverlayElement extends StickerItem {
    public final RectF area;

    public OverlayElement(RectF area, EditorContext editorContext) {
        super(editorContext);
        this.area = area;
    }

    @Override
    public RectF getBounds() {
        return area;
    }

    @Override
    public void drawElement(Canvas canvas) {
    }
}

package app.editor.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

/**
 * The editor's canvas model: its layers (bottom first, with the current one) and the view that
 * shows them. It draws the layers and hands them the canvas's size when it changes.
 */
public abstract class LayerContext {
    public final Context context;
    public final ImageRequestHolder holder = new ImageRequestHolder();
    /** The layers, bottom first (the holder's list). */
    public final List<EditorItem> items = holder.items;
    /** The view the canvas is drawn in; it is redrawn on invalidateEditor. */
    public View view;
    /** What renders the layers for a save; it also hears when the picture is laid out again. */
    public i8.BitmapProvider provider;
    /**
     * The canvas was changed: set when its rects change or an effect (a dual exposure) is applied,
     * cleared when a panel starts its edit.
     */
    public boolean changed;

    public LayerContext(Context context) {
        this.context = context;
    }

    /**
     * The canvas was laid out: rect is where the picture is shown, baseRect the picture's full
     * extent and targetRect the area that it is fitted into.
     */
    public abstract void updateRects(RectF rect, RectF baseRect, RectF targetRect, boolean animated);

    /** Asks the view to draw the canvas again. */
    public void invalidateEditor() {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /** Draws every layer, bottom first, then the overlays of every layer over them. */
    public void draw(Canvas canvas) {
        for (EditorItem item : items) {
            item.draw(canvas);
        }
        for (EditorItem item : items) {
            item.drawOverlay(canvas);
        }
    }
}

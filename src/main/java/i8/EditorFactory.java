package i8;

import android.content.Context;
import android.graphics.RectF;

import app.editor.base.EditorItem;
import app.editor.base.LayerContext;

/** Builds an editor's layers from a saved project. */
public abstract class EditorFactory extends LayerContext {
    /** A factory that draws no layers of its own on a view (the project's picture is made elsewhere). */
    protected EditorFactory() {
        this(null);
    }

    public EditorFactory(Context context) {
        super(context);
    }

    /** The picture's rect is handed to every layer. */
    @Override
    public void updateRects(RectF rect, RectF baseRect, RectF targetRect, boolean animated) {
        for (EditorItem item : items) {
            item.applyBounds(rect, baseRect, targetRect, true);
        }
        invalidateEditor();
    }
}

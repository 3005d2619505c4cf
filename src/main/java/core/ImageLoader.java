package core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.editor.EditorCallback;
import app.editor.base.EditorItem;

import editor.CropEditorView;

/**
 * The photo editor's on-screen canvas model: it hands the canvas's rects to every layer when the
 * editor view is laid out, passes the canvas's zoom on to them and redraws the view.
 */
public class ImageLoader extends CropEditorView {

    public ImageLoader(Context context, EditorCallback callback) {
        super(context, callback);
    }

    @Override
    public void onRectsChanged(RectF rect, RectF baseRect, RectF targetRect, boolean animated) {
        for (EditorItem item : items) {
            item.applyBounds(rect, baseRect, targetRect, true);
        }
        invalidateEditor();
    }

    @Override
    public void applyTransform(float scaleX, float scaleY, float pivotX, float pivotY, boolean animated) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        for (EditorItem item : items) {
            item.applyTransform(false, 0, 0, scaleX, scaleY, matrix, !animated);
        }
        invalidateEditor();
    }
}

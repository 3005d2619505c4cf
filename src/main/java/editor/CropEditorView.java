/*
 * Abstract editor view that holds three rectangles and passes real changes on to its subclass.
 * Each rectangle is its own RectF, starting at Defaults.DEFAULT_RECT and filled by set() on later
 * updates, so callers' RectF objects are not kept. updateRects copies the new values in and then
 * calls onRectsChanged.
 */
package editor;

import android.content.Context;
import android.graphics.RectF;

import app.editor.EditorCallback;
import app.editor.base.LayerContext;
import i8.EditorFactory;
import app.editor.config.Defaults;

public abstract class CropEditorView extends EditorFactory {
    public RectF rect;
    public RectF baseRect;
    public RectF targetRect;

    public EditorCallback.CropMode editorType;

    public EditorCallback editorModel;


    public CropEditorView(Context context, EditorCallback editorModel) {
        super(context);
        this.rect = new RectF(Defaults.DEFAULT_RECT);
        this.baseRect = new RectF(Defaults.DEFAULT_RECT);
        this.targetRect = new RectF(Defaults.DEFAULT_RECT);
        this.editorModel = editorModel;
        this.changed = false;
        // With a null model editorType stays null, so any comparison against a CropMode is false.
        if (editorModel != null) {
            editorType = editorModel.getCropMode();
        }
    }

    public abstract void onRectsChanged(RectF rect, RectF baseRect, RectF targetRect, boolean animated);

    public abstract void applyTransform(float scaleX, float scaleY, float pivotX, float pivotY, boolean animated);

    @Override
    public void updateRects(final RectF rect, final RectF baseRect, final RectF targetRect, boolean animated) {
        // Only rect and targetRect decide; a call that differs only in baseRect returns here
        // without storing it.
        final boolean changed = !this.rect.equals(rect) || !this.targetRect.equals(targetRect);
        if (!changed) return;
        // The inherited changed flag is set once any update lands and is not cleared in this
        // class.
        this.changed = true;
        this.rect.set(rect);
        this.baseRect.set(baseRect);
        this.targetRect.set(targetRect);
        this.onRectsChanged(rect, baseRect, targetRect, animated);
    }

}

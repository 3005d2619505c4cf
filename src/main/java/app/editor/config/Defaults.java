package app.editor.config;

import android.graphics.RectF;

/** Shared starting values of the editor's layers. */
public final class Defaults {
    private Defaults() {
    }

    /**
     * The bounds of a layer or element that has not been laid out yet (all zero). Copy it before
     * use; an element compares its bounds with it to tell whether they were ever set.
     */
    public static final RectF DEFAULT_RECT = new RectF(0f, 0f, 0f, 0f);
}

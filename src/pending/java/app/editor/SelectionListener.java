package app.editor;

import android.view.MotionEvent;

import app.editor.sticker.ImageLayer;

/**
 * A collage layer's cell selection: a tap selects (or re-selects) a cell, a long press starts a
 * drag.
 */
public interface SelectionListener {
    void onElementSelected(ImageLayer layer, boolean hasActivePanel);

    void onElementLongPress(MotionEvent event);
}

package app.editor;

import android.view.MotionEvent;

import app.editor.sticker.ImageLayer;
import n8.RenderRequest;

/**
 * A collage layer's cell selection: a tap selects (or re-selects) a cell, a long press starts a
 * drag.
 */
public interface SelectionListener {
    void onElementSelected(ImageLayer layer, boolean hasActivePanel);

    void onElementLongPress(MotionEvent event);

    /** Runs a render request for the layer (a replaced cell's picture and its edits). */
    void dispatchRequest(RenderRequest request);
}

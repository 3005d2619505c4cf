package app.editor.layer;

import android.view.MotionEvent;

import app.editor.sticker.DrawableElement;

/** Told when a touch of the canvas reaches an element of a layer (fromTouch: the finger is still down). */
public interface ImageStore {
    void onTouch(MotionEvent event, DrawableElement element, boolean fromTouch);
}

package app.editor.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import request.RequestTarget;

/**
 * An element that is both a request target and a scale-gesture listener. Drawing is split into
 * full, content and overlay passes.
 */
public interface DrawableElement<Request> extends RequestTarget<Request>, ScaleGestureDetector.OnScaleGestureListener {
    void draw(Canvas canvas);

    void drawContent(Canvas canvas);

    void drawOverlay(Canvas canvas);

    RectF getBounds();

    int getState();

    void setState(int i);

    /** Writes the element into its layer's JSON. */
    void serialize(android.util.JsonWriter writer) throws java.io.IOException;

    /** The element leaves its layer: it lets go of what it holds. */
    void onDetach();
}

package gesture;

import android.view.MotionEvent;

/**
 * Turns two-finger touches into zoom and pan: the content follows the fingers' midpoint and scales
 * with their distance, between 1x and maxScale. One finger is left to the content.
 */
public class GestureTracker {
    /** Told each new transform: whole (after a reset) or as a change from the one before. */
    public interface TransformListener {
        void applyTransform(TransformState state);

        void applyTransformChange(TransformState previousState, TransformState currentState);
    }

    public float maxScale = 5f;
    private final TransformListener listener;
    private final TransformState state = new TransformState();
    private final float[] values = new float[9];
    private boolean tracking;
    private float lastFocusX;
    private float lastFocusY;
    private float lastSpan;

    public GestureTracker(TransformListener listener) {
        this.listener = listener;
    }

    /** True while two fingers zoom or pan. */
    public boolean isTracking() {
        return tracking;
    }

    public boolean isTransformed() {
        return !state.matrix.isIdentity();
    }

    /** Feeds a touch event; returns true while the event belongs to a zoom or pan. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    tracking = true;
                    lastFocusX = focusX(event);
                    lastFocusY = focusY(event);
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking && event.getPointerCount() >= 2) {
                    float fx = focusX(event);
                    float fy = focusY(event);
                    float newSpan = span(event);
                    TransformState previous = new TransformState(state);
                    state.matrix.postTranslate(fx - lastFocusX, fy - lastFocusY);
                    if (lastSpan > 0f && newSpan > 0f) {
                        float factor = clampFactor(newSpan / lastSpan);
                        state.matrix.postScale(factor, factor, fx, fy);
                    }
                    lastFocusX = fx;
                    lastFocusY = fy;
                    lastSpan = newSpan;
                    listener.applyTransformChange(previous, state);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasTracking = tracking;
                tracking = false;
                return wasTracking;
            default:
                break;
        }
        return tracking;
    }

    /** Back to no zoom and no pan. */
    public void reset() {
        tracking = false;
        state.matrix.reset();
        listener.applyTransform(state);
    }

    private float clampFactor(float factor) {
        state.matrix.getValues(values);
        float scale = values[0];
        if (scale * factor < 1f) {
            return 1f / scale;
        }
        if (scale * factor > maxScale) {
            return maxScale / scale;
        }
        return factor;
    }

    private static float focusX(MotionEvent event) {
        return (event.getX(0) + event.getX(1)) / 2f;
    }

    private static float focusY(MotionEvent event) {
        return (event.getY(0) + event.getY(1)) / 2f;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}

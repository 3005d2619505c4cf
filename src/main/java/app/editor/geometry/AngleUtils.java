package app.editor.geometry;

/** Turning and stretching a shape by dragging a handle around its centre. */
public final class AngleUtils {
    private AngleUtils() {
    }

    /** The angle in degrees, from 0 up to 360, that a drag from (x0, y0) to (x1, y1) turns about (cx, cy). */
    public static float getAngle(float cx, float cy, float x0, float y0, float x1, float y1) {
        double turn = Math.toDegrees(Math.atan2(y1 - cy, x1 - cx) - Math.atan2(y0 - cy, x0 - cx));
        return (float) ((turn % 360 + 360) % 360);
    }

    /**
     * How much farther from (cx, cy) the drag ended than it began, as a fraction of where it began
     * (0 unchanged, 0.5 half again as far, negative closer); 0 for a drag that began on the centre.
     */
    public static float getDistance(float cx, float cy, float x0, float y0, float x1, float y1) {
        double start = Math.hypot(x0 - cx, y0 - cy);
        return start == 0 ? 0f : (float) ((Math.hypot(x1 - cx, y1 - cy) - start) / start);
    }
}

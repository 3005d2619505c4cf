package gesture;

/** A two-finger turn on the editor canvas: how far it turned, in degrees, about which point. */
public class DragEvent {
    private final float angle;
    private final float focusX;
    private final float focusY;

    public DragEvent(float angle, float focusX, float focusY) {
        this.angle = angle;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    public float getAngle() {
        return angle;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }
}

package geometry;

/**
 * A point with a stroke width, as the curve smoothing in app.evnenix.MediaItemManager uses it.
 */
public class Vector3 {
    public float x;
    public float y;
    public float width;

    public Vector3 set(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
        return this;
    }

    public Vector3 set(Vector3 other) {
        return set(other.x, other.y, other.width);
    }
}

package geometry;

/**
 * A point with a stroke width, as the curve smoothing in app.evnenix.MediaItemManager uses it,
 * and the points of the editor's brush strokes.
 */
public class Vector3 {
    public float x;
    public float y;
    public float width;
    /** Opacity 0..255 of a brush stamp drawn at this point. */
    public int alpha;

    public Vector3() {
    }

    public Vector3(float x, float y) {
        this.x = x;
        this.y = y;
    }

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

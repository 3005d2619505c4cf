/*
 * Groups three PointF values; the no-argument constructor fills each with a new point at (0, 0).
 * The fields are final, but the points themselves stay mutable.
 */
package media.frame;

import android.graphics.PointF;

public final class PointTriple {
    public final PointF first;
    public final PointF second;
    public final PointF third;

    public PointTriple(PointF first, PointF second, PointF third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public PointTriple() {
        this.first = new PointF();
        this.second = new PointF();
        this.third = new PointF();
    }
}

package layout;

import android.graphics.PointF;

/** A corner point of a collage layout, in the layout's 0..1 space, under its id (lines are joined through it). */
public class ShapeVertex extends PointF {
    public final int id;

    public ShapeVertex(int id, float x, float y) {
        super(x, y);
        this.id = id;
    }
}

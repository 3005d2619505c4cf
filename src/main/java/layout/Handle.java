package layout;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import model.HandleInfo;

/**
 * A line of a collage layout, through two points in the layout's 0..1 space; a cell's side lies on
 * it and a drag of its handle icon moves it. info says which line it follows, linkedIds are the
 * lines that follow it.
 */
public class Handle {
    public final int id;
    public final PointF start;
    public final PointF end;
    public HandleInfo info;
    public final List<Integer> linkedIds = new ArrayList<>();
    /** The tilt of the line from its axis, in radians (0 for a level or upright line). */
    public float angle;
    /** The shape whose side this is, rebuilt when the line moves. */
    public ShapeElement owner;
    /** Where the handle icon sits: the middle of the side, in view space (set by the owner). */
    public final PointF point = new PointF();
    public final RectF frame = new RectF(0, 0, 1, 1);

    public Handle(int id, PointF start, PointF end) {
        this.id = id;
        this.start = start;
        this.end = end;
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        angle = (float) (Math.abs(dx) >= Math.abs(dy) ? Math.atan2(dy, Math.abs(dx)) : Math.atan2(-dx, Math.abs(dy)));
    }

    public PointF getPoint() {
        return point;
    }

    /** Moves the line by dx view pixels, within the layout. */
    public void moveX(float dx, boolean update) {
        float d = frame.width() > 0 ? dx / frame.width() : 0;
        d = Math.max(-Math.min(start.x, end.x), Math.min(1 - Math.max(start.x, end.x), d));
        start.x += d;
        end.x += d;
        if (update && owner != null) owner.update();
    }

    /** Moves the line by dy view pixels, within the layout. */
    public void moveY(float dy, boolean update) {
        float d = frame.height() > 0 ? dy / frame.height() : 0;
        d = Math.max(-Math.min(start.y, end.y), Math.min(1 - Math.max(start.y, end.y), d));
        start.y += d;
        end.y += d;
        if (update && owner != null) owner.update();
    }

    /** True when the line runs along an edge of the layout (it then takes the outer border). */
    public boolean onEdge() {
        float e = 0.001f;
        return (Math.abs(start.x - end.x) < e && (start.x < e || start.x > 1 - e))
                || (Math.abs(start.y - end.y) < e && (start.y < e || start.y > 1 - e));
    }
}

package layout;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.collection.SparseArrayCompat;

/**
 * A four-sided collage cell: its sides lie on four lines (kept under their side index 0..3 in
 * items, in order round the cell), its corners are where neighbouring lines cross. Each side is
 * inset by the outer border on the layout's edge and by half the inner border elsewhere.
 */
public class BitmapShape extends ShapeElement {
    public final SparseArrayCompat<Handle> items = new SparseArrayCompat<>();
    private final float[][] original = new float[4][4];

    public BitmapShape(int id, Handle side0, Handle side1, Handle side2, Handle side3) {
        super(id);
        Handle[] sides = {side0, side1, side2, side3};
        for (int i = 0; i < 4; i++) {
            items.put(i, sides[i]);
            sides[i].owner = this;
            original[i] = new float[]{sides[i].start.x, sides[i].start.y, sides[i].end.x, sides[i].end.y};
        }
    }

    @Override
    protected void resetGeometry() {
        for (int i = 0; i < 4; i++) {
            Handle h = items.get(i);
            h.start.set(original[i][0], original[i][1]);
            h.end.set(original[i][2], original[i][3]);
        }
    }

    @Override
    protected void buildPath(Path out) {
        float[][] lines = new float[4][];
        float cx = 0, cy = 0;
        for (int i = 0; i < 4; i++) {
            Handle h = items.get(i);
            h.frame.set(frame);
            lines[i] = new float[]{map(h.start.x, true), map(h.start.y, false), map(h.end.x, true), map(h.end.y, false)};
            cx += (lines[i][0] + lines[i][2]) / 8f;
            cy += (lines[i][1] + lines[i][3]) / 8f;
        }
        PointF[] corners = corners(lines);
        for (int i = 0; i < 4; i++) {
            items.get(i).point.set((corners[i].x + corners[(i + 1) % 4].x) / 2f, (corners[i].y + corners[(i + 1) % 4].y) / 2f);
        }
        float[][] inset = new float[4][];
        for (int i = 0; i < 4; i++) {
            float[] l = lines[i];
            float inset_ = items.get(i).onEdge() ? outerBorderSize : innerBorderSize / 2f;
            float dx = l[2] - l[0], dy = l[3] - l[1];
            float len = (float) Math.hypot(dx, dy);
            float nx = len == 0 ? 0 : -dy / len, ny = len == 0 ? 0 : dx / len;
            // the normal that points into the cell
            if ((cx - l[0]) * nx + (cy - l[1]) * ny < 0) {
                nx = -nx;
                ny = -ny;
            }
            inset[i] = new float[]{l[0] + nx * inset_, l[1] + ny * inset_, l[2] + nx * inset_, l[3] + ny * inset_};
        }
        PointF[] p = corners(inset);
        out.moveTo(p[0].x, p[0].y);
        for (int i = 1; i < 4; i++) out.lineTo(p[i].x, p[i].y);
        out.close();
    }

    private float map(float v, boolean x) {
        return x ? frame.left + v * frame.width() : frame.top + v * frame.height();
    }

    /** Corner i is where side i-1 meets side i: the start of side i. */
    private static PointF[] corners(float[][] l) {
        PointF[] c = new PointF[4];
        for (int i = 0; i < 4; i++) {
            c[i] = cross(l[(i + 3) % 4], l[i]);
        }
        return c;
    }

    private static PointF cross(float[] a, float[] b) {
        float d1x = a[2] - a[0], d1y = a[3] - a[1], d2x = b[2] - b[0], d2y = b[3] - b[1];
        float den = d1x * d2y - d1y * d2x;
        if (Math.abs(den) < 1e-6f) return new PointF(b[0], b[1]);
        float t = ((b[0] - a[0]) * d2y - (b[1] - a[1]) * d2x) / den;
        return new PointF(a[0] + t * d1x, a[1] + t * d1y);
    }
}

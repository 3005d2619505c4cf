package layout;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import java.io.IOException;

/**
 * One cell outline of a layout. Its geometry is kept in the layout's own 0..1 space and is mapped
 * into the frame that setBounds gives; the outer and inner borders inset it. A change of frame or
 * border rebuilds the path and tells the listener (the cell that shows an image in it).
 */
public abstract class ShapeElement {

    /** The cell that draws inside a shape; told whenever the shape's path changes. */
    public interface Listener<T extends ShapeElement> {
        void onShapeChanged(T shape);
    }

    public final int id;
    public Listener listener;
    public final RectF frame = new RectF();
    public final Path path = new Path();
    public final RectF bounds = new RectF();
    public final Region region = new Region();
    public float outerBorderSize;
    public float innerBorderSize;
    public float filletBorderSize;

    protected ShapeElement(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setChangeListener(Listener listener) {
        this.listener = listener;
    }

    public void attachTo(Listener listener) {
        setChangeListener(listener);
        update();
    }

    /** Places the shape in the frame (l, t, r, b). The geometry is relative, so the frame alone scales it; matrix, when given, is the old-to-new scale that shapes kept in view space apply. */
    public void setBounds(float left, float top, float right, float bottom, Matrix matrix) {
        frame.set(left, top, right, bottom);
        update();
    }

    public void setOuterBorderSize(float size) {
        outerBorderSize = size;
        update();
    }

    public void setInnerBorderSize(float size) {
        innerBorderSize = size;
        update();
    }

    public void setFilletBorderSize(float size) {
        filletBorderSize = size;
        update();
    }

    /** The outer border (ValueSlider's maximum of a collage). */
    public void setMax(int max) {
        setOuterBorderSize(max);
    }

    /** The inner border (ValueSlider's minimum of a collage). */
    public void setMin(int min) {
        setInnerBorderSize(min);
    }

    /** Back to the layout's own geometry, borders off. */
    public void reset() {
        outerBorderSize = 0;
        innerBorderSize = 0;
        filletBorderSize = 0;
        resetGeometry();
        update();
    }

    protected void resetGeometry() {
    }

    /** Builds the path in view space from the frame. */
    protected abstract void buildPath(Path out);

    public void update() {
        path.reset();
        if (frame.width() > 0 && frame.height() > 0) {
            buildPath(path);
        }
        path.computeBounds(bounds, true);
        region.setPath(path, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        if (listener != null) {
            listener.onShapeChanged(this);
        }
    }

    public Path getPath() {
        return path;
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    public RectF computeBounds() {
        return getBounds();
    }

    public boolean containsPoint(float x, float y) {
        return region.contains((int) x, (int) y);
    }

    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id").value(id);
        writer.endObject();
    }
}

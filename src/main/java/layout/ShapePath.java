package layout;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

/**
 * A cell outline given as SVG path data in its layout's size (parentWidth x parentHeight; 1 x 1
 * for collage layouts, whose paths are relative), scaled into the frame; the inner border shrinks
 * it about its centre.
 */
public class ShapePath extends ShapeElement {
    public final String pathData;
    public final float parentWidth;
    public final float parentHeight;
    public final Path source;
    private final Matrix matrix = new Matrix();
    private final RectF sourceBounds = new RectF();

    public ShapePath(int id, String pathData) {
        this(id, pathData, 1f, 1f);
    }

    public ShapePath(int id, String pathData, float parentWidth, float parentHeight) {
        super(id);
        this.pathData = pathData;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.source = pathData != null ? PathParser.createPathFromPathData(pathData) : new Path();
    }

    @Override
    protected void buildPath(Path out) {
        matrix.setScale(frame.width() / parentWidth, frame.height() / parentHeight);
        matrix.postTranslate(frame.left, frame.top);
        source.transform(matrix, out);
        out.computeBounds(sourceBounds, true);
        float inset = innerBorderSize;
        if (inset > 0 && sourceBounds.width() > inset && sourceBounds.height() > inset) {
            matrix.setScale((sourceBounds.width() - inset) / sourceBounds.width(), (sourceBounds.height() - inset) / sourceBounds.height(),
                    sourceBounds.centerX(), sourceBounds.centerY());
            out.transform(matrix);
        }
    }
}

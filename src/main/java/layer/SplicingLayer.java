package layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.JsonWriter;

import java.io.IOException;

import app.editor.layer.BaseLayer;
import editor.CropEditorView;

/**
 * The background of a splicing strip: a plain colour, or the chosen template's picture stretched
 * over the strip. It lies under the strip's picture cells.
 */
public class SplicingLayer extends BaseLayer {
    public final Context layoutContext;
    /** The strip takes the pictures one after another, each as wide as the strip. */
    public boolean continueInputImage;
    /** A saved picture is not the screen's size scaled up; the strip is rendered at its own size. */
    public boolean screenShotScale;
    public int imageCount;
    /** Colour mode: the strip is filled with color; otherwise layoutBitmap is drawn. */
    public boolean colorMode = true;
    public boolean imageEnabled;
    public int color = -1;
    /** The colour is the user's own pick rather than the template's background colour. */
    public boolean customColor;
    /** The template's border between its pictures (its first picture's border size). */
    public float borderWidth;
    public String layoutPath;
    public Bitmap layoutBitmap;
    /** The template frames its pictures with a border. */
    public boolean showBorder;
    /** The matrix of the template's cells, and their scale on the screen. */
    public Matrix savedMatrix;
    public float scaleRatio = 1f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public SplicingLayer(Context context, CropEditorView parent) {
        super(context, parent);
        layoutContext = context;
    }

    /** The background changed (colour or picture): the strip is drawn again. */
    public void updateBackground() {
        imageEnabled = !colorMode && layoutBitmap != null;
        forwardUpdate();
    }

    public void refresh() {
        updateBackground();
    }

    @Override
    public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
        bounds.set(layoutBounds);
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (imageEnabled && layoutBitmap != null && !layoutBitmap.isRecycled()) {
            canvas.drawBitmap(layoutBitmap, null, bounds, paint);
        } else {
            paint.setColor(color);
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void release() {
        layoutBitmap = null;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value("SPLICING_BACKGROUND");
        writer.name("PARAMS");
        writer.beginObject();
        writer.name("COLOR");
        writer.value(color);
        writer.name("COLOR_MODE");
        writer.value(colorMode);
        if (layoutPath != null) {
            writer.name("PATH");
            writer.value(layoutPath);
        }
        writer.name("IMAGE_COUNT");
        writer.value(imageCount);
        writer.name("WIDTH");
        writer.value(getBoundsWidth());
        writer.name("HEIGHT");
        writer.value(getBoundsHeight());
        writer.endObject();
        writer.endObject();
    }
}

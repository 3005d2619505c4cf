/*
 * Paints the editor background either as a solid color or as a picture held in a Drawable.
 * setBitmap stores the drawable and records its source rectangle in bounds3, and draw then picks
 * the solid fill, a cover-scaled bitmap through the matrix, or a rounded drawable's bitmap
 * stretched into bounds3. setColor and setShowColor switch between the two looks, while
 * createUriRequest and createPathRequest build a CutoutEditor linked back to this layer to load a
 * photo. serialize writes the settings as one JSON object.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.IOException;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import gesture.DragEvent;
import util.MathUtils;
import app.editor.model.CustomColor;
import n8.RenderRequest;
import app.cutout.CutoutEditor;
import element.EditableLayer;
import editor.CropEditorView;

public class FreeBackgroundLayer extends BaseLayer implements EditableLayer {

    /**
     * path and uri are the picture sources; serialize writes each one only when it is not null.
     */
    public String path = null;
    public String uri = null;

    /**
     * Fill color, white until setColor; draw sets it on the paint before choosing a branch.
     */
    public int color = Color.WHITE;
    /**
     * While true, draw fills the bounds with color and ignores the drawable; it starts true, so a
     * new layer shows plain white.
     */
    public boolean showColor = true;
    public boolean customImage = false;

    public float scale = 1;
    public int mode = -1;

    public int sourceType = 1;
    /**
     * Passed unchanged to each CutoutEditor this layer builds and written as RADIUS.
     */
    public int radius = 5;
    /**
     * Both request builders reset it to false.
     */
    public boolean pending;
    public Drawable drawable;
    public CustomColor splicer = null;


    /**
     * Source rectangle of the drawable, set by setBitmap; a rounded drawable's bitmap is drawn
     * into it. It stays null until setBitmap finds a usable drawable.
     */
    public RectF bounds3 = null;

    /**
     * Choosing a path resets mode to -1 and sourceType to 1 but neither redraws nor touches
     * showColor, so the picture shows only once showColor is false.
     */
    public void setPath(String path) {
        mode = -1;
        sourceType = 1;
        this.path = path;
    }

    /**
     * Sets mode to 0 together with the flag; no redraw is requested here, so the change appears on
     * the next draw.
     */
    public void setShowColor(boolean showColor) {
        mode = 0;
        this.showColor = showColor;

    }

    /**
     * Creates the paint and matrix that draw relies on; both must exist before the first draw.
     */
    public FreeBackgroundLayer(Context context, CropEditorView owner) {
        super(context, owner);
        paint = new Paint();
        paint.setStrokeWidth(2f);
        matrix = new Matrix();
        new Matrix();
    }
    public Matrix matrix;
    public Paint paint;
    /**
     * content must be a Drawable or null, otherwise the cast throws ClassCastException. A
     * BitmapDrawable gives its intrinsic size, e.g. 400 by 200; a RoundedBitmapDrawable with a
     * bitmap gives the current layer bounds; any other drawable gives a copy of its own bounds. A
     * null drawable, or a rounded one without a bitmap, keeps the previous bounds3. forwardUpdate
     * runs in every case.
     */
    @Override
    public void setBitmap(Object content) {

        drawable = (Drawable) content;

        if(drawable != null) {

            if (drawable instanceof BitmapDrawable) {

                bounds3 = new RectF(0, 0, ((BitmapDrawable) drawable).getIntrinsicWidth(), ((BitmapDrawable) drawable).getIntrinsicHeight());
            } else if (drawable instanceof RoundedBitmapDrawable) {
                if (((RoundedBitmapDrawable) drawable).getBitmap() != null) {
                    bounds3 = new RectF(0, 0, getBoundsWidth(), getBoundsHeight());
                }
            } else {
                bounds3 = new RectF(drawable.copyBounds());
            }
        }
        forwardUpdate();
    }
    @Override
    public void release() {

    }

    /**
     * Every gesture and touch callback in this class returns false or does nothing, so input
     * always passes on to other handlers.
     */
    @Override
    public boolean onDown(MotionEvent e) { return false; }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return false;
    }

    @Override
    public boolean onTouchStart(MotionEvent ev) {
        return false;
    }

    @Override
    public void onTouchEnd(MotionEvent ev) {

    }

    @Override
    public void setAlphaLevel(int alpha) {

    }

    /**
     * showColor true fills the bounds with color; otherwise a BitmapDrawable goes through the
     * matrix, a RoundedBitmapDrawable's bitmap is stretched into bounds3, and a null or any other
     * drawable falls back to the color fill.
     */
    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);

        if (showColor)
            canvas.drawRect(0, 0, getBoundsWidth(), getBoundsHeight(), paint);
        else {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                if (matrix != null) {

                    final int bitmapWidth = bitmap.getWidth();
                    final int bitmapHeight = bitmap.getHeight();
                    final float viewWidth = getBoundsWidth();
                    final float viewHeight = getBoundsHeight();


                    // Scale the bitmap to cover the bounds and center it
                    float scale = viewWidth / bitmapWidth;
                    float dx = 0, dy = 0;

                    // Cross-multiplied aspect test without division, true when the bitmap is
                    // relatively wider than the view. Example: bitmap 400x200 in view 100x100
                    // gives 40000 > 20000, so scale becomes 100/200 = 0.5, the bitmap is drawn
                    // 200x100, the height fits exactly and the width overflow is offset
                    // horizontally.
                    if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
                        scale = viewHeight / bitmapHeight;
                        dx = MathUtils.fitOffset(bitmapWidth, scale, viewWidth, 0.5f);
                    } else {
                        dy = MathUtils.fitOffset(bitmapHeight, scale, viewHeight, 0.5f);
                    }

                    // With both ratios at 1 both offsets are 0, so the four adjustments below add
                    // nothing and dx, dy come from fitOffset alone.
                    float drawingWidthRatio = 1f;
                    float drawingHeightRatio = 1f;
                    float xOffset = 1 - drawingWidthRatio;
                    float yOffset = 1 - drawingHeightRatio;

                    dx += viewWidth * xOffset / 2f;
                    dy += viewHeight * yOffset / 2f;
                    // The matrix is rebuilt on every draw: scale first, then postTranslate, which
                    // acts after the scale and so works in view pixels, rounded to whole pixels.
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    dx += -viewWidth * xOffset / 2f;
                    dy += -viewHeight * yOffset / 2f;
                    matrix.postTranslate(Math.round(dx), Math.round(dy));

                    RectF bounds = new RectF();
                    if (bounds3 != null) {
                        matrix.mapRect(bounds, bounds3);
                    }

                }

                canvas.drawBitmap(bitmap, matrix, paint);
            } else  if (drawable instanceof RoundedBitmapDrawable) {
                Bitmap bitmap = ((RoundedBitmapDrawable) drawable).getBitmap();
                // A rounded drawable without a bitmap draws nothing at all, not even the color
                // fill.
                if(bitmap != null)
                canvas.drawBitmap(bitmap, null, bounds3, paint);
            } else
                canvas.drawRect(0, 0, getBoundsWidth(), getBoundsHeight(), paint);

        }
    }

    /**
     * Clears pending and builds a CutoutEditor for the URI's string form with the current radius
     * and customImage, linking it back through element. A null uri becomes the text "null" via
     * String.valueOf.
     */
    public CutoutEditor createUriRequest(Uri uri) {
        pending = false;
        CutoutEditor request = new CutoutEditor(context, "photo", String.valueOf(uri), radius, customImage);
        request.element = this;

        return request;
    }


    /**
     * Same as createUriRequest, but the path is passed as given.
     */
    public CutoutEditor createPathRequest(String path) {
        pending = false;
        CutoutEditor request = new CutoutEditor(context, "photo", path, radius, customImage);
        request.element = this;
        return request;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public boolean onRotate(DragEvent dragEvent) {
        return false;
    }

    @Override
    public RenderRequest createRenderTask() {
        return null;
    }

    /**
     * Writes LAYER as FREE_BACKGROUND and a PARAMS object; URI and PATH appear only when set and
     * the rest always, with WIDTH and HEIGHT taken from the layer bounds, not the picture. mode,
     * sourceType and the drawable are not written.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value("FREE_BACKGROUND");
        writer.name("PARAMS");
        writer.beginObject();
        if (uri != null) {
            writer.name("URI");
            writer.value(uri);
        }
        if (path != null) {
            writer.name("PATH");
            writer.value(path.toString());
        }
        writer.name("COLOR");
        writer.value(color);
        writer.name("SHOW_COLOR");
        writer.value(showColor);
        writer.name("CUSTOM_IMAGE");
        writer.value(customImage);
        writer.name("SCALE");
        writer.value(scale);
        writer.name("WIDTH");
        writer.value(getBoundsWidth());
        writer.name("HEIGHT");
        writer.value(getBoundsHeight());
        writer.name("RADIUS");
        writer.value(radius);
        writer.endObject();
        writer.endObject();
    }

    /**
     * Picking a color clears customImage, so later request builders pass false, and redraws at
     * once; showColor is left alone, so the color shows only while it is true or no picture
     * drawable is set.
     */
    public void setColor(int newColor) {
        customImage = false;
        this.color = newColor;
        forwardUpdate();
    }
}

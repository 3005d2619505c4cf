/*
 * Draws a second photo over the picture with a chosen Porter-Duff blend and partial alpha, for a
 * double-exposure layer. setBitmap takes the image drawable and sets bounds from its pixel size.
 * On first placement it scales the layer to cover the view and centers it. While touchEnabled,
 * onTouchEvent records finger strokes into touchPath and, through drawStroke, into maskPath in
 * drawable pixels. A quick second tap in resetGesture refits the layer to cover the view.
 * serialize writes the blend index before the parent's fields and the sticker data. parse reads
 * them back and marks the element fitted, so setBitmap skips the cover fit.
 */
package app.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.alibaba.fastjson.JSONObject;

import app.editor.cutout.CutoutPath;
import app.editor.layer.EditorContext;

import element.EditableLayer;

import editor.sticker.EditorSticker;

import java.io.IOException;
import java.util.Random;

public class DualExposureElement extends StickerItem implements EditableLayer {
    /**
     * Sticker data written after the parent's fields in serialize; parse builds it from the node's
     * "EditorSticker" object.
     */
    public final EditorSticker stickerData;
    public Drawable drawable;
    /**
     * Bitmap last taken from the drawable in drawElement; it is replaced on every BitmapDrawable
     * or RoundedBitmapDrawable draw.
     */
    public Bitmap cachedBitmap;
    /**
     * The image's own rectangle from the origin, in pixels, set by setBitmap; drawElement draws
     * into it, and drawStroke maps it to find the stroke origin.
     */
    public RectF bounds;
    /**
     * View size in pixels used by the cover fit in setBitmap and resetGesture and by drawStroke's
     * scaling; this class only reads these two fields.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Down point and latest move point in view coordinates, multiplied by scaleX3 and scaleY3; the
     * slop test compares them.
     */
    public float downX;
    public float currentX;
    public float downY;
    public float currentY;
    /**
     * Once true, setBitmap skips the cover fit; parse sets it so a restored layer keeps the
     * placement loaded by loadParams.
     */
    public boolean fitted = false;
    /**
     * Multipliers applied to down and move coordinates; the up point in onTouchEvent is taken
     * unscaled.
     */
    public float scaleX3 = 1.0f;
    public float scaleY3 = 1.0f;
    /**
     * When true, touches draw strokes and are consumed here, and the double-tap refit in
     * resetGesture is off.
     */
    public boolean touchEnabled = false;
    /**
     * Platform touch slop in pixels; a move draws only once it strays more than this from the down
     * point on either axis.
     */
    public int touchSlop = 0;
    /**
     * Width for both stroke paints; at a stroke start drawStroke sets the eraser to half of it, 10
     * by default.
     */
    public float strokeWidth = 20.0f;
    /**
     * 0 on down, 1 on move, 2 on up, set by onTouchEvent before each drawStroke call, which picks
     * its path operation from it.
     */
    public int drawMode = 0;
    /**
     * Time in milliseconds of the previous resetGesture call; a call under 220 ms later counts as
     * a double tap.
     */
    public long lastTapTime = 0;
    /**
     * Index into blendModes for the photo paint; 3 is DARKEN, and the last index, MULTIPLY, draws
     * at full alpha.
     */
    public int blendModeIndex = 3;
    /**
     * drawStroke edits maskPath only while this is 1.
     */
    public int drawing = 1;
    /**
     * Photo alpha out of 255, about 80 percent, used for every blend mode except the last.
     */
    public int paintAlpha = 204;
    /** Whether the photo under this exposure has a frame layer (set by the panel when it adds it). */
    public boolean hasFrame;
    /**
     * Index 0 is null, which leaves the paint at its default source-over drawing; the other six
     * are Porter-Duff modes.
     */
    public static Xfermode[] blendModes = {null, new PorterDuffXfermode(PorterDuff.Mode.SCREEN), new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN), new PorterDuffXfermode(PorterDuff.Mode.DARKEN), new PorterDuffXfermode(PorterDuff.Mode.OVERLAY), new PorterDuffXfermode(PorterDuff.Mode.ADD), new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)};
    public Paint paint;
    /**
     * Both stroke paints use DST_IN with alpha 0, so wherever they paint the destination is
     * cleared; round joins and a 200 px corner effect smooth the line.
     */
    public Paint strokePaint;
    public Paint eraserPaint;
    /**
     * touchPath holds the finger trace in view coordinates; maskPath holds the points drawStroke
     * maps into drawable pixels.
     */
    public CutoutPath touchPath;
    public CutoutPath maskPath;

    public DualExposureElement(EditorContext editorContext, EditorSticker stickerData) {
        super(editorContext);
        this.stickerData = stickerData;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the photo paint starts with no blend mode and alpha 204
        // until parse or a caller sets one.
        Paint paint = new Paint(1);
        this.paint = paint;
        new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        paint.setXfermode((Xfermode) null);
        this.paint.setAntiAlias(true);
        this.paint.setAlpha(this.paintAlpha);
        CornerPathEffect cornerPathEffect = new CornerPathEffect(200.0f);
        Paint paint2 = new Paint();
        this.strokePaint = paint2;
        paint2.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setAlpha(0);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.strokePaint.setPathEffect(cornerPathEffect);
        Paint paint3 = new Paint();
        this.eraserPaint = paint3;
        paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setDither(true);
        this.eraserPaint.setAlpha(0);
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeWidth(this.strokeWidth);
        this.eraserPaint.setPathEffect(cornerPathEffect);
        new Random();
        // Touch slop is scaled for screen density, so the move threshold is about the same
        // physical distance on any device.
        this.touchSlop = ViewConfiguration.get(editorContext.context).getScaledTouchSlop();
        this.touchPath = new CutoutPath("path");
        this.maskPath = new CutoutPath("path");
        this.defaultLayerId = 3;
    }

    /**
     * Rebuilds a saved layer: the sticker from "EditorSticker", the blend index from
     * "ferModeIndex" (0 if the key is missing), then the parent's params. An index outside 0 to 6
     * throws ArrayIndexOutOfBoundsException.
     */
    public static DualExposureElement parse(EditorContext editorContext, JSONObject node) {
        DualExposureElement element;
        element = new DualExposureElement(editorContext, EditorSticker.fromJson(node.getJSONObject("EditorSticker")));
        element.blendModeIndex = node.getIntValue("ferModeIndex");
        element.paint.setXfermode(element.blendModes[element.blendModeIndex]);
        element.loadParams(node, null);
        // Set after loading so the first setBitmap keeps the loaded transform instead of
        // refitting.
        element.fitted = true;
        return element;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Set before the parent draws so this frame already hides the handles.
        this.handlesHidden = true;
        super.drawContent(canvas);
    }

    @Override
    public RectF getBounds() {
        return this.bounds;
    }

    /**
     * Maps a view point into the drawable's pixel space and adds it to maskPath as drawMode
     * chooses. The scale is intrinsic size over view size; then the mapped bounds' top-left is
     * moved to the origin. Example: a 2000 x 1000 drawable in a 1000 x 500 view scales by 2,
     * bounds (0,0,2000,1000) map to (0,0,4000,2000) with no shift, and point (100,50) becomes
     * (200,100). drawable must be set.
     */
    public final void drawStroke(float x, float y) {
        Matrix matrix = new Matrix();
        float[] fArr = {x, y};
        matrix.postScale((this.drawable.getIntrinsicWidth() * 1.0f) / this.viewWidth, (this.drawable.getIntrinsicHeight() * 1.0f) / this.viewHeight);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, this.bounds);
        matrix.postTranslate(-rectF.left, -rectF.top);
        matrix.mapPoints(fArr);
        float mappedX = fArr[0];
        float mappedY = fArr[1];
        int i = this.drawMode;
        // Mode 1 extends the path with lineTo, mode 2 moves its last point with setLastPoint, and
        // mode 0 falls through to start a new contour; any other value does nothing.
        if (i != 0) {
            if (i != 1) {
                if (i == 2 && this.drawing == 1) {
                    this.maskPath.setLastPoint(mappedX, mappedY);
                    return;
                }
                return;
            } else if (this.drawing == 1) {
                this.maskPath.lineTo(mappedX, mappedY);
                return;
            } else {
                return;
            }
        }
        // At a stroke start the eraser width is halved, and while drawing is 1 a new contour
        // begins at the mapped point.
        this.eraserPaint.setStrokeWidth(this.strokeWidth / 2.0f);
        if (this.drawing == 1) {
            this.maskPath.moveTo(mappedX, mappedY);
        }
    }

    /**
     * Takes a Drawable, and any other type throws ClassCastException. bounds come from the
     * intrinsic size for a BitmapDrawable, the bitmap size for a RoundedBitmapDrawable, and the
     * drawable's current bounds otherwise. A null image clears drawable and leaves bounds and
     * transform as they were.
     */
    @Override
    public void setBitmap(Object image) {
        this.drawable = (Drawable) image;
        if (this.drawable != null) {
            if (image instanceof BitmapDrawable) {
                this.bounds = new RectF(0.0f, 0.0f, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
            } else if (image instanceof RoundedBitmapDrawable) {
                Bitmap bitmap = ((RoundedBitmapDrawable) image).getBitmap();
                if (bitmap != null) {
                    this.bounds = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                }
            } else {
                this.bounds = new RectF(this.drawable.copyBounds());
            }
            if (initTransform()) {
                refresh();
            }
            // Cover fit: the larger of the two view-to-size ratios makes the layer fill both
            // dimensions. Example: 1000 x 1000 drawBounds in a 1080 x 1920 view give ratios 1.08
            // and 1.92, so it scales by 1.92 to 1920 x 1920 and overflows the width.
            if (!this.fitted) {
                float width = this.drawBounds.width();
                float height = this.drawBounds.height();
                float max = Math.max(this.viewWidth / width, this.viewHeight / height);
                applyScale(max, max, true);
                // Integer division, so an odd view width such as 1081 gives a center of 540.
                float halfWidth = this.viewWidth / 2;
                float halfHeight = this.viewHeight / 2;
                // Moves the scaled layer's center onto the view's center.
                translateBy(halfWidth - this.drawBounds.centerX(), halfHeight - this.drawBounds.centerY());
            }
        }
    }

    @Override
    public void drawElement(Canvas canvas) {
        if (this.drawable != null) {
            // The last mode, MULTIPLY, is drawn fully opaque; every other mode uses paintAlpha.
            if (this.blendModeIndex == this.blendModes.length - 1) {
                this.paint.setAlpha(255);
            } else {
                this.paint.setAlpha(this.paintAlpha);
            }
            if (this.drawable instanceof BitmapDrawable) {
                try {
                    this.cachedBitmap = ((BitmapDrawable) this.drawable).getBitmap();
                    Bitmap bitmap = this.cachedBitmap;
                    // A mutable copy of the bitmap is drawn into bounds on each frame; an
                    // OutOfMemoryError is logged, and this frame draws nothing for the layer.
                    canvas.drawBitmap(bitmap.copy(bitmap.getConfig(), true), null, this.bounds, this.paint);
                } catch (OutOfMemoryError e) {
                    Log.e("DualExposureElement",
                            new StringBuilder("onDraw=").append(e.getMessage()).toString());
                }
            } else if (this.drawable instanceof RoundedBitmapDrawable) {
                this.cachedBitmap = ((RoundedBitmapDrawable) this.drawable).getBitmap();
                if (this.cachedBitmap != null) {
                    canvas.drawBitmap(this.cachedBitmap, null, this.bounds, this.paint);
                }
            } else {
                // Other drawables draw with their own bounds, not with this.bounds.
                this.drawable.draw(canvas);
            }
        }
    }

    /**
     * While touchEnabled, a copy of each event drives the stroke. Down starts paths at the scaled
     * point, moves past the slop extend them, and up sets the last point from raw coordinates. Any
     * other action value changes no path but is still consumed with a refresh. Returns true in
     * drawing mode, else the parent's result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchEnabled) {
            MotionEvent obtain = MotionEvent.obtain(event);
            int action = obtain.getAction();
            if (action != 0) {
                if (action != 1) {
                    if (action == 2) {
                        this.currentX = obtain.getX() * this.scaleX3;
                        this.currentY = obtain.getY() * this.scaleY3;
                        int dx = (int) (this.currentX - this.downX);
                        int dy = (int) (this.currentY - this.downY);
                        // Measured from the down point, so once the finger first leaves the slop
                        // every later move draws.
                        boolean moved = Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop;
                        if (moved) {
                            this.drawMode = 1;
                            this.touchPath.lineTo(this.currentX, this.currentY);
                            drawStroke(this.currentX, this.currentY);
                        }
                    }
                } else {
                    this.drawMode = 2;
                    float x = obtain.getX();
                    float y = obtain.getY();
                    this.touchPath.setLastPoint(x, y);
                    drawStroke(x, y);
                }
            } else {
                this.drawMode = 0;
                this.downX = obtain.getX() * this.scaleX3;
                this.downY = obtain.getY() * this.scaleY3;
                this.touchPath.moveTo(this.downX, this.downY);
                drawStroke(this.downX, this.downY);
            }
            // The copy from obtain is recycled here; the original event stays with the caller.
            obtain.recycle();
            refresh();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void setBounds(RectF viewBounds, RectF fitBound, RectF bounds, boolean isFirst) {
        super.setBounds(viewBounds, fitBound, bounds, isFirst);
    }

    @Override
    public void serializeExtra(JsonWriter writer) {
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // The blend index is written first, then the parent's fields and the sticker data inside
        // the same object; parse reads "ferModeIndex" and "EditorSticker" back from it.
        writer.beginObject();
        writer.name("ferModeIndex");
        writer.value((long) this.blendModeIndex);
        super.serialize(writer);
        this.stickerData.serialize(writer);
        writer.endObject();
    }

    /**
     * Counts a second call within 220 ms as a double tap and, unless touchEnabled, refits the
     * layer to cover the view: it scales by the larger view-to-size ratio and recenters. Example:
     * calls at 1000 and 1150 ms differ by 150, so the second one refits. It always stores the tap
     * time, passes the event to the parent and returns false.
     */
    @Override
    public boolean resetGesture(MotionEvent event) {
        float centerX;
        if (System.currentTimeMillis() - this.lastTapTime < 220 && !this.touchEnabled) {
            float width = this.drawBounds.width();
            float height = this.drawBounds.height();
            float widthRatio = this.viewWidth / width;
            float heightRatio = this.viewHeight / height;
            // Offsets of the layer's center from the view's center, taken before scaling.
            centerX = this.drawBounds.centerX() - (this.viewWidth / 2);
            float centerY = this.drawBounds.centerY() - (this.viewHeight / 2);
            float max = Math.max(widthRatio, heightRatio);
            // A NaN angle is reset to 0, so the unrotated branch is taken.
            if (Float.isNaN(this.degree)) {
                this.degree = 0.0f;
            }
            float shiftX = -centerX;
            float shiftY = -centerY;
            applyScale(max, max, false);
            if (this.degree != 0.0f) {
                // With rotation, the center offset goes straight into transformMatrix only when
                // transformReady is set and state is 8; drawBounds and the translation totals are
                // updated with it.
                if (this.transformReady && this.state == 8) {
                    this.transformMatrix.postTranslate(shiftX, shiftY);
                    this.transformMatrix.mapRect(this.drawBounds, getBounds());
                    this.translateX += shiftX;
                    this.translateY += shiftY;
                }
                rotateBy(this.degree);
                if (this.degree != 0.0f) {
                    rotateBy(this.degree);
                }
            } else {
                // Without rotation the layer is centered on the center of viewBounds rather than
                // on viewWidth and viewHeight.
                float halfWidth = this.viewBounds.width() / 2.0f;
                float halfHeight = this.viewBounds.height() / 2.0f;
                translateBy(halfWidth - this.drawBounds.centerX(), halfHeight - this.drawBounds.centerY());
            }
        }
        // Stamped on every call, so three fast taps refit on both the second and the third.
        this.lastTapTime = System.currentTimeMillis();
        super.resetGesture(event);
        return false;
    }

    @Override
    public int getMaxSize() {
        return -1;
    }
}

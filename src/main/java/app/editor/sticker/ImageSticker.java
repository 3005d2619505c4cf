/*
 * Shows one picture inside a clip shape on the editor overlay, scaled to cover the shape's bounds,
 * with a user transform of translation, rotation, uniform scale and mirroring on top. The clip
 * shape reports changes through onShapeChanged, which refreshes frameBounds and refits the
 * picture. setBitmap, setFlipMode, applyScale and resetTransform also rebuild drawMatrix through
 * updateMatrix, and draw paints the bitmap with that matrix, clipped or masked by the shape's
 * path. onTouchEvent feeds a ScaleGestureDetector whose pinch callbacks drive applyScale while
 * state equals 8. serialize writes the image and transform as JSON, and loadParams reads them back
 * and sets pendingRestore so the next updateMatrix, normally after setBitmap delivers the image,
 * adapts the saved translation to the new fit.
 */
package app.editor.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.editor.ProgressHelper;
import app.editor.ValueSlider;
import app.editor.clip.ClipShape;
import app.editor.config.Defaults;
import element.EditableLayer;
import i8.ExtendTask;
import jsonutil.JsonSerializeUtil;
import app.editor.layer.BaseLayer;
import app.editor.layer.CropOverlay;
import l8.Adjustment;
import l8.Binder2;
import transform.FlipMode;
import layout.ShapeElement;
import util.MathUtils;

import java.io.IOException;

/**
 * Acts as a drawable overlay element, an editable layer fed Adjustment sources, a listener of its
 * clip shape, a value slider and, through the constructor's ScaleGestureDetector, a scale-gesture
 * listener.
 */
public final class ImageSticker implements DrawableElement<ExtendTask>, EditableLayer<Adjustment>, ShapeElement.Listener<ShapeElement>, ValueSlider {
    public FlipMode lastFlipMode;
    public Uri imageUri;
    /**
     * The source now on screen; setBitmap releases it when it is replaced, unless it is also
     * originalSource.
     */
    public Adjustment currentSource;
    /**
     * The first Adjustment ever passed to setBitmap; it is kept and never released by setBitmap.
     */
    public Adjustment originalSource;
    public Bitmap bitmap;
    /**
     * Bitmap size as a rectangle at the origin, rebuilt by setBitmap; updateMatrix does nothing
     * while it is null.
     */
    public RectF bitmapBounds;
    /**
     * Bitmap-to-canvas matrix rebuilt from scratch by updateMatrix: cover-fit scale, offset to the
     * frame, user scale, then flip.
     */
    public Matrix drawMatrix = new Matrix();
    /**
     * Where drawMatrix puts the bitmap, remapped at the end of each updateMatrix; loadParams can
     * overwrite it with saved values, which updateMatrix then uses as the old fit size.
     */
    public RectF fitBounds = new RectF();
    /**
     * Bounds of the clip shape's path, taken from clipShape.computeBounds in onShapeChanged; the
     * fit, rotation pivot, overlay border and saveLayer all use it.
     */
    public RectF frameBounds;
    public Path borderPath;
    public Matrix borderMatrix;
    /**
     * Set by loadParams and cleared by the next updateMatrix, which then rescales the saved
     * translation instead of applying the user scale in the usual place.
     */
    public boolean pendingRestore;
    /**
     * True between onScaleBegin and onScaleEnd; onTouchEvent consumes every event while it is set.
     */
    public boolean scaling;
    public final RectF originMapViewBounds;
    public float translateX;
    public float translateY;
    /**
     * Rotation in degrees about the frame centre, applied to the canvas in draw; setRotation keeps
     * it within -360 to 360 exclusive.
     */
    public float degree;
    /**
     * Accumulated user scale; applyScale keeps scaleX between 0.5 and 3 and then sets scaleY to
     * the same bound.
     */
    public float scaleX;
    public float scaleY;
    public FlipMode flipMode;
    /**
     * Mirror factors of 1 or -1 set from the FlipMode in setFlipMode and multiplied into
     * drawMatrix by updateMatrix.
     */
    public float flipX;
    public float flipY;
    /**
     * Holds the slider value set through setProgress; it is also written and read as "Fillet" in
     * the JSON.
     */
    public float fillet;
    public boolean regular;
    public float startX;
    public float startY;
    public float lastX;
    public float lastY;
    public float pivotX;
    public float pivotY;
    public float startDegree;
    public boolean userTransformed;
    /**
     * Copy of drawMatrix taken by onTouchEvent on every event handled outside a pinch; applyScale
     * starts from it.
     */
    public final Matrix savedMatrix;
    public float lastScaleFactorX;
    public float lastScaleFactorY;
    public CropOverlay overlay;
    public Resources resources;
    public ClipShape clipShape;
    public Paint borderPaint;
    public DashPathEffect dashEffect;
    public Paint bitmapPaint;
    /**
     * Bit flags: 32 hides the overlay border, while 8 and 16 choose a solid or dashed border; the
     * value 8 exactly also allows pinch scaling.
     */
    public int state;
    public ScaleGestureDetector scaleDetector;
    public int borderColor;
    public Xfermode srcInMode;

    /**
     * Registers itself as the clip shape's listener, so frameBounds stays empty until the shape
     * first reports a change through onShapeChanged.
     */
    public ImageSticker(CropOverlay cropOverlay, ClipShape clipShape) {
        new RectF();
        this.frameBounds = new RectF();
        this.borderPath = new Path();
        this.borderMatrix = new Matrix();
        this.pendingRestore = false;
        this.scaling = false;
        this.originMapViewBounds = new RectF(Defaults.DEFAULT_RECT);
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.degree = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.flipMode = FlipMode.NONE;
        this.flipX = 1.0f;
        this.flipY = 1.0f;
        this.fillet = 0.01f;
        new Path();
        this.regular = true;
        this.startX = 0.0f;
        this.startY = 0.0f;
        this.lastX = 0.0f;
        this.lastY = 0.0f;
        this.pivotX = 0.0f;
        this.pivotY = 0.0f;
        this.startDegree = 0.0f;
        this.userTransformed = false;
        this.savedMatrix = new Matrix();
        this.lastScaleFactorX = 1.0f;
        this.lastScaleFactorY = 1.0f;
        this.overlay = cropOverlay;
        Resources resources = this.resources = cropOverlay.context.getResources();
        this.clipShape = clipShape;
        // The double cast is needed because the class implements the listener for ShapeElement
        // while the clip shape's field expects ClipShape.
        clipShape.listener = (ShapeElement.Listener<ClipShape>) (ShapeElement.Listener) this;
        resources.getDimensionPixelSize(videoeditor.trimmer.videoeffects.glitch.R.dimen.editor_sizeDrawIcon);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which keeps the border stroke smooth.
        this.borderPaint = new Paint(1);
        this.borderPaint.setStrokeCap(Paint.Cap.ROUND);
        this.borderPaint.setStrokeJoin(Paint.Join.ROUND);
        new PaintFlagsDrawFilter(0, 3);
        // Dash of 5 px drawn and 15 px skipped, used by drawOverlay when state has bit 16 and not
        // bit 8.
        this.dashEffect = new DashPathEffect(new float[]{5.0f, 15.0f}, 0.0f);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setStrokeWidth(1.0f);
        this.bitmapPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        this.bitmapPaint.setAntiAlias(true);
        // Starting with bit 32 keeps drawOverlay from drawing any border until setState clears
        // that bit.
        this.state = 32;
        this.scaleDetector = new ScaleGestureDetector(this.overlay.context, this);
        this.borderColor = this.resources.getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder);
        this.srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void drawContent(Canvas canvas) {
        CropOverlay overlay = this.overlay;
        if (overlay != null) {
            int mode = overlay.mode;
        }
    }

    /**
     * The coordinates are cut to whole pixels before the region test, so 10.9 is tested as 10.
     */
    public boolean containsPoint(float x, float y) {
        return this.clipShape.region.contains((int) x, (int) y);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        int i = this.state;
        // The border shows only when an overlay exists, its mode is 8 and state lacks bit 32.
        if (this.overlay == null || this.overlay.mode != 8 || (i & 32) == 32) {
            return;
        }
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(10.0f);
        this.borderPaint.setColor(this.borderColor);
        // Bit 8 takes precedence: a state of 24 (8 plus 16) still draws a solid line.
        if ((i & 8) == 8) {
            this.borderPaint.setPathEffect(null);
        } else if ((i & 16) == 16) {
            this.borderPaint.setPathEffect(this.dashEffect);
        } else {
            this.borderPaint.setPathEffect(null);
        }
        // The shape path is copied so that shrinking it for the stroke leaves the clip path itself
        // unchanged.
        this.borderPath.set(this.clipShape.getPath());
        this.borderMatrix.reset();
        // Scales the path about the frame centre so each side moves in by 2.5 px; for a frame 200
        // wide the factor is 195/200 = 0.975, and 100 × 0.975 = 97.5 px from the centre.
        this.borderMatrix.setScale((this.frameBounds.width() - 5.0f) / this.frameBounds.width(), (this.frameBounds.height() - 5.0f) / this.frameBounds.height(), this.frameBounds.centerX(), this.frameBounds.centerY());
        this.borderPath.transform(this.borderMatrix);
        canvas.drawPath(this.borderPath, this.borderPaint);
    }

    @Override
    public RectF getBounds() {
        return this.frameBounds;
    }

    @Override
    public void onShapeChanged(ShapeElement shapeElement) {
        // The bounds object is replaced, not updated in place, so a caller holding the old
        // getBounds result keeps stale values.
        this.frameBounds = this.clipShape.computeBounds();
        if (this.bitmap != null) {
            updateMatrix();
        }
    }

    /**
     * Scales the bitmap to cover the frame, centers it and applies the current scale and flip.
     */
    public final void updateMatrix() {
        if (this.bitmapBounds == null || this.frameBounds == null) {
            return;
        }
        float width = this.bitmapBounds.width();
        float height = this.bitmapBounds.height();
        float frameWidth = this.frameBounds.width();
        float frameHeight = this.frameBounds.height();
        if (!(width < 0.0f)) {
            int widthOrder = frameWidth > width ? 1 : frameWidth == width ? 0 : -1;
        }
        // Comparing cross products is the same as comparing aspect ratios without a division:
        // width/height > frameWidth/frameHeight when widthCross > heightCross.
        float widthCross = width * frameHeight;
        float heightCross = height * frameWidth;
        float offsetY = 0.0f;
        float offsetX = 0.0f;
        float scale = 1.0f;
        // A relatively wider bitmap is scaled to the frame height and shifted horizontally; for
        // 400×200 into a 300×300 frame, 120000 > 60000, so scale is 300/200 = 1.5 and the scaled
        // bitmap is 600×300.
        if (widthCross > heightCross) {
            scale = frameHeight / height;
            offsetX = MathUtils.fitOffset(width, scale, frameWidth, 0.5f);
        } else {
            scale = frameWidth / width;
            offsetY = MathUtils.fitOffset(height, scale, frameHeight, 0.5f);
        }
        float halfFrameWidth = frameWidth / 2.0f;
        float halfFrameHeight = frameHeight / 2.0f;
        // The frame centre minus half its size is its left and top edge, so the bitmap is placed
        // at the frame corner plus the fit offset.
        float centerX = (this.frameBounds.centerX() - halfFrameWidth) + offsetX;
        float centerY = (this.frameBounds.centerY() - halfFrameHeight) + offsetY;
        this.drawMatrix.reset();
        this.drawMatrix.setScale(scale, scale);
        // The placement is rounded to whole pixels, while the scale stays fractional.
        this.drawMatrix.postTranslate(Math.round(centerX), Math.round(centerY));
        RectF rectF = new RectF();
        this.drawMatrix.mapRect(rectF, this.bitmapBounds);
        // On the first fit after loadParams the saved translation is multiplied by how much the
        // fitted size changed relative to the saved fitBounds and by the user scale.
        if (this.pendingRestore) {
            if (Math.abs(this.translateX) > 0.0f || Math.abs(this.translateY) > 0.0f) {
                float widthRatio = rectF.width() / this.fitBounds.width();
                float heightRatio = rectF.height() / this.fitBounds.height();
                this.translateX = this.translateX * widthRatio * this.scaleX;
                this.translateY = this.translateY * heightRatio * this.scaleY;
            }
        } else {
            // In the normal case the user scale is applied about the centre of the plain fitted
            // picture, followed by the flip about the same point.
            this.drawMatrix.postScale(this.scaleX, this.scaleY, rectF.centerX(), rectF.centerY());
        }
        // After a restore the user scale and flip are combined into one postScale and
        // pendingRestore is cleared, so later calls take the normal path.
        if (this.pendingRestore) {
            this.pendingRestore = false;
            this.drawMatrix.postScale(this.scaleX * this.flipX, this.scaleY * this.flipY, rectF.centerX(), rectF.centerY());
        } else {
            this.drawMatrix.postScale(this.flipX * 1.0f, this.flipY * 1.0f, rectF.centerX(), rectF.centerY());
        }
        // fitBounds records the final on-screen rectangle of the bitmap for the next restore ratio
        // and for applyScale.
        this.drawMatrix.mapRect(this.fitBounds, this.bitmapBounds);
    }

    /**
     * Sets the transform back to identity and also refits and redraws; pendingRestore is left as
     * it is.
     */
    public void resetTransform() {
        if (this.drawMatrix != null) {
            this.scaleX = 1.0f;
            this.scaleY = 1.0f;
            this.degree = 0.0f;
            this.flipX = 1.0f;
            this.flipY = 1.0f;
            this.translateX = 0.0f;
            this.translateY = 0.0f;
            this.flipMode = FlipMode.NONE;
            updateMatrix();
            invalidateHost();
        }
    }

    /**
     * Sets only the transform fields; the caller must call updateMatrix and invalidateHost before
     * the picture shows the change.
     */
    public void clearTransform() {
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.degree = 0.0f;
        this.flipX = 1.0f;
        this.flipY = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.flipMode = FlipMode.NONE;
    }

    /** Mirrors the picture in its frame (the poster operate panel's flip buttons). */
    public void setFlipMode(FlipMode mode) {
        this.flipMode = mode;
        // HORIZONTAL and BOTH mirror across the vertical axis, VERTICAL and BOTH across the
        // horizontal one; NONE gives 1 on both axes.
        this.flipX = mode == FlipMode.HORIZONTAL || mode == FlipMode.BOTH ? -1.0f : 1.0f;
        this.flipY = mode == FlipMode.VERTICAL || mode == FlipMode.BOTH ? -1.0f : 1.0f;
        updateMatrix();
        invalidateHost();
    }

    /**
     * Every visible change ends here; without an overlay nothing is redrawn.
     */
    public void invalidateHost() {
        BaseLayer layer = this.overlay;
        if (layer != null) {
            layer.forwardUpdate();
        }
    }

    @Override
    public void setBitmap(Adjustment adjustment) {
        // The previous source is released before it is replaced, unless it is the kept original.
        if (this.currentSource != null && this.currentSource != this.originalSource) {
            this.currentSource.release();
        }
        // Only the first call fills originalSource: with sources A, B and C in turn, A is kept, B
        // is not released when it replaces A, and B is released when C arrives.
        if (this.originalSource == null) {
            this.originalSource = adjustment;
        }
        this.currentSource = adjustment;
        this.bitmap = adjustment.bitmap;
        // A source without a bitmap clears bitmap but leaves the previous bitmapBounds and
        // drawMatrix as they were.
        if (this.bitmap != null) {
            this.bitmapBounds = new RectF(0.0f, 0.0f, this.bitmap.getWidth(), this.bitmap.getHeight());
            updateMatrix();
        }
        invalidateHost();
    }

    @Override
    public void draw(Canvas canvas) {
        boolean translated = (this.translateX == 0.0f && this.translateY == 0.0f) ? false : true;
        boolean scaled = (this.scaleX == 1.0f && this.scaleY == 1.0f) ? false : true;
        // With any translation, scale or rotation the canvas is clipped to the shape's path before
        // moving, so the shape stays fixed while the picture moves within it.
        if (translated || scaled || this.degree != 0.0f) {
            int save = canvas.save();
            canvas.clipPath(this.clipShape.getPath());
            if (this.bitmap != null) {
                canvas.translate(this.translateX, this.translateY);
                // Rotation turns about the frame centre, not the bitmap centre, and comes after
                // the translation.
                canvas.rotate(this.degree, this.frameBounds.centerX(), this.frameBounds.centerY());
                canvas.drawBitmap(this.bitmap, this.drawMatrix, this.bitmapPaint);
            }
            canvas.restoreToCount(save);
            return;
        }
        if (this.bitmap != null) {
            // Mask the bitmap with the clip path on its own layer
            int saveLayer = canvas.saveLayer(this.frameBounds, null, 31);
            canvas.translate(this.translateX, this.translateY);
            canvas.rotate(this.degree, this.frameBounds.centerX(), this.frameBounds.centerY());
            canvas.drawPath(this.clipShape.getPath(), this.bitmapPaint);
            // With SRC_IN, the bitmap keeps only pixels where the path was just filled, so the
            // anti-aliased path edge gives a smooth mask; the mode is cleared afterwards so later
            // draws with this paint are plain.
            this.bitmapPaint.setXfermode(this.srcInMode);
            canvas.drawBitmap(this.bitmap, this.drawMatrix, this.bitmapPaint);
            this.bitmapPaint.setXfermode(null);
            canvas.restoreToCount(saveLayer);
        }
    }

    @Override
    public void setProgress(int i) {
        // The slider integer is stored unchanged as fillet, so 12 becomes 12.0.
        this.fillet = i;
        invalidateHost();
    }

    @Override
    public int getProgress() {
        // The reported position comes from ProgressHelper, not from fillet.
        return ProgressHelper.getDefaultProgress(this);
    }

    /**
     * Range limits are ignored; the slider range stays whatever the caller uses.
     */
    @Override
    public void setMin(int i) {
    }

    @Override
    public void setMax(int i) {
    }

    @Override
    public void setState(int i) {
        // The whole bit set is replaced, so callers must pass every bit they want kept.
        this.state = i;
    }

    @Override
    public int getState() {
        return this.state;
    }

    public void setHighlighted(boolean highlighted) {
        // Only the colour field changes; drawOverlay sets it on the paint each time it draws.
        if (highlighted) {
            this.borderColor = this.resources.getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder_swap);
        } else {
            this.borderColor = this.resources.getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder);
        }
        invalidateHost();
    }

    @Override
    public void onDetach() {
    }

    public void applyScale(float scaleFactorX, float scaleFactorY) {
        if (this.drawMatrix == null) {
            this.drawMatrix = new Matrix();
        }
        // The factor is incremental: each call multiplies scaleX and scaleY by it.
        this.scaleX *= scaleFactorX;
        this.scaleY *= scaleFactorY;
        // Starts from the matrix saved before the pinch and scales it about the current fitted
        // centre to keep fitBounds in step with the gesture.
        this.drawMatrix.set(this.savedMatrix);
        this.drawMatrix.mapRect(this.fitBounds, this.bitmapBounds);
        this.drawMatrix.postScale(scaleFactorX, scaleFactorY, this.fitBounds.centerX(), this.fitBounds.centerY());
        this.drawMatrix.mapRect(this.fitBounds, this.bitmapBounds);
        this.lastScaleFactorX = scaleFactorX;
        this.lastScaleFactorY = scaleFactorY;
        this.userTransformed = true;
        // Only scaleX is checked; both axes are then set to the bound: 2.5 × 1.5 = 3.75 becomes 3,
        // and 0.6 × 0.5 = 0.3 becomes 0.5.
        if (this.scaleX < 0.5f) {
            this.scaleY = 0.5f;
            this.scaleX = 0.5f;
        }
        if (this.scaleX > 3.0f) {
            this.scaleY = 3.0f;
            this.scaleX = 3.0f;
        }
        // updateMatrix rebuilds drawMatrix and fitBounds from the clamped scaleX and scaleY, so
        // those fields decide the final picture.
        updateMatrix();
    }

    public void setRotation(float degree) {
        this.userTransformed = true;
        this.degree = degree;
        // Java's remainder keeps the sign: 450 gives 90 and -450 gives -90; the picture changes
        // only at the next draw.
        this.degree %= 360.0f;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        applyScale(scaleFactor, scaleFactor);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // The state must be exactly 8, not just have bit 8, so a state of 24 refuses the pinch.
        if (this.state == 8) {
            this.scaling = true;
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        this.scaling = false;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The detector sees every event first, so a second finger can start a pinch at any time.
        this.scaleDetector.onTouchEvent(motionEvent);
        if (this.scaling) {
            return true;
        }
        // Outside a pinch each event snapshots the current matrix, and applyScale later starts
        // from that snapshot.
        this.savedMatrix.set(this.drawMatrix);
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A press inside the shape is claimed, and with state 8 any press is claimed.
                handled = containsPoint(x, y);
                if (this.state == 8) {
                    handled = true;
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger moves are claimed; ACTION_UP is never claimed.
                if (motionEvent.getPointerCount() == 1) {
                    handled = true;
                    break;
                }
                break;
            default:
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    motionEvent.getX(1);
                    motionEvent.getY(1);
                    break;
                }
                break;
        }
        return handled;
    }

    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("IMAGE");
        // imageUri must be set, normally by loadParams, before serializing.
        jsonWriter.value(this.imageUri.toString());
        // Extra data that the editor model keeps for this image URI, if any, is written into the
        // same object.
        Binder2 imageInfo = this.overlay.parent.editorModel.getBinder(this.imageUri);
        if (imageInfo != null) {
            imageInfo.serialize(jsonWriter);
        }
        // The keys that follow match what loadParams reads from the Params object.
        JsonSerializeUtil.writeParameter(jsonWriter, "Params", "TranslateX");
        jsonWriter.value(this.translateX);
        jsonWriter.name("TranslateY");
        jsonWriter.value(this.translateY);
        jsonWriter.name("ScaleX");
        jsonWriter.value(this.scaleX);
        jsonWriter.name("ScaleY");
        jsonWriter.value(this.scaleY);
        jsonWriter.name("FlipX");
        jsonWriter.value(this.flipX);
        jsonWriter.name("FlipY");
        jsonWriter.value(this.flipY);
        jsonWriter.name("Fillet");
        jsonWriter.value(this.fillet);
        jsonWriter.name("Degree");
        jsonWriter.value(this.degree);
        jsonWriter.name("isRegular");
        jsonWriter.value(this.regular);
        jsonWriter.name("OriginMapViewBounds");
        // Each rectangle is written as a four-number array of left, top, right and bottom, the
        // order loadParams reads back.
        jsonWriter.beginArray();
        jsonWriter.value(this.originMapViewBounds.left);
        jsonWriter.value(this.originMapViewBounds.top);
        jsonWriter.value(this.originMapViewBounds.right);
        jsonWriter.value(this.originMapViewBounds.bottom);
        jsonWriter.endArray();
        jsonWriter.name("FitBounds");
        jsonWriter.beginArray();
        jsonWriter.value(this.fitBounds.left);
        jsonWriter.value(this.fitBounds.top);
        jsonWriter.value(this.fitBounds.right);
        jsonWriter.value(this.fitBounds.bottom);
        jsonWriter.endArray();
        jsonWriter.endObject();
        jsonWriter.endObject();
    }

    /** Restores the slot written by serialize: its image, saved filters (PRESETS) and transform, applied once the image is in. */
    @Override
    public ExtendTask loadParams(com.alibaba.fastjson.JSONObject node, com.fenvaro.photos.imageprocs.ProcessType type) {
        // The returned task, not this method, carries the image and presets to be applied; the
        // transform fields are set at once.
        this.imageUri = Uri.parse(node.getString("IMAGE"));
        ExtendTask plan = new ExtendTask<>(type, this.imageUri);
        com.alibaba.fastjson.JSONArray presets = node.getJSONArray("PRESETS");
        // A missing PRESETS array gives no filters; each entry becomes a preset result aimed at
        // this sticker and the same image.
        for (int i = 0; presets != null && i < presets.size(); i++) {
            com.alibaba.fastjson.JSONObject preset = presets.getJSONObject(i);
            i8.FilterResult result = new i8.FilterResult(type, preset.getIntValue("ProcessType"));
            result.uri = this.imageUri;
            result.target = this;
            result.preset = true;
            result.applyJson(preset);
            plan.add(result);
        }
        // Without Params the current transform stays and pendingRestore stays unset.
        com.alibaba.fastjson.JSONObject params = node.getJSONObject("Params");
        if (params != null) {
            this.translateX = params.getFloatValue("TranslateX");
            this.translateY = params.getFloatValue("TranslateY");
            this.scaleX = params.getFloatValue("ScaleX");
            this.scaleY = params.getFloatValue("ScaleY");
            this.flipX = params.getFloatValue("FlipX");
            this.flipY = params.getFloatValue("FlipY");
            this.fillet = params.getFloatValue("Fillet");
            this.degree = params.getFloatValue("Degree");
            this.regular = params.getBooleanValue("isRegular");
            com.alibaba.fastjson.JSONArray origin = params.getJSONArray("OriginMapViewBounds");
            // A bounds array is used only when it has exactly four numbers; otherwise the current
            // rectangle is kept.
            if (origin != null && origin.size() == 4) {
                this.originMapViewBounds.set(origin.getFloatValue(0), origin.getFloatValue(1), origin.getFloatValue(2), origin.getFloatValue(3));
            }
            com.alibaba.fastjson.JSONArray fit = params.getJSONArray("FitBounds");
            if (fit != null && fit.size() == 4) {
                this.fitBounds.set(fit.getFloatValue(0), fit.getFloatValue(1), fit.getFloatValue(2), fit.getFloatValue(3));
            }
            // Makes the next updateMatrix treat the loaded translation and fitBounds as saved
            // values to adapt to the new frame.
            this.pendingRestore = true;
        }
        plan.layer = this;
        return plan;
    }

    /** The live transform parked while the original is compared (EditorTouchListener): degree, translateX, scaleY and the flip. */
    public float lastTouchX;
    public float lastTouchY;
    public float pendingDelta;
    public FlipMode touchMode = FlipMode.NONE;

    /** Held by a long press: its drag preview is up, and the operate panel stays open. */
    public boolean pinned;

    /** The drag of this picture ended (dropped): it is no longer held. */
    public void endDrag() {
        // Clears the hold and asks the overlay to redraw so the released state shows.
        pinned = false;
        invalidateHost();
    }
}

/*
 * Draws one picture of a spliced layout, either as a full-width strip stacked under the earlier
 * pictures or cut out by a template shape path. setBitmap stores an Adjustment's bitmap and calls
 * updateMatrix, which builds imageMatrix (bitmap to view) and, for strips, clipBounds; draw then
 * paints through that matrix, masked or clipped to the area. Touches go first to a
 * ScaleGestureDetector whose scale callbacks reach scaleBy only while state is 8. loadParams
 * restores fields from JSON and sets pendingLayout so the next updateMatrix rebuilds positions
 * from saved sizes; serialize writes them back. The parent ImageOverlay is shared state: setBitmap
 * bumps its loadedCount and updateMatrix rewrites its totalHeight.
 */
package app.editor.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imageprocs.ProcessType;

import app.editor.EditorCallback;
import app.editor.ProgressHelper;
import app.editor.ValueSlider;
import app.editor.layer.ImageOverlay;
import element.EditableLayer;
import i8.ExtendTask;
import i8.FilterResult;
import transform.FlipMode;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import jsonutil.JsonSerializeUtil;
import app.editor.config.Defaults;
import layout.ShapeElement;
import l8.Adjustment;
import l8.Binder2;
import template.SplicingImage;
import splicing.SplicingShape;
import app.editor.util.DimensionUtils;
import device.DeviceInfo;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageLayer2 implements DrawableElement<ExtendTask>, EditableLayer<Adjustment>,
        ShapeElement.Listener<ShapeElement>, ValueSlider {

    /**
     * Owning overlay: supplies context, editMode, layers and computeOffset, and receives
     * forwardUpdate. notifyEditor and setOutline test it for null, but the strip branch of
     * updateMatrix, serialize and the two-argument constructor need it set.
     */
    public ImageOverlay parent;
    public Resources resources;
    /**
     * setBitmap releases this when a newer source replaces it, but never when it is the same
     * object as initialSource.
     */
    public Adjustment currentSource;
    public FlipMode lastFlipMode;
    public Adjustment initialSource;
    /**
     * Its width is the column width every strip is scaled to; restored from OriginMapViewBounds.
     */
    public final RectF originBounds = new RectF(Defaults.DEFAULT_RECT);
    public ScaleGestureDetector scaleDetector;
    public float viewBoundsWidth = 0;
    public float translateX = 0;
    public float translateY = 0;
    /**
     * setDegree keeps it within (-360, 360) with a sign-keeping remainder; draw applies it with
     * canvas.rotate, not through imageMatrix.
     */
    public float degree = 0;
    /**
     * Cumulative zoom, kept between 0.5 and 3 by scaleBy; both reset methods set it back to 1.
     */
    public float scaleX = 1f;
    public float scaleY = 1f;
    public FlipMode cropMode = FlipMode.NONE;
    public Bitmap bitmap;
    /**
     * Multiplied into the last postScale of updateMatrix around the picture's centre: 1 leaves the
     * axis as is, -1 mirrors it.
     */
    public float flipX = 1f;
    public float flipY = 1f;
    public SplicingShape shape;
    /**
     * For strips updateMatrix overwrites it with the mapped bitmap rect; for template pictures
     * onShapeChanged takes it from the shape. getBounds hands out this same object.
     */
    public RectF clipBounds = new RectF();
    /**
     * Stays null until setBitmap sees a bitmap, and updateMatrix returns early while it is null.
     */
    public RectF bitmapBounds;
    public Uri imageUri;
    public float fillet = 0.01f;
    public Path clipPath = new Path();
    public Matrix pathMatrix = new Matrix();
    public int index;

    /**
     * Set by loadParams and cleared at the end of the next updateMatrix; while set, setBitmap
     * keeps the restored bitmapWidth, bitmapHeight and previewScale instead of measuring the
     * bitmap.
     */
    public boolean pendingLayout = false;

    /**
     * Bitmap height times previewScale: a 3000 px tall bitmap at scale 0.5 gives 1500.
     */
    public float scaledImageHeight = 0f;

    /**
     * bitmapBounds mapped by imageMatrix; on the pending restore it is the saved size that
     * translateX and translateY are rescaled against.
     */
    public RectF fitBounds = new RectF();
    public Paint fillPaint;
    public Paint strokePaint;
    public boolean isRegular = true;

    /**
     * Bit flags read by drawOverlay: 0x20 hides the outline, 8 draws it solid, 0x10 dashed; only
     * the exact value 8 lets a pinch start.
     */
    public int state;
    public int borderColor;

    /**
     * True between onScaleBegin and onScaleEnd; while set, onTouchEvent consumes every event.
     */
    public boolean isScaling = false;
    public float touchStartX = 0f;
    public float touchStartY = 0f;
    public float lastTouchX = 0f;
    public float lastTouchY = 0f;
    public float pivotX = 0f;
    public float pivotY = 0f;
    /**
     * Chooses shape-path mode over stacked-strip mode in containsPoint, drawOverlay, draw,
     * setBitmap and updateMatrix.
     */
    public boolean useTemplate = false;
    public Paint bitmapPaint;
    public Xfermode xfermode;
    public float rotationStart = 0f;
    /**
     * Source-pixel values; the pending layout in updateMatrix multiplies them by the overlay's
     * display ratio.
     */
    public float paddingTop = 0f;
    public Listener listener;

    /**
     * Natural bitmap size, measured by setBitmap for strips or restored by loadParams; other
     * layers read it while summing heights above themselves.
     */
    public float bitmapWidth;
    public float bitmapHeight;
    /**
     * Column width over bitmap width: a 1080 wide column and a 2160 px bitmap give 0.5.
     */
    public float previewScale = 1f;
    public float topHeight = 0f;

    /**
     * Reference width for outline padding; 0 turns the padding trim off in updateMatrix.
     */
    public float layoutWidth = 0f;

    public SplicingImage outlineInfo;

    public DashPathEffect dashEffect;

    @Override
    public void drawContent(Canvas canvas) {
        ImageOverlay overlay = parent;
        if (overlay != null) {
            int mode = overlay.editMode;
        }
    }

    @Override
    public RectF getBounds() {
        return this.clipBounds;
    }

    /**
     * Template mode tests the shape's region with truncated integers, so x = 10.9 is checked as
     * 10; strips test the float clipBounds.
     */
    public boolean containsPoint(float x, float y) {
        if (useTemplate) {
            return shape.region.contains((int) x, (int) y);
        }
        return clipBounds.contains(x, y);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        int currentState = this.state;
        if (parent != null && parent.editMode == 8 && (currentState & 0x20) != 32) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(10f);
            fillPaint.setColor(borderColor);
            if ((currentState & 8) == 8) {
                fillPaint.setPathEffect(null);
            } else if ((currentState & 0x10) == 16) {
                fillPaint.setPathEffect(dashEffect);
            } else {
                fillPaint.setPathEffect(null);
            }
            if (useTemplate) {
                // Shrink the template outline slightly so the stroke stays inside the clip area.
                clipPath.set(shape.getPath());
                pathMatrix.reset();
                // Scales the path about its centre by (size - 5) / size: for a 200 px wide area
                // that is 0.975, pulling each side in by 2.5 px.
                pathMatrix.setScale((clipBounds.width() - 5f) / clipBounds.width(),
                        (clipBounds.height() - 5f) / clipBounds.height(),
                        clipBounds.centerX(), clipBounds.centerY());
                clipPath.transform(pathMatrix);
                canvas.drawPath(clipPath, fillPaint);
            } else {
                canvas.drawRect(clipBounds, fillPaint);
            }
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so it is multiplied into the running
        // scale, not assigned.
        float scaleFactor = detector.getScaleFactor();
        scaleBy(scaleFactor, scaleFactor);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false makes the detector skip this gesture, so onScale and scaleBy never run
        // unless state is exactly 8.
        if (this.state == 8) {
            isScaling = true;
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        isScaling = false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see every event, including ones this method ignores, or it cannot
        // track the second finger.
        scaleDetector.onTouchEvent(event);
        if (isScaling) {
            return true;
        }
        // Snapshot of the matrix at this event; scaleBy starts from it, so each scale step applies
        // to the matrix as it stood on entry.
        savedMatrix.set(imageMatrix);
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN -> {
                boolean contains = containsPoint(x, y);
                // In state 8 every press is claimed, even outside the picture; otherwise only
                // presses inside containsPoint.
                if (state != 8) {
                    return contains;
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE -> {
                // One-finger moves are consumed; multi-finger moves are left to the pinch handling
                // above.
                if (event.getPointerCount() == 1) {
                    return true;
                } else {
                    return false;
                }
            }
            case MotionEvent.ACTION_POINTER_UP -> {
                float x2 = event.getX(1);
                float y2 = event.getY(1);
            }
        }
        return false;
    }

    @Override
    public void setBitmap(Adjustment source) {
        // The previous source is released before it is replaced, unless it is the kept
        // initialSource. initialSource keeps only the first source ever set.
        if (this.currentSource != null && this.currentSource != this.initialSource) {
            currentSource.release();
        }
        if (this.initialSource == null) {
            this.initialSource = source;
        }
        this.currentSource = source;
        this.bitmap = source.bitmap;
        this.imageUri = source.uri;
        if (bitmap != null) {
            // Strips measure here: column 1080, bitmap 2160 x 3000 gives previewScale 0.5 and
            // scaledImageHeight 1500. Template or pending layers keep their values.
            if (!useTemplate && !pendingLayout) {
                this.bitmapWidth = bitmap.getWidth();
                this.bitmapHeight = bitmap.getHeight();
                previewScale = originBounds.width() / this.bitmapWidth;
                this.scaledImageHeight = bitmap.getHeight() * previewScale;
            }
            this.bitmapBounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            updateMatrix();
        }
        notifyEditor();

        if (listener != null && !useTemplate) {
            float singleWidth = originBounds.width();
            ImageOverlay overlay = (ImageOverlay) listener;
            // Once every image has been loaded, report the layout to the editor.
            int loaded = ++overlay.loadedCount;
            List<Uri> uris = overlay.imageUris;
            // && binds tighter than ||, so forceCallback alone triggers the report, whatever the
            // count, skip flag or listener check say.
            if (uris != null && loaded == uris.size() && overlay.listener != null && !overlay.skipCallback || overlay.forceCallback) {
                float offset = overlay.computeOffset(overlay.imageUris.size(), true);
                Listener callback = overlay.listener;
                List<ImageLayer2> layers = overlay.layers;
                ((PhotoEditorActivity.SplicingCallback) callback).onImagesReady(singleWidth, offset, layers);
                // Resetting the shared counter lets the next full round of loads count from zero.
                overlay.loadedCount = 0;
                overlay.pendingLoad = false;
            }
        }
    }

    /**
     * Only clears the fields; unlike resetState it neither rebuilds imageMatrix nor asks for a
     * redraw.
     */
    public void resetTransform() {
        scaleX = 1f;
        scaleY = 1f;
        degree = 0f;
        flipX = 1f;
        flipY = 1f;
        translateX = 0f;
        translateY = 0f;
        cropMode = FlipMode.NONE;
    }

    @Override
    public int getState() {
        return this.state;
    }

    public void setDegree(float angle) {
        // Does not rebuild the matrix; draw reads degree directly. The remainder keeps the sign:
        // 450 becomes 90, -450 becomes -90.
        this.matrixDirty = true;
        this.degree = angle;
        this.degree %= 360;
    }

    /**
     * The detector factor is incremental: each call multiplies scaleX and scaleY by it. The
     * result is kept within 0.5 to 3. The clamp tests only scaleX and sets both axes.
     */
    public void scaleBy(float scaleX, float scaleY) {
        this.scaleX *= scaleX;
        this.scaleY *= scaleY;
        imageMatrix.set(savedMatrix);
        imageMatrix.mapRect(fitBounds, bitmapBounds);
        imageMatrix.postScale(scaleX, scaleY, fitBounds.centerX(), fitBounds.centerY());
        imageMatrix.mapRect(fitBounds, bitmapBounds);
        lastScaleX = scaleX;
        lastScaleY = scaleY;
        matrixDirty = true;
        // Example: 0.6 times a factor of 0.8 gives 0.48, below the floor, so both axes become 0.5;
        // 2.5 times 1.5 gives 3.75, so both become 3.
        if (this.scaleX < 0.5f) {
            this.scaleY = 0.5f;
            this.scaleX = 0.5f;
        }
        if (this.scaleX > 3f) {
            this.scaleY = 3f;
            this.scaleX = 3f;
        }
        // Rebuilds imageMatrix from scratch, applying the clamped scaleX and scaleY around the
        // picture's centre.
        updateMatrix();
    }

    public void setHighlighted(boolean highlight) {
        // The colour is used by drawOverlay's stroke on the next redraw.
        this.borderColor = resources.getColor(highlight ? R.color.editor_color_bolder_swap : R.color.editor_color_bolder);
        notifyEditor();
    }

    public interface Listener {
    }

    /**
     * Without a parent nothing is redrawn; the change shows on the next draw that happens anyway.
     */
    public void notifyEditor() {
        if (parent != null) {
            parent.forwardUpdate();
        }
    }

    public void setOutline(SplicingImage outline) {
        // Stored even when the border is off, because updateMatrix still reads its side paddings.
        this.outlineInfo = outline;
        if (strokePaint == null || outline == null || parent == null) {
            // With no outline, paint or parent the border and rounding are cleared, so draw masks
            // with a square-cornered rect.
            this.hasBorder = false;
            this.borderRadius = 0;
            return;
        }
        this.hasBorder = outline.showBorder;
        if (this.hasBorder) {
            String borderColor = outline.borderColor;
            // Sizes are given in dp and converted to pixels with the parent's context;
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
            this.borderWidth = DimensionUtils.dpToPx(parent.context, outline.borderSize);
            this.borderRadius = DimensionUtils.dpToPx(parent.context, outline.borderRound);
            strokePaint.setStrokeWidth(this.borderWidth);
            strokePaint.setColor(Color.parseColor(borderColor));
        } else {
            this.borderRadius = 0;
        }
    }

    /**
     * Leaves parent, paints, shape and detector null and state 0, so those fields must be assigned
     * before drawing, touching or laying out.
     */
    public ImageLayer2() {
        new RectF();
        new RectF();
        new ArrayList<>();
    }

    @Override
    public void onShapeChanged(ShapeElement element) {
        this.clipBounds = shape.computeBounds();
        if (bitmap != null) {
            updateMatrix();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The masked path below runs only with no translation, scale or rotation; any of them
        // switches to the hard-clip path, which has no rounded corners or border.
        boolean needsRender = this.translateX != 0 || this.translateY != 0 || this.scaleX != 1f || this.scaleY != 1f;
        boolean needsRotation = this.degree != 0;
        if (!needsRender && !needsRotation && this.degree == 0) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // The offscreen layer lets SRC_IN keep bitmap pixels only where the mask was just
                // painted.
                int sc = canvas.saveLayer(this.clipBounds, null, Canvas.ALL_SAVE_FLAG);
                if (!useTemplate) {
                    // The mask's corners use 1.4 times borderRadius, so they are rounder than the
                    // border stroke drawn later.
                    float radius = this.borderRadius * 1.4f;
                    canvas.drawRoundRect(this.clipBounds, radius, radius, bitmapPaint);
                } else {
                    canvas.translate(this.translateX, this.translateY);
                    canvas.rotate(this.degree, this.clipBounds.centerX(), this.clipBounds.centerY());
                    canvas.drawPath(this.shape.getPath(), bitmapPaint);
                }
                bitmapPaint.setXfermode(xfermode);
                canvas.drawBitmap(this.bitmap, this.imageMatrix, bitmapPaint);
                bitmapPaint.setXfermode(null);
                if (this.hasBorder) {
                    // Insets by half the stroke so the stroke lies inside clipBounds; borderWidth
                    // is an int, so a width of 5 insets by 2.
                    float left = this.clipBounds.left + borderWidth / 2;
                    float top = this.clipBounds.top + borderWidth / 2;
                    float right = this.clipBounds.right - borderWidth / 2;
                    float bottom = this.clipBounds.bottom - borderWidth / 2;
                    float radius = this.borderRadius;
                    canvas.drawRoundRect(left, top, right, bottom, radius, radius, strokePaint);
                }
                canvas.restoreToCount(sc);
            }
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                if (!useTemplate) {
                    int sc = canvas.save();
                    canvas.clipRect(this.clipBounds);
                    // The clip is set before translate and rotate, so the area stays fixed while
                    // only the image moves and turns inside it.
                    canvas.translate(translateX, translateY);
                    canvas.rotate(degree, this.clipBounds.centerX(), this.clipBounds.centerY());
                    canvas.drawBitmap(this.bitmap, this.imageMatrix, bitmapPaint);
                    canvas.restoreToCount(sc);
                } else {
                    int sc = canvas.save();
                    canvas.clipPath(shape.getPath());
                    canvas.translate(translateX, translateY);
                    canvas.rotate(degree, this.clipBounds.centerX(), this.clipBounds.centerY());
                    canvas.drawBitmap(this.bitmap, this.imageMatrix, bitmapPaint);
                    canvas.restoreToCount(sc);
                }
            }
        }
    }

    /**
     * Maps bitmap pixels to view coordinates; updateMatrix resets and rebuilds it on every call.
     */
    public final Matrix imageMatrix = new Matrix();
    public boolean matrixDirty = false;
    public float lastScaleX = 1f;
    public float lastScaleY = 1f;
    /**
     * Written by onTouchEvent on each event, read by scaleBy as its starting point.
     */
    public final Matrix savedMatrix = new Matrix();

    public void updateMatrix() {
        if (bitmapBounds == null || clipBounds == null) return;

        // 1. 选择填充方式（居中裁剪）
        float bw = bitmapBounds.width(), bh = bitmapBounds.height();
        float cw = clipBounds.width(), ch = clipBounds.height();
        float scale = 1f;
        float xOffset = 0, yOffset = 0;
        // Cross-multiplied aspect test: bitmap 400x200 into a 100x100 area gives 40000 > 20000, so
        // scale = 100/200 = 0.5, scaled width 200, xOffset 50.
        if (bw * ch > cw * bh) {
            scale = ch / bh;
            xOffset = (bw * scale - cw) * 0.5f;
        } else {
            scale = cw / bw;
            yOffset = (bh * scale - ch) * 0.5f;
        }

        // 居中
        float dx = clipBounds.centerX() - cw / 2f - xOffset;
        float dy = clipBounds.centerY() - ch / 2f - yOffset;

        // 2. 重置并应用基础变换
        imageMatrix.reset();
        if (useTemplate) {
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(Math.round(dx), Math.round(dy));
        } else {
            float padding_top = 0;
            // On the first layout after loadParams, the top offset is rebuilt from the saved
            // BitmapWidth, BitmapHeight, PaddingTop and TopHeight of every layer, so it does not
            // depend on the other layers' bitmaps.
            if (pendingLayout) {
                ImageOverlay overlay = parent;
                float singleWidth = originBounds.width();
                int currentIndex = this.index;
                // Shared overlay field, reset per call, so it ends holding the sum computed by the
                // last layer laid out.
                overlay.totalHeight = 0f;
                float firstTop = 0f;
                float displayRatio = 1f;
                // Sum the heights and paddings of the layers placed above this one.
                for (ImageLayer2 layer : overlay.layers) {
                    // Takes the first non-zero topHeight found; a layer with topHeight 0 leaves
                    // the test open for the next layer.
                    if (firstTop == 0f) {
                        displayRatio = overlay.displayBounds.width() / overlay.sourceSize.width;
                        firstTop = layer.topHeight * displayRatio;
                    }
                    if (layer.index < currentIndex) {
                        float layerScale = singleWidth / layer.bitmapWidth;
                        float layerPadding = layer.paddingTop * displayRatio;
                        float total = overlay.totalHeight;
                        // Example: column 1000, ratio 0.5, two earlier layers 2000x3000 and
                        // 2000x1000 with paddings 0 and 20: 1500, then 1500 + 500 + 10 = 2010.
                        overlay.totalHeight = layer.bitmapHeight * layerScale + total + layerPadding;
                    }
                }
                padding_top = overlay.totalHeight + firstTop;
            } else {
                // Normal path asks the overlay for this index's offset from the current layout.
                padding_top = parent.computeOffset(this.index, false);
            }
            // Strips fill the column width without cropping: column 1080 and bitmap 2160 give 0.5
            // on both axes.
            float scaleRatio = originBounds.width() / bitmapBounds.width();
            imageMatrix.setScale(scaleRatio, scaleRatio);
            imageMatrix.postTranslate(0, Math.round(padding_top));
        }

        // 3. 更新 clipBounds（考虑 outlineInfo 裁剪）
        RectF mapped = new RectF();
        float widthScale = 0f;
        imageMatrix.mapRect(mapped, this.bitmapBounds);
        if (!useTemplate) {
            // Example: layoutWidth 1000, column 500, paddingLeft 20 gives widthScale 0.5 and left
            // edge 10, measured from x = 0 rather than from mapped.left.
            if (outlineInfo != null && (outlineInfo.paddingLeft != 0 || outlineInfo.paddingRight != 0) && layoutWidth != 0) {
                widthScale = originBounds.width() / layoutWidth;

                mapped.set(outlineInfo.paddingLeft * widthScale, mapped.top, mapped.right - outlineInfo.paddingRight * widthScale, mapped.bottom);
            }
            clipBounds.set(mapped);
        }
        // 4. 应用平移和缩放
        if (pendingLayout) {
            if (Math.abs(translateX) > 0 || Math.abs(translateY) > 0) {
                float scalePreviewWx = mapped.width();
                float scalePreviewWy = mapped.height();
                float scalePreviewX = scalePreviewWx / fitBounds.width();
                float scalePreviewY = scalePreviewWy / fitBounds.height();
                translateX = translateX * scalePreviewX * scaleX;
                translateY = translateY * scalePreviewY * scaleY;
            }
        } else {
            float posX = mapped.centerX();
            float posY = mapped.centerY();
            // Normal path applies zoom here and only flips in the next step; the pending path
            // defers zoom to the next step, so both end with scale times flip.
            imageMatrix.postScale(scaleX, scaleY, posX, posY);
        }

        // 5. 应用缩放和翻转
        float focusX = mapped.centerX();
        float focusY = mapped.centerY();

        if (pendingLayout) {
            // Cleared here so the restore runs once; later calls use computeOffset and the live
            // zoom.
            pendingLayout = false;
            imageMatrix.postScale(
                    scaleX * flipX,
                    scaleY * flipY,
                    focusX,
                    focusY
            );
        } else {
            imageMatrix.postScale(
                    1.0f * flipX,
                    1.0f * flipY,
                    focusX,
                    focusY
            );
        }

        imageMatrix.mapRect(fitBounds, this.bitmapBounds); // 确保fitBounds是最新的
    }

    @Override
    public int getProgress() {
        // Delegates to the shared default, not to fillet.
        return ProgressHelper.getDefaultProgress(this);
    }

    @Override
    public void setMax(int max) {

    }

    @Override
    public void setMin(int min) {

    }

    @Override
    public void setProgress(int value) {
        // Stores the raw slider value, 30 becoming 30.0, which serialize writes as Fillet.
        fillet = value;
        notifyEditor();
    }

    @Override
    public void setState(int state) {
        // Triggers no redraw; callers change the look through notifyEditor or the next draw.
        this.state = state;
    }

    public ExtendTask loadParams(JSONObject jsonObject, ProcessType processType) {
        // Set first so the following setBitmap keeps the restored sizes and the next updateMatrix
        // rebuilds the offset from them.
        pendingLayout = true;
        Uri uri = Uri.parse(jsonObject.getString("IMAGE"));
        this.imageUri = uri;
        ExtendTask plan = new ExtendTask<>(processType, uri);
        JSONArray presetsArray = jsonObject.getJSONArray("PRESETS");
        // Without a PRESETS array no filter results are added and the task carries only the image
        // uri.
        int size = presetsArray == null ? 0 : presetsArray.size();
        for (int i = 0; i < size; i++) {
            JSONObject preset = presetsArray.getJSONObject(i);
            int type = preset.getIntValue("ProcessType");
            FilterResult result = new FilterResult(processType, type);
            result.target = this;
            result.preset = true;
            if (parent != null && parent.context != null) {
                // Device level 1 or higher gets result scale 2, lower gets 1; without a parent
                // context the scale keeps whatever FilterResult sets.
                int lastRatio = DeviceInfo.getLevel(parent.context);
                if (lastRatio >= 1) {
                    result.scale = 2;
                } else {
                    result.scale = 1f;
                }
            }
            result.uri = uri;
            result.applyJson(preset);
            plan.add(result);
        }
        JSONObject params = jsonObject.getJSONObject("Params");
        if (params != null) {
            this.translateX = params.getFloatValue("TranslateX");
            this.translateY = params.getFloatValue("TranslateY");
            this.scaleX = params.getFloatValue("ScaleX");
            this.scaleY = params.getFloatValue("ScaleY");
            this.flipX = params.getFloatValue("FlipX");
            this.flipY = params.getFloatValue("FlipY");
            this.degree = params.getFloatValue("Degree");
            this.fillet = params.getFloatValue("Fillet");
            this.isRegular = params.getBoolean("isRegular");
            this.scaledImageHeight = params.getFloatValue("ScaleImageHeight");
            this.index = params.getIntValue("Index");
            this.paddingTop = params.getFloatValue("PaddingTop");
            this.useTemplate = params.getBooleanValue("IsUseTemplates");
            this.viewBoundsWidth = params.getFloatValue("ViewBoundsWidth");
            this.previewScale = params.getFloatValue("PreviewScale");
            this.bitmapWidth = params.getFloatValue("BitmapWidth");
            this.bitmapHeight = params.getFloatValue("BitmapHeight");
            this.topHeight = params.getFloatValue("TopHeight");
            this.layoutWidth = params.getFloatValue("LayoutWidth");
            // A non-empty Params IMAGE replaces imageUri, but the task and its results keep the
            // top-level uri parsed above.
            String uriString = params.getString("IMAGE");
            if (!TextUtils.isEmpty(uriString)) {
                this.imageUri = Uri.parse(uriString);
            }
            JSONArray originArr = params.getJSONArray("OriginMapViewBounds");
            // Each rect is restored only with exactly four entries in left, top, right, bottom
            // order, matching serialize.
            if (originArr != null && originArr.size() == 4) {
                float left = originArr.getFloatValue(0);
                float top = originArr.getFloatValue(1);
                float right = originArr.getFloatValue(2);
                float bottom = originArr.getFloatValue(3);
                this.originBounds.set(left, top, right, bottom);
            }
            JSONArray fitArr = params.getJSONArray("FitBounds");
            if (fitArr != null && fitArr.size() == 4) {
                float left = fitArr.getFloatValue(0);
                float top = fitArr.getFloatValue(1);
                float right = fitArr.getFloatValue(2);
                float bottom = fitArr.getFloatValue(3);
                this.fitBounds.set(left, top, right, bottom);
            }
            JSONArray clipArr = params.getJSONArray("ClipBounds");
            if (clipArr != null && clipArr.size() == 4) {
                float left = clipArr.getFloatValue(0);
                float top = clipArr.getFloatValue(1);
                float right = clipArr.getFloatValue(2);
                float bottom = clipArr.getFloatValue(3);
                this.clipBounds.set(left, top, right, bottom);
            }
        }
        plan.layer = this;
        return plan;
    }


    public void resetState() {
        // Sets the same fields as resetTransform, then rebuilds the matrix and redraws so the
        // reset shows at once.
        if (imageMatrix != null) {
            this.scaleX = 1;
            this.scaleY = 1;
            this.degree = 0;
            this.flipX = 1;
            this.flipY = 1;
            this.translateX = 0;
            this.translateY = 0;
            this.cropMode = FlipMode.NONE;
            updateMatrix();
            notifyEditor();
        }
    }

    /**
     * Writes the fields that loadParams reads back, under the same key names.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("IMAGE");
        // Needs imageUri, parent and parent.parent set; the binder for this uri, if any, writes
        // its output before Params.
        writer.value(imageUri.toString());
        Binder2 layers = parent.parent.editorModel.getBinder(imageUri);
        if (layers != null) {
            layers.serialize(writer);
        }
        JsonSerializeUtil.writeParameter(writer, "Params", "TranslateX");
        writer.value(this.translateX);
        writer.name("TranslateY");
        writer.value(this.translateY);
        writer.name("ScaleX");
        writer.value(this.scaleX);
        writer.name("ScaleY");
        writer.value(this.scaleY);
        writer.name("FlipX");
        writer.value(this.flipX);
        writer.name("FlipY");
        writer.value(this.flipY);
        writer.name("Fillet");
        writer.value(this.fillet);
        writer.name("Degree");
        writer.value(this.degree);
        writer.name("isRegular");
        writer.value(this.isRegular);
        writer.name("ScaleImageHeight");
        writer.value(this.scaledImageHeight);
        writer.name("Index");
        writer.value(this.index);
        writer.name("PaddingTop");
        writer.value(this.paddingTop);
        writer.name("IsUseTemplates");
        writer.value(this.useTemplate);
        writer.name("ViewBoundsWidth");
        writer.value(this.viewBoundsWidth);
        writer.name("PreviewScale");
        writer.value(previewScale);
        writer.name("BitmapWidth");
        writer.value(bitmapWidth);
        writer.name("BitmapHeight");
        writer.value(bitmapHeight);
        writer.name("TopHeight");
        writer.value(topHeight);
        writer.name("LayoutWidth");
        writer.value(layoutWidth);
        writer.name("OriginMapViewBounds");
        writer.beginArray();
        writer.value(originBounds.left);
        writer.value(originBounds.top);
        writer.value(originBounds.right);
        writer.value(originBounds.bottom);
        writer.endArray();
        writer.name("FitBounds");
        writer.beginArray();
        writer.value(fitBounds.left);
        writer.value(fitBounds.top);
        writer.value(fitBounds.right);
        writer.value(fitBounds.bottom);
        writer.endArray();
        writer.name("ClipBounds");
        writer.beginArray();
        writer.value(clipBounds.left);
        writer.value(clipBounds.top);
        writer.value(clipBounds.right);
        writer.value(clipBounds.bottom);
        writer.endArray();
        // The two closes end the Params object opened through writeParameter and the outer object
        // from beginObject.
        writer.endObject();
        writer.endObject();
    }

    /**
     * Pixel values set by setOutline; borderRadius rounds the mask and the border stroke in draw.
     */
    public int borderRadius = 0;
    public int borderWidth = 0;
    public boolean hasBorder = false;

    public ImageLayer2(ImageOverlay parent, SplicingShape shape) {
        new RectF();
        new RectF();
        new ArrayList<>();
        this.parent = parent;
        this.resources = parent.context.getResources();
        this.shape = shape;
        // Registering itself makes shape changes call onShapeChanged, which refreshes clipBounds
        // and the matrix.
        this.shape.listener = (ShapeElement.Listener) this;
        int base = this.resources.getDimensionPixelSize(R.dimen.editor_sizeDrawIcon);
        // The parent is the listener, which setBitmap casts back to ImageOverlay to count loads.
        listener = parent;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Dashes 5 px on, 15 px off, used by drawOverlay when bit 0x10 is set.
        this.dashEffect = new DashPathEffect(new float[]{5, 15}, 0);
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setStrokeWidth(1);
        this.bitmapPaint.setStyle(Paint.Style.FILL);
        this.bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        this.bitmapPaint.setAntiAlias(true);

        // 32 sets bit 0x20, so no outline shows and pinching is off until the state changes.
        this.state = 32;

        scaleDetector = new ScaleGestureDetector(this.parent.context, this);
        this.borderColor = resources.getColor(R.color.editor_color_bolder);
        // SRC_IN keeps bitmap pixels only where the mask shape was painted in draw's offscreen
        // layer.
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void onDetach() {

    }

    /** Where the template's cell puts this picture (its top in the template), from SplicingSelectObserver. */
    public float offset;
    public float spacing;
    public float templateWidth;
    /** False when the template gave this picture no cell. */
    public boolean hasCell = true;
    /** Follows the overlay's lock. */
    public boolean locked;
    /** The flip parked while the original is compared (EditorTouchListener). */
    public FlipMode editState = FlipMode.NONE;

    /** Held by a long press: its drag preview is up, and the operate panel stays open. */
    public boolean pinned;

    /** The drag of this picture ended (dropped): it is no longer held. */
    public void endDrag() {
        pinned = false;
        // With no parent the flag is cleared but nothing is redrawn until the next draw.
        notifyEditor();
    }
}

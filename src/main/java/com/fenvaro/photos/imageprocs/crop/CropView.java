/*
 * Draws the picture through a matrix that fits it to the view and mirrors and turns it about its
 * centre, then shades everything outside the crop window and outlines the window. The window lives
 * in params as 0..1 fractions. It is mapped to the screen through imageRect, the fitted and
 * unturned picture rectangle that updateTransform sets. Touch drags change the same fractions, and
 * setRatio and keepRatio hold the window to params.ratio. Changes to params.angle or params.mirror
 * appear only after updateTransform runs, and serialize writes params out as JSON.
 */
package com.fenvaro.photos.imageprocs.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.photos.imageprocs.CropRatio;

import java.io.IOException;

import element.EditableLayer;
import l8.Adjustment;
import transform.MirrorMode;

/**
 * Shows the picture fitted in the view, turned by params.angle and mirrored by params.mirror,
 * with a crop window that a finger moves (inside) or resizes (near a corner). The window is kept
 * in params as fractions of the picture, and in the ratio that params.ratio names.
 */
public class CropView extends View implements CropAnglePicker.AngleChangeListener, EditableLayer<Adjustment> {

    /** The crop: window as fractions 0..1 of the picture, angle in degrees, mirror and ratio. */
    public static class CropParams {
        /**
         * Starts as the whole picture; the touch and ratio code keep it within 0..1.
         */
        public final RectF window = new RectF(0f, 0f, 1f, 1f);
        public float angle;
        public MirrorMode mirror = MirrorMode.NONE;
        public CropRatio ratio = CropRatio.Free;
    }

    public final CropParams params = new CropParams();
    public Adjustment image;
    /**
     * The bitmap-to-screen matrix that onDraw uses.
     */
    private final Matrix transform = new Matrix();
    /**
     * The fitted picture in view pixels, before mirror and turn. It stays empty until a bitmap is
     * laid out, and onTouchEvent ignores touches while it is.
     */
    private final RectF imageRect = new RectF();
    /**
     * Scratch for the window in view pixels, refreshed on each draw and at ACTION_DOWN for the
     * corner test.
     */
    private final RectF windowRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private float lastX;
    private float lastY;
    /**
     * The corner from cornerAt while dragging, or -1 when the finger moves the whole window.
     */
    private int dragCorner = -1;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
        // Translucent black laid over the picture outside the window.
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setBitmap(Adjustment image) {
        this.image = image;
        // Until the view has a size, this leaves transform reset; onSizeChanged runs it again.
        updateTransform();
        invalidate();
    }

    /** Fits the picture in the view and applies the angle and mirror around its centre. */
    public void updateTransform() {
        transform.reset();
        Bitmap bitmap = image != null ? image.bitmap : null;
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // The fit scale is the smaller of the two ratios. A 2000x1000 bitmap in a 1000x1000 view
        // gets 0.5 and sits as 1000x500, centred vertically.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        transform.setScale(scale, scale);
        transform.postTranslate(imageRect.left, imageRect.top);
        float cx = imageRect.centerX();
        float cy = imageRect.centerY();
        // Mirror and turn are posted after the fit and act about the fitted centre, so the picture
        // stays centred at any angle.
        if (params.mirror == MirrorMode.HORIZONTAL) {
            transform.postScale(-1f, 1f, cx, cy);
        } else if (params.mirror == MirrorMode.VERTICAL) {
            transform.postScale(1f, -1f, cx, cy);
        }
        transform.postRotate(params.angle, cx, cy);
    }

    /** Sets the window's ratio: the largest window of that ratio, centred on the picture. */
    public void setRatio(CropRatio ratio) {
        params.ratio = ratio;
        Bitmap bitmap = image != null ? image.bitmap : null;
        params.window.set(0f, 0f, 1f, 1f);
        // Free and Origin have 0:0 and keep the full window. If want is below 1, the window is
        // full height with a centred width of want: 0.5 gives left 0.25 and right 0.75. Otherwise
        // it is full width with height 1/want.
        if (bitmap != null && ratio.width > 0 && ratio.height > 0) {
            float want = ratio.ratio() * bitmap.getHeight() / bitmap.getWidth();
            if (want < 1f) {
                params.window.set((1f - want) / 2f, 0f, (1f + want) / 2f, 1f);
            } else {
                float h = 1f / want;
                params.window.set(0f, (1f - h) / 2f, 1f, (1f + h) / 2f);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = image != null ? image.bitmap : null;
        if (bitmap == null || bitmap.isRecycled()) return;
        canvas.drawBitmap(bitmap, transform, null);
        windowOnScreen(windowRect);
        canvas.drawRect(0, 0, getWidth(), windowRect.top, shadePaint);
        canvas.drawRect(0, windowRect.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, windowRect.top, windowRect.left, windowRect.bottom, shadePaint);
        canvas.drawRect(windowRect.right, windowRect.top, getWidth(), windowRect.bottom, shadePaint);
        canvas.drawRect(windowRect, framePaint);
    }

    private void windowOnScreen(RectF out) {
        RectF w = params.window;
        out.set(imageRect.left + w.left * imageRect.width(), imageRect.top + w.top * imageRect.height(),
                imageRect.left + w.right * imageRect.width(), imageRect.top + w.bottom * imageRect.height());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view does not take the gesture.
        if (imageRect.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The screen window is refreshed first so that the corner test uses the current
                // window.
                windowOnScreen(windowRect);
                dragCorner = cornerAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are in picture fractions since the previous event, because lastX and
                // lastY are updated at the end of every event.
                float dx = (x - lastX) / imageRect.width();
                float dy = (y - lastY) / imageRect.height();
                RectF w = params.window;
                if (dragCorner < 0) {
                    // The offset is clamped so the window stays in 0..1: with left at 0.1, a dx of
                    // -0.3 becomes -0.1.
                    dx = Math.max(-w.left, Math.min(1f - w.right, dx));
                    dy = Math.max(-w.top, Math.min(1f - w.bottom, dy));
                    w.offset(dx, dy);
                } else {
                    // Corners 0 and 2 move the left edge, and 1 and 3 move the right. Each edge
                    // stays inside 0..1 and at least 0.05 from the opposite edge.
                    if (dragCorner == 0 || dragCorner == 2) w.left = clamp(w.left + dx, 0f, w.right - 0.05f);
                    else w.right = clamp(w.right + dx, w.left + 0.05f, 1f);
                    if (dragCorner == 0 || dragCorner == 1) w.top = clamp(w.top + dy, 0f, w.bottom - 0.05f);
                    else w.bottom = clamp(w.bottom + dy, w.top + 0.05f, 1f);
                    // The ratio is enforced after both edges have moved, so it can replace the
                    // vertical change of the dragged edge.
                    if (params.ratio.width > 0 && params.ratio.height > 0 && image != null && image.bitmap != null) {
                        keepRatio(w);
                    }
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // Taking every event keeps the move events coming after ACTION_DOWN.
        return true;
    }

    /** 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, or -1 when no corner is near. */
    private int cornerAt(float x, float y) {
        // 48 dp in pixels. At density 2, a touch within 96 px of a corner on both axes picks it;
        // when several corners are near, the lowest index wins.
        float reach = 48f * getResources().getDisplayMetrics().density;
        float[][] corners = {{windowRect.left, windowRect.top}, {windowRect.right, windowRect.top},
                {windowRect.left, windowRect.bottom}, {windowRect.right, windowRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) < reach && Math.abs(y - corners[i][1]) < reach) return i;
        }
        return -1;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /** Sets the dragged corner's height from the window's width so the window keeps params.ratio. */
    private void keepRatio(RectF w) {
        float want = params.ratio.ratio() * image.bitmap.getHeight() / image.bitmap.getWidth();
        boolean fromTop = dragCorner == 0 || dragCorner == 1;
        // Height follows width, measured from the fixed edge. If it would run past the picture
        // edge on the dragged side, height is capped and width shrinks on the dragged side to
        // match. With want 1, width 0.6 and bottom 0.5, dragging a top corner caps h at 0.5 and
        // the width at 0.5.
        float h = w.width() / want;
        float room = fromTop ? w.bottom : 1f - w.top;
        if (h > room) {
            h = room;
            float wd = h * want;
            if (dragCorner == 0 || dragCorner == 2) w.left = w.right - wd;
            else w.right = w.left + wd;
        }
        if (fromTop) w.top = w.bottom - h;
        else w.bottom = w.top + h;
    }

    /** Writes the crop: window fractions, angle, mirror and ratio. */
    public void serialize(JsonWriter writer) throws IOException {
        // Keys are capitalised, and mirror and ratio go out as their enum names.
        writer.beginObject();
        writer.name("Left").value(params.window.left);
        writer.name("Top").value(params.window.top);
        writer.name("Right").value(params.window.right);
        writer.name("Bottom").value(params.window.bottom);
        writer.name("Angle").value(params.angle);
        writer.name("Mirror").value(params.mirror.name());
        writer.name("Ratio").value(params.ratio.name());
        writer.endObject();
    }
}

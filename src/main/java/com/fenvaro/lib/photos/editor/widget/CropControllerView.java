package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imageprocs.crop.CropRatio;

import app.editor.CropCallback;
import app.editor.CropState;
import transform.FlipMode;

/**
 * The crop frame drawn over the image: a window inside imageRect that a drag moves (inside) or
 * resizes (near an edge), while cropping is enabled.
 */
public class CropControllerView extends View implements CropState {
    private static final float MIN_SIZE = 48f;

    /** The crop window; its rect is in view coordinates. */
    public static class CropWindow {
        public final RectF rect = new RectF();
    }

    public boolean cropEnabled;
    /** Where the image lies in the view; the window is kept inside it. */
    public final RectF imageRect = new RectF();
    public final CropWindow cropWindow = new CropWindow();
    /** The window as last committed. */
    public final RectF savedCropRect = new RectF();
    /** The crop being edited and who hears of its changes. */
    public CropFilter.Parameter parameter;
    public CropCallback callback;
    /** The shape the window keeps while it is dragged (the video crop's ratio); Free keeps none. */
    private CropRatio cropRatio = CropRatio.Free;

    private final Paint dim = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private int dragEdges;
    private float lastX;
    private float lastY;

    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;
    private static final int MOVE = 16;

    public CropControllerView(Context context) {
        this(context, null);
    }

    public CropControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3f);
        touchSlop = 24f * context.getResources().getDisplayMetrics().density;
    }

    /** The crop being edited (CropState). */
    @Override
    public CropFilter.Parameter getCurrentParameter() {
        return parameter;
    }

    /** Shows or hides the crop window (CropState). */
    @Override
    public void setCropState(boolean enabled) {
        setCropEnabled(enabled);
    }

    /** Turned on, the frame shows over the picture as the single-image layer shows it, else hides. */
    public void setCropEnabled(boolean enabled) {
        cropEnabled = enabled;
        if (enabled && callback instanceof app.editor.layer.SingleImageView) {
            imageRect.set(((app.editor.layer.SingleImageView) callback).displayBounds);
            refresh();
        }
        setVisibility(enabled ? VISIBLE : GONE);
        invalidate();
    }

    /** Copies the image bounds, which limit the window, into out. */
    public void getCropBounds(RectF out) {
        if (out != null) {
            out.set(imageRect);
        }
    }

    public CropRatio getCropRatio() {
        return cropRatio;
    }

    /**
     * Locks the window to a ratio and makes it the largest window of that shape, centred in the
     * image; Free unlocks it and leaves the window as it is.
     */
    public void applyCropRatio(CropRatio ratio) {
        cropRatio = ratio;
        if (ratio != CropRatio.Free && !imageRect.isEmpty()) {
            float target = aspect(ratio);
            float w = imageRect.width();
            float h = imageRect.height();
            if (w / h > target) {
                w = h * target;
            } else {
                h = w / target;
            }
            cropWindow.rect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                    imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        }
        invalidate();
    }

    /** width / height of a ratio; Origin is the image's own. */
    private float aspect(CropRatio ratio) {
        if (ratio == CropRatio.Origin) {
            return imageRect.width() / imageRect.height();
        }
        return (float) ratio.getWidth() / ratio.getHeight();
    }

    public RectF getLastCropRect() {
        return savedCropRect;
    }

    public RectF getCropRectF() {
        return cropWindow.rect;
    }

    /** Fits the window back into the image after either rect changed, and redraws. */
    public void refresh() {
        RectF r = cropWindow.rect;
        // The part of the window inside the image stays; with none, the window is the whole image.
        if (r.isEmpty() || !r.intersect(imageRect)) {
            r.set(imageRect);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cropEnabled) {
            return;
        }
        RectF r = cropWindow.rect;
        canvas.drawRect(0, 0, getWidth(), r.top, dim);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, r.top, r.left, r.bottom, dim);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dim);
        canvas.drawRect(r, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled) {
            return false;
        }
        RectF r = cropWindow.rect;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = 0;
                if (Math.abs(x - r.left) < touchSlop) dragEdges |= LEFT;
                if (Math.abs(x - r.right) < touchSlop) dragEdges |= RIGHT;
                if (Math.abs(y - r.top) < touchSlop) dragEdges |= TOP;
                if (Math.abs(y - r.bottom) < touchSlop) dragEdges |= BOTTOM;
                if (dragEdges == 0 && r.contains(x, y)) dragEdges = MOVE;
                lastX = x;
                lastY = y;
                return dragEdges != 0;
            case MotionEvent.ACTION_MOVE:
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragEdges = 0;
                reportCrop();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Edits this crop (its turn, flip and stretch); the window stays as the panel left it (a ratio
     * picked just before is kept).
     */
    public void setParameter(CropFilter.Parameter parameter) {
        this.parameter = parameter;
        if (callback != null && parameter != null) {
            // The picture shows the flips made since its last crop was rendered (a rendered crop's
            // flips start again from none): none after a Cancel, the kept ones being in the picture.
            callback.onCropParamsChanged(parameter);
        }
        invalidate();
    }

    /** Whether the crop flips the picture left to right. */
    public boolean getMirror() {
        return parameter != null
                && (parameter.flipMode == FlipMode.HORIZONTAL || parameter.flipMode == FlipMode.BOTH);
    }

    /** The long side, in pixels, that the cropped picture is saved at (the editor's crop size). */
    public int saveImageSize;

    public void setSaveImageSize(int size) {
        this.saveImageSize = size;
    }

    public void setOnCropParamsChangeListener(CropCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the window and the image's bounds in the parameter, both in view coordinates as the
     * panel's OK stores them and CropFilter reads them, and tells the callback.
     */
    private void reportCrop() {
        if (parameter == null || callback == null || imageRect.isEmpty()) {
            return;
        }
        parameter.imageRect.set(imageRect);
        parameter.cropRect.set(cropWindow.rect);
        callback.onCropParamsChanged(parameter);
    }

    /**
     * The window's least side in view px: MIN_SIZE on screen, and no fewer than MIN_SIZE px of the
     * saved picture. Example: an image 800 px long on screen saved at 4000 px keeps at least 48 px.
     */
    private float minSize() {
        float shown = Math.max(imageRect.width(), imageRect.height());
        return saveImageSize > 0 ? Math.min(shown, Math.max(MIN_SIZE, shown * MIN_SIZE / saveImageSize)) : MIN_SIZE;
    }

    private void drag(float dx, float dy) {
        RectF r = cropWindow.rect;
        if (dragEdges == MOVE) {
            dx = Math.max(imageRect.left - r.left, Math.min(imageRect.right - r.right, dx));
            dy = Math.max(imageRect.top - r.top, Math.min(imageRect.bottom - r.bottom, dy));
            r.offset(dx, dy);
            return;
        }
        float min = minSize();
        if ((dragEdges & LEFT) != 0) r.left = Math.max(imageRect.left, Math.min(r.right - min, r.left + dx));
        if ((dragEdges & RIGHT) != 0) r.right = Math.min(imageRect.right, Math.max(r.left + min, r.right + dx));
        if ((dragEdges & TOP) != 0) r.top = Math.max(imageRect.top, Math.min(r.bottom - min, r.top + dy));
        if ((dragEdges & BOTTOM) != 0) r.bottom = Math.min(imageRect.bottom, Math.max(r.top + min, r.bottom + dy));
        keepRatio(r);
    }

    /**
     * With a locked ratio, the dragged window takes the ratio again: a side edge sets the width and
     * the height follows (anchored at the edge not dragged), a top or bottom edge the other way round;
     * a window that no longer fits the image shrinks about its anchor.
     */
    private void keepRatio(RectF r) {
        if (cropRatio == CropRatio.Free) {
            return;
        }
        float target = aspect(cropRatio);
        float w = r.width();
        float h = r.height();
        if ((dragEdges & (LEFT | RIGHT)) != 0) {
            h = w / target;
        } else {
            w = h * target;
        }
        float maxW = (dragEdges & LEFT) != 0 ? r.right - imageRect.left : imageRect.right - r.left;
        float maxH = (dragEdges & TOP) != 0 ? r.bottom - imageRect.top : imageRect.bottom - r.top;
        float fit = Math.min(1f, Math.min(maxW / w, maxH / h));
        w *= fit;
        h *= fit;
        if ((dragEdges & LEFT) != 0) r.left = r.right - w; else r.right = r.left + w;
        if ((dragEdges & TOP) != 0) r.top = r.bottom - h; else r.bottom = r.top + h;
    }
}

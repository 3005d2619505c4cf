package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import videoeditor.trimmer.videoeffects.glitch.R;

public class DetailView extends View {

    public static interface FilterCallback {
    }

    /** The screen that a cut-out view reports its history and saved result to. */
    public static interface OnCutoutViewListener {
    }

    public RectF bounds;
    public int padding = 5;
    public Bitmap bitmap;
    public int contentHeight, contentWidth = 0;
    public float ratio = 1.0f;

    /**
     * Writes the cut-out into originBitmap: a pixel keeps its colour where the selection took it
     * and the rubber did not give it back; the rest turns transparent. destBitmap is the picture
     * with the selected areas cleared (CutoutView.getDrawBitmap), maskBitmap the picture with the
     * rubber's strokes cleared (getEraserBitmap). Masks of another size are scaled to the image.
     * Returns 1 on success, 0 when a bitmap is missing. filter 0 is the plain cut-out, the only
     * one the callers ask for.
     */
    public int nativeApplyFilterPreview(Bitmap originBitmap, Bitmap destBitmap, Bitmap maskBitmap, int width, int height, int filter) {
        if (originBitmap == null || destBitmap == null || width <= 0 || height <= 0) {
            return 0;
        }
        int[] origin = new int[width * height];
        originBitmap.getPixels(origin, 0, width, 0, 0, width, height);
        int[] draw = maskPixels(destBitmap, width, height);
        int[] eraser = maskBitmap == null ? null : maskPixels(maskBitmap, width, height);
        for (int i = 0; i < origin.length; i++) {
            int keep = 255 - (draw[i] >>> 24);
            if (eraser != null) {
                keep = keep * (eraser[i] >>> 24) / 255;
            }
            int alpha = (origin[i] >>> 24) * keep / 255;
            origin[i] = alpha == 0 ? 0 : (alpha << 24) | (origin[i] & 0x00FFFFFF);
        }
        if (!originBitmap.hasAlpha()) {
            originBitmap.setHasAlpha(true);
        }
        originBitmap.setPixels(origin, 0, width, 0, 0, width, height);
        return 1;
    }

    private static int[] maskPixels(Bitmap mask, int width, int height) {
        Bitmap sized = mask.getWidth() == width && mask.getHeight() == height
                ? mask : Bitmap.createScaledBitmap(mask, width, height, true);
        int[] pixels = new int[width * height];
        sized.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    public DetailView(Context context) {
        this(context, null);
    }

    /**
     * Needs at least two pointers in the event.
     */
    public float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Same aspect fit as CutoutBgView, driven by ratio (width over height). With ratio 2 and a
     * 1000x600 area the result is 1000x500.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - padding * 2;
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - padding * 2;

        // A zero or negative height falls back to the width.
        if (heightSize <= 0) {
            heightSize = widthSize;
        }
        if (ratio != 0) {
            if (ratio > 1) {
                contentWidth = widthSize;
                contentHeight = (int) (contentWidth / ratio);

                if (contentHeight > heightSize) {
                    contentHeight = heightSize;
                    contentWidth = (int) (contentHeight * ratio);
                }
            } else if (ratio == 1) {
                contentWidth = contentHeight = widthSize >= heightSize ? heightSize : widthSize;
            } else {
                contentHeight = heightSize;
                contentWidth = (int) (contentHeight * ratio);
                if (contentWidth > widthSize) {
                    contentWidth = widthSize;
                    contentHeight = (int) ((contentWidth * 1) / ratio);
                }
            }
        } else {
            contentWidth = widthSize;
            contentHeight = heightSize;
        }
        // bounds is set only when a bitmap is present, and no matrix is updated.
        if (bitmap != null) {
            bounds = new RectF(0, 0, contentWidth, contentHeight);
        }
        setMeasuredDimension(contentWidth, contentHeight);
    }

    public DetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Replaces the default of 5 with the cutout_padding dimension.
        padding = context.getResources().getDimensionPixelSize(R.dimen.cutout_padding);
    }


}

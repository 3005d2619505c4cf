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

    public RectF bounds;
    public int padding = 5;
    public Bitmap bitmap;
    public int contentHeight, contentWidth = 0;
    public float ratio = 1.0f;

    // Implemented in the "cutoutimage-procs" native library.
    public native int nativeApplyFilterPreview(Bitmap originBitmap, Bitmap destBitmap, Bitmap maskBitmap, int width, int height, int filter);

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

    static {
        // Runs once at class initialization. If the library is missing, an UnsatisfiedLinkError is
        // raised then, before any view is created.
        System.loadLibrary("cutoutimage-procs");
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

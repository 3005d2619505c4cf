package com.fenvaro.lib.photos.editor.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvaro.lib.photos.editor.PhotoEditorCallback;

import app.editor3.ShapeSizeAnimator;

import java.text.DecimalFormat;

/**
 * The floating copy of a collage, poster or splicing cell that follows the finger during a
 * long-press drag. It lies over the whole window; the shape is given in window coordinates and
 * offset is the height above the window's content (status bar) that raw touch points include.
 */
public class ShapeView extends View {
    public float shapeX;
    public float shapeY;
    public int shapeWidth;
    public int shapeHeight;
    public PhotoEditorCallback animationListener;

    private final RectF bounds;
    private final float centerX;
    private final float centerY;
    private final int offset;
    private final float scale;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF drawRect = new RectF();
    private Bitmap bitmap;
    private ShapeCallback shapeCallback;

    /** Told when the finger that drags the preview lifts. */
    public interface ShapeCallback {
        void onRelease();
    }

    public ShapeView(Context context, RectF bounds, float centerX, float centerY, int offset, float scale) {
        super(context);
        this.bounds = new RectF(bounds);
        this.centerX = centerX;
        this.centerY = centerY;
        this.offset = offset;
        this.scale = scale;
        paint.setAlpha(200);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setShapeViewListener(ShapeCallback callback) {
        this.shapeCallback = callback;
    }

    /** Sizes the preview like the cell and centres it on the touch point. */
    public void initLayout() {
        shapeWidth = (int) (bounds.width() * scale);
        shapeHeight = (int) (bounds.height() * scale);
        shapeX = centerX - shapeWidth / 2f;
        shapeY = centerY - shapeHeight / 2f - offset;
    }

    /** Adds the preview over the activity's content. */
    public void show() {
        Context context = getContext();
        if (getParent() == null && context instanceof Activity) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void updateShape(float x, float y, int width, int height) {
        shapeX = x;
        shapeY = y;
        shapeWidth = width;
        shapeHeight = height;
        invalidate();
    }

    /**
     * Moves the preview with the finger. When the finger lifts the listener is told; over a drop
     * target the preview goes at once, elsewhere it shrinks away first.
     */
    public void onDragTouch(MotionEvent event, boolean hasTarget) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                updateShape(event.getRawX() - shapeWidth / 2f, event.getRawY() - shapeHeight / 2f - offset,
                        shapeWidth, shapeHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (shapeCallback != null) {
                    shapeCallback.onRelease();
                }
                if (hasTarget) {
                    dismiss();
                } else {
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.setDuration(200);
                    animator.addUpdateListener(new ShapeSizeAnimator(this, new DecimalFormat("0.00"),
                            -shapeWidth / 20f, -shapeHeight / 20f, shapeWidth / 10f, shapeHeight / 10f));
                    animator.addListener(new ShapeAnimatorListener(this));
                    animator.start();
                }
                break;
            default:
                break;
        }
    }

    public void onAnimationFinished() {
        dismiss();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled() && shapeWidth > 0 && shapeHeight > 0) {
            drawRect.set(shapeX, shapeY, shapeX + shapeWidth, shapeY + shapeHeight);
            canvas.drawBitmap(bitmap, null, drawRect, paint);
        }
    }
}

package com.fenvaro.photos.imageprocs.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.AngleUtils;

/**
 * Draws a rotatable dial above a fixed triangular pointer, with a label every 10 degrees and a dot
 * every 2 degrees, and turns single-finger drags into a straightening angle clamped to plus or
 * minus 45 degrees. onLayout derives the circle's center, radius and pointer from the view size.
 * onTouchEvent updates the angle and rotationMatrix, and onDraw applies that matrix to the dial
 * only. Each angle change is written straight into the listener's CropView params, so the listener
 * must be a CropView.
 */
public class CropAnglePicker extends View {

    /**
     * Degrees, kept between -45 and 45 by onTouchEvent.
     */
    public float angle = 0;

    public Paint paint;
    public float centerX;
    public float centerY;
    public float radius;
    public Matrix rotationMatrix = new Matrix();
    /**
     * Previous touch position, which is the start point for the next move's rotation delta.
     */
    public int lastTouchX;
    public int lastTouchY;
    public Path pointerPath = new Path();
    public AngleChangeListener listener;

    public CropAnglePicker(Context context) {
        super(context);
        initPaint(context);
    }

    public CropAnglePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CropAnglePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public final void initPaint(Context context) {
        context.getResources();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(30.0f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(0.2f);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // The dial is drawn under the rotation matrix; the pointer is drawn after the restore so
        // it stays fixed.
        int count = canvas.save();
        canvas.concat(rotationMatrix);

        int endAngle = 360, increment = 10;
        for (int degree = 0; degree < endAngle; degree += increment) {
            int save = canvas.save();
            canvas.rotate(-degree, centerX, centerY);
            // Labels from 180 upward are shown as negatives, so 190 reads -170 and the dial runs
            // from -180 to 170.
            if (degree < 180) {
                canvas.drawText(String.valueOf(degree), centerX, getHeight() - 96, paint);
            } else {
                canvas.drawText(String.valueOf(degree - 360), centerX, getHeight() - 96, paint);
            }
            canvas.restoreToCount(save);
        }


        for (int degree = 0, limit = 360; degree < limit; degree += 2) {
            float x = centerX + radius * (float) Math.sin(Math.toRadians(degree));
            float y = centerY + radius * (float) Math.cos(Math.toRadians(degree));
            // Every fifth dot, one at each labelled 10 degrees, is drawn larger.
            if (degree % 10 == 0) {
                canvas.drawCircle(x, y, 5, paint);
            } else {

                canvas.drawCircle(x, y, 1, paint);
            }
        }

        canvas.restoreToCount(count);
        canvas.drawPath(pointerPath, paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For example, a 1080 x 400 view gives radius 540 and centerY 400 - 540 - 86 = -226. The
        // circle's bottom then sits at 314, the labels at 304 and the pointer tip at 334.
        int width = right - left;
        int height = bottom - top;
        if (height > width) {
            throw new IllegalStateException("It's part of a circle, so it's wider than taller.");
        }

        int radius = width / 2;
        centerX = radius;
        centerY = height - radius - 86;
        this.radius = centerX;
        pointerPath.reset();
        pointerPath.moveTo(centerX, height - 66);
        pointerPath.lineTo(radius - 15, height - 66 + 15);
        pointerPath.lineTo(radius + 15, height - 66 + 15);
        pointerPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                postInvalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                x = (int) event.getX(1);
                y = (int) event.getY(1);
                break;
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 1) {
                    // The delta is the rotation between the last and current touch around the
                    // center. The sum is wrapped by % 360 and then clamped, so 40 plus a delta of
                    // 8 gives 45.
                    float delta = AngleUtils.calculateRotation(centerX, centerY, lastTouchX, lastTouchY, x, y);
                    angle += delta;
                    angle = angle % 360;
                    if (angle >= 45) {
                        angle = 45;
                    } else if (angle <= -45) {
                        angle = -45;
                    }
                    rotationMatrix.setRotate(angle, centerX, centerY);
                    postInvalidate();
                    if (listener != null) {
                        // Any listener that is not a CropView throws ClassCastException here.
                        CropView view = (CropView) listener;
                        view.params.angle = angle;
                        view.updateTransform();
                        view.postInvalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                postInvalidate();
                break;
        }

        // Stored on every event, touch-down included, so the first move measures from the
        // touch-down point.
        lastTouchX = x;
        lastTouchY = y;
        return true;
    }

    public void setOnAngleChangedListener(AngleChangeListener listener) {
        this.listener = listener;
    }

    public interface AngleChangeListener {
    }
}

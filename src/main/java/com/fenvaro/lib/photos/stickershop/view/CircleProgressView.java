/*
 * Draws a circular progress indicator with three layers: a filled background disc, a full ring
 * underneath, and a clockwise arc from twelve o'clock whose length is progress over maxProgress.
 * Stroke width and arc colour come from layout attributes when given, or else from defaults. The
 * other colours come from resources. Setters update the shared fields, and onDraw recomputes the
 * geometry from the current size on each draw.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import videoeditor.trimmer.videoeffects.glitch.R;

import app.resources2.ViewStyleables;

public class CircleProgressView extends View {
    public int maxProgress = 100;
    public int progress = 0;
    public Paint arcPaint;
    public Paint backgroundPaint;
    public RectF arcBounds;//指定弧的绘制范围
    /**
     * The constructor overwrites this with 10 before any drawing, so the ring never uses this
     * initial value.
     */
    public float strokeWidth = 20;
    /**
     * This is the colour of the full background ring, not of the progress arc; foregroundColor
     * draws the progress.
     */
    public int progressColor;
    public int foregroundColor;

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokeWidth=10;
        foregroundColor=getResources().getColor(R.color.sticker_download_progress_color);
        if (attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewStyleables.resourceIds);
            // Index 1 of the styleable array is the stroke width and index 0 is the arc colour; a
            // missing attribute keeps the default just set.
            strokeWidth=typedArray.getDimension(1,strokeWidth);
            foregroundColor=typedArray.getColor(0, foregroundColor);
            typedArray.recycle();
        }

        arcBounds = new RectF();

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        progressColor = context.getResources().getColor(R.color.sticker_progress_edge_circle_color);
        arcPaint.setColor(progressColor);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        int color = context.getResources().getColor(R.color.sticker_progress_bg_color);
        backgroundPaint.setColor(color);
        backgroundPaint.setStrokeWidth(1);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgressColor() {
        return progressColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Uses the smaller side so the ring stays circular; the square is anchored at the top-left
        // corner, not centred.
        if (width!=height){
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        canvas.drawColor(Color.TRANSPARENT);//设置背景色 透明
        // Insets by half the stroke so the stroke, centred on the bounds, stays inside the view;
        // for a 100 px view with stroke 10 the bounds run from 5 to 95.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = width - strokeWidth / 2;
        arcBounds.bottom = height - strokeWidth / 2;
        canvas.drawCircle(arcBounds.centerX(),arcBounds.centerY(),arcBounds.width()/2,backgroundPaint);
        arcPaint.setColor(progressColor);
        canvas.drawArc(arcBounds, -90, 360, false, arcPaint);
        arcPaint.setColor(foregroundColor);
        // Maps the fraction of maxProgress to degrees: progress 25 of 100 gives 0.25 × 360 = 90, a
        // quarter ring drawn clockwise from -90, which is twelve o'clock.
        float sweep = progress * 1.0F / maxProgress * 360;
        canvas.drawArc(arcBounds, -90, sweep, false, arcPaint);
    }

    /**
     * Neither max setter requests a redraw; the new maximum shows on the next draw, such as the
     * one setProgress triggers.
     */
    public void setMax(int max) {
        this.maxProgress = max;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * Uses postInvalidate so it can be called from a background thread, unlike setProgress.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }
}

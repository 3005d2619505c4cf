/*
 * A ring-shaped progress indicator. The constructor reads the stroke width and foreground color
 * from layout attributes. Each draw fits a square into the view and strokes a full background ring
 * in defaultColor. It then strokes a foreground arc whose sweep is progress divided by
 * maxProgress. The progress setters request a redraw; the color and max setters take effect on the
 * next redraw.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import editor.EditorAttrIds;

public class CircleProgressBar extends View {
    public Paint paint;
    public RectF arcBounds; //ArcShape的外界矩形
    public float strokeWidth = 20; //外层弧形的默认线宽
    public int maxProgress = 100;//弧度最大进度值，默认100
    public int progress = 0;
    public int defaultColor;//背景弧线颜色
    public int paintColor; //前景弧线颜色

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 20;
        paintColor = Color.parseColor("#ffffff");
        defaultColor = Color.parseColor("#ffffff");
        if (attrs != null) {
            // The indices read below are positions in EditorAttrIds.labelAttrIds (four entries),
            // so they must follow that array's order.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, EditorAttrIds.labelAttrIds);
            strokeWidth = typedArray.getDimension(3, strokeWidth);
            paintColor = typedArray.getColor(2, paintColor);
            typedArray.recycle();
        }
        arcBounds = new RectF();
        paint = new Paint();
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getPaintColor() {
        return paintColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Uses the smaller side for both dimensions, anchored at the top-left; a 300x200 view gets
        // a 200x200 ring in its left part.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }
        paint.setAntiAlias(true); //消除锯齿
        paint.setColor(defaultColor);

        canvas.drawColor(Color.TRANSPARENT);

        //画外层大弧形
        paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
        paint.setStyle(Paint.Style.STROKE);
        // Insets the arc by half the stroke so the centred stroke stays inside the square; with
        // stroke 20 and side 200 the bounds are 10..190.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = width - strokeWidth / 2;
        arcBounds.bottom = height - strokeWidth / 2;
        // A start of -90 degrees is twelve o'clock; this pass draws the complete background ring.
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        paint.setColor(paintColor);
        // The float cast avoids integer division; progress 25 of 100 gives 0.25, a 90-degree
        // clockwise sweep.
        float sweepValue = (float) progress / maxProgress;
        canvas.drawArc(arcBounds, -90, sweepValue * 360, false, paint);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setMax(int max) {
        maxProgress = max;
    }

    /**
     * Like setMax, this only stores the value and does not request a redraw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * postInvalidate queues the redraw on the UI thread, so this setter can be called from a
     * background thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}

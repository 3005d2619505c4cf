/*
 * Draws a round filter button in three layers: a filled circle, the icon centred on it, and a
 * stroked arc that starts at the top and shows the progress. Each setter only stores its value and
 * invalidates, so the setters can be called in any order. onDraw reads all the stored values on
 * each pass. The view asks for a 48 dp square unless the parent's measure spec says otherwise.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.editor.EditorCallback;

/**
 * A tune filter's round button: its icon on a circle, ringed by an arc that shows the filter's
 * value against its range (clockwise above zero, anticlockwise in the reverse colour below).
 */
public class ProgressView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private Drawable icon;
    private boolean selected;
    private int maxValue = 100;
    private int progress;
    private int circleBgColor = 0x33FFFFFF;
    private int progressColor = 0xFF2196F3;
    private int reverseProgressColor = 0xFFFF9800;
    private int styleIconColor;
    private EditorCallback.BackgroundColor typeStyle = EditorCallback.BackgroundColor.DEFAULT;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setSelect(boolean select) {
        selected = select;
        invalidate();
    }

    public void setResource(int resId) {
        icon = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setMaxValue(int max) {
        // A floor of 1 keeps the sweep computation in onDraw from dividing by zero.
        maxValue = Math.max(1, max);
        invalidate();
    }

    public void setProgressValue(int value) {
        progress = value;
        invalidate();
    }

    public void setCircleBgColor(int color) {
        circleBgColor = color;
        invalidate();
    }

    public void setReverseProgressColor(int color) {
        reverseProgressColor = color;
        invalidate();
    }

    public void setTypeStyle(EditorCallback.BackgroundColor style) {
        typeStyle = style;
        invalidate();
    }

    public void setStyleIconColor(int color) {
        styleIconColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 48 dp under an unspecified spec, takes an exact size as given, and
        // takes the limit instead if an at-most limit is smaller.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is 1/16 of the shorter side, never below 2 px. The radius is inset by one
        // stroke so the arc stays inside the view; for example, a 96 px view gets a 6 px stroke
        // and a 42 px radius.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 16f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // When selected, the circle uses progressColor at alpha 80; otherwise it uses
        // circleBgColor with that colour's own alpha. setAlpha must follow setColor because
        // setColor replaces the alpha.
        circlePaint.setColor(selected ? progressColor : circleBgColor);
        circlePaint.setAlpha(selected ? 80 : Color.alpha(circleBgColor));
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (icon != null) {
            // The icon is a square 1.2 times the radius wide, centred on the circle.
            int half = (int) (radius * 0.6f);
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            // The icon is tinted only for a non-DEFAULT style with a non-zero icon colour.
            // Otherwise the filter is set to null, so a tint from an earlier draw does not remain.
            icon.setColorFilter(typeStyle != EditorCallback.BackgroundColor.DEFAULT && styleIconColor != 0
                    ? new PorterDuffColorFilter(styleIconColor, PorterDuff.Mode.SRC_IN) : null);
            icon.draw(canvas);
        }
        // A zero value draws no arc at all.
        if (progress != 0) {
            arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            arcPaint.setStrokeWidth(stroke);
            arcPaint.setColor(progress > 0 ? progressColor : reverseProgressColor);
            // The sweep starts at 12 o'clock and equals 360 times the clamped progress divided by
            // maxValue, so positive values run clockwise and negative ones anticlockwise. With max
            // 100, progress -25 sweeps -90 degrees, and 150 is clamped to a full circle.
            canvas.drawArc(arcRect, -90f, 360f * Math.max(-maxValue, Math.min(maxValue, progress)) / maxValue, false, arcPaint);
        }
    }
}

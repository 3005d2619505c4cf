/*
 * Maps values -max..max linearly onto a track inset 10 dp at each end. It draws the track, a
 * filled segment from the centre to the value, and a thumb. Touches set the value from the
 * finger's x through valueAt. The listener gets a start call on down, a change call only when the
 * value differs, and a stop call with the final value on up or cancel. setProgress and setMax
 * clamp the value and change it without telling the listener.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider centred on zero: its value runs from -max to max (a crop angle, a stretch, a shadow
 * offset), and the bar is filled from the centre to the thumb.
 */
public class TextProgressView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * setMax keeps this at 1 or more, because xOf and valueAt divide by it.
     */
    private int max = 100;
    private int progress;
    private OnSeekBarProgressClickListener listener;

    /** Told when the user starts to drag, each value on the way, and when the finger lifts. */
    public interface OnSeekBarProgressClickListener {
        void onProgressChanged(TextProgressView view, int value);

        void onStartTrackingTouch(TextProgressView view, int value);

        void onStopTrackingTouch(TextProgressView view, int value);
    }

    public TextProgressView(Context context) {
        this(context, null);
    }

    public TextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        bgPaint.setColor(0xFF5A5A5A);
        bgPaint.setStrokeWidth(3 * density);
        progressPaint.setColor(0xFF2E7DFF);
        progressPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setSeekBarProgressClickListener(OnSeekBarProgressClickListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        // Re-clamps the current value to the new range; for example, progress 80 becomes 50 after
        // setMax(50).
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the value, kept within -max..max, without telling the listener. */
    public void setProgress(int progress) {
        this.progress = Math.max(-max, Math.min(max, progress));
        invalidate();
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    private float left() {
        return getPaddingLeft() + 10 * density;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 10 * density;
    }

    private float xOf(int value) {
        // Places -max at the left end, 0 in the middle and max at the right end. With left 10,
        // right 210 and max 100, value 50 maps to 10 + 200 * 150 / 200 = 160.
        return left() + (right() - left()) * (value + max) / (2f * max);
    }

    private int valueAt(float x) {
        // A width of at least 1 avoids dividing by zero before layout, when the view has no width
        // yet.
        float width = Math.max(1f, right() - left());
        float fraction = Math.max(0f, Math.min(1f, (x - left()) / width));
        // The fraction is clamped first, so a finger past either end pins the value to -max or
        // max. For example, fraction 0.75 with max 100 gives round(150) - 100 = 50.
        return Math.round(fraction * 2 * max) - max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(left(), cy, right(), cy, bgPaint);
        // The fill runs from the centre toward the thumb, so it extends left of the centre for
        // negative values.
        canvas.drawLine(xOf(0), cy, xOf(progress), cy, progressPaint);
        canvas.drawCircle(xOf(progress), cy, 8 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag once it starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // The start callback carries the value before the touch moves the thumb.
                    listener.onStartTrackingTouch(this, progress);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift position is applied before the stop callback, so that callback carries
                // the final value.
                moveTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this, progress);
                }
                return true;
            default:
                // Other actions, such as a second pointer, get the default View handling.
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        int value = valueAt(x);
        // The equality check keeps a drag that stays on one value from repeating
        // onProgressChanged.
        if (value != progress) {
            setProgress(value);
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        }
    }
}

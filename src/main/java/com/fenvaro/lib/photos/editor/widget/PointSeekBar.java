/*
 * Draws five dots spaced evenly along a line with inset ends, each dot larger than the one before,
 * and paints the one at selectPosition in the select colour. Touch down, move and up each snap to
 * the nearest dot. The listener hears only when the selection actually changes, and it receives
 * valueAt of the new dot. setSelectPosition changes the selection without any callback.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A brush-size picker: a row of dots of growing size on a line, one of them selected. Tapping or
 * sliding picks the nearest dot; the listener gets that dot's size value (5, 15, 25, 35, 45).
 */
public class PointSeekBar extends View {
    public static final int POINT_COUNT = 5;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int selectPosition;
    private OnPointChangedListener listener;

    /** Told the size value of the dot that the user picks. */
    public interface OnPointChangedListener {
        void onPointChanged(int value);
    }

    public PointSeekBar(Context context) {
        this(context, null);
    }

    public PointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(0xFF9E9E9E);
        selectPaint.setColor(0xFF2E7DFF);
    }

    public void setPointSeekBar(OnPointChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /** Selects a dot without telling the listener. */
    public void setSelectPosition(int position) {
        // Clamps to 0..4, so -2 selects the first dot and 9 selects the last.
        selectPosition = Math.max(0, Math.min(POINT_COUNT - 1, position));
        invalidate();
    }

    public void setSelectColor(int color) {
        selectPaint.setColor(color);
        invalidate();
    }

    /** The size value of the dot at position. */
    public static int valueAt(int position) {
        // Maps positions 0..4 to 5, 15, 25, 35 and 45; for example, position 3 gives 35.
        return 10 * position + 5;
    }

    private float pointX(int position) {
        float left = getPaddingLeft() + 12 * density;
        float right = getWidth() - getPaddingRight() - 12 * density;
        // The ends are inset 12 dp so the largest dot is not clipped, and the five dots split the
        // span into four equal gaps. With left 12 and right 212, position 2 sits at 112.
        return left + (right - left) * position / (POINT_COUNT - 1);
    }

    private float radius(int position) {
        // The radius grows 1.5 dp per step, from 3 dp at position 0 to 9 dp at position 4.
        return (3 + 1.5f * position) * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(pointX(0), cy, pointX(POINT_COUNT - 1), cy, linePaint);
        for (int i = 0; i < POINT_COUNT; i++) {
            canvas.drawCircle(pointX(i), cy, radius(i), i == selectPosition ? selectPaint : pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < POINT_COUNT; i++) {
                // The strict less-than keeps the lower index on a tie, so a touch exactly midway
                // between two dots picks the left one.
                if (Math.abs(event.getX() - pointX(i)) < Math.abs(event.getX() - pointX(nearest))) {
                    nearest = i;
                }
            }
            // Reporting only on change means sliding within one dot's zone does not repeat the
            // callback.
            if (nearest != selectPosition) {
                setSelectPosition(nearest);
                if (listener != null) {
                    listener.onPointChanged(valueAt(nearest));
                }
            }
            return true;
        }
        // Other actions, such as cancel or a second pointer, get the default View handling.
        return super.onTouchEvent(event);
    }
}

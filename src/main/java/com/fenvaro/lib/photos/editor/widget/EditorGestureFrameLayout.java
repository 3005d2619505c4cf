package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.editor3.EditorGestureBridge;
import gesture.GestureTracker;

/**
 * Holds the editor canvas and lets two fingers zoom and pan it while canOperate is set. Its
 * children are drawn through transformMatrix and get their touches mapped back through
 * inverseMatrix, so they work in their own coordinates.
 */
public class EditorGestureFrameLayout extends FrameLayout {
    public final Matrix transformMatrix = new Matrix();
    public final Matrix inverseMatrix = new Matrix();
    /** Two-finger zoom and pan are allowed. */
    public boolean canOperate;
    /** The canvas is zoomed or moved. */
    public boolean transformed;
    private final GestureTracker tracker;

    public EditorGestureFrameLayout(Context context) {
        this(context, null);
    }

    public EditorGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracker = new GestureTracker(createBridge());
    }

    /** The listener that carries the tracker's transforms into this layout. */
    protected GestureTracker.TransformListener createBridge() {
        return new EditorGestureBridge(this);
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    /** Ends any zoom or pan and shows the canvas unzoomed. */
    public void resetTransform() {
        tracker.reset();
        transformed = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(transformMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (canOperate && (tracker.isTracking() || event.getPointerCount() >= 2)) {
            boolean starting = !tracker.isTracking();
            boolean consumed = tracker.onTouchEvent(event);
            transformed = tracker.isTransformed();
            if (starting && tracker.isTracking()) {
                // The children lose the finger that they had: their gesture is cancelled.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            if (consumed || tracker.isTracking()) {
                return true;
            }
        }
        MotionEvent mapped = MotionEvent.obtain(event);
        mapped.transform(inverseMatrix);
        boolean handled = super.dispatchTouchEvent(mapped);
        mapped.recycle();
        return handled;
    }
}

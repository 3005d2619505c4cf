/*
 * Watches every touch as it passes down through dispatchTouchEvent, before any child handles it. A
 * first-finger down sets userScrolling and calls onNestedTouchStart; up or cancel clears it and
 * calls onNestedTouchEnd.
 */
package com.fenvaro.videoeditor.widget.view.track;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame around a panel's tracks: userScrolling is true while a finger is on it, and the
 * listener hears when such a touch starts and ends.
 */
public class NestedLayout extends FrameLayout {

    public interface OnNestedTouchListener {
        void onNestedTouchStart();

        void onNestedTouchEnd();
    }

    public boolean userScrolling;
    private OnNestedTouchListener onNestedTouchListener;

    public NestedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNestedTouchListener(OnNestedTouchListener listener) {
        onNestedTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Extra fingers (pointer down/up) fall to default, so only the first down and the final up
        // or cancel toggle the state.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                userScrolling = true;
                if (onNestedTouchListener != null) {
                    onNestedTouchListener.onNestedTouchStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                userScrolling = false;
                if (onNestedTouchListener != null) {
                    onNestedTouchListener.onNestedTouchEnd();
                }
                break;
            default:
                break;
        }
        // Every event still goes on to the normal dispatch: watching here neither consumes nor
        // changes it.
        return super.dispatchTouchEvent(event);
    }
}

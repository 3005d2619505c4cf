/*
 * RecyclerView that can feed itself touch events whose location is replaced by the screen-absolute
 * raw coordinates. setSetLocation turns this on and off.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RawYRecyclerView extends RecyclerView {

    public boolean rawYEnabled = false;

    public RawYRecyclerView(@NonNull Context context) {
        super(context);
    }

    public RawYRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent e) {
        // Works on a copy so the caller's event keeps its own coordinates; the copy is recycled
        // once the superclass has handled it.
        MotionEvent event = MotionEvent.obtain(e);
        int action = event.getAction();
        // Here only move events are rewritten, while onTouchEvent rewrites every action when the
        // flag is on.
        if (action == MotionEvent.ACTION_MOVE) {
            if (rawYEnabled) {
                event.setLocation(e.getRawX(), event.getRawY());
            }
        }
        boolean handled = super.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        MotionEvent event = MotionEvent.obtain(e);
        if (rawYEnabled) {
            event.setLocation(e.getRawX(), event.getRawY());
        }
        boolean handled = super.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    public void setSetLocation(boolean b) {
        rawYEnabled = b;
    }
}

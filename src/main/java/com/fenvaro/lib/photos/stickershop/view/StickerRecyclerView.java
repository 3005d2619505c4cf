/*
 * RecyclerView that follows each gesture from down to up or cancel. It reports taps, long presses
 * and horizontal swipes to an optional listener, and always passes the event on for normal
 * scrolling.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class StickerRecyclerView extends RecyclerView {

    /**
     * Only the two-argument constructor sets this from the system configuration; the gesture
     * checks below use fixed pixel limits.
     */
    public int touchSlop = 0;
    public float downX;
    public float downY;
    public long downTime;
    public StickerTouchListener touchListener;

    public StickerRecyclerView(@NonNull Context context) {
        super(context);
    }

    public StickerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent e) {
        int action = e.getAction();
        int x = 0;
        int y = 0;
        long delta = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Start point and start time of the gesture, compared against on up or cancel.
                downX = e.getX();
                downY = e.getY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                x = (int) (e.getX() - downX);
                y = (int) (e.getY() - downY);
                if ((Math.abs(x) > touchSlop || Math.abs(y) > touchSlop)) {

                }
                break;

            // CANCEL is handled like UP for swipes, but only UP fires tap or long press.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                x = (int) (e.getX() - downX);
                y = (int) (e.getY() - downY);
                delta = System.currentTimeMillis() - downTime;
                // Fires only if the finger moved less than 5 px on each axis. A hold over 600 ms
                // is a long press, one under 200 ms is a tap, and one in between is neither.
                if (action == MotionEvent.ACTION_UP && Math.abs(x) < 5 && Math.abs(y) < 5) {
                    if (touchListener != null) {
                        if (delta > 600) {
                            touchListener.onLongPress();
                        } else if (delta < 200) {
                            touchListener.onTap();
                        }
                    }
                }
                //判断滑动距离是否需要切换页面
                if (touchListener != null) {
                    // A horizontal move beyond 100 px is a swipe: down at 50 and up at 170 gives x
                    // = 120 and onSwipe(true, false), and the reverse gives onSwipe(false, true).
                    // A tap and a swipe cannot both fire, since a tap needs |x| under 5.
                    if (x > 100) {
                        touchListener.onSwipe(true, false);
                    } else if (x < -100) {
                        touchListener.onSwipe(false, true);
                    }
                }
                break;
        }
        // The listener never consumes the event.
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }


    public void setCustomItemClickListener(StickerTouchListener itemClickListener) {
        this.touchListener = itemClickListener;
    }
    public interface StickerTouchListener{
        void onTap();
        void onLongPress();
        void onSwipe(boolean b,boolean b1);

    }
}

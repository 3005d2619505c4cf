/*
 * ViewPager that passes every touch event through unchanged while a background thread tracks the
 * finger's vertical direction from the raw screen Y. Each event's action and raw Y are posted to a
 * handler on that thread, which keeps the up/down state in volatile fields shared with the UI
 * thread. A switch to sliding up calls measureHeights on the callback, and a switch to sliding
 * down runs a TabVisibilityTask on the UI thread. Lifting the finger resets the state. The
 * callback is cast to ShopFragment, so it must be one.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import sticker.shop.TabVisibilityTask;
import sticker.shop.ShopFragment;

import app.util.NetworkUtils;

public class VerticalViewPager extends ViewPager {
    /**
     * These hold the Y where the gesture started, the turning point reached in the current
     * direction, and the latest move position.
     */
    public volatile float downRawY, lastRawY = 0, currentRawY = 0;
    /**
     * Every branch that sets one of these clears the other; both are false until a direction has
     * passed the 50 px threshold.
     */
    public volatile boolean isSlideUp, isSlideDown;
    public HandlerThread handlerThread;
    public Handler handler;
    public SlideCallback callback;


    public VerticalViewPager(Context context) {
        super(context);
    }

    /**
     * Only this constructor starts the tracking thread; with the one-argument constructor handler
     * stays null and events pass through untracked.
     */
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlerThread = new HandlerThread("ViewPager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

    }


    public void resetTouchState() {
        // Drops runnables still queued so that stale events are not applied after the reset.
        handler.removeCallbacksAndMessages(null);
        isSlideUp = false;
        isSlideDown = false;
        currentRawY = 0;
        lastRawY = 0;
        downRawY = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Skip events arriving within 20 ms of the last handled one
        long now = System.currentTimeMillis();
        // lastClickTime is a shared static. Move events within 20 ms still reach the pager, but
        // the tracker never sees them.
        long lastTime = NetworkUtils.lastClickTime;
        if (ev.getAction() == MotionEvent.ACTION_MOVE && lastTime > 0 && now - lastTime < 20) {
            return super.dispatchTouchEvent(ev);
        }
        NetworkUtils.lastClickTime = now;
        if (handler != null) {
            final int action = ev.getAction();
            // Copies the action and raw Y now, since the event may be recycled before the runnable
            // runs.
            final float rawY = ev.getRawY();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (action == MotionEvent.ACTION_DOWN) {
                        downRawY = rawY;
                        lastRawY = downRawY;
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        currentRawY = rawY;
                        Log.e("dsadasda", "mCurrentRawY=" + currentRawY +
                                "  mLastRawY=" + lastRawY +
                                "  mCurrentRawY - mLastRawY=" + (currentRawY - lastRawY) +
                                "  mDownRawY=" + downRawY +
                                "  mIsSlideUp=" + isSlideUp +
                                "  mIsSlideDown=" + isSlideDown);
                        // While sliding up, lastRawY follows the highest point reached, which is
                        // the smallest Y. A move back down by more than 50 px from that point
                        // flips to sliding down: down at 800, up to 700, then back to 760 flips.
                        if (isSlideUp) {
                            if (currentRawY < lastRawY) {
                                lastRawY = currentRawY;
                            } else if (currentRawY - lastRawY > 50) {
                                isSlideDown = true;
                                isSlideUp = false;
                                lastRawY = currentRawY;
                                if (callback != null) {
                                    ((ShopFragment) callback).getActivity().runOnUiThread(new TabVisibilityTask((ShopFragment) callback, 1));
                                }
                            }
                        } else if (isSlideDown) {
                            // Mirror case: lastRawY follows the lowest point reached, and rising
                            // more than 50 px from it flips to sliding up.
                            if (currentRawY > lastRawY) {
                                lastRawY = currentRawY;
                            } else if (lastRawY - currentRawY > 50) {
                                isSlideUp = true;
                                isSlideDown = false;
                                lastRawY = currentRawY;
                                if (callback != null) {
                                    ((ShopFragment) callback).measureHeights();
                                }

                            }

                        } else {
                            // With no direction yet, the move is compared with the down position:
                            // down at 800 and a move to 740 gives 60 > 50, so the state becomes
                            // sliding up.
                            if (downRawY - currentRawY > 50) {
                                isSlideUp = true;
                                isSlideDown = false;
                                lastRawY = currentRawY;
                                if (callback != null) {
                                    ((ShopFragment) callback).measureHeights();
                                }

                            } else if (currentRawY - downRawY > 50) {
                                isSlideDown = true;
                                isSlideUp = false;
                                lastRawY = currentRawY;
                                if (callback != null) {
                                    ((ShopFragment) callback).getActivity().runOnUiThread(new TabVisibilityTask((ShopFragment) callback, 1));
                                }
                            }
                        }

                    } else if (action == MotionEvent.ACTION_UP) {
                        resetTouchState();
                    }
                }
            });

        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Stops the thread and nulls handler so that later events skip tracking.
            resetTouchState();
            handlerThread.quit();
            handler = null;
        }
    }

    @Override
    public void setOffscreenPageLimit(int limit) {
        super.setOffscreenPageLimit(limit);
    }

    public void setCallback(SlideCallback callback) {
        this.callback = callback;
    }

    public interface SlideCallback {
    }
}

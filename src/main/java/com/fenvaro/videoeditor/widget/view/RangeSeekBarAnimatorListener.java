/*
 * Moves one RangeSeekBar thumb in step with a ValueAnimator started by setMode; mode 0 drives the
 * left thumb and any other value drives the right. On each frame the animated int is compared with
 * the current progress; if it differs, the progress is set with a redraw, and a registered
 * listener receives the change and then onStopTrackingTouch. Frames that repeat the current value
 * trigger nothing, so the listener sees each distinct value once.
 */
package com.fenvaro.videoeditor.widget.view;

import android.animation.ValueAnimator;

public final class RangeSeekBarAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * 0 selects the left thumb; any other value selects the right.
     */
    public final int mode;
    public final RangeSeekBar rangeSeekBar;

    public RangeSeekBarAnimatorListener(RangeSeekBar rangeSeekBar, int mode) {
        this.mode = mode;
        this.rangeSeekBar = rangeSeekBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 0:
                RangeSeekBar leftRangeSeekBar = rangeSeekBar;
                long leftProgressAnimationValue = ((Integer) animation.getAnimatedValue()).intValue();
                // The check skips repeated values, which avoids redundant redraws and callbacks.
                if (leftProgressAnimationValue != leftRangeSeekBar.getLeftProgress()) {
                    leftRangeSeekBar.setLeftProgress(leftProgressAnimationValue, true);
                    RangeSeekBar.OnRangeChangedListener listener = leftRangeSeekBar.rangeChangedListener;
                    if (listener != null) {
                        listener.onLeftChanged(leftRangeSeekBar, leftProgressAnimationValue);
                        leftRangeSeekBar.rangeChangedListener.onStopTrackingTouch(leftRangeSeekBar);
                    }
                }
                break;
            default:
                RangeSeekBar rightRangeSeekBar = rangeSeekBar;
                long rightProgressAnimationValue = ((Integer) animation.getAnimatedValue()).intValue();
                if (rightProgressAnimationValue != rightRangeSeekBar.getRightProgress()) {
                    rightRangeSeekBar.setRightProgress(rightProgressAnimationValue, true);
                    RangeSeekBar.OnRangeChangedListener listener = rightRangeSeekBar.rangeChangedListener;
                    if (listener != null) {
                        listener.onRightChanged(rightRangeSeekBar, rightProgressAnimationValue);
                        rightRangeSeekBar.rangeChangedListener.onStopTrackingTouch(rightRangeSeekBar);
                    }
                }
                break;
        }
    }
}

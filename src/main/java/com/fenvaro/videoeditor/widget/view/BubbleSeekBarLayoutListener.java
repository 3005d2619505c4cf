/*
 * On every global layout pass, once the bubble view has a nonzero height, shifts it vertically so
 * its center lines up with the seek view's circle center; a zero-height bubble is left alone.
 */
package com.fenvaro.videoeditor.widget.view;

import android.view.ViewTreeObserver;

public final class BubbleSeekBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BubbleSeekBar seekBar;

    public BubbleSeekBarLayoutListener(BubbleSeekBar bubbleSeekBar) {
        this.seekBar = bubbleSeekBar;
    }

    @Override
    public final void onGlobalLayout() {
        if (seekBar.bubbleView.getHeight() > 0) {
            seekBar.bubbleView.setTranslationY(
                    seekBar.seekView.getCircleCenterY() - seekBar.bubbleView.getHeight() / 2f);
        }
    }
}

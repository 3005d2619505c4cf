/*
 * Moves the owner's coverLayout and coverTop by the same animated Y value on each frame, so both
 * slide as one; the value must be a Float.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;

public class SlidingUpdater implements ValueAnimator.AnimatorUpdateListener{
    public final SplicingCoverFragment owner;
    public SlidingUpdater(SplicingCoverFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        owner.coverLayout.setTranslationY(value);
        owner.coverTop.setTranslationY(value);
    }
}

/*
 * Moves the fragment's bottomPanel and coverTopLayout together by each animated float as
 * translationY; togglePanel uses it to slide the panel back to 0.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;

public class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PosterCoverFragment target;

    public TranslationUpdateListener(PosterCoverFragment target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        this.target.bottomPanel.setTranslationY(animatedValue);
        this.target.coverTopLayout.setTranslationY(animatedValue);
    }
}

/*
 * Copies each animated float from a ValueAnimator onto the alpha of the target's freeImage view,
 * so the animator alone drives that view's fade.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final TypeSwitchDialog target;

    public AlphaUpdateListener(TypeSwitchDialog target) {
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        this.target.freeImage.setAlpha(animatedValue);
    }
}

/*
 * Moves a TypeSwitchDialog's typeSwitchLayout along Y on every animation frame, and on the frame
 * that reaches -offset shows the layout if show is set, or hides it otherwise.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;
import android.view.View;

public class SlideAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final TypeSwitchDialog target;
    public final int offset;
    public final boolean show;

    public SlideAnimatorUpdater(TypeSwitchDialog dialog, int offset, boolean show) {
        this.target = dialog;
        this.offset = offset;
        this.show = show;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedValue = (Float) valueAnimator.getAnimatedValue();
        this.target.typeSwitchLayout.setTranslationY(animatedValue);
        // Exact float match: with offset 200, only a frame valued exactly -200.0f, such as the
        // animator's end value, changes visibility.
        if (animatedValue == (float) (-this.offset)) {
            if (this.show) {
                this.target.typeSwitchLayout.setVisibility(View.VISIBLE);
            } else {
                this.target.typeSwitchLayout.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Copies each animated float onto the target's freeImage alpha and, on a frame whose value is
 * exactly 0, sets that view's visibility from showWhenDone: VISIBLE when true, GONE when false.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;
import android.view.View;

public class AlphaVisibilityListener implements ValueAnimator.AnimatorUpdateListener {
    public final TypeSwitchDialog target;
    public final boolean showWhenDone;

    public AlphaVisibilityListener(TypeSwitchDialog target, boolean showWhenDone) {
        this.target = target;
        this.showWhenDone = showWhenDone;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        this.target.freeImage.setAlpha(animatedValue);
        // This is an exact float comparison, so a run whose frames never land on exactly 0.0
        // leaves visibility as it was.
        if (animatedValue == 0.0f) {
            boolean show = this.showWhenDone;
            TypeSwitchDialog dialog = this.target;
            if (show) {
                dialog.freeImage.setVisibility(View.VISIBLE);
            } else {
                dialog.freeImage.setVisibility(View.GONE);
            }
        }
    }
}

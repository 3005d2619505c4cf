package layer;

import android.animation.ValueAnimator;

import app.editor.layer.SingleImageView;

/**
 * While a newly chosen focus shape is applied, its centre is marked on the picture until the
 * animation ends.
 */
public class FocusUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SingleImageView view;

    public FocusUpdateListener(SingleImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.x = view.touchX;
        view.y = view.touchY;
        view.setShowCrosshair(animation.getAnimatedFraction() < 1f);
    }
}

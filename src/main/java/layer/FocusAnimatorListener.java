package layer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.editor.layer.SingleImageView;

/** Marks the single-image layer as animating while a focus shape is applied, and clears the mark after. */
public class FocusAnimatorListener extends AnimatorListenerAdapter {
    public final SingleImageView view;

    public FocusAnimatorListener(SingleImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.animationRunning = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animationRunning = false;
        view.setShowCrosshair(false);
    }
}

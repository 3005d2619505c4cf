/*
 * Ties a layer's edit and blink flags to an animator's life: on start both go on and the fill is
 * hidden, on end or cancel both go off and the fill returns to alpha 40.
 */
package app.editor.layer;

import android.animation.Animator;

public class AnimatorStateListener implements Animator.AnimatorListener {

    public final PosterLayer layer;

    public AnimatorStateListener(PosterLayer layer) {
        this.layer = layer;
    }

    public void onAnimationStart(Animator animation) {
        layer.editMode = true;
        layer.blinkActive = true;
        layer.fillPaint.setAlpha(0);
    }

    public void onAnimationEnd(Animator animator) {
        layer.editMode = false;
        layer.blinkActive = false;
        layer.fillPaint.setAlpha(40);
        layer.forwardUpdate();
    }

    public void onAnimationCancel(Animator animation) {
        layer.editMode = false;
        layer.blinkActive = false;
        // Unlike onAnimationEnd, no forwardUpdate follows, so the restored alpha waits for a later
        // redraw.
        layer.fillPaint.setAlpha(40);
    }

    public void onAnimationRepeat(Animator animator) {
    }
}

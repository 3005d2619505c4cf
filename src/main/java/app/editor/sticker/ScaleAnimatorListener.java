/*
 * Keeps a StickerItem's scale animation from leaving it larger than it began. On start it sets
 * animating and records the drawn width. On end it compares the width with that record and, if the
 * element grew, scales by the inverse ratio and refreshes. Cancel only clears animating, so no
 * correction is applied then.
 */
package app.editor.sticker;

import android.animation.Animator;

public class ScaleAnimatorListener implements Animator.AnimatorListener {
    public final StickerItem element;

    public ScaleAnimatorListener(StickerItem element) {
        this.element = element;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationCancel(Animator animator) {
        this.element.animating = false;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationEnd(Animator animator) {
        float width = this.element.drawBounds.width();
        StickerItem stickerItem = this.element;
        // Example: a start width of 200 and an end width of 300 give 1.5, so it scales by about
        // 0.667 back to 200; a shrunk element is left as is.
        float f = width / stickerItem.animStartWidth;
        if (f > 1.0f) {
            float f2 = 1.0f / f;
            stickerItem.applyScale(f2, f2, true);
            this.element.refresh();
        }
        this.element.animating = false;
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        this.element.animating = true;
        this.element.animStartWidth = this.element.drawBounds.width();
    }
}

/*
 * Each frame takes the animator's Integer value as tenths, so 12 scales the element by 1.2, then
 * refreshes it.
 */
package app.editor.sticker;

import android.animation.ValueAnimator;

public class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final StickerItem element;

    public ScaleUpdateListener(StickerItem element) {
        this.element = element;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, or this cast throws ClassCastException.
        float f = ((Integer) valueAnimator.getAnimatedValue()).intValue() / 10.0f;
        this.element.scaleBy(f, f);
        this.element.refresh();
    }
}

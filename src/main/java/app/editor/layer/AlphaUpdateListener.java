/*
 * Turns each integer step of a ValueAnimator into the layer fill paint's alpha, then asks the
 * layer to redraw so the fill fades.
 */
package app.editor.layer;

import android.animation.ValueAnimator;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final PosterLayer layer;

    public AlphaUpdateListener(PosterLayer layerContext) {
        layer = layerContext;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        int alpha = (Integer) animation.getAnimatedValue();
        layer.fillPaint.setAlpha(alpha);
        layer.forwardUpdate();
    }
}

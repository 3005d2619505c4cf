/*
 * Moves adContainerC vertically by each animated value; SlideInFragmentListener runs it from the
 * container's height down to 0, which slides the panel up into place.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

public class PanelTranslateListener implements ValueAnimator.AnimatorUpdateListener {

    public final SlideInFragmentListener listener;

    public PanelTranslateListener(SlideInFragmentListener listener){
        this.listener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final float value = (float) animation.getAnimatedValue();
        listener.activity.adContainerC.setTranslationY(value);
    }
}

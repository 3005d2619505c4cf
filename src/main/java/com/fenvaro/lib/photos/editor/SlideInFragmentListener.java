/*
 * Drives a two-step panel swap. Each update slides adContainerB down by the animated value. When
 * that value reaches B's height, a second animator slides adContainerC up from its own height to
 * 0, with PanelTranslateListener moving it and PanelAnimatorListener handling start and end.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

import androidx.fragment.app.Fragment;

public class SlideInFragmentListener implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditorActivity activity;
    public final Fragment fragment;

    public SlideInFragmentListener(PhotoEditorActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Slide the current container out
        float progress = (float) animation.getAnimatedValue();
        activity.adContainerB.setTranslationY(progress);

        // Once it is fully out, slide the next container in
        if (progress == 1.0f * activity.adContainerB.getHeight()) {
            activity.adContainerC.setAlpha(1.0f);
            activity.adContainerC.setTranslationY(activity.adContainerC.getHeight());
            final float panelStart = 1.0f * activity.adContainerC.getHeight();
            final float panelEnd = 0.0f;

            // Start the animation
            ValueAnimator animator = ValueAnimator.ofFloat(panelStart, panelEnd);
            // The duration in ms equals the height in px, so a 400 px panel slides in over 400 ms.
            animator.setDuration((int) panelStart);
            animator.addUpdateListener(new PanelTranslateListener(this));
            animator.addListener(new PanelAnimatorListener(this));
            animator.start();
        }
    }
}

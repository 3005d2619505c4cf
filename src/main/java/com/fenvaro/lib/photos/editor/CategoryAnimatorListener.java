package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

import androidx.fragment.app.Fragment;

/**
 * Slides the main tool bar (bottomContainer) down by each animated value; once it is fully out, the
 * category panel that holds fragment slides up into its place.
 */
public class CategoryAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditorActivity activity;
    public final Fragment fragment;

    public CategoryAnimatorListener(PhotoEditorActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        activity.bottomContainer.setTranslationY(value);
        if (value == activity.bottomContainer.getHeight() * 1.0f) {
            final float start = activity.categoryContainer.getHeight() * 1.0f;
            activity.categoryContainer.setAlpha(1.0f);
            activity.categoryContainer.setTranslationY(start);
            ValueAnimator slideIn = ValueAnimator.ofFloat(start, 0.0f);
            // As many milliseconds as the panel is tall in pixels.
            slideIn.setDuration((long) start);
            slideIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    activity.categoryContainer.setTranslationY((float) animator.getAnimatedValue());
                }
            });
            slideIn.start();
        }
    }
}

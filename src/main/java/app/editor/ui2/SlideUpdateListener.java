/*
 * Moves the list, top and cover layouts of the background panel down by the animated distance on
 * each frame of the slide that hides the panel.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

public class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FreeBackgroundFragment fragment;

    public SlideUpdateListener(FreeBackgroundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
        float value = (Float)animation.getAnimatedValue();
        this.fragment.bgLayout.setTranslationY(value);
        this.fragment.topLayout.setTranslationY(value);
        this.fragment.coverTopLayout.setTranslationY(value);
    }
}

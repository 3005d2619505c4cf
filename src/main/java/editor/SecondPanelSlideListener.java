/*
 * Slides panel B by each animated value. When the value equals B's height exactly, it makes panel
 * E opaque, places E one height below its resting spot, and runs a 400 ms animation that brings
 * E's translation back to 0.
 */
package editor;

import android.animation.ValueAnimator;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public class SecondPanelSlideListener implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditorActivity activity;

    public SecondPanelSlideListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        activity.adContainerB.setTranslationY(value);
        // The follow-up starts only when the value equals the height exactly. For example, an
        // animation from 0 to 120 with B 120 px tall triggers it on the value 120.
        if (value == 1.0f * activity.adContainerB.getHeight()) {
            activity.adContainerE.setAlpha(1.0f);
            // Positive translation shifts E down by its full height, so the second animation moves
            // it up into place.
            activity.adContainerE.setTranslationY(activity.adContainerE.getHeight());
            ValueAnimator animator2 = ValueAnimator.ofFloat(1.0f * activity.adContainerE.getHeight(), 0);
            animator2.setDuration(400);
            animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    activity.adContainerE.setTranslationY((Float) animation.getAnimatedValue());
                }
            });
            animator2.start();
        }
    }
}

package listener;

import android.animation.ValueAnimator;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/**
 * Slides the editor's tool row (adContainerB) down out of view as the animation runs, and fades in
 * the free-collage panel that takes its place.
 */
public class PanelHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final PhotoEditorActivity activity;

    public PanelHeightUpdateListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.adContainerB.setTranslationY(animation.getAnimatedFraction() * activity.adContainerB.getHeight());
        if (activity.adContainerE != null) {
            activity.adContainerE.setAlpha(animation.getAnimatedFraction());
        }
    }
}

package listener;

import android.animation.ValueAnimator;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/**
 * Moves the editor's bottom panel down by each animated value, so a run from 0 to the panel's
 * height slides it out of view, and fades in the free-collage panel that takes its place.
 */
public class PanelHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final PhotoEditorActivity activity;

    public PanelHeightUpdateListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.bottomPanel.setTranslationY((float) animation.getAnimatedValue());
        if (activity.adContainerE != null) {
            activity.adContainerE.setAlpha(animation.getAnimatedFraction());
        }
    }
}

/*
 * Watches the zoom screen's enter transition. When it completes, or is cancelled, the full image
 * from imagePath is loaded into the zoomable view and the animation placeholder is removed.
 */
package app.editor.ui;

import android.transition.Transition;
import android.view.View;

import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;

public class ZoomTransitionListener implements Transition.TransitionListener {

    public final ZoomImageActivity activity;

    public ZoomTransitionListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // The image is loaded only after the animation ends, so the placeholder stays on screen
        // during the transition.
        activity.imageView.setImage(ImageSource.uri(activity.imagePath));
        activity.animView.setVisibility(View.GONE);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        // Once animView is already GONE the swap has been done, so cancel does nothing. This
        // prevents loading the image a second time.
        if (activity.animView.getVisibility() == View.VISIBLE) {
            activity.imageView.setImage(ImageSource.uri(activity.imagePath));
            activity.animView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}

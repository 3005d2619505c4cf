/*
 * Close-button handler for the zoom screen. It swaps the visible views and then ends the activity
 * through the return transition.
 */
package app.editor.ui;

import android.view.View;

import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;

import androidx.core.app.ActivityCompat;

public class ZoomCloseClickListener implements View.OnClickListener {

    public final ZoomImageActivity activity;

    public ZoomCloseClickListener(ZoomImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // With animView showing and the zoomable image hidden, the exit transition animates
        // animView. Below API 21, finishAfterTransition simply finishes.
        activity.imageView.setVisibility(View.INVISIBLE);
        activity.animView.setVisibility(View.VISIBLE);
        ActivityCompat.finishAfterTransition(activity);
    }
}

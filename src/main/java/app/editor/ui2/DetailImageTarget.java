/*
 * Glide target that, once a bitmap loads, writes its pixel width and height into the owning
 * DetailPopup's dimension text as "W x H".
 */
package app.editor.ui2;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class DetailImageTarget extends SimpleTarget {
    public final DetailPopup popup;

    public DetailImageTarget(final DetailPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onResourceReady(final Object resource, final Transition transition) {
        // The cast relies on the request being built with asBitmap(), as DetailPopup builds it.
        final Bitmap image = (Bitmap) resource;
        final int width = image.getWidth();
        final int height = image.getHeight();
        this.popup.dimensionText.setText(width + " x " + height);
    }
}

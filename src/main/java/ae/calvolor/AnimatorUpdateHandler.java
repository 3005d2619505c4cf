/*
 * Relays animator frames as progress updates. Mode 0 copies the CompositionModel's progress into
 * its Lottie CompositionLayer. Mode 1 passes the progress of the AexMetadata's animator to its
 * ProgressListener. When the layer or listener is null, a frame does nothing.
 */
package ae.calvolor;

import android.animation.ValueAnimator;

import app.overlay.AexMetadata;
import com.airbnb.lottie.model.layer.CompositionLayer;
import progress.ProgressListener;

public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    // 0: target is a CompositionModel, 1: target is an AexMetadata.
    public final int mode;
    /**
     * Its type must match mode, because onAnimationUpdate casts it without checking; assigning an
     * object of another type throws ClassCastException on the next frame.
     */
    public Object target;

    public AnimatorUpdateHandler(CompositionModel model) {
        this.mode = 0;
        this.target = model;
    }

    public AnimatorUpdateHandler(AexMetadata metadata) {
        this.mode = 1;
        this.target = metadata;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // Any mode other than 0 takes the AexMetadata branch.
        switch (mode) {
            case 0: {
                CompositionModel model = (CompositionModel) target;
                CompositionLayer list = model.mediaList;
                if (list != null) {
                    list.setProgress(model.getProgress());
                    return;
                }
                return;
            }
            default: {
                AexMetadata metadata = (AexMetadata) target;
                ProgressListener listener = metadata.progressListener;
                if (listener != null) {
                    listener.onProgress(metadata.animator.getProgress());
                    return;
                }
                return;
            }
        }
    }
}

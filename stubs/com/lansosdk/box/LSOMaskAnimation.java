// Stand-in for the video SDK's mask animation (not in the tree): a Lottie composition drawn as a layer's mask
// (no GL renderer here: the drawable is kept for the engine's mask pass).
package com.lansosdk.box;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import java.io.IOException;

public final class LSOMaskAnimation {
    public volatile LottieComposition compositionModel;
    private LottieDrawable drawable;

    static LottieComposition parseComposition(CompositionParser.CompositionModel source) throws IOException {
        return source.parse();
    }

    static void setCompositionModel(LSOMaskAnimation animation, LottieComposition model) {
        animation.compositionModel = model;
    }

    /** Makes the drawable of the parsed composition. */
    static void prepare(LSOMaskAnimation animation) {
        LottieComposition composition = animation.compositionModel;
        if (composition == null) return;
        LottieDrawable drawable = new LottieDrawable();
        drawable.setComposition(composition);
        animation.drawable = drawable;
    }

    /** Lays the mask over the whole frame: the drawable takes the composition's own bounds. */
    static void addDefaultAttachView(LSOMaskAnimation animation) {
        if (animation.drawable != null && animation.compositionModel != null) {
            animation.drawable.setBounds(animation.compositionModel.getBounds());
        }
    }
}

// Stand-in for the video SDK's AE animation layer (its renderer is not in the tree): the composition's second
// layer, an AE (Lottie) composition.
package com.lansosdk.box;

import ae.calvolor.CompositionHolder;

public final class AEJsonLayer {
    final CompositionHolder holder;

    AEJsonLayer(CompositionHolder holder) {
        this.holder = holder;
    }

    long getDurationUs() {
        float rate = holder.getFrameRate();
        return rate > 0 ? (long) (holder.getFrameCount() * 1000000L / rate) : 0L;
    }
}

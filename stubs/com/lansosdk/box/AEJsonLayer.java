// Stand-in for the video SDK's AE animation layer (its renderer is not in the tree): a layer holding an AE (Lottie)
// composition, its frame size and length; it has reached its end once the frame time is at its last frame.
package com.lansosdk.box;

import ae.calvolor.CompositionHolder;

public final class AEJsonLayer extends Layer {
    final CompositionHolder holder;
    /** The composition's frame size. */
    public int jsonWidth;
    public int jsonHeight;

    AEJsonLayer(CompositionHolder holder) {
        super(0);
        this.holder = holder;
    }

    AEJsonLayer(CompositionHolder holder, int width, int height) {
        this(holder);
        jsonWidth = width;
        jsonHeight = height;
    }

    long getDurationUs() {
        float rate = holder.getFrameRate();
        return rate > 0 ? (long) (holder.getFrameCount() * 1000000L / rate) : 0L;
    }

    /** The frame time has reached the composition's last frame. */
    public boolean isRenderEnd() {
        float rate = holder.getFrameRate();
        long frameUs = rate > 0 ? (long) (1000000f / rate) : 0L;
        return currentPtsUs + frameUs >= getDurationUs();
    }
}

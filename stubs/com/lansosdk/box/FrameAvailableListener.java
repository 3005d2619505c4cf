// Stand-in for the video SDK's new-frame callback (not in the tree): a surface layer or a surface decoder has a new
// frame to draw. Each listener takes the one form its source calls: layers call onFrameAvailable(), the surface
// decoder calls onFrameAvailable(layer, ptsUs).
package com.lansosdk.box;

public interface FrameAvailableListener {
    default void onFrameAvailable() {
        onFrameAvailable(null, -1);
    }

    /** layer: the layer that has the frame (null for a decoder); ptsUs: the frame's time, -1 when unknown. */
    default void onFrameAvailable(Layer layer, long ptsUs) {
        onFrameAvailable();
    }
}

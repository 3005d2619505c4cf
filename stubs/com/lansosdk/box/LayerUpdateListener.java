// Stand-in for the video SDK's layer-update callback (not in the tree): a layer has a new frame at timeUs.
package com.lansosdk.box;

public interface LayerUpdateListener {
    void onLayerUpdated(Layer layer, long timeUs);
}

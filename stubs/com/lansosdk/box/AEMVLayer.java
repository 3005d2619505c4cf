// Stand-in for the video SDK's AE MV layer (its renderer is not in the tree): the composition's third layer, a
// colour video with its mask video (MVAsset).
package com.lansosdk.box;

public final class AEMVLayer {
    final MVAsset asset;

    AEMVLayer(MVAsset asset) {
        this.asset = asset;
    }
}

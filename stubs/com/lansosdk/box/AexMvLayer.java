// Stand-in for the video SDK's MV (colour + mask video) layer of an AEx template: a MediaLayer that starts the MV's frame reading (no renderer here).
package com.lansosdk.box;

public class AexMvLayer extends MediaLayer {
    public final MVAsset mvAsset;

    public AexMvLayer(MVAsset mvAsset) {
        super(3);
        this.mvAsset = mvAsset;
        if (mvAsset != null) {
            setupLayer(mvAsset, 0, 0, mvAsset.getDurationUs());
        }
    }

    /** Starts reading the MV's frames. */
    public void startDecode() {
        if (mvAsset != null) {
            mvAsset.start();
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (mvAsset != null) {
            mvAsset.release();
        }
    }
}

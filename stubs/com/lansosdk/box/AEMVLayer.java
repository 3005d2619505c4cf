// Stand-in for the video SDK's AE MV layer (its renderer is not in the tree): a layer holding a colour video with its
// mask video (MVAsset); each frame's RGBA picture (mask as alpha) is uploaded as its texture.
package com.lansosdk.box;

import java.nio.ByteBuffer;

public final class AEMVLayer extends Layer {
    /** ResourceHolder decodes 25 frames a second. */
    private static final long FRAME_INTERVAL_US = 40000L;

    final MVAsset asset;
    /** The colour video's media info. */
    final BoxMediaInfo mainMediaInfo;
    private byte[] frame;

    AEMVLayer(MVAsset asset) {
        super(0);
        this.asset = asset;
        this.mainMediaInfo = new BoxMediaInfo(asset.getColorPath());
        mainMediaInfo.prepare();
    }

    /** The colour and mask videos; no frames when they can't be opened together. */
    AEMVLayer(BoxMediaInfo color, BoxMediaInfo mask) {
        super(0);
        mainMediaInfo = color;
        MVAsset opened = null;
        try {
            opened = new MVAsset(color.filePath, mask.filePath);
            opened.start();
        } catch (Exception e) {
            LSOLog.e("AE MV layer error: " + color.filePath, e);
        }
        asset = opened;
    }

    public boolean isPlayEnd() {
        return currentPtsUs + FRAME_INTERVAL_US >= mainMediaInfo.getDurationUs();
    }

    /** Takes the MV frame of the frame time into the texture; the last one stays while it isn't decoded. */
    public void updateVideoFrame() {
        if (asset == null) {
            return;
        }
        if (frame == null) {
            frame = new byte[asset.width * asset.height * 4];
        }
        if (asset.writeFrame((int) (currentPtsUs / FRAME_INTERVAL_US), frame)) {
            setTextureId(GlUtil.loadTexture(ByteBuffer.wrap(frame), asset.width, asset.height, textureId));
        }
    }
}

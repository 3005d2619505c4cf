// Stand-in for the video SDK's MV layer (its renderer is not in the tree): on each pad frame the MV source's RGBA
// frame for the frame time (colour with the mask as alpha) is uploaded as the layer's texture.
package com.lansosdk.box;

import java.nio.ByteBuffer;

public class MVLayer extends Layer {
    /** ResourceHolder decodes 25 frames a second. */
    private static final long FRAME_INTERVAL_US = 40000L;

    private final MVSource source;
    private byte[] frame;

    public MVLayer(MVSource source, int padWidth, int padHeight, DrawPadUpdateMode mode) {
        super(source.asset != null ? source.asset.width : padWidth, source.asset != null ? source.asset.height : padHeight,
                null, mode);
        if (source.asset == null) {
            throw new IllegalArgumentException("MV files can't be read: " + source.colorPath);
        }
        this.source = source;
        setPadSize(padWidth, padHeight);
        source.asset.start();
    }

    /** Takes the MV frame of the current frame time into the texture; the last one stays while it isn't decoded. */
    public void updatePlayer() {
        MVAsset asset = source.asset;
        if (frame == null) {
            frame = new byte[asset.width * asset.height * 4];
        }
        if (asset.writeFrame((int) (currentPtsUs / FRAME_INTERVAL_US), frame)) {
            setTextureId(GlUtil.loadTexture(ByteBuffer.wrap(frame), asset.width, asset.height, textureId));
        }
    }

    @Override
    public void release() {
        source.asset.release();
        super.release();
    }
}

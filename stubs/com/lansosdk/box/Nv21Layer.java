// Stand-in for the video SDK's NV21 data layer (its renderer is not in the tree): a texture of the data's size,
// turned and mirrored as the camera facing asks; with no frame pushed it stays black.
package com.lansosdk.box;

import java.nio.ByteBuffer;

public final class Nv21Layer extends Layer {
    private final int cameraFacing;
    private final boolean needFlip;

    public Nv21Layer(int width, int height, int cameraFacing, boolean needFlip) {
        super(4);
        this.cameraFacing = cameraFacing;
        this.needFlip = needFlip;
        setSource(null, width, height, Long.MAX_VALUE);
    }

    @Override
    public int start() {
        super.start();
        if (textureId == -1) {
            textureId = GlUtil.loadTexture(ByteBuffer.allocate(originalWidth * originalHeight * 4), originalWidth,
                    originalHeight, -1);
        }
        if (needFlip) setLayerMirror(cameraFacing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, false);
        return 0;
    }
}

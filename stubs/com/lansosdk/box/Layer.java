// Stand-in for the video SDK's drawing layer (its engine is not in the tree): a camera-engine layer (LSOCamLayer)
// that shows one GL texture and tells the render list when it has been added.
package com.lansosdk.box;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class Layer extends LSOCamLayer {
    private final CountDownLatch added = new CountDownLatch(1);
    /** The texture that the layer shows, -1 until it has one. */
    protected int textureId = -1;

    protected Layer(int type) {
        super(type);
    }

    /** Called by the render list once the layer is in it. */
    void onAdded() {
        added.countDown();
    }

    /** Waits up to 2 s for the render thread to add the layer; false when it didn't. */
    public boolean awaitAdded() {
        try {
            return added.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void drawFBO() {
        setLastFilterId(textureId);
        super.drawFBO();
    }

    @Override
    public void release() {
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }
        super.release();
    }
}

// Stand-in for the video SDK's surface layer (its renderer is not in the tree): an external texture with a
// SurfaceTexture that the app draws into; each new frame is latched and the render thread told.
package com.lansosdk.box;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

public final class SurfaceLayer extends Layer {
    private final FrameAvailableListener listener;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private volatile boolean frameReady;

    public SurfaceLayer(int width, int height, FrameAvailableListener listener) {
        super(6);
        this.listener = listener;
        setSource(null, width, height, Long.MAX_VALUE);
    }

    @Override
    public int start() {
        super.start();
        if (surfaceTexture == null) {
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
            textureId = texture[0];
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setDefaultBufferSize(originalWidth, originalHeight);
            surfaceTexture.setOnFrameAvailableListener(st -> {
                frameReady = true;
                if (listener != null) listener.onFrameAvailable();
            });
            surface = new Surface(surfaceTexture);
        }
        return 0;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    /** Whether the surface exists (the layer has started). */
    public boolean isReady() {
        return surface != null;
    }

    /** Latches the newest frame into the texture (render thread). */
    public void updateFrame() {
        if (frameReady && surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            frameReady = false;
        }
    }

    @Override
    public void drawFBO() {
        updateFrame();
        super.drawFBO();
    }

    @Override
    public void release() {
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
        super.release();
    }
}

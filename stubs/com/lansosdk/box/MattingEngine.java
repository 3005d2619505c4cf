// Stand-in for the video SDK's GPU matting engine (not in the tree): samples the texture at the model's size,
// runs it through AiMattingSegmenter and uploads the mask as a texture; with no model the mask stays -1 (none).
package com.lansosdk.box;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public final class MattingEngine {
    private final AiMattingSegmenter segmenter = new AiMattingSegmenter();
    private FrameBuffer sampleBuffer;
    private MattingRenderer sampler;
    private int maskTexture = -1;
    private boolean ready;

    public MattingEngine() {
        this(false);
    }

    public MattingEngine(boolean npuMode) {
        segmenter.initModel(npuMode);
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** The mask texture of the frame in textureId (model size), or the last one / -1 when none is made. */
    public int segment(boolean external, int textureId, float[] texMatrix, int width, int height) {
        int w = segmenter.getModelWidth();
        int h = segmenter.getModelHeight();
        if (sampleBuffer == null) {
            sampleBuffer = new FrameBuffer(w, h);
            sampler = new MattingRenderer(textureId, external, false, w, h);
            sampler.init();
        }
        sampleBuffer.bind();
        sampler.draw();
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GlUtils.bindFramebuffer(0);
        byte[] pixels = new byte[w * h * 4];
        rgba.get(pixels);
        byte[] mask = segmenter.segment(pixels);
        if (mask == null || mask.length < w * h) return maskTexture;
        int step = mask.length / (w * h);
        byte[] alpha = new byte[w * h * 4];
        for (int i = 0; i < w * h; i++) {
            byte a = mask[i * step];
            alpha[i * 4] = a;
            alpha[i * 4 + 1] = a;
            alpha[i * 4 + 2] = a;
            alpha[i * 4 + 3] = (byte) 0xff;
        }
        maskTexture = GlUtil.loadTexture(ByteBuffer.wrap(alpha), w, h, maskTexture);
        return maskTexture;
    }

    public void release() {
        ready = false;
        segmenter.release();
        if (sampler != null) sampler.release();
        if (sampleBuffer != null) sampleBuffer.release();
        if (maskTexture != -1) GlUtil.deleteTexture(maskTexture);
        sampler = null;
        sampleBuffer = null;
        maskTexture = -1;
    }
}

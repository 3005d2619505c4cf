// Stand-in for the video SDK's keyed green-screen layer (its renderer is not in the tree): shows the frames that a
// GreenMattingTask wrote, looping at their frame rate (layer type 12).
package com.lansosdk.box;

import java.nio.ByteBuffer;

public final class GreenImageLayer extends Layer {
    private final FrameSource frames;
    private final byte[] pixels;
    private long startMs = -1;

    public GreenImageLayer(GreenMattingTask task) {
        super(12);
        frames = new FrameSource(task.folder, GreenMattingTask.FRAME_RATE);
        pixels = new byte[Math.max(frames.getWidth() * frames.getHeight() * 4, 4)];
        setSource(task.folder, frames.getWidth(), frames.getHeight(), frames.getDurationUs());
    }

    @Override
    public void drawFBO() {
        long now = System.currentTimeMillis();
        if (startMs < 0) startMs = now;
        long durationUs = Math.max(frames.getDurationUs(), 1L);
        if (frames.readFrame((now - startMs) * 1000L % durationUs, pixels)) {
            textureId = GlUtil.loadTexture(ByteBuffer.wrap(pixels), frames.getWidth(), frames.getHeight(), textureId);
        }
        super.drawFBO();
    }
}

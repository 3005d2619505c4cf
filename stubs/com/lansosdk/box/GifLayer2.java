// Stand-in for the video SDK's GIF layer of the camera engine (its renderer is not in the tree): draws the GIF's
// frame for the time since the layer started (looping when asked) into a GL texture.
package com.lansosdk.box;

import java.nio.ByteBuffer;

public final class GifLayer2 extends Layer {
    private final GifDecoder2 decoder;
    private final byte[] pixels;
    private long startMs = -1;
    private boolean loop;

    public GifLayer2(String gifPath) {
        super(2);
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(gifPath, options);
        int width = Math.max(options.outWidth, 1);
        int height = Math.max(options.outHeight, 1);
        decoder = new GifDecoder2(gifPath, width, height);
        pixels = new byte[width * height * 4];
        setSource(gifPath, width, height, Long.MAX_VALUE);
    }

    @Override
    public void setLooping(boolean isLoop) {
        super.setLooping(isLoop);
        loop = isLoop;
    }

    @Override
    public void drawFBO() {
        long now = System.currentTimeMillis();
        if (startMs < 0) startMs = now;
        long timeUs = (now - startMs) * 1000L;
        long durationUs = decoder.getDurationUs();
        if (!loop && durationUs > 0 && timeUs >= durationUs) timeUs = durationUs - 1;
        if (decoder.readFrame(pixels, timeUs)) {
            textureId = GlUtil.loadTexture(ByteBuffer.wrap(pixels), originalWidth, originalHeight, textureId);
        }
        super.drawFBO();
    }

    @Override
    public void release() {
        decoder.release();
        super.release();
    }
}

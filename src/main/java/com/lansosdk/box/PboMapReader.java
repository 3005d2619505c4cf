/*
 * Reads the framebuffer asynchronously through two OpenGL ES 3.0 pixel-pack buffers used in turn.
 * Each mapPixels call starts a readPixels into one buffer, maps the other one, which holds the
 * previous call's pixels, and then swaps their roles. Results therefore lag one call behind, and
 * the first call returns null. Rows are padded to 128 bytes: width 1000 gives 4000 bytes, aligned
 * up to 4096, so the read width is 1024 pixels.
 */
package com.lansosdk.box;

import android.opengl.GLES30;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * 使用pbo进行异步读取.
 */
public final class PboMapReader {
    private final int bytesPerPixel = 4;
    private int height;       //高度.
    private int stride;       //宽度字节对齐值.
    private int size;         //对齐后的字节大小.
    private IntBuffer pboIds = null;
    private int readIndex = 0;
    private int writeIndex = 1;
    private boolean firstFrame = true;

    /**
     * 传递的宽度和高度,无需事先进行对齐.
     *
     * @param w w
     * @param h h
     */
    public PboMapReader(int w, int h) {
        this.height = h;
        this.firstFrame = true;

        this.stride = ((w * bytesPerPixel) + 127) & ~127;  //按128字节对齐.
        this.size = this.stride * this.height;
        pboIds = IntBuffer.allocate(2);
        GLES30.glGenBuffers(2, pboIds);

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(0));
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, size, null, GLES30.GL_DYNAMIC_READ);

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
        GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, size, null, GLES30.GL_DYNAMIC_READ);

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
    }

    private void swapBuffers() {
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        int swapTmp = this.readIndex;
        this.readIndex = this.writeIndex;
        this.writeIndex = swapTmp;
    }

    /**
     * return null表示数据不可用.
     * 或者读取的byte数组.
     *
     * @return 读取的byte数组
     */
    public final ByteBuffer mapPixels() {

        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));
        GlViewport.readPixels(this.stride / 4, this.height);

        if (firstFrame) {
            swapBuffers();
            firstFrame = false;
            return null;
        }
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(writeIndex));
        ByteBuffer outData = ((ByteBuffer) GLES30.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, this.size, GLES30.GL_MAP_READ_BIT));
        ByteBuffer pixels = null;
        if (outData != null) {
            // The mapped range is copied into a new direct buffer because the mapping is no longer
            // valid after glUnmapBuffer.
            pixels = ByteBuffer.allocateDirect(this.size).order(outData.order());
            pixels.put(outData);
            pixels.flip();
        }
        GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);

        swapBuffers();
        return pixels;
    }
}

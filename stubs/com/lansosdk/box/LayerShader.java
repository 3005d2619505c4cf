// Stand-in for the video SDK's native shader/decoder bridge (its library is not in the tree): GLES20 calls,
// pixel-format conversions in Java, and frame decoding through MediaMetadataRetriever.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class LayerShader {

    private static final String VERTEX =
            "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nuniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n"
                    + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n";
    private static final String FRAGMENT_2D =
            "precision mediump float;\nvarying vec2 vTextureCoord;\nuniform sampler2D sTexture;\n"
                    + "void main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    private static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";

    /** An open decoder: the retriever, where it is and how far it goes. */
    private static final class Decoder {
        MediaMetadataRetriever retriever;
        long durationUs;
        long frameIntervalUs;
        long positionUs;
        boolean ended;
    }

    private static final Map<Long, Decoder> DECODERS = new HashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private LayerShader() {
    }

    public static void init() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void setup() {
        init();
    }

    public static void release() {
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public static void releaseShader() {
        release();
    }

    private static boolean clear(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        return GLES20.glGetError() == GLES20.GL_NO_ERROR;
    }

    /** Clears the target in the given colour; mode names the caller's pass and is not needed here. */
    public static boolean beginFrame(float red, float green, float blue, float alpha, int mode) {
        return clear(red, green, blue, alpha);
    }

    public static boolean beginFrame() {
        return clear(0f, 0f, 0f, 0f);
    }

    public static boolean beginDraw(float red, float green, float blue, float alpha, int mode) {
        return clear(red, green, blue, alpha);
    }

    public static boolean begin(float red, float green, float blue, float alpha, int mode) {
        return clear(red, green, blue, alpha);
    }

    public static boolean prepareFrame(float red, float green, float blue, float alpha, int mode) {
        return clear(red, green, blue, alpha);
    }

    public static boolean prepareDraw(float red, float green, float blue, float alpha, int mode) {
        return clear(red, green, blue, alpha);
    }

    public static void setupRenderState(int red, int green, int blue, int alpha, int mode) {
        clear(red, green, blue, alpha);
    }

    public static void endFrame() {
        GLES20.glFlush();
    }

    public static void endDraw() {
        GLES20.glFlush();
    }

    public static void finishFrame() {
        GLES20.glFlush();
    }

    public static void finishDraw() {
        GLES20.glFlush();
    }

    public static void end() {
        GLES20.glFlush();
    }

    public static void endPass() {
        GLES20.glFlush();
    }

    public static void drawArrays(int count) {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
    }

    /** Program for 2D textures. */
    public static int vxo1() {
        return GlUtil.createProgram(VERTEX, FRAGMENT_2D);
    }

    /** Program for external (camera/decoder) textures. */
    public static int vxo2() {
        return GlUtil.createProgram(VERTEX, FRAGMENT_OES);
    }

    public static int vf1() {
        return GlUtil.createProgram(VERTEX, FRAGMENT_2D);
    }

    public static int vf2() {
        return GlUtil.createProgram(VERTEX, FRAGMENT_OES);
    }

    /** Reads size bytes of the bound pixel-pack buffer into out. */
    public static void copyFromBuffer(int size, byte[] out) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocateDirect(size);
        GLES20.glReadPixels(0, 0, 1, size / 4, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        buffer.get(out, 0, Math.min(size, out.length));
    }

    /** NV21 (Y plane, then interleaved VU) to I420 (Y, U, V planes). */
    public static void slice120(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
        copyLuma(src, srcStride, dst, dstStride, width, height);
        splitChroma(src, srcStride, dst, dstStride, width, height, true);
    }

    /** NV12 (Y plane, then interleaved UV) to I420. */
    public static void slice5(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
        copyLuma(src, srcStride, dst, dstStride, width, height);
        splitChroma(src, srcStride, dst, dstStride, width, height, false);
    }

    private static void copyLuma(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
        for (int y = 0; y < height; y++) {
            System.arraycopy(src, y * srcStride, dst, y * dstStride, width);
        }
    }

    private static void splitChroma(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height,
                                    boolean vFirst) {
        int srcChroma = srcStride * height;
        int uPlane = dstStride * height;
        int vPlane = uPlane + (dstStride / 2) * (height / 2);
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int s = srcChroma + y * srcStride + x * 2;
                byte first = src[s];
                byte second = src[s + 1];
                int d = y * (dstStride / 2) + x;
                dst[uPlane + d] = vFirst ? second : first;
                dst[vPlane + d] = vFirst ? first : second;
            }
        }
    }

    /** Copies rows bottom-up: flips an RGBA image read from GL the right way up. */
    public static void RN3(byte[] src, int srcStride, byte[] dst, int dstStride, int width, int height) {
        int rowBytes = width * 4;
        for (int y = 0; y < height; y++) {
            System.arraycopy(src, (height - 1 - y) * srcStride, dst, y * dstStride, rowBytes);
        }
    }

    /** RGBA to a Y plane and an interleaved UV (NV12) plane, BT.601. */
    public static void RN12(byte[] rgba, int stride, int width, int height, byte[] yPlane, byte[] uvPlane) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * stride + x * 4;
                int r = rgba[i] & 0xff, g = rgba[i + 1] & 0xff, b = rgba[i + 2] & 0xff;
                yPlane[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = (y / 2) * width + x;
                    uvPlane[uv] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    uvPlane[uv + 1] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    /** Opens a decoder on the file; 0 when it can't be read. */
    public static long fox1(String path) {
        if (path == null || !new File(path).exists()) {
            return 0L;
        }
        Decoder decoder = new Decoder();
        try {
            decoder.retriever = new MediaMetadataRetriever();
            decoder.retriever.setDataSource(path);
            String duration = decoder.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            decoder.durationUs = duration == null ? 0L : Long.parseLong(duration) * 1000L;
        } catch (RuntimeException e) {
            LSOLog.e("open decoder error. ", e);
            return 0L;
        }
        String rate = decoder.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        float fps = 25f;
        try {
            if (rate != null) {
                fps = Float.parseFloat(rate);
            }
        } catch (NumberFormatException ignored) {
        }
        decoder.frameIntervalUs = (long) (1000000f / (fps > 0 ? fps : 25f));
        long handle = NEXT_HANDLE.getAndIncrement();
        synchronized (DECODERS) {
            DECODERS.put(handle, decoder);
        }
        return handle;
    }

    /** Closes a decoder. */
    public static void fox3(long handle) {
        Decoder decoder;
        synchronized (DECODERS) {
            decoder = DECODERS.remove(handle);
        }
        if (decoder != null && decoder.retriever != null) {
            try {
                decoder.retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Whether the decoder has passed its last frame. */
    public static boolean fox4(long handle) {
        Decoder decoder;
        synchronized (DECODERS) {
            decoder = DECODERS.get(handle);
        }
        return decoder == null || decoder.ended;
    }

    /**
     * Decodes the primary's next frame (or the frame at seekUs when it is not negative) into pixels as ARGB,
     * scaled to the buffer's size when it holds another frame size; returns its time in us, or -1.
     */
    public static long fox22(long primary, long secondary, long seekUs, int[] pixels) {
        Decoder decoder;
        synchronized (DECODERS) {
            decoder = DECODERS.get(primary);
        }
        if (decoder == null || decoder.ended) {
            return -1L;
        }
        long timeUs = seekUs >= 0 ? seekUs : decoder.positionUs;
        if (timeUs >= decoder.durationUs) {
            decoder.ended = true;
            return -1L;
        }
        Bitmap frame = decoder.retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        decoder.positionUs = timeUs + decoder.frameIntervalUs;
        if (frame == null) {
            return -1L;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (width * height > pixels.length) {
            float scale = (float) Math.sqrt(pixels.length / (double) (width * height));
            width = Math.max(1, (int) (width * scale));
            height = Math.max(1, (int) (height * scale));
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        return timeUs;
    }

    /**
     * As fox22, but the frame goes into out as NV12 (a Y plane, then interleaved UV), scaled down to fit out when
     * it is larger; returns its time in us, or -1.
     */
    static long readNv12(long handle, long seekUs, byte[] out) {
        Decoder decoder;
        synchronized (DECODERS) {
            decoder = DECODERS.get(handle);
        }
        if (decoder == null || decoder.ended) {
            return -1L;
        }
        long timeUs = seekUs >= 0 ? seekUs : decoder.positionUs;
        if (timeUs >= decoder.durationUs) {
            decoder.ended = true;
            return -1L;
        }
        Bitmap frame = decoder.retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        decoder.positionUs = timeUs + decoder.frameIntervalUs;
        if (frame == null) {
            return -1L;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (width * height * 3 / 2 > out.length) {
            float scale = (float) Math.sqrt(out.length * 2 / 3.0 / (width * height));
            width = Math.max(2, (int) (width * scale) & ~1);
            height = Math.max(2, (int) (height * scale) & ~1);
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        width &= ~1;
        height &= ~1;
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            rgba[i * 4] = (byte) (argb[i] >> 16);
            rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
            rgba[i * 4 + 2] = (byte) argb[i];
            rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
        }
        byte[] uvPlane = new byte[width * height / 2];
        RN12(rgba, width * 4, width, height, out, uvPlane);
        System.arraycopy(uvPlane, 0, out, width * height, uvPlane.length);
        return timeUs;
    }

    /** Reads up to length bytes of the file, from byte offset on, into data; returns the bytes read or -1. */
    public static int fox5(String path, byte[] data, int length, int offset) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            return file.read(data, 0, length);
        } catch (IOException e) {
            LSOLog.e("read file data error. ", e);
            return -1;
        }
    }

    /** Reads width x height frame bytes of the file into data; returns the bytes read or -1. */
    public static int fox51(String path, byte[] data, int length, int count, int width, int height, int offset) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(offset);
            return file.read(data, 0, Math.min(length, count));
        } catch (IOException e) {
            LSOLog.e("read frame data error. ", e);
            return -1;
        }
    }

    /** Appends the bytes to the file. */
    public static int fox57(String path, byte[] data, int length) {
        return writeBytes(path, data, length, true);
    }

    private static int writeBytes(String path, byte[] data, int length, boolean append) {
        try (FileOutputStream out = new FileOutputStream(path, append)) {
            out.write(data, 0, length);
            return length;
        } catch (IOException e) {
            LSOLog.e("write file data error. ", e);
            return -1;
        }
    }
}

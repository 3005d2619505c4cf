// Stand-in for the video SDK's small helpers of the AEx player: time units, sizes, bit rate, sleeps and the render thread's registry.
package com.lansosdk.box;

import android.opengl.GLES20;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BoxUtils {
    private static final Set<String> RENDER_THREADS = ConcurrentHashMap.newKeySet();

    private BoxUtils() {
    }

    public static float toSeconds(long us) {
        return ScaleUtil.microsToSeconds(us);
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static void sleep(int ms) {
        ScaleUtil.sleepMs(ms);
    }

    /** A codec-friendly size: rounded up to a multiple of 16. */
    public static int alignSize(int size) {
        return ScaleUtil.alignTo16Ceil(size);
    }

    public static int getSuggestBitrate(int pixels) {
        return ScaleUtil.getBitrateMid(pixels);
    }

    public static void registerThread(String name) {
        RENDER_THREADS.add(name);
    }

    public static void unregisterThread(String name) {
        RENDER_THREADS.remove(name);
    }

    /** GLES 2 works on the current context. */
    public static boolean isGlSupported() {
        return GLES20.glGetString(GLES20.GL_VERSION) != null;
    }

    public static void logGlUnsupported() {
        LSOLog.e("OpenGL ES 2.0 is not available on this thread.");
    }
}

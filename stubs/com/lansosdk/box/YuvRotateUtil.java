// Stand-in for the video SDK's native pixel helpers (not in the tree), under the nested name that the callers
// use: frame reads and frame files in Java.
package com.lansosdk.box;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class YuvRotateUtil {
    private YuvRotateUtil() {
    }

    public static final class AexJsonLoader {
        private AexJsonLoader() {
        }

        /**
         * Reads a frame of a LayerShader decoder into data as NV12: the one at timeUs when it is not negative,
         * else the next; returns its time in us, or -1 at the end.
         */
        public static long readFrame(long handle, long timeUs, byte[] data) {
            return LayerShader.readNv12(handle, timeUs, data);
        }

        /** Writes ARGB pixels to a new file as R, G, B, A bytes (the order GL reads RGBA in); false on an error. */
        public static boolean writeToFile(String path, int[] argb) {
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
                byte[] rgba = new byte[argb.length * 4];
                for (int i = 0; i < argb.length; i++) {
                    int c = argb[i];
                    rgba[i * 4] = (byte) (c >> 16);
                    rgba[i * 4 + 1] = (byte) (c >> 8);
                    rgba[i * 4 + 2] = (byte) c;
                    rgba[i * 4 + 3] = (byte) (c >>> 24);
                }
                out.write(rgba);
                return true;
            } catch (IOException e) {
                LSOLog.e("write frame file error: " + path, e);
                return false;
            }
        }
    }
}

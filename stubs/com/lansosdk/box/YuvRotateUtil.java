// Stand-in for the video SDK's native pixel helpers (not in the tree), under the nested name that the callers
// use: frame reads, frame files, RGBA to NV12, and I420 rotations and crops in Java.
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
    

        /** RGBA rows of stride bytes to a Y plane and an interleaved UV (NV12) plane. */
        public static void rgbaToNv12(byte[] rgba, int stride, int width, int height, byte[] yPlane, byte[] uvPlane) {
            LayerShader.RN12(rgba, stride, width, height, yPlane, uvPlane);
        }

        /** Rotates an I420 frame (Y, U, V planes) of width x height by 90 degrees clockwise. */
        public static void rotate90(byte[] src, byte[] dst, int width, int height) {
            rotatePlanes(src, dst, width, height, 90);
        }

        public static void rotate180(byte[] src, byte[] dst, int width, int height) {
            rotatePlanes(src, dst, width, height, 180);
        }

        public static void rotate270(byte[] src, byte[] dst, int width, int height) {
            rotatePlanes(src, dst, width, height, 270);
        }

        /** Copies the cropWidth x cropHeight window at (x, y) of an I420 frame of width x height. */
        public static void crop(byte[] src, byte[] dst, int width, int height, int x, int y, int cropWidth,
                                int cropHeight) {
            int srcOffset = 0;
            int dstOffset = 0;
            for (int plane = 0; plane < 3; plane++) {
                int div = plane == 0 ? 1 : 2;
                int w = width / div, cw = cropWidth / div, ch = cropHeight / div, px = x / div, py = y / div;
                for (int row = 0; row < ch; row++) {
                    System.arraycopy(src, srcOffset + (py + row) * w + px, dst, dstOffset + row * cw, cw);
                }
                srcOffset += w * (height / div);
                dstOffset += cw * ch;
            }
        }

        private static void rotatePlanes(byte[] src, byte[] dst, int width, int height, int degrees) {
            int offset = 0;
            for (int plane = 0; plane < 3; plane++) {
                int div = plane == 0 ? 1 : 2;
                int w = width / div, h = height / div;
                for (int row = 0; row < h; row++) {
                    for (int col = 0; col < w; col++) {
                        int to;
                        if (degrees == 90) to = col * h + (h - 1 - row);
                        else if (degrees == 180) to = (h - 1 - row) * w + (w - 1 - col);
                        else to = (w - 1 - col) * h + row;
                        dst[offset + to] = src[offset + row * w + col];
                    }
                }
                offset += w * h;
            }
        }
    }
}

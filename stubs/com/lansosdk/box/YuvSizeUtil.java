// Stand-in for the video SDK's YUV buffer-size helper (not in the tree), under the names that the callers use.
package com.lansosdk.box;

public final class YuvSizeUtil {
    public static final Calculator sizeCalculator = new Calculator();
    public static final Calculator Companion = sizeCalculator;
    public static final Calculator FrameSize = sizeCalculator;

    private YuvSizeUtil() {
    }

    public static final class Calculator {
        /** Bytes of a width x height frame at num/den bytes a pixel (3, 2 for YUV 4:2:0). */
        public int calculateSize(int width, int height, int num, int den) {
            return width * height * num / den;
        }

        public int getSize(int width, int height, int num, int den) {
            return calculateSize(width, height, num, den);
        }

        public int getBufferSize(int width, int height, int num, int den) {
            return calculateSize(width, height, num, den);
        }
    }
}

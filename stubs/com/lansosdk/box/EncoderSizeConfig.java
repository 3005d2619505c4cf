// Stand-in for the video SDK's encoder size setting (not in the tree): the encoded frame size, applied as the GL
// viewport.
package com.lansosdk.box;

final class EncoderSizeConfig {
    private static int width;
    private static int height;

    private EncoderSizeConfig() {
    }

    static void setSize(int w, int h) {
        width = w;
        height = h;
    }

    static void apply() {
        GlViewport.set(width, height);
    }
}

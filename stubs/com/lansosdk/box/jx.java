// Stand-in for the video SDK's minified unit helper: time units, fitted sizes and text pictures.
package com.lansosdk.box;

import android.graphics.Bitmap;

public final class jx {
    private jx() {
    }

    /** Microseconds to seconds. */
    public static float b(long us) {
        return ScaleUtil.microsToSeconds(us);
    }

    /** The size (width, height) that fits inWidth x inHeight inside toWidth x toHeight, keeping its ratio. */
    public static gp c(int inWidth, int inHeight, int toWidth, int toHeight) {
        float scale = Math.min((float) toWidth / inWidth, (float) toHeight / inHeight);
        return new gp(inWidth * scale, inHeight * scale);
    }

    /** A picture of the text in the colour and font size. */
    public static Bitmap a(String text, int color, int fontSize) {
        return ScaleUtil.createTextBitmap(text, color, fontSize);
    }
}

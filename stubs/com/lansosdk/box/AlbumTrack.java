// Stand-in for the video SDK's album track (not in the tree): one pass of an album template with its pictures in
// place, drawn a frame at a time with Lottie.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.airbnb.lottie.LottieDrawable;

import composition.InputSource;

public final class AlbumTrack {
    private final LottieDrawable drawable = new LottieDrawable();
    private final int width;
    private final int height;

    public AlbumTrack(InputSource source, int width, int height) {
        this.width = width;
        this.height = height;
        drawable.setComposition(source.getComposition());
        drawable.setBounds(0, 0, width, height);
    }

    public float getFrameRate() {
        return drawable.getComposition().getFrameRate();
    }

    /** The template's length in frames. */
    public int getFrameCount() {
        return (int) drawable.getComposition().getDurationFrames();
    }

    /** Draws frame into bitmap (of the track's size), over a transparent background. */
    public void drawFrame(int frame, Bitmap bitmap) {
        bitmap.eraseColor(0);
        drawable.setFrame(frame);
        drawable.draw(new Canvas(bitmap));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

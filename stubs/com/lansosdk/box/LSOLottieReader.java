// Stand-in for the video SDK's album frame reader (not in the tree): the album's tracks played one after another,
// frameCount frames in all; a frame is drawn with Lottie into RGBA pixels when it is read.
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.List;

public final class LSOLottieReader {
    private final List<AlbumTrack> tracks;
    private final int frameCount;
    private Bitmap frame;
    private boolean released;

    public LSOLottieReader(List<AlbumTrack> tracks, int frameCount) {
        this.tracks = tracks;
        this.frameCount = frameCount;
    }

    /** Makes the frame buffer. */
    public synchronized void start() {
        if (frame == null && !tracks.isEmpty()) {
            AlbumTrack first = tracks.get(0);
            frame = Bitmap.createBitmap(Math.max(first.getWidth(), 1), Math.max(first.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * The frame at presentUs (the album's time, at the template's frame rate) as RGBA into pixels; false before
     * start, after release or past the end.
     */
    public synchronized boolean readFrame(byte[] pixels, long presentUs) {
        if (released || frame == null) return false;
        int index = (int) (presentUs * tracks.get(0).getFrameRate() / 1000000f);
        if (index < 0 || index >= frameCount) return false;
        for (AlbumTrack track : tracks) {
            int length = Math.max(track.getFrameCount(), 1);
            if (index < length) {
                track.drawFrame(index, frame);
                frame.copyPixelsToBuffer(ByteBuffer.wrap(pixels, 0,
                        Math.min(pixels.length, frame.getWidth() * frame.getHeight() * 4)));
                return true;
            }
            index -= length;
        }
        return false;
    }

    public synchronized void release() {
        released = true;
        if (frame != null) {
            frame.recycle();
            frame = null;
        }
    }
}

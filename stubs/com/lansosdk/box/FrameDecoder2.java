// Stand-in for the video SDK's seeking frame decoder (not in the tree): takes the frame at a time with
// MediaMetadataRetriever and uploads it into a GL texture.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public final class FrameDecoder2 {
    private final MediaSource source;
    private MediaMetadataRetriever retriever;
    private Bitmap pending;
    private int textureId = -1;

    public FrameDecoder2(MediaSource source) {
        this.source = source;
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source.filePath);
        } catch (RuntimeException e) {
            LSOLog.e("frame decoder open error: " + source.filePath, e);
            close(retriever);
            retriever = null;
        }
    }

    /** Decodes the frame at ptsUs (the exact one when exact, else the nearest key frame); false when none. */
    public synchronized boolean decodeFrame(long ptsUs, boolean exact) {
        if (retriever == null) return false;
        int option = exact || !source.isTurboDecode() ? MediaMetadataRetriever.OPTION_CLOSEST
                : MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
        Bitmap frame = retriever.getFrameAtTime(ptsUs, option);
        if (frame == null) return false;
        if (pending != null) pending.recycle();
        pending = frame;
        return true;
    }

    /** Each frame is decoded within decodeFrame, so no decoding is left running here to stop. */
    public void stopDecode() {
    }

    /** Uploads the last decoded frame (on the GL thread). */
    public synchronized void updateTexture() {
        if (pending != null) {
            textureId = GlUtil.loadTexture(pending, textureId, true);
            pending = null;
        }
    }

    public int getTextureId() {
        return textureId;
    }

    public synchronized void flush() {
        if (pending != null) {
            pending.recycle();
            pending = null;
        }
    }

    public synchronized void release() {
        flush();
        if (retriever != null) {
            close(retriever);
            retriever = null;
        }
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }
    }

    private static void close(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (java.io.IOException | RuntimeException ignored) {
        }
    }
}

// Stand-in for the video SDK's pad video layer (its decoder and renderer are not in the tree): steps through the
// video at its frame rate from a start time, takes each frame with MediaMetadataRetriever and uploads it as the
// layer's texture.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import app.filters.ShaderFilter;

public class VideoLayer extends Layer {
    private final String path;
    private final long startUs;
    private final long endUs;
    private final long intervalUs;
    private MediaMetadataRetriever retriever;
    /** The next frame's time from the start, and the held frame's (-1: none). */
    private long nextPtsUs;
    private long framePtsUs = -1;
    private Bitmap frame;
    private boolean frameHeld;
    private volatile boolean decoding;

    public VideoLayer(Context context, String path, long startUs, int videoWidth, int videoHeight, int padWidth,
                      int padHeight, ShaderFilter filter, DrawPadUpdateMode mode) {
        super(videoWidth, videoHeight, filter, mode);
        this.path = path;
        this.startUs = Math.max(0, startUs);
        setPadSize(padWidth, padHeight);
        BoxMediaInfo info = new BoxMediaInfo(path);
        info.prepare();
        endUs = info.getDurationUs();
        intervalUs = (long) (1000000f / (info.vFrameRate > 0 ? info.vFrameRate : 25f));
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            LSOLog.e("video layer open error: " + path, e);
            release(retriever);
            retriever = null;
        }
    }

    public VideoLayer(String path, int videoWidth, int videoHeight, int padWidth, int padHeight, ShaderFilter filter,
                      DrawPadUpdateMode mode) {
        this(null, path, 0, videoWidth, videoHeight, padWidth, padHeight, filter, mode);
    }

    /** Takes the next frame when the last one was released; true once the video has no more frames. */
    public boolean decodeAndCheckEnd() {
        if (frameHeld) {
            return false;
        }
        if (retriever == null || startUs + nextPtsUs >= endUs) {
            return true;
        }
        decoding = true;
        try {
            frame = retriever.getFrameAtTime(startUs + nextPtsUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            LSOLog.e("video layer decode error: " + path, e);
            frame = null;
        } finally {
            decoding = false;
        }
        if (frame == null) {
            return true;
        }
        framePtsUs = nextPtsUs;
        nextPtsUs += intervalUs;
        frameHeld = true;
        return false;
    }

    public boolean isDecoding() {
        return decoding;
    }

    /** The held frame's time from the start, -1 when none is held. */
    public long getFramePtsUs() {
        return frameHeld ? framePtsUs : -1;
    }

    /** Uploads the held frame (taking the next one when none is held) as the texture; false when there is none. */
    public boolean updateTexture() {
        if (!frameHeld) {
            decodeAndCheckEnd();
        }
        if (!frameHeld || frame == null) {
            return false;
        }
        setTextureId(GlUtil.loadTexture(frame, textureId, true));
        frame = null;
        return true;
    }

    /** The held frame is used: the next decode takes a new one. */
    public void releaseFrame() {
        frameHeld = false;
    }

    @Override
    public void release() {
        release(retriever);
        retriever = null;
        super.release();
    }

    private static void release(MediaMetadataRetriever retriever) {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

// Stand-in for the video SDK's surface video encoder (not in the tree): an H.264 MediaCodec encoder whose input
// surface is an EGL window surface (what is drawn there becomes a frame), muxed into an .mp4 with MediaMuxer.
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

public class VideoEncoder {
    MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private EglCore ownCore;
    private EglWindowSurface windowSurface;
    private Surface inputSurface;
    /** The time of the last frame written to the file, -1 before the first one. */
    volatile long lastPtsUs = -1;
    volatile boolean failed;
    private boolean stopped;

    /** Clears the state of an earlier use. */
    public void init() {
        lastPtsUs = -1;
        failed = false;
        stopped = false;
        track = -1;
    }

    public void prepare() {
        init();
    }

    /** Sets the encoder up in its own EGL context, made current; false when the codec or surface can't be had. */
    public boolean prepare(int width, int height, int bitrate, int frameRate, String path) {
        ownCore = new EglCore(1);
        if (!configure(ownCore, width, height, bitrate, frameRate, path)) {
            return false;
        }
        makeCurrent();
        return windowSurface.isValid();
    }

    /** Sets the encoder up with a window surface in the given EGL context. */
    public boolean configure(EglCore core, int width, int height, int bitrate, int frameRate, String path) {
        try {
            codec = createCodec(width, height, bitrate, frameRate, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            inputSurface = codec.createInputSurface();
            windowSurface = new EglWindowSurface(core, inputSurface);
            return configureMuxer(path);
        } catch (Exception e) {
            LSOLog.e("video encoder configure error", e);
            failed = true;
            return false;
        }
    }

    boolean configureMuxer(String path) throws java.io.IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        return true;
    }

    MediaCodec createCodec(int width, int height, int bitrate, int frameRate, int colorFormat) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate > 0 ? bitrate : ScaleUtil.getBitrateForSize(width, height, 0));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate > 0 ? frameRate : 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec c = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        c.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return c;
    }

    public void makeCurrent() {
        if (windowSurface != null) {
            windowSurface.makeCurrent();
        }
    }

    public void start() {
        if (codec != null) {
            codec.start();
        }
    }

    /** What has been drawn on the surface becomes the frame at ptsUs. */
    public void encodeFrame(long ptsUs) {
        if (windowSurface == null || failed) {
            return;
        }
        windowSurface.setPresentationTime(ptsUs);
        if (!windowSurface.swapBuffers()) {
            failed = true;
        }
        drain(false);
    }

    public void writeFrame(long ptsUs) {
        encodeFrame(ptsUs);
    }

    /** The time of the last frame in the file, -1 before the first, -2 after a failure. */
    public long pollPtsUs() {
        return failed ? -2 : lastPtsUs;
    }

    public long getLastResult() {
        return pollPtsUs();
    }

    public long getEndPtsUs() {
        return lastPtsUs;
    }

    /** Writes the frames that the codec has finished. */
    public void flush() {
        drain(false);
    }

    /** A failed encoder takes no more frames. */
    public boolean isBlocked() {
        return failed;
    }

    /** Ends the stream and finishes the file. */
    public void stop() {
        if (codec == null || stopped) {
            return;
        }
        stopped = true;
        try {
            endOfInput();
            drain(true);
            codec.stop();
        } catch (RuntimeException e) {
            LSOLog.e("video encoder stop error", e);
        }
        if (muxer != null && track >= 0) {
            muxer.stop();
        }
    }

    void endOfInput() {
        codec.signalEndOfInputStream();
    }

    public void release() {
        stop();
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (ownCore != null) {
            ownCore.release();
            ownCore = null;
        }
    }

    /** Moves finished frames into the file; at the end of the stream, until the codec says it's done. */
    void drain(boolean toEnd) {
        if (codec == null) {
            return;
        }
        try {
            for (int tries = 0; tries < 200; tries++) {
                int index = codec.dequeueOutputBuffer(info, toEnd ? 10000 : 0);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (index >= 0) {
                    if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                        lastPtsUs = info.presentationTimeUs;
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                } else if (!toEnd) {
                    return;
                }
            }
        } catch (RuntimeException e) {
            LSOLog.e("video encoder drain error", e);
            failed = true;
        }
    }
}

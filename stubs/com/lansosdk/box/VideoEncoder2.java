// Stand-in for the video SDK's YUV video encoder (not in the tree): VideoEncoder's H.264 codec and muxer fed with
// NV12 frames (a Y plane, then the interleaved UV plane) from memory instead of a surface.
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;

public class VideoEncoder2 extends VideoEncoder {
    private long lastInputPtsUs;

    /** Sets the codec and file up; false when they can't be had. */
    public boolean setup(int width, int height, int frameRate, int bitrate, String path) {
        init();
        try {
            codec = createCodec(width, height, bitrate, frameRate,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            return configureMuxer(path);
        } catch (Exception e) {
            LSOLog.e("video encoder setup error", e);
            failed = true;
            return false;
        }
    }

    /** True while the codec works (a failed one takes no frames). */
    public boolean isReadyForFrame() {
        return codec != null && !failed;
    }

    /** Writes what the codec finished from the frames before. */
    public void postPreviousFrame() {
        drain(false);
    }

    /** Queues one NV12 frame at ptsUs. */
    public void pushFrame(byte[] yuv, long ptsUs) {
        if (!isReadyForFrame()) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(10000);
            if (index < 0) {
                return;
            }
            ByteBuffer buffer = codec.getInputBuffer(index);
            buffer.clear();
            int size = Math.min(yuv.length, buffer.remaining());
            buffer.put(yuv, 0, size);
            codec.queueInputBuffer(index, 0, size, ptsUs, 0);
            lastInputPtsUs = ptsUs;
            drain(false);
        } catch (RuntimeException e) {
            LSOLog.e("video encoder push error", e);
            failed = true;
        }
    }

    /** The length of the video written so far, in us. */
    public long getEncodedDurationUs() {
        return lastPtsUs;
    }

    @Override
    void endOfInput() {
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, lastInputPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }
}

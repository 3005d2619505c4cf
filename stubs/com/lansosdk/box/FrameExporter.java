// Stand-in for the video SDK's export encoder (its native encoder is not in the tree): an H.264 MediaCodec whose
// input surface is an EGL window surface of the render thread's context; each frame drawn there is stamped,
// swapped in and written into an MP4 with MediaMuxer.
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FrameExporter {
    private static final String MIME = "video/avc";

    private MediaCodec codec;
    private EglWindowSurface2 surface;
    private MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track = -1;
    private boolean muxing;
    private int status;

    /** Clears the state of an earlier export. */
    public void init() {
        release();
        status = 0;
    }

    /** The encoder for width x height at bitRate and frameRate, writing to path; its surface in core's context. */
    public boolean setup(EglCore2 core, int width, int height, int bitRate, int frameRate, String path) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = new EglWindowSurface2(core, codec.createInputSurface(), true);
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return true;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("export encoder setup error. ", e);
            status = -2;
            return false;
        }
    }

    public void makeCurrent() {
        if (surface != null) {
            surface.makeCurrent();
        }
    }

    public void start() {
        if (codec != null) {
            codec.start();
        }
    }

    /** Sends the frame drawn into the surface, stamped timeUs, and writes what the encoder has ready. */
    public void encodeFrame(long timeUs) {
        if (surface == null || codec == null) {
            status = -2;
            return;
        }
        surface.setPresentationTime(timeUs);
        surface.swapBuffers();
        drain(false);
    }

    /** -2 after an encoder or muxer error, else 0. */
    public int getStatus() {
        return status;
    }

    /** Ends the stream and writes the last frames; the file is then complete. */
    public void finish() {
        if (codec == null) {
            return;
        }
        try {
            codec.signalEndOfInputStream();
            drain(true);
        } catch (RuntimeException e) {
            LSOLog.e("export encoder finish error. ", e);
            status = -2;
        }
    }

    private void drain(boolean end) {
        try {
            while (true) {
                int index = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!end) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                    muxing = true;
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (data != null && info.size > 0 && muxing && !config) {
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        muxer.writeSampleData(track, data, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        } catch (RuntimeException e) {
            LSOLog.e("export encoder drain error. ", e);
            status = -2;
        }
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (muxer != null) {
            try {
                if (muxing) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                LSOLog.e("export muxer stop error. ", e);
            }
            muxer.release();
            muxer = null;
        }
        muxing = false;
        track = -1;
    }
}

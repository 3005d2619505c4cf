// Stand-in for the video SDK's native audio decoder (not in the tree): decodes a file's first audio track to
// 16-bit PCM with MediaExtractor and MediaCodec. One decoder at a time, under handle 0.
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track with MediaExtractor and MediaCodec, keeping all state in static
 * fields, so only one file is open at a time and the handle and timeUs arguments are ignored.
 * audioDecode first copies PCM left over from the last output buffer. It then feeds one input
 * sample and drains one output buffer per pass until out is full or the stream ends. The PCM keeps
 * the decoder's own sample rate and channel layout.
 */
public final class BoxAVDecoder {
    private static final long TIMEOUT_US = 10_000;

    private static MediaExtractor extractor;
    private static MediaCodec codec;
    private static final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private static byte[] pending = new byte[0];
    private static int pendingOffset;
    private static boolean inputEnded;
    private static boolean outputEnded;

    private BoxAVDecoder() {
    }

    /** Opens the file's first audio track; returns handle 0, or -1 when it has none or can't be read. */
    public static synchronized int audioInit(String path) {
        audioRelease(0);
        MediaExtractor ex = new MediaExtractor();
        try {
            ex.setDataSource(path);
            for (int i = 0; i < ex.getTrackCount(); i++) {
                MediaFormat format = ex.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    ex.selectTrack(i);
                    MediaCodec c = MediaCodec.createDecoderByType(mime);
                    c.configure(format, null, null, 0);
                    c.start();
                    extractor = ex;
                    codec = c;
                    return 0;
                }
            }
        } catch (IOException | RuntimeException e) {
            LSOLog.e("audio decoder init error: " + path, e);
        }
        ex.release();
        outputEnded = true;
        return -1;
    }

    /** Fills out with decoded PCM; returns the bytes written, 0 or less at the end or on an error. */
    public static synchronized int audioDecode(int handle, long timeUs, byte[] out) {
        if (codec == null) {
            return -1;
        }
        int written = 0;
        try {
            while (written < out.length) {
                if (pendingOffset < pending.length) {
                    int n = Math.min(out.length - written, pending.length - pendingOffset);
                    System.arraycopy(pending, pendingOffset, out, written, n);
                    pendingOffset += n;
                    written += n;
                    continue;
                }
                if (outputEnded) {
                    break;
                }
                feedInput();
                drainOutput();
            }
        } catch (RuntimeException e) {
            LSOLog.e("audio decode error", e);
            outputEnded = true;
            pendingOffset = pending.length;
        }
        return written;
    }

    /** True once the whole track is decoded and handed out. */
    public static synchronized boolean audioIsEnd(int handle) {
        return outputEnded && pendingOffset >= pending.length;
    }

    public static synchronized void audioRelease(int handle) {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        pending = new byte[0];
        pendingOffset = 0;
        inputEnded = false;
        outputEnded = false;
    }

    private static void feedInput() {
        if (inputEnded) {
            return;
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        int size = extractor.readSampleData(buffer, 0);
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputEnded = true;
        } else {
            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
            extractor.advance();
        }
    }

    private static void drainOutput() {
        int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = codec.getOutputBuffer(index);
        byte[] pcm = new byte[info.size];
        if (buffer != null && info.size > 0) {
            buffer.position(info.offset);
            buffer.get(pcm, 0, info.size);
        }
        pending = pcm;
        pendingOffset = 0;
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            outputEnded = true;
        }
        codec.releaseOutputBuffer(index, false);
    }
}

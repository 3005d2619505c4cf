// Part of the video engine (LanSong SDK) stand-in: re-encodes clips' cut ranges with Android's
// MediaExtractor / MediaCodec / MediaMuxer, to a smaller size and bit rate (compress) or with the
// frames in reverse order (reverse). Pictures are scaled by nearest neighbour; reversed output has no sound.
package com.lansosdk.box;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class VideoTranscoder {
    private static final long TIMEOUT_US = 10_000L;
    private static final String OUTPUT_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;

    /** Receives the share of the work done, 0..100, and the output time reached. */
    public interface Progress {
        void onProgress(long timeUs, int percent);
    }

    /** Polled between frames; true stops the work. */
    public interface Cancel {
        boolean isCancelled();
    }

    private VideoTranscoder() {
    }

    /**
     * Writes the clips' ranges [cuts[i][0], cuts[i][1]) one after another into out as H.264. The
     * short side becomes shortSide when the source's is larger (0 keeps the size). Without reverse
     * each range's sound is copied along; with reverse the frames run backwards and there is no
     * sound. Returns false when cancelled or when no picture was written.
     */
    public static boolean transcode(List<String> paths, List<long[]> cuts, File out, int shortSide, int bitRate,
                                    boolean reverse, Progress progress, Cancel cancel) throws IOException {
        if (paths.isEmpty()) throw new IllegalArgumentException("no clip");
        MediaFormat first = videoFormat(paths.get(0));
        int srcW = first.getInteger(MediaFormat.KEY_WIDTH);
        int srcH = first.getInteger(MediaFormat.KEY_HEIGHT);
        int rotation = first.containsKey(MediaFormat.KEY_ROTATION) ? first.getInteger(MediaFormat.KEY_ROTATION) : 0;
        int outW = srcW;
        int outH = srcH;
        int srcShort = Math.min(srcW, srcH);
        if (shortSide > 0 && srcShort > shortSide) {
            outW = Math.round(srcW * (float) shortSide / srcShort);
            outH = Math.round(srcH * (float) shortSide / srcShort);
        }
        outW &= ~1;
        outH &= ~1;
        int frameRate = first.containsKey(MediaFormat.KEY_FRAME_RATE) ? first.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
        if (bitRate <= 0) bitRate = Math.max(1_000_000, outW * outH * 4);

        long total = 0L;
        for (long[] c : cuts) total += Math.max(0L, c[1] - c[0]);

        MediaFormat audioFormat = reverse ? null : audioFormat(paths.get(0));
        MediaFormat encFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, outW, outH);
        encFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        encFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        encFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        encFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        Output output = new Output(out, rotation, audioFormat);
        MediaCodec encoder = MediaCodec.createEncoderByType(OUTPUT_MIME);
        File frames = reverse ? File.createTempFile("reverse", ".yuv", out.getParentFile()) : null;
        RandomAccessFile frameStore = frames == null ? null : new RandomAccessFile(frames, "rw");
        boolean done = false;
        try {
            encoder.configure(encFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            output.encoder = encoder;
            List<Long> storedTimes = new ArrayList<>();
            long offset = 0L;
            for (int i = 0; i < paths.size(); i++) {
                if (cancel.isCancelled()) return false;
                long start = cuts.get(i)[0];
                long end = cuts.get(i)[1];
                long base = offset;
                long clipTotal = total;
                decodeRange(paths.get(i), start, end, outW, outH, cancel, (frame, timeUs) -> {
                    long outUs = base + timeUs - start;
                    if (frameStore != null) {
                        frameStore.write(frame);
                        storedTimes.add(outUs);
                        report(progress, outUs, clipTotal, 0, reverse ? 50 : 99);
                    } else {
                        output.encode(frame, outUs, false);
                        report(progress, outUs, clipTotal, 0, 99);
                    }
                });
                offset += Math.max(0L, end - start);
            }
            if (frameStore != null) {
                // The last stored frame comes first; times keep their spacing, counted from it.
                int frameSize = outW * outH * 3 / 2;
                byte[] frame = new byte[frameSize];
                int n = storedTimes.size();
                long lastUs = n == 0 ? 0L : storedTimes.get(n - 1);
                for (int k = n - 1; k >= 0 && !cancel.isCancelled(); k--) {
                    frameStore.seek((long) k * frameSize);
                    frameStore.readFully(frame);
                    long outUs = lastUs - storedTimes.get(k);
                    output.encode(frame, outUs, false);
                    report(progress, outUs, lastUs, 50, 99);
                }
            }
            if (cancel.isCancelled()) return false;
            output.encode(null, 0L, true);
            if (audioFormat != null) output.copyAudio(paths, cuts, cancel);
            // No picture came out of the encoder: there is no file to hand on.
            done = output.pictures > 0 && !cancel.isCancelled();
            return done;
        } finally {
            try {
                encoder.stop();
            } catch (RuntimeException ignored) {
            }
            encoder.release();
            output.close();
            if (frameStore != null) frameStore.close();
            if (frames != null) frames.delete();
            if (!done) out.delete();
        }
    }

    private static void report(Progress progress, long timeUs, long total, int from, int to) {
        int percent = total <= 0 ? from : (int) Math.min(to, from + timeUs * (to - from) / total);
        progress.onProgress(timeUs, Math.max(from, percent));
    }

    private interface FrameSink {
        void onFrame(byte[] i420, long timeUs) throws IOException;
    }

    /** Decodes path from the key frame before start to end and hands on each frame in [start, end) as I420. */
    private static void decodeRange(String path, long start, long end, int outW, int outH, Cancel cancel,
                                    FrameSink sink) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            int track = findTrack(extractor, "video/");
            if (track < 0) throw new IOException("no video track in " + path);
            MediaFormat format = extractor.getTrackFormat(track);
            extractor.selectTrack(track);
            extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!cancel.isCancelled()) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        if (size < 0 || time < 0 || time >= end) {
                            decoder.queueInputBuffer(in, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex < 0) continue;
                boolean last = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (info.size > 0 && info.presentationTimeUs >= start && info.presentationTimeUs < end) {
                    Image image = decoder.getOutputImage(outIndex);
                    if (image != null) {
                        byte[] frame = toI420(image, outW, outH);
                        image.close();
                        sink.onFrame(frame, info.presentationTimeUs);
                    }
                }
                decoder.releaseOutputBuffer(outIndex, false);
                if (last) break;
            }
        } finally {
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (RuntimeException ignored) {
                }
                decoder.release();
            }
            extractor.release();
        }
    }

    /** Samples a YUV_420_888 image into an I420 frame of outW x outH (nearest neighbour). */
    static byte[] toI420(Image image, int outW, int outH) {
        byte[] frame = new byte[outW * outH * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        int srcW = image.getWidth();
        int srcH = image.getHeight();
        int pos = 0;
        for (int p = 0; p < 3; p++) {
            int div = p == 0 ? 1 : 2;
            int w = outW / div;
            int h = outH / div;
            int sw = srcW / div;
            int sh = srcH / div;
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int y = 0; y < h; y++) {
                int sy = Math.min(sh - 1, y * sh / h);
                for (int x = 0; x < w; x++) {
                    int sx = Math.min(sw - 1, x * sw / w);
                    frame[pos++] = buffer.get(sy * rowStride + sx * pixelStride);
                }
            }
        }
        return frame;
    }

    /** Writes an I420 frame into the encoder's input image, or as planar bytes where it gives none. */
    static void fillInput(MediaCodec encoder, int index, byte[] i420, int w, int h) {
        Image image = encoder.getInputImage(index);
        if (image == null) {
            ByteBuffer buffer = encoder.getInputBuffer(index);
            buffer.clear();
            buffer.put(i420);
            return;
        }
        Image.Plane[] planes = image.getPlanes();
        int pos = 0;
        for (int p = 0; p < 3; p++) {
            int div = p == 0 ? 1 : 2;
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int y = 0; y < h / div; y++) {
                for (int x = 0; x < w / div; x++) {
                    buffer.put(y * rowStride + x * pixelStride, i420[pos++]);
                }
            }
        }
    }

    private static MediaFormat videoFormat(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = findTrack(extractor, "video/");
            if (track < 0) throw new IOException("no video track in " + path);
            return extractor.getTrackFormat(track);
        } finally {
            extractor.release();
        }
    }

    private static MediaFormat audioFormat(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = findTrack(extractor, "audio/");
            return track < 0 ? null : extractor.getTrackFormat(track);
        } finally {
            extractor.release();
        }
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) return i;
        }
        return -1;
    }

    /** The encoder's output and the muxer it feeds; the muxer starts once the encoder names its format. */
    private static final class Output {
        final MediaMuxer muxer;
        final MediaFormat audioFormat;
        MediaCodec encoder;
        int videoTrack = -1;
        int audioTrack = -1;
        boolean started;
        /** Pictures written to the muxer. */
        int pictures;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Output(File out, int rotation, MediaFormat audioFormat) throws IOException {
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);
            this.audioFormat = audioFormat;
        }

        /** Queues one frame (or the end of stream) and writes whatever the encoder has ready. */
        void encode(byte[] i420, long timeUs, boolean endOfStream) {
            MediaFormat format = encoder.getInputFormat();
            int w = format.getInteger(MediaFormat.KEY_WIDTH);
            int h = format.getInteger(MediaFormat.KEY_HEIGHT);
            int in;
            do {
                in = encoder.dequeueInputBuffer(TIMEOUT_US);
                if (in < 0) drain(false);
            } while (in < 0);
            if (endOfStream) {
                encoder.queueInputBuffer(in, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
                return;
            }
            fillInput(encoder, in, i420, w, h);
            encoder.queueInputBuffer(in, 0, i420.length, timeUs, 0);
            drain(false);
        }

        private void drain(boolean untilEnd) {
            while (true) {
                int out = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    videoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioFormat != null) audioTrack = muxer.addTrack(audioFormat);
                    muxer.start();
                    started = true;
                    continue;
                }
                if (out < 0) {
                    if (untilEnd) continue;
                    return;
                }
                ByteBuffer data = encoder.getOutputBuffer(out);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
                if (info.size > 0 && started) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(videoTrack, data, info);
                    pictures++;
                }
                encoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }

        /** Copies each range's sound, one after another, as the pictures were laid out. */
        void copyAudio(List<String> paths, List<long[]> cuts, Cancel cancel) throws IOException {
            if (!started || audioTrack < 0) return;
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo sample = new MediaCodec.BufferInfo();
            String mime = audioFormat.getString(MediaFormat.KEY_MIME);
            long offset = 0L;
            for (int i = 0; i < paths.size() && !cancel.isCancelled(); i++) {
                long start = cuts.get(i)[0];
                long end = cuts.get(i)[1];
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(paths.get(i));
                    int track = findTrack(extractor, "audio/");
                    if (track >= 0 && mime.equals(extractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME))) {
                        extractor.selectTrack(track);
                        extractor.seekTo(start, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        while (true) {
                            long time = extractor.getSampleTime();
                            if (time < 0 || time >= end) break;
                            int size = extractor.readSampleData(buffer, 0);
                            if (size < 0) break;
                            if (time >= start) {
                                sample.set(0, size, offset + time - start, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                                muxer.writeSampleData(audioTrack, buffer, sample);
                            }
                            extractor.advance();
                        }
                    }
                } finally {
                    extractor.release();
                }
                offset += Math.max(0L, end - start);
            }
        }

        void close() {
            try {
                if (started) muxer.stop();
            } catch (RuntimeException ignored) {
            }
            muxer.release();
        }
    }
}

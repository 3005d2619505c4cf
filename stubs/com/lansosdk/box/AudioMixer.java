// Stand-in for the video SDK's audio mixer (its native mixer is not in the tree): decodes each layer's audio range
// to PCM (BoxAVDecoder), adds them at their offsets and volumes (resampled to the first sound's rate and
// channels by nearest sample), and encodes the sum to AAC in an .m4a with MediaCodec and MediaMuxer.
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioMixer {
    private final List<AudioLayer> layers = new ArrayList<>();
    /** Each audible layer's decoded PCM: {samples, rate, channels}. */
    private final Map<AudioLayer, Object[]> decoded = new HashMap<>();
    private String outPath;

    public synchronized TrimmableAudioLayer createSilentLayer(long durationUs) {
        return add(new TrimmableAudioLayer(null, 0, durationUs));
    }

    /** The source video's own sound from startUs, durationUs long (0: to its end). */
    public synchronized TrimmableAudioLayer createMainLayer(String path, long startUs, long durationUs) {
        return add(new TrimmableAudioLayer(path, startUs, durationUs));
    }

    public AudioLayer addMainAudioPath(String path) {
        return createMainLayer(path, 0, 0);
    }

    public AudioLayer addMainAudioDuration(long durationUs) {
        return createSilentLayer(durationUs);
    }

    /** A whole audio file mixed in from the start. */
    public synchronized AudioFileLayer addAudio(String path) {
        return addAudioRange(path, 0, 0, 0);
    }

    public AudioFileLayer addAudioPath(String path) {
        return addAudio(path);
    }

    /** durationUs of the file's audio from sourceStartUs (0: to its end), mixed in at offsetUs of the output. */
    public synchronized AudioFileLayer addAudioRange(String path, long offsetUs, long sourceStartUs, long durationUs) {
        if (path == null || !FileUtils.fileExist(path)) {
            return null;
        }
        return add(new AudioFileLayer(path, Math.max(0, sourceStartUs), durationUs, Math.max(0, offsetUs)));
    }

    private <T extends AudioLayer> T add(T layer) {
        layers.add(layer);
        return layer;
    }

    /** Decodes the layers that are not decoded yet. */
    public synchronized void flush() {
        for (AudioLayer layer : layers) {
            if (layer.path != null && !decoded.containsKey(layer)) {
                decoded.put(layer, decode(layer.path));
            }
        }
    }

    public void start() {
        flush();
    }

    /** Mixes all layers into a new .m4a; its path, or null when it could not be written. */
    public synchronized String mixToFile() {
        flush();
        int rate = 44100;
        int channels = 2;
        for (AudioLayer layer : layers) {
            Object[] pcm = decoded.get(layer);
            if (pcm != null) {
                rate = (Integer) pcm[1];
                channels = (Integer) pcm[2];
                break;
            }
        }
        long totalUs = 0;
        for (AudioLayer layer : layers) {
            totalUs = Math.max(totalUs, layer.offsetUs + lengthUs(layer));
        }
        int frames = (int) (totalUs * rate / 1000000L);
        if (frames <= 0) {
            return null;
        }
        float[] mix = new float[frames * channels];
        for (AudioLayer layer : layers) {
            Object[] pcm = decoded.get(layer);
            if (pcm == null) {
                continue;
            }
            short[] src = (short[]) pcm[0];
            int srcRate = (Integer) pcm[1];
            int srcChannels = (Integer) pcm[2];
            long srcStart = layer.sourceStartUs * srcRate / 1000000L;
            int first = (int) (layer.offsetUs * rate / 1000000L);
            int count = (int) (lengthUs(layer) * rate / 1000000L);
            for (int n = 0; n < count && first + n < frames; n++) {
                long m = srcStart + (long) n * srcRate / rate;
                if (m * srcChannels >= src.length) {
                    break;
                }
                for (int k = 0; k < channels; k++) {
                    mix[(first + n) * channels + k] += src[(int) (m * srcChannels + Math.min(k, srcChannels - 1))] * layer.volume;
                }
            }
        }
        outPath = FileUtils.newAacPath().replace(".aac", ".m4a");
        if (!encode(mix, rate, channels, outPath)) {
            FileUtils.deleteFile(outPath);
            outPath = null;
        }
        return outPath;
    }

    public String stopAndGetPath() {
        return mixToFile();
    }

    public synchronized void release() {
        decoded.clear();
        layers.clear();
    }

    /** The layer's length in the output: its duration, or its source from its start to the end. */
    private long lengthUs(AudioLayer layer) {
        if (layer.durationUs > 0) {
            return layer.durationUs;
        }
        Object[] pcm = decoded.get(layer);
        if (pcm == null) {
            return 0;
        }
        long frames = ((short[]) pcm[0]).length / (Integer) pcm[2];
        return Math.max(0, frames * 1000000L / (Integer) pcm[1] - layer.sourceStartUs);
    }

    /** The file's first audio track as 16-bit PCM with its rate and channels, or null. */
    private static Object[] decode(String path) {
        int rate;
        int channels;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    format = f;
                }
            }
            if (format == null) {
                return null;
            }
            rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        } catch (Exception e) {
            LSOLog.e("audio mixer: can't read " + path, e);
            return null;
        } finally {
            extractor.release();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (BoxAVDecoder.class) {
            int handle = BoxAVDecoder.audioInit(path);
            if (handle < 0) {
                return null;
            }
            byte[] buffer = new byte[8192];
            while (!BoxAVDecoder.audioIsEnd(handle)) {
                int n = BoxAVDecoder.audioDecode(handle, 0, buffer);
                if (n <= 0) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            BoxAVDecoder.audioRelease(handle);
        }
        byte[] bytes = out.toByteArray();
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return new Object[]{samples, rate, channels};
    }

    /** Encodes the samples (clamped to 16 bits) to AAC in an MPEG-4 file. */
    private static boolean encode(float[] mix, int rate, int channels, String path) {
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            int next = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        long ptsUs = (long) (next / channels) * 1000000L / rate;
                        int count = Math.min(mix.length - next, buffer.remaining() / 2);
                        for (int i = 0; i < count; i++) {
                            buffer.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[next + i])));
                        }
                        next += count;
                        inputDone = next >= mix.length;
                        codec.queueInputBuffer(in, 0, count * 2, ptsUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (out >= 0) {
                    if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return track >= 0;
                    }
                }
            }
        } catch (Exception e) {
            LSOLog.e("audio mixer: encode error", e);
            return false;
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException ignored) {
                }
                codec.release();
            }
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (RuntimeException ignored) {
                }
                muxer.release();
            }
        }
    }
}

// Stand-in for the video SDK's audio/video merger (its native muxer is not in the tree): remuxes tracks with
// MediaExtractor and MediaMuxer, without re-encoding.
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method that does the work opens MediaExtractors on its sources and uses selectTrack to
 * take the first track whose MIME starts with "video/" or "audio/". It adds each chosen track's
 * format to one MediaMuxer before calling start, then copies samples through a 1 MiB buffer.
 * convertAudio divides timestamps by speed. concat takes its track formats from the first file
 * only and shifts each later file by the latest end time of the one before. remux seeks to startUs
 * and rebases times to zero. On IOException or RuntimeException a method logs, deletes the partial
 * output and returns its fallback: the source path, null or false. The finally block releases the
 * extractors, then stops and releases the muxer, ignoring an IllegalStateException from stop.
 * mergeAudioVideo and merge only forward to mergeAudioToVideo.
 */
public class MediaMerger {

    /**
     * Copies the audio track of the file into a new .m4a, its timestamps divided by speed; returns its path,
     * or the source path when the file has no audio track.
     */
    public String convertAudio(String sourcePath, float speed) {
        String outPath = FileUtils.newAacPath().replace(".aac", ".m4a");
        MediaMuxer muxer = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourcePath);
            int track = selectTrack(extractor, "audio/");
            if (track < 0) {
                return sourcePath;
            }
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(extractor.getTrackFormat(track));
            muxer.start();
            copySamples(extractor, track, muxer, outTrack, Long.MAX_VALUE, speed > 0 ? speed : 1f);
            return outPath;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("convert audio error. ", e);
            FileUtils.deleteFile(outPath);
            return sourcePath;
        } finally {
            extractor.release();
            release(muxer);
        }
    }

    /** Copies the video track of the file, without its sound, into a new .mp4; returns its path, or null when it has none. */
    static String copyVideoTrack(String sourcePath) {
        String outPath = FileUtils.createMp4Path();
        MediaMuxer muxer = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourcePath);
            int track = selectTrack(extractor, "video/");
            if (track < 0) {
                return null;
            }
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(extractor.getTrackFormat(track));
            muxer.start();
            copySamples(extractor, track, muxer, outTrack, Long.MAX_VALUE, 1f);
            return outPath;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("copy video track error. ", e);
            FileUtils.deleteFile(outPath);
            return null;
        } finally {
            extractor.release();
            release(muxer);
        }
    }

    /** Writes the video track of videoPath and the first durationSec seconds of audioPath's audio into outPath. */
    public static boolean mergeAudioToVideo(String videoPath, float durationSec, String audioPath, String outPath) {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            video.setDataSource(videoPath);
            audio.setDataSource(audioPath);
            int videoTrack = selectTrack(video, "video/");
            int audioTrack = selectTrack(audio, "audio/");
            if (videoTrack < 0 || audioTrack < 0) {
                LSOLog.e("merge error: no video track in " + videoPath + " or no audio track in " + audioPath);
                return false;
            }
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outVideo = muxer.addTrack(video.getTrackFormat(videoTrack));
            int outAudio = muxer.addTrack(audio.getTrackFormat(audioTrack));
            muxer.start();
            copySamples(video, videoTrack, muxer, outVideo, Long.MAX_VALUE, 1f);
            long limitUs = durationSec > 0 ? (long) (durationSec * 1000000L) : Long.MAX_VALUE;
            copySamples(audio, audioTrack, muxer, outAudio, limitUs, 1f);
            return true;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("merge audio to video error. ", e);
            FileUtils.deleteFile(outPath);
            return false;
        } finally {
            video.release();
            audio.release();
            release(muxer);
        }
    }

    public static boolean mergeAudioVideo(String videoPath, float durationSec, String audioPath, String outPath) {
        return mergeAudioToVideo(videoPath, durationSec, audioPath, outPath);
    }

    public static boolean merge(String videoPath, float durationSec, String audioPath, String outPath) {
        return mergeAudioToVideo(videoPath, durationSec, audioPath, outPath);
    }

    /** Joins the files one after another (their video and first audio tracks) into outPath; false on failure. */
    static boolean concat(java.util.List<String> paths, String outPath) {
        MediaMuxer muxer = null;
        try {
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaExtractor first = new MediaExtractor();
            first.setDataSource(paths.get(0));
            int firstVideo = selectTrack(first, "video/");
            int firstAudio = selectTrack(first, "audio/");
            int outVideo = firstVideo < 0 ? -1 : muxer.addTrack(first.getTrackFormat(firstVideo));
            int outAudio = firstAudio < 0 ? -1 : muxer.addTrack(first.getTrackFormat(firstAudio));
            first.release();
            muxer.start();
            long offsetUs = 0;
            for (String path : paths) {
                long endUs = offsetUs;
                for (String prefix : new String[]{"video/", "audio/"}) {
                    int outTrack = "video/".equals(prefix) ? outVideo : outAudio;
                    if (outTrack < 0) {
                        continue;
                    }
                    MediaExtractor extractor = new MediaExtractor();
                    extractor.setDataSource(path);
                    int track = selectTrack(extractor, prefix);
                    if (track >= 0) {
                        endUs = Math.max(endUs, copySamplesFrom(extractor, track, muxer, outTrack, offsetUs));
                    }
                    extractor.release();
                }
                offsetUs = endUs;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("concat error. ", e);
            FileUtils.deleteFile(outPath);
            return false;
        } finally {
            release(muxer);
        }
    }

    /**
     * Writes the video track of videoSource and the audio track of audioSource (either may be null: that track is
     * left out) from startUs, at most limitUs long (0 or less: to the end), timestamps moved to start at 0.
     */
    static boolean remux(String videoSource, String audioSource, long startUs, long limitUs, String outPath) {
        MediaMuxer muxer = null;
        List<MediaExtractor> extractors = new ArrayList<>();
        try {
            List<int[]> tracks = new ArrayList<>();
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            String[] sources = {videoSource, audioSource};
            String[] prefixes = {"video/", "audio/"};
            for (int i = 0; i < 2; i++) {
                if (sources[i] == null) {
                    continue;
                }
                MediaExtractor extractor = new MediaExtractor();
                extractors.add(extractor);
                extractor.setDataSource(sources[i]);
                int track = selectTrack(extractor, prefixes[i]);
                if (track >= 0) {
                    tracks.add(new int[]{extractors.size() - 1, track, muxer.addTrack(extractor.getTrackFormat(track))});
                }
            }
            if (tracks.isEmpty()) {
                return false;
            }
            muxer.start();
            long endUs = limitUs > 0 ? startUs + limitUs : Long.MAX_VALUE;
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int[] t : tracks) {
                MediaExtractor extractor = extractors.get(t[0]);
                extractor.selectTrack(t[1]);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                while (true) {
                    int size = extractor.readSampleData(buffer, 0);
                    long timeUs = extractor.getSampleTime();
                    if (size < 0 || timeUs > endUs) {
                        break;
                    }
                    info.set(0, size, Math.max(0, timeUs - startUs), extractor.getSampleFlags());
                    muxer.writeSampleData(t[2], buffer, info);
                    extractor.advance();
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("remux error. ", e);
            FileUtils.deleteFile(outPath);
            return false;
        } finally {
            for (MediaExtractor extractor : extractors) {
                extractor.release();
            }
            release(muxer);
        }
    }

    private static long copySamplesFrom(MediaExtractor extractor, int track, MediaMuxer muxer, int outTrack,
                                        long offsetUs) {
        extractor.selectTrack(track);
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long lastUs = offsetUs;
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            lastUs = offsetUs + extractor.getSampleTime();
            info.set(0, size, lastUs, extractor.getSampleFlags());
            muxer.writeSampleData(outTrack, buffer, info);
            extractor.advance();
        }
        return lastUs;
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    private static void copySamples(MediaExtractor extractor, int track, MediaMuxer muxer, int outTrack,
                                    long limitUs, float speed) {
        extractor.selectTrack(track);
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            long timeUs = extractor.getSampleTime();
            if (size < 0 || timeUs > limitUs) {
                break;
            }
            info.set(0, size, (long) (timeUs / speed), extractor.getSampleFlags());
            muxer.writeSampleData(outTrack, buffer, info);
            extractor.advance();
        }
        extractor.unselectTrack(track);
    }

    private static void release(MediaMuxer muxer) {
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (IllegalStateException ignored) {
            }
            muxer.release();
        }
    }
}

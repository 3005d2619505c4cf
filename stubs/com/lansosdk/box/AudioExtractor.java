// Stand-in for the video SDK's audio extractor (not in the tree): the audio-track extractor under the name the MV
// asset uses.
package com.lansosdk.box;

public class AudioExtractor extends AudioTrackExtractor {
    /** The audio track of the file as a new .m4a, or null when it has none. */
    public String extractAudio(String path) {
        return executeGetAudioTrack(path);
    }

    /** The audio track of the file from startSec to endSec as a new .m4a, or null when it has none. */
    public String extractAudio(String path, float startSec, float endSec) {
        String outPath = FileUtils.newAacPath().replace(".aac", ".m4a");
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        android.media.MediaMuxer muxer = null;
        try {
            extractor.setDataSource(path);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) track = i;
            }
            if (track < 0) return null;
            long startUs = (long) (startSec * 1000000L);
            long endUs = (long) (endSec * 1000000L);
            extractor.selectTrack(track);
            extractor.seekTo(startUs, android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer = new android.media.MediaMuxer(outPath, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(extractor.getTrackFormat(track));
            muxer.start();
            java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(1024 * 1024);
            android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                if (info.size < 0 || timeUs > endUs) break;
                info.offset = 0;
                info.presentationTimeUs = Math.max(0L, timeUs - startUs);
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            return outPath;
        } catch (java.io.IOException | RuntimeException e) {
            LSOLog.e("extract audio error. ", e);
            FileUtils.deleteFile(outPath);
            return null;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.stop();
                    muxer.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
    }
}

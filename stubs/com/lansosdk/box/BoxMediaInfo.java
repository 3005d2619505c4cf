// Stand-in for the video SDK's media-info reader (its native prober is not in the tree): reads a file's tracks
// with MediaExtractor and MediaMetadataRetriever. Durations are in seconds, as the engine reads them.
package com.lansosdk.box;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

/**
 * prepare() reads the formats of the first video track and the first audio track with
 * MediaExtractor, turning microsecond durations into seconds. It then reads the rotation with
 * MediaMetadataRetriever and swaps width and height at 90 or 270 degrees. Several fields get fixed
 * or derived values: the pixel format is always yuv420p, the frame rate is 25 when the track gives
 * none, and codec names are the MIME subtype, with mp4a-latm reported as aac.
 */
public class BoxMediaInfo {
    public final String filePath;

    public int vWidth;
    public int vHeight;
    public int vCodecWidth;
    public int vCodecHeight;
    public float vRotateAngle;
    /** Video duration in seconds. */
    public float vDuration;
    public float vFrameRate;
    public int vBitRate;
    /** Pixel format name, e.g. "yuv420p"; null when the track doesn't say. */
    public String vPixelFmt;
    public String vCodecName;

    public int aChannels;
    public int aSampleRate;
    /** Audio codec name, e.g. "aac" or "mp3". */
    public String aCodecName;
    /** Audio duration in seconds. */
    public float aDuration;

    private boolean hasVideo;
    private boolean hasAudio;

    public BoxMediaInfo(String path) {
        this.filePath = path;
    }

    /** Reads the tracks; false when the file is missing or has neither video nor audio. */
    public boolean prepare() {
        if (filePath == null || !new File(filePath).exists()) {
            LSOLog.e("media info: file not found " + filePath);
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && !hasVideo) {
                    hasVideo = true;
                    vCodecName = mime.substring(6);
                    vCodecWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    vCodecHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    vFrameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE)
                            ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 25f;
                    vBitRate = format.containsKey(MediaFormat.KEY_BIT_RATE) ? format.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
                    vDuration = format.containsKey(MediaFormat.KEY_DURATION)
                            ? format.getLong(MediaFormat.KEY_DURATION) / 1000000f : 0f;
                    vPixelFmt = "yuv420p";
                } else if (mime.startsWith("audio/") && !hasAudio) {
                    hasAudio = true;
                    aCodecName = "audio/mp4a-latm".equals(mime) ? "aac" : mime.substring(6);
                    aChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    aSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    aDuration = format.containsKey(MediaFormat.KEY_DURATION)
                            ? format.getLong(MediaFormat.KEY_DURATION) / 1000000f : 0f;
                }
            }
        } catch (IOException | RuntimeException e) {
            LSOLog.e("media info: can't read " + filePath, e);
            return false;
        } finally {
            extractor.release();
        }
        if (hasVideo) {
            readRotation();
        }
        return hasVideo || hasAudio;
    }

    private void readRotation() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            vRotateAngle = rotation == null ? 0f : Float.parseFloat(rotation);
        } catch (RuntimeException e) {
            vRotateAngle = 0f;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        boolean turned = vRotateAngle == 90f || vRotateAngle == 270f;
        vWidth = turned ? vCodecHeight : vCodecWidth;
        vHeight = turned ? vCodecWidth : vCodecHeight;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    /** Display width (rotation applied). */
    public int getWidth() {
        return vWidth;
    }

    /** Display height (rotation applied). */
    public int getHeight() {
        return vHeight;
    }

    public long getDurationUs() {
        return (long) (Math.max(vDuration, aDuration) * 1000000L);
    }

    public long getAudioDurationUs() {
        return (long) (aDuration * 1000000L);
    }
}

// Stand-in for the video SDK's background-video decoder of an AEx template: opens the video's track with MediaExtractor when started; decodes no frames (no renderer here).
package com.lansosdk.box;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class BackgroundVideoProcessor {
    public final VideoMediaInfo mediaInfo;
    public MediaExtractor extractor;
    public int trackIndex = -1;

    public BackgroundVideoProcessor(VideoMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /** Opens the video and selects its video track. */
    public void start() {
        release();
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mediaInfo.filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    trackIndex = i;
                    extractor.selectTrack(i);
                    break;
                }
            }
        } catch (IOException e) {
            LSOLog.e("background video open error.", e);
            release();
        }
    }

    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        trackIndex = -1;
    }
}

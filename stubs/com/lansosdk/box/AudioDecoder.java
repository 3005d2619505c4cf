// Stand-in for the video SDK's frame extractor of a video (not in the tree): writes the frame at a time to a
// picture file with MediaMetadataRetriever (one file for each 40 ms step, kept while the extractor lives). Run on
// a thread, it writes every step's frame ahead, telling each time done and then that all frames are ready.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class AudioDecoder implements Runnable {
    private static final long STEP_US = 40000L;

    private final String sourcePath;
    private final long durationUs;
    private final Map<Long, String> framePaths = new HashMap<>();

    public AudioDecoder(String sourcePath) {
        this.sourcePath = sourcePath;
        BoxMediaInfo info = new BoxMediaInfo(sourcePath);
        durationUs = info.prepare() ? info.getDurationUs() : 0L;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public long getDurationUs() {
        return durationUs;
    }

    /** The picture file of the frame at timeUs, or null when it can't be read. */
    public synchronized String getFramePath(long timeUs) {
        long step = Math.max(0L, timeUs) / STEP_US;
        String cached = framePaths.get(step);
        if (cached != null) return cached;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);
            Bitmap frame = retriever.getFrameAtTime(step * STEP_US, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frame == null) return null;
            String out = FileUtils.createFilePath(FileUtils.getSaveDir());
            try (FileOutputStream stream = new FileOutputStream(out)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            framePaths.put(step, out);
            return out;
        } catch (IOException | RuntimeException e) {
            LSOLog.e("frame extract error: " + sourcePath, e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    private volatile boolean stopped;
    private OnSegmentCallback progressListener;

    public AudioDecoder(VideoMediaInfo info, long durationUs) {
        this.sourcePath = info.filePath;
        this.durationUs = durationUs;
    }

    public void setOnProgressListener(OnSegmentCallback listener) {
        progressListener = listener;
    }

    @Override
    public void run() {
        for (long t = 0; t < durationUs && !stopped; t += STEP_US) {
            getFramePath(t);
            OnSegmentCallback l = progressListener;
            if (l != null) {
                l.onProgress(t);
            }
        }
        OnSegmentCallback l = progressListener;
        if (!stopped && l != null) {
            l.onBitmapReady();
        }
    }

    public void stop() {
        stopped = true;
    }
}

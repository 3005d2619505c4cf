// Stand-in for the video SDK's green-screen pre-processing task (not in the tree): on a worker thread, writes the
// video's frames (one each 40 ms) as PNG files with the green backdrop made transparent, reporting progress, then
// hands over the folder.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public final class GreenMattingTask {
    static final float FRAME_RATE = 25f;

    private final VideoMediaInfo mediaInfo;
    final String folder;
    private OnProgressListener progressListener;
    private OnCompletedListener completedListener;

    public GreenMattingTask(Context context, VideoMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        this.folder = FileUtils.getSaveDir() + "green_" + System.nanoTime();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        completedListener = listener;
    }

    public void start() {
        new Thread(this::run, "GreenMattingTask").start();
    }

    private void run() {
        new File(folder).mkdirs();
        long durationUs = mediaInfo.getDurationUs();
        long stepUs = (long) (1000000L / FRAME_RATE);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mediaInfo.filePath);
            int index = 0;
            for (long t = 0; t < durationUs; t += stepUs, index++) {
                Bitmap frame = retriever.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) continue;
                Bitmap keyed = keyOutGreen(frame);
                File out = new File(folder, String.format(Locale.US, "%06d.png", index));
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    keyed.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                if (progressListener != null) {
                    progressListener.onProgress(t, (int) Math.min(100, t * 100 / Math.max(durationUs, 1)));
                }
            }
        } catch (IOException | RuntimeException e) {
            LSOLog.e("green matting task error: " + mediaInfo.filePath, e);
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (completedListener != null) completedListener.onCompleted(folder);
    }

    /** A pixel whose green clearly outweighs its red and blue becomes transparent. */
    static Bitmap keyOutGreen(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            if (g > 90 && g > r + 40 && g > b + 40) argb[i] = 0;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(argb, 0, w, 0, 0, w, h);
        return out;
    }
}

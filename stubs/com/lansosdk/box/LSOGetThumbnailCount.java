// Stand-in for the video SDK's thumbnail getter (its native decoder is not in the tree): takes a given number
// of frames spread evenly over a video with MediaMetadataRetriever, on its own thread, and hands them, brought
// to the target width, to its listener on the main thread.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grabs count frames at times durationUs * i / count through MediaMetadataRetriever on its own
 * thread, hands each non-null one to a ThumbnailCollector and calls its onEnd even after an error;
 * onDecodeEnd posts a ThumbnailCompletionTask to the main looper.
 */
public class LSOGetThumbnailCount {
    public interface OnThumbnailCompletedListener {
        void onCompleted(List<Bitmap> bitmaps);
    }

    private final String path;
    private final int count;
    private final int targetWidth;
    private final List<Bitmap> bitmapList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnThumbnailCompletedListener listener;

    public LSOGetThumbnailCount(String path, int count, int targetWidth) {
        this.path = path;
        this.count = count;
        this.targetWidth = targetWidth;
    }

    public void start(OnThumbnailCompletedListener listener) {
        this.listener = listener;
        final ThumbnailListener collector = new ThumbnailCollector(this);
        new Thread(() -> decode(collector), "LSOGetThumbnailCount").start();
    }

    private void decode(ThumbnailListener out) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
            for (int i = 0; i < count; i++) {
                long timeUs = durationUs * i / count;
                Bitmap bmp = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (bmp != null) {
                    out.onFrame(bmp, timeUs);
                }
            }
        } catch (RuntimeException e) {
            LSOLog.e("get thumbnail error: " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
        out.onEnd();
    }

    static void onDecodeEnd(LSOGetThumbnailCount owner) {
        owner.handler.post(new ThumbnailCompletionTask(owner));
    }

    static List<Bitmap> getBitmapList(LSOGetThumbnailCount owner) {
        return owner.bitmapList;
    }

    static OnThumbnailCompletedListener getListener(LSOGetThumbnailCount owner) {
        return owner.listener;
    }

    static int getTargetWidth(LSOGetThumbnailCount owner) {
        return owner.targetWidth;
    }
}

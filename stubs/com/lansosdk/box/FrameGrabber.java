// Stand-in for the video SDK's frame grabber (not in the tree): the first frame of a video through MediaMetadataRetriever.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class FrameGrabber {
    private final String path;

    public FrameGrabber(String path) {
        this.path = path;
    }

    /** The frame at time 0, or null when the file can't be read. */
    public Bitmap grabBitmap() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            LSOLog.e("grab frame error. ", e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}

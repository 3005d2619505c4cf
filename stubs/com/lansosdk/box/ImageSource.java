// Stand-in for the video SDK's picture source (not in the tree): a picture file, or a video's frame at a
// time, decoded to a Bitmap and uploaded into a GL texture.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

public final class ImageSource {
    private final BoxMediaInfo info;
    private Bitmap bitmap;
    private int textureId = -1;

    public ImageSource(BoxMediaInfo info) {
        this.info = info;
        bitmap = BitmapFactory.decodeFile(info.filePath);
    }

    /** A picture stays the same; a video's frame at us replaces it. */
    public void seekTo(long us) {
        if (info.hasVideo()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(info.filePath);
                Bitmap frame = retriever.getFrameAtTime(us, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    bitmap = frame;
                    textureId = GlUtil.loadTexture(bitmap, textureId, false);
                }
            } catch (RuntimeException e) {
                LSOLog.e("image source read error: " + info.filePath, e);
            } finally {
                close(retriever);
            }
        }
    }

    public int getTextureId() {
        if (textureId == -1 && bitmap != null) {
            textureId = GlUtil.loadTexture(bitmap, textureId, false);
        }
        return textureId;
    }

    public void release() {
        if (textureId != -1) {
            GlUtil.deleteTexture(textureId);
            textureId = -1;
        }
        bitmap = null;
    }

    private static void close(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (java.io.IOException | RuntimeException ignored) {
        }
    }
}

// Stand-in for the video engine's (LanSong SDK) media asset: reads a video's or a picture's size and
// length with Android's own classes and throws on a file that it can't read.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;

public class LSOAsset {
    /** How long a still picture lasts in the composition. */
    public static final long IMAGE_DURATION_US = 3_000_000L;

    private final String path;
    private final int width;
    private final int height;
    private final long durationUs;
    private final int rotation;
    private final boolean image;
    private final boolean hasVideo;
    private final boolean hasAudio;

    public LSOAsset(String path) throws Exception {
        if (path == null || !new File(path).isFile()) {
            throw new Exception("LSOAsset: no such file: " + path);
        }
        this.path = path;
        // A file that the retriever reads as a video is one; else a picture that decodes.
        boolean video = false;
        int w = 0;
        int h = 0;
        int turn = 0;
        long ms = 0L;
        boolean sound = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            video = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            sound = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            w = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            h = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            turn = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            ms = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            video = false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (video && w > 0 && h > 0 && ms > 0) {
            image = false;
            hasVideo = true;
            hasAudio = sound;
            rotation = turn;
            // The size as shown, so a portrait phone video reads as portrait.
            boolean turned = turn == 90 || turn == 270;
            width = turned ? h : w;
            height = turned ? w : h;
            durationUs = ms * 1000L;
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new Exception("LSOAsset: unsupported file: " + path);
        }
        image = true;
        width = options.outWidth;
        height = options.outHeight;
        durationUs = IMAGE_DURATION_US;
        rotation = 0;
        hasVideo = false;
        hasAudio = false;
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0L : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDurationUs() {
        return durationUs;
    }

    /** The clockwise turn that the file asks for when shown. */
    public int getRotation() {
        return rotation;
    }

    public boolean isImage() {
        return image;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    // ---- the camera engine's picture and GIF sources ----

    /** The GIF file, when the asset is one (else null). */
    public String gifSource;
    /** The picture, when the asset is a still picture or a bitmap (else null). */
    public AssetSource bitmapSource;

    public LSOAsset(Bitmap bitmap) throws Exception {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new Exception("LSOAsset: no bitmap");
        }
        path = null;
        image = true;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        durationUs = IMAGE_DURATION_US;
        rotation = 0;
        hasVideo = false;
        hasAudio = false;
        bitmapSource = new AssetSource(bitmap);
    }

    /** A GIF file (its header starts with GIF8). */
    public boolean isGif() {
        if (path == null || !image) return false;
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
            boolean gif = in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
            if (gif) gifSource = path;
            return gif;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** A still picture (not a GIF) that decodes. */
    public boolean isBitmap() {
        if (!image || isGif()) return false;
        if (bitmapSource == null) bitmapSource = new AssetSource(path);
        if (bitmap == null && bitmapSource.isValid()) bitmap = new FrameData(path);
        return bitmapSource.isValid();
    }

    // ---- the segment player's background: a video or a picture ----

    /** The video, once isVideo() has found one (else null). */
    public VideoSource video;
    /** The picture's pixels, once isBitmap() has found one (else null). */
    public FrameData bitmap;

    /** A file with a video track that VideoSource opens. */
    public boolean isVideo() {
        if (video == null && hasVideo && path != null) {
            try {
                video = new VideoSource(path);
            } catch (RuntimeException e) {
                LSOLog.e("LSOAsset: video can't be opened: " + path, e);
            }
        }
        return video != null && video.mediaInfo != null;
    }
}

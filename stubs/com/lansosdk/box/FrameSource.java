// Stand-in for the video SDK's picture-sequence source (not in the tree): the picture files of a folder, in name
// order, shown at a frame rate; each frame is read as RGBA at the first picture's size.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class FrameSource {
    public final String path;
    private final File[] frames;
    private final float frameRate;
    private int width;
    private int height;

    public FrameSource(String folder, float frameRate) {
        this.path = folder;
        this.frameRate = frameRate > 0 ? frameRate : 25f;
        File[] files = new File(folder).listFiles(File::isFile);
        frames = files == null ? new File[0] : files;
        Arrays.sort(frames);
        if (frames.length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(frames[0].getAbsolutePath(), options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDurationUs() {
        return (long) (frames.length * 1000000L / frameRate);
    }

    /** Reads the picture shown at ptsUs into rgba (width x height x 4 bytes); false when there is none. */
    public boolean readFrame(long ptsUs, byte[] rgba) {
        if (frames.length == 0 || width == 0 || height == 0) return false;
        int index = (int) Math.min(frames.length - 1, Math.max(0L, ptsUs) * frameRate / 1000000L);
        Bitmap picture = BitmapFactory.decodeFile(frames[index].getAbsolutePath());
        if (picture == null) return false;
        Bitmap sized = picture.getWidth() == width && picture.getHeight() == height ? picture
                : Bitmap.createScaledBitmap(picture, width, height, true);
        Bitmap argb = sized.getConfig() == Bitmap.Config.ARGB_8888 ? sized : sized.copy(Bitmap.Config.ARGB_8888, false);
        argb.copyPixelsToBuffer(ByteBuffer.wrap(rgba, 0, Math.min(rgba.length, width * height * 4)));
        return true;
    }
}

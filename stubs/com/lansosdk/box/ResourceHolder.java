// Stand-in for the video SDK's MV frame source (its native decoder is not in the tree): decodes a colour video and
// its mask video with MediaMetadataRetriever into RGBA frames (alpha from the mask), cached as files.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class ResourceHolder {
    private final String colorPath;
    private final String maskPath;
    private final int width;
    private final int height;
    private final long durationUs;
    private final Object lock = new Object();
    private List<CachedResource> resources;
    private Thread decodeThread;
    private volatile boolean running;

    public ResourceHolder(String colorPath, String maskPath, int width, int height, long durationUs) {
        this.colorPath = colorPath;
        this.maskPath = maskPath;
        this.width = width;
        this.height = height;
        this.durationUs = durationUs;
    }

    public static Object getLock(ResourceHolder holder) {
        return holder.lock;
    }

    /** The frames decoded so far, in order; null before open. */
    public static List<CachedResource> getResources(ResourceHolder holder) {
        return holder.resources;
    }

    public void open() {
        synchronized (lock) {
            resources = new ArrayList<>();
        }
    }

    /** Decodes the frames, 25 a second, on a thread of its own. */
    public void start() {
        if (decodeThread != null) {
            return;
        }
        running = true;
        decodeThread = new Thread(this::decodeAll, "MVFrameDecoder");
        decodeThread.start();
    }

    private void decodeAll() {
        MediaMetadataRetriever color = new MediaMetadataRetriever();
        MediaMetadataRetriever mask = new MediaMetadataRetriever();
        try {
            color.setDataSource(colorPath);
            mask.setDataSource(maskPath);
            long intervalUs = 40000L;
            int[] colorPixels = new int[width * height];
            int[] maskPixels = new int[width * height];
            byte[] rgba = new byte[width * height * 4];
            for (long t = 0; running && t < durationUs; t += intervalUs) {
                Bitmap colorFrame = color.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST);
                Bitmap maskFrame = mask.getFrameAtTime(t, MediaMetadataRetriever.OPTION_CLOSEST);
                if (colorFrame == null || maskFrame == null) {
                    break;
                }
                Bitmap.createScaledBitmap(colorFrame, width, height, true).getPixels(colorPixels, 0, width, 0, 0, width, height);
                Bitmap.createScaledBitmap(maskFrame, width, height, true).getPixels(maskPixels, 0, width, 0, 0, width, height);
                for (int i = 0; i < colorPixels.length; i++) {
                    rgba[i * 4] = (byte) Color.red(colorPixels[i]);
                    rgba[i * 4 + 1] = (byte) Color.green(colorPixels[i]);
                    rgba[i * 4 + 2] = (byte) Color.blue(colorPixels[i]);
                    rgba[i * 4 + 3] = (byte) Color.red(maskPixels[i]);
                }
                String path = FileUtils.newTempPath();
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(rgba);
                }
                synchronized (lock) {
                    if (resources == null) {
                        FileUtils.deleteFile(path);
                        break;
                    }
                    resources.add(new CachedResource(path, t));
                }
            }
        } catch (IOException | RuntimeException e) {
            LSOLog.e("MV decode error. ", e);
        } finally {
            try {
                color.release();
                mask.release();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies frame index into buffer (RGBA, width x height); false when that frame isn't decoded yet. */
    public boolean write(int index, byte[] buffer) {
        String path;
        synchronized (lock) {
            if (resources == null || index < 0 || index >= resources.size()) {
                return false;
            }
            path = resources.get(index).path;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.readFully(buffer, 0, Math.min(buffer.length, (int) file.length()));
            return true;
        } catch (IOException e) {
            LSOLog.e("MV frame read error. ", e);
            return false;
        }
    }

    /** Stops decoding and deletes the cached frames. */
    public void close() {
        running = false;
        synchronized (lock) {
            if (resources != null) {
                for (CachedResource resource : resources) {
                    FileUtils.deleteFile(resource.path);
                }
                resources = null;
            }
        }
    }
}

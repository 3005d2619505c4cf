/*
 * Computes timestamped output paths for saved images and writes cutout bitmaps to disk, then
 * reports the result back on the main thread. The collage and cutout paths share one directory
 * fallback. They try the requested directory first and create it if needed, then the DCIM camera
 * folder, then the external storage root, and throw IllegalStateException when none of them
 * exists. The public compressFormat field picks the file extension and the MIME type, so
 * setCompressFormat should run before a path is built. getStorageDir supplies the app-specific
 * Pictures directory that both saveCutout and clearCutoutCache work under.
 */
package com.fenvaro.photos.imageprocs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import editing.EditableLayer;
import editing.ProcessCallbackHolder;
import app.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds output file paths for edited images and saves cutout bitmaps.
 */
public final class ImageSaveHelper {

    static {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    }

    public boolean preferExternal = false;
    public boolean useDefaultDir = true;
    public boolean keepOriginal = false;
    public SizePreset sizePreset = SizePreset.P1920;
    /**
     * Read by both path builders for the extension and by getMimeType; JPEG, and any format those
     * switches don't name, maps to .jpg and image/jpeg.
     */
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    public int quality = 100;
    public String albumDir;
    /**
     * Second choice for both path builders: used directly for collages when albumDir is null, and
     * as the fallback when the requested directory can't be created.
     */
    public String dcimAlbumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
    /**
     * Last fallback directory; it is only checked for existence, never created.
     */
    public String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    public Uri sourceUri;

    /**
     * Each preset's width and height start equal, and both are mutable state held on the enum
     * constant.
     */
    public enum SizePreset {
        P720(720, 720),
        P1024(1024, 1024),
        P1080(1080, 1080),
        P1660(1660, 1660),
        P1920(1920, 1920),
        P2048(2048, 2048),
        P3200(3200, 3200),
        P4096(4096, 4096);

        private int width;
        private int height;

        SizePreset(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Scales the preset's box to a ratio, keeping one side at the preset size. With P1920, r =
         * 1.5 takes the first branch and gives 2880 x 1920, r = 0.5 gives width 1920 and height
         * 1920 / 0.5 = 3840, and r = 1 takes the second branch and stays 1920 x 1920.
         */
        public Pair<Integer, Integer> convert(CropRatio ratio) {
            float r = ratio.ratio();
            int outHeight = r > 1 ? width : (int) (height * 1 / r);
            int outWidth = r > 1 ? (int) (width * r) : height;
            return new Pair<>(outWidth, outHeight);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Each enum constant is a single shared instance, so changing the size here changes it for
         * every caller that uses this preset.
         */
        public void setPhotoSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Set the format of the final image.
     * Default is <code>Bitmap.CompressFormat.JPEG</code>.
     */
    public Bitmap.CompressFormat setCompressFormat(String compressFormat) {
        // Matching is exact and case-sensitive; any other string leaves the current format
        // unchanged and returns it. A null string throws NullPointerException from the switch.
        switch (compressFormat) {
            case "JPEG":
                this.compressFormat = Bitmap.CompressFormat.JPEG;
                break;
            case "PNG":
                this.compressFormat = Bitmap.CompressFormat.PNG;
                break;
            case "WEBP":
                this.compressFormat = Bitmap.CompressFormat.WEBP;
                break;
        }
        return this.compressFormat;
    }

    public ImageSaveHelper(String albumDir) {
        this.albumDir = albumDir;
    }

    /**
     * Returns a path named COLLAGE_ plus the timestamp formatted as yyyyMMdd_HHmmss in the default
     * locale, so two calls within the same second yield the same name. Only directories are
     * created here; the file itself is not.
     */
    public String buildCollageFilePath(long timestamp) {
        StringBuilder directory;
        Date date = new Date(timestamp);
        SimpleDateFormat.getDateInstance();
        String dateStr = new SimpleDateFormat("'COLLAGE'_yyyyMMdd_HHmmss", Locale.getDefault()).format(date);

        // Use the album dir if set, otherwise the DCIM camera dir; if it can't be created,
        // fall back to an existing directory.
        if (albumDir != null) {
            directory = new StringBuilder(albumDir);
        } else {
            directory = new StringBuilder(this.dcimAlbumDir);
        }

        File dirFile = new File(directory.toString());
        boolean dirExists = dirFile.exists();
        if (!dirExists) {
            if (!dirFile.mkdirs()) {
                directory = new StringBuilder(dcimAlbumDir);
                dirFile = new File(directory.toString());
                if (!dirFile.exists()) {
                    directory = new StringBuilder(rootDir);
                    dirFile = new File(directory.toString());
                    if (!dirFile.exists()) {
                        throw new IllegalStateException("Album dir is not exists and mkdirs() failed.");
                    }
                }
            }
        }

        // Adds a separator only when the directory lacks a trailing slash, so '/a/' and '/a' both
        // end up as '/a/' followed by the name.
        char last = directory.charAt(directory.length() - 1);
        if (last != '/') {
            directory.append(File.separatorChar);
        }
        directory.append(dateStr);

        // Cases still match by label despite default coming first, so only JPEG and unnamed
        // formats fall through to .jpg.
        switch (compressFormat) {
            default:
                directory.append(".jpg");
                break;
            case PNG:
                directory.append(".png");
                break;
            case WEBP:
                directory.append(".webp");
                break;
        }

        return directory.toString();
    }

    /**
     * Deletes the entries directly inside the app's Pictures/editorCutout directory. It returns
     * true whenever that directory exists, even if some deletes fail, and File.delete can't remove
     * a subdirectory that isn't empty.
     */
    public boolean clearCutoutCache(Context ct) {
        String filePath;
        filePath = getStorageDir(ct, Environment.DIRECTORY_PICTURES);
        filePath = filePath + "/editorCutout";

        File file = new File(filePath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f != null && f.exists()) {
                        f.delete();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Prefers the app-specific external directory for name when external storage is mounted or not
     * removable, creating it if absent. If that path is null or can't be created, or a
     * NullPointerException is raised, the method falls back to the internal files directory; only
     * a null context returns null.
     */
    public String getStorageDir(Context context, String name) {
        if (null == context) return null;
        String absolutePath = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                File file = context.getExternalFilesDir(name);

                if (file != null) {
                    if (file.exists()) {
                        absolutePath = file.getPath();
                    } else {
                        try {
                            Boolean flag = file.getCanonicalFile().mkdirs();
                            if (flag) {
                                absolutePath = file.getPath();
                            }
                        } catch (IOException e) {
                            Log.e("TAG", "IOException  " + e.getMessage());
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            Log.e("TAG", "NullPointerException " + e.getMessage());
        }
        return (absolutePath == null) ? context.getFilesDir().getPath() : absolutePath;
    }

    public String getMimeType() {
        String mimeType = "image/jpeg";
        switch (compressFormat) {
            case JPEG:
                mimeType = "image/jpeg";
                break;
            case PNG:
                mimeType = "image/png";
                break;
            case WEBP:
                mimeType = "image/webp";
                break;
        }
        return mimeType;
    }

    /**
     * Writes image under the app's Pictures directory, in editorCutout or in the outputFilePath
     * subdirectory when that is non-empty, and names it cutout_ plus the yyyyMMdd_HHmmss
     * timestamp. The extension follows the compressFormat field, while the bytes are encoded with
     * the format argument at quality 80. The path is returned right after the write, before the
     * posted callback runs, and it is returned on failure too.
     */
    public String saveCutout(Context ct, long timestamp, Bitmap image, String outputFilePath, Handler mainThreadHandler, ProcessCallbackHolder callbackHolder, Bitmap.CompressFormat format) {
        String filePath = getStorageDir(ct, Environment.DIRECTORY_PICTURES);
        StringBuilder directory;
        Date date = new Date(timestamp);
        SimpleDateFormat.getDateInstance();
        String dateStr = new SimpleDateFormat("'cutout'_yyyyMMdd_HHmmss", Locale.getDefault()).format(date);

        if (TextUtils.isEmpty(outputFilePath)) {
            directory = new StringBuilder(filePath + "/editorCutout");
        } else {
            directory = new StringBuilder(filePath + "/" + outputFilePath);
        }


        File dirFile = new File(directory.toString());
        boolean dirExists = dirFile.exists();
        if (!dirExists) {
            if (!dirFile.mkdirs()) {
                directory = new StringBuilder(dcimAlbumDir);
                dirFile = new File(directory.toString());
                if (!dirFile.exists()) {
                    directory = new StringBuilder(rootDir);
                    dirFile = new File(directory.toString());
                    if (!dirFile.exists()) {
                        throw new IllegalStateException("Album dir is not exists and mkdirs() failed.");
                    }
                }
            }
        }

        // Unlike buildCollageFilePath, this always appends the separator.
        directory.append(File.separatorChar).append(dateStr);

        switch (compressFormat) {
            default:
                directory.append(".jpg");
                break;
            case PNG:
                directory.append(".png");
                break;
            case WEBP:
                directory.append(".webp");
                break;
        }
        final String fullPath = directory.toString();
        File outFile = new File(fullPath);
        boolean written = false;
        // Above Android 10, write errors, including SecurityException, are logged and the
        // failure callback is posted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            OutputStream fOut = null;
            try {
                try {
                    fOut = new FileOutputStream(outFile);
                    written = image.compress(format, 80, fOut);
                } catch (SecurityException securityException) {
                    Log.e("TAG", "securityException = " + securityException.getMessage());
                } catch (Exception exception) {
                    Log.e("TAG", "securityException = " + exception.getMessage());
                }
            } finally {
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        // A failed close may leave the file incomplete, so the save counts as
                        // failed.
                        written = false;
                        Log.e("TAG", "IOException = " + e.getMessage());
                    }
                }
            }
        } else {
            // This branch catches only IOException, including one from the automatic close. Other
            // runtime exceptions propagate to the caller and no callback is posted.
            try (OutputStream fOut = new FileOutputStream(outFile)) {
                written = image.compress(format, 80, fOut);
            } catch (IOException e) {
                written = false;
                e.printStackTrace();
            }
        }

        final boolean saved = written;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The layer is read when the runnable runs on the main thread, not when the save
                // finished. If no layer is set at that point, the result is dropped and a failed
                // file stays on disk.
                EditableLayer callback = callbackHolder.editableLayer;
                if (callback != null) {
                    if (saved) {
                        callback.onImageSaved(Uri.fromFile(outFile));
                    } else {
                        // A failed save removes any partial file before reporting failure.
                        if (outFile.exists()) {
                            FileUtils.deleteFile(outFile);
                        }
                        callback.onSaveFailed();
                    }
                }
            }
        });

        return fullPath;
    }
}

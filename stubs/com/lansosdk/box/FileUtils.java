// Stand-in for the video SDK's file helper (not in the tree): new file paths in a work folder, checks and deletes.
package com.lansosdk.box;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileUtils {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    private FileUtils() {
    }

    /** The SDK's work folder: "lansongBox" in the process's temp folder (the app cache on a device). */
    public static String getSaveDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "lansongBox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    private static String newPath(String dir, String suffix) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String name = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date())
                + "_" + COUNTER.incrementAndGet() + suffix;
        return new File(folder, name).getAbsolutePath();
    }

    public static String createFilePath(String dir) {
        return newPath(dir, ".jpg");
    }

    public static String createTempFilePath() {
        return newPath(getSaveDir(), ".tmp");
    }

    public static String newTempPath() {
        return newPath(getSaveDir(), ".tmp");
    }

    public static String createTempPath() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String createTempVideoPath() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String createVideoPath() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String createMuxVideoPath() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String createOutputVideoPath() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String createMp4Path() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String newMp4Path() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String newVideoPath() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String newOutputPath() {
        return newPath(getSaveDir(), ".mp4");
    }

    public static String newAacPath() {
        return newPath(getSaveDir(), ".aac");
    }

    public static String newWavPath() {
        return newPath(getSaveDir(), ".wav");
    }

    /** A path whose suffix is the codec name, e.g. "mp3" gives ".mp3". */
    public static String newAudioPath(String codecName) {
        String suffix = codecName == null || codecName.isEmpty() ? ".a" : "." + codecName;
        return newPath(getSaveDir(), suffix);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean fileExist(String path) {
        return fileExists(path);
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    /** True when the file is there and holds data. */
    public static boolean isFileValid(String path) {
        return path != null && new File(path).length() > 0;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}

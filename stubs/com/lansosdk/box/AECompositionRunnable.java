// Stand-in for the video SDK's AE composition runnable (not in the tree): holds one composition job's source,
// audio and temporary files, with the steps its tasks call; it renders no frames.
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public class AECompositionRunnable {

    /** The job that the cancel task stops. */
    private static volatile AECompositionRunnable current;

    /** Files made for this job, deleted when it is released. */
    public final List<String> tempPaths = new ArrayList<>();

    private final String sourcePath;
    private final float audioSpeed;
    private String audioPath;
    private MediaMerger mediaMerger;
    private volatile boolean prepared;
    private volatile boolean running;
    private volatile boolean audioReady;

    public AECompositionRunnable(String sourcePath, float audioSpeed) {
        this.sourcePath = sourcePath;
        this.audioSpeed = audioSpeed;
    }

    public static String getSourcePath(AECompositionRunnable runnable) {
        return runnable.sourcePath;
    }

    public static float getAudioSpeed(AECompositionRunnable runnable) {
        return runnable.audioSpeed;
    }

    public static String getAudioPath(AECompositionRunnable runnable) {
        return runnable.audioPath;
    }

    public static void setAudioPath(AECompositionRunnable runnable, String path) {
        runnable.audioPath = path;
    }

    public static MediaMerger getMediaMerger(AECompositionRunnable runnable) {
        return runnable.mediaMerger;
    }

    public static void setMediaMerger(AECompositionRunnable runnable, MediaMerger merger) {
        runnable.mediaMerger = merger;
    }

    public static void onAudioPrepared(AECompositionRunnable runnable) {
        runnable.audioReady = runnable.audioPath != null;
    }

    /** Becomes the current job; prepared when its source file is there. */
    public static void prepareComposition(AECompositionRunnable runnable) {
        current = runnable;
        runnable.prepared = FileUtils.fileExists(runnable.sourcePath);
        if (!runnable.prepared) {
            LSOLog.e("AE composition source not found: " + runnable.sourcePath);
        }
    }

    public static void startComposition(AECompositionRunnable runnable) {
        runnable.running = runnable.prepared;
    }

    /** Stops the current job. */
    public static void a() {
        AECompositionRunnable job = current;
        if (job != null) {
            job.running = false;
        }
    }

    /** Deletes the current job's temporary files and forgets it. */
    public static void b() {
        AECompositionRunnable job = current;
        if (job != null) {
            for (String path : job.tempPaths) {
                FileUtils.deleteFile(path);
            }
            job.tempPaths.clear();
            current = null;
        }
    }
}

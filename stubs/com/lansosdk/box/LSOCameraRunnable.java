// Stand-in for the video SDK's camera record runnable (not in the tree): the recording state of CameraRecordState
// under the accessors its tasks call.
package com.lansosdk.box;

import java.util.List;

public class LSOCameraRunnable extends CameraRecordState {
    /** The segment being recorded, null between segments. */
    public SegmentRecorder segmentRecorder;

    public static Object getLock(LSOCameraRunnable runnable) {
        return runnable.lock;
    }

    public static List<LSORecordFile> getRecordFiles(LSOCameraRunnable runnable) {
        return runnable.recordFiles;
    }

    public static List<LSOCamAudioLayer> getAudioLayers(LSOCameraRunnable runnable) {
        return runnable.audioLayers;
    }

    public static AudioRecorder getAudioRecorder(LSOCameraRunnable runnable) {
        return runnable.audioRecorder;
    }

    public static SegmentRecorder getRecordEncoder(LSOCameraRunnable runnable) {
        return runnable.segmentRecorder;
    }

    public static boolean isRecording(LSOCameraRunnable runnable) {
        return runnable.recording;
    }

    public static void stopRecordEncoder(LSOCameraRunnable runnable) {
        runnable.recording = false;
    }

    public static void releaseRecordEncoder(LSOCameraRunnable runnable) {
        runnable.segmentRecorder = null;
    }

    public static void resetRecordState(LSOCameraRunnable runnable) {
        runnable.recording = false;
    }

    public static void resetAudioRecorder(LSOCameraRunnable runnable) {
        runnable.audioRecorder = null;
    }

    public static long getRecordDurationUs(LSOCameraRunnable runnable) {
        return runnable.recordDurationUs;
    }

    /** Adds a finished segment's length to the recorded length. */
    public static void setRecordDuration(LSOCameraRunnable runnable, long segmentUs) {
        runnable.recordDurationUs += segmentUs;
    }

    public static void notifyRecordFileAdded(LSOCameraRunnable runnable) {
        runnable.notifyProgress(100);
    }

    /** The recorded video: the segments joined into one file. */
    public static String getRecordVideoPath(LSOCameraRunnable runnable, boolean withAudio) {
        return runnable.joinRecordFiles();
    }

    /** Recording is over: the segments are forgotten (their files now belong to the result). */
    public static void finishStopRecord(LSOCameraRunnable runnable) {
        synchronized (runnable.lock) {
            runnable.recordFiles.clear();
        }
        runnable.recordDurationUs = 0;
    }
    /** The green-screen video being keyed to frames, and the layer made from it that waits to be added. */
    private GreenMattingTask greenFileTask;
    private LSOCamLayer pendingGreenLayer;

    public static GreenMattingTask getGreenFileTask(LSOCameraRunnable runnable) {
        return runnable.greenFileTask;
    }

    public static void setPendingGreenLayer(LSOCameraRunnable runnable, LSOCamLayer layer) {
        runnable.pendingGreenLayer = layer;
    }

    /** Hands the waiting green-screen layer to the listener (not successful when there is none). */
    public static void prepareLayersFor(LSOCameraRunnable runnable, OnAddPathListener listener) {
        LSOCamLayer layer = runnable.pendingGreenLayer;
        runnable.pendingGreenLayer = null;
        if (listener != null) {
            listener.onSuccess(layer, layer != null);
        }
    }
}

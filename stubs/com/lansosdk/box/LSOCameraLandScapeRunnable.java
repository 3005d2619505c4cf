// Stand-in for the video SDK's landscape camera record runnable (not in the tree): the built live camera runnable
// (LSOCameraLiveLandScapeRunnable) with CameraRecordState's recording state (segments, audio layers, length),
// under the accessors that its record tasks and forwarders call; no camera frames are encoded here.
package com.lansosdk.box;

import android.content.Context;

import java.util.List;

public class LSOCameraLandScapeRunnable extends LSOCameraLiveLandScapeRunnable {
    private final CameraRecordState record = new CameraRecordState() {
    };
    /** The segment being recorded, null between segments. */
    public SegmentRecorder segmentRecorder;

    public LSOCameraLandScapeRunnable(Context context, int width, int height) {
        super(context, width, height);
    }

    public void notifyProgress(int percent) {
        sendAddPathProgress(percent);
    }

    public static Object getLock(LSOCameraLandScapeRunnable runnable) {
        return runnable.record.lock;
    }

    public static List<LSORecordFile> getRecordFiles(LSOCameraLandScapeRunnable runnable) {
        return runnable.record.recordFiles;
    }

    public static List<LSOCamAudioLayer> getAudioLayers(LSOCameraLandScapeRunnable runnable) {
        return runnable.record.audioLayers;
    }

    public static AudioRecorder getAudioRecorder(LSOCameraLandScapeRunnable runnable) {
        return runnable.record.audioRecorder;
    }

    public static SegmentRecorder getRecordEncoder(LSOCameraLandScapeRunnable runnable) {
        return runnable.segmentRecorder;
    }

    public static boolean isRecording(LSOCameraLandScapeRunnable runnable) {
        return runnable.record.recording;
    }

    public static void stopRecordEncoder(LSOCameraLandScapeRunnable runnable) {
        runnable.record.recording = false;
    }

    public static void resetRecordEncoder(LSOCameraLandScapeRunnable runnable) {
        runnable.segmentRecorder = null;
    }

    public static void resetSegmentState(LSOCameraLandScapeRunnable runnable) {
        runnable.record.recording = false;
    }

    /** Adds a finished segment's length to the recorded length. */
    public static void addRecordDuration(LSOCameraLandScapeRunnable runnable, long segmentUs) {
        runnable.record.recordDurationUs += segmentUs;
    }

    public static long getRecordDurationUs(LSOCameraLandScapeRunnable runnable) {
        return runnable.record.recordDurationUs;
    }

    /** Reports the recorded length after a saved segment. */
    public static void onSegmentSaved(LSOCameraLandScapeRunnable runnable) {
        long us = runnable.record.recordDurationUs;
        runnable.sendRecordProgressMessage(us, us);
    }

    public static void notifySegmentChanged(LSOCameraLandScapeRunnable runnable) {
        runnable.sendNotifyMessage();
    }

    /** The recorded video: the segments joined into one file. */
    public static String concatRecordFiles(LSOCameraLandScapeRunnable runnable, boolean withAudio) {
        return runnable.record.joinRecordFiles();
    }

    /** Recording is over: the segments are forgotten (their files now belong to the result). */
    public static void onStopRecordFinished(LSOCameraLandScapeRunnable runnable) {
        synchronized (runnable.record.lock) {
            runnable.record.recordFiles.clear();
        }
        runnable.record.recordDurationUs = 0;
    }

    public static void applyPendingLayer(LSOCameraLandScapeRunnable runnable, OnAddPathListener listener) {
        addPendingLayer(runnable, listener);
    }
}

// Stand-in for the video SDK's green-screen segment record runnable (not in the tree): the recording state of
// CameraRecordState under the accessors its tasks call.
package com.lansosdk.box;

import java.util.List;

public class LSOGreenSegmentRecordRunnable extends CameraRecordState {
    /** The segment being recorded, null between segments. */
    public SegmentRecorder currentSegment;
    /** Where the microphone audio starts against the video, in us. */
    private long audioOffsetUs;

    public static Object getLock(LSOGreenSegmentRecordRunnable runnable) {
        return runnable.lock;
    }

    public static List<LSORecordFile> getRecordFiles(LSOGreenSegmentRecordRunnable runnable) {
        return runnable.recordFiles;
    }

    public static List<LSOCamAudioLayer> getAudioLayers(LSOGreenSegmentRecordRunnable runnable) {
        return runnable.audioLayers;
    }

    public static AudioRecorder getAudioRecorder(LSOGreenSegmentRecordRunnable runnable) {
        return runnable.audioRecorder;
    }

    public static SegmentRecorder getVideoRecorder(LSOGreenSegmentRecordRunnable runnable) {
        return runnable.currentSegment;
    }

    public static boolean isRecording(LSOGreenSegmentRecordRunnable runnable) {
        return runnable.recording;
    }

    public static void stopRecording(LSOGreenSegmentRecordRunnable runnable) {
        runnable.recording = false;
    }

    public static long getAudioOffsetUs(LSOGreenSegmentRecordRunnable runnable) {
        return runnable.audioOffsetUs;
    }

    public static void addRecordDuration(LSOGreenSegmentRecordRunnable runnable, long segmentUs) {
        runnable.recordDurationUs += segmentUs;
    }

    public static void resetSegment(LSOGreenSegmentRecordRunnable runnable) {
        runnable.currentSegment = null;
    }

    public static void resetRecorder(LSOGreenSegmentRecordRunnable runnable) {
        runnable.recording = false;
    }

    public static void notifyProgress(LSOGreenSegmentRecordRunnable runnable) {
        runnable.notifyProgress(100);
    }

    public static void notifySegmentChanged(LSOGreenSegmentRecordRunnable runnable) {
        runnable.notifyProgress(0);
    }

    /** The recorded video: the segments joined into one file. */
    public static String mergeRecordFiles(LSOGreenSegmentRecordRunnable runnable, boolean withAudio) {
        return runnable.joinRecordFiles();
    }

    /** Recording is over: the segments are forgotten (their files now belong to the result). */
    public static void releaseMergeLists(LSOGreenSegmentRecordRunnable runnable) {
        synchronized (runnable.lock) {
            runnable.recordFiles.clear();
        }
        runnable.recordDurationUs = 0;
    }
}

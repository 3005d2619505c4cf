/*
 * Closes out one recording segment. If the owner's segment recorder exists, its path and duration
 * become a new entry in the record-file list, and the same duration is added to the owner's
 * running total. After that, a fixed sequence of reset, save and notify hooks runs on the owner.
 */
package com.lansosdk.box;

final class AddRecordFileRunnable implements Runnable {
    private LSOCameraLandScapeRunnable runnable;

    public AddRecordFileRunnable(LSOCameraLandScapeRunnable runnable) {
        this.runnable = runnable;
    }

    public final void run() {
        if (runnable.segmentRecorder != null) {
            String path = runnable.segmentRecorder.getPath();
            LSOCameraLandScapeRunnable.getRecordFiles(runnable).add(new LSORecordFile(runnable.segmentRecorder.getDurationUs(), path));
            LSOCameraLandScapeRunnable.addRecordDuration(runnable, runnable.segmentRecorder.getDurationUs());
            LSOCameraLandScapeRunnable.resetRecordEncoder(runnable);
            LSOCameraLandScapeRunnable.onSegmentSaved(runnable);
            LSOCameraLandScapeRunnable.notifySegmentChanged(runnable);
            LSOCameraLandScapeRunnable.resetSegmentState(runnable);
        }
    }
}

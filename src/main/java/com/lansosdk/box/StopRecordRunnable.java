/*
 * Finishes a segmented recording. It stops the encoder if one exists or recording is flagged, then
 * concatenates the saved segment files. When an audio recorder exists, its audio is muxed into a
 * new MP4 over the total recorded duration. The completion message carries the merged file if it
 * exists, otherwise the concatenated video, or null when no segment was saved.
 * onStopRecordFinished runs in every case.
 */
package com.lansosdk.box;

final class StopRecordRunnable implements Runnable {
    private LSOCameraLandScapeRunnable runnable;

    public StopRecordRunnable(LSOCameraLandScapeRunnable runnable) {
        this.runnable = runnable;
    }

    public final void run() {
        if (LSOCameraLandScapeRunnable.getRecordEncoder(runnable) != null || LSOCameraLandScapeRunnable.isRecording(runnable)) {
            LSOCameraLandScapeRunnable.stopRecordEncoder(runnable);
        }

        if (LSOCameraLandScapeRunnable.getRecordFiles(runnable).isEmpty()) {
            LSOLog.w("stop record error.  no file.");
            ((LSOCameraRunnableCallback) runnable).sendRecordCompletedMessage(null);
        } else {
            AudioRecorder recorder = LSOCameraLandScapeRunnable.getAudioRecorder(runnable);
            String videoPath = LSOCameraLandScapeRunnable.concatRecordFiles(runnable, recorder != null);
            String mergedPath = videoPath;
            if (recorder != null) {
                String audioPath = recorder.getAudioPath();
                mergedPath = FileUtils.newMp4Path();
                // The recorded duration is converted from microseconds to seconds; for example,
                // 12500000 becomes 12.5.
                MediaMerger.mergeAudioVideo(videoPath,
                        (float) LSOCameraLandScapeRunnable.getRecordDurationUs(runnable) / 1000000.0f, audioPath, mergedPath);
            }
            LSOCameraLandScapeRunnable.resetRecordEncoder(runnable);
            if (FileUtils.fileExist(mergedPath)) {
                runnable.sendRecordCompletedMessage(mergedPath);
            } else {
                ((LSOCameraRunnableCallback) runnable).sendRecordCompletedMessage(videoPath);
            }
        }

        LSOCameraLandScapeRunnable.onStopRecordFinished(runnable);
    }
}

/*
 * Runnable that finishes one recorded segment on the camera runnable. It adds the segment's file
 * and duration to the record list and stores that duration, then resets the audio recorder,
 * encoder and record state, and then notifies that a file was added.
 */
package com.lansosdk.box;

/**
 * 添加录制文件的runnable
 */
final class AddRecordFileTask implements Runnable {
	private LSOCameraRunnable cameraRunnable;

	public AddRecordFileTask(LSOCameraRunnable runnable) {
		this.cameraRunnable = runnable;
	}

	@Override
	public final void run() {
		SegmentRecorder recorder = this.cameraRunnable.segmentRecorder;
		// With no segment recorder the task does nothing: no file is added and no notification is
		// sent.
		if (recorder != null) {
			String videoFile = recorder.getPath();
			LSOCameraRunnable.getRecordFiles(this.cameraRunnable).add(
					new LSORecordFile(this.cameraRunnable.segmentRecorder.getDurationUs(), videoFile));
			// The duration is read from the recorder again here, so the list entry and the stored
			// duration both come from getDurationUs.
			LSOCameraRunnable.setRecordDuration(this.cameraRunnable, this.cameraRunnable.segmentRecorder.getDurationUs());
			LSOCameraRunnable.resetAudioRecorder(this.cameraRunnable);
			LSOCameraRunnable.releaseRecordEncoder(this.cameraRunnable);
			LSOCameraRunnable.resetRecordState(this.cameraRunnable);
			LSOCameraRunnable.notifyRecordFileAdded(this.cameraRunnable);
		}
	}
}

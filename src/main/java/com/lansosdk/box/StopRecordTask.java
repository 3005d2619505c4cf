/*
 * Runnable that stops recording and reports the result. It stops the encoder if there is one or
 * recording is active. If no segments were recorded, it sends a completed message with null.
 * Otherwise it takes the video path, merges in the recorded audio when an audio recorder exists,
 * and reports the merged file if it is valid, or the video-only path if not. finishStopRecord runs
 * after either branch.
 */
package com.lansosdk.box;

/**
 * 停止录制的runnable, 如果音频也录制了,则合并音视频 ,得到最终的结果
 */
final class StopRecordTask implements Runnable {
	private LSOCameraRunnable cameraRunnable;

	public StopRecordTask(LSOCameraRunnable runnable) {
		this.cameraRunnable = runnable;
	}

	@Override
	public final void run() {
		if (LSOCameraRunnable.getRecordEncoder(this.cameraRunnable) != null || LSOCameraRunnable.isRecording(this.cameraRunnable)) {
			LSOCameraRunnable.stopRecordEncoder(this.cameraRunnable);
		}

		String mp4Path = null;
		if (LSOCameraRunnable.getRecordFiles(this.cameraRunnable).isEmpty()) {
			LSOLog.w("stop record error.  no file.");
			this.cameraRunnable.sendRecordCompletedMessage(null);
		} else {
			AudioRecorder mAudioCap = LSOCameraRunnable.getAudioRecorder(this.cameraRunnable);
			// Whether audio was recorded is passed on to getRecordVideoPath.
			mp4Path = LSOCameraRunnable.getRecordVideoPath(this.cameraRunnable, (mAudioCap != null));

			String resultPath;
			if (mAudioCap != null) {
				String audioPath = mAudioCap.getAudioPath();
				String mergeVideoFile = FileUtils.createMp4Path();

				long duration= LSOCameraRunnable.getRecordDurationUs(this.cameraRunnable); 
				// The stored duration is in microseconds and is passed in seconds; for example,
				// 5,500,000 us becomes 5.5.
				MediaMerger.mergeAudioToVideo(mp4Path,  (float)duration / 1000000,audioPath,mergeVideoFile);
				resultPath = mergeVideoFile;
			} else {
				resultPath = mp4Path;
			}
			LSOCameraRunnable.resetAudioRecorder(this.cameraRunnable);

			/**
			 * 合成的文件不可用时, 返回未合并音频的视频.
			 */
			if (FileUtils.isFileValid(resultPath)) { // 是否合成成功
				this.cameraRunnable.sendRecordCompletedMessage(resultPath);
			} else {
				this.cameraRunnable.sendRecordCompletedMessage(mp4Path);
			}
		}
		LSOCameraRunnable.finishStopRecord(this.cameraRunnable);
	}
}

/*
 * Runnable that, while holding the camera runnable's lock, deletes each recorded segment file from
 * disk and then empties the record-file list, so other code synchronized on that lock never sees
 * the list half cleared.
 */
package com.lansosdk.box;

/**
 * 删除所有录制文件的Runnable.
 */
final class DeleteRecordFilesTask implements Runnable {
	private LSOCameraRunnable cameraRunnable;

	public DeleteRecordFilesTask(LSOCameraRunnable runnable) {
		this.cameraRunnable = runnable;
	}

	@Override
	public final void run() {
		synchronized (LSOCameraRunnable.getLock(this.cameraRunnable)) {
			for (int i = 0; i < LSOCameraRunnable.getRecordFiles(this.cameraRunnable).size(); ++i) {
				FileUtils.deleteFile(
						LSOCameraRunnable.getRecordFiles(
								this.cameraRunnable).get(i).path);
			}
			LSOCameraRunnable.getRecordFiles(this.cameraRunnable).clear();
		}
	}
}

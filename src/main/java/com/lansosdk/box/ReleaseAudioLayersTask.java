/*
 * Runnable that, while holding the camera runnable's lock, releases each camera audio layer and
 * then clears the list, so the list is empty when the task finishes.
 */
package com.lansosdk.box;

/**
 * 释放所有声音图层的Runnable.
 */
final class ReleaseAudioLayersTask implements Runnable {
	private LSOCameraRunnable cameraRunnable;

	public ReleaseAudioLayersTask(LSOCameraRunnable runnable) {
		this.cameraRunnable = runnable;
	}

	@Override
	public final void run() {
		synchronized (LSOCameraRunnable.getLock(this.cameraRunnable)) {
			for (LSOCamAudioLayer lay : LSOCameraRunnable.getAudioLayers(this.cameraRunnable)) {
				lay.release();
			}
			LSOCameraRunnable.getAudioLayers(this.cameraRunnable).clear();
		}
	}
}

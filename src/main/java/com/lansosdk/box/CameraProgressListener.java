/*
 * Forwards each progress callback's percent to the camera runnable's notifyProgress, ignoring the
 * timestamp.
 */
package com.lansosdk.box;

final class CameraProgressListener implements OnProgressListener {

	private LSOCameraRunnable target;

	public CameraProgressListener(LSOCameraRunnable runnable) {
		this.target = runnable;
	}

	@Override
	public void onProgress(long ptsUs, int percent) {
		target.notifyProgress(percent);
	}
}

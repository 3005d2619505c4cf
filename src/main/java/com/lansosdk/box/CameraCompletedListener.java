/*
 * Completion callback for the camera runnable: once the green file task finishes, it wraps that
 * task in a GreenImageLayer, stores it as the pending green layer, and then prepares layers with
 * the given add-path listener.
 */
package com.lansosdk.box;

final class CameraCompletedListener implements OnCompletedListener {

	private LSOCameraRunnable target;
	private com.lansosdk.box.OnAddPathListener listener;

	public CameraCompletedListener(LSOCameraRunnable runnable,
			OnAddPathListener listener) {
		this.target = runnable;
		this.listener = listener;
	}

	@Override
	public void onCompleted(String savePath) {

		LSOCameraRunnable.setPendingGreenLayer(target, new GreenImageLayer(LSOCameraRunnable.getGreenFileTask(target)));
		LSOCameraRunnable.prepareLayersFor(target, listener);
	}
}

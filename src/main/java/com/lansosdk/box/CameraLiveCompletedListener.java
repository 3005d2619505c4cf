/*
 * Completion callback for the live camera runnable: it wraps the green file task in a
 * GreenImageLayer, stores it as the pending green layer, and then prepares layers with the given
 * add-path listener.
 */
package com.lansosdk.box;

final class CameraLiveCompletedListener implements OnCompletedListener{
    private LSOCameraLiveRunnable target;
    private OnAddPathListener listener;
	public CameraLiveCompletedListener(LSOCameraLiveRunnable target,OnAddPathListener listener) {
		this.target =target;
		this.listener =listener;
	}
	@Override
	public void onCompleted(String savePath) {
		LSOCameraLiveRunnable.setPendingGreenLayer(target, new GreenImageLayer(LSOCameraLiveRunnable.getGreenFileTask(target)));
		LSOCameraLiveRunnable.prepareLayersFor(target, listener);	
	}
}

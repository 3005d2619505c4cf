/*
 * Runnable that pauses the landscape runnable's camera-layer preview and clears its pause thread,
 * skipping both when there is no camera layer; unlike the flush task, it does not first check the
 * pause state.
 */
package com.lansosdk.box;

final class CameraLiveStopTask implements Runnable{

    private LSOCameraLiveLandScapeRunnable task;
    public CameraLiveStopTask(LSOCameraLiveLandScapeRunnable task){
        this.task =task;
    }
	@Override
	public void run() {
		if(LSOCameraLiveLandScapeRunnable.getCameraLayerOf(task) != null){
			LSOCameraLiveLandScapeRunnable.getCameraLayerOf(task).pausePreview();
			LSOCameraLiveLandScapeRunnable.clearPauseThread(task);
			}	
	}
}

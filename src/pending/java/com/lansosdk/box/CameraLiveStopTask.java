package com.lansosdk.box;

final class CameraLiveStopTask implements Runnable{

    private LSOCameraLiveRunnable task;
    public CameraLiveStopTask(LSOCameraLiveRunnable task){
        this.task =task;
    }
	@Override
	public void run() {
		// Does nothing without a camera layer. The preview is paused before the pause thread is
		// cleared.
		if(LSOCameraLiveRunnable.cameraLayerOf(task) != null){
			LSOCameraLiveRunnable.cameraLayerOf(task).pausePreview();
			LSOCameraLiveRunnable.clearPauseThread(task);
			}	
	}
}

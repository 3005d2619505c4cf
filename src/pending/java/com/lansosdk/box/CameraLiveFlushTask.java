package com.lansosdk.box;

final class CameraLiveFlushTask implements Runnable{

    private LSOCameraLiveRunnable task;
    public CameraLiveFlushTask(LSOCameraLiveRunnable task){
        this.task =task;
    }
	@Override
	public void run() {
			// Acts only on a paused preview, so running it while the preview is live has no
			// effect.
			if(LSOCameraLiveRunnable.cameraLayerOf(task)!=null && LSOCameraLiveRunnable.cameraLayerOf(task).isPreviewPaused()){
				LSOCameraLiveRunnable.cameraLayerOf(task).resumePreview();
				LSOCameraLiveRunnable.clearPauseThread(task);
			}
	}
}

/*
 * Runnable that resumes the landscape runnable's camera-layer preview only when that preview is
 * paused, then clears the runnable's pause thread; with no camera layer, or a running preview, it
 * does nothing.
 */
package com.lansosdk.box;

final class CameraLiveFlushTask implements Runnable{

    private LSOCameraLiveLandScapeRunnable task;
    public CameraLiveFlushTask(LSOCameraLiveLandScapeRunnable task){
        this.task =task;
    }
	@Override
	public void run() {
			// The null test comes first, so isPreviewPaused is never reached when the runnable has
			// no camera layer.
			if(LSOCameraLiveLandScapeRunnable.getCameraLayerOf(task)!=null && LSOCameraLiveLandScapeRunnable.getCameraLayerOf(task).isPreviewPaused()){
				LSOCameraLiveLandScapeRunnable.getCameraLayerOf(task).resumePreview();
				LSOCameraLiveLandScapeRunnable.clearPauseThread(task);
			}
	}
}

/*
 * Forwards each progress callback to the live runnable's notifyProgress, passing only the percent
 * and dropping the timestamp in microseconds.
 */
package com.lansosdk.box;

final class CameraLiveProgressListener implements OnProgressListener{

    private LSOCameraLiveRunnable target;
    public CameraLiveProgressListener(LSOCameraLiveRunnable runnable){
        this.target =runnable;
    }
	@Override
	public void onProgress(long ptsus, int percent) {
		target.notifyProgress(percent);
	}
}

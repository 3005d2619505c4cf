/*
 * Restarts the live runnable's camera layer only when that layer exists and its camera is open,
 * then clears the runnable's pause thread. Otherwise it does nothing.
 */
package com.lansosdk.box;

final class LiveStartRunnable implements Runnable
{
	private LSOCameraLiveLandScapeRunnable runnable;
	
	public LiveStartRunnable(LSOCameraLiveLandScapeRunnable runnable)
	{
		this.runnable = runnable;
	}
	
	public void run()
	{
		if ((LSOCameraLiveLandScapeRunnable.getCameraLayerOf(runnable) != null) && (LSOCameraLiveLandScapeRunnable.getCameraLayerOf(runnable).isCameraOpened()))
		{
			LSOCameraLiveLandScapeRunnable.getCameraLayerOf(runnable).restartCamera();
			
			LSOCameraLiveLandScapeRunnable.clearPauseThread(runnable);
		}
	}
}

/*
 * Switches cameras on the live runnable's camera layer if one exists, then clears its pause
 * thread. With no layer, it does nothing.
 */
package com.lansosdk.box;

final class LiveSwitchRunnable implements Runnable
{
	private LSOCameraLiveLandScapeRunnable runnable;
	
	public LiveSwitchRunnable(LSOCameraLiveLandScapeRunnable runnable)
	{
		this.runnable = runnable;
	}
	
	public void run()
	{
		if (LSOCameraLiveLandScapeRunnable.getCameraLayerOf(runnable) != null)
		{
			LSOCameraLiveLandScapeRunnable.getCameraLayerOf(runnable).switchCamera();
			
			LSOCameraLiveLandScapeRunnable.clearPauseThread(runnable);
		}
	}
}

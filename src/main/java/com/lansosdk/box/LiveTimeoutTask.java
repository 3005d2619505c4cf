/*
 * Periodic timer check on the live runnable. When no frame has arrived for longer than the idle
 * interval, and the runnable is running and has a handler, it sets the owner's redraw flag and
 * queues message 6. Otherwise, once the shared released flag is set, it asks the handler to reset.
 */
package com.lansosdk.box;

import java.util.TimerTask;

final class LiveTimeoutTask extends TimerTask
{
	private LSOCameraLiveLandScapeRunnable runnable;
	
	public LiveTimeoutTask(LSOCameraLiveLandScapeRunnable runnable)
	{
		this.runnable = runnable;
	}
	
	public void run()
	{
		long timestamp = ScaleUtil.currentTimeMillis();
		
		boolean timeout = timestamp - LSOCameraLiveLandScapeRunnable.getLastFrameTime(runnable) > LSOCameraLiveLandScapeRunnable.getIdleIntervalMs(runnable);
		if (timeout)
		{
			if (LSOCameraLiveLandScapeRunnable.getHandler(runnable) != null) {
				if (LSOCameraLiveLandScapeRunnable.getRunningFlag(runnable).get())
				{
					LandScapeRenderHandler handler = LSOCameraLiveLandScapeRunnable.getHandler(runnable);
					
					LSOCameraLiveLandScapeRunnable.getRedrawFlag(handler.owner).set(true);
					
					// Removing pending copies first means at most one such message is queued after
					// each tick.
					handler.removeMessages(6);
					handler.sendMessage(handler.obtainMessage(6));
				}
			}
		}
		else if (LSOCameraLiveLandScapeRunnable.getReleasedFlag().get()) {
			if (LSOCameraLiveLandScapeRunnable.getHandler(runnable) != null) {
				LSOCameraLiveLandScapeRunnable.getHandler(runnable).requestReset();
			}
		}
	}
}

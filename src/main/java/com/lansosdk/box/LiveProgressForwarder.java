/*
 * Forwards progress callbacks to the live runnable's sendAddPathProgress, passing only the
 * progress value and dropping the pts.
 */
package com.lansosdk.box;

final class LiveProgressForwarder implements OnProgressListener
{
	private LSOCameraLiveLandScapeRunnable runnable;
	
	public LiveProgressForwarder(LSOCameraLiveLandScapeRunnable runnable)
	{
		this.runnable = runnable;
	}
	
	public void onProgress(long pts, int progress)
	{
		runnable.sendAddPathProgress(progress);
	}
}

/*
 * Completion callback for the live landscape runnable. On completion it builds a GreenImageLayer
 * from the owner's video loader, stores it as the pending layer, and adds it using the saved
 * add-path listener.
 */
package com.lansosdk.box;

final class LiveCompletedForwarder implements OnCompletedListener
{
	private LSOCameraLiveLandScapeRunnable runnable;
	private OnAddPathListener listener;
	
	public LiveCompletedForwarder(LSOCameraLiveLandScapeRunnable runnable, OnAddPathListener listener)
	{
		this.runnable = runnable;
		this.listener = listener;
	}
	
	public void onCompleted(String path)
	{
		LSOCameraLiveLandScapeRunnable.setPendingLayer(runnable, new GreenImageLayer(LSOCameraLiveLandScapeRunnable.getVideoLoader(runnable)));
		LSOCameraLiveLandScapeRunnable.addPendingLayer(runnable, listener);
	}
}

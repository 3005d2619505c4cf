/*
 * When the green-matting work completes, this wraps the runnable's green matting task in a new
 * GreenImageLayer and installs it as the green layer. It then applies the pending layer with the
 * path listener stored at construction.
 */
package com.lansosdk.box;

/**
 * 完成后设置图层, 并处理添加路径的监听.
 */
final class CompletionListener implements OnCompletedListener {
	private LSOCustomLandScapeRunnable landscapeRunnable;
	private OnAddPathListener pathListener;

	public CompletionListener(LSOCustomLandScapeRunnable runnable, OnAddPathListener listener) {
		this.landscapeRunnable = runnable;
		this.pathListener = listener;
	}

	@Override
	public final void onCompleted(String path) {
		LSOCustomLandScapeRunnable.setGreenLayer(this.landscapeRunnable, new GreenImageLayer(LSOCustomLandScapeRunnable.getGreenMattingTask(this.landscapeRunnable)));
		LSOCustomLandScapeRunnable.applyPendingLayer(this.landscapeRunnable, this.pathListener);
	}
}

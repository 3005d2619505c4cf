/*
 * Runnable that stops the given LSOEditPlayerRender, then releases render resources through a
 * static call, and logs the cancel, in that order.
 */
package com.lansosdk.box;

/**
 * 当取消的渲染/合成编码的Runnable. 
 */
final class CancelRenderTask implements Runnable {
	private LSOEditPlayerRender renderer;

	public CancelRenderTask(LSOEditPlayerRender renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		LSOEditPlayerRender.stopRender(this.renderer);
		LSOEditPlayerRender.releaseRenderResources();
		LSOLog.d("LSOEditPlayerRender canceled ...");
	}
}

/*
 * Runnable queued by CropFilter.setTexelScale that recomputes the filter's texel offsets when it
 * runs.
 */
package com.lansosdk.box;

/**
 * 在绘制前刷新CropFilter的texel偏移.
 */
final class UpdateOffsetTask implements Runnable {
	private CropFilter filter;

	public UpdateOffsetTask(CropFilter filter) {
		this.filter = filter;
	}

	@Override
	public final void run() {
		CropFilter.refreshTexelOffsets(this.filter);
	}
}

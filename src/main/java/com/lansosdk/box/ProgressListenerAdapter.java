/*
 * Passes encoding progress to the landscape runnable as an add-path progress message; only
 * vDuration is forwarded, not curTimeUs.
 */
package com.lansosdk.box;

/**
 * 编码时用于更新进度的回调监听, 把进度转给LSOCustomLandScapeRunnable.
 */
final class ProgressListenerAdapter implements OnProgressListener {
	private LSOCustomLandScapeRunnable landscapeRunnable;

	public ProgressListenerAdapter(LSOCustomLandScapeRunnable runnable) {
		this.landscapeRunnable = runnable;
	}

	@Override
	public final void onProgress(long curTimeUs, int vDuration) {
		this.landscapeRunnable.sendAddPathProgress(vDuration);
	}
}

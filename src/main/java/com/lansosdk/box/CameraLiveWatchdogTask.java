/*
 * Timer task that acts as a draw watchdog for the live runnable. When the time since the last draw
 * exceeds the runnable's limit, and a camera handler exists while the running flag is set, it
 * marks the background view bound and queues one frame message, replacing any message already
 * pending. Otherwise, if the static released flag is set, it asks the handler to reset.
 */
package com.lansosdk.box;

import java.util.TimerTask;

final class CameraLiveWatchdogTask extends TimerTask {
	private LSOCameraLiveRunnable target;

	public CameraLiveWatchdogTask(LSOCameraLiveRunnable runnable) {
		super();
		this.target = runnable;
	}

	@Override
	public void run() {
		// Example: last draw at 1000 ms with a limit of 40 ms; at 1050 the gap of 50 exceeds 40,
		// so a redraw is forced, while at 1030 only the release check runs.
		if (ScaleUtil.currentTimeMillis() - LSOCameraLiveRunnable.getLastDrawTime(target) > LSOCameraLiveRunnable
				.getDrawIntervalLimit(target)) {

			if (LSOCameraLiveRunnable.getCameraHandler(target) != null
					&& LSOCameraLiveRunnable.getRunningFlag(target).get()) {
				CameraLiveRenderHandler handler = LSOCameraLiveRunnable.getCameraHandler(target);
				// The flag is set on the handler's strong owner, the same object onLayerUpdated
				// marks.
				LSOCameraLiveRunnable.getBackgroundViewBoundFlag(handler.owner).set(true);
				// 6: 绘制一帧
				handler.removeMessages(6);
				handler.sendMessage(handler.obtainMessage(6));
			}
		} else {

			if (LSOCameraLiveRunnable.getReleasedFlag().get()) {
				if (LSOCameraLiveRunnable.getCameraHandler(target) != null) {
					LSOCameraLiveRunnable.getCameraHandler(target).requestReset();
				}
			}

		}
	}
}

/*
 * Timer task that forces a redraw when nothing has been drawn for longer than the slow timer
 * period. In that case it sets the needs-draw flag and replaces any queued code 6 with a new one.
 * If a draw happened recently and the static released flag is set, it asks the handler to release
 * instead.
 */
package com.lansosdk.box;

import java.util.TimerTask;

/**
 * 超过绘制超时时间时, 发送一个绘制Message; 否则在需要释放时发送释放消息.
 */
final class RenderTimeoutTask extends TimerTask {
	private LSOCustomLandScapeRunnable landscapeRunnable;

	public RenderTimeoutTask(LSOCustomLandScapeRunnable runnable) {
		this.landscapeRunnable = runnable;
	}

	@Override
	public final void run() {
		// For example, a last draw at 1000 ms, a slow period of 100 ms and a current time of 1150
		// ms gives 150 > 100, so a draw is posted if the handler exists and is running.
		if ((ScaleUtil.currentTimeMillis() - LSOCustomLandScapeRunnable.getLastDrawTime(this.landscapeRunnable)) > LSOCustomLandScapeRunnable.getTimerPeriodSlow(this.landscapeRunnable)) {
			if ((LSOCustomLandScapeRunnable.getHandler(this.landscapeRunnable) != null) && LSOCustomLandScapeRunnable.getRunning(this.landscapeRunnable).get()) {
				RenderHandler localRenderHandler = LSOCustomLandScapeRunnable.getHandler(this.landscapeRunnable);
				LSOCustomLandScapeRunnable.getNeedsDraw(localRenderHandler.landscapeRunnable).set(true);
				localRenderHandler.removeMessages(6);
				localRenderHandler.sendMessage(localRenderHandler.obtainMessage(6));
			}
		} else if (LSOCustomLandScapeRunnable.getReleased().get() && (LSOCustomLandScapeRunnable.getHandler(this.landscapeRunnable) != null)) {
			LSOCustomLandScapeRunnable.getHandler(this.landscapeRunnable).sendRelease();
		}
	}
}

/*
 * Handler bound to the given Looper that builds one output frame from the live runnable for every
 * message, whatever its code. It then hands the bytes to the player data listener with the data
 * format and output width and height. All of this runs under the runnable's sync lock, and nothing
 * happens when no listener is set.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final  class CameraLiveFrameHandler extends Handler {
		private LSOCameraLiveRunnable runnable;

		public CameraLiveFrameHandler(LSOCameraLiveRunnable runnable,
				Looper looper) {
			super(looper);
			this.runnable = runnable;
		}

		@Override
		public void handleMessage(Message msg) {
			synchronized (LSOCameraLiveRunnable.getSyncLock(runnable)) {

				if (LSOCameraLiveRunnable.getPlayerDataListener(runnable) != null) {
					// The keep-buffers flag is true only while the bytes are built and the
					// timestamp is stored, and it is cleared before the listener is called.
					LSOCameraLiveRunnable.getKeepBuffersFlag(runnable).set(true);

					byte[] outData = LSOCameraLiveRunnable.buildOutputData(runnable);
					// Records the build time, in ScaleUtil milliseconds, as the runnable's last
					// frame time.
					LSOCameraLiveRunnable.setLastFrameTime(runnable, ScaleUtil.currentTimeMillis());

					LSOCameraLiveRunnable.getKeepBuffersFlag(runnable).set(false);
					LSOCameraLiveRunnable.getPlayerDataListener(runnable).onFrameOut(
							LSOCameraLiveRunnable.getDataFormat(runnable), outData,
							runnable.outputWidth, runnable.outputHeight, 0);
				}
			}

		}
	}

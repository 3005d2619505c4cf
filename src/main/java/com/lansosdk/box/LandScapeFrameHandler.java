/*
 * Handler bound to the given Looper that builds one frame of output bytes from the landscape
 * runnable for every message, whatever its code. It passes the bytes, the data format, and
 * dataWidth by dataHeight to the data-out listener. The work runs under the runnable's data-out
 * lock and is skipped when no listener is set.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class LandScapeFrameHandler extends Handler {
			private LSOCameraLiveLandScapeRunnable runnable;

			public LandScapeFrameHandler(
					LSOCameraLiveLandScapeRunnable runnable, Looper looper) {
				super(looper);
				this.runnable = runnable;
			}

			@Override
			public void handleMessage(Message msg) {
				synchronized (LSOCameraLiveLandScapeRunnable.getDataOutLock(runnable)) {

					if (LSOCameraLiveLandScapeRunnable.getDataOutListener(runnable) != null) {
						// The paused flag is true only while the bytes are built and the time is
						// recorded, and it is cleared before the listener is called.
						LSOCameraLiveLandScapeRunnable.getDataOutPausedFlag(runnable).set(true);

						byte[] outData = LSOCameraLiveLandScapeRunnable.buildOutputData(runnable);
						// Stores the build time, in ScaleUtil milliseconds, as the runnable's last
						// data-out time.
						LSOCameraLiveLandScapeRunnable.setDataOutLastTime(runnable, ScaleUtil
								.currentTimeMillis());

						LSOCameraLiveLandScapeRunnable.getDataOutPausedFlag(runnable).set(false);
						LSOCameraLiveLandScapeRunnable.getDataOutListener(runnable).onFrameOut(
								LSOCameraLiveLandScapeRunnable.getDataFormat(runnable), outData, 
								runnable.dataWidth,runnable.dataHeight , 0);
					}
				}

			}
		}

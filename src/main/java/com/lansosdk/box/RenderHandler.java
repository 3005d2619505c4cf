/*
 * Handler on the Looper of the thread that creates it. It turns frame and layer events into
 * messages and handles them against a weakly held LSOCustomLandScapeRunnable. Frame-available and
 * layer-update events post code 6, which draws the layers. requestFrame posts code 4, which
 * processes a frame. sendRelease removes pending 4, 5 and 6 and then posts 1, which quits the
 * looper. If the weak reference has been cleared, messages are logged and dropped.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 渲染线程的Handler.
 * @hide
 */
public final class RenderHandler extends Handler implements FrameAvailableListener, LayerUpdateListener {
	/**
	 * Strong reference used by onLayerUpdated and RenderTimeoutTask to set the needs-draw flag;
	 * handleMessage uses the weak reference instead.
	 */
	public final LSOCustomLandScapeRunnable landscapeRunnable;
	/**
	 * Message codes. Senders post the literal numbers, so these values must not change. Codes
	 * without a case below are ignored.
	 */
	private final int msgRenderStart = 1;
	private final int msgRenderStop = 2;
	private final int msgFrameRequest = 3;
	private final int msgRender = 4;
	private final int msgFrameDone = 5;
	private final int msgFrameUpdate = 6;
	private final int msgSurfaceReady = 7;
	private final int msgSurfaceSize = 8;
	private final int msgSurfaceTexture = 9;
	private final int msgDrawFrame = 10;
	private final int msgRecycle = 11;
	private final int msgShutdown = 12;
	private WeakReference<LSOCustomLandScapeRunnable> runnableRef;

	public RenderHandler(LSOCustomLandScapeRunnable runnable, LSOCustomLandScapeRunnable renderrunnable) {
		this.landscapeRunnable = runnable;
		this.runnableRef = new WeakReference<LSOCustomLandScapeRunnable>(renderrunnable);
	}

	@Override
	public final void onFrameAvailable() {
		LSOLog.d("Surface one Frame Available....");
		sendMessage(obtainMessage(6));
	}

	@Override
	public final void onLayerUpdated(Layer layer, long timeUs) {
		LSOCustomLandScapeRunnable.getNeedsDraw(this.landscapeRunnable).set(true);
		// Removing any queued code 6 before posting a new one collapses repeated layer updates
		// into a single pending draw.
		removeMessages(6);
		sendMessage(obtainMessage(6));
	}

	public final void sendRelease() {
		// Pending process, frame-done and draw messages are removed so they do not run ahead of
		// the quit message.
		removeMessages(4);
		removeMessages(5);
		removeMessages(6);
		sendMessage(obtainMessage(1));
	}

	public final void requestFrame() {
		sendMessage(obtainMessage(4));
	}

	@Override
	public final void handleMessage(Message msg) {
		int what = msg.what;
		LSOCustomLandScapeRunnable landscapeRunnable = this.runnableRef.get();
		if (landscapeRunnable == null) {
			LSOLog.w("RenderHandler.handleMessage: weak ref is null");
			return;
		}
		switch (what) {
		case msgRenderStart:
			LSOCustomLandScapeRunnable.quitLooper();
			break;
		case msgRender:
			LSOCustomLandScapeRunnable.processFrame(landscapeRunnable);
			break;
		case msgFrameDone:
			LSOCustomLandScapeRunnable.renderSurface(landscapeRunnable);
			break;
		case msgFrameUpdate:
			LSOCustomLandScapeRunnable.drawLayersFor(landscapeRunnable);
			break;
		case msgRecycle:
			// Code 11 carries a LayerPosition in obj.
			landscapeRunnable.queueLayerPosition((LayerPosition) msg.obj);
			break;

		case msgShutdown:
			landscapeRunnable.refreshLayers();
			return;
		}

	}

}

/*
 * Turns frame-available and layer-update callbacks into queued messages and, on this handler's
 * thread, dispatches each message code to one step of LSOCameraLiveRunnable. Callbacks use the
 * strong owner, while handleMessage resolves a weak reference and drops the message once that
 * reference is cleared. requestReset discards pending render, swap and frame messages before it
 * queues the reset, so the reset is not delayed behind them.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class CameraLiveRenderHandler extends Handler implements

		FrameAvailableListener, LayerUpdateListener {

	/**
	 * Message codes; handleMessage acts only on RESET, RENDER, SWAP, FRAME, CONFIGURE and QUIT,
	 * and any other code passes through the switch with no effect.
	 */
	private final int MSG_RESET = 1;
	private final int MSG_START = 2;
	private final int MSG_STOP = 3;
	private final int MSG_RENDER = 4;
	private final int MSG_SWAP = 5;
	private final int MSG_FRAME = 6;
	private final int MSG_FLUSH = 7;
	private final int MSG_RELEASE = 8;
	private final int MSG_ATTACH = 9;
	private final int MSG_DETACH = 10;
	private final int MSG_CONFIGURE = 11;
	private final int MSG_QUIT = 12;

	/**
	 * Built from the second constructor argument; when the referenced runnable has been collected,
	 * every message is ignored with a warning.
	 */
	private WeakReference<LSOCameraLiveRunnable> ownerRef;

	public final LSOCameraLiveRunnable owner;

	public CameraLiveRenderHandler(LSOCameraLiveRunnable runnable,
			LSOCameraLiveRunnable ref) {
		// The no-argument Handler constructor binds to the Looper of the constructing thread, so
		// this object must be created on a thread that has one.
		super();
		this.owner = runnable;
		this.ownerRef = new WeakReference<LSOCameraLiveRunnable>(ref);
	}

	@Override
	public final void onFrameAvailable() {
		// The log line appears only when the system camera is disabled; the frame message is sent
		// in both cases.
		if (owner.disableSystemCamera) {
			LSOLog.d("Surface one Frame Available....");
		}
		sendMessage(this.obtainMessage(MSG_FRAME));
	}

	@Override
	public final void onLayerUpdated(Layer source, long timeUs) {
		LSOCameraLiveRunnable.getBackgroundViewBoundFlag(owner).set(true);
		// Removing queued frame messages first collapses a burst of layer updates into one pending
		// redraw, unlike onFrameAvailable, which queues one message per frame.
		this.removeMessages(MSG_FRAME);
		sendMessage(obtainMessage(MSG_FRAME));
	}

	public void requestReset() {
		removeMessages(MSG_RENDER);
		removeMessages(MSG_SWAP);
		removeMessages(MSG_FRAME);
		sendMessage(this.obtainMessage(MSG_RESET));
	}

	public void requestRender() {
		sendMessage(this.obtainMessage(MSG_RENDER));
	}

	@Override
	public void handleMessage(Message msg) {

		int what = msg.what;
		LSOCameraLiveRunnable runnable = ownerRef.get();

		if (runnable == null) {
			LSOLog.w("RenderHandler.handleMessage: weak ref is null");
			return;
		}

		switch (what) {
		case MSG_RESET:
			// quitLooper is static and is given no runnable, so a reset does not depend on which
			// owner is referenced.
			LSOCameraLiveRunnable.quitLooper();
			break;
		case MSG_RENDER:
			LSOCameraLiveRunnable.updateLayers(runnable);
			break;
		case MSG_SWAP:
			LSOCameraLiveRunnable.updateDisplaySurface(runnable);
			break;
		case MSG_FRAME:
			LSOCameraLiveRunnable.runDrawFrame(runnable);
			break;
		case MSG_CONFIGURE:
			// msg.obj must hold a LayerPosition, or the cast throws ClassCastException on the
			// handler thread.
			runnable.addOverLayer((LayerPosition) msg.obj);
			break;
		case MSG_QUIT:
			runnable.applyOverLayers();
			break;
		}
	}
}

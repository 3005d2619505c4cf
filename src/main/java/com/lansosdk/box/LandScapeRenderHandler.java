/*
 * Turns frame-available and layer-update callbacks into queued messages for the landscape runnable
 * and, on this handler's thread, maps each code to one of its static steps. Callbacks use the
 * strong owner, while handleMessage resolves a weak reference and ignores the message once that
 * reference is cleared. requestReset first discards pending render, swap and frame messages so the
 * reset is next in line.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class LandScapeRenderHandler extends Handler implements

		FrameAvailableListener, LayerUpdateListener {

	/**
	 * Message codes; only RESET, RENDER, SWAP, FRAME, CONFIGURE and QUIT are handled, and the rest
	 * pass through the switch with no effect.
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
	 * Resolved on every message; when the referenced runnable has been collected, a warning is
	 * logged and nothing runs.
	 */
	private WeakReference<LSOCameraLiveLandScapeRunnable> ownerRef;

	public final LSOCameraLiveLandScapeRunnable owner;

	public LandScapeRenderHandler(LSOCameraLiveLandScapeRunnable runnable,
			LSOCameraLiveLandScapeRunnable ownerRef) {
		// The no-argument Handler constructor binds to the Looper of the constructing thread, so
		// creation must happen on a thread that has one.
		super();
		this.owner = runnable;
		this.ownerRef = new WeakReference<LSOCameraLiveLandScapeRunnable>(
				ownerRef);
	}

	@Override
	public final void onFrameAvailable() {
		// The log line appears only when the system camera is disabled; the frame message is
		// queued regardless.
		if (owner.disableSystemCamera) {
			LSOLog.d("Surface one Frame Available....");
		}
		sendMessage(this.obtainMessage(MSG_FRAME));
	}

	@Override
	public final void onLayerUpdated(Layer source, long timeUs) {
		// Setting the redraw flag and then replacing any queued frame message makes a burst of
		// layer updates cost one redraw.
		LSOCameraLiveLandScapeRunnable.getRedrawFlag(owner).set(true);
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
		LSOCameraLiveLandScapeRunnable runnable = ownerRef.get();

		if (runnable == null) {
			LSOLog.w("RenderHandler.handleMessage: weak ref is null");
			return;
		}

		switch (what) {
		case MSG_RESET:
			// quitLooper is static and takes no runnable, so the reset works the same for any
			// owner.
			LSOCameraLiveLandScapeRunnable
					.quitLooper();
			break;
		case MSG_RENDER:
			LSOCameraLiveLandScapeRunnable.processFrame(runnable);
			break;
		case MSG_SWAP:
			LSOCameraLiveLandScapeRunnable.drawSurface(runnable);
			break;
		case MSG_FRAME:
			LSOCameraLiveLandScapeRunnable.redraw(runnable);
			break;
		case MSG_CONFIGURE:
			// msg.obj must be a LayerPosition, or the cast throws ClassCastException on the
			// handler thread.
			runnable.setLayerPosition((LayerPosition) msg.obj);
			break;
		case MSG_QUIT:
			runnable.refillLayerQueues();
			break;
		}
	}
}

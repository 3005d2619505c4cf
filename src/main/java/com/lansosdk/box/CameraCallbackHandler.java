/*
 * Handler that runs on the given Looper and turns camera messages, chosen by msg.what, into calls
 * on an LSOCameraRunnableCallback. The callback is held by a weak reference. Once that callback
 * has been collected, each message is logged as an error and dropped. A separate strong reference
 * passed in is kept beside it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * SDK相机相关回调给主线程的Handler(用户线程Looper).
 * @hide
 */
public final class CameraCallbackHandler extends Handler {
	/**
	 * Holding strongRef here keeps that object reachable for as long as this handler is reachable,
	 * independent of the weak reference below.
	 */
	private LSOCameraRunnableCallback callbackStrong;
	private final WeakReference<LSOCameraRunnableCallback> callbackRef;

	public CameraCallbackHandler(LSOCameraRunnableCallback strongRef,
			LSOCameraRunnableCallback callback, Looper looper) {
		super(looper);
		
		this.callbackStrong = strongRef;
		this.callbackRef = new WeakReference<LSOCameraRunnableCallback>(callback);
	}

	@Override
	public final void handleMessage(Message msg) {
		LSOCameraRunnableCallback localCallback = this.callbackRef.get();
		if (localCallback == null) {
			LSOLog.e(" unhandled events. error");
			return;
		}
		obtainMessage();
		// Codes with no case here are ignored.
		switch (msg.what) {
		case 306:
			localCallback.notifyRecordProgress();
			return;
		case 307:
			LSOCameraRunnableCallback.dispatchRecordCompleted(localCallback);
			return;
		case 308:
			localCallback.notifySDKError(msg.arg1);
			return;
		case 309:
			// Code 309 carries the pixel buffer in obj, with width in arg1 and height in arg2. For
			// ARGB_8888 the buffer must hold at least width*height*4 bytes, or
			// copyPixelsFromBuffer throws; for example, 720x1280 needs 3,686,400 bytes.
			ByteBuffer rgbBuf = (ByteBuffer) msg.obj;
			Bitmap bitmap = Bitmap.createBitmap(msg.arg1, msg.arg2, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(rgbBuf);
			localCallback.notifyTakePicture(bitmap);
			return;
		case 3100:
			localCallback.notifyCameraResumeError();
			return;
		case 3105:
			LSOCameraRunnableCallback.dispatchPreviewProgress(localCallback);
			return;
		case 3101:
			LSOCameraRunnableCallback.dispatchSetCompleted(localCallback);
			return;
		case 3102:
			// Code 3102 passes arg1 on as the add-path percent; code 3103 below passes obj on
			// unchanged.
			LSOCameraRunnableCallback.dispatchAddPathPercent(localCallback,msg.arg1);
			return;
		case 3103:
			LSOCameraRunnableCallback.dispatchAddPathSuccess(localCallback,msg.obj);
			return;
		case 3104:
			LSOCameraRunnableCallback.dispatchRemoveCompleted(localCallback);
			break;
		}

	}
}

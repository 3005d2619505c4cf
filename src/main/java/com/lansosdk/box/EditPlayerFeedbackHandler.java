/*
 * Handler on the given Looper that maps edit-player messages, by msg.what, to calls on an
 * LSOEditPlayerFeedback held through a weak reference. Most codes call a static dispatch method
 * with the feedback. Codes 320 and 323 to 326 call static dispatch methods that take no feedback.
 * Codes 306, 308 and 322 call the feedback directly. If the feedback has been collected, the
 * message is logged and dropped. Codes not listed are ignored.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 编辑类回调给主线程的Handler(用户线程Looper).
 * @hide
 */
public final class EditPlayerFeedbackHandler extends Handler {
	/**
	 * Keeps strongRef reachable while this handler is reachable, apart from the weak reference
	 * below.
	 */
	private LSOEditPlayerFeedback feedbackStrong;

	/** Using WeakReference to avoid any Memory Leak */
	private final WeakReference<LSOEditPlayerFeedback> feedbackRef;

	public EditPlayerFeedbackHandler(LSOEditPlayerFeedback strongRef, LSOEditPlayerFeedback feedback, Looper looper) {
		super(looper);

		this.feedbackStrong = strongRef;
		feedbackRef = new WeakReference<LSOEditPlayerFeedback>(feedback);
	}

	@Override
	public final void handleMessage(Message msg) {
		LSOEditPlayerFeedback feedback = feedbackRef.get();
		if (feedback == null) {
			LSOLog.e(" unhandled events. error");
			return;
		}
		obtainMessage();

		switch (msg.what) {
		case 302:
			LSOEditPlayerFeedback.dispatchInfo(feedback, msg.arg1, msg.arg2);
			break;

		case 303:
			LSOEditPlayerFeedback.dispatchStart(feedback);
			break;

		case 304: {
			LSOEditPlayerFeedback.dispatchCompleted(feedback);
		}
			break;
		case 305:
			LSOEditPlayerFeedback.dispatchRenderCompleted(feedback);

			break;

		case 306:
			feedback.notifyRenderProgress();

			break;
		case 307:
			LSOEditPlayerFeedback.dispatchSelectPathCompleted(feedback);
			break;
		case 308:
			feedback.notifyError(msg.arg1);
			break;
		case 309:
			LSOEditPlayerFeedback.dispatchMergeCompleted(feedback);
			break;

		case 312:
			LSOEditPlayerFeedback.dispatchBackgroundCompleted(feedback);
			break;
		case 313:
			// arg1 is turned into a flag: only the value 1 becomes true, and any other value
			// becomes false.
			LSOEditPlayerFeedback.dispatchCombineCompleted(feedback, msg.arg1 == 1);
			break;

		case 314:
			LSOEditPlayerFeedback.dispatchBackgroundProgress(feedback);
			break;
		case 315:
			LSOEditPlayerFeedback.dispatchSplitCompleted(feedback);
			break;
		case 316:
			LSOEditPlayerFeedback.dispatchSplitProgress(feedback);
			break;
		case 317:
			LSOEditPlayerFeedback.dispatchRemovePathCompleted(feedback);
			break;
		case 318:
			LSOEditPlayerFeedback.dispatchAnimationCompleted(feedback);
			break;
		case 319:
			LSOEditPlayerFeedback.dispatchFilterCompleted(feedback);
			break;
		case 320:
			LSOEditPlayerFeedback.dispatchEffectCompleted();
			break;
		case 321:
			LSOEditPlayerFeedback.dispatchScreenProgress(feedback);
			break;
		case 322:
			// Code 322 carries pixels in obj, with width in arg1 and height in arg2; for example,
			// 640x360 in ARGB_8888 needs 921,600 bytes. The feedback receives the converted
			// bitmap, not the raw one.
			ByteBuffer rgbBuf = (ByteBuffer) msg.obj;
			Bitmap rgbaBitmap = Bitmap.createBitmap(msg.arg1, msg.arg2, Bitmap.Config.ARGB_8888);
			rgbaBitmap.copyPixelsFromBuffer(rgbBuf);
			Bitmap bitmap = LSOEditPlayerFeedback.convert(rgbaBitmap);
			// rgbaBitmap is recycled right after convert, so the bitmap handed to the feedback must not
			// depend on rgbaBitmap's pixels.
			rgbaBitmap.recycle();
			feedback.notifyPreviewPicture(bitmap);
			break;
		case 323:
			LSOEditPlayerFeedback.dispatchAudioRemoveCompleted();
			break;
		case 324:
			LSOEditPlayerFeedback.dispatchFilterProgress();
			break;
		case 325:
			LSOEditPlayerFeedback.dispatchVolumeCompleted();
			break;
		case 326:
			LSOEditPlayerFeedback.dispatchVolumeProgress();
			break;

		}
	}
}

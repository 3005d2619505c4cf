/*
 * Delivers rendering events to a ListenerFeedback on the looper given to the constructor, choosing
 * the callback by msg.what. handleMessage reads the listener through a WeakReference; once that
 * listener has been collected, each message is logged and dropped. The strong listener field is
 * assigned but handleMessage does not read it.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class FeedbackHandler extends Handler {
	private final WeakReference<ListenerFeedback> listenerRef;
	private  ListenerFeedback listener;
	
	public FeedbackHandler(ListenerFeedback feedback,ListenerFeedback reference, Looper looper) {
		super(looper);
		listener=feedback;
		listenerRef = new WeakReference<ListenerFeedback>(reference);
	}
	@Override
	public final void handleMessage(Message msg) {
		
		ListenerFeedback videoView = listenerRef.get();
		// The weakly held listener is gone, so the event has no receiver.
		if (videoView == null) {
			LSOLog.e(" unhandled events. error");
			return;
		}
		obtainMessage();
		switch (msg.what) {
		// Codes 302, 304, 306 and 307 go through static ListenerFeedback helpers, with arg1
		// carrying the progress or finish value; other codes call listener methods directly, and
		// unknown codes are ignored.
		case 302:
			ListenerFeedback.notifyCompleted(videoView);
			break;
		case 303:
			videoView.onMultiLayerDrawEnd();
			break;
		case 304:
			ListenerFeedback.notifyStarted(videoView);
			break;
		case 306:
			ListenerFeedback.notifyProgress(videoView, msg.arg1);
			break;
		case 307:
			ListenerFeedback.notifyFinished(videoView, msg.arg1);
			break;
		case 312:
			videoView.onDrawProgress(msg.arg1);
			break;
		case 313:
			videoView.onAnimationDrawEnd();
			break;
		case 314:
			// Code 314 carries a RawFrame2 in msg.obj; its bytes are copied into a new ARGB_8888
			// bitmap, so data needs at least width*height*4 bytes, e.g. 32 for a 4x2 frame, or
			// copyPixelsFromBuffer throws.
			Bitmap frameBmp=null;
			RawFrame2 outputFrame=(RawFrame2)msg.obj;
			if(outputFrame!=null){
				byte[] temprgb=outputFrame.data;
				if(temprgb!=null){
					frameBmp=Bitmap.createBitmap(outputFrame.width, outputFrame.height, Bitmap.Config.ARGB_8888);
					frameBmp.copyPixelsFromBuffer(ByteBuffer.wrap(temprgb));
					videoView.onFrameBitmap(frameBmp);
				}
			}
			break;
		default:
			break;
		}
	}

}

/*
 * Handler on the given Looper that passes compress progress (code 310, with arg1 and arg2) and
 * compress completion (code 311) to an LSOCompressFeedback held by weak reference. Other codes are
 * ignored. If the feedback has been collected, the message is logged and dropped.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 视频压缩回调给主线程的Handler(用户线程Looper).
 * @hide
 */
public final class CompressFeedbackHandler extends Handler {

	/**
	 * Keeps strongRef reachable while this handler is reachable, separately from the weak
	 * reference below.
	 */
	private LSOCompressFeedback feedbackStrong;
	  /** Using WeakReference to avoid any Memory Leak */
	  private final WeakReference<LSOCompressFeedback>  feedbackRef;
	  
	public CompressFeedbackHandler(LSOCompressFeedback strongRef, LSOCompressFeedback feedback, Looper looper){
		super(looper);
		
		this.feedbackStrong=strongRef;
	    feedbackRef = new WeakReference<LSOCompressFeedback>(feedback);
	}
	  @Override 
	  public final void handleMessage(Message msg){
		  LSOCompressFeedback  callback =feedbackRef.get();
		  if(callback==null){
			  LSOLog.e(" unhandled events. error");
			  return;
		  }
		  obtainMessage();
		  switch (msg.what){
		  case 310:
			  LSOCompressFeedback.dispatchCompressProgress(callback, msg.arg1,msg.arg2);
			  break;
		  case 311:
			  LSOCompressFeedback.dispatchCompressCompleted(callback);
			  break;
			  
		  }
	  }

}

/*
 * Relays compression progress and completion to one listener, holding a handler bound to the
 * creating thread's looper or, failing that, the main looper.
 */
package com.lansosdk.box;

import android.os.Looper;

public class LSOCompressFeedback extends LSOObject{

	private CompressFeedbackHandler handler;
	private OnLanSongSDKCompressListener compressListener;
	public LSOCompressFeedback() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {//如果当前线程有looper, 则创建event handler
        	handler = new CompressFeedbackHandler(this, this,looper);
        }else if ((looper = Looper.getMainLooper()) != null) {
        	handler = new CompressFeedbackHandler(this, this,looper);
        }else
        {
        	// Left null when no looper can be found, after which only the error log marks the
        	// problem.
        	handler=null;
        	LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
        }	
	}
	public void setOnLanSongSDKCompressListener(OnLanSongSDKCompressListener l){
		synchronized (this) {
			this.compressListener=l;
		}
	}
	/**
	 * Does nothing when no listener is set; the times are passed on in microseconds as given.
	 */
	public static void dispatchCompressProgress(LSOCompressFeedback instance,int currentUs,int totalUs){
		if(instance.compressListener!=null){
			// The third argument is always passed as 0.
			instance.compressListener.onCompressProgress(currentUs, totalUs, 0);
		}
	}
	public static void dispatchCompressCompleted(LSOCompressFeedback instance){
		if(instance.compressListener!=null){
			instance.compressListener.onCompressCompleted();
		}
	}
	@Override
	public void release() {
		
	}
}

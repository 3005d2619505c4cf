/*
 * Bridges camera events to listener callbacks through a handler bound to a looper. Producer calls
 * use the send methods, which store any payload in fields or a queue and post a message code to
 * the handler built in the constructor. The static dispatch methods and the notify methods then
 * read that stored state and call the matching listener. Record-completion paths travel through
 * the recordPaths queue, while progress values sit in fields and are read when the listener is
 * called. The add-path, set and remove listeners are dropped after one dispatch.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class LSOCameraRunnableCallback extends LSOObject {

	/**
	 * Stays null when neither the current thread nor the main thread has a looper; each send
	 * method checks it and then logs or drops the event.
	 */
	private CameraCallbackHandler handler;

	private OnTakePictureListener takePictureListener = null;
	private OnRecordCompletedListener recordCompletedListener = null;
	private OnLanSongSDKErrorListener sdkErrorListener = null;
	private OnRecordProgressListener recordProgressListener = null;
	private OnCameraResumeErrorListener cameraResumeErrorListener;
	private OnPreviewProgressListener previewProgressListener;
	private OnRemoveCompletedListener removeCompletedListener;
	private OnSetCompletedListener setCompletedListener;
	private OnAddPathListener addPathListener;

	@Override
	public void release() {
		
	}
	
    /**
     * Binds the handler to the constructing thread's looper when it has one, otherwise to the main
     * looper, so posted messages are delivered on that looper's thread.
     */
    public LSOCameraRunnableCallback() {
		Looper looper;
        if ((looper = Looper.myLooper()) != null) {//如果当前线程有looper, 则创建event handler
        	handler = new CameraCallbackHandler(this, this,looper);
        }else if ((looper = Looper.getMainLooper()) != null) {
        	handler = new CameraCallbackHandler(this, this,looper);
        }else
        {
        	LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
        }
    }

	/** 通知录制完成 */
	public static void dispatchRecordCompleted(LSOCameraRunnableCallback box) {
		// Takes the oldest path queued by sendRecordCompletedMessage, so each completion keeps its own
		// path (null when nothing was recorded).
		String path;
		// recordPaths is filled by sendRecordCompletedMessage and drained here, possibly on
		// different threads, so both sides lock the same list.
		synchronized (box.recordPaths) {
			path = box.recordPaths.poll();
		}
		if (box.recordCompletedListener != null) {
			box.recordCompletedListener.onRecordCompleted(path);
		}
	}

	/** 通知添加路径的进度 */
	public static void dispatchAddPathPercent(LSOCameraRunnableCallback box,int percent) {
		if (box.addPathListener != null) {
			box.addPathListener.onPercent(percent);
		}
	}
	/** 通知添加路径完成 */
	public static void dispatchAddPathSuccess(LSOCameraRunnableCallback box,Object obj) {
		if (box.addPathListener != null) {
			// A null object means the add failed; onSuccess still fires, with false as the flag.
			if(obj!=null){
				box.addPathListener.onSuccess(obj, true);
			}else{
				box.addPathListener.onSuccess(obj, false);
			}
			// Cleared after one call, so each add needs its listener set again before its
			// completion is reported.
			box.addPathListener=null;
		}
	}	
	/** 通知设置完成 */
	public static void dispatchSetCompleted(LSOCameraRunnableCallback box) {
		if (box.setCompletedListener != null) {
			box.setCompletedListener.onSuccess(true);
			// One-shot like the add-path listener; a second completion with no new listener only
			// logs an error.
			box.setCompletedListener=null;
		} else {
			LSOLog.e("doSetCompleted  error. listener is null");
		}
	}
	/** 通知预览进度 */
	public static void dispatchPreviewProgress(LSOCameraRunnableCallback box) {
		if (box.previewProgressListener != null) {
			// Reads the latest stored pts, so if several preview messages queue up, each may
			// report the newest value.
			box.previewProgressListener.onPreviewProgress(box.previewTime);
		}
	}

	/**
	 * 通知删除完成
	 * 
	 * @param box
	 */
	public static void dispatchRemoveCompleted(LSOCameraRunnableCallback box) {
		if (box.removeCompletedListener != null) {
			box.removeCompletedListener.onSuccess(true);
			// Cleared silently, unlike dispatchSetCompleted, which logs when no listener is set.
			box.removeCompletedListener=null;
		}
	}


	/** 通知SDK出错 */
	public final void notifySDKError(int sdkerror) {
		// Runs the listener on the calling thread, without going through the handler.
		if (this.sdkErrorListener != null) {
			this.sdkErrorListener.onLanSongSDKError(sdkerror);
		}
	}
	/**
	 * 给event handler发送添加路径的进度消息
	 * 
	 * @param percent
	 */
	public final void sendAddPathProgress(int percent) {
		
		// Copied to a local so the null check and the send use the same reference.
		Handler handler = this.handler;
		if (handler != null) {
			Message m = handler.obtainMessage(CAMERA_ADD_PATH_PERCENT);
			// The percent rides in arg1.
			m.arg1 = percent;
			handler.sendMessage(m);
		} else {
			LSOLog.w(" event handler is null. pushOnAddPathProgress error.");
		}
	}
	/**
	 * 给event handler发送添加路径的完成消息
	 * 
	 * @param obj
	 */	
	public final void sendAddPathCompleted(LSOCamLayer obj) {
		
		Handler handler = this.handler;
		if (handler != null) {
			Message m = handler.obtainMessage(CAMERA_ADD_PATH_SUCESSE);
			// dispatchAddPathSuccess treats a null object as a failed add.
			m.obj=obj;
			handler.sendMessage(m);
		} else {
			LSOLog.w(" event handler is null.pushOnAddPathCompleted error.");
		}
	}	
	/**
	 * 给event handler发送设置完成的消息
	 */
	public final void sendSetCompleteMessage() {
		
		Handler handler = this.handler;
		if (handler != null) {
			Message m = handler.obtainMessage(CAMERA_SET_COMPLETED);
			handler.sendMessage(m);
		} else {
			LSOLog.w(" event handler is null. sendSetCompleteMessage error.");
		}
	}
	

	/**
	 * 给event handle发送录制完成的消息,
	 * 
	 * @param savefile
	 */
	public final void sendRecordCompletedMessage(String savefile) {
		
		Handler handler = this.handler;
		if (handler != null) {
			// Queued in order, not in the message; each dispatch takes the oldest queued path.
			synchronized (this.recordPaths) {
				this.recordPaths.add(savefile);
			}
			Message m = handler.obtainMessage(CAMERA_RECORD_COMPLETED);
			handler.sendMessage(m);
		} else {
			LSOLog.w(" event handler is null.sendRecordCompletedMessage error.");
		}
	}

	/** 通知当前预览的进度. */
	public final void sendPreviewProgress(long pts) {
		
		// Unlike the other send methods, this one skips silently when there is no handler or no
		// preview listener, so no preview message is posted while no listener is set.
		if (handler != null && this.previewProgressListener != null) {
			// previewTime is kept apart from the record progress values.
			this.previewTime = pts;
			
			Message m = handler.obtainMessage(CAMERA_PREVIEW_PROGRESS);
			handler.sendMessage(m);
		}
	}

	/**
	 * Last progress pair from sendRecordProgressMessage, read by notifyRecordProgress; a newer
	 * send overwrites the pair before an older message is handled.
	 */
	private long currentTime,totalTime;
	/**
	 * Written in sendPreviewProgress and read in dispatchPreviewProgress, which can run on
	 * different threads.
	 */
	private volatile long previewTime;
	/**
	 * 给event handle发送进度变化.
	 * @param currentTimeUs 现在的视频时间,us单位
	 * @param totalTimeUs 整个视频的时间,us单位
	 */
	public final void sendRecordProgressMessage(long currentTimeUs,long totalTimeUs) {
		
		Handler handler = this.handler;
		if (handler != null) {
			// Stored before posting so the values are in place when the message is handled; e.g.
			// currentTimeUs 2,000,000 of totalTimeUs 10,000,000 is 20% recorded.
			this.currentTime = currentTimeUs;
			this.totalTime = totalTimeUs;
			Message m = handler.obtainMessage(CAMERA_RECORD_PROGRESS);
			handler.sendMessage(m);
		} else {
			LSOLog.w("event handler is null. sendRecordProgressMessage error.");
		}
	}

	/**
	 * FIFO of save paths, one per completion message, so back-to-back recordings such as a.mp4
	 * then b.mp4 reach the listener in that order.
	 */
	private final LinkedList<String> recordPaths = new LinkedList<>();
	/**
	 * 给event handle发送错误消息
	 * 
	 * @param what
	 */
	public final void sendErrorMessage(int what) {
		
		Handler handler = this.handler;
		if (handler != null) {
			Message m = handler.obtainMessage(CAMERA_ERROR);
			// The error code rides in arg1.
			m.arg1 = what;
			handler.sendMessage(m);
		} else {
			LSOLog.w(" event handler is null. sendErrorMessage error.");
		}
	}

	/**
	 * 给event handle发送通知消息
	 */
	public final void sendNotifyMessage() {
		
		Handler handler = this.handler;
		if (handler != null) {
			Message m = handler.obtainMessage(CAMERA_NOTIFY);
			handler.sendMessage(m);
		} else {
			LSOLog.w(" event handler is null. send message error.");
		}
	}

	/**
	 * 给event handle发送事件消息
	 */
	public final void sendEventMessage() {
		
		Handler handler = this.handler;
		if (handler != null) {
			Message m = handler.obtainMessage(CAMERA_PREPARE_DONE_EVENT);
			handler.sendMessage(m);
		} else {
			LSOLog.w("event handler is null. send message error.");
		}
	}

	/**
	 * 给event handler发送数据
	 * 
	 * @param width
	 * @param height
	 * @param byteBuf
	 */
	public final void sendData(int width, int height, ByteBuffer byteBuf) {
		Handler handler = this.handler;
		if (handler != null) {
			// Width goes in arg1, height in arg2 and the buffer object itself in obj; without a
			// handler nothing is posted or logged.
			handler.sendMessage(handler.obtainMessage(CAMERA_DATA_CALLBACK,
					width, height, byteBuf));
		}
	}

	/** 通知录制进度 */
	public final void notifyRecordProgress() {
		if (this.recordProgressListener != null) {
			// Reports the last pair stored by sendRecordProgressMessage, both in microseconds.
			this.recordProgressListener.onRecordProgress(this.currentTime,this.totalTime);
		}
	}

	/** 通知拍照 */
	public final void notifyTakePicture(Bitmap bitmap) {
		if (this.takePictureListener != null) {
			// Called directly on the caller's thread; the bitmap goes to the listener as it was
			// passed in.
			this.takePictureListener.onTakePicture(bitmap);
		}
	}
	/** 通知camera resume 错误*/
	public final void notifyCameraResumeError() {
		if (this.cameraResumeErrorListener != null) {
			this.cameraResumeErrorListener.onCameraError();
		}
	}

	public void setOnCameraResumeErrorListener(OnCameraResumeErrorListener l) {
		cameraResumeErrorListener = l;
	}

	public void setOnLanSongSDKErrorListener(OnLanSongSDKErrorListener l) {
		this.sdkErrorListener = l;
	}

	public void setOnPreviewProgressListener(OnPreviewProgressListener l) {
		this.previewProgressListener = l;
	}

	public void setOnRecordCompletedListener(OnRecordCompletedListener l) {
		this.recordCompletedListener = l;
	}

	public void setOnRecordProgressListener(OnRecordProgressListener l) {
		this.recordProgressListener = l;
	}

	public void setOnTakePictureListener(OnTakePictureListener l) {
		this.takePictureListener = l;
	}

	public final void setOnRemoveCompletedListener(OnRemoveCompletedListener l) {
		this.removeCompletedListener = l;
	}
	public final void setOnSetCompletedListener(OnSetCompletedListener l) {
		this.setCompletedListener = l;
	}
	public final void setOnAddPathListener(OnAddPathListener l) {
		this.addPathListener = l;
	}


	
    /**
     * Message what codes; each must stay distinct so one event cannot be mistaken for another.
     */
    private static final int CAMERA_PREPARE_DONE_EVENT = 3100;
    
    private static final int CAMERA_SET_COMPLETED = 3101; // 设置完成
    
	private static final int CAMERA_ADD_PATH_SUCESSE = 3103; // 添加完成.
    
	private static final int CAMERA_ADD_PATH_PERCENT = 3102; // 添加的进度.
    
    private static final int CAMERA_RECORD_COMPLETED = 307; // 视频录制完成
    
    private static final int CAMERA_ERROR = 308; // 错误消息
    
    private static final int CAMERA_DATA_CALLBACK = 309; // 数据回调
    
    private static final int CAMERA_RECORD_PROGRESS = 306;//摄像头视频录制的进度
    
    private static final int CAMERA_PREVIEW_PROGRESS = 3105; // 当前预览的帧pts, 
    
    private static final int CAMERA_NOTIFY = 3104;
	
}

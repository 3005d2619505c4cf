/*
 * Carries events from the render side back to the app's listeners through a Handler tied to a
 * Looper: the constructing thread's Looper, or the main Looper when that thread has none. Each
 * post method first stores any payload in a shared field (currentTime, exportPath,
 * selectedAexImage, state) and then sends a numbered message, while arg1 carries small ints such
 * as percents. The static notify methods read those same fields and call the matching listener,
 * doing nothing when it is null. A later post can overwrite a field before an earlier message is
 * handled. The instance methods near the end are the render thread's names for the same posts.
 */
package com.lansosdk.box;

import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import app.overlay.ImageOverlay;

public class LSOAexPlayerFeedback  extends LSOObject {
	/**
	 * Stays null only when neither the current nor the main Looper exists; every post method then
	 * logs a warning and drops the event.
	 */
	private AexFeedbackHandler eventHandler=null;
	
    public AtomicBoolean     enabled = new AtomicBoolean(true);	
	
	public LSOAexPlayerFeedback(){
		Looper looper = Looper.myLooper(); 
		if(looper!=null){
				this.eventHandler = new AexFeedbackHandler(this,this,looper);
		}else {
			// Falls back to the main Looper so callbacks still arrive on a Looper thread when the
			// constructing thread has none.
			looper = Looper.getMainLooper(); 
			if(looper!=null){
				this.eventHandler = new AexFeedbackHandler(this,this,looper);
			}else{
				LSOLog.e("Unable to obtain the thread Looper, may not be able to send listener;");
			}
		}
		// Publishes whichever Looper was chosen, which can be null on the failure path.
		LooperHolder.looper=looper;
	}
   
	@Override
	public void release(){
		
	}

   /**
    * One second by default; it is the divisor for every percent and the cap applied to currentTime
    * by postPlayCompleted and postTimeUpdate.
    */
   public long          durationUs=1000*1000;
   /**
    * Written by the posting thread just before a message is sent and read back when that message
    * is handled.
    */
   private long               currentTime;
   private String                exportPath;
   public float                backgroundRed;
   public float                backgroundGreen;
   public float                backgroundBlue;
   public float                backgroundAlpha;
   private ImageOverlay selectedAexImage;
   
    /**
     * Starts as PAUSE and is replaced by each postStateChanged that finds a handler.
     */
    private LSOStateType state = LSOStateType.PAUSE;
   
    /**
     * 背景颜色
     * @param r
     * @param g
     * @param b
     * @param alpha
     */
   public void setBackGroundColor(float r,float g,float b,float alpha){
	   this.backgroundRed      =  r;
	   this.backgroundGreen    =  g;
	   this.backgroundBlue     =  b;
	   this.backgroundAlpha    =  alpha;
   }
   
    /**
     * Sends code 320 with the caller's value in arg1; notifyLayersPrepared passes 1.
     */
    public final void postPrepareResult(final int by) {
    	   if( eventHandler!=null){
    		   Message message = eventHandler.obtainMessage(320);
    		   message.arg1 = by;
    		   eventHandler.sendMessage(message);
    	   }else{
    		   LSOLog.w(" event handler is null. send message error.");
    	   }
    }
   
   private OnLanSongSDKStateChangedListener stateChangedListener = null;
   private OnAddPathListener                 addPathListener      = null;

   public void setOnLanSongSDKStateChangedListener(
		   OnLanSongSDKStateChangedListener l) {
       this.stateChangedListener = l;
   }
  public void                 setOnAexImageChangedListener(OnLSOAexImageChangedListener l) {
	   	  this.aexImageChangedListener = l;
  }
  
  /**
   * Always reports a fixed 30 in arg1 under code 323.
   */
  public final void postPrepareInitialPercent()
  {
	   if( eventHandler!=null){
		   Message message = eventHandler.obtainMessage(323);
		   message.arg1 = 30;
		   eventHandler.sendMessage(message);
	   }else{
		   LSOLog.w(" event handler is null. send message error.");
	   }  
  }
  
   private OnPrepareListener prepareListener;
   private OnCompressListener compressListener;
 public  void setOnCompressListener(OnCompressListener l) {
	 	this.compressListener = l;
   }
  
   public  void                setOnLanSongSDKErrorListener(OnLanSongSDKErrorListener l) {
	 	this.errorListener = l;
   }
   public  void                setOnLanSongSDKExportCompletedListener(OnLanSongSDKExportCompletedListener l) {
	 	this.exportCompletedListener = l;
   }
   public  void                setOnLanSongSDKExportProgressListener(OnLanSongSDKExportProgressListener l) {
	 	this.exportProgressListener = l;
   }
   
   private OnLanSongSDKCompressListener sdkCompressListener;
    public void setOnLanSongSDKCompressListener(OnLanSongSDKCompressListener l) {
    	// This setter and the time, progress and completed setters assign under the object lock;
    	// the other setters assign without it.
    	synchronized (this) {
    		this.sdkCompressListener=l;
		}
   }
   
   private OnAexImageSelectedListener aexImageSelectedListener;
   private OnAexTextSelectedListener aexTextSelectedListener;
   private OnLSOAexImageChangedListener aexImageChangedListener=null;
   
   public void setOnAexImageSelectedListener(OnAexImageSelectedListener l){
	   aexImageSelectedListener=l;
   }
 public void setOnAexTextSelectedListener(OnAexTextSelectedListener l){
	 aexTextSelectedListener=l;
  }
 
   
    private OnLanSongSDKTimeChangedListener    timeChangedListener    = null;
    private OnLanSongSDKPlayProgressListener   playProgressListener   = null;
    private OnLanSongSDKPlayCompletedListener  playCompletedListener  = null;
    private OnLanSongSDKExportCompletedListener  exportCompletedListener  = null;
    private OnLanSongSDKErrorListener  errorListener  = null; 
    private OnLanSongSDKExportProgressListener  exportProgressListener  = null;


   /**
    * 回调通过 eventHandler.sendMessage(message) 提交,
    * 在创建该对象的线程(没有Looper时为主线程)内执行;
    * @param timeChangedListener
    */
   public void setOnLanSongSDKTimeChangedListener(OnLanSongSDKTimeChangedListener timeChangedListener){
	   synchronized (this) {
		   this.timeChangedListener =timeChangedListener;	
	}
	  
   }
   
   /**
    * 播放过程中的进度回调;
    * @param playProgressListener
    */
   public void setOnLanSongSDKPlayProgressListener(OnLanSongSDKPlayProgressListener playProgressListener){
	   synchronized (this) {
		   this.playProgressListener =playProgressListener;
	}
   }
   /**
    * 播放完成后触发回调
    * @param playCompletedListener
    */
   public void setOnLanSongSDKPlayCompletedListener(OnLanSongSDKPlayCompletedListener playCompletedListener){
	   synchronized (this) {
		   this.playCompletedListener=playCompletedListener;
	   }   
   }
   
  /**
     * 该消息时切换状态的消息;
     * @param _state
     */
	    public final void postStateChanged(final LSOStateType _state){
		   
		   if( eventHandler!=null){
			   
			   // The state travels on the message, so each delivery reports its own state.
			   this.state = _state;
			   Message message = eventHandler.obtainMessage(316, _state);
			   eventHandler.sendMessage(message);
		   }else{
			   LSOLog.w(" event handler is null. send message error.");
		   }
    }
    


  /**
   * The image goes into selectedAexImage and only the index rides on message 315, so both image
   * notifiers see whatever image was posted last when they run.
   */
  public final void postAexImageChanged(final int aexIndex1, ImageOverlay aexImage){
	   
	   if( eventHandler!=null){
		   this.selectedAexImage = aexImage;
		   
		   Message message = eventHandler.obtainMessage(315);
		   message.arg1 = aexIndex1;
		   eventHandler.sendMessage(message);
	   }else{
		   LSOLog.w(" event handler is null. send message error.");
	   }
}

      /**
       * Message 307 carries no data; notifyExportCompleted reads exportPath when it is handled.
       */
      public final void postExportCompleted(final String path){
	   
	   if( eventHandler!=null){
		   this.exportPath = path;
		   Message message = eventHandler.obtainMessage(307);
		   eventHandler.sendMessage(message);
	   }else{
		   LSOLog.w(" event handler is null. send message error.");
	   }
	   
}
  /**
   * Stores the position without the durationUs cap; notifyPlayProgress caps only the percent it
   * computes.
   */
  public final void postPlayProgress(final long audioPos){
	   
	   if( eventHandler!=null){
		   this.currentTime = audioPos;
		   eventHandler.sendMessage(eventHandler.obtainMessage(304));
	   }else{
		   LSOLog.w("event handler is null. send message error.");
	   }   
    }
  
   /**
    * Updates no field, so the time listener sees whatever currentTime was last stored.
    */
   public final void postTimeChanged()
   {
	   if( eventHandler!=null){
		   eventHandler.sendMessage(eventHandler.obtainMessage(305));
	   }else{
		   LSOLog.w(" event handler is null. send message error.");
	   }   
   }  
  
   public final void postPlayCompleted(final long mCurrentTime) {
	   if( eventHandler!=null){
		   this.currentTime = mCurrentTime;
		   this.currentTime = mCurrentTime;
		   // Clamps to the duration: with the default one second, 1,200,000 becomes 1,000,000.
		   if(this.currentTime>durationUs) 
			   this.currentTime = durationUs;
		   eventHandler.sendMessage(eventHandler.obtainMessage(306));
	   }else{
		   LSOLog.w(" event handler is null. send message error.");
	   }   
   }
   
   public final void postCompressCompleted()
   {
	   if( eventHandler!=null){
		   Message message = eventHandler.obtainMessage(322);
		   message.arg1 = 1;
		   eventHandler.sendMessage(message);
	   }else{
		   LSOLog.w(" event handler is null. send message error.");
	   } 
   }   

    public final void setPrepareListener(OnPrepareListener l) { prepareListener = l;}
    public final void setAddPathListener(OnAddPathListener l) { addPathListener = l;}

    public final void postCompressSuccess() {
           if( eventHandler!=null){
        	   Message message = eventHandler.obtainMessage(319);
        	   message.arg1 = 1;
        	   eventHandler.sendMessage(message);
           }else{
   		   LSOLog.w(" event handler is null. send message error.");
   	   } 	
    }	
     /**
      * Only values above 100 are clamped, so 130 becomes 100 while negative values pass through
      * unchanged.
      */
     public final void postPreparePercent(final int percent) {
    	   if( eventHandler!=null){
    		   Message message = eventHandler.obtainMessage(318);
    		   message.arg1 = percent;
    		   if(percent>100) {
    			   message.arg1 = 100;
    		   }
    		   eventHandler.sendMessage(message);
    	   }else{
    		   LSOLog.w(" event handler is null. send message error.");
    	   }    
    }
    /**
     * Unlike postPreparePercent, this sends the percent unclamped under code 308.
     */
    public final void postCompressPercent(final int percent) {
 	   if( eventHandler!=null){
 		   Message message = eventHandler.obtainMessage(308);
 		   message.arg1 = percent;
 		   eventHandler.sendMessage(message);
 	   }else{
 		   LSOLog.w(" event handler is null. send message error.");
 	   }    
     }
    /**
     * Calls the listener at once on the caller's thread, without going through the handler.
     */
    public final void notifyError(final int error) {
        if (errorListener != null) {
        	errorListener.onLanSongSDKError(error);
        }
    }
    
    
    public final void postCompressProgress() {
      	   if( eventHandler!=null){
      		   Message message = eventHandler.obtainMessage(321);
      		   message.arg1 = 1;
      		   eventHandler.sendMessage(message);
      	   }else{
      		   LSOLog.w(" event handler is null. send message error.");
      	   }    
     }
    
           
    /**
     * Caps the stored time at durationUs before sending code 309, so the percent computed later
     * cannot exceed 100.
     */
    public final void postTimeUpdate(final long currentTime) {
       	   if( eventHandler!=null){
       		   this.currentTime = currentTime;
       		   if(currentTime>durationUs) 
       			   this.currentTime = durationUs;
       		   eventHandler.sendMessage(eventHandler.obtainMessage(309));
       	   }else{
       		   LSOLog.w(" event handler is null. send message error.");
       	   }   
    }
    
    /**
     * Runs on the caller's thread and reads currentTime directly.
     */
    public final void notifyExportProgress() {
        if (exportProgressListener != null) {
            // A zero duration is reset to one second and logged, which avoids dividing by zero in
            // the next step.
            if (durationUs == 0) {
                durationUs = 1000 * 1000;
                LSOLog.e("json error. total Duration is zero");
            }
            final long pp       = currentTime;
            // Multiplies in long arithmetic before dividing, then truncates: 2,500,000 of
            // 10,000,000 microseconds gives 25.
            int percent= (int) (pp * 100 / durationUs);
            
            if(percent > 100 ) percent = 100;
            
            exportProgressListener.onLanSongSDKExportProgress(pp, percent);
        }
    }

    public static void notifyCompressSuccess(final LSOAexPlayerFeedback player, boolean success) {
        if (player.compressListener != null) {
        	player.compressListener.onSuccess(success);
       }
    }
    
    public static void notifyPreparePercent(final LSOAexPlayerFeedback player, int percent) {
    	 if(player.prepareListener!=null){
    		 player.prepareListener.onPercent(percent);
    	 }
     }

    /**
     * Reports the field, which holds the most recently posted state; the two-argument form reports
     * the state passed in.
     */
    public static void notifyStateChanged(LSOAexPlayerFeedback player) {
        notifyStateChanged(player, player.state);
    }

    /**
     * Reports the state that postStateChanged put on the message.
     */
    public static void notifyStateChanged(LSOAexPlayerFeedback player, LSOStateType s) {
        if (player.stateChangedListener != null) {
        	player.stateChangedListener.onLanSongSDKTimeChanged(s);
        }
    }
    /**
     * A null selected image is reported as a cancel rather than a selection.
     */
    public static void notifyAexImageSelected(LSOAexPlayerFeedback player) {
        if (player.aexImageSelectedListener != null) {
        	if(player.selectedAexImage!=null){
        		player.aexImageSelectedListener.onSelected(player.selectedAexImage);
        	}else{
        		player.aexImageSelectedListener.onCancel();
        	}
        }
    }  
    
    public static void notifyCompressPercent(LSOAexPlayerFeedback player, int percent) {
        if (player.compressListener != null) {
        	player.compressListener.onPercent(percent);
        }
    }
    
    public static void notifyAddPathSuccess(LSOAexPlayerFeedback player, boolean success) {
        if (player.addPathListener != null) {
        	// The first argument is always passed as null.
        	player.addPathListener.onSuccess(null,success);
        }
    }
    
    public static void notifyAddPathPercent(LSOAexPlayerFeedback player, int percent) {
        if (player.addPathListener != null) {
        	player.addPathListener.onPercent(percent);
        }
    }

    public static void notifyAexImageChanged(LSOAexPlayerFeedback player, int index) {
        if (player.aexImageChangedListener != null) {
        	player.aexImageChangedListener.onAexPlayerAexImageChanged(index,player.selectedAexImage);
        }
    }
    
    public static void notifyPrepareSuccess(LSOAexPlayerFeedback player,boolean success) {
        if (player.prepareListener != null) {
        	player.prepareListener.onSuccess(success);
          }
    }
  
    public static void notifyCompressCompleted( LSOAexPlayerFeedback player) {
        if (player.sdkCompressListener != null) {
        	player.sdkCompressListener.onCompressCompleted();
        }
    }
    
    public static void notifyCompressProgress(LSOAexPlayerFeedback player, final int progress, final int max) {
        if (player.sdkCompressListener != null) {
        	// The third argument is always 0.
        	player.sdkCompressListener.onCompressProgress(progress, max,0);
        }    
    }
    
    
    public static void notifyAexTextCancelled( LSOAexPlayerFeedback player) {
        if (player.aexTextSelectedListener != null) {
        	player.aexTextSelectedListener.onCancel();
        }
    }
    
    public static void notifyPlayProgress(LSOAexPlayerFeedback player) {
        if (player.playProgressListener != null) {
            if (player.durationUs == 0) {
                player.durationUs = 1000 * 1000;
                LSOLog.e("json error. total Duration is zero");
            }
            final long pp       = player.currentTime;
            // Same calculation as notifyExportProgress: 750,000 of the default 1,000,000
            // microseconds gives 75.
            int percent= (int) (pp * 100 / player.durationUs);
            
            if(percent > 100 ) percent = 100;
            player.playProgressListener.onLanSongSDKPlayProgress(pp, percent);
        }
    }
      
    public static void notifyPlayCompleted(LSOAexPlayerFeedback player) {
        if (player.playCompletedListener != null) {
        	player.playCompletedListener.onLanSongSDKPlayCompleted();
        }
    }
    
    
    public static void notifyExportCompleted(LSOAexPlayerFeedback player) {
        if (player.exportCompletedListener != null) {
        	player.exportCompletedListener.onLanSongSDKExportCompleted(player.exportPath);
        }
    }
  
    
    public static void notifyTimeChanged(final LSOAexPlayerFeedback player) {
        if (player.timeChangedListener != null) {
            if (player.durationUs == 0) {
                player.durationUs = 1000 * 1000;
                LSOLog.e("json error. total Duration is zero");
            }
            final long pp       = player.currentTime;
            // Same percent rule as play progress, delivered to the time listener.
            int percent= (int) (pp * 100 / player.durationUs);
            
            if(percent > 100 ) percent = 100;
            
            player.timeChangedListener.onLanSongSDKTimeChanged(pp, percent);
        }
    }
    
    
    

    // The render thread's calls, under the names it uses for the posts above.

    public final void applyLoadFailError(int code) {
        // Both error entry points go straight to notifyError, so error callbacks run on the render
        // thread.
        notifyError(code);
    }

    /** A prepare that can't start. */
    public final void applyPrepareError(int code) {
        notifyError(code);
    }

    public final void notifyImageChanged(int index, ImageOverlay image) {
        postAexImageChanged(index, image);
    }

    public final void notifyProgress(long timeUs) {
        postPlayProgress(timeUs);
    }

    public final void notifyFrameUpdated(long timeUs) {
        postTimeUpdate(timeUs);
    }

    public final void notifyCompleted() {
        // Reports the full duration as the final time, whatever time was stored before.
        postPlayCompleted(durationUs);
    }

    public final void notifyLayersPrepared() {
        postPrepareResult(1);
    }

    public final void notifyLayersUpdated() {
        postTimeChanged();
    }

    public final void notifyExportProgress(long timeUs) {
        // Stores the time without the duration cap and reports synchronously; only the percent is
        // clamped to 100.
        currentTime = timeUs;
        notifyExportProgress();
    }

    public final void notifyExportCompleted(String path) {
        postExportCompleted(path);
    }

    public final void setOnPrepareListener(OnPrepareListener l) {
        setPrepareListener(l);
    }

    public final void sendPrepareMessage(int percent) {
        postPreparePercent(percent);
    }

    public final void setOnAddPathListener(OnAddPathListener l) {
        setAddPathListener(l);
    }

    public final void onAddPathStart() {
        // The start of an add-path job is signalled as a 0 percent post.
        postAddPathPercent(0);
    }

    public final void sendState(LSOStateType state) {
        postStateChanged(state);
    }

    public final void postAddPathPercent(int percent) {
        if (eventHandler != null) {
            Message message = eventHandler.obtainMessage(317);
            message.arg1 = percent;
            eventHandler.sendMessage(message);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    /**
     * The boolean travels as arg1, 1 for success and 0 for failure, under code 324.
     */
    public final void postAddPathResult(boolean success) {
        if (eventHandler != null) {
            Message message = eventHandler.obtainMessage(324);
            message.arg1 = success ? 1 : 0;
            eventHandler.sendMessage(message);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }
}

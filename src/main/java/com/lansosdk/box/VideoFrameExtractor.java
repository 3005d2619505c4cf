/*
 * Samples a time range of a video and, roughly once per 50 ms of media time, segments the frame
 * with an AI matting entry. FrameCaptureTask saves both the scaled frame and its matte to files
 * and records each pair as a FrameInfo. run() expects a thread without a Looper: it builds a
 * pbuffer EGL context, prepares a Looper, and RenderHandler2 calls renderFrame once per decoded
 * frame until the decoder ends or the range is passed. After a normal finish, a HandlerThread with
 * FrameSeekHandler serves seekTo, and getLatestBitmap and getLatestRgba block on a FrameSignal
 * until the result is loaded. cancel() stops the loop and queues deletion of the cached files.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.HandlerThread;
import android.os.Looper;

import com.lansosdk.box.sync.FrameSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频抽帧操作类, 同时生成抠像mask数据和原始数据.
 * 
 */

public final class VideoFrameExtractor implements Runnable{
	public long durationUs; //这个是指segment的总时长,不是原文件的.

	public long startUs=0; // unit media file us. 
	public long endUs;//当前segment结束的时间. unit media file us.

	public VideoMediaInfo asset;
	
	private FrameDecoder decoder;
	private RenderHandler2 renderHandler;
    private HandlerThread decoderThread;
    private FrameSeekHandler seekHandler;
    private FrameSignal glHelper;
    
    //output bitmap width and height.
    private int outputWidth;
    private int outputHeight;
    
    private int mattingWidth;
    private int mattingHeight;
    
    /**
     * Spacing of captures in microseconds. With 30 fps input, frames at 0, 33,333 and 66,666 give
     * captures at 0 and 66,666 (next due 116,666), so about every second frame is kept.
     */
    private long segmentIntervalUs=50 * 1000;
    private OnReadyCallback readyCallback=null;
    private boolean callbackSent=false;// 为true表示,已经回调过第一帧数据.
    private OnFinishedCallback finishCallback=null;
    private OnProgressCallback progressCallback=null;
    
    
	/**
	 * Created lazily on the first capture; segmentBytes is sized stride*mattingHeight to match its
	 * readback.
	 */
	private PboReadBuffer segmentBuffer;
    private byte[] segmentBytes; // segment use.
    private byte[] matteRgba; // segment use.
    
	/**
	 * Readback for the output-sized pass, sized stride*outputHeight and created lazily like
	 * segmentBuffer.
	 */
	private PboReadBuffer frameBuffer;
    private byte[] frameBytes;
    private byte[] frameCopy;
    private byte[] matteCopy;
    
    
    private EglHelper mattingHelper;
    private LSOAiMattingEntry mattingEntry;

    /**
     * Written by FrameSeekHandler on the decoder thread and read by the getters after the
     * FrameSignal wakes them.
     */
    private byte[] latestRgba = null;
    private Bitmap latestBitmap = null;
	
    private Timer pollTimer = null;
    
    
    /**
     * Relative time at which the next capture is due. Starting at 0 makes the first frame at or
     * after startUs a capture.
     */
    private long nextSegmentUs=0;
    
    private long currentUs=0;
    
    public AtomicBoolean finished=new AtomicBoolean(false);
	/**
	 * Synchronized because capture tasks append from pool threads while the seek handler and
	 * cleanup task read it.
	 */
	private List<FrameInfo> frameInfos=Collections.synchronizedList(new ArrayList<FrameInfo>());
	
	private AfterDrawRenderer frameScaler=null;
	
	/**
	 * Read in run()'s finally to choose between releasing everything and starting the seek thread
	 * and finish callback.
	 */
	private AtomicBoolean cancelled=new AtomicBoolean(false);

	/**
	 * 构造函数,请先设置视频文件
	 * @param videoAsset 传入一个视频文件
	 * @param startTimeUs 开始时间
	 * @param endTimeUs 结束时间
	 */
	public VideoFrameExtractor(VideoMediaInfo videoAsset,long startTimeUs, long endTimeUs) {
		this.asset=videoAsset;
		this.durationUs=videoAsset.getDurationUs();
		// An empty or reversed range selects the whole file. Otherwise the range is clamped: with
		// a 10 s file, start 2 s and end 15 s give endUs 10,000,000.
		if(endTimeUs>startTimeUs){		
			this.startUs=startTimeUs;
			this.endUs=endTimeUs;
			if(endUs> durationUs){
				this.endUs=durationUs;
			}
			if(startUs<0){
				this.startUs=0;
			}
		}else{
			this.startUs=0;
			this.endUs=this.durationUs;
		}
		LSOLog.d("segment segmentIntervalUs  is : "+segmentIntervalUs );

        // From here durationUs is the range length, e.g. 8,000,000 for the range above, and
        // FrameSeekHandler divides by it.
        this.durationUs =this.endUs- this.startUs;
		
		
		outputWidth=videoAsset.getWidth();
		outputHeight=videoAsset.getHeight();
		// A 3840x2160 source (8,294,400 pixels) exceeds the limit and, being wider than tall, is
		// fitted against 1280x720. A 1280x720 source skips this step.
		if(outputWidth*outputHeight>2088960) {// larger than 1920*1088
			FloatSize CS;
			if(outputWidth>outputHeight){
			   CS= ScaleUtil.fitSizeToBounds(outputWidth,outputHeight, 1280,720);
			}else{
			   CS= ScaleUtil.fitSizeToBounds(outputWidth,outputHeight, 720,1280);
			}
			outputWidth= (int) CS.width;
			outputHeight= (int) CS.height;
		}

      // Alignment runs after any scaling, and the capture Bitmap and output PboReadBuffer use
      // these final values.
      outputWidth=ScaleUtil.alignTo16(outputWidth);
      outputHeight=ScaleUtil.alignTo16(outputHeight);
	}

    /**
     * 得到输出bitmap的宽度
     *
     * @return 宽度
     */
    public int getWidth(){
        return  this.outputWidth;
    }
    
	/**
	 * Does nothing until run() has finished uncancelled and created seekHandler; the lookup then
	 * runs on the decoder thread.
	 */
	public void seekTo(long timeUs) {
		if(seekHandler!=null){
		   seekHandler.requestFrame(timeUs);
		}
	}
	
	public void setReadyCallback(OnReadyCallback callback){
		readyCallback=callback;
	}
	public void setFinishCallback(OnFinishedCallback callback){
		finishCallback=callback;
	}
	public void setProgressCallback(OnProgressCallback callback){
		progressCallback=callback;
	}

    /**
     * 得到输出bitmap的高度
     *
     * @return 高度.
     */
    public int getHeight(){
        return outputHeight;
    }

	/**
	 * 返回第1帧的一段数据. 用于播放
	 * @return
	 */
	public byte[] getFrameCopy(){
		return frameCopy;
	}
	
	/**
	 * 返回第1帧 抠像后的一段数据.用于抠像.
	 * @return
	 */
	public byte[] getMatteCopy(){
		return matteCopy;
	}

	public Bitmap getLatestBitmap(){
		// glHelper exists only after run() finishes without cancel, so call this after the finish
		// callback. It blocks until the pending seek has signalled.
		glHelper.await();
		return latestBitmap;
	}
	public byte[] getLatestRgba(){
		glHelper.await();
        return latestRgba;
    }
	
	public void cancel(){
		// While extraction is running, quitting the looper lets run()'s finally see the cancelled
		// flag and release resources there. Otherwise resources are released at once.
		if(renderHandler!=null){
			cancelled.set(true);
			renderHandler.requestQuit();
		}else{
			releaseResources();
		}

		if(decoderThread!=null){
			decoderThread.quitSafely();
		}
		decoderThread=null;
	}
			
	@Override
	public void run() {
		try{

	        // The matting entry and a pbuffer context of its size must exist before the looper
	        // starts, because renderFrame makes this context current for every frame.
	        mattingEntry=new LSOAiMattingEntry();
	        mattingEntry.initWithLevel(10);
	        mattingWidth=mattingEntry.getWidth();
	        mattingHeight=mattingEntry.getWidth();
	        
	        mattingHelper =new EglHelper();
	        mattingHelper.initPbuffer(mattingWidth,mattingHeight);
	        mattingHelper.makeCurrent();
	        GlViewport.setViewport(mattingWidth,mattingHeight);
	    	GlUtils.clearColor(0.0f,0.0f,0.0f,0.0f);
	    	GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
	        LayerShader.beginFrame();
	    	GlUtils.clearColor(0.0f,0.0f,0.0f,0.0f);
	    	
	         
			// Looper.prepare must precede RenderHandler2, whose no-argument Handler constructor
			// binds to this thread's Looper.
			Looper.prepare();
			
			renderHandler=new RenderHandler2(this, this);
			
			decoder = new FrameDecoder(asset, renderHandler);
			decoder.start();
			
			// The decoder starts at startUs. Frames before it still pass through renderFrame but
			// are not measured or captured.
			decoder.seekTo(startUs);//第一次调用seek
			schedulePoll();
			
			// Blocks here, running render messages, until quitLooper is called from a quit
			// message.
			Looper.loop();
		}catch(Exception e){
			LSOLog.e("convert frame run is error!!!",e);
			e.printStackTrace();
			ScaleUtil.sleepMs(20);
		}finally{
			LayerShader.endFrame();
			renderHandler=null;
			
			// After a normal finish, the seek thread is started and the first saved frame is
			// preloaded through requestFrame(0).
			if(cancelled.get()==false){


                startDecoderThread();
                
	 			seekHandler.requestFrame(0);// seek to first Frame 
			}

			if(segmentBuffer!=null){
				segmentBuffer=null;
			}
			if(frameBuffer!=null){
				frameBuffer=null;
			}
	        if (mattingHelper!=null){
	        	mattingHelper.release();
	        	mattingHelper =null;
	        }
	        if(mattingEntry!=null){
	        	mattingEntry.release();
	        	mattingEntry=null;
	        }
	        

			// Cancellation deletes the cached files. A normal finish fires the finish callback
			// once and then clears it.
			if(cancelled.get()==true){
				releaseResources();
			}else{
				if(finishCallback!=null){
					finishCallback.onFinished();
					finishCallback=null;
				}
			}
		}
	}
	
	
	/**
	 * 下一个时间轮询消息
	 */
	private void schedulePoll() {
		// Fires immediately and then every 1 ms. Each run cancels the timer once the decoder
		// reports a non-negative next event time, and renderFrame schedules it again when that
		// time is negative.
		pollTimer = new Timer();
		pollTimer.schedule(new PollTimerTask(this), 0, 1);
	}
	
	/**
	 * frameInfos is kept, so CacheCleanupTask deletes exactly the files recorded so far.
	 */
	private void releaseResources(){
		frameCopy=null;
		matteCopy=null;
		segmentBytes=null; 
        matteRgba=null; 
		frameBytes=null; 	
		
		ThreadPool.getInstance().execute(new CacheCleanupTask(this));
		
		LSOLog.d(VideoFrameExtractor.class.getName()+" released ...");
	}

	private void startDecoderThread() {
    	decoderThread = new HandlerThread("DecoderThread");//创建线程
    	decoderThread.start();
    	seekHandler=new FrameSeekHandler(this,decoderThread.getLooper());
		glHelper=new FrameSignal();
	}
	

	/**
	 * Runs on the looper thread for each decoded frame. It advances the decoder, reports progress
	 * and, when a capture is due, draws the frame twice. The matting-sized pass feeds segmentRgba,
	 * and the output-sized pass is read back and handed to a FrameCaptureTask with the current
	 * matte.
	 */
	public static void renderFrame(VideoFrameExtractor owner) {
		owner.mattingHelper.makeCurrent();
		GlViewport.setViewport(owner.mattingWidth,owner.mattingHeight);
		LayerShader.setupRenderState(0, 0, 0, 0, 6);
		GlViewport.restoreViewport();
		GlUtils.clearColor(0.0f,0.0f,0.0f,0.0f);
		GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
		
		owner.decoder.decodeNext();

		// Example: startUs 2,000,000 and decoder time 2,500,000 give currentUs 500,000.
		if (owner.decoder.getCurrentTimeUs() >= owner.startUs) {
			owner.currentUs = owner.decoder.getCurrentTimeUs() - owner.startUs;
			if (owner.currentUs < 0) {
				owner.currentUs = 0;
            }

			if(owner.progressCallback!=null) {
				owner.progressCallback.onProgress(owner.currentUs);
			}
            
	    	//1:每segmentIntervalUs抠像一次
	    	//2:在这里getFrame from PBO and sent to another Thread. 提取mask数据.
			if(owner.currentUs >= owner.nextSegmentUs){
				owner.nextSegmentUs =owner.currentUs+ owner.segmentIntervalUs;
				// First pass draws into the current pbuffer at matting size as input for
				// segmentation.
				owner.decoder.drawFrame();//draw to Rgb buffer.
				LayerShader.endPass();

				if(owner.segmentBuffer==null){
					owner.segmentBuffer=new PboReadBuffer(owner.mattingWidth,owner.mattingHeight);
					owner.segmentBytes = new byte[owner.segmentBuffer.getStride()*owner.mattingHeight];
				}
				// matteRgba changes only on a successful readback; until the first success it
				// stays null, and no frame is captured.
				if(owner.segmentBuffer.readInto(owner.segmentBytes)) {
					owner.matteRgba = owner.mattingEntry.segmentRgba(owner.segmentBytes);
				}

				// Second pass renders the same frame at output size between frameScaler.begin()
				// and end().
				if(owner.frameScaler==null){
					owner.frameScaler=new AfterDrawRenderer(owner.outputWidth,owner.outputHeight,owner.outputWidth,owner.outputHeight);
				}
				owner.frameScaler.begin();
				LayerShader.setupRenderState(0, 0, 0, 0, 7);
				owner.decoder.drawFrame();
				LayerShader.endPass();

				if(owner.frameBuffer==null){
					owner.frameBuffer=new PboReadBuffer(owner.outputWidth,owner.outputHeight);
					owner.frameBytes = new byte[owner.frameBuffer.getStride()*owner.outputHeight];
				}
				if(owner.matteRgba!=null){
					if(owner.frameBuffer.readInto(owner.frameBytes)){

						// The capture task copies frameBytes, matteRgba and currentUs here, before
						// the next frame refills them.
						ThreadPool.getInstance().execute(new FrameCaptureTask(owner));
						// Fires once, and only after an earlier capture task has added a
						// FrameInfo. frameCopy and matteCopy are independent copies of this
						// frame's buffers.
						if(owner.callbackSent==false && owner.readyCallback!=null && owner.frameInfos.size() > 0){
							owner.frameCopy=new byte[owner.frameBytes.length];
							ScaleUtil.safeArrayCopy(owner.frameBytes, 0, owner.frameCopy, 0,owner.frameBytes.length);

							owner.matteCopy=new byte[owner.matteRgba.length];
							ScaleUtil.safeArrayCopy(owner.matteRgba, 0, owner.matteCopy, 0, owner.matteRgba.length);

							owner.readyCallback.onReady();
							owner.callbackSent=true;
						}
					}
				}
				owner.frameScaler.end();
			}

			// A negative next event time restarts polling.
			if(owner.decoder.getNextEventUs() < 0) {
				owner.schedulePoll();
			}

			// Example: a range of 8,000,000 quits on the first frame past relative 8,000,000.
			// Setting finished stops RenderHandler2 from queuing more renders.
			if(owner.decoder.isFinished() || owner.currentUs > (owner.endUs - owner.startUs)) {
				owner.renderHandler.requestQuit();
				owner.finished.set(true);
			}
		}
	}

	/**
	 * Quits the calling thread's Looper, so it must run on the run() thread.
	 */
	public static void quitLooper(){
		Looper.myLooper().quit();
	}

	public static void cancelPollTimer(VideoFrameExtractor owner) {
		if((owner.pollTimer)!=null) {
			owner.pollTimer.cancel();
			owner.pollTimer=null;
		}
	}

	/**
	 * These package helpers expose private state to FrameSeekHandler, FrameCaptureTask,
	 * CacheCleanupTask, PollTimerTask and RenderHandler2 without locking; the setters return the
	 * value they store.
	 */
	public static int getMattingWidth(VideoFrameExtractor closure) {
		return closure.mattingWidth;
	}
	public static int getMattingHeight(VideoFrameExtractor closure) {
		return closure.mattingHeight;
	}

	public static Bitmap setLatestBitmap(VideoFrameExtractor closure, Bitmap bmp) {
		closure.latestBitmap = bmp;
		return bmp;
	}

	public static byte[] peekLatestRgba(VideoFrameExtractor closure) {
		return closure.latestRgba;
	}
	public static byte[] setLatestRgba(VideoFrameExtractor closure,byte rgbs[]){
		closure.latestRgba =rgbs;
		return rgbs;
	}
	public static FrameSignal getGlHelper(VideoFrameExtractor closure) {
		return closure.glHelper;
	}
	public static List<FrameInfo> getFrameInfos(VideoFrameExtractor closure) {
		return closure.frameInfos;
	}
	public static byte[] getFrameBytes(VideoFrameExtractor closure) {
		return closure.frameBytes;
	}
	public static byte[] getMatteRgba(VideoFrameExtractor closure) {
		return closure.matteRgba;
	}
	public static int getOutputWidth(VideoFrameExtractor closure) {
		return closure.outputWidth;
	}
	public static int getOutputHeight(VideoFrameExtractor closure) {
		return closure.outputHeight;
	}
	public static long getCurrentUs(VideoFrameExtractor closure) {
		return closure.currentUs;
	}
	public static FrameDecoder getDecoder(VideoFrameExtractor closure) {
		return closure.decoder;
	}

}

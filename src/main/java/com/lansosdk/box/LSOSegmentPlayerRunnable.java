/*
 * Plays and exports a clipped video segment composed with background and sticker layers, rendering
 * on its own GL thread. prepare() probes the source, creates the two layer managers and starts a
 * frame-extractor thread; run() then builds the EGL context and window surface, adds the segment
 * layer to the bottom manager and enters a Looper whose handler drives further work. The static
 * helpers take the instance as an argument, so the handler, timer task and listener classes can
 * reach its private state. Preview is paced by a 40 ms Timer. Export stops that timer, encodes
 * every frame at export size, builds an audio timeline, muxes audio and video, then restarts the
 * timer.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import app.filters.ShaderFilter;
import app.filters.SplitFilter;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 分割视频的预览和导出, 在自己的线程中渲染;
 */
public class LSOSegmentPlayerRunnable extends LSOSegmentPlayerFeedback implements Runnable{
	/**
	 * Shared by all instances: prepare sets it, and release() and the end of run() clear it, so a
	 * second prepare in between refuses to start.
	 */
	private static AtomicBoolean  renderFlag = new AtomicBoolean(false);
	
	private EglCore2 eglCore;
	private EglWindowSurface2 windowSurface;
 
	private Context context;
	private VideoFrameExtractor  mediaPlayer=null;//只获取视频的解码
	private AudioDecoder audioPlayer=null;//音频的解码
	
	private SurfaceTexture surfaceTexture;
	
	private int width;
	private int height;
	private int surfaceWidth, surfaceHeight;
	/**
	 * Holds the file duration at first; prepare then replaces it with endUs - startUs, the segment
	 * length used for export and every layer's composition duration.
	 */
	private long durationUs = 0;   //默认时长是0;
	
	
	private String sourcePath;   //解码的文件路径;
	/**
	 * Set by the constructor; prepare clamps endUs to the file duration and startUs to at least 0.
	 */
	private long startUs, endUs;
	
	private SegmentLayer segmentLayer;
	private LayerManager bottomLayers;
	private LayerManager topLayers;

	private AtomicBoolean running = new AtomicBoolean(false);
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	/**
	 * Set by switchCompSurface on the caller's thread and cleared by updateSurface on the render
	 * thread; while it is true, further switch requests are ignored.
	 */
	private AtomicBoolean switchPending = new AtomicBoolean(false);

	private SegmentPlayerRenderHandler handler;
	/**
	 * prepare replaces this with the source's frame interval. Export advances its clock by this
	 * step, so a 10 s segment at 40000 us gives 250 encoded frames.
	 */
	private long frameIntervalUs = 33000L;  //给一个默认的值 是33ms

	
	private int frameRate = 25;
	private int exportBitRate = 0;
	
	/**
	 * These staged sizes and pendingTexture are copied into the live fields by updateSurface.
	 */
	private int newWidth;
	private int newHeight;
	 
	private int  newSurfaceWidth, newSurfaceHeight;
	private SurfaceTexture pendingTexture;
	
	/**
	 * -1 means no audio progress has arrived yet in this export; runExport resets it afterwards.
	 */
	private long lastTimeUs=-1;
	private long exportDurationUs=0;
	/**
	 * At 1.0 the video pass reports 0-100 directly; once audio progress arrives it becomes 0.4 and
	 * the video pass reports 60-100 instead.
	 */
	private float progressScale=1.0f;
	
	private SplitFilter backGroundBlurFilter;   //后台的模糊滤镜
	private ShaderFilter backGroundFilter;         //后台的普通滤镜
	
	private Timer timer = null;
	
	private String exportPath;
    private AudioRecorder timeline;
    
    private int blurPercent=0;

    private float audioVolume=1f;
    private String audioPath;
    private long audioStartUs,audioEndUs;
	
    private int inputWidth,inputHeight;
    private AtomicBoolean ready=new AtomicBoolean(false);
    private AtomicBoolean segmentReady=new AtomicBoolean(false);
    /**
     * True for a bitmap background or none, false while a video background's audio decoder is
     * running; tryFinishPreview will not start export while it is false.
     */
    private AtomicBoolean bitmapBackground=new AtomicBoolean(true);
    private LSOAsset pendingAsset;
    private LSOLayer backGroundLayer;
	/**
	 * True while a setBackGroundPath request is waiting; in attachPendingAsset it makes the new
	 * layer replace the top layers instead of joining the bottom ones.
	 */
	private AtomicBoolean addingPath=new AtomicBoolean(false);
	private AtomicBoolean exporting=new AtomicBoolean(false);
	private int exportWidth=0;
	private int exportHeight=0;
	private AtomicBoolean paused = new AtomicBoolean(false); //当Activity Pause时,不再绘制画面;
	
	private boolean touchEnabled; //背景图层是否可以被触摸选中
	
	
	/**
	 * Only stores arguments; if end is not after start the whole file is used (0 to
	 * Long.MAX_VALUE, clamped later by prepare). prepare() must be called before anything renders.
	 */
	public LSOSegmentPlayerRunnable(Context ctx,String path,long start,long end) {
		super();
		
		context=ctx;
		if(end>start){
			startUs=start;
			endUs=end;
		}else{
			startUs=0;
			endUs=Long.MAX_VALUE;
			LSOLog.w(getClass().getName()+"  input start end time error.input is "+start+" -- "+end);
		}
		sourcePath=path;
	}

	/**
	 * Static accessors like this one give collaborating classes that hold only the instance access
	 * to its private flags and handler.
	 */
	public static AtomicBoolean getReadyFlag(LSOSegmentPlayerRunnable runnable){
		return runnable.ready;
	}

	public static boolean startRender(LSOSegmentPlayerRunnable runnable){
		return runnable.startRenderThread();
	}

	public static AtomicBoolean getSegmentReadyFlag(LSOSegmentPlayerRunnable runnable){
		return runnable.segmentReady;
	}

	/**
	 * 退出当前线程的消息循环.
	 */
	public static void quitLooper(){
		// Quits the Looper of the calling thread, so it must be called on the render thread, whose
		// Looper run() prepared.
		Looper.myLooper().quit();
	}

	public static void finishPreview(LSOSegmentPlayerRunnable runnable){
		runnable.tryFinishPreview();
	}

	public static AtomicBoolean getBitmapBackgroundFlag(LSOSegmentPlayerRunnable runnable){
		return runnable.bitmapBackground;
	}

	public static SegmentPlayerRenderHandler getHandler(LSOSegmentPlayerRunnable runnable){
		return runnable.handler;
	}
	
	/**
	 * 在Export中的渲染动作;
	 * @param enc
	 */
	private boolean renderFrames(FrameExporter enc){
		long currentTime=0;
		// Stops when export is cancelled, exporting is cleared or the clock reaches durationUs;
		// returns false only when prepareFrame fails.
		while(exporting.get() && !cancelled.get() && currentTime < durationUs) {
	
			if (!LayerShader.prepareFrame(backgroundRed, this.backgroundGreen, this.backgroundBlue,this.backgroundAlpha,6)) {
				sendErrorCode(1204);
				return false;
			}
			GlUtils.clearColor(backgroundRed, this.backgroundGreen, this.backgroundBlue,this.backgroundAlpha);
			
           // Example: 5 s into a 10 s segment gives 50; with progressScale 0.4 this becomes 60 +
           // 20 = 80, so the video pass fills 60-100 after the audio pass used 0-60.
           float fvalue=(float)currentTime*100f/(float)durationUs;
           int   percent=(int)fvalue;
           if(progressScale!=1.0f){
        	   percent=60+(int)(fvalue*progressScale);
           }
           sendPrepareProgress(percent);

           topLayers.dispatchTime(currentTime);   
		   bottomLayers.dispatchTime(currentTime);
		     
		   // Layers are asked to have the next timestamp's frame pending; the loops below then
		   // block on awaitFrame for every layer still pending, so no layer draws a stale frame.
		   topLayers.seekLayersPending(currentTime+frameIntervalUs);   
		   bottomLayers.seekLayersPending(currentTime+frameIntervalUs);
			
		   for(LSOLayer layer:topLayers.getLayers()){
			   // Checked per layer so a cancel does not wait on all the remaining layers.
			   if(cancelled.get()|| !this.exporting.get()){
				   break;
			   }
			   if(layer.isFramePending()){
				   layer.awaitFrame();
			   }
		   }
		   
		   for(LSOLayer layer:bottomLayers.getLayers()){
			   if(cancelled.get()|| !this.exporting.get()){
				   break;
			   }
			   if(layer.isFramePending()){
				   layer.awaitFrame();
			   }
		   }
		   
		   GlViewport.set(exportWidth, exportHeight);
		   GlUtils.clearColor(backgroundRed, this.backgroundGreen, this.backgroundBlue,this.backgroundAlpha);
		   GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
		   
		   topLayers.prepareLayers();
		   bottomLayers.prepareLayers();
           
		   LayerShader.finishFrame();
			 
		   // currentTime is the presentation time of the frame just drawn.
		   enc.encodeFrame(currentTime);
			
			 // A status of -2 only reports the code; the loop keeps encoding.
			 if(enc.getStatus() == -2){
				 sendErrorCode(1200);
			 }
		   currentTime=currentTime+frameIntervalUs;
		}	
		return true;
	}
	
	/**
	 * stopTimer first, so there is at most one timer; the task fires immediately and then every 40
	 * ms.
	 */
	private void startTimer() {
		stopTimer();
		timer = new Timer();
		timer.schedule(new SegmentPlayerTimerTask(this), 0, 40);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	/**
	 * 绘制第0帧的画面到屏幕上; Activity暂停时不绘制.
	 */
	public static void drawFrame(LSOSegmentPlayerRunnable runnable) {
		if(runnable.paused.get()){
			return;
		}
		// A failed prepareFrame also sets cancelled, which renderFrames checks.
		if (!LayerShader.prepareFrame(runnable.backgroundRed, runnable.backgroundGreen, runnable.backgroundBlue,runnable.backgroundAlpha,7)) {
			runnable.sendErrorCode(1204);
			runnable.cancelled.set(true);
			return;
		}   
		runnable.topLayers.dispatchTime(0);
		runnable.bottomLayers.dispatchTime(0);
		
		runnable.topLayers.refreshVisibleLayers(); 
		runnable.bottomLayers.refreshVisibleLayers();

		// Makes the window surface current again, since runExport switches the context to the
		// encoder surface.
		runnable.windowSurface.makeCurrent();
		GlViewport.set(runnable.surfaceWidth, runnable.surfaceHeight);
		GlUtils.clearColor(runnable.backgroundRed, runnable.backgroundGreen, runnable.backgroundBlue,runnable.backgroundAlpha);
		GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
		
		runnable.topLayers.prepareLayers();
		runnable.bottomLayers.prepareLayers();
	
		LayerShader.finishFrame();
		
		runnable.windowSurface.setPresentationTime(0);
		runnable.windowSurface.swapBuffers();
		
	}
		
	/**
	 * Needs both the ready flag and a surface from setSurface; otherwise prepareAsync stores the
	 * listener instead.
	 */
	private boolean startRenderThread(){
		if(ready.get() && surfaceTexture!=null){
			new Thread(this).start();
			return true;
		}else{
			return false;
		}
	}		
	/**
	 * Called from both startExport and finishPreview, so export begins on whichever call arrives
	 * once all four conditions hold.
	 */
	private void tryFinishPreview() {
		if(exporting.get() && segmentReady.get() && handler!=null && bitmapBackground.get()){
			stopTimer();
			handler.sendExport();
		}
	}
	
	/**
	 * 在渲染线程中, 应用图层的增删, 检查surface的切换, 并添加等待中的背景素材.
	 */
	public  static void  attachPendingAsset(LSOSegmentPlayerRunnable runnable){
		// Queued adds and removals from other threads take effect here; the top manager uses
		// applyPendingChanges and the bottom one applyPendingChangesKeep.
		runnable.topLayers.applyPendingChanges(runnable.eglCore);
		runnable.bottomLayers.applyPendingChangesKeep(runnable.eglCore);
		
		// Rebuilds a missing window surface; if it is invalid the EGL core is released and the
		// method continues.
		if (runnable.windowSurface == null && runnable.surfaceTexture != null) {
			runnable.windowSurface = new EglWindowSurface2(runnable.eglCore, new Surface(runnable.surfaceTexture),false);
			if (!runnable.windowSurface.isValid()) {
				if (runnable.eglCore != null) {
					runnable.eglCore.release();
					runnable.eglCore = null;
				}
				LSOLog.e(runnable.getClass().getName() + " build window surface error.");
			}
		}
		
		// Errors from a surface switch are logged rather than thrown, so the message loop keeps
		// running.
		try {
			runnable.updateSurface();
		} catch (Exception e) {
			LSOLog.e(runnable.getClass().getName()+"  check surface Event error",e);
		}					
		
		LSOLayer bgLayer=null;
		if(runnable.pendingAsset!=null){
			// A video background gets its own audio decoder; any earlier decoder is stopped first,
			// and bitmapBackground stays false, holding back export.
			if(runnable.pendingAsset.isVideo()){
				bgLayer=new ImageFileLayer(runnable.pendingAsset.video.mediaInfo,runnable.context);
					 
				VideoMediaInfo info=runnable.pendingAsset.video.mediaInfo;
				if(runnable.audioPlayer!=null){
					runnable.audioPlayer.stop();
					runnable.audioPlayer = null;
				}
				runnable.bitmapBackground.set(false);
					
				runnable.audioPlayer=new AudioDecoder(info,runnable.getDurationUs());
				runnable.audioPlayer.setOnProgressListener(new SegmentPlayerProgressListener(runnable));
				new Thread(runnable.audioPlayer).start();
			}else if(runnable.pendingAsset.isBitmap()){
				runnable.bitmapBackground.set(true);
				bgLayer=new FrameLayer(runnable.pendingAsset.bitmap,runnable.context);
			}
		       
			if(bgLayer!=null){
				bgLayer.setLayoutSize(runnable.width, runnable.height, runnable.surfaceWidth, runnable.surfaceHeight);
				bgLayer.initLayer();
				bgLayer.setCompositionDurationUs(runnable.durationUs);
				// From setBackGroundPath the layer replaces all top layers, fills the composition,
				// and old filter references are dropped; otherwise it joins the bottom layers.
				if(runnable.addingPath.get()){
					runnable.topLayers.releaseAllLayers();
					runnable.topLayers.addLayer(bgLayer);						
					bgLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
					
					runnable.backGroundBlurFilter=null;
					runnable.backGroundFilter=null;
					runnable.backGroundLayer=bgLayer;
				}else{
					runnable.bottomLayers.addLayer(bgLayer);						
				}
			}
		}
		// Cleared in every case, even when no asset was pending or it was neither video nor
		// bitmap.
		runnable.addingPath.set(false);
		runnable.pendingAsset=null;
		runnable.sendSegmentCompleted();
	}
	/**
	 * 导出时, 背景视频的音频解码进度, 占总进度的60%.
	 */
	public  static void reportExportProgress(LSOSegmentPlayerRunnable runnable,long pts){
		// Maps audio progress to 0-60. Example: exportDurationUs 10 s and first pts 2 s give 8 s
		// remaining; pts 6 s yields 4/8 * 100 * 0.6 = 30.
		if(runnable.exporting.get()){
			if(runnable.lastTimeUs==-1){
				runnable.lastTimeUs=pts;
				runnable.exportDurationUs=runnable.exportDurationUs-pts;
			}
			int progress=(int)((pts-runnable.lastTimeUs)*100.0f/runnable.exportDurationUs*0.6f);
			runnable.progressScale=0.4f;
			runnable.sendPrepareProgress(progress);
		}
	}
	/**
	 * 进入导出模式, 导出结束后重新开启定时器.
	 * 
	 * @param runnable
	 * @return
	 */
	public static boolean runExport(LSOSegmentPlayerRunnable  runnable) throws Exception{
		 LSOLog.d(runnable.getClass().getName()+" run export mode ....");
		// Falls back to the composition size when startExport set no size.
		if(runnable.exportWidth == 0  || runnable.exportHeight == 0 ){
			runnable.exportWidth=runnable.width;
			runnable.exportHeight=runnable.height;
		}
		if(runnable.backGroundLayer instanceof ImageFileLayer){
			((ImageFileLayer)runnable.backGroundLayer).setFrameSource(runnable.audioPlayer);
		}
		// 创建硬编,开启编码;
		runnable.exportHeight = ScaleUtil.fix1936(runnable.exportHeight);
		runnable.exportWidth = ScaleUtil.fix1936(runnable.exportWidth);
	
		
		/**
		 * 1. 清空一下所有图层的选中状态
		 * 2. 更新所有layer的大小
		 * 3. 创建时间线
		 */
		runnable.bottomLayers.deselectAll(); 
		runnable.topLayers.deselectAll(); 
		
		// Layers switch to export size here with the flag true, and are restored to preview size
		// with false after encoding.
		runnable.bottomLayers.updateLayerSizes(true,runnable.exportWidth, runnable.exportHeight);
		runnable.topLayers.updateLayerSizes(true,runnable.exportWidth, runnable.exportHeight);
		
		// The audio timeline is built before any video frame is encoded; its output is muxed in
		// afterwards.
		runnable.buildTimeline();
		
		
		
		 FrameExporter enc=new FrameExporter();
		 enc.init();
		  
		 runnable.exportPath= FileUtils.createVideoPath();
		      
		 // A frame rate of 0 falls back to 25, and a bitrate of 0 is derived from the pixel count.
		 int exportFrameRate=runnable.frameRate;
		 if(exportFrameRate==0){
			  exportFrameRate=25;
		 }
		 if(runnable.exportBitRate==0){
			 runnable.exportBitRate=ScaleUtil.getBitrateMid(runnable.exportWidth * runnable.exportHeight); 
		 }
		 enc.setup(runnable.eglCore, runnable.exportWidth, runnable.exportHeight, runnable.exportBitRate,exportFrameRate, runnable.exportPath);
		 enc.makeCurrent();
			
		 GlViewport.set(runnable.exportWidth, runnable.exportHeight);
		 GlUtils.clearColor(runnable.backgroundRed, runnable.backgroundGreen, runnable.backgroundBlue,runnable.backgroundAlpha);
		 GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
		 // LayerShader is initialised on the encoder context and released after encoding, the same
		 // init/release pairing that run() uses.
		 LayerShader.init();

		 enc.start();
		 // A failed render clears exporting, which skips finish and muxing and deletes the raw
		 // file.
		 if(!runnable.renderFrames(enc)){
			 runnable.exporting.set(false);
		 }
			
		 // The encoder is finished only on normal completion.
		 if(!runnable.cancelled.get() && runnable.exporting.get()){
		     enc.finish();
		 }
		 LayerShader.release();
		 enc.release();
		//导出结束后,恢复所有图层的大小.
		 runnable.progressScale=1.0f;
		 runnable.lastTimeUs=-1;
		 runnable.bottomLayers.updateLayerSizes(false,runnable.width, runnable.height);
		 runnable.topLayers.updateLayerSizes(false,runnable.width, runnable.height);
	
		// If the timeline produced audio it is muxed in and the raw video deleted; if muxing fails
		// or there is no audio, the raw video path is sent. exporting is cleared before every
		// send.
		if(!runnable.cancelled.get() && runnable.exporting.get()){
			 String resString= runnable.timeline.getOutputPath();
			 String muxVideo=FileUtils.createMuxVideoPath();
				 
			 if(FileUtils.fileExists(resString)){
				 if(DrawPadAllRunnable2.mergeAudioVideo(runnable.exportPath, resString, muxVideo)){
					 FileUtils.deleteFile(runnable.exportPath);
					 runnable.exporting.set(false);
					 runnable.sendExportPath(muxVideo);
				 }else{
					 runnable.exporting.set(false);
					 runnable.sendExportPath(runnable.exportPath);	
				 }
			 }else{
				 runnable.exporting.set(false);
				 runnable.sendExportPath(runnable.exportPath);		 
			 }
		 }else{
			 FileUtils.deleteFile(runnable.exportPath);
		 }
		 LSOLog.d(runnable.getClass().getName()+" exit export mode ....");
		 // The timer restarts whatever the outcome, resuming preview.
		 runnable.startTimer();
		 return true;
	}
	
	/**
	 * 根据所有图层和设置的音频建立音频时间线;
	 */
	private void buildTimeline(){
		// Top layers are trimmed to their cut range and always loop; bottom layers keep their own
		// loop setting and are not trimmed.
		timeline=new AudioRecorder();
		timeline.setDurationUs(durationUs);
		for(LSOLayer layer:topLayers.getLayers()){
			 TimelineTrack track=timeline.addAudio(layer.getFilePath(), layer.getOriginalDurationUs(), 0);
	         if(track!=null){
	        	 track.setCutRange(layer.getCutStartTimeUs(),layer.getCutEndTimeUs());
	        	 track.setVolume(layer.getAudioVolume());
	        	 track.setLooping(true);
	         }
		}
		for(LSOLayer layer:bottomLayers.getLayers()){
			 TimelineTrack track=timeline.addAudio(layer.getFilePath(), layer.getOriginalDurationUs(), 0);
	         if(track!=null){
	        	 track.setVolume(layer.getAudioVolume());
	        	 track.setLooping(layer.isLooping());
	         }
		}
		// Example: audioStartUs 2000000 and audioEndUs 5000000 cut from 2.0 s for 3.0 s, added as
		// a 3 s track.
		if(audioPath!=null){
			AudioCutter cut=new AudioCutter();
			String cutted=cut.cut(audioPath, (float)audioStartUs/1000000.0f, 
					((float)audioEndUs/1000000.0f)-((float)audioStartUs/1000000.0f));
			
			 TimelineTrack auTrack=timeline.addAudio(cutted, audioEndUs-audioStartUs,0);
		     if(auTrack!=null){
		    	 auTrack.setVolume(audioVolume);
			 }
		}
		timeline.start();
	}
	public LSOLayer addBitmapLayer(LSOAsset asset,long stickerViewId) { 
	   // Requires a bitmap asset and a running handler, else returns null. The layer is queued on
	   // the bottom manager and sendUpdate asks the render thread to apply the queue.
	   if (asset!=null && handler != null && asset.isBitmap()) {
		   FrameLayer bmp=new FrameLayer(asset.bitmap,context);
		   bmp.setLayoutSize(width, height, surfaceWidth, surfaceHeight);
		   bmp.setLayerId(stickerViewId);  	  
		   bottomLayers.queueAdd(bmp);
		   bmp.setCompositionDurationUs(durationUs);
		   handler.sendUpdate();  
		   return bmp;
	    }else{
	    	LSOLog.w("addBitmapLayer error byteBuffer is null");
	    	return null;
	    }
	}
	
	public void cancelExport(){
		// Only clears the flag; renderFrames and its wait loops check it and stop.
		if(exporting.get()){
			exporting.set(false);
		}
	}
	/**
	 * 删除当前的后台对象;
	 */
	public void clearBackGround(){
		if(topLayers !=null){
			topLayers.requestRebuild();
		}
	}
	
	/**
	 * 复制一个SegmentLayer.
	 * @return
	 */
	public LSOLayer copySegmentLayer() {
		if(segmentLayer != null){
			return segmentLayer.copyLayer();
		}else{
			return null;
		}
	}
	
	public int getBackGroundBlurPercent(){
		return this.blurPercent;
	}
	public ShaderFilter getBackGroundFilter(){
		return backGroundFilter;
	}
	public LSOLayer getBackGroundLayer(){
		return backGroundLayer;	
	}
	
    public long getDurationUs(){
    	return durationUs;
    }
    public int getHeight(){
    	return height;
    }
	public LSOLayer getSegmentLayer() {
		return segmentLayer;
	}
	/**
	 * 根据一个坐标点，得到一个图层; 先找底部图层, 若背景可触摸, 再找背景图层;
	 * @param touchX
	 * @param touchY
	 * @return
	 */
	public LSOLayer getTouchPointLayer(float touchX,float touchY){
		// Bottom layers are hit first; top layers are searched only when touch is enabled and
		// nothing was found.
		LSOLayer layer=bottomLayers.findLayerAt(touchX, touchY);
		if(touchEnabled &&  layer==null){
			layer=topLayers.findLayerAt(touchX, touchY);
		}
		return layer;
	}
	public int getWidth(){
		return width;
	}
    public boolean isExporting() {
    	return exporting.get();
    }
    /**
     * 检测子线程是否包含有Handler.包含handler就代表正常的工作.
     * @return
     */
    public boolean isRunning(){
    	// handler is created in run() just before the Looper starts, so a null handler means the
    	// render thread has not reached its loop.
    	if(handler!=null){
    		return true;
    	}else{
    		return false;
    	}
    }
    public void onActivityPaused(boolean pause){
    	paused.set(pause);       
    }
	public boolean prepare() {
		boolean ret = false;
		// Another instance holds the static flag; nothing is prepared and false is returned.
		if (renderFlag.get()) {
			for (int i = 0; i < 10; i++) {
				LSOLog.e(getClass().getName() + " has running. setup this render error.");
			}
		} else {
			renderFlag.set(true);
			VideoMediaInfo mediaInfo=new VideoMediaInfo(sourcePath);
			if(mediaInfo.prepare()){
				durationUs=mediaInfo.getDurationUs(); 
				
				topLayers=new LayerManager(true);
				bottomLayers=new LayerManager(false);
				mediaPlayer=new VideoFrameExtractor(mediaInfo,startUs,endUs);
				
				
				frameIntervalUs=mediaInfo.getFrameIntervalUs();
				mediaPlayer.setReadyCallback(new SegmentPlayerStartListener(this));
				mediaPlayer.setFinishCallback(new SegmentPlayerStopListener(this));
				mediaPlayer.setProgressCallback(new SegmentPlayerSeekListener(this));
				// The extractor runs on its own thread; width and height are read from it after
				// start.
				new Thread(mediaPlayer).start();	
			
				this.width=mediaPlayer.getWidth();
				this.height=mediaPlayer.getHeight();
			  
				// Example: range 1 s to 3 s on an 8 s file gives 2 s; the constructor's fallback
				// range 0 to Long.MAX_VALUE becomes 0 to 8 s.
				if(endUs<0 || endUs>durationUs){
					endUs=durationUs;
				}
				if(startUs<0){
					startUs=0;
				}
				durationUs=endUs-startUs;
				this.exportDurationUs=durationUs;
				ret = true;
			}
		}    
		return ret;
	}    
	
	/**
	 * 异步的prepare.
	 * @param listener
	 */
	public void prepareAsync(OnPrepareListener listener){
		if(startRenderThread()){
			listener.onSuccess(true);
		}else{
			setPrepareListener(listener);
		}
	}
	@Override
	public void release() {
		// The quit is posted to the render thread, but renderFlag is cleared at once, before that
		// thread finishes.
		if(handler!=null){
			handler.sendQuit();
		}
		renderFlag.set(false);
	}
	
	/**
	 * 移除layer.
	 * 
	 */
	public synchronized void  removeLayerAsync(final LSOLayer layer){
		if(segmentLayer != null){
			segmentLayer.removeLayer(layer);
		}
		if(bottomLayers != null){
			bottomLayers.queueRemove(layer);
		}
		if(topLayers != null){
			topLayers.queueRemove(layer);
		}
	}
	@Override
	public void run() {
		
		try {
		    ScaleUtil.logRunning(this.getClass().getName());
			eglCore = new EglCore2(1);
			// An invalid surface releases the core and throws, so the finally block cleans up and
			// the loop never starts.
			windowSurface = new EglWindowSurface2( eglCore, new Surface(surfaceTexture), false);
			if(windowSurface.isValid()==false){
				if (eglCore != null) {
					eglCore.release();
					eglCore = null;
				 }
				 LSOLog.e(this.getClass().getName()+" build window surface error.");
				 throw new Exception(this.getClass().getName()+" build window surface error.");
			}
			windowSurface.makeCurrent();
			
		    GlViewport.set(surfaceWidth, surfaceHeight);
		    GlUtils.clearColor( this.backgroundRed, this.backgroundGreen, this.backgroundBlue,backgroundAlpha);
			GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
	        LayerShader.init();
	        
	        // The segment layer is created on the render thread with id 0 and always sits in the
	        // bottom manager.
	        segmentLayer=new SegmentLayer(mediaPlayer);
	        segmentLayer.setLayoutSize(width, height, surfaceWidth, surfaceHeight);
	        segmentLayer.setLayerId(0);
	        segmentLayer.setCompositionDurationUs(durationUs);
	        segmentLayer.initLayer();
	        bottomLayers.addLayer(segmentLayer);
	        
			// Android requires Looper.prepare before a Handler is created on this thread.
			Looper.prepare(); //内部保存了线程的id等信息. 
			
			handler=new SegmentPlayerRenderHandler(this,this);
			releaseResources();
			
			Looper.loop();   //进入等待消息的循环. 
			
		} catch (Exception e) {
			LSOLog.e(getClass().getName() + " run is error!!!", e);
		} finally {
			// Runs after the loop quits or on failure: GL objects are released before the context,
			// then both decoders are stopped and renderFlag cleared.
			stopTimer();
			this.cancelled.set(false);
			running.set(false);
			
			LayerShader.release();   //释放所有和GL相关的shader.
			bottomLayers.clearAllLayers();
			topLayers.clearAllLayers();
			
			 if (windowSurface != null) {
					windowSurface.release();
					windowSurface = null;
			 }
			 if (eglCore != null) {
					eglCore.release();
					eglCore = null;
				} 
				if(this.audioPlayer != null){
					this.audioPlayer.stop();
					this.audioPlayer = null;
				}

			if(this.mediaPlayer != null){ //释放视频解码器 
				this.mediaPlayer.cancel();
				this.mediaPlayer = null;
			}
			renderFlag.set(false); 
			ScaleUtil.sleepMs(10);
		}
	}	
	
	/**
	 * 设置音频;
	 * @param path  音频路径
	 * @param volume  音量大小
	 * @param startUs  音频开始的位置
	 * @param endUs    音频的结束位置.
	 */
	public boolean setAudioPath(String path,float volume,long startUs,long endUs){
		BoxMediaInfo info=new VideoMediaInfo(path);
		// Accepted only when the file has audio, end is after start and start is not negative.
		if(info.prepare() && info.hasAudio() && endUs>startUs && startUs>=0 ){
			this.audioPath=path;
			this.audioVolume=volume;
			this.audioStartUs=startUs;
			this.audioEndUs=endUs;	
			
			// If the requested end exceeds the audio duration, the end becomes the audio track's
			// duration.
			if(endUs > info.getAudioDurationUs()){
				audioEndUs =info.getAudioDurationUs();
			}
			// The segment's own audio is muted while an added audio track is set; this has no
			// effect before run() creates segmentLayer.
			setSegmentVolume(0.0f);
			return true;
		}else{
			LSOLog.e("addAudioLayer error.path is :"+path);
			return false;
		}
	}
	/**
	 * 设置背景的模糊程度; 为0时移除模糊滤镜; 会移除已设置的背景滤镜.
	 * @param percent
	 */
	public void  setBackGroundBlurPercent(final int percent){
		   // Blur and plain filter are exclusive, so any plain filter is removed first. The
		   // percent is stored even without a background layer.
		   if (backGroundLayer!=null) {
			   if(backGroundFilter != null){
				   backGroundLayer.removeFilter(backGroundFilter);
			       backGroundFilter=null; 
			   }
			   
			   if(percent==0){
			       if(backGroundBlurFilter != null){
					   backGroundLayer.removeFilter(backGroundBlurFilter);
					   backGroundBlurFilter=null;   
			       }	   
			   }else{
				   if(backGroundBlurFilter == null){
					   backGroundBlurFilter=new SplitFilter();
					   backGroundLayer.setFilter(backGroundBlurFilter);
				   }
				   backGroundBlurFilter.setBlurPercent(percent);
			   }
			}else{
				LSOLog.e("setBackGroundBlurPercent error. back ground  is null. please add backGround first...");
			}
		   
		   this.blurPercent=percent;	
	}

	
	/**
	 * 注意,和设置模糊值一样; 自己移除,自己添加.
	 * 如果原先有滤镜层,则先删除;
	 * @param filter
	 */
	public void  setBackGroundFilter(final ShaderFilter filter){
		   // Passing null just removes both filters.
		   if (backGroundLayer!=null) {
			   if(backGroundBlurFilter != null){
				   backGroundLayer.removeFilter(backGroundBlurFilter);
				   backGroundBlurFilter=null;   
			   }
			   if(backGroundFilter != null){
				   backGroundLayer.removeFilter(backGroundFilter);
			       backGroundFilter=null; 
			   }
			   if(filter!=null){
			       backGroundLayer.addFilter(filter);  
			   }
			   backGroundFilter=filter;
			   
			}else{
				LSOLog.e("setBackGroundBlurPercent error. back ground  is null. please add backGround first...");
			}  
	}
	
	/**
	 * 异步设置背景素材.
	 * @param path
	 * @param listener
	 */
	public void setBackGroundPath(String path, OnAddPathListener listener) {
		try {
			// With no handler the request is dropped and the listener is not called.
			if (handler == null) {
				return;
			}else if (this.addingPath.get()) {
				LSOLog.e("setBackGroundPath error. is adding...path: " + path);
				if (listener != null) {
					listener.onSuccess(null, false);
				}

			} else {
				this.pendingAsset = new LSOAsset(path);
				addingPath.set(true);

				setAddPathListener(listener);
 
				sendAddPathCompleted();  
				
				Handler h = this.handler;
				// Any queued message of the same code is removed before sending, so only one
				// request is pending.
				h.removeMessages(3);
				h.sendMessage(h.obtainMessage(3));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LSOLog.e("setBackGroundPath error. path error:" + path);

			if (listener != null) {
				listener.onSuccess(null, false);
			}
		}
	}
	/**
	 * 背景触摸是否可用; 通过getTouchPointLayer(float touchX, float touchY)来判断.
	 * @param enable
	 */
	public void setBackGroundTouchEnable(boolean enable){
		touchEnabled=enable;
	}
	/**
	 * 设置导出的码率;
	 * @param value
	 */
	public void setExportBitRate(int value){
		// The value must exceed 300*1024 = 307200; smaller values are logged and ignored.
		if(value > 300*1024){
			this.exportBitRate=value;
		}else{
			ParamChecker.logInvalidValue(value, "setExportBitRate error. value must >300*1024 :");
		}
	}
	/**
	 * 设置视频的帧率;
	 * @param value
	 */
	public void setFrameRate(int value){
		// 0 is allowed here; runExport falls back to 25 when it finds 0.
		this.frameRate=value;
	}
	/**
	 * 设置导出时参考的宽高;
	 */
	public void setInputSize(int width, int height) {
		// startExport scales this size to the chosen resolution; left at 0 it falls back to the
		// composition size.
		this.inputWidth=width;
		this.inputHeight=height;
	}
	/**
	 * @param volume
	 */
	public void setSegmentVolume(float volume){
		if(segmentLayer!=null){
			segmentLayer.setAudioVolume(volume);
		}		
	}
	/**
	 * @param surfaceTexture
	 * @param width
	 * @param height
	 */
	public void setSurface(SurfaceTexture surfaceTexture,int width, int height) {
		// Must be called before startRenderThread, which refuses to start without a surface.
		this.surfaceTexture = surfaceTexture;
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}
	/**
	 * 设置导出的标志和导出的大小, 条件满足时停止定时器并进入导出模式.
	 */
	public void startExport(LSOExportType resolution){
		// Ignored while an export is running.
		if(exporting.get()){
			return;
		}
		FloatSize outSize=new FloatSize(inputWidth,inputHeight);
		if(resolution==LSOExportType.TYPE_480P){
			outSize=ScaleUtil.fitTo480x848(outSize);
		}else if(resolution==LSOExportType.TYPE_540P){
			outSize=ScaleUtil.fitTo544x960(outSize);
		}else if(resolution==LSOExportType.TYPE_720P){
			 outSize=ScaleUtil.fitTo720p(outSize);
		}else if(resolution==LSOExportType.TYPE_1080P){
			 outSize=ScaleUtil.fitTo1088p(outSize);
		}else if(resolution==LSOExportType.TYPE_4K){	
			outSize=ScaleUtil.fitTo2160p(outSize);
		}
		// An unknown type, or a fitted size with a zero dimension, falls back to the composition
		// size.
		if(outSize.width>0 && outSize.height>0){
			this.exportWidth=(int)outSize.width;
			this.exportHeight=(int)outSize.height;
		}else{
			this.exportWidth=this.width;
			this.exportHeight=this.height;
		}
		exporting.set(true);
		sendPrepareProgress(1);
		tryFinishPreview();
	}
	/**
	 * 启动预览
	 */
	public void startPreview(){
		// Preview needs a prepared extractor and no running export.
		if(this.exporting.get()==true ||  this.mediaPlayer==null){
			LSOLog.e("startPreview error.  exporting or mediaInfo2=null.  code is 20013");
		}else{
			startTimer();
		}
	}
	
	public void switchCompSurface(int width, int height, SurfaceTexture surface, int backingWidth, int backingHeight) {
		
		/**
		 * 当属性都没有发生变化,则不切换; 否则记录新的Surface和大小,等待渲染线程替换.
		 */
		if(!switchPending.get()){
			// Invalid arguments are dropped silently; identical values are only logged.
			if(surface!= null && width>0 && height>0 && backingWidth>0 && backingHeight>0 ){
				if( width==this.width && height==this.height && backingWidth==this.surfaceWidth && backingHeight==this.surfaceHeight
						&& surface==this.surfaceTexture){
					LSOLog.d("all value is same  switchCompSurface method not work ");
				 }else{
					this.pendingTexture=surface;
					this.newWidth=width;
					this.newHeight=height;
					this.newSurfaceWidth=backingWidth;
					this.newSurfaceHeight=backingHeight;
					switchPending.set(true);
					LSOLog.d("switchCompSurface work . newSurface == this.surface is: "+(surface==this.surfaceTexture));
				 }
		   }
		}
	}

	/**
	 * 更新Surface信息.
	 * 更新本地的size和surface
	 */
	private void updateSurface() throws Exception{
		if(switchPending.get()){
			if(pendingTexture!=null && newSurfaceWidth>0 && newSurfaceHeight>0){
			   // A new window surface is built only for a different texture; sizes and layer
			   // layouts are updated either way.
			   if(pendingTexture!=this.surfaceTexture){
				   if(windowSurface != null){
					   windowSurface.release(); 
					   windowSurface=null;
				   }
				   surfaceTexture=pendingTexture;
				   
				   windowSurface = new EglWindowSurface2( eglCore, new Surface(pendingTexture), false);
				   if(windowSurface.isValid()==false){
				   	     if (eglCore != null) {
					            eglCore.release();
					            eglCore = null;
				          }
					     LSOLog.e(getClass().getName()+" build window surface error.");
					     throw new Exception(getClass().getName()+" build window surface error.");
				   }
			   }
			   this.width=newWidth;
			   this.height=newHeight;
			   this.surfaceWidth=newSurfaceWidth;
			   this.surfaceHeight=newSurfaceHeight;
			
			   windowSurface.makeCurrent();
			   GlViewport.set(surfaceWidth, surfaceHeight);
			   GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);
			   GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
			   
			   LayerManager list=this.topLayers;
		       // Each manager is locked while its layers are relaid out against the new sizes.
		       synchronized (list) {
			       for(LSOLayer layer:list.getLayers()){
					   layer.updateLayoutSize(width,height,surfaceWidth, surfaceHeight);
				   }
			   }
		       list=this.bottomLayers;
			   synchronized (list) {
					for (LSOLayer layer : list.getLayers()) {
						layer.updateLayoutSize(width, height, surfaceWidth, surfaceHeight);
					}
				}
			   switchPending.set(false); 
			}
		}
	}
	
}

/*
 * Decodes a source video on its own thread, draws each frame with any added layers into an OpenGL
 * pad, and encodes the result, joining audio afterwards. startDrawPad spawns the thread and blocks
 * in waitForSignal until run reports startup. cancelDrawPad and release clear running and block
 * until run signals that it has ended. Layer changes requested from other threads are queued in
 * locked lists and pending fields, and run applies them at the top of each loop pass. When audio
 * is involved, video is encoded to a temporary file and then muxed with mixed or extracted audio
 * through BoxVideoEditor commands.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.filters.ShaderFilter;

import java.util.ArrayList;

/**
 * 在独立线程中把视频逐帧绘制到DrawPad并编码输出, 可叠加其它图层和音频。
 */
public class DrawPadVideoRunnable extends DrawPad implements Runnable {

	/**
	 * Guards pendingReorder, pendingBottomLayer and pendingTopLayer, which other threads write and
	 * applyPendingLayers consumes on the run thread.
	 */
	private Object layerLock = new Object();
	/**
	 * Also used as the monitor for removeAllRequested; drained in reverse order by
	 * applyPendingLayers.
	 */
	private ArrayList<Layer> layersToRemove;
	/**
	 * Filled by the add methods when called off the run thread; applyPendingLayers calls setup on
	 * each before attaching it, so GL setup happens on the run thread.
	 */
	private ArrayList<Layer> layersToAdd;
	private boolean removeAllRequested;

	private final Object waitLock = new Object();
	/**
	 * renderFrame drops any frame whose timestamp this checker rejects.
	 */
	private PtsChecker ptsChecker;

	private String videoPath = null;
	/**
	 * Encoder output when audio will be joined later; it is registered in tempFiles so
	 * cleanupTempFiles can remove it.
	 */
	private String tempVideoPath = null;
	/**
	 * Holds the extracted audio file, or the source video itself when extraction failed; read by
	 * mergeAudioIntoVideo only when no mixer is left.
	 */
	private String extractedAudioPath;
	private final String outputPath;

	private VideoEncoder encoder;
	
	/**
	 * 视频编码的码率
	 */
	private int bitrate=0;
	/**
	 * 按旋转角度调整后的视频宽高
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Created in run; its decodeAndCheckEnd drives the loop and its frame PTS is the clock for
	 * every layer.
	 */
	private VideoLayer mainVideoLayer;

	/**
	 * Overwritten from mediaInfo at the start of run.
	 */
	private float frameRate = 25.0f;

	private ShaderFilter videoFilter=null;
	
	private BoxMediaInfo mediaInfo;
	/**
	 * 视频开始的时间
	 */
	private long startTimeUs=0;
	/**
	 * 视频截取的时间长度
	 */
	private long durationUs=0;
	
	/**
	 * Set by run before it signals, so startDrawPad returns it only after the thread has decided.
	 */
	private boolean started;

	/**
	 * run releases it at startup unless audioAdded is true, so later null checks tell the mixing
	 * path apart from the extracted-audio path.
	 */
	private AudioMixer audioMixer=null;
	private boolean audioAdded=false;
	private TrimmableAudioLayer mainAudioLayer=null;

	private Layer pendingBottomLayer=null;
	private Layer pendingTopLayer=null;
	private LayerReorder pendingReorder =null;

	private Object renderLock=new Object();

	/**
	 * Last positive PTS reported by the encoder; muxVideoAudioLimited uses it to cap the output
	 * length.
	 */
	private long encodedDurationUs = 0;
	
	/**
	 * Loop condition of run; cleared from other threads by cancel and release, and on the run
	 * thread by an encoder error or when durationUs is reached.
	 */
	private volatile boolean running=false;

	private Thread runThread;
	
	private volatile boolean cancelled =false;
	
	/**
	 * Starts at -1 and is only replaced by a non-negative PTS from the main video layer.
	 */
	private long currentPtsUs =-1;
	/**
	 * Set when a new main-video PTS arrives and cleared once that frame has been rendered.
	 */
	private boolean ptsPending=false;

	/**
	 * setUpdateMode leaves this unchanged, so every layer is built with this mode.
	 */
	private DrawPadUpdateMode updateMode = DrawPadUpdateMode.ALL_VIDEO_READY;
	
	/**
	 * 构造函数
	 * @param ctx  话布局需要的上下文
	 * @param videoPath  本地的视频文件
	 * @param width      宽度
	 * @param height     高度
	 * @param bitRate    码率
	 * @param filter   初始画面的效果
	 * @param outPath    输出的文件路径
	 */
	public DrawPadVideoRunnable(Context ctx,String videoPath, int width, int height, int bitRate,
			ShaderFilter filter,String outPath) {
		super(ctx,width, height);
		
		ptsChecker = new PtsChecker(" ");  
		this.videoPath=videoPath;
		
		layersToRemove = new ArrayList<Layer>();
		layersToAdd    = new ArrayList<Layer>();
	
		this.videoFilter=filter;
		
		this.bitrate=bitRate;
		this.outputPath=outPath;
		// At construction durationUs is still zero, so a silent main track covers the source from
		// startTimeUs to its end; a later duration limit is applied in run through setRange.
		initAudioLayers();
	}

	/**
	 * 构造函数
	 * @param ctx   话布局需要的上下文
	 * @param videoPath  本地的视频文件
	 * @param startTimeUs  视频的开始时间, int point, MICROSECOND.(该参数可以省略)
	 * @param width    宽度
	 * @param height    高度
	 * @param bitRate  码率
	 * @param filter   初始的效果
	 * @param outPath  输出文件
	 */
	public DrawPadVideoRunnable(Context ctx,String videoPath,long startTimeUs, int width, int height, int bitRate,
			ShaderFilter filter,String outPath) {
		super(ctx,width, height);
		
		ptsChecker = new PtsChecker(" ");
		this.videoPath=videoPath;
	
		layersToRemove = new ArrayList<Layer>();
		layersToAdd    = new ArrayList<Layer>();
		this.videoFilter=filter;
		
		this.bitrate=bitRate;
		this.outputPath=outPath;
		
		// Set before initAudioLayers so the main audio layer starts at the same point as the
		// video.
		this.startTimeUs=startTimeUs;
	
		initAudioLayers();
	}

	/**
	 * 检查是否为当前线程, 内部使用.
	 * @return result
	 */
	private boolean isRunThread(){
	   // Compared against the thread recorded in run; false before run starts.
	   return (Thread.currentThread()==runThread)?true:false;
	}
	/**
	 * 初始化AudioMixer和主AudioLayer
	 */
	private void initAudioLayers() {
		mediaInfo=new BoxMediaInfo(videoPath);
		mediaInfo.prepare(); // 初始化mediaInfo
		
		audioMixer = new AudioMixer();

		if (!mediaInfo.hasAudio()) {//视频没有声音,创建一个同样时间的音轨。
			// durationUs is still zero whenever this runs from a constructor.
			if(durationUs >0){
				mainAudioLayer = audioMixer.createSilentLayer(durationUs);
			}else{
				// Example: a 10,000,000 us source with startTimeUs 2,000,000 gets an 8,000,000 us
				// silent track.
				mainAudioLayer = audioMixer.createSilentLayer(mediaInfo.getDurationUs()-startTimeUs);
			}			
		} else {
			// 截取显示时长的音频
			mainAudioLayer = audioMixer.createMainLayer(videoPath,startTimeUs, (long)(mediaInfo.aDuration*1000*1000));
		}
	}
	/**
	 * 启动DrawPad线程, 等待线程初始化完成后返回是否启动成功。
	 * @return
	 */
	@Override
	public boolean startDrawPad(){
		// A second call while running starts no new thread and just returns the last started
		// value.
		if(!running){
			setRecording(true);
			// Reset before the thread starts so a signal left from an earlier run cannot release
			// the wait early.
			signaled = false;
			new Thread(this).start();
			// Returns once run signals, either after startup or after any failure before it.
			waitForSignal();//用于等待Run中产生的错误。
		}
		return started;
	}
	/**
	 * 设置阻塞模式后启动
	 * @param bool 阻塞模式
	 */
	public boolean startDrawPad(boolean bool) {
		// Must precede startDrawPad so the mode is in effect when the thread starts.
		setBlockingMode(bool);
		return startDrawPad();
	}

	@Override
	public void stopDrawPad(){
		cancelDrawPad();
	}
	@Override
	public void releaseDrawPad(){
		cancelDrawPad();
	}
	
	/**
	 * 取消执行, 不保存也不通知完成。<br/>
	 * 当方法返回时，DrawPad线程已经结束
	 */
	public void cancelDrawPad(){
		// Only waits when a thread is running; clearing running ends the loop, and cancelled makes
		// run skip audio joining and the completion callback.
		if(running){
			signaled = false;
			setRecording(false);
			cancelled =true;
			running=false;
			waitForSignal();
		}
		DrawPad.working=false;
		running=false;
	}

	/**
	 * Blocks the caller until the DrawPad thread calls notifySignal. That happens once after
	 * startup, successful or not, and once when run() ends. Each caller resets the flag before it
	 * starts or stops the thread, so an earlier signal is not taken as the new one and a quick one is not lost.
	 */
	private void waitForSignal() {
		synchronized (waitLock) {
			while (!signaled) {
				try {
					// Interrupts are swallowed; the loop re-checks signaled and keeps waiting.
					waitLock.wait();
				}
				catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Written under waitLock by notifySignal, but reset without the lock by the caller before it
	 * starts or stops the thread.
	 */
	private volatile boolean signaled=false;
	private void notifySignal() {
		synchronized (waitLock) {
			signaled = true;
			// Wakes a single waiter; only one caller is expected to block at a time.
			waitLock.notify();
		}
	}

	/**
	 * Audio is input 0 and video input 1, which the map specifiers below refer to; both streams
	 * are stream-copied and the output is overwritten. Returns the editor's result code.
	 */
	private static int mergeAudioIntoVideo(String videoPath,String audioPath,String outputPath){
		ArrayList<String> cmds = new ArrayList<String>();
		cmds.add("-i");
		cmds.add(audioPath);
		cmds.add("-i");
		cmds.add(videoPath);
		
		cmds.add("-map");
		CommandBuilder.a(cmds, "0:a", "-map", "1:v", "-acodec");
	
		CommandBuilder.a(cmds, "copy", "-vcodec", "copy", "-absf");
		
		cmds.add("aac_adtstoasc");
	
		cmds.add("-y");
		cmds.add(outputPath);
		
		String[] command = new String[cmds.size()];
		for (int i = 0; i < cmds.size(); i++) {
			command[i] = cmds.get(i);
		}
		BoxVideoEditor editor=new BoxVideoEditor();
		int result=editor.executeVideoEditor(command);
	
		return result;
	}
	
	/**
	 * Video is input 0 and audio input 1 here; both streams are copied without re-encoding.
	 */
	private int muxVideoAudioLimited(String videoPath,String audioPath,String outputPath){
		ArrayList<String> cmds = new ArrayList<String>();
		cmds.add("-i");
		cmds.add(videoPath);
		cmds.add("-i");
		cmds.add(audioPath);
		
		// Example: 8,400,000 us gives "-t 8.4"; 600,000 us adds no limit because 0.6 s is not
		// above one second.
		if(encodedDurationUs >0){
			float audioTime=encodedDurationUs/1000000f;
			if(audioTime>1.0f){
				cmds.add("-t");
				cmds.add(String.valueOf(audioTime));
			}
		}
		CommandBuilder.a(cmds, "-vcodec", "copy", "-acodec", "copy");
		cmds.add("-y");//覆盖已有的输出文件, 执行时不询问
		cmds.add(outputPath);
		String[] command = new String[cmds.size()];
		for (int i = 0; i < cmds.size(); i++) {
			command[i] = cmds.get(i);
		}
		BoxVideoEditor editor=new BoxVideoEditor();
		int result=editor.executeVideoEditor(command);
		
		return result;
	}
	/**
	 * 启动或运行失败: 标记为未启动, 报告错误并唤醒等待的线程.
	 */
	private void abortStart(){
		started=false;
		notifyError(1200);
		notifySignal();
	}
	
	/**
	 * Called once per loop pass on the run thread. Remove-all goes first, then single removals,
	 * then additions, then reorders, so a layer added in the same pass survives a remove-all, and
	 * a layer queued as both bottom and top ends at the front.
	 */
	private void applyPendingLayers(){
		
		synchronized (layersToRemove) {
			if (removeAllRequested) {
				clearLayers(); //先停止所有的Layer
				// Pending single removals are dropped because the remove-all already covered them.
				layersToRemove.clear();//清除待删除列表
				removeAllRequested = false;
			}
			if (layersToRemove.size() > 0) {
				// Walks backwards so removing by index does not shift entries still to be visited.
				for (int i=layersToRemove.size()-1;i>=0;i--) {
					Layer layer = layersToRemove.get(i);
					detachLayer(layer);
					layer.releaseLayer();
					layersToRemove.remove(i);
				}
				layersToRemove.clear();
			}
		}
		
		synchronized (layersToAdd) {
			if (layersToAdd.size() > 0) {		
				for (int i=0;i<layersToAdd.size();i++) {
					Layer layer = layersToAdd.get(i);
					layer.setup();
					attachLayer(layer);
				}
				layersToAdd.clear();
			}
		}
		
		synchronized (layerLock) {
			// Only one reorder can be pending, because the request methods keep the first one
			// until it is applied here.
			if(pendingReorder !=null){
				applyReorder(pendingReorder);
				pendingReorder=null;
			}
			
			if(pendingBottomLayer!=null){
				moveToBack(pendingBottomLayer);
				pendingBottomLayer=null;
			}
			
			if(pendingTopLayer!=null){
				moveToFront(pendingTopLayer);
				pendingTopLayer=null;
			}
		}
	}
	
	/**
	 * Runs on the run thread after the loop or after an exception. It releases queued additions
	 * that were never attached, queued removals and attached layers, each walked from the end.
	 */
	private void releaseLayers(){
		if (layersToAdd.size() > 0) {
			for (int i=layersToAdd.size()-1;i>=0;i--) {
				layersToAdd.get(i).releaseLayer();
				layersToAdd.remove(i);
			}
			layersToAdd.clear();
		}
		
		if (layersToRemove.size() > 0) {
			for (int i=layersToRemove.size()-1;i>=0;i--) {
				layersToRemove.get(i).releaseLayer();
				layersToRemove.remove(i);
			}
			layersToRemove.clear();
		}
		
		if (layers.size() > 0) {
			for (int i=layers.size()-1;i>=0;i--) {
				layers.get(i).releaseLayer();
				layers.remove(i);
			}
			layers.clear();
		}
	}
	
	/**
	 * Advances the main layer's decoder, then reads the encoder's latest PTS. A value of -2
	 * reports error 1203 and ends the loop; any positive value becomes encodedDurationUs.
	 */
	private void syncEncoderTime(){
		final VideoEncoder ve = encoder;
		final VideoLayer vl = mainVideoLayer;
		vl.decodeAndCheckEnd();
		long pts= ve.pollPtsUs();
		if(pts ==-2){
			notifyError(1203);
			running=false;
		}
		if( pts>0){
			encodedDurationUs=pts;
		}
	}
	
	/**
	 * Throws through to run's catch block if either flush fails.
	 */
	private void flushEncoders() throws Exception {
		encoder.flush();
		if(audioMixer != null){
			audioMixer.flush();
		}
	}
	
	
	
	/**
	 * True while the pad is paused or waiting; each caller acts only when it is false.
	 */
	private boolean hasPendingWork(){
		return  (isPaused() || isWaiting());
	}
	
	/**
	 * Does nothing while paused. Otherwise it stamps every layer with the main-video PTS, draws
	 * and encodes one frame, and ends the loop once the duration limit is reached.
	 */
	private void renderFrame(){
		if(!isPaused()){//检查音视频的PTS
			
			if (!ptsChecker.check(currentPtsUs)) {
				LSOLog.w("WARNNING::  check video pts Error. ignore this frame");
				return ;
			}
		
			final long frameClockUs = currentPtsUs;
			for (Layer layer : layers) {
				layer.setFramePts(frameClockUs); //设置时间戳
			}
			updateFrameTime(frameClockUs);
			
			notifyProgress(frameClockUs);
		
			// If the frame cannot begin, error 1204 is reported and nothing is drawn or encoded
			// for this PTS.
			if (!LayerShader.beginFrame(viewportX, viewportY, viewportWidth, viewportHeight, 2)) {
				notifyError(1204);
				return ;
			}	
			
			// Drawing holds the monitor on this, the same lock setUpdateMode takes.
			synchronized (this) {
				if (encoder != null  ) {
					
					for (Layer layer : layers) {
						layer.drawFrame();
						layer.finishFrame();
					}
				}
			}
			LayerShader.endFrame();
			
			if(encoder !=null)
				encoder.encodeFrame(frameClockUs);

			notifyFrameEncoded(frameClockUs);
			
			//达到截取的时长后停止
			if(durationUs >0 && frameClockUs >= durationUs){
				running=false;
			}
		}
	}
	/**
	 * Only the main video layer sets the frame clock; other video layers' PTS values are read but
	 * ignored. Every MVLayer gets updatePlayer on each pass.
	 */
	private void updateLayerPts(){
		
		for (Layer layer : layers) {
			if(layer instanceof VideoLayer){
				VideoLayer videoLayer=(VideoLayer)layer;
				long layerPtsUs=videoLayer.getFramePtsUs();
				if(layerPtsUs >=0){
					if(videoLayer == mainVideoLayer){ //只取主视频的时间戳。
						currentPtsUs=layerPtsUs;
						ptsPending=true;
					}
				}
			}
			
			if(layer instanceof MVLayer){
				((MVLayer)layer).updatePlayer();
			}
		}
	}
	
	/**
	 * Busy-spins on the run thread until no video layer is still decoding.
	 */
	private void waitVideoLayersReady(){
		 
		for (Layer layer : layers) {
			if(layer instanceof VideoLayer){
				VideoLayer videoLayer=(VideoLayer)layer;
				while(videoLayer.isDecoding()){
					// wait  直到准备好。
				}
			}
		}
	}
	/**
	 * 更新除了主要视频之外的图层
	 * @return 最后一个其它视频图层的更新结果
	 */
	private boolean updateNonMainLayers(){
		// Overwritten by each non-main video layer, so only the last one's result is returned.
		boolean otherVideoWaitForRender=false;
		for (Layer layer : layers) {
			if(layer !=mainVideoLayer){
				if(layer instanceof VideoLayer){
					VideoLayer video=(VideoLayer)layer;
					otherVideoWaitForRender=video.updateTexture();  //更新视频。
					video.releaseFrame();
				}
				if(layer instanceof CanvasLayer){
					((CanvasLayer)layer).updateCanvas();
				}
			}
		}
		return otherVideoWaitForRender;
	}
	
	@SuppressWarnings("static-access")
	public void run() {
		// abortStart signals the waiter, so startDrawPad returns false.
		if(videoPath==null || outputPath ==null){
			LSOLog.e("videoPath is null! error");
			abortStart();
			return;
		}
		frameRate= mediaInfo.vFrameRate;
		
		// A zero bitrate or codec size means the probe failed, so nothing is started.
		if(mediaInfo.vBitRate==0 || mediaInfo.vCodecHeight ==0 || mediaInfo.vCodecWidth==0){
			LSOLog.e("video do MediaInfo is error");
			abortStart();
			return;
		}
		

		try {
			
			if(alignSize){
				//宽高对齐到16的倍数
				 padWidth = ScaleUtil.alignTo16(padWidth);
				 padHeight = ScaleUtil.alignTo16(padHeight);
			}
			
			// Recorded before any layer is built, so add calls made on this thread attach directly
			// instead of queueing.
			runThread=Thread.currentThread();
			
			if(autoBitrate ||(bitrate==0)){
				bitrate=ScaleUtil.suggestBitrate(padWidth*padHeight, bitrate);
			}
			
			encoder = new VideoEncoder();
			encoder.init();
			
			// A mixer with no added audio is dropped, so only the source's own audio, if any, is
			// joined later.
			if(!audioAdded){  //还没加入的话，直接释放掉。
				if(audioMixer!=null){
					audioMixer.release();
					audioMixer=null;
				}
			}
			boolean	result;
			// Any audio leads to encoding into a temporary file first; without audio the encoder
			// writes straight to outputPath.
			if(audioMixer !=null || mediaInfo.hasAudio()){ //有音频时先编码到临时文件, 之后再合并音频
				tempVideoPath = FileUtils.newVideoPath();
				this.tempFiles.add(tempVideoPath);
				String inputFile=videoPath;
			
				String audioFile=null; //将音频抽取到此文件名中
				// The temporary file extension follows the source codec so the stream can be
				// copied as is.
				if(mediaInfo.aCodecName!=null){
					if(mediaInfo.aCodecName.equals("aac")){
						audioFile=FileUtils.newAacPath();
					}else if(mediaInfo.aCodecName.contains("pcm_s16le")){
						audioFile=FileUtils.newWavPath();
					}else{
						audioFile=FileUtils.newAudioPath(mediaInfo.aCodecName);
					}
				}
				this.tempFiles.add(audioFile);
						
				BoxVideoEditor editor=new BoxVideoEditor();
				ArrayList<String> cmds = new ArrayList<String>();
				cmds.add("-i");
				cmds.add(inputFile);
			
				if(startTimeUs >0){
					// Example: 2,500,000 us becomes "-ss 2.5".
					float startSecond=startTimeUs /1000000f;
					cmds.add("-ss");
					cmds.add(String.valueOf(startSecond));
				}
				if(durationUs >0){
					float durationTime=durationUs /1000000f;
					cmds.add("-t");
					cmds.add(String.valueOf(durationTime));
				}
				
				// Drops the video stream and copies the audio stream unchanged.
				cmds.add("-vn");
				cmds.add("-acodec");
				cmds.add("copy");
				cmds.add("-y");
			
				cmds.add(audioFile);
				
				String[] command = new String[cmds.size()];
				for (int i = 0; i < cmds.size(); i++) {
					command[i] = cmds.get(i);
				}
				int ret=editor.executeVideoEditor(command);
				if(ret==0){ //抽取成功则使用抽取出的音频, 否则使用原视频
					extractedAudioPath = audioFile;
				}else{
					extractedAudioPath = inputFile;
				}
				
				// The cast truncates the frame rate, so 29.97 fps is passed as 29.
				result = encoder.prepare(padWidth,padHeight,bitrate, (int) mediaInfo.vFrameRate, tempVideoPath);
			}else{//没有声音
				result = encoder.prepare(padWidth,padHeight,bitrate, (int) mediaInfo.vFrameRate, outputPath);
		    }
			
			started=result;
			// On failure everything built so far is released and the waiter woken; started stays
			// false.
			if (!result) {
				encoder.release();
				encoder=null;
				if(audioMixer !=null){
					audioMixer.release();
					audioMixer=null;
				}
				cleanupTempFiles();
				notifySignal();
				return;
			}
			
			encoder.start();
			
			GlUtils.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
		
			GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);//CLEAR
			
			BoxMediaInfo info=mediaInfo;
			float videoRotation=info.vRotateAngle; //视频的度数
			// A 1920x1080 stream rotated 90 or 270 degrees is treated as 1080x1920.
			if(videoRotation ==90 || videoRotation ==270){
				videoWidth=info.vCodecHeight;
				videoHeight=info.vCodecWidth;
			}else{
				videoWidth=info.vCodecWidth;
				videoHeight=info.vCodecHeight;
			}
		
			if(startTimeUs >0){
				mainVideoLayer = new VideoLayer(context, videoPath,startTimeUs, videoWidth, videoHeight, padWidth, padHeight,
					videoFilter, updateMode);
			}else{
				mainVideoLayer = new VideoLayer(context, videoPath,0, videoWidth, videoHeight, padWidth, padHeight,
							videoFilter, updateMode);
			}
			mainVideoLayer.setup();
			videoRotation=mediaInfo.vRotateAngle;
	
			if(videoRotation !=90 && videoRotation !=270){
				
			}else{
				int vCodecWidth=mediaInfo.vCodecWidth;
			    int vCodecHeight=mediaInfo.vCodecHeight;
			   
			}
	
			if(audioMixer != null && durationUs >0){//如果还有音频，则进行音频的裁剪。
				if(mainAudioLayer!=null){
					// Example: startTimeUs 2,000,000 with durationUs 5,000,000 keeps the main
					// audio from 0 to 7,000,000 us.
					mainAudioLayer.setRange(0, startTimeUs +durationUs);
				}
			}
			
			// Scales the main layer to the pad only when the sizes differ.
			if(ScaleUtil.needsScale(padWidth, padHeight, mainVideoLayer.layerWidth, mainVideoLayer.layerHeight)){
				mainVideoLayer.setScaledValue(padWidth, padHeight);
			}
			
			attachLayer(mainVideoLayer);
		
			if(!hasPendingWork() && encoder !=null){
				
				flushEncoders();
			}
			
			// Flags are set before the signal so startDrawPad reads started as true.
			running=true;
			started=true;
			cancelled=false;
			notifySignal();
		
			EncoderSizeConfig.setSize(padWidth, padHeight);
			EncoderSizeConfig.apply();
			GlUtils.viewport(viewportX, viewportY, viewportWidth, viewportHeight);
			GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);//CLEAR
			LayerShader.init();
			encodedDurationUs=0;
			// Ends when the main layer reports end of stream or running is cleared from any path.
			while (!mainVideoLayer.decodeAndCheckEnd() && running) {
				waitIfPaused();
			
				// Queued layer changes are applied before any drawing in this pass.
				applyPendingLayers();
				
				if(!hasPendingWork()){
					if(encoder !=null && !encoder.isBlocked()){
						
						flushEncoders(); 
					}
					
					waitVideoLayersReady();
				
					syncEncoderTime();
					
					updateLayerPts();
					
					// A frame is composed only when the main video produced a new PTS and its
					// texture was updated; the continue skips the second encoder sync for that
					// pass.
					if(ptsPending){
						boolean mainVideoWaitForRender=false;
						if(mainVideoLayer!=null){
							mainVideoWaitForRender=mainVideoLayer.updateTexture();  //更新视频。
							mainVideoLayer.releaseFrame();
						}
						//只有当主视频需要更新的时候才更新合成。
						if(mainVideoWaitForRender){
							updateNonMainLayers();
							renderFrame();
							ptsPending=false;//渲染完毕
							continue;
						}
					}
					syncEncoderTime();
				}
			}
			
			LayerShader.release();
			
			// The encoder's end PTS, if positive, replaces the last polled value as the length
			// used for muxing.
			if(encoder !=null){
				long pts= encoder.getEndPtsUs(); //结束的时间
				if( pts>0){
					encodedDurationUs=pts;
				}
			}
			
			releaseLayers();
			if(encoder !=null){
				encoder.release(); //释放encoder
				encoder=null;
			}
			
			// Mixing path: the mixed audio is written to a file and muxed with the temporary
			// video, capped at the encoded length.
			if (audioMixer !=null && mainAudioLayer !=null ) {
				if(cancelled){//想要取消的话,直接释放掉即可。
					audioMixer.release();
					audioMixer=null;
				}else{
					String audioMixerFile = audioMixer.mixToFile();//混合音频
					muxVideoAudioLimited(tempVideoPath, audioMixerFile, outputPath);
				}
			}
			// No mixer but the source has audio: the extracted audio, or the source file itself,
			// is stream-copied onto the temporary video.
			if(audioMixer ==null && mediaInfo.hasAudio() && !cancelled){
				if(extractedAudioPath !=null){
					mergeAudioIntoVideo(tempVideoPath, extractedAudioPath, outputPath);
				}
			}
			if(audioMixer !=null){
				audioMixer.release();
				audioMixer=null;
			}
		
			running=false;
			cleanupTempFiles();
			
			// A cancelled run skips the completion callback; the signal afterwards wakes
			// cancelDrawPad or release.
			if(!cancelled){
				notifyCompleted();  //通知外界完成.
			}
			cancelled =false;
			notifySignal();

		} catch (Exception e) {
			LSOLog.e("DrawPad run is error!!!", e);
			LayerShader.release();
			releaseLayers();
		
			try {
				if(encoder !=null){
					encoder.release(); //释放encoder;
					encoder=null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (audioMixer !=null) {
				audioMixer.release();
				audioMixer=null;
			}
			running=false;
			e.printStackTrace();
			LSOLog.e("DrawPad run printStackTrace!!", e);
			abortStart();
		}
	}

	@Override
	public void release() {
		// Unlike cancelDrawPad, cancelled stays false, so run still joins audio and calls
		// notifyCompleted before it signals.
		if(running){
			signaled = false;
			running=false;
			waitForSignal();
		}
		running=false;
	}

	@Override
	public final void releaseLayersGl() {
		// Stops each attached layer and frees its GL resources.
		for (Layer layer : layers) {
			layer.stopLayer();
			layer.finishFrame();
			layer.releaseGlResources(); 
		}
	}

	public boolean isRunning(){
		return running;
	}

	/**
	 * 增加图片layer
	 * 
	 * @param filter
	 *            图片使用的滤镜
	 */
	@Override
	public BitmapLayer addBitmapLayer(Bitmap bmp, ShaderFilter filter) {
		BitmapLayer layer = new BitmapLayer(bmp, padWidth, padHeight, filter, updateMode);
		// On the run thread the layer is set up and attached at once; from any other thread it is
		// queued and marked pending until the next loop pass attaches it.
		if(isRunThread()){
			layer.setup();
			attachLayer(layer);
		}else{
			synchronized (layersToAdd) {
				layersToAdd.add(layer);
			}
			layer.markPending();
		}
		return layer;
	}

	@Override
	public CanvasLayer addCanvasLayer() {
		CanvasLayer layer = new CanvasLayer(padWidth, padHeight, null, updateMode);
		if(isRunThread()){
			layer.setup();
			attachLayer(layer);
		}else{
			synchronized (layersToAdd) {
				layersToAdd.add(layer);
			}
			layer.markPending();
		}
		return layer;
	}

	@Override
	public DataLayer addDataLayer(int width, int height) {
		// The layer's own data size is passed along with the pad size it is drawn into.
		DataLayer layer = new DataLayer(width, height, padWidth, padHeight, null, updateMode);
		
		if(isRunThread()){
			layer.setup();
			attachLayer(layer);
		}else{
			synchronized (layersToAdd) {
				layersToAdd.add(layer);
			}
			layer.markPending();
		}
		return layer;
	}
	
	/**
	 * 增加动画layer
	 * @param  resID  raw资源的Id
	 * @return
	 */
	public GifLayer addGifLayer(int resID)
	{
		GifLayer layer = new GifLayer(context, resID, padWidth, padHeight);
		if(isRunThread()){
			layer.setup();
			attachLayer(layer);
		}else{
			synchronized (layersToAdd){
				layersToAdd.add(layer);
			}
			layer.markPending();
		}
		return layer;
	}
	
	public GifLayer addGifLayer(String fileName)
	{
		GifLayer layer = new GifLayer(fileName, padWidth, padHeight);
		if(isRunThread()){
			layer.setup();
			attachLayer(layer);
		}else{
			synchronized (layersToAdd){
				layersToAdd.add(layer);
			}
			layer.markPending();
		}
		return layer;
	}
	
	/**
	 * 增加MV layer
	 * @param  color  MV layer的彩色视频文件
	 * @param   mask  MV layer的Alpha黑白文件
	 * @return        返回MV layer层
	 */
	public MVLayer addMVLayer(String color,String mask){
		try{
			// Returns null if building the source or layer throws.
			MVLayer layer = new MVLayer(new MVSource(color,mask), padWidth, padHeight, updateMode);
			if(isRunThread()){
				layer.setup();
				attachLayer(layer);
			}else{
				synchronized (layersToAdd) {
					layersToAdd.add(layer);
				}
				layer.markPending();
			}
			return layer;

		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 增加一个视频图层, 仅在运行中有效
	 * @param videoPath 视频文件
	 * @param filter 滤镜
	 * @return
	 */
	public VideoLayer addVideoLayer2(String videoPath, ShaderFilter filter){
		BoxMediaInfo info=new BoxMediaInfo(videoPath);
		VideoLayer layer = null;
		// Returns null when not running or when the file cannot be probed.
		if(running){
			if(info.prepare()){
				float videoRotation=info.vRotateAngle; //视频的度数
				int videoWidth;
				int videoHeight;
				if(videoRotation ==90 || videoRotation ==270){
					videoWidth=info.vCodecHeight;
					videoHeight=info.vCodecWidth;
				}else{
					videoWidth=info.vCodecWidth;
					videoHeight=info.vCodecHeight;
				}	
				layer = new VideoLayer(videoPath, videoWidth, videoHeight, padWidth, padHeight,
						filter, updateMode);
				if(isRunThread()){
					layer.setup();
					attachLayer(layer);
				}else{
					synchronized (layersToAdd) {
						layersToAdd.add(layer);
					}
					layer.markPending();
				}
				
				videoRotation=info.vRotateAngle;
				if(videoRotation !=90 && videoRotation !=270){
					
				}else{
					videoWidth= info.vCodecWidth;
					videoHeight=info.vCodecHeight;
				}
				// run releases the mixer at startup unless audio was added before start; without a
				// mixer addAudioLayer returns null and this audio is not mixed.
				if(info.hasAudio()){//有声音才添加。
					addAudioLayer(videoPath);
				}
			}
		}
		return layer;
	}
	
	
	/**
	 * 混合音频
	 * @param  audioFilePath  传入的音频路径
	 * @return  
	 */
	public AudioLayer addAudioLayer(String audioFilePath) {
		// Sets audioAdded, so calls made before startDrawPad keep the mixer alive in run.
		if (audioMixer !=null) {
			AudioFileLayer layer= audioMixer.addAudio(audioFilePath);
			if(layer !=null){
				audioAdded=true;
			}
			return layer;
		}else{
			return null;
		}
	}

	/**
	 * 混合音频, 指定开始的时间.结束的时间
	 * @param  audioFilePath 传入的音频路径
	 * @param  startTimeUS   混合的音频在第几微秒开始
	 * @param  endTimeUS     当长度超过视频的时候，混合到第几微秒终止。
	 * @return
	 */
	public AudioLayer addAudioLayer(String audioFilePath,long startTimeUS, long endTimeUS) {
		if (audioMixer !=null) {
			// startTimeUS goes into the position-in-video slot with offset 0, which is the same
			// slot videoSyncUS fills in the four-argument overload.
			AudioFileLayer layer=audioMixer.addAudioRange(audioFilePath,startTimeUS,0,endTimeUS);
			if(layer !=null){
				audioAdded=true;
			}
			return layer;
		}else{
			return null;
		}
	}
	/**
	 * 混合音频
	 * @param  audioFilePath  传入的音频路径
	 * @param  startTimeUS   混合的音频在第几微秒开始
	 * @param audioDurationUS 混合的音频要截取时间长度
	 * @param videoSyncUS  混合的音频要加在第几微秒开始。
	 * @return
	 */
	public AudioLayer addAudioLayer(String audioFilePath,long startTimeUS, long audioDurationUS,long videoSyncUS) {
		if (audioMixer !=null) {
			AudioFileLayer layer=audioMixer.addAudioRange(audioFilePath,videoSyncUS,startTimeUS, audioDurationUS);
			if(layer !=null){
				audioAdded=true;
			}
			return layer;
		}else{
			return null;
		}
	}

	@Override
	public void removeLayer(Layer layer) {
		if (layer != null) {
			// Marked removed at once; detach and release happen on the next loop pass.
			layer.setRemoved();
			synchronized (layersToRemove) {
				layersToRemove.add(layer);
			}
		}
	
	}
	@Override
	public void removeAllLayer(){
		synchronized (layersToRemove) {
			removeAllRequested = true;
		}
	}

	public void changeLayerPosition(Layer layer, int newPosition) {
		synchronized (layerLock) {
			// While one reorder is pending, later requests are dropped rather than queued.
			if(pendingReorder ==null){
				pendingReorder =new LayerReorder(layer, newPosition);
			}
		}
	}
	
	/**
	 * 交换两个Layer的位置
	 */
	public void swapTwoLayerPosition(Layer layer1,Layer layer2){
		
		synchronized (layerLock) {
			if(pendingReorder ==null){
				 pendingReorder =new LayerReorder(layer1,layer2);
			}
		}
	}
	/**
	 * 把layer设置到最后面
	 */
	public void bringToBack(Layer layer){
		synchronized (layerLock) {
			// A later call before the next pass replaces the earlier layer.
			pendingBottomLayer =layer;
		}
	}
	
	public void bringToFront(Layer layer){
		synchronized (layerLock) {
			pendingTopLayer=layer;
		}
	}
	
	
	
	/**
	 * @return the mainVideoLayer
	 */
	public VideoLayer getMainVideoLayer() {
		return mainVideoLayer;
	}

	/**
	 * @return the mainAudioLayer
	 */
	public AudioLayer getMainAudioLayer() {
		return mainAudioLayer;
	}
	
	/**
	 * 设置开始时间
	 * @param startTimeUs    视频需要截取的开始时间,微妙
	 */
	public void setStartTimeUs(long startTimeUs ){
		// Values of zero or less are ignored. The main audio layer was already built in the
		// constructor, so this affects only audio extraction and the main video layer.
		if(startTimeUs >0){
			this.startTimeUs=startTimeUs;
		}
	}
	
	/**
	 * 刷新模式固定, 此处不做修改
	 */
	@Override
	public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
		// Takes the drawing lock but changes nothing; updateMode stays ALL_VIDEO_READY.
		synchronized (this) {
		}
	}
	
	
	
	
	public  void setEncoderBitrate(int bitrate_){
		this.bitrate= bitrate_;
	}
	/**
	 * 设置最终编码出来的宽高。
	 * 注意:<br/>
	 * (1):如果不设置宽高，默认是视频的宽高
	 * (2):如果设置了宽高,那么，视频来始于不满一个屏幕的时候，会进行拉伸和缩放。
	 * <br/>
	 * @param width
	 * @param height
	 */
	public void setScaleValue(int width, int height) {
		
		if (width > 0 && height > 0) {
			// Ignored while running, because the encoder and layers are already sized.
			if(running)
				return;
			// The threshold is 2,088,960 pixels; 2560x1440 (3,686,400) becomes 1280x720.
			if(width * height>1920*1088){  //超过1080P时宽高减半
				this.padWidth = (width / 2);
				this.padHeight = (height / 2);
				LSOLog.w(" setScaleValue  size biggeer than 1080P. divide to : "+width +" x "+height+ " ===>"+padWidth+" x "+padHeight);
			} else {
				this.padWidth = width;
				this.padHeight = height;
			}
		}
	}
	/**
	 * 设置视频的滤镜
	 * @param videoFilter
	 */
	public void setVideoFilter(ShaderFilter videoFilter) {
		this.videoFilter = videoFilter;
	}
	
	public void setIngoreAudio(){
		// Only before the thread runs; without the mixer, run joins the source's extracted audio,
		// if any.
		if((audioMixer !=null) && !isRunning()){
			audioMixer.release();
			audioMixer=null;
		}
	}
	
	public void setDurationTimeUs(long time){
		// Example: vDuration 10.0 s with startTimeUs 2,000,000 accepts values up to 8,000,000 us.
		if(time>0 && time <=(mediaInfo.vDuration*1000*1000-startTimeUs)){
			durationUs=time;
		}
	}

}

/*
 * Plays and exports an AE module on a dedicated render thread. setup() starts run() on a new
 * thread and blocks until that thread has built the EGL context and window surface, leaving
 * mPlayState at 605. prepareAsync() moves it to 606, which ends run()'s idle loop so
 * prepareLayers() can build draw layers and audio; start() moves it to 607, and run() then enters
 * runPreviewLoop(), which paces frames against TimerTaskHandler and draws each one through
 * renderFrame(). Public methods called from other threads steer the render thread only through
 * atomic flags and pending fields such as pause, seek, stop, export and surface-switch requests,
 * which the loops poll. startExport() makes the preview loop return so run() calls runExport(),
 * and cancel() sets the stop flag so run() releases layers and EGL and wakes waitForRender().
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import layer.AeLayer;
import media.frame.BitmapSegmenter;
import media.frame.ImageFrameInfo;
import app.overlay.ImageOverlay;
import app.overlay.TextOverlay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * 本类是播放一个AE Module的Render.
 */

public class LSOAexPlayerRender extends LSOAexPlayerFeedback implements  Runnable {
    /**
     * Static, so it is shared by every instance: setup() refuses to start another render while it
     * is set, and it is cleared in run()'s finally block and by release().
     */
    private static AtomicBoolean mDoingSetup = new AtomicBoolean(false);

    private Context context;
    /**
     * Monitor for two handshakes with the render thread: mPrepared, which releases setup() through
     * waitReady(), and mRenderExited, which releases waitForRender().
     */
    private final Object mLock = new Object();
    private volatile boolean mRenderExited = false;
    private volatile boolean mPrepared = false;

    // state
    private AtomicBoolean mPauseFlag = new AtomicBoolean(false);
    /**
     * Numeric play state. In the code shown, 601 is the initial and post-teardown value, setup()
     * sets 602, run() sets 605 once GL is ready, prepareAsync() and run()'s idle loop set 606, and
     * start(), seek, resume and restart set 607.
     */
    private AtomicInteger mPlayState = new AtomicInteger(601);
    /**
     * Ends every loop in run(). It is set by cancel() and by draw failures, and run() clears it
     * again after a normal teardown so the instance can be set up again.
     */
    private AtomicBoolean mStopFlag = new AtomicBoolean(false);
    /**
     * Set by setSurface() and cleared by cancelSurface(); run() only builds the window surface at
     * startup while this is true.
     */
    private AtomicBoolean mSurfaceReady = new AtomicBoolean(false);
    private AtomicBoolean mLooping = new AtomicBoolean(false);

    // time tracking
    private long currentPlayTimeUs = 0;
    /**
     * Module duration in microseconds. It feeds timeToFrame(), clamps seeks and bounds export, and
     * is copied into the inherited durationUs.
     */
    private long durationUs2=0;
    /**
     * Minimum advance of the timer before the preview loop draws a new frame. addAeModule()
     * replaces it with 1,000,000 divided by the composition's getDuration() value, so a value of
     * 25 gives 40000 µs.
     */
    private long frameIntervalUs = 40000; // 25fps default
    /**
     * Read only by runExport() to set the encoder frame rate and the time step between frames; 0
     * falls back to 25.
     */
    private int frameRate = 25;
    private int totalFrames;

    // activity lifecycle
    private AtomicBoolean mIsPausedFlag = new AtomicBoolean(false);
    /**
     * Raised by switchCompSurface() and consumed by the preview loop, which swaps surfaces on the
     * render thread and then clears it. While it is set, further switch requests are refused.
     */
    private AtomicBoolean switchSurfaceStart = new AtomicBoolean(false);
    private AtomicBoolean switchSurfaceOkFlag = new AtomicBoolean(false);
    /**
     * Pending surface and sizes stored by switchCompSurface(); they are copied into the live
     * fields only when the preview loop applies the switch.
     */
    private SurfaceTexture newSurface;
    
    private int newCompWidth,newCompHeight;
	private int newSurfaceWidth,newSurfaceHeight;

    /**
     * One AexDrawLayer per source layer, in the order getSourceLayers() returns them. They are
     * drawn in list order, after the background panel and before the mv overlay.
     */
    private List<AexDrawLayer> layers = new ArrayList<AexDrawLayer>();

    private EglCore2 eglCore;

    private EglWindowSurface2 eglSurface;
    private SurfaceTexture surfaceTexture;
    private int surfaceWidth,surfaceHeight;
	private int drawPadWidth,drawPadHeight;

    /**
     * Playback clock. pause() and resume() freeze and unfreeze it, seeks move it, and its reachEnd
     * flag tells the preview loop that playback has hit the end.
     */
    private TimerTaskHandler mTimer;
    /**
     * Holds the bitmap and GIF overlays added through addBitmapLayer() and addGifLayer(). Its
     * pending changes are applied on the render thread through applyPendingChanges().
     */
    private LayerManager mLayerManager;

    /**
     * Image frames of the module, kept so that run() can recycle each one at teardown.
     */
    private ArrayList<ImageFrameInfo> imageResources=null;
    
    private LSOAexModule module=null;

    /**
     * Bottom-most layer, built from the module's background layer only when the module has a
     * background video.
     */
    private EditorPanel imageLayer;
    /**
     * Drawn after the source layers, built only when the module has an mv video.
     */
    private AexMvLayer overlayLayer;

    /**
     * User-added music player, installed through setAddAudio(); it is mixed into the export with
     * addVolume.
     */
    private AexAudioPlayer addAudio;
    private LogoBitmapLayer logoLayer=null;
    private Bitmap logoBitmap =null;
    private LSOPoint logoPoint =null;
    private LSOLayerPosition logoPosition =null;
    /**
     * Trimmed start and end of the user audio as computed by setAudioPath(), exposed through the
     * static getters.
     */
    private long audioStartUs;
    private long audioEndUs;
    private float addVolume = 1.0f;
    /**
     * Non-null while a conversion started by setAudioPath() is outstanding; setAudioPath() rejects
     * new requests until clearRenderThread() resets it.
     */
    private Thread audioThread=null;
    private boolean isConvert=false;
    /**
     * Layer-preparation progress written by prepareLayers(): convertPercent is the integer percent
     * reached before each layer, and percentItem is one layer's share of the whole.
     */
    public int convertPercent=0;
    public float percentItem=1f;
    /**
     * Module soundtrack path chosen in prepareLayers(): a track extracted from the background
     * video, else the mv audio, with module.audioPath overriding either.
     */
    private String musicPath;


    /**
     * A value of exactly 1.0 is treated as "not changed", so prepareLayers() then replaces it with
     * the module's own volume.
     */
    private float moduleAudioVolume = 1.0f;
    private AexAudioPlayer aexModuleAudio=null;

    // seek
    public AtomicBoolean seeking = new AtomicBoolean(false);
    /**
     * -1 means no seek target is pending.
     */
    private long seekTargetUs = -1;
    /**
     * Set by startExport(), which makes the preview loop return; run() then calls runExport(),
     * which clears the flag when it finishes.
     */
    private AtomicBoolean isExporting = new AtomicBoolean(false);
    private String outputPath;
    private ExportAudioMixer exportMuxer;
    /**
     * Zero in either dimension makes runExport() use the composition size.
     */
    private int exportWidth = 0, exportHeight = 0;
    /**
     * 0 makes runExport() derive a bitrate from the export pixel count.
     */
    private int encodeBitrate = 0;

    /**
     * Collects the audio tracks extracted during export.
     */
    private List<String> audioPathArray = new ArrayList<String>();
    /**
     * Last timestamp reported to notifyFrameUpdated(), so repeated draws of the same time, as
     * happens while paused, report only once.
     */
    private long lastPts = -1;
    
    /**
     * Image currently shown and its index in aexImageList, cached so renderFrame() rescans the
     * list only when the time leaves this image's window.
     */
    private ImageOverlay currentImgLayer=null;
    private ImageOverlay firstImage=null;
    private int currentImgIndex=0;
    private List<ImageOverlay> aexImageList=null;
    private List<TextOverlay> aexTextList=null;

    /**
     * Set by seeks, restarts and completion, and cleared by resume().
     */
    private boolean seekNext=false;

    /**
     * Must be called before the render thread reaches prepareLayers(), which dereferences module.
     * When the project has image frames, the image list is expected to hold at least one entry,
     * because its first element is read.
     */
    public void addAeModule(LSOAexModule aeModule) throws Exception {
        if(aeModule==null || aeModule.aexComposition==null){
            throw new Exception("addAeModule error. module json is null");
        }
        this.module = aeModule;

        // totalFrames and durationUs2 together define the proportional time-to-frame mapping in
        // timeToFrame().
        durationUs2 = aeModule.getDurationUs();
        totalFrames = module.getTotalFrameUs();
        durationUs = durationUs2;
        mTimer.setTotalDurationUs(durationUs);

        //如果需要设置新的duration.
        if(aeModule.backgroundVideo!=null){
            imageLayer=new EditorPanel(module.backgroundLayer);
        }

        
        if(aeModule.aexComposition.project.imageFrames!=null){
        	aexImageList = aeModule.getAexImageList();
        	
        	firstImage = aeModule.getAexImageList().get(0);
        	imageResources=aeModule.aexComposition.project.imageFrames;
        	
        	frameIntervalUs = (long) (1000000f/aeModule.aexComposition.getDuration());
        }
        
        
        if(aeModule.getAexTextList()!=null) {
        	aexTextList=aeModule.getAexTextList();
        	
        	frameIntervalUs = (long) (1000000f/aeModule.aexComposition.getDuration());
        }
        
        
        if(aeModule.mvVideo!=null){
            overlayLayer=new AexMvLayer(aeModule.mvVideo);
        }

    }


	/**
     * cancel()中启动的线程.
     */
    private static Thread renderThread=null;

    /**
     * Creates only the clock and the overlay manager; the surface and the module are supplied
     * later through setSurface() and addAeModule(), before setup() and prepareAsync().
     */
    public  LSOAexPlayerRender(Context con){
        super();
        this.context=con;
        mTimer=new TimerTaskHandler();
        mLayerManager = new LayerManager(false);
    }


    /**
     * These static accessors read and write private render state for other classes without
     * instance getters.
     */
    public static long getAudioStartUs(LSOAexPlayerRender render) {
        return render.audioStartUs;
    }
    
    public static AexAudioPlayer setAddAudio(LSOAexPlayerRender render,AexAudioPlayer avw) {
    	render.addAudio = avw;
    	return avw;
    }
    
    
    public static long getAudioEndUs(LSOAexPlayerRender render) {
        return render.audioEndUs;
    }
    
    public static long getRenderTimeUs(LSOAexPlayerRender render) {
        return render.currentPlayTimeUs;
    }
    
    
	/**
	 * Maps a time to a frame index by proportion and clamps it to the range 0 to totalFrames-1.
	 * With durationUs2 = 5,000,000 and totalFrames = 125, 2,000,000 µs gives 0.4 × 125 = 50, while
	 * 5,000,000 µs gives 125, which is clamped to 124.
	 */
	private int timeToFrame(long timeUs) {//传入了一个当前时间,
				float percent=(float)timeUs/(float)durationUs2;
				float frame= percent*(float)totalFrames; 
				int intf=(int)frame;
				if(intf>=totalFrames) {
					intf=totalFrames-1;
				}else if(intf<=0){
					intf=0;
				}
				return intf;
	}
    
    public static AexAudioPlayer getAddAudio(LSOAexPlayerRender render) {
        return render.addAudio;
    }
    
    /**
     * Clears audioThread, not the static renderThread, so setAudioPath() accepts a new conversion;
     * it returns null.
     */
    public static Thread clearRenderThread(LSOAexPlayerRender render) {
    	render.audioThread=null;
    	return null;
    }
    
    /**
     * 渲染一帧
     * @param currentTimeUs
     */
    private void renderFrame(long currentTimeUs) {
    	
        // A failed begin-draw sets the stop flag, so the preview loop and run() both exit and
        // release GL resources.
        if(!LayerShader.beginDraw(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha,6)){
            applyLoadFailError(1204);
            mStopFlag.set(true);
            return;
        }
        //根据当前时间找到要显示的图片图层
        float timeSecForPts=BoxUtils.toSeconds(currentTimeUs);

        // The image lookup is skipped before the first image's start time, and otherwise re-runs
        // only when there is no current image or the time falls outside its [start,
        // start+duration] window in seconds.
        if(firstImage!=null && timeSecForPts>=firstImage.startTime && (currentImgLayer==null || timeSecForPts>(currentImgLayer.startTime+currentImgLayer.duration) || timeSecForPts<currentImgLayer.startTime ) ){
        	ArrayList<ImageOverlay> tmp=new ArrayList<ImageOverlay>();
        	for(int i=0;i<aexImageList.size();i++) {
        		ImageOverlay image=aexImageList.get(i);
        		// Both bounds are inclusive, so at a boundary two adjacent images can match; the
        		// tie is resolved below by the nearest start time.
        		if(timeSecForPts>=image.startTime && timeSecForPts<=(image.startTime+image.duration) ) {
        			currentImgIndex=i;

        			tmp.add(image);
        		}
        	}
        	
        	//当没有找到时,如果起始位置小于0,则肯定指的是第一帧.
        	if(tmp.isEmpty()) {
        		// Because of the guard above, this branch is reached only when the first image
        		// starts at or before zero; any positive unmatched time falls back to the last
        		// image.
        		if(timeSecForPts<=0) {
        			currentImgIndex=0;
        			currentImgLayer=aexImageList.get(0);
        		}else {//如果是>0,则说明是最后一帧
        			if(aexImageList.size()>0) {
        				currentImgIndex=aexImageList.size() - 1;
        				currentImgLayer=ListHelper.Lists.getFromEnd(aexImageList,1);
        			}else {
        				currentImgLayer=null;
        			}
        		}
        	}else {

        		 if(tmp.size()==1) {
        			 currentImgLayer=tmp.get(0);
        		 }else {
        			//找到起始时间离当前时间最近的一个
        			ImageOverlay newIol = tmp.get(0);
        			for(int i=1;i<tmp.size();i++) {
        				ImageOverlay temTmp=tmp.get(i);
        				if(BoxUtils.abs(temTmp.startTime-timeSecForPts)<BoxUtils.abs(newIol.startTime-timeSecForPts)) {
        					newIol=temTmp;
        				}
        			}
        			currentImgLayer=newIol;
        			currentImgIndex=aexImageList.indexOf(newIol);
			}
		}
        	if(currentImgLayer!=null) {
        		 // The listener receives the index within aexImageList, recomputed with indexOf()
        		 // when several images matched.
        		 notifyImageChanged(currentImgIndex, currentImgLayer);
        	}
        }
        

        // Progress is reported only during normal playback, not while a seek is pending or
        // playback is paused.
        if (!seeking.get() && !mPauseFlag.get()) {
			notifyProgress(currentTimeUs);
		
		}
        
        if(lastPts!=currentTimeUs){
			lastPts=currentTimeUs;
			notifyFrameUpdated(lastPts);
		}

        // The same frame index drives every frame-based layer, so all of them stay on the same
        // composition frame.
        int	videoFrameCount=timeToFrame(currentTimeUs);
    	if(imageLayer!=null){
    		imageLayer.setFrameIndex(videoFrameCount);
    		imageLayer.updateFrame();
    	}

    	for(MediaLayer layer:layers){
    		layer.setFrameIndex(videoFrameCount);
    		// Time is set before isVisible() is checked, because visibility depends on the layer's
    		// time window.
    		layer.setCurrentTimeUs(currentTimeUs);
    		if(layer.isVisible()){
    			layer.updateFrame();
    		}
    	}
    	
    	if(overlayLayer!=null){
    		overlayLayer.setFrameIndex(videoFrameCount);
    		overlayLayer.updateFrame();
    	}

       mLayerManager.updateLayersTime(currentTimeUs);
       mLayerManager.refreshVisibleLayers();

       if(logoLayer!=null){
             logoLayer.setCurrentTimeUs(currentTimeUs);
            logoLayer.updateFrame();
        }
        
        // The window surface is made current before drawing because runExport() leaves the encoder
        // surface current on the same context.
        eglSurface.makeCurrent();

        GlViewport.set(surfaceWidth, surfaceHeight);
        GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);//每一次渲染前,会先清除背景颜色
        GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);

    	// Draw order sets stacking: background panel, then source layers, then the mv overlay,
    	// then manager overlays, then the logo, each drawn over the previous ones.
    	if(imageLayer!=null){
    		imageLayer.drawLayer();
    	}
    	for(MediaLayer layer:layers){
    		if(layer.isVisible()){//只有时间到了以后,再去拿图层来绘制;要不然后面会有一下的显示当前帧.
    			layer.drawLayer();
    		}
    	}
    	if(overlayLayer!=null){
    		overlayLayer.drawLayer();
    	}
    	// Manager overlays are handled through prepare() at this point in the sequence, between
    	// the mv overlay and the logo.
    	for (LSOLayer overlay : mLayerManager.getLayers()) { if (overlay.isLayerVisible()) overlay.prepare(); }
    	
        if (logoLayer != null) {//如果需要加水印,则加水印.
        	logoLayer.drawLayer();
        }
        
        
        LayerShader.endDraw();
        
        // EGL presentation time is in nanoseconds, so the microsecond timestamp is multiplied by
        // 1000.
        eglSurface.setPresentationTime(currentTimeUs * 1000);
        eglSurface.swapBuffers();
    }


    /**
     * Polls every 200 ms until run() sets the exit flag when the render thread ends.
     * Interrupts are ignored, so only that flag ends the wait. The flag is cleared afterwards,
     * and setup() clears it again before starting a new render thread.
     */
    public static void waitForRender(LSOAexPlayerRender playerRender) {
        synchronized (playerRender.mLock) {
            while (!playerRender.mRenderExited) {
                try {
                    playerRender.mLock.wait(200);
                } catch (InterruptedException ie) {
                }
            }
        }
        playerRender.mRenderExited = false;
    }

    /**
     * Drops the reference to the static cancel thread started by cancel().
     */
    public static Thread clearThread() {
        return renderThread=null;
    }
    
    /**
     * Runs on the render thread with eglCore current, once the state has left 605. It prepares the
     * background and mv layers, wraps each source layer in an AexDrawLayer, chooses the
     * soundtrack, creates the module audio player and then starts background preview and mv
     * decoding.
     */
    private void prepareLayers() {
    	if(imageLayer!=null){//
            imageLayer.setCompositionInfo(this.drawPadWidth, this.drawPadHeight,durationUs2);
            imageLayer.setSurfaceSize(surfaceWidth,surfaceHeight);
            imageLayer.prepareLayer();
            imageLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
        }
        if(overlayLayer!=null){
            overlayLayer.setCompositionInfo(this.drawPadWidth, this.drawPadHeight,durationUs2);
            overlayLayer.setSurfaceSize(surfaceWidth,surfaceHeight);
            overlayLayer.prepareLayer();
            overlayLayer.setScaleType(LSOScaleType.FILL_COMPOSITION);
        }
        
        List<AeLayer> aeLayer = module.aexComposition.project.getSourceLayers();
        if (null != aeLayer && aeLayer.size() > 0) {
            // With 4 source layers, percentItem is 0.25 and convertPercent runs 0, 25, 50, 75; it
            // is not set to 100 here.
            percentItem=1.0f/(float) aeLayer.size();
            convertPercent=0;
            for (int i = 0; i < aeLayer.size(); i++) {

            	AeLayer  oneAndroridLayer = aeLayer.get(i);
                convertPercent=i*100/aeLayer.size();
                // Source preparation needs eglCore, so this must happen on the render thread while
                // its context is current.
                module.aexComposition.project.sourceOf(oneAndroridLayer).prepare(eglCore,new AexLayerPrepareListener(this));

                AexDrawLayer mediaLayer=new AexDrawLayer(module.aexComposition.project.sourceOf(oneAndroridLayer));
                mediaLayer.setCompositionInfo(this.drawPadWidth, this.drawPadHeight,durationUs2);
                mediaLayer.setSurfaceSize(surfaceWidth,surfaceHeight);
                mediaLayer.prepareLayer();
                layers.add(mediaLayer);//把线层级方便后面显示: 从上向下排列
            }
        }

        // Soundtrack precedence: the background video's own audio first, otherwise the mv audio;
        // the check below lets module.audioPath override both.
        if(module.backgroundVideo!=null && module.backgroundVideo.hasAudio()){
            AudioTrackExtractor extractor = new AudioTrackExtractor();
            musicPath = extractor.executeGetAudioTrack(module.backgroundVideo.filePath);
        }else if(module.mvVideo!=null){
            musicPath=module.mvVideo.getAudioPath();
        }

        if(module.audioPath!=null){
            musicPath=module.audioPath;
        }

        if(moduleAudioVolume==1f){//用户没有修改默认值时,使用模板的音量.
        	  moduleAudioVolume = module.getAudioVolume();
        }
       
        
        // The player exists only if the file opens and has an audio track; musicPath is still used
        // by runExport() either way.
        if(musicPath!=null) {
            VideoMediaInfo music = new VideoMediaInfo(musicPath);
            if(music.prepare() && music.hasAudio()){
                // The module audio plays over 0 to durationUs2.
                aexModuleAudio=new AexAudioPlayer(music,moduleAudioVolume, 0, durationUs2);
            }
        }

        // Decoding starts only after every layer has been prepared.
        if(imageLayer!=null){
            imageLayer.startPreview();
        }
        if(overlayLayer!=null){
            overlayLayer.startDecode();
        }
        
        notifyLayersPrepared();
    }


    /**
     * Runs until stop or export is requested. It draws when the timer reads 0 or has moved more
     * than frameIntervalUs past the last drawn time: with a 40000 µs interval and a last frame at
     * 1,000,000, a timer at 1,030,000 only sleeps 5 ms, while 1,050,000 draws that time. While
     * paused it keeps following the timer and redrawing, so a seek target becomes visible without
     * resuming.
     */
    private boolean runPreviewLoop() throws Exception {
    	durationUs=durationUs2;
        // Undoes the pause() that run()'s idle loop applies before playback starts.
        resume();

        if(mSurfaceReady.get()){
            if(eglSurface!=null){
                eglSurface.makeCurrent();
            }
        }

        GlViewport.set(surfaceWidth, surfaceHeight);
        GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);//每一次渲染前,会先清除背景颜色
        GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);
        
        
        
        // 记录时钟
        mTimer.startTimer();
        mTimer.setTimerPaused(false);
        // start clock

        boolean hasFreeze=false;
        while (!mStopFlag.get() && !isExporting.get()) {
            // Overlay additions and removals are applied on every pass, even while the activity is
            // paused, because only this thread owns the GL context.
            mLayerManager.applyPendingChanges(eglCore);
            // While the activity is paused the loop idles without drawing.
            if (mIsPausedFlag.get()) {
                BoxUtils.sleep(10);
                continue;
            }
            
            // Builds the window surface lazily when a texture exists but no surface yet; the
            // exception thrown below ends run() through its catch block.
            if (eglSurface == null && surfaceTexture != null) {
                eglSurface = new EglWindowSurface2(eglCore,new Surface(surfaceTexture),false);
                if (!eglSurface.isCreated()) {
                    if (eglCore != null) {
                        eglCore.releaseEgl();
                        eglCore = null;
                    }
                    LSOLog.e(getClass().getName() + " build window surface error.");
                    throw new Exception(getClass().getName() + " build window surface error.");
                }
            }
            
            // deal with surface switch
          	if(switchSurfaceStart.get()){//如果是准备切换
          		// The switch is applied only with a texture and positive sizes; otherwise the
          		// request stays pending and switchCompSurface() refuses new ones. The same texture
          		// keeps its EGL surface and only the sizes change; a new texture replaces the old
          		// surface, which is released first.
          		if(newSurface!=null && newSurfaceHeight>0 && newSurfaceWidth>0 ){
          			   if (newSurface != surfaceTexture) {
          				   surfaceTexture=newSurface;
  	                        if (eglSurface != null) {
  	                            eglSurface.releaseSurface();
  	                            eglSurface = null;
  	                        }
  	                      eglSurface = new EglWindowSurface2(eglCore,new Surface(newSurface),false);
  	                        if (!eglSurface.isCreated()) {
  	                            if (eglCore != null) {
  	                                eglCore.releaseEgl();
  	                                eglCore = null;
  	                            }
  	                            LSOLog.e(getClass().getName() + " build window surface error.");
  	                            throw new Exception(getClass().getName() + " build window surface error.");
  	                        }
  	                    }
              			  this.drawPadWidth=newCompWidth;
  	                    this.drawPadHeight=newCompHeight;
  	                    this.surfaceWidth = newSurfaceWidth;//记录
  	                    this.surfaceHeight = newSurfaceHeight;

                       eglSurface.makeCurrent();
                       GlViewport.set(surfaceWidth, surfaceHeight);
                       GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);//每一次渲染前,会先清除背景颜色
                       GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);

                       switchSurfaceStart.set(false);
                       switchSurfaceOkFlag.set(false);
          		}
          	}
          	
          	// Re-checks every source layer each pass so that edits made from other threads reach
          	// the screen.
          	applyLayerChanges();

            boolean hasEnd=mTimer!=null && mTimer.reachEnd.get();//时间已到结尾
            // At the end, looping restarts from zero. Otherwise completion is reported once and
            // playback paused, with hasFreeze stopping a repeat; later passes just sleep 40 ms
            // until a seek or restart.
            if (hasEnd) {
            	if(this.mLooping.get()){
                  restartFromStart();
              	} else if(!hasFreeze){
            		notifyProgress(durationUs2);
					notifyFrameUpdated(durationUs2);
					notifyCompleted();
            		pause();
					seekNext=true;
            		hasFreeze=true;
            	}else {
            		BoxUtils.sleep(40);
            	}
            } else {
                boolean hasNext=true;
                if(mTimer!=null){
                    long newtimeUs = mTimer.getTimeUs();
                    if(mPauseFlag.get()){//如果是暂停状态
                        currentPlayTimeUs=newtimeUs;
                        BoxUtils.sleep(10);
                    }else if((newtimeUs==0) || (newtimeUs>currentPlayTimeUs+frameIntervalUs)){
                        currentPlayTimeUs = mTimer.getTimeUs();
                    }else{
                        hasNext=false;
                    }
                }else{
                    hasNext=false;
                }
                if (hasNext) {
                    renderFrame(currentPlayTimeUs);
                } else {
                    BoxUtils.sleep(5);
                }
                // Leaving the end state re-arms the completion callback for the next time the end
                // is reached.
                hasFreeze = false;
            }

            if (seeking.get() || mPauseFlag.get()) {
                BoxUtils.sleep(6);
            }

            // seekToTimeUs() has already moved currentPlayTimeUs; this only consumes the target
            // and clears the seeking flag after a frame has been drawn.
            if (seeking.get()) {
                if(seekTargetUs>=0){
                    currentPlayTimeUs=seekTargetUs;
                    seekTargetUs=-1;
                    seeking.set(false);
                }
            }

        }
        // Reset so that the next run of the loop or an export starts from zero.
        currentPlayTimeUs=0;
        return true;
    }
    
    /**
     * Calls prepare() on every source layer without stopping at the first change, so each one can
     * update; a single notifyLayersUpdated() is sent if any of them reports a change.
     */
    private void applyLayerChanges() {
    	List<AeLayer> aeLayer = module.aexComposition.project.getSourceLayers();
    	if (null != aeLayer && aeLayer.size() > 0) {
    		
    		boolean hasChanged = false;
    		for (int i = 0; i < aeLayer.size(); i++) {
    			AeLayer  oneAndroridLayer = aeLayer.get(i);
    			
    			boolean changed = module.aexComposition.project.sourceOf(oneAndroridLayer).prepare(eglCore, new AexLayerUpdateListener(this));
    			
    			if(changed) {
    				hasChanged=true;
    			}
    			
    		}
    		if(hasChanged) {
    			notifyLayersUpdated();
    		}
    	}
     }
    

    /**
     * Runs on the render thread after the preview loop has returned. It switches every layer to
     * export size, mixes audio first, then renders frames at fixed time steps into an encoder
     * surface on the same eglCore, and finally muxes the mixed audio into the video. At 25 fps and
     * 5,000,000 µs, frames are drawn at 0, 40000 … 5,000,000, which is 126 frames, because the
     * loop breaks only once the time exceeds the duration.
     */
    private boolean runExport() throws Exception {
        // prepare logo layer if needed
        if (logoBitmap != null && logoLayer == null) {
            logoLayer = new LogoBitmapLayer(logoBitmap);
            logoLayer.setCompositionInfo(this.drawPadWidth, this.drawPadHeight,durationUs2);
            logoLayer.setSurfaceSize(surfaceWidth,surfaceHeight);
            logoLayer.prepareLayer();
            if (null != this.logoPosition) {
            	logoLayer.setLayerPosition(this.logoPosition);
            } else if (logoPoint != null) {
                logoLayer.setPosition(logoPoint.x, logoPoint.y);
            }
        }

        if (exportWidth == 0 || exportHeight == 0) {
            exportWidth = this.drawPadWidth;
            exportHeight = this.drawPadHeight;
        }

        // Both dimensions go through BoxUtils.alignSize() before the encoder is configured.
        exportWidth = BoxUtils.alignSize(exportWidth);
        exportHeight = BoxUtils.alignSize(exportHeight);

        if (imageLayer != null) {
        	imageLayer.switchToExport();
        	imageLayer.setExportSize(exportWidth, exportHeight);
        }
        
        for (MediaLayer layer : layers) {
        	layer.switchToExport();
        	layer.setExportSize(exportWidth, exportHeight);
        }
        
    	// Manager overlays are resized to the export frame as well, so their placement follows the
    	// export size.
    	mLayerManager.updateLayerSizes(false,exportWidth,exportHeight);

        if (overlayLayer != null) {
        	overlayLayer.switchToExport();
        	overlayLayer.setExportSize(exportWidth, exportHeight);
        }

        exportMuxer = new ExportAudioMixer();
        exportMuxer.setMixDurationUs(durationUs2);

        new AudioTrackExtractor();
        // The module soundtrack is mixed only when its volume is above zero; its track is
        // extracted again from musicPath and starts at 0.
        if(musicPath!=null && moduleAudioVolume>0f){
            String musicOutputPath = new AudioTrackExtractor().executeGetAudioTrack(musicPath);
           AudioMixTrack track= exportMuxer.addAudio(musicOutputPath, durationUs2, 0);
            if (track != null) {
            	track.setTrackVolume(moduleAudioVolume);
            }
            audioPathArray.add(musicOutputPath);
        }
        
        // The user audio enters the mix with its own duration and is not trimmed to durationUs2
        // here.
        if(addAudio!=null && addVolume>0f){
            String addOutputPath = addAudio.getAudioPath();
           AudioMixTrack track= exportMuxer.addAudio(addOutputPath, addAudio.getAudioDurationUs(), 0);
            if (track != null) {
            	track.setTrackVolume(addVolume);
            }
        }
        // Mixing finishes before video encoding, and its result is fetched by getMixedAudioPath()
        // after the loop.
        exportMuxer.mix();

        AexVideoEncoder encoder = new AexVideoEncoder();
        encoder.createEncoder();
        outputPath = FileUtils.newMp4Path();

        int encodeFrameRate = frameRate == 0 ? 25 : frameRate;
        if (encodeBitrate == 0) {
            encodeBitrate = BoxUtils.getSuggestBitrate(exportWidth * exportHeight);
        }
        // The encoder surface shares eglCore, so textures that layers created for the preview stay
        // usable while encoding.
        encoder.setupEncoder(eglCore, exportWidth, exportHeight, encodeBitrate, encodeFrameRate, outputPath);
        encoder.makeEncoderCurrent();

        GlViewport.set(exportWidth, exportHeight);
        GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);//每一次渲染前,会先清除背景颜色
        GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);

        // Shader state is initialised for the encoder surface that is now current.
        LayerShader.init();

        int videoFrameIndex = 0;
        currentPlayTimeUs = 0;
        encoder.startEncoder();
        boolean isFirst = true;

        // export loop
        while (isExporting.get() && !mStopFlag.get()) {
            if (currentPlayTimeUs > durationUs2) {
                break;
            }

            
            notifyExportProgress(currentPlayTimeUs);
           
            int	videoFrameCount=timeToFrame(currentPlayTimeUs);
            if (imageLayer != null) {
            	imageLayer.setFrameIndex(videoFrameCount);
            }
            if (overlayLayer != null) {
            	overlayLayer.setFrameIndex(videoFrameCount);
            }
            
            for (MediaLayer srcPad : layers) {
            	srcPad.setCurrentTimeUs(currentPlayTimeUs);
            	srcPad.setFrameIndex(videoFrameCount);
            }
            
            if (logoLayer != null) {
                  logoLayer.setCurrentTimeUs(currentPlayTimeUs);
              }
            
        	mLayerManager.updateLayersTime(currentPlayTimeUs);
            
            if (imageLayer != null) {
            	imageLayer.updateFrame();
            }
            for (MediaLayer srcPad : layers) {
                if(srcPad.isVisible()){
                	srcPad.updateFrame();
                }
            }
            
            if (overlayLayer != null) {
            	overlayLayer.updateFrame();
            }
            
            mLayerManager.refreshVisibleLayers();
            
            if (logoLayer != null) {
            	logoLayer.updateFrame();
            }

            // On a draw failure the encoder is stopped and released and the export flag cleared;
            // the stop flag then makes run() tear down.
            if (!LayerShader.beginDraw(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha,7)) {
                applyLoadFailError(1204);
                mStopFlag.set(true);
                encoder.stopEncoder();
                encoder.releaseEncoder();
                isExporting.set(false);
                return false;
            }

            GlViewport.set(exportWidth, exportHeight);
            GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);//每一次渲染前,会先清除背景颜色
            GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);

            if (imageLayer != null) {
            	imageLayer.drawLayer();
            }
            for (MediaLayer srcPad : layers) {
                if(srcPad.isVisible()){//只有时间到了以后,再去拿图层来绘制;要不然后面会有一下的显示当前帧.
                	srcPad.drawLayer();
                }
            }
            if (overlayLayer != null) {
            	overlayLayer.drawLayer();
            }
            
            for (LSOLayer overlay : mLayerManager.getLayers()) { if (overlay.isLayerVisible()) overlay.prepare(); }
            
            if (logoLayer != null) {
            	logoLayer.drawLayer();
            }

           	
            LayerShader.endDraw();
            
            if(currentPlayTimeUs>durationUs2){//编码时间不超过总时长
            	currentPlayTimeUs=durationUs2;
            }
            encoder.encodeFrame(currentPlayTimeUs);
            
            // No drain after the first submitted frame; a drain result of -2 is reported through
            // applyLoadFailError(1200) while encoding continues.
            if (!isFirst) {
                if (encoder.drainEncoder() == -2) {
                    applyLoadFailError(1200);
                }
            }

            videoFrameIndex++;
            
            // Time is computed from the frame index rather than by adding a step each time, so
            // rounding does not build up: at 30 fps frame 1 is 33333 µs and frame 3 is exactly
            // 100000 µs.
            currentPlayTimeUs = videoFrameIndex * 1000000L / (frameRate!=0?frameRate:25L);

            isFirst = false;
        }

        // The encoder is stopped before its shader and surface are released.
        encoder.stopEncoder();
        LayerShader.releaseShader();
        encoder.releaseEncoder();
        // The preview draws with the same context, so its shader is set up again.
        eglSurface.makeCurrent();
        LayerShader.init();
        isExporting.set(false);

        // A cancelled export deletes the partial video and sends no completion callback.
        if (mStopFlag.get()) {//取消时删除临时文件
        	FileUtils.deleteFile(outputPath);
        } else {
            // If the mixed audio file is missing or the merge fails, the silent video path is
            // reported instead of the merged file.
            String audioPath = exportMuxer.getMixedAudioPath();
            String finalOutputPath = FileUtils.newOutputPath();
            if (FileUtils.fileExist(audioPath) &&
                    DrawPadAllRunnable2.mergeAudioVideo(outputPath, audioPath, finalOutputPath)) {
            	FileUtils.deleteFile(outputPath);
                notifyExportCompleted(finalOutputPath);
            } else {
                notifyExportCompleted(outputPath);
            }
        }
        
        currentPlayTimeUs=0;
        return true;
    }
    
    
    /**
     * Used when looping: it resets every source layer, moves the clock to 0 and marks a seek to 0
     * so the preview loop redraws from the start, then restarts both audio players from the
     * beginning.
     */
    private void restartFromStart() {
    	
    	if (mTimer == null) {
			return;
		}
    	
    	for (MediaLayer srcPad : layers) {
    		srcPad.resetState();
        }
    	
    	mPlayState.set(607);
    	
    	mTimer.seekTimer(0);
    	seeking.set(true);
    	seekTargetUs = 0;
    	currentPlayTimeUs=0;
    	seekNext=true;
    	
		 if(addAudio!=null){
             addAudio.startFrom(0);
         }
    	 if(aexModuleAudio!=null){
             aexModuleAudio.startFrom(0);
         }
    }
    

    /**
     * Blocks the setup() caller until run() calls signalReady(), polling every 200 ms; interrupts
     * are ignored, so only mPrepared ends the wait.
     */
    private void waitReady() {
        synchronized (mLock) {
            while (!mPrepared) {
                try {
                    mLock.wait(200);
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    /**
     * Called once by run(), either after GL is ready (state 605) or after falling back to 601, so
     * setup() returns in both cases.
     */
    private void signalReady() {
        synchronized (mLock) {
            mPrepared = true;
            mLock.notify();
        }
    }


    /**
     * 添加一个图片图层.
     * @param asset
     * @param pts
     * @return
     */
	public LSOLayer addBitmapLayer(LSOAsset asset,long pts) {
		 // Sizes come from the current composition and surface fields, so the layer matches the
		 // preview at the time of the call. Its duration is set to the whole module regardless of
		 // pts, and non-bitmap assets yield null.
		 if (asset !=null && asset.isBitmap()) {
	        	BitmapOverlayLayer bl = new BitmapOverlayLayer(asset.bitmapSource,2,context);
	            bl.setSizes(drawPadWidth,drawPadHeight,surfaceWidth, surfaceHeight);
	            bl.setStartTimeUs(pts);
	            mLayerManager.addLayer(bl);
	            bl.setLayerDurationUs(durationUs2);
	            bl.finishAdd();
	            return bl;
	        }else{
	        	LSOLog.w("addBitmapLayer error byteBuffer is null");
	        	return null;
	        }
	}
	
	/**
	 * Same flow as addBitmapLayer() for GIF assets; any other asset type returns null without
	 * logging.
	 */
	public LSOLayer addGifLayer(LSOAsset asset,long pts) {
		if(asset!=null && asset.isGif()) {
			GifOverlayLayer bl = new GifOverlayLayer(asset.gifSource,context);
			 bl.setSizes(drawPadWidth,drawPadHeight,surfaceWidth, surfaceHeight);
	            bl.setStartTimeUs(pts);
	            mLayerManager.addLayer(bl);
	            bl.setLayerDurationUs(durationUs2);
	            bl.finishAdd();
	            return bl;
		}else {
			return null;
		}
	}
	
	
	
    /**
     * Null or recycled bitmaps are ignored. The logo becomes a layer when run() finishes preparing
     * or when an export starts without one, and logoPosition, if set, takes priority over the
     * point.
     */
    public void addLogoBitmap(Bitmap bmp, int x, int y) {
        if (bmp != null&&!bmp.isRecycled()) {
            logoBitmap = bmp;
            logoPoint=new LSOPoint(x,y);
        }
    }
    
    public void addLogoBitmap(Bitmap bmp, LSOLayerPosition position) {
        if (bmp != null&&!bmp.isRecycled()) {
            logoBitmap = bmp;
            logoPosition=position;
        }
    }

  

    /**
     * 取消该aex渲染线程执行的任务.
     */
    public void cancel() {
    	// Audio players are released immediately on the caller's thread. The stop flag and the
    	// AexCancelRunnable thread are used only once setup() has raised the state to 602 or
    	// above.
    	if(addAudio!=null){
            addAudio.releaseAudio();
            addAudio=null;
        }

        if(aexModuleAudio!=null){
            aexModuleAudio.releaseAudio();
            aexModuleAudio=null;
        }

        if(mPlayState.get()>=602){
        	mStopFlag.set(true);
        	renderThread=new Thread(new AexCancelRunnable(this));
        	renderThread.start();
        }
    }

    /**
     * 取消SurfaceHolder 回调的状态值.
     */
    public void cancelSurface(){
        // Only affects whether run() builds a window surface at startup.
        mSurfaceReady.set(false);
    }


    @Override
    public void finalize() {
        // Delegates to release(), so an instance collected without release still sets the stop
        // flag.
        release();
    }


    /**
     * Reports 0 whenever no user audio is installed, whatever addVolume holds.
     */
    public float getAddAudioVolume(){
        if(addAudio!=null){
            return addVolume;
        }else{
            return 0;
        }
    }
    /**
     * Returns the first image whose inclusive window contains the current time; unlike
     * renderFrame() it does not prefer the nearest start, and it returns null when nothing
     * matches.
     */
    public ImageOverlay getCurrentImageInfo() {
    	long currentTimeUs = getCurrentTimeUs();
    	List<ImageOverlay> aexImageList = module.getAexImageList();
    	float timeSecForPts=BoxUtils.toSeconds(currentTimeUs);
    	for(int i=0;i<aexImageList.size();i++) {
    		ImageOverlay image=aexImageList.get(i);
    		if(timeSecForPts>=image.startTime && timeSecForPts<=(image.startTime+image.duration) ) {
        			return image;
        	}
    	 }
        
        LSOLog.e(" getCurrentImageInfo  error. return null");
    	return null;
    }
    

    public long getCurrentTimeUs(){
        return currentPlayTimeUs;
    }
    
    public long getDurationUs(){
        return durationUs2;
    }
    
    public float getModuleAudioVolume(){
        return moduleAudioVolume;
    }

    /**
     * Playing means state 607 with no pause; isRunning() accepts any state above 602.
     */
    public boolean isPlaying() {
        return mPlayState.get() >= 607 && !mPauseFlag.get();
    }

    public boolean isRunning() {
        return mPlayState.get() > 602;
    }


    /**
     * Pausing the activity makes the preview loop idle and pauses playback; un-pausing only lifts
     * the idle flag, so start() or resume() must be called to play again.
     */
    public void onActivityPaused(boolean isPaused) {
    	mIsPausedFlag.set(isPaused);
    	enabled.set(!isPaused);
    	if(isPaused){
    		pause();
    	}
    }

    /**
     * Freezes the clock and stops every layer, overlay and audio player; the preview loop keeps
     * redrawing the frozen time.
     */
    public void pause() {

    	mPauseFlag.set(true);
    	if(aexModuleAudio!=null){
            aexModuleAudio.pauseAudio();
        }
    	if(imageLayer!=null){
    		imageLayer.pauseLayer();
        }
    	if(overlayLayer!=null){
    		overlayLayer.pauseLayer();
        }
   	
    	for(AexDrawLayer adl:layers) {
    		adl.pauseLayer();
    	}
    	
    	if(addAudio!=null){
            addAudio.pauseAudio();
        }
    	if(aexModuleAudio!=null){
            aexModuleAudio.pauseAudio();
        }
    	
         mLayerManager.setLayersRunning(false);
    	 mTimer.setTimerPaused(true);
    }



    /**
     * A null listener is ignored. Without a surface or during export it fails at once. From 605 it
     * moves to 606 and posts the prepare message, which ends run()'s idle loop; from 607 it
     * reports success; any other state reports failure.
     */
    public void prepareAsync(OnPrepareListener listener) {
        if(listener==null){
            return ;
        }
        if (surfaceTexture == null ) {
            applyPrepareError(1205);
            return;
        }
        if (isExporting.get()) {
            listener.onSuccess(false);
            LSOLog.e("prepareAsync error.  exporting.  code is 20013");
            return;
        }

        if(mPlayState.get()==605){
        	mPlayState.set(606);
        	
        	setOnPrepareListener(listener);
            sendPrepareMessage(10);
            return;
        }else if(mPlayState.get()==607){
            listener.onSuccess(true);
            return;
        }
        LSOLog.e("prepareAsync play error.  status is "+mPlayState.get());
        listener.onSuccess(false);
    }

    /**
     * 释放渲染线程
     */
    @Override
    public void release() {
        // Clearing mDoingSetup lets another render be set up right away, while cancel() stops this
        // one.
        enabled.set(false);
        cancel();
        mDoingSetup.set(false);
    }

    public void removeAllOverlayLayersAsync(){
        if(mLayerManager!=null){
            mLayerManager.clearAllLayers();
        }
    }

    public void removeLayerAsync(LSOLayer layer) {
        if(mLayerManager!=null){
            mLayerManager.queueRemove(layer);
        }
    }


    /**
     * Does nothing during export or when not paused. Otherwise it resets and resumes the layers,
     * applies any pending seek target, restarts the clock, and starts both audio players at
     * currentPlayTimeUs so sound lines up with the picture.
     */
    public void resume() {
    	
        if (isExporting.get()) {
            return;
        }
        if (mPauseFlag.get()) {
        	    for (MediaLayer srcPad : layers) {
             		srcPad.resetState();
                 }
             	mPlayState.set(607);
             if (seeking.get()) {
                 if (seekTargetUs >= 0) {
                     currentPlayTimeUs = seekTargetUs;
                     seekTargetUs = -1;
                 }
             }

            if (imageLayer != null) {
            	imageLayer.resumeLayer();
            }
            if (overlayLayer != null) {
            	overlayLayer.resumeLayer();
            }
            
            for (MediaLayer srcPad : layers) {
        		srcPad.resumeLayer();
            }
            
            seeking.set(false);
            mPauseFlag.set(false);
            mLayerManager.setLayersRunning(true);
            mTimer.setTimerPaused(false);

            if(addAudio!=null){
                addAudio.startFrom(currentPlayTimeUs);
            }
            if(aexModuleAudio!=null){
                aexModuleAudio.startFrom(currentPlayTimeUs);
            }
            
            seekNext=false;
        }
    }

    /**
     * Body of the render thread: it builds EGL, signals setup(), idles until prepare, prepares
     * layers and the logo, then alternates preview and export until stopped, and finally releases
     * everything.
     */
    @Override
    public void run() {
        try {
        	BoxUtils.registerThread(getClass().getName());
        	eglCore = new EglCore2(1);
            // prepare input surface
            boolean hasSurface = false;
            // A window surface is built only when setSurface() supplied a texture and
            // cancelSurface() has not cleared it.
            if (surfaceTexture != null && mSurfaceReady.get()) {
            	eglSurface = new EglWindowSurface2(eglCore,new Surface(surfaceTexture),false);
                if (!eglSurface.isCreated()) {
                	if (eglCore != null) {
                		eglCore.releaseEgl();
                    	eglCore = null;
                    }
                    LSOLog.e(getClass().getName() + " build window surface error.");
                    throw new Exception(getClass().getName()+ " build window surface error.");
                }
                if (BoxUtils.isGlSupported()) {
                	eglSurface.makeCurrent();
                	hasSurface = true;
                } else {
                    BoxUtils.logGlUnsupported();
                }
            }
            // Without a usable surface, the state goes back to 601 before ready is signalled, so
            // setup() returns false.
            if (!hasSurface) {
                mPlayState.set(601);
                signalReady();
            } else {
                // The composition size is aligned once here, before any layer is prepared with it.
                drawPadWidth = BoxUtils.alignSize(drawPadWidth);
                drawPadHeight = BoxUtils.alignSize(drawPadHeight);

                GlViewport.set(surfaceWidth, surfaceHeight);
                GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);
                GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);

                LayerShader.init();

                // The state is set to 605 before signalling so that setup() sees success.
                mPlayState.set(605);
                signalReady();
                // Keeps clearing the screen to the background colour until prepareAsync() changes
                // the state or a stop is requested.
                while (mPlayState.get() == 605 && !mStopFlag.get()) {
                	eglSurface.makeCurrent();
                    GlViewport.set(surfaceWidth, surfaceHeight);
                    GlUtils.clearColor(backgroundRed, backgroundGreen, backgroundBlue,backgroundAlpha);
                    GlUtils.clear(GL10.GL_COLOR_BUFFER_BIT);
                    BoxUtils.sleep(10);
                }
                prepareLayers();

                if (logoBitmap != null) {
                    logoLayer = new LogoBitmapLayer(logoBitmap);
                    logoLayer.setCompositionInfo(drawPadWidth, drawPadHeight,durationUs2);
                    logoLayer.setSurfaceSize(surfaceWidth,surfaceHeight);
                    logoLayer.prepareLayer();
                    
                    if(logoPosition!=null){
                         logoLayer.setLayerPosition(logoPosition);
                    }else if (logoPoint != null) {
                         logoLayer.setPosition(logoPoint.x, logoPoint.y);
                    }
                }

                // After a preview pass returns, for a stop or an export, pending overlay changes
                // are applied, any export runs, and the state drops to 606 with playback paused,
                // so preview resumes only when start() sets 607 again.
                while (!mStopFlag.get()) {
                    if (mPlayState.get() == 607) {
                        runPreviewLoop();//主循环
                    }
                    
                    mLayerManager.applyPendingChanges(eglCore);
                    
                    if (isExporting.get() && !mStopFlag.get()) {
                        runExport();
                    }
                    
                    mPlayState.set(606);
                    
                    if (!mPauseFlag.get()) {// pause
                        pause();
                    } else {
                        BoxUtils.sleep(20);
                    }
                }
                
                // Normal teardown releases layers and image frames before the EGL surface and
                // context they belong to.
                if(imageLayer!=null){
                	imageLayer.releaseLayer();
                }
                if(overlayLayer!=null){
                	overlayLayer.releaseLayer();
                }
                if(layers!=null){
                    for(AexDrawLayer adl:layers){
                    	adl.releaseLayer();
                    }   
                }
                layers.clear();
                
                
                if(imageResources!=null) {
                	for(ImageFrameInfo ifi:imageResources) {
                		ifi.recycle();
                	}
                }
                
                mLayerManager.clearAllLayers();
                
                if(eglSurface!=null){
                	eglSurface.releaseSurface();
                    eglSurface=null;
                }
                if (eglCore != null) {
                	eglCore.releaseEgl();
                    eglCore = null;
                }
                // Returning to 601 and clearing the flags lets setup() start a fresh render thread
                // on this instance.
                mPlayState.set(601);
                mStopFlag.set(false);
                mPauseFlag.set(false);
                seeking.set(false);
                BoxUtils.unregisterThread(getClass().getName());
            }

        } catch (Exception e) {
            LSOLog.e("AEX Render run is error!!!", e);
            applyLoadFailError(1200);
            e.printStackTrace();
        } finally {
        	 
            // The finally block also runs after an exception, so GL resources, the setup guard and
            // the exit handshake are released on every path; the null checks make a second release
            // here harmless.
            LayerShader.releaseShader();
            
            mLayerManager.clearAllLayers();
            
            if(eglSurface!=null){
            	eglSurface.releaseSurface();
                eglSurface=null;
            }
            if (eglCore != null) {
            	eglCore.releaseEgl();
                eglCore = null;
            }
            
            mDoingSetup.set(false);
            BitmapSegmenter.getInstance().release();
            // Wakes waitForRender(), after a normal exit or an exception alike.
            synchronized (mLock) {
                mRenderExited = true;
                mLock.notify();
            }

        }
    }

	/**
	 * 在AE上The AE time line 在时间线上点击了一个图片.播放器需要快速Seek到改图层的中间.
	 * @param imageoverlay
	 */
	public void seekToAexImage(ImageOverlay imageoverlay) {
		// Seeks to the middle of the image's span: start 2.0 s with duration 3.0 s gives 3.5 s,
		// that is 3,500,000 µs. Images that are not in the module's list are ignored.
		if(mTimer==null ) {
			return;
		} 
		List<ImageOverlay> aexImageList = module.getAexImageList();
		if(aexImageList.contains(imageoverlay) ) {
			
			 for (MediaLayer srcPad : layers) {
	             	srcPad.resetState();
	         }
			
			float p1=imageoverlay.startTime;//开始时间是p1;秒
			float p2=imageoverlay.duration;//持续时间是p2
			float ms1=(p1+p2/2)*1000f;
			float us1=ms1*1000f;
			seekToTimeUs((long)us1);
			
		}
	}
	

	/**
	 * 在AE上The AE time line 在时间线上点击了一个文字.播放器需要快速Seek到改图层的中间.
	 * @param textoverlay
	 */
	public void seekToAexText(TextOverlay textoverlay) {
		// Same middle-of-span seek for a text layer; seekToTimeUs() resets the layers itself.
		if(mTimer==null ) {
			return;
		}
		List<TextOverlay> aexTextList = module.getAexTextList();
		if(aexTextList.contains(textoverlay) ) {
			
			 float p1=textoverlay.startTime;//开始时间是p1;秒
			float p2=textoverlay.duration;//持续时间是p2
			float ms1=(p1+p2/2)*1000f;
			float us1=ms1*1000f;
			seekToTimeUs((long)us1);
			
		}
	}



	/**
	 * Pauses first, then clamps the target to 0..durationUs2; with a 5,000,000 µs module, -500
	 * becomes 0 and 6,000,000 becomes 5,000,000. Playback stays paused while the preview loop
	 * draws the target frame, and resume() uses the target if it is still pending.
	 */
	public void seekToTimeUs(long seekTimeUs) {
		pause();
        if(mTimer==null ) {
        	return;
        }

        if(seekTimeUs<0){
            seekTimeUs=0;
        }
        if(seekTimeUs>durationUs2) {
        	seekTimeUs=durationUs2;
        }
        
        
        for (MediaLayer srcPad : layers) {
        	srcPad.resetState();
         }
      
        mPlayState.set(607);

        mTimer.seekTimer(seekTimeUs);
      
        seeking.set(true);
    	seekTargetUs = seekTimeUs;
    	currentPlayTimeUs=seekTimeUs;
    	seekNext=true;
	}

	/**
     * 设置音乐的音量大小
     * @param volume
     */
    public void setAddAudioVolume(float volume ){
        // Only 0 to 5 is accepted; values outside are ignored silently.
        if(volume>=0 && volume<=5f){
            this.addVolume=volume;
            if(addAudio!=null){
            	addAudio.setAudioVolume(volume);
            }
        }
    }

    public void setAudioPath(String audiopath,float volume,long start,long end,OnAddPathListener listener) {
        // The current user audio is released before any check, so a rejected call still leaves no
        // added audio.
        pause();

        if(addAudio!=null){
            addAudio.releaseAudio();
            addAudio=null;
        }

        if(this.audioThread!=null && listener!=null){
            LSOLog.e("setAudioPath error.   is converting ");
            listener.onSuccess(null,false);
            return;
        }

        if(listener==null){
            return ;
        }

        LSOLog.d("setAudioPath start:"+start+" end:"+end);

        final VideoMediaInfo music = new VideoMediaInfo(audiopath);
        if ( music.prepare() && music.hasAudio()) {

            setOnAddPathListener(listener);

            onAddPathStart();

            // A valid range is capped to the module length: with a 10 s module, start 2 s and end
            // 20 s give an end of 12 s. An invalid range uses 0 to the module duration.
            if(end>start && start>=0){
                this.audioStartUs=start;
                this.audioEndUs=end;
                
                if(end-start>durationUs2){
                    this.audioEndUs=start+durationUs2;
                }
            }else{//如果没有定义开始和结束,
                this.audioStartUs=0;
                this.audioEndUs=durationUs2;
            }

            // Conversion runs on its own thread; audioThread blocks new requests until
            // clearRenderThread() resets it.
            audioThread=new Thread(new AexAudioConvertRunnable(this, music, volume));
            audioThread.start();

        }else{
            LSOLog.e("setAudioPath error.  input path is :"+music);
            listener.onSuccess(null,false);
        }
    }


    public void setLooping(boolean isLooping) {
    	mLooping.set(isLooping);
    }

    public void setModuleAudioVolume(float volume){
        // Only 0 to 10 is accepted; values outside are ignored silently.
        if(volume>=0 && volume<=10f){
            moduleAudioVolume=volume;
            if(aexModuleAudio!=null){
                aexModuleAudio.setAudioVolume(volume);
            }
        }
    }

	/**
	 * Must be called before setup(), because run() checks for the texture only once at startup.
	 */
	public void setSurface(SurfaceTexture texture, int width, int height) {
		surfaceTexture = texture;
        mSurfaceReady.set(true);
        surfaceWidth = width;
        surfaceHeight = height;
	}

	public boolean setup() {
        // mDoingSetup stays set while a render thread exists, so a second call fails even on the
        // same instance until release() or the end of the thread.
        if (mDoingSetup.get()) {
            for (int i = 0; i < 10; i++) {
                LSOLog.e(getClass().getName() + " has running. setup this render error.");
            }
            return false;
        }
        mDoingSetup.set(true);
        boolean retinit = false;
        if (mPlayState.get() == 601) {
        	mPlayState.set(602);
        	// Both handshake flags are reset before the thread starts, so an earlier run cannot
        	// release waitReady() or waitForRender() too early.
        	mPrepared = false;
        	mRenderExited = false;
        	new Thread(this).start();
            waitReady();
            // Success means run() reached 605; the fallback to 601 when there is no surface yields
            // false.
            retinit = (mPlayState.get() == 605);
        } else if (mPlayState.get() > 601) {
            retinit = true;
        }

        return retinit;
    }

	public void start() {
		if (surfaceTexture == null) {
            applyPrepareError(1205);
            return;
        } else if (isExporting.get()) {
            LSOLog.e("startPreview error.  exporting.  code is 20013");
            return;
        }

        // Starting from 606 plays from the beginning, with both audio players starting at 0; from
        // a paused 607 it resumes instead.
        if(mPlayState.get()==606){
        	mPlayState.set(607);
            
            sendState(LSOStateType.PLAYING);
            if(aexModuleAudio!=null){
            	aexModuleAudio.startFrom(0);
            }
            if(addAudio!=null){
                addAudio.startFrom(0);
            }
        }else if(!isPlaying()){
            resume();
        }else{
            LSOLog.e("startPreview play error.  code is 20013");
        }
    }

    public void startExport() {
        // If an export is already running, the call returns before pausing anything.
        if (isExporting.get()) {
            return;
        }else if(addAudio!=null){
            addAudio.pauseAudio();
        }
    	
        if(aexModuleAudio!=null){
        	aexModuleAudio.pauseAudio();
        }
        
        // Audio is paused and layers reset even when the state is not 607 and no export starts.
        for (MediaLayer srcPad : layers) {
        	srcPad.resetState();
         }
        
        
        if(mPlayState.get()==607) {
        	isExporting.set(true);
            return;
        }
      
        LSOLog.e(getClass().getName() + " start export error. status is :"+mPlayState.get());

    }

	public void switchCompSurface(int newDrawPadWidth, int newDrawPadHeight, SurfaceTexture stexture,
			int newSurfaceWidth, int newSurfaceHeight) {
		// Accepted only while playing (607) with no switch pending and all sizes positive;
		// identical sizes with the same texture are a no-op. The preview loop performs the actual
		// swap on its next pass.
		if(!switchSurfaceStart.get() && stexture!=null && mPlayState.get()==607){
			
			if(newDrawPadWidth>0 && newDrawPadHeight>0 && newSurfaceWidth>0 && newSurfaceHeight>0){
				
				boolean needChange=true;
				if(newDrawPadWidth==this.drawPadWidth 
						&& newDrawPadHeight==this.drawPadHeight 
						&& newSurfaceWidth==this.surfaceWidth 
						&& newSurfaceHeight==this.surfaceHeight &&  stexture==this.surfaceTexture ){
					needChange=false;
				}
				if(needChange) {
	                   this.newSurface=stexture;
	                   
	                  
	                   this.newCompWidth=newDrawPadWidth;
	                   this.newCompHeight=newDrawPadHeight;
	                   this.newSurfaceWidth = newSurfaceWidth;//记录
	                   this.newSurfaceHeight = newSurfaceHeight;
	                   
	                   switchSurfaceOkFlag.set(true);
	                   switchSurfaceStart.set(true);
	                   LSOLog.d("switchCompSurface work . newSurface != this.surface is: "+(stexture!=this.surfaceTexture));
				}else {
					LSOLog.d("all value is same  switchCompSurface method not work ");
				}
				return;
			}
		}
		
		if(mPlayState.get()==607){
			LSOLog.e(" switchCompSurface error. comp size :"+newDrawPadWidth +" x "+newDrawPadHeight+" surface:"+newSurfaceWidth+" x "+newSurfaceHeight);
		}
	}
	
	public void updateDrawPadSize(int compWidth,int compHeight){
	        // Waits up to one second for the thread started by cancel() before changing sizes. The
	        // new sizes reach only layers prepared later, and run() aligns them when GL is set up.
	        if(renderThread!=null){//如果不为空,把它执行完再说
	        	try {//在执行的时候会锁住当前线程.
	        		renderThread.join(1*1000);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        	renderThread = null;
	        }
	     
	        this.drawPadWidth = compWidth;
	        this.drawPadHeight = compHeight;
	}
}

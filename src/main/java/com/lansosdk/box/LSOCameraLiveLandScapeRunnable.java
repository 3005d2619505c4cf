/*
 * Runs a camera compositing pipeline on its own GL thread. start() launches a worker that runs
 * run(), which builds the EGL context on the display surface, creates the camera layer and a
 * handler on that thread's Looper, and schedules a fixed-period Timer task. Public methods called
 * from other threads mostly stage work, such as posted layer adds and removes, pending layers,
 * surface changes, camera-size and data-output requests, and then ask the handler to render.
 * doProcessFrame and drawFrame apply that staged state on the render thread and draw the
 * background layers, the foreground layers and the optional overlay. They can also render again
 * into an offscreen target, whose pixels are read back and handed to a second thread, where
 * buildOutputData converts them to NV21, NV12, YUV420P or RGBA. Static accessors expose private
 * state to code outside the class, and a static flag and thread reference make start() wait for
 * any earlier worker to finish.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.ViewGroup;

import app.filters.ShaderFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class LSOCameraLiveLandScapeRunnable extends LSOCameraRunnableCallback
		implements Runnable {
	/**
	 * Handshake monitor: start() waits on it for up to 3 s, and run() notifies it once the GL
	 * setup has succeeded or failed, and again when the thread ends.
	 */
	private final Object lock = new Object();

	private Context context;

	/**
	 * Size of each frame delivered to the data-out listener; set when drawFrame first builds the
	 * converters and read by buildOutputData.
	 */
	public int dataWidth;
	public int dataHeight;

	//SurfaceTexture input
	private SurfaceTexture pendingSurfaceTexture;
	/**
	 * Texture that run() wraps in its window surface, so it must be set through setDisplaySurface
	 * before start(); doDrawSurface replaces it when setSurface stages a different one.
	 */
	private SurfaceTexture displaySurface; // 显示画面的窗口Surface;
	
	/**
	 * Composition size staged by setSurface; doDrawSurface copies it into viewWidth and viewHeight
	 * on the render thread.
	 */
	private int pendingWidth;
	private int pendingHeight;

	/**
	 * Display size staged by setSurface; doDrawSurface copies it into displayWidth and
	 * displayHeight.
	 */
	private int pendingDisplayWidth;
	private int pendingDisplayHeight;
	// 合成画面的宽和高;
	private int viewWidth = 0;
	private int viewHeight = 0;

	/**
	 * Size of the on-screen surface, used for the GL viewport and passed to every layer together
	 * with the composition size.
	 */
	private int displayWidth;
	private int displayHeight;

	/**
	 * Size of the offscreen output target: the width is fixed by the chosen data size, and the
	 * height is scaled from the composition aspect, rounded up to a multiple of 4 and never below
	 * dataHeight.
	 */
	private int frameWidth;
	private int frameHeight;

	/**
	 * Drawn first, before foregroundLayers; callers post adds and removes, and the render thread
	 * applies them through syncQueues and processQueues.
	 */
	private LayerList backgroundLayers;
	private LayerList foregroundLayers;
	/**
	 * Caller-visible snapshot of the foreground order, refreshed after each applied queue change
	 * and copied back into foregroundLayers by refillLayerQueues; guarded by synchronized(this).
	 */
	private ArrayList<LSOCamLayer> overLayerList;
	private LSOCamLayer backgroundLayer = null;
	/**
	 * Set while a background layer or pending foreground layer has been posted but not yet
	 * applied; new background requests and green-file adds are refused until doProcessFrame clears
	 * it.
	 */
	private AtomicBoolean backgroundSetting = new AtomicBoolean(false);
	/**
	 * Volume applied to the background video when it attaches; a negative volume passed to
	 * setBackGroundVideoPath leaves this value unchanged.
	 */
	private float backgroundVolume = 0f;
	
	
	/**
	 * Layer from addGreenFileAsync awaiting insertion; while it is non-null, further green-file
	 * adds are refused, and doProcessFrame reports it through sendAddPathCompleted and then clears
	 * it once the foreground queue changes.
	 */
	private LSOCamLayer pendingLayer;
	/**
	 * Target position for indexedSurfaceLayer, or -1 when none is waiting; doProcessFrame applies
	 * it and resets it after the add takes effect.
	 */
	private int pendingSurfaceIndex = -1;
	private LSOCamLayer indexedSurfaceLayer=null;

	/**
	 * drawFrame swaps this layer out for pendingSurfaceLayer once the pending one reports ready,
	 * reusing its index.
	 */
	private SurfaceLayer replacedSurfaceLayer;
	private SurfaceLayer pendingSurfaceLayer;
	
	/**
	 * Background video waiting to start and prepare; attachBackgroundVideo moves it into
	 * backgroundLayers and then clears this field.
	 */
	private VideoBackGroundLayer backgroundVideoLayer;
	
	/**
	 * Asynchronous green-matting loader, started by addGreenFileAsync when post is true.
	 */
	private GreenMattingTask videoLoader =null;
	/**
	 * Count of green videos added. addGreenFileAsync refuses a new video once this exceeds 5,
	 * removeLayer(layer) decrements it for green layers, and removeLayer() resets it to 0.
	 */
	private int nestedVideoCount=0;


	/**
	 * Camera preview layer, also held in foregroundLayers; null before run() builds it and when
	 * disableSystemCamera was set before start().
	 */
	private LiveCameraLayer cameraLayer;
	

	/**
	 * Optional view overlay, drawn after all layers; overlayEnabled gates both its texture update
	 * and its drawing.
	 */
	private RelativeLayerRenderer overlayRenderer;
	private AtomicBoolean overlayEnabled = new AtomicBoolean(false);

	private boolean frontCamera = false;

	/**
	 * EGL context and window surface owned by the render thread and released in run()'s finally
	 * block.
	 */
	private EglCore eglCore;
	private EglWindowSurface surfaceRenderer;
	/**
	 * Static and therefore shared by all instances: false while a worker's run() is active, true
	 * after it tears down; start() polls it before launching a new worker.
	 */
	private static AtomicBoolean threadReleased = new AtomicBoolean( true);
	private OnCameraSizeChangedListener sizeChangedListener = null;
	/**
	 * Set once run() finishes setup; cleared on teardown, on a draw failure or on a surface
	 * failure. The path-based add methods and the background setters do nothing unless it is set.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Volatile because caller threads set it; drawFrame skips drawing while a camera switch or
	 * size rebuild is in progress.
	 */
	private volatile boolean switching;
	/**
	 * Value returned by start(): true only if the window surface was valid and setup completed
	 * before start() stopped waiting.
	 */
	private boolean ready = false;
	/**
	 * True from setSurface until doDrawSurface applies the staged surface; setSurface refuses new
	 * values meanwhile.
	 */
	private AtomicBoolean surfaceChanged = new AtomicBoolean(false);
	/**
	 * When true, run() creates no camera layer and shortens the timer period to 20 ms and the idle
	 * interval to 30 ms.
	 */
	public boolean disableSystemCamera=false;

	/**
	 * 请求按新的尺寸重建摄像头图层;
	 */
	private AtomicBoolean cameraSwitchRequested = new AtomicBoolean(false);

	/**
	 * Handler bound to the render thread's Looper; null until run() creates it, so methods that
	 * use it without a null check need start() to have succeeded.
	 */
	private LandScapeRenderHandler handler2;
	/**
	 * Time in ms of the last frame actually drawn; drawFrame skips any pass less than 10 ms after
	 * it.
	 */
	private long lastFrameTime = 0;
	
    /**
     * Offscreen target for the output render; created lazily in drawFrame and released by
     * releaseConverters.
     */
    private AfterDrawRenderer dataConverter=null; 
	/**
	 * Conversion thread and handler, created on the first successful readback and quit in run()'s
	 * finally block.
	 */
	private HandlerThread rgbaHandlerThread;
	private LandScapeFrameHandler rgbaHandler;

    // 是否有新的数据输出设置待生效;
    private AtomicBoolean dataOutRequested=new AtomicBoolean(false); 
    /**
     * Pixel readback of the frameWidth x frameHeight target; readInto fills readBuffer from it.
     */
    private PboReadBuffer rgbaToNv21Converter = null; 



	/**
	 * Static worker reference shared by all instances; start() joins an old worker for up to 2 s
	 * before replacing it.
	 */
	private static Thread workerThread;


	private Timer frameTimer = null;
	/**
	 * Period of the frame Timer task: 40 ms by default (25 ticks per second), or 20 ms without the
	 * system camera.
	 */
	private int frameIntervalMs = 40;// 默认40毫秒画一帧;
	/**
	 * Exposed through getIdleIntervalMs: 50 ms by default, 30 ms without the system camera.
	 */
	private int idleIntervalMs = 50;
	/**
	 * Last pause state passed to onActivityPaused.
	 */
	private AtomicBoolean paused = new AtomicBoolean(false);
	/**
	 * Thread running the stop or flush task from onActivityPaused; the next call joins it before
	 * starting another.
	 */
	private Thread pauseThread = null;
	private boolean allLayerTouchEnabled = false;
	/**
	 * Passed to each new layer through setCurrentTimeUs and to both lists through
	 * setTimestampLimit; it stays at Long.MAX_VALUE in this class.
	 */
	private long timestampLimit = Long.MAX_VALUE;

	/**
	 * Set to request a draw; drawFrame clears it only when it actually draws, so several requests
	 * between frames produce one draw.
	 */
	private AtomicBoolean redrawRequested = new AtomicBoolean(false);
	
    /**
     * Camera frame rate used whenever the camera layer is built; run() caps it at 20 if data
     * output was requested before start.
     */
    private int frameRate=20;

	/**
	 * Stores the composition size and picks the global camera preview size class.
	 */
	public LSOCameraLiveLandScapeRunnable(Context context, int width, int height) {
		super();
		this.context = context; 
		this.viewWidth = width;
		this.viewHeight = height;
		
		this.backgroundLayers = new LayerList();
		this.foregroundLayers = new LayerList();

		DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
		// 1080P is chosen when the SDK is R or newer, when the SDK is exactly Q and either the
		// screen or the composition exceeds 1920x1080 pixels, or when DeviceConfig forces it.
		// Example: a 1440x3040 screen has 4,377,600 pixels, above 2,073,600, so on Q it gets
		// 1080P; on an older SDK the same screen gets 720P unless forced.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
				|| (((outMetrics.widthPixels * outMetrics.heightPixels) > (1920 * 1080)
				|| (width * height) > (1920 * 1080))
				&& (Build.VERSION.SDK_INT==Build.VERSION_CODES.Q)) || DeviceConfig.getInstance().force1080p) {
			CameraSizeConfig.sizeType = LSOCameraSizeType.TYPE_1080P;
		} else {
			CameraSizeConfig.sizeType = LSOCameraSizeType.TYPE_720P;
		}
		
		// Global setting, reset to 20 by every new instance.
		FrameRateConfig.frameRate=20; 

		overLayerList = new ArrayList<LSOCamLayer>();
	}

	/**
	 * 设置前后摄像头.
	 * 
	 * @param front true 打开前置摄像头。 false 打开后置摄像头
	 */
	public void setFrontCamera(boolean front) {
		this.frontCamera = front;
	}

	/**
	 * 是否支持前置摄像头
	 */
	public static boolean isSupportFrontCamera() {
		// Checks each camera's facing through the legacy Camera API; any exception is printed and
		// the method returns false.
		try {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 多次调用会被覆盖,以最后一次有效赋值为准.
	 */
	public void setCameraSize(LSOCameraSizeType size) {
		// Ignored while an earlier switch is still pending or when the size is unchanged.
		// CameraSizeConfig.sizeType is static, so the new size also applies to camera layers built
		// later. When running, switching blocks drawing until switchCameraLayer rebuilds the
		// camera on the render thread.
		if (cameraSwitchRequested.get() == false && size != CameraSizeConfig.sizeType) {
			CameraSizeConfig.sizeType = size;
			if (running.get()) {
				switching = true;
				cameraSwitchRequested.set(true);
				if (handler2 != null) {
					handler2.requestRender();
				}
			}
		}
	}

	public LSOCameraSizeType getCameraSize() {
		return  CameraSizeConfig.sizeType;
	}

	public LSOCamLayer addBitmapLayer(Bitmap bmp) {
		// Works only while the render thread runs. Returns null if the asset is not a bitmap or
		// anything throws; otherwise it clears the add-path listener and posts a crop-filled
		// layer, which appears once the render thread applies the queue.
		if (running.get()) {
			try {
				LSOAsset asset = new LSOAsset(bmp);
				if (asset.isBitmap()) {
					this.setOnAddPathListener(null);
					
					BitmapLayer layer2 = new BitmapLayer(asset.bitmapSource);
					layer2.setContext(context);
					layer2.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth, this.displayHeight);
					layer2.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
					layer2.setCurrentTimeUs(this.timestampLimit);
					this.foregroundLayers.postAddLayer(layer2);
					this.handler2.requestRender();
					layer2.onAdded();
					return layer2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public LSOCamLayer addBitmapLayer(final String path) {
		// Same flow as the Bitmap overload, but the source is decoded from a file path.
		if (running.get()) {
			try {
				LSOAsset asset = new LSOAsset(path);
				if (asset.isBitmap()) {
					this.setOnAddPathListener(null);
					
					BitmapLayer layer2 = new BitmapLayer(asset.bitmapSource);
					layer2.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth, this.displayHeight);
					layer2.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
					layer2.setCurrentTimeUs(this.timestampLimit);
					this.foregroundLayers.postAddLayer(layer2);
					this.handler2.requestRender();
					layer2.onAdded();
					return layer2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 增加绿幕分层
	 * 
	 * @param filePath
	 * @param post true,异步线程处理, 可以马上返回, false同步线程可能阻塞.
	 */
	public void addGreenFileAsync(final String filePath, final boolean post, final OnAddPathListener l) {
		// Only one pending add at a time: refused while a background or another green layer is
		// still being applied. Every failure path reports onSuccess(null, false) when a listener
		// is given.
		if (this.backgroundSetting.get() || (this.pendingLayer != null)){
			LSOLog.e("addGreenFileAsync error. is setting...");
			if(l!=null) {
				l.onSuccess(null, false);
			}
			return;
		}
		if (!running.get()) { 
			if(l!=null) {
				l.onSuccess(null, false);
			}
			return;
		} 
		this.pendingLayer =null; 
		// Image files become an ImageBackGroundLayer with green matting; any other path is probed
		// as a video.
		if(ScaleUtil.isImageFile(filePath)){ 
			AssetSource asset =new AssetSource(filePath);
			if(asset.isValid()){ 
				this.pendingLayer=new ImageBackGroundLayer(asset);
				this.startPendingLayer(l,true); 
			} else if(l!=null){
				l.onSuccess(null, false);
			}
		}else{
			VideoMediaInfo info2= new VideoMediaInfo(filePath);
			if(info2.prepare()){
				if(info2.hasVideo()){
					// Rejects clips longer than 120 s (120,000,000 µs). The count is checked
					// before it is incremented, so counts 0 through 5 are accepted and a seventh
					// video is refused.
					if(this.nestedVideoCount>5 || info2.getDurationUs()>(120 * 1000 * 1000)){
						if(l!=null){
							l.onSuccess(null, false); //把错误返回;
						}
					}else{
						this.nestedVideoCount++;
						// With post true, GreenMattingTask does the work asynchronously and its
						// forwarders report progress and completion back here. With post false,
						// the GreenMattingLayer is built on the calling thread, which may block.
						if (post) {
							this.setOnAddPathListener(l);
							this.videoLoader = new GreenMattingTask(context, info2);
							this.videoLoader.setOnProgressListener(new LiveProgressForwarder(this));
							this.videoLoader.setOnCompletedListener(new LiveCompletedForwarder(this,l));
							this.videoLoader.start();
							
						} else {
							this.pendingLayer = new GreenMattingLayer(context, info2);
							this.startPendingLayer(l, true); 
						}
					} 
				} else if(l!=null){
					l.onSuccess(null, false);
				}
			} else if(l!=null){
				l.onSuccess(null, false);
			}
		} 
	}

	/**
	 * Sizes and configures pendingLayer, posts it to the foreground queue and sets
	 * backgroundSetting, so doProcessFrame can report completion to l once the queue change is
	 * applied. With no pending layer, it reports failure at once.
	 */
	private void startPendingLayer(OnAddPathListener l,boolean setGreenMatting){ 
		if(this.pendingLayer!=null){
			this.setOnAddPathListener(l);
			
			this.pendingLayer.setCompAndViewSize(this.viewWidth, this.viewHeight,this.displayWidth, this.displayHeight);
			LSOScaleType scaleType=LSOScaleType.ORIGINAL;
			// Native size is kept unless the source has more pixels than the composition. Example:
			// a 1920x1080 source (2,073,600 px) in a 720x1280 composition (921,600 px) gets
			// VIDEO_SCALE_TYPE.
			if((this.pendingLayer.originalWidth*this.pendingLayer.originalHeight)>(this.viewWidth*this.viewHeight)){
				scaleType=LSOScaleType.VIDEO_SCALE_TYPE;
			} 
			this.pendingLayer.setScaleType(scaleType);
			this.pendingLayer.setContext(context);
			this.pendingLayer.setCurrentTimeUs(Long.MAX_VALUE);
			// addPendingLayer passes false, so layers finished by the asynchronous loader are
			// added without setting green matting here; direct adds get green matting at level 80.
			if(setGreenMatting){
				this.pendingLayer.setGreenMattingType(LSOGreenMattingType.GREEN_MATTING); 
				this.pendingLayer.setGreenMattingLevel(80); 
			} 
			this.pendingLayer.setLooping(true);
            
			this.foregroundLayers.postAddLayer(this.pendingLayer); 
			this.backgroundSetting.set(true); 
			this.handler2.requestRender();
		}else{
			if(l!=null){
				l.onSuccess(null, false); //把错误返回;
			}
		}
	}

	public LSOCamLayer addGifPath(String path) {
		// Gif layers loop and keep their native size unless their pixel area exceeds the
		// composition, the same rule startPendingLayer uses.
		if (running.get()) {
			try {
				LSOAsset asset = new LSOAsset(path);
				if (asset.isGif()) {
					this.setOnAddPathListener(null);
					
					GifLayer2 layer2 = new GifLayer2(asset.gifSource);
					layer2.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth,this.displayHeight); 
					LSOScaleType scaleType=LSOScaleType.ORIGINAL;
					if((layer2.originalWidth*layer2.originalHeight)>(this.viewWidth*this.viewHeight)){
						scaleType=LSOScaleType.VIDEO_SCALE_TYPE;
					}
					layer2.setScaleType(scaleType);
					layer2.setCurrentTimeUs(this.timestampLimit);
					layer2.setLooping(true);
					this.foregroundLayers.postAddLayer(layer2);
					this.handler2.requestRender();
					layer2.onAdded();
					return layer2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LSOLog.e("add gif path error. ", e);
			}
		}
		return null;
	}

	/**
	 * 添加Surface层;
	 */
	public LSOCamLayer addSurfaceLayer(int width, int height, boolean packsize, int index) {
		// Width and height must be positive, otherwise it returns null. Unlike the path-based
		// adds, this does not check running, but it does post to the foreground queue.
		if (width > 0 && height > 0) {
			this.setOnAddPathListener(null);
			SurfaceLayer layer = new SurfaceLayer(width, height,this.handler2);
			layer.setContext(context);
			layer.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth, this.displayHeight);
			layer.setScaleType(LSOScaleType.ORIGINAL); 
			// index -1 appends. Any other value is clamped to at least 0 and remembered, and
			// doProcessFrame moves the layer there after the add is applied; for example, index -3
			// becomes 0.
			if (index == -1) {
				this.foregroundLayers.postAddLayer(layer); 
			} else {
				this.indexedSurfaceLayer = layer;
				this.pendingSurfaceIndex = Math.max(index, 0);
				this.foregroundLayers.postAddLayer(layer);
			}
			if (this.handler2 != null) {
				this.handler2.requestRender();
			}
			layer.onAdded();
			// packsize switches the layer to crop-fill after onAdded, replacing the ORIGINAL scale
			// type set above.
			if (packsize) {
				layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
			}
			return layer;
		} else {
			LSOLog.e("addSurfaceLayer error. width height is " + width + " x " + height);
		}
		return null;
	}

	public LSOCamLayer addNv21Layer(final int width, final int height,final int src_width, final boolean src_isRotate) {
		// Positive sizes only; the layer fills the composition by cropping, and handler2 must
		// already exist, so call this after start().
		if (width > 0 && height > 0) {
			this.setOnAddPathListener(null);
			Nv21Layer layer = new Nv21Layer(width, height, src_width,src_isRotate);
			layer.setContext(context);
			layer.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth, this.displayHeight);
			layer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
			this.foregroundLayers.postAddLayer(layer);
			this.handler2.requestRender();
			layer.onAdded();
			return layer;
		} else {
			LSOLog.e("addNv21Layer error. width height is " + width + " x " + height);
		}
		return null;
	}
	/**
	 * 获得当前画布上的前景图层列表.
	 */
	public List<LSOCamLayer> getOverLayerList() {
		// Filled from the foreground list only when empty. It returns the shared list itself, so
		// callers see later refreshes made by doProcessFrame.
		synchronized(this){
			if(this.overLayerList.isEmpty()){
				this.overLayerList.addAll(this.foregroundLayers.getLayers());
			} 
			return this.overLayerList;
		}
	}

	public void setOverLayList(List<LSOCamLayer> list) {
		synchronized (this) {
			// Null or empty lists are ignored. Any queued message 12 is removed before a new one
			// is sent, so repeated calls between frames leave one pending message, and
			// redrawRequested makes the next pass draw.
			if (list != null && list.size() > 0) {
				this.overLayerList.clear();
				this.overLayerList.addAll(list);
				LandScapeRenderHandler handler = this.handler2;
				if (handler != null) {
					handler.owner.redrawRequested.set(true);
					handler.removeMessages(12);
					handler.sendMessage(handler.obtainMessage(12));
				}
			}
		}
	}

	public final void refillLayerQueues() {
		// Rebuilds the foreground list in overLayerList order after clearing both the live and
		// cache lists; an empty snapshot leaves the list untouched.
		if (this.overLayerList != null) {
			if (this.overLayerList.size() > 0) {
				this.foregroundLayers.getLayers().clear();
				this.foregroundLayers.getCacheLayers().clear();
				for (LSOCamLayer layer : this.overLayerList) {
					this.foregroundLayers.addLayer(layer);
				}
			}
		}
	}

	public final void setLayerPosition(LayerPosition position) {
		if (position != null) {
			this.foregroundLayers.setLayerPosition(position);
		}
	}

	private void notifyWaiters() {
		// notify wakes the start() waiter; it is called on success, on failure and at teardown.
		synchronized (lock) {
			lock.notify();
		}
	}

	public void run() {
		try {
			// Marks a worker as active for start()'s static checks.
			threadReleased.set(false);
			
			this.eglCore = new EglCore(1);
			// The window surface is built from displaySurface. If it is invalid, the context is
			// released and start() is woken and returns false.
			this.surfaceRenderer = new EglWindowSurface(this.eglCore,new Surface(displaySurface));
			this.ready = this.surfaceRenderer.isValid();
			
			if (!this.ready) {
				if (eglCore != null) {
					eglCore.release();
					eglCore = null;
				}
				notifyWaiters();
			} else {
				// The context is made current on this thread before any GL call; the later GL work
				// in this class runs on this thread.
				this.surfaceRenderer.makeCurrent();
				GlViewport.set(this.displayWidth, this.displayHeight);
				GlViewport.reset();
				GlUtils.clearColor(0.0f, 0.0f, 0.0f, 0.0f);

				// The handler is created after Looper.prepare so that it binds to this thread's
				// queue.
				Looper.prepare();
				handler2 = new LandScapeRenderHandler(this,this);
				
				if (!disableSystemCamera) {
					  // Data output requested before start caps the camera rate at 20; for
					  // example, setFrameRate(30) becomes 20.
					  if (this.dataOutRequested.get()) {
		                	if(this.frameRate>20){ 
		                		this.frameRate=20; 
		                	}
		                }  
					  this.cameraLayer = new LiveCameraLayer(this.context,this.handler2,
							  this.viewWidth, this.viewHeight, this.frontCamera,this.frameRate);
					  
					  this.cameraLayer.setCompAndViewSize( this.viewWidth, this.viewHeight, this.displayWidth, this.displayHeight);
					  this.cameraLayer.startPreview();
					  this.cameraLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
					  this.cameraLayer.setContext(context);
					  this.cameraLayer.textureOutListener = this.textureOutListener;
					  this.cameraLayer.setCameraChangedListener(this.cameraChangedListener);
					  // The camera layer joins the foreground list, so it is ordered and drawn
					  // like the other foreground layers.
					  this.foregroundLayers.addLayer(this.cameraLayer);
				}
				
				this.overlayRenderer = new RelativeLayerRenderer(this.displayWidth, this.displayHeight);
				overlayRenderer.init();
				
				// ready and running are set before the notify, so start() returns true with
				// handler2 already in place.
				ready = true;
				this.running.set(true);
				LayerShader.setup();
				LSOLog.d(getClass().getName() + " gles context setup. then start init Layer... comp size : "
						+ viewWidth + " x " + viewHeight);
				notifyWaiters();
				
				// Applies timestampLimit to both lists before any frame is drawn.
				this.backgroundLayers.setTimestampLimit(this.timestampLimit);
				this.foregroundLayers.setTimestampLimit(this.timestampLimit);
				
				frameTimer = new Timer();
				if(disableSystemCamera) {
					this.frameIntervalMs=20;
					this.idleIntervalMs=30; 
				}
				
				// The Timer runs on its own thread, starting at once and repeating every
				// frameIntervalMs.
				frameTimer.schedule(new LiveTimeoutTask(this), 0, this.frameIntervalMs);

				// Blocks until this looper is quit (see quitLooper); then the finally block tears
				// everything down on this thread.
				Looper.loop();
			}
		} catch (Exception e) {
			// start() is woken first, then sendErrorMessage reports code 1200.
			notifyWaiters();
			e.printStackTrace();
			sendErrorMessage( 1200); 
			LSOLog.e(getClass().getName() + " runnable is error!!!", e);
		} finally {
			// Teardown order: layers, overlay and converters are released first, then the window
			// surface and EGL context, then the conversion thread and timer; the static flags are
			// reset last.
			LayerShader.release();
			this.running.set(false);
			if (this.overlayRenderer != null) {
				this.overlayRenderer.release();
				this.overlayRenderer = null;
			} 
			if (this.backgroundLayers != null) {
				this.backgroundLayers.releaseAll();
			}
			if (this.foregroundLayers != null) {
				this.foregroundLayers.releaseAll();
			}
			this.overLayerList.clear();
			
			// The texture-out listener is told its GPU resources are being released and is then
			// dropped.
			if (textureOutListener != null) {
				textureOutListener.onReleaseOnGPU();
				textureOutListener=null;
			}

			this.releaseConverters(); 
			//--------release---- 
			LayerShader.release();
			this.running.set(false);
			
			if (surfaceRenderer != null) {
				surfaceRenderer.release();
				surfaceRenderer = null;
			}
			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}
			//----ImageHandlerThread---- 
			if(this.rgbaHandlerThread!=null){
				this.rgbaHandlerThread.quitSafely();
				this.rgbaHandlerThread=null;
			}
			

			displaySurface = null;
			cameraLayer = null;
			if (frameTimer != null) {
				frameTimer.cancel();
				frameTimer = null;
			} 
			
			// Resets the shared static state so that a later start() on any instance neither waits
			// nor joins.
			threadReleased.set(true); 
			workerThread = null; 
			notifyWaiters();
		}
		LSOLog.d(getClass().getName() + " released... ");
		threadReleased.set(true);
	}

	public boolean start() {
		// Already running: returns true without starting another thread.
		if (running.get()) {
			return true;
		}

		// A previous worker may still be tearing down: wait 30 ms, then poll up to 100 more times
		// at 1 ms, about 130 ms in total.
		if (!threadReleased.get()) {
			LSOLog.e(getClass().getName() + " start. but  is not released.");
			ScaleUtil.sleepMs(30);
		}

		int j = 0;
		while (!threadReleased.get() && j < 100) {
			ScaleUtil.sleepMs(1);
			j++;
		}

		// The flag is forced to true before the join, so later checks do not wait on this worker;
		// the join waits at most 2 s.
		if ( workerThread != null) {
			try {
				threadReleased.set( true);

				workerThread.join(2000);
				workerThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		workerThread = new Thread(this);
		workerThread.start();

		// Waits up to 3 s for run() to notify, then returns ready as it stands at that moment.
		synchronized (lock) {
			try {
				lock.wait(3000);
			} catch (InterruptedException ie) {
				LSOLog.e("Camera Runnable wait out.", ie);
			}
		}
		return ready;
	}

	//=======================================

	/**
	 * 得到 处理后的指定size分辨率的byte数组.
	 * 
	 * @param format 数据类型
	 * @param size 视频分辨率
	 * @param listener 回调
	 * 
	 */
	public void setOnPlayerDataOutListener(LSODataFormatType format,LSODataSizeType size, final OnPlayerDataOutListener listener){
		// Only stages the request. On its next data-out pass, drawFrame releases the old
		// converters, swaps in this listener and rebuilds the buffers for the new size.
		this.dataFormat = format;
		this.dataSize = size;
		this.pendingDataOutListener = listener;
		this.dataOutRequested.set(true);
	}
	/**
	 * 得到当前camera的输出值.
	 */
	public LSOCamLayer getCameraLayer(){
		return this.cameraLayer;
	}

	public void setGreenMattingType(LSOGreenMattingType greenType) {
		
		// The matting calls act only on the camera layer; without one they log an error or do
		// nothing.
		LSOCamLayer layer = this.getCameraLayer();
		if(layer!=null){
			layer.setGreenMattingType(greenType);
		}else{
			LSOLog.e("setGreenMatting error. camera  layer is null");
		}
	}

	public void setGreenMattingProtectRect(float left, float top, float right, float bottom) {
		
		LSOCamLayer layer = this.getCameraLayer();
		if(layer!=null){
			layer.setGreenMattingProtectRect(left, top, right, bottom);
		} 
	}
	
	public void setAIMattingType(LSOAIMattingType aiMattingType) {
		LSOCamLayer layer = this.getCameraLayer();
		if(layer!=null){
			layer.setAIMattingType(aiMattingType);
		}else{
			LSOLog.e("setGreenMatting error. camera  layer is null");
		} 
	}

	public boolean isGreenMatting() {
		LSOCamLayer layer = this.getCameraLayer();
		return (layer !=null && layer.isGreenMatting());
	}

	public LSOGreenMattingType getGreenMattingType() {
		LSOCamLayer layer = this.getCameraLayer();
		if(layer!=null){
			return layer.getMattingType();
		}
		// NONE when there is no camera layer; getAIMattingType below does the same.
		return LSOGreenMattingType.NONE; 
	}

	public LSOAIMattingType getAIMattingType() { 
		LSOCamLayer layer = this.getCameraLayer();
		if(layer!=null){
			return layer.getAIMattingType();
		}
		return LSOAIMattingType.NONE;

	}

	private void cancelTimer(){
		// Cancels and drops the frame timer if one exists.
		if(frameTimer!=null){
			frameTimer.cancel();
			frameTimer=null;
		} 
	}
	 
	/**
	 * 按新的预览尺寸重建摄像头图层, 并保留原有的抠图设置.
	 */
	private void switchCameraLayer() {
		// Runs on every processed frame but acts only when setCameraSize has flagged a rebuild.
		if (this.cameraSwitchRequested.get()) {
			// With the system camera disabled there is no camera layer to rebuild; only the
			// request is cleared.
			if (this.cameraLayer == null) {
				this.cameraSwitchRequested.set(false);
				this.switching = false;
				return;
			}
			
			// The matting type and level are read before the old layer is removed, so the rebuilt
			// camera keeps them; 80 is the default level.
			LSOGreenMattingType type = LSOGreenMattingType.NONE;
			int greenLevel=80;
			if(this.cameraLayer!=null){
				type= this.cameraLayer.getMattingType();
				greenLevel=this.cameraLayer.getGreenMattingLevel();
			}
						
			this.foregroundLayers.removeLayer(this.cameraLayer);
			// Keeps the current facing so the rebuilt camera opens the same side.
			this.frontCamera = this.cameraLayer.isFrontCamera();
			

			this.cameraLayer=null; 
			
			// The context is made current on the window surface before the new layer is built and
			// its preview started.
			if(this.surfaceRenderer!=null){
				this.surfaceRenderer.makeCurrent();
			} 
			 
			this.cameraLayer = new LiveCameraLayer(this.context, this.handler2,
					  this.viewWidth, this.viewHeight, this.frontCamera,this.frameRate);
			this.cameraLayer.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth,this.displayHeight); 
			this.cameraLayer.startPreview();
			this.cameraLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
			this.cameraLayer.setGreenMattingType(type);
			if(type!=LSOGreenMattingType.NONE){
				this.cameraLayer.setGreenMattingLevel(greenLevel);
			}
            this.cameraLayer.applyConfig(); 
			this.cameraLayer.textureOutListener = this.textureOutListener;
			this.cameraLayer.setCameraChangedListener(this.cameraChangedListener);
			this.foregroundLayers.addLayer(this.cameraLayer);

			// Clearing both flags lets drawing resume and lets setCameraSize accept the next size.
			this.cameraSwitchRequested.set(false);
			this.switching = false;

			// Reports the rebuilt camera's preview size.
			if (this.sizeChangedListener != null) {
				this.sizeChangedListener.onCameraSize(this.cameraLayer.cameraWidth, this.cameraLayer.cameraHeight);
			}
		}
	}

	/**
	 * Exposed through getDataOutLock; this class itself never locks on it.
	 */
	private Object dataOutLock=new Object();

	/**
	 * 处理一帧: 更新背景、摄像头和前景图层的队列, 需要时重绘.
	 */
	private void doProcessFrame() {
		// Order matters: sync the queues, resolve the background, rebuild the camera if requested,
		// apply foreground changes and their follow-ups, and only then draw.
		this.resetLayerQueues();
		
		// A pending background video takes priority; otherwise posted background changes are
		// applied, and any change ends the background-setting state.
		if(this.backgroundVideoLayer!=null) {
			this.attachBackgroundVideo();
		}else {
			this.backgroundLayers.processQueues();
			if (this.backgroundLayers.queuesChanged()) {
				this.backgroundSetting.set(false);
			} 
		} 

		this.switchCameraLayer();

		// sendNotifyMessage fires only when processQueues returns true.
		if (this.foregroundLayers.processQueues()){
			this.sendNotifyMessage();
		}

		if (this.pendingSurfaceLayer != null) {
			this.pendingSurfaceLayer.updateFrame();
		} 
		
		//更新队列
		if (this.foregroundLayers.queuesChanged()) {
			// After an applied foreground change: position a waiting surface layer, report a
			// pending green layer to its listener, end the setting state, and refresh the snapshot
			// under the same lock getOverLayerList uses.
			if (this.pendingSurfaceIndex != -1) {
				this.foregroundLayers.setLayerPosition(new LayerPosition(this.indexedSurfaceLayer, this.pendingSurfaceIndex));
				this.pendingSurfaceIndex = -1;
			}
			if (this.pendingLayer != null) {
				this.sendAddPathCompleted(this.pendingLayer);
				this.pendingLayer = null;
			}
			this.backgroundSetting.set(false);
			synchronized (this) {
				this.overLayerList.clear();
				this.overLayerList.addAll(this.foregroundLayers.getLayers());
			}
		}
		
		// Draws in this pass only when a redraw was requested.
		if (this.redrawRequested.get()) {
			this.drawFrame();
			
		}
	}

	/**
	 * 停止并且销毁所有.
	 */
	@Override
	public void release() {
		// Delegates to cancel; the actual teardown happens on the render thread.
		this.cancel();
	}

	public void cancel() {
		// Does nothing before start(), because handler2 is null until run() creates it.
		if (this.handler2 != null) {
			this.handler2.requestReset();
		}
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * 摄像头切换到 前/后
	 */
	public void changeCamera() {
		// Needs a camera layer and a front camera on the device. Both lists are paused and drawing
		// is blocked while the camera switches on the calling thread; afterwards frontCamera is
		// read back from the layer and everything resumes.
		if (this.cameraLayer!=null && isSupportFrontCamera()) {
			this.switching = true;
			this.backgroundLayers.setPaused(true);
			this.foregroundLayers.setPaused(true);
			
			this.cameraLayer.switchCamera();
			this.frontCamera = this.cameraLayer.isFrontCamera();
			
			this.foregroundLayers.setPaused(false);
			this.backgroundLayers.setPaused(false);
			this.switching = false;
		}
	}

	/**
	 * 调整摄像头焦距
	 */
	public void setZoom(int zoom) {
		if(this.cameraLayer!=null){
			this.cameraLayer.setZoomLevel(zoom);
		} 
	}

	/**
	 * 当前zoom
	 */
	public int getZoom() {
		if(this.cameraLayer!=null){
			return this.cameraLayer.getZoomLevel();
		}
		// Returns 1 when there is no camera layer.
		return 1;
	}

	/**
	 * 设置摄像头分辨率大小
	 */
	public void setPreviewSize(LSOCameraSizeType type) {
		// Writes the global size without requesting a rebuild, so unlike setCameraSize it takes
		// effect only when a camera layer is next built.
		CameraSizeConfig.sizeType =type;
	} 
	
	/**
	 * 是否正在运行
	 */
	public boolean isRunning() {
		return this.running.get();
	}

	/**
	 * 闪光灯开关
	 */
	public void changeFlash() {
		if(this.cameraLayer!=null){
			this.cameraLayer.toggleFlash();
		} 
	} 
	
	/**
	 * 设置美颜
	 */
	public void setBeautyLevel(float value) { 
		if(this.cameraLayer!=null){
			this.cameraLayer.setBeautyLevel(value);
		} 
	}

	public void doFocus(int px, int py) {
		if(this.cameraLayer!=null){
			this.cameraLayer.focusAt(px, py);
		} 
	}

	private long drawOneFrameTimeMs = 0;

	public long getDrawOneFrameTimeMS() {
		return this.drawOneFrameTimeMs;
	}
	
	private OnLayerTextureOutListener textureOutListener;
	
	private OnCameraChangedListener cameraChangedListener;
	
	/**
	 * 已绘制的帧计数.
	 */
	private int frameCounter = 0;
	/**
	 * 第一帧的时间(微秒);
	 */
	private long lastTimestampNs = -1;
	/**
	 * 从第一帧开始经过的时间(微秒);
	 */
	private long elapsedSinceLastFrame() {
		// The first call stores the base and returns 0; later calls return the microseconds since
		// then, at millisecond resolution. Example: a first draw at 1,000 ms stores 1,000,000, and
		// a draw at 1,040 ms returns 40,000.
		long prev = lastTimestampNs;
		long cur = ScaleUtil.currentTimeMillis() * 1000;
		if (prev == -1) {
			lastTimestampNs = cur;
			return 0;
		}
		return cur - lastTimestampNs;
	}

	/**
	 * 循环处理Layer的绘制, 不仅仅是录像层
	 */
	private void drawFrame() {
		// Per pass: apply pending list and surface swaps, throttle, draw to the screen, then
		// optionally render and read back the output frame.
		long startTime = ScaleUtil.currentTimeMillis();
		this.resetLayerQueues();
		
		if (this.backgroundVideoLayer != null) {
			this.attachBackgroundVideo();
		} 
		
		// A ready pending surface layer takes the replaced layer's index, or index 0 when nothing
		// is being replaced, and this happens before any throttle check.
		if (this.pendingSurfaceLayer != null && this.pendingSurfaceLayer.isReady()) {
			int pos = 0;
			if (this.replacedSurfaceLayer != null) {
				pos = this.foregroundLayers.getLayers().indexOf(this.replacedSurfaceLayer);
				this.foregroundLayers.getLayers().remove(this.replacedSurfaceLayer);
			}
			this.foregroundLayers.getLayers().add(pos, this.pendingSurfaceLayer);
			this.replacedSurfaceLayer = null;
			this.pendingSurfaceLayer = null;
		}
		
		// Skips when the last draw was under 10 ms ago, during a switch, or with no redraw
		// request; in the first two cases the request stays set for a later pass.
		if (ScaleUtil.currentTimeMillis() - this.lastFrameTime < 10){
			return ;
		}
		
		if(this.switching) {
			return;
		}
		
		if (!this.redrawRequested.get()) {
			return ;
		}
		
		this.lastFrameTime = ScaleUtil.currentTimeMillis(); 
		this.redrawRequested.set(false);
		
		//--------------------------------------------------画画面------------------------------------------
		if(this.surfaceRenderer!=null){
			this.surfaceRenderer.makeCurrent();
			
			
			// Both lists get a time from the same base.
			this.backgroundLayers.setFrameTime(this.elapsedSinceLastFrame());
			this.foregroundLayers.setFrameTime(this.elapsedSinceLastFrame());

			this.backgroundLayers.prepareDraw();
			this.foregroundLayers.prepareDraw();
			
			if (this.overlayRenderer != null && this.overlayEnabled.get()) {
				this.overlayRenderer.updateTexImage();
			}
			GlViewport.set(this.displayWidth, this.displayHeight);
			GlViewport.reset();
			
			// 画面是黑底;
			GlUtils.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
			
			// If beginDraw fails, error 1204 is reported, a reset is requested and the running
			// state is cleared.
			if (!LayerShader.beginDraw(0.0f, 0.0f, 0.0f, 0.0f, 1)) {
				sendErrorMessage(1204);
				cancel();
				this.running.set(false);
				return ;
			}
			
			this.backgroundLayers.draw();
			this.foregroundLayers.draw();
			if (this.overlayRenderer != null && this.overlayEnabled.get()) {
				this.overlayRenderer.draw();
			}
			LayerShader.finishDraw();
			
			this.surfaceRenderer.setPresentationTime(this.elapsedSinceLastFrame());
			this.surfaceRenderer.swapBuffers();
			
			// frameCounter starts at 0. The first drawn frame makes it 1, which is below 5, so it
			// jumps to 40 and that frame skips output; from the second frame on it is above 5 and
			// output runs.
			if (++frameCounter < 5) {
				frameCounter=40;
			} else {
				//----------------在GPU的FBO上读出RGBA----------------
				//是否切换读取?
				if(this.dataOutRequested.get()) {
					// A new data-out request releases the old converters and adopts the staged
					// listener, so the converters below are rebuilt at the new size.
					this.dataOutRequested.set(false);
		            this.releaseConverters();
		            this.dataOutListener = this.pendingDataOutListener;
				}
				
				if(this.dataOutListener!=null) {
					if (this.dataConverter == null) {
						// The width is fixed per data size and the height follows the composition
						// aspect, rounded up to a multiple of 4. Example at 720P: a 1080x1920
						// composition gives 720x1280 with dataHeight 1280, and 1080x2340 gives
						// 720x1560.
						if (this.dataSize == LSODataSizeType.TYPE_720P) {
							this.frameWidth = 720;
							this.frameHeight = viewHeight * 720 / viewWidth;
							this.frameHeight = ScaleUtil.alignTo4Ceil(this.frameHeight);
							this.dataWidth = this.frameWidth;
							this.dataHeight = 1280;
						} else if (this.dataSize == LSODataSizeType.TYPE_1080P) {
							this.frameWidth = 1088;
							this.frameHeight = viewHeight * 1088 / viewWidth;
							this.frameHeight = ScaleUtil.alignTo4Ceil(this.frameHeight);
							this.dataWidth = this.frameWidth;
							this.dataHeight = 1920;
						} else {
							this.frameWidth = 360;
							this.frameHeight = viewHeight * 360 / viewWidth;
							this.frameHeight = ScaleUtil.alignTo4Ceil(this.frameHeight);
							this.dataWidth = this.frameWidth;
							this.dataHeight = 640;
						}
						// A frame height below the output height is raised to it. Example: a
						// 1920x1080 composition at 720P yields 405, rounded up to 408, then raised
						// to 1280.
						if (this.frameHeight < this.dataHeight) {
							this.frameHeight = this.dataHeight;
							LSOLog.e("set output data maybe error.失败, 或许预览不是9:16的分辨率.size:" + this.dataWidth + " x " + this.frameHeight);
						}

						// readBuffer holds one readback at the converter's stride; the Y and
						// chroma planes hold w*h and w*h/2 bytes, and rgbaBuffer holds w*h*4. At
						// 720x1280 that is 921,600, 460,800 and 3,686,400 bytes.
						this.dataConverter = new AfterDrawRenderer(this.frameWidth,this.frameHeight, this.viewWidth, this.viewHeight);
						this.rgbaToNv21Converter = new PboReadBuffer(this.frameWidth, this.frameHeight);
						this.readBuffer = new byte[this.rgbaToNv21Converter.getStride() * this.frameHeight];
						this.yBuffer = new byte[this.dataWidth * this.dataHeight];
						this.uvBuffer = new byte[this.dataWidth * this.dataHeight / 2];
						this.nv21Buffer = new byte[YuvSizeUtil.FrameSize.getSize(this.dataWidth, this.dataHeight,3,2)];
						this.yuv420pBuffer = new byte[YuvSizeUtil.FrameSize.getSize(this.dataWidth, this.dataHeight,3,2)];
						this.rgbaBuffer = new byte[(this.dataWidth * this.dataHeight) << 2];
					} 
					
					// The same layers are rendered again into the offscreen target with
					// drawForOutput, followed by the overlay.
					this.dataConverter.bind();
					// 画面是黑底;
					LayerShader.beginDraw(0.0f, 0.0f, 0.0f, 0.0f, 7);
					
					if (this.backgroundLayers != null) {
						this.backgroundLayers.drawForOutput();
					}
					if (this.foregroundLayers != null) {
						this.foregroundLayers.drawForOutput();
					}
					if (this.overlayRenderer != null && this.overlayEnabled.get()) {
						overlayRenderer.drawFrame();
					}

					LayerShader.finishDraw();
					// 读取显存, 交给转换线程;
					if (!this.dataOutPaused.get()) {
						// Readback is skipped while output is paused or within 10 ms of
						// dataOutLastTime; a successful readInto posts message 0 to the conversion
						// thread, which is created on first use.
						long currentTime = ScaleUtil.currentTimeMillis();
						if (currentTime - this.dataOutLastTime > 10) {
							if(this.rgbaToNv21Converter.readInto(this.readBuffer)){ 
							 if (this.rgbaHandlerThread==null) {
								 this.rgbaHandlerThread= new HandlerThread("RGBAToNV21");
									this.rgbaHandlerThread.start();
									this.rgbaHandler = new LandScapeFrameHandler(this, this.rgbaHandlerThread.getLooper());
								}
								this.rgbaHandler.sendEmptyMessage(0);
							}
						}
					} 
					this.dataConverter.unbind();
				} 
			}
			// Measured only for passes that reached the drawing stage.
			this.drawOneFrameTimeMs = ScaleUtil.currentTimeMillis() - startTime;
		}
	}

	/**
	 * Called on the render thread from drawFrame and from teardown. The byte arrays are kept while
	 * output is paused and dropped otherwise.
	 */
	private void releaseConverters() {
		if (this.dataConverter != null) {
			this.dataConverter.release();
			this.dataConverter = null;
		}
		if (this.rgbaToNv21Converter != null) {
			this.rgbaToNv21Converter.release();
			this.rgbaToNv21Converter = null;
		}
		if (!this.dataOutPaused.get()) {
			this.readBuffer = null;
			this.yBuffer = null;
			this.uvBuffer = null;
			this.nv21Buffer = null;
			this.yuv420pBuffer = null;
			this.rgbaBuffer = null;
		}
	}

	private AtomicBoolean dataOutPaused = new AtomicBoolean(false);

	/**
	 * 暂停/恢复 数据输出.
	 */
	public static AtomicBoolean getDataOutPausedFlag(LSOCameraLiveLandScapeRunnable runnable) {
		// Returns the live flag, so callers pause or resume output by setting it.
		return runnable.dataOutPaused;
	}

	/**
	 * Time of the last readback handoff, set through setDataOutLastTime; -1 until then.
	 */
	private long dataOutLastTime = -1;

    private byte[] readBuffer = null;
    private byte[] yBuffer=null;
    private byte[] uvBuffer=null;
    private byte[] nv21Buffer=null;
    private byte[] yuv420pBuffer=null;
	private byte[] rgbaBuffer=null;

	/**
	 * Active listener; drawFrame replaces it with pendingDataOutListener when a new request is
	 * applied.
	 */
	private OnPlayerDataOutListener dataOutListener =  null;
	private LSODataFormatType dataFormat = LSODataFormatType.NV21;
	private LSODataSizeType dataSize = LSODataSizeType.TYPE_720P;
	/**
	 * Chooses which band of the taller output frame is kept: TOP, BOTTOM (the default) or the
	 * centre.
	 */
	private LSODataAlignType dataAlign = LSODataAlignType.BOTTOM;
	private OnPlayerDataOutListener pendingDataOutListener = null;

	/**
	 * 数据输出对其方式.(高宽缩小后,根据上中下 显示在输出图像上).仅仅是输出值影响.
	 * @param align
	 */
	public void setDataOutAlignType(LSODataAlignType align) {
		this.dataAlign = align;
	}
	
	/**
	 * Crops the readback to dataWidth x dataHeight and converts it into the instance's reused
	 * buffers, returning one of them; the next call overwrites the returned array.
	 */
	public static byte[] buildOutputData(LSOCameraLiveLandScapeRunnable runnable){
		//---PBO读取数据----
		int off = 0;
		int dataWidth = runnable.dataWidth;
		int dataHeight = runnable.dataHeight;
		// Rows skipped: 0 for TOP, frameHeight - dataHeight for BOTTOM, and half of that
		// otherwise. Example with frameHeight 1560, dataHeight 1280 and width 720: BOTTOM skips
		// 280 rows (201,600 pixels, 806,400 bytes), and the centre skips 140 rows.
		int boxResHeight = 0;
		if (runnable.dataAlign == LSODataAlignType.TOP) {
			boxResHeight = 0;
			off = boxResHeight * dataWidth;
		} else if (runnable.dataAlign == LSODataAlignType.BOTTOM) {
			boxResHeight = runnable.frameHeight - dataHeight;
			off = boxResHeight * dataWidth;
		} else {
			boxResHeight = (runnable.frameHeight - dataHeight) / 2;
			off = boxResHeight * dataWidth;
		}
		if (off <= 0) {
			off = 0;
		}

		// The offset is counted in pixels, so it is multiplied by 4 for RGBA bytes.
		ScaleUtil.safeArrayCopy(runnable.readBuffer, off * 4, runnable.rgbaBuffer, 0, (dataWidth * dataHeight) * 4);

		// NV21: RN12 splits the RGBA data into a Y plane and a chroma plane, which are written Y
		// first into nv21Buffer.
		if (runnable.dataFormat == LSODataFormatType.NV21) {
			if (runnable.rgbaBuffer != null && (runnable.dataWidth << 2) > 0) {
				LayerShader.RN12(runnable.rgbaBuffer, runnable.dataWidth << 2, runnable.dataWidth, runnable.dataHeight,runnable.yBuffer, runnable.uvBuffer);
			}
			ScaleUtil.safeArrayCopy(runnable.yBuffer, 0, runnable.nv21Buffer, 0, runnable.dataWidth * runnable.dataHeight); 
			ScaleUtil.safeArrayCopy(runnable.uvBuffer, 0, runnable.nv21Buffer, runnable.dataWidth * runnable.dataHeight, runnable.dataWidth * runnable.dataHeight/2);
			 
			return runnable.nv21Buffer;
		} else if (runnable.dataFormat == LSODataFormatType.NV12) {
			// NV12 uses rgbaToNv12 with the same buffers and the same concatenation, and is
			// returned in nv21Buffer.
			YuvRotateUtil.AexJsonLoader.rgbaToNv12(runnable.rgbaBuffer, runnable.dataWidth << 2, runnable.dataWidth, runnable.dataHeight, runnable.yBuffer, runnable.uvBuffer);
			
			ScaleUtil.safeArrayCopy(runnable.yBuffer, 0, runnable.nv21Buffer, 0, runnable.dataWidth * runnable.dataHeight); 
			ScaleUtil.safeArrayCopy(runnable.uvBuffer, 0, runnable.nv21Buffer, runnable.dataWidth * runnable.dataHeight, runnable.dataWidth * runnable.dataHeight/2);
			return runnable.nv21Buffer;
		} else if (runnable.dataFormat == LSODataFormatType.YUV420P) {
			// YUV420P builds NV12 first, then slice120 writes the planar result into
			// yuv420pBuffer.
			YuvRotateUtil.AexJsonLoader.rgbaToNv12(runnable.rgbaBuffer, runnable.dataWidth << 2, runnable.dataWidth, runnable.dataHeight, runnable.yBuffer, runnable.uvBuffer);
			ScaleUtil.safeArrayCopy(runnable.yBuffer, 0, runnable.nv21Buffer, 0, runnable.dataWidth * runnable.dataHeight); 
			ScaleUtil.safeArrayCopy(runnable.uvBuffer, 0, runnable.nv21Buffer, runnable.dataWidth * runnable.dataHeight, runnable.dataWidth * runnable.dataHeight/2);
			LayerShader.slice120(runnable.nv21Buffer, runnable.dataWidth, runnable.yuv420pBuffer, runnable.dataWidth, runnable.dataWidth, runnable.dataHeight);
			return runnable.yuv420pBuffer;
		} else if (runnable.dataFormat == LSODataFormatType.RGBA){
			ScaleUtil.safeArrayCopy(runnable.rgbaBuffer, 0, runnable.rgbaBuffer, 0, runnable.dataWidth * runnable.dataHeight << 2);
			return runnable.rgbaBuffer;
		}else {
			LSOLog.e("not support this format type:" + runnable.dataFormat + " return rgba");
			ScaleUtil.safeArrayCopy(runnable.rgbaBuffer, 0, runnable.rgbaBuffer, 0, runnable.dataWidth * runnable.dataHeight << 2);
			return runnable.rgbaBuffer;
		} 
	}

	/**
	 * The static helpers below give code outside this class access to private fields and methods;
	 * each one only does the assignment, read or call it wraps.
	 */
	public static long setDataOutLastTime(LSOCameraLiveLandScapeRunnable runnable, long time) {
		runnable.dataOutLastTime = time;
		return time;
	}

	public static LSOCamLayer setPendingLayer(LSOCameraLiveLandScapeRunnable runnable, LSOCamLayer layer) {
		runnable.pendingLayer = layer;
		return layer;
	}

	public static LiveCameraLayer getCameraLayerOf(LSOCameraLiveLandScapeRunnable runnable) {
		return runnable.cameraLayer;
	}

	/**
	 * Adds a layer prepared elsewhere without setting green matting.
	 */
	public static void addPendingLayer(LSOCameraLiveLandScapeRunnable runnable, OnAddPathListener listener) {
		runnable.startPendingLayer(listener, false);
	}

	public static AtomicBoolean getReleasedFlag(){
		return threadReleased;
	}
	
	public static long getLastFrameTime(LSOCameraLiveLandScapeRunnable runnable){
		return runnable.lastFrameTime;
	}
	
	public static Thread clearPauseThread(LSOCameraLiveLandScapeRunnable runnable) { 
		runnable.pauseThread = null;
		return null;
	}
	/**
	 * Quits the calling thread's Looper, so it must run on the render thread; Looper.loop in run()
	 * then returns and teardown begins.
	 */
	public static void quitLooper() {
		Looper.myLooper().quit();
	}
		
	public static int getIdleIntervalMs(LSOCameraLiveLandScapeRunnable runnable) { 
		return runnable.idleIntervalMs;
	}
	
	public static LandScapeRenderHandler getHandler(LSOCameraLiveLandScapeRunnable runnable){
		return runnable.handler2;
	}
	
	public static AtomicBoolean getRunningFlag(LSOCameraLiveLandScapeRunnable runnable){
		return runnable.running;
	}
	public static GreenMattingTask getVideoLoader(LSOCameraLiveLandScapeRunnable runnable){
		return runnable.videoLoader;
	}
	
	public static AtomicBoolean getRedrawFlag(LSOCameraLiveLandScapeRunnable runnable){
		return runnable.redrawRequested;
	}
	
	/**
	 * These entry points run GL work and expect the render thread, where run() made the context
	 * current.
	 */
	public static void processFrame(LSOCameraLiveLandScapeRunnable runnable) {
		runnable.doProcessFrame();
	}
	
	public static void redraw(LSOCameraLiveLandScapeRunnable runnable) {
		runnable.drawFrame();
	}
	
	public static void drawSurface(LSOCameraLiveLandScapeRunnable runnable) { 
		runnable.doDrawSurface();
	}

	public static Object getDataOutLock(LSOCameraLiveLandScapeRunnable runnable) {
		return runnable.dataOutLock;
	}

	public static OnPlayerDataOutListener getDataOutListener(LSOCameraLiveLandScapeRunnable runnable) {
		return runnable.dataOutListener;
	}

	public static LSODataFormatType getDataFormat(LSOCameraLiveLandScapeRunnable runnable) {
		return runnable.dataFormat;
	}
	
	/**
	 * 切换到新设置的显示Surface, 并更新各图层的尺寸.
	 */
	private void doDrawSurface() {
		// Applies a surface staged by setSurface; it returns early unless a change is pending with
		// a texture and a positive display size.
		this.resetLayerQueues();
		
		if (!this.surfaceChanged.get()) {
			return;
		}
		if (this.pendingSurfaceTexture == null) {
			return;
		}
		if (this.pendingDisplayHeight <= 0 || this.pendingDisplayWidth <= 0) { 
			return;
		}
		// A different texture needs a new window surface. On failure the EGL context is released,
		// error 1202 is reported, a reset is requested and the running state is cleared.
		if (pendingSurfaceTexture != this.displaySurface) {
			if (this.surfaceRenderer != null) {
				this.surfaceRenderer.release();
				this.surfaceRenderer = null;
			}
			this.surfaceRenderer = new EglWindowSurface(this.eglCore,new Surface(pendingSurfaceTexture));
			if (!this.surfaceRenderer.isValid()) {
				this.surfaceRenderer.release();
				this.surfaceRenderer = null;
				if (this.eglCore != null) {
					this.eglCore.release();
					this.eglCore = null;
				}
				LSOLog.e(this.getClass().getName() + " build window surface error.");
				sendErrorMessage(1202);
				cancel();
				this.running.set(false);
				return;
			}
			this.displaySurface = pendingSurfaceTexture;
		}
		// 1.拿到pending的宽高 赋值即可;
		this.viewWidth = this.pendingWidth;
		// The sizes are adopted only after the surface is in place.
		this.viewHeight = this.pendingHeight;
	    this.displayWidth = this.pendingDisplayWidth;
		this.displayHeight = this.pendingDisplayHeight; 
		
		this.surfaceRenderer.makeCurrent();
		GlViewport.set(this.displayWidth, this.displayHeight);

		// 黑色填充;
		GlUtils.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GlUtils.clear(GLES20.GL_COLOR_BUFFER_BIT);
		
		// Each list is locked while its layers are resized to the new sizes.
		synchronized (this.foregroundLayers) {
			for (LSOCamLayer layer : this.foregroundLayers.getLayers()) {
				layer.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth, this.displayHeight);
			}
		}
		synchronized (this.backgroundLayers) {
			for (LSOCamLayer layer : this.backgroundLayers.getLayers()) {
				layer.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth, this.displayHeight);
			}
		}
		
		// Cleared last, so setSurface accepts the next change only after this one is fully
		// applied.
		this.surfaceChanged.set(false);
	}

	public void setSurface(int width, int height, SurfaceTexture surface, int pwidth, int pheight) {
		// Accepted only while running, with no change already pending, a non-null surface and
		// positive sizes; identical values are ignored, and in every other case only a log is
		// written.
		if (!this.surfaceChanged.get() && this.running.get()
				&& surface != null && width > 0 && height > 0 && pwidth > 0 && pheight > 0) {
			if (width == this.viewWidth && height == this.viewHeight && pwidth == this.displayWidth && pheight == this.displayHeight && surface == this.displaySurface) {
				LSOLog.d("all value is same  switchCompSurface method not work ");
				return;
			}
			this.pendingSurfaceTexture = surface;
			this.pendingWidth = width;
			this.pendingHeight = height;
			this.pendingDisplayWidth = pwidth;
			this.pendingDisplayHeight = pheight;
			
			this.surfaceChanged.set(true);
			// After staging the values, posts message 5 to the render handler.
			handler2.sendMessage(handler2.obtainMessage(5));
			LSOLog.d("switchCompSurface work . newSurface != this.surface is: " + (pendingSurfaceTexture != this.displaySurface));
			return;
		}
		if (surface == null) {
			LSOLog.e("set surface error.  surfaceTexture is null");
			return;
		}
		LSOLog.d(" switchCompSurface method not work  is Running is:" + this.running.get());
	}

	/**
	 * 设置显示用的Surface及宽高.
	 */
	public void setDisplaySurface(SurfaceTexture surface, int width, int height) {
		// Call this before start(), because run() builds its window surface from this texture; it
		// also clears any staged change.
		this.displaySurface = surface;
		this.displayWidth = width;
		this.displayHeight = height;
		this.surfaceChanged.set(false);
	}

	private void resetLayerQueues() {
		// Runs at the start of every frame pass and every surface change.
		this.backgroundLayers.syncQueues();
		this.foregroundLayers.syncQueues();
	}
	
	public void removeBackGroundLayer(){
		// Removes every background layer and requests a render; handler2 must already exist.
		if(this.backgroundLayers!=null){  
			this.backgroundLayers.removeAll(); 
			this.handler2.requestRender();
		} 
	}  
	
	public void removeLayer(){
		// Clears the foreground list and resets the green-video count, so addGreenFileAsync
		// accepts videos again.
		if(this.foregroundLayers!=null){ 
			this.foregroundLayers.removeAll(); 
			this.nestedVideoCount=0;
			this.handler2.requestRender();
		} 
	}
	 
	/**
	 * 添加滤镜
	 */
	public void setFilter(ShaderFilter filter) {
		if(this.cameraLayer!=null){
			this.cameraLayer.setFilter(filter);
		} 
	}

	public void removeFilter(ShaderFilter filter) {
		if(this.cameraLayer!=null){
			this.cameraLayer.removeFilter(filter);
		} 
	}
	
	public void setRelativeLayout(LSOCamRelativeLayout layout, boolean visiable) {
		// When visible, binds the overlay renderer and enables overlay drawing; when hidden, binds
		// null and disables it. The layout is then sized to the display size.
		if(layout!=null) {
			RelativeLayerRenderer render = null;
			if( visiable ){ 
				this.overlayEnabled.set(true);
				render =this.overlayRenderer;
			}else{
				this.overlayEnabled.set(false); 
			}
			
			layout.bindViewLayer(render);
			layout.invalidate(); 
			ViewGroup.LayoutParams params = layout.getLayoutParams();
			if( params.height!=this.displayHeight || params.width!=this.displayWidth){
				params.height=this.displayHeight;
				params.width=this.displayWidth; 
				layout.setLayoutParams(params);
			}  
		}
	}
	
	public void setLSOCamLayerPosition(LSOCamLayer layer, int pos) {
		// The repositioning is sent to the render thread as message 11 carrying the LayerPosition;
		// it is ignored before start().
		LayerPosition keep = new LayerPosition(layer, pos);
		if (this.handler2 != null) {
			Message msg = this.handler2.obtainMessage(11);
			msg.obj = keep;
			this.handler2.sendMessage(msg); 
		}
	}

	public void removeLayer(final LSOCamLayer layer, final OnRemoveCompletedListener l) {
		// Only while running. Green layers decrement the green-video count, the listener is stored
		// and the removal is posted; a render is requested whether or not the layer was found.
		if (this.running.get()) {
			if(this.foregroundLayers.containsLayer(layer)){
				//绿幕分层或绿幕图片动效才需要减一次.
				if(this.nestedVideoCount>0 && 
						((layer instanceof  GreenMattingLayer)||(layer instanceof  GreenImageLayer))){
					this.nestedVideoCount--;
				}
				this.setOnRemoveCompletedListener(l);
				this.foregroundLayers.postRemoveLayer(layer);	
			} 
			this.handler2.requestRender();
		} 
	}

	/** 
	 * 是否允许所有图层响应触摸.
	 */
	public void setAllLayerTouchEnable(boolean flag){
		allLayerTouchEnabled =flag;
	}

	/**
	 * 得到手指点击处对应的Layer对象
	 */
	public ILayerInterface getTouchPointLayer(float x, float y) {

		// Foreground layers are hit-tested first; the camera layer counts only when the point lies
		// inside its current rectangle and the layer is showing and touchable.
		LSOCamLayer touchLayer = this.foregroundLayers.findLayerAt(x, y);
		if (touchLayer != null) {
			return touchLayer;
		} 
		
		if (this.cameraLayer != null) {
			//只有点击到视频部分,我们才认为是点击到了摄像头.
			LSORect rect = this.cameraLayer.getCurrentRectInView(); 
			if(x >= rect.x && x <= rect.x + rect.width && y >= rect.y && y <= rect.y + rect.height ){
			  if (this.cameraLayer.isShowing() &&  this.cameraLayer.getTouchEnable()) { 
				return this.cameraLayer; 
			  }	 
			} 
		}  
		
		if (this.allLayerTouchEnabled) {
			LSOCamLayer tmpLayer = this.foregroundLayers.findLayerAt(x, y);
			if (tmpLayer != null) {
				return tmpLayer; 
			}
		} 
		return null;
	}

	public void setDisableSystemCamera(){
		this.disableSystemCamera=true;
	}

	public void setOnCameraChangedListener(OnCameraChangedListener listener) {
		// Stored for camera layers built later and forwarded to the current one; the texture-out
		// setter below does the same.
		this.cameraChangedListener = listener;
		if(this.cameraLayer!=null){
			this.cameraLayer.setCameraChangedListener(listener);
		}
	}

	public void setOnCameraLayerTextureOutListener(OnLayerTextureOutListener listener) {
		this.textureOutListener=listener;
		if(this.cameraLayer!=null){
			this.cameraLayer.textureOutListener = listener;
		}
	}
	
	public void setOnCameraSizeChangedListener(OnCameraSizeChangedListener listener){ 
		this.sizeChangedListener=listener;
	}

	public void setFrameRate(int frameRate) {
		// Takes effect when a camera layer is next built; run() caps it at 20 when data output is
		// requested.
		this.frameRate=frameRate;
	}


	/**
	 * 摄像头onPause动作的模拟处理
	 * @param pause
	 */
	public void onActivityPaused(boolean pause) {
		// Pauses both layer lists, waits up to 2 s for any earlier pause or resume task, then runs
		// a stop or flush task on a new thread without waiting for it.
		this.paused.set(pause);
		
		this.backgroundLayers.setPaused(pause);
		this.foregroundLayers.setPaused(pause);
		
		if (this.pauseThread != null) {
			try {
				this.pauseThread.join(2000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			this.pauseThread = null;
		}
		if (pause) {
			this.pauseThread = new Thread(new CameraLiveStopTask(this));
		} else {
			this.pauseThread = new Thread(new CameraLiveFlushTask(this));
		}
		this.pauseThread.start();
	}

	public boolean isBackGroundAdding() {
		return this.backgroundSetting.get();
	}
	
	/**
	 * 设置背景视频.
	 * @param filePath
	 * @param l
	 */
	public void setBackGroundVideoPath(String filePath, float volume,OnSetCompletedListener l) {
		// Refused while another background change is pending, before start, or while a background
		// video is still waiting to attach; each refusal reports false when a listener is given.
		if (this.backgroundSetting.get()) {
			if (l != null) {
				l.onSuccess(false);
			}
			return;
		}
		if (this.running.get() && this.backgroundVideoLayer == null) { 
			BoxMediaInfo info = new VideoMediaInfo(filePath);
			if(info.prepare() && info.hasVideo()){
				this.setOnSetCompletedListener(l);
				// The video is only staged here; doProcessFrame or drawFrame start it and attach
				// it once it is prepared, and then the completion message is sent.
				this.backgroundVideoLayer = new VideoBackGroundLayer(info,this.handler2,volume ); 
	            if(volume>=0){
	            	this.backgroundVolume=volume;
	            }
	            this.handler2.requestRender();
	            return;
			}
			if (l != null) {
				l.onSuccess(false);
			}
			return;
		}
		if (l != null) {
			LSOLog.e("setBackGroundVideoPath error. maybe is setting...");
			l.onSuccess(false);
		}
	}
	/**
	 * 增加背景图片
	 * @param path
	 * @return
	 */
	public  boolean setBackGroundBitmapPath(String path){
		// Refused while a background change is pending, before start, or while a background video
		// is pending; an invalid file also returns false.
		if(this.backgroundSetting.get()){ 
			LSOLog.e("setBackGroundBitmapPath error. is setting...");
			return false;
		}
		if(this.running.get() &&  this.backgroundVideoLayer==null){
		AssetSource asset =new AssetSource(path);
		if(asset.isValid()){
		 // Any previous background layer is posted for removal before the new one is posted.
		 if (this.backgroundLayer != null) {
			 this.backgroundLayers.postRemoveLayer(backgroundLayer);
			 backgroundLayer = null;
		 }
		 this.backgroundLayer=new ImageBackGroundLayer(asset);
		 this.backgroundLayer.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth,this.displayHeight); 
		 this.backgroundLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
		 this.backgroundLayer.setCurrentTimeUs(this.timestampLimit); 
		 this.backgroundLayers.postAddLayer(backgroundLayer); 
		 // Blocks further background changes until doProcessFrame applies the queue.
		 this.backgroundSetting.set(true);
		 this.handler2.requestRender();
		return true;
		}else{
			LSOLog.e("setBackGroundBitmapPath error. file path:" + path);
		} 
		}
		return false;
	}
	 
	public LSOCamLayer getBackGroundLayer() {
		// Returns the committed background layer if there is one, otherwise the pending video
		// layer, or null.
		if(this.backgroundLayer!=null) {
			return this.backgroundLayer;
		}
		return this.backgroundVideoLayer; 
	}
	
	 public MediaPlayer getMediaPlayer() {
		 // The pending background video is checked before the committed background layer.
		 if(this.backgroundVideoLayer!=null) {
		 return this.backgroundVideoLayer.getMediaPlayer();
		 }
		 
		if (this.backgroundLayer!=null && (this.backgroundLayer instanceof VideoBackGroundLayer)) {
			VideoBackGroundLayer layer = (VideoBackGroundLayer) this.backgroundLayer;
			return layer.getMediaPlayer();
		}
		
		return null; 
	}
	 
	private void attachBackgroundVideo(){
		// Started once with the current sizes; later calls only check whether it is ready.
		if(!this.backgroundVideoLayer.isStarted()){
			this.backgroundVideoLayer.setCompAndViewSize(this.viewWidth, this.viewHeight, this.displayWidth,  this.displayHeight);
			this.backgroundVideoLayer.setScaleType(LSOScaleType.CROP_FILL_COMPOSITION);
			this.backgroundVideoLayer.setCurrentTimeUs(this.timestampLimit); 
			this.backgroundVideoLayer.start(); 
		} 
		 
		// Attaches only when both the layer and the global PlayerReadyState report ready: the list
		// is emptied, the video is added with the stored volume, the pending field is cleared and
		// completion is sent.
		if(this.backgroundVideoLayer.isPrepared() && PlayerReadyState.ready.get()){
			this.backgroundLayers.releaseAll();
			this.backgroundLayers.addLayer(this.backgroundVideoLayer); 
			if(this.backgroundVideoLayer.getMediaPlayer()!=null){
			 this.backgroundVideoLayer.setAudioVolume(this.backgroundVolume); 
			}
			this.backgroundLayer=this.backgroundVideoLayer; 
			this.backgroundVideoLayer=null; 
			this.sendSetCompleteMessage();
		}
	} 
	
}

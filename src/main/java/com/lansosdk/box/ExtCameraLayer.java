/*
 * A camera-fed drawing layer. onInitialize opens a CameraSession, starts its preview and builds a
 * CameraController under controllerLock. It then sets a pixel-space projection for the pad and
 * signals frameLock so that awaitFrame can return. On each frame, onUpdateTexture passes the
 * camera's texture to both the layer's transform path and a FilterGroup, and onDrawFrame draws
 * them. The exposure, zoom, focus, flash and beauty methods forward to the controller under
 * controllerLock. While the controller is null (before initialization and after release) they do
 * nothing or return 0 or false.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

import app.filters.ShaderFilter;

/**  
* @ClassName: ExtCameraLayer  
* @Description: 外部摄像头输入层
*/
public class ExtCameraLayer extends Layer{
	/**
	 * Rectangle geometry that the constructor wraps in the TransformFilter used to draw the camera
	 * texture.
	 */
	private final ShaderProgram drawBuffer = new ShaderProgram(ShaderSources.CAMERA_RECTANGLE);
    private CameraSession camera;
    /**
     * Handshake between onInitialize, which sets frameReady and notifies, and awaitFrame, which
     * waits on it. frameReady is volatile so the read after the synchronized block still sees the
     * latest value.
     */
    private Object frameLock = new Object();
    private volatile boolean frameReady = false;
    private int frameCounter = 0;
    
    private ShaderFilter outputFilter = null;  
	private FilterGroup filterGroup;
	private final Context context;
	private boolean frontFacing;
	private boolean paused = false;

	
	/**
	 * Null until onInitialize and after onRelease. Every read or replacement happens under
	 * controllerLock, so callers never act on a controller while changeCamera is swapping it.
	 */
	private CameraController controller=null;
	private Object controllerLock=new Object();
	
    /**
     * The camera is not opened here; onInitialize opens it later, so camera stays null until then.
     */
    public ExtCameraLayer(Context context,boolean frontFacing,int width,int height,ShaderFilter f,DrawPadUpdateMode mode)
    {
        super(width, height,null,mode);
        this.outputFilter = f;
		this.context = context;
        this.frontFacing = frontFacing;
        transformFilter=new TransformFilter(drawBuffer);
        filterGroup=new FilterGroup(width,height,2);
    }
	
    
    /**
     * Read only inside onInitialize, so it must be set before the layer is initialized to take
     * effect.
     */
    private boolean highResPreview=false;
    /**
     *当初始化时false,就设置普通的预览.
     */
    public final void setHighResPreview(boolean highResPreview) {
		this.highResPreview = highResPreview;
	}

    /**
     * Filled in onInitialize with an orthographic projection covering the pad in pixels.
     */
    private float[] projectionMatrix=new float[16];
    
    /** Checks for back-facing camera support */
    public static boolean isSupportBackCamera() {
        // Scans every camera's info for a back-facing one. Any exception during the scan is
        // printed, and the method returns false.
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /** Checks for front-facing camera support */
    public static boolean isSupportFrontCamera() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
	/**
	 *  外部摄像头,是否已经正常打开了
	 */
	public final boolean isCameraReady()
	{
		// A local copy means the null test and isOpened act on the same session, even if onRelease
		// sets the field to null in between.
		CameraSession c = camera;
		return c != null && c.isOpened();
	}
	
	
	/**
	 * 高强度美颜.
	 */
	public void adjustBeautyHigh()
	{
		synchronized (controllerLock) {
			if(controller!=null)
				controller.adjustBeautyHigh();
		}
	}
	/**
	 * 低强度美颜.
	 */
	public void adjustBeautyLow()
	{
		synchronized (controllerLock) {
			if(controller!=null)
				controller.adjustBeautyLow();
		}
	}
	/**
	 * 联系增加曝光度
	 */
	public void adjustExposureHigh()
	{
		synchronized (controllerLock) {
			if(controller!=null)
				controller.adjustExposureHigh();
		}
	}

	/**
	 * 连续减低曝光度
	 */
	public void adjustExposureLow()
	{
		synchronized (controllerLock) {
			if(controller!=null)
				controller.adjustExposureLow();
		}
	}

	
	 @Override
	public final int onInitialize() {

		super.onInitialize();
		
		// The session must be opened before the controller is built, because the controller takes
		// camera.getCamera() and its facing.
		camera = new CameraSession();
		camera.open(context, padWidth, padHeight,frontFacing);
		camera.startPreview();
		 
        // Init the filters.
        setFilter(outputFilter);
		synchronized (controllerLock) {
			controller=new CameraController(context, camera.getCamera(), camera.isFront());
			controller.setViewSize(padWidth, padHeight);
		}
		 
        // Projection spans 0..padWidth by 0..padHeight, and the transform is centred at the pad
        // midpoint in those same pixel units.
        GlMatrixUtils.orthoM(projectionMatrix, 0f, padWidth, 0f, padHeight);
        transformFilter.setPosition(padWidth / 2f, padHeight / 2f);
        
        // For example, a 720x1280 pad gives a 360x640 layer, and that pixel size becomes the
        // transform scale and the filter group's layer size.
        this.layerWidth=padWidth/2;	//x,y缩小1/2.
        this.layerHeight=padHeight/2; 
        transformFilter.setScale(layerWidth, layerHeight);
        applyLayerSize();
        
        transformFilter.setMirror(true, true);	//外部摄像头,需要水平翻转一下.
        
        filterGroup.setLayerSize(layerWidth, layerHeight);

        // With highResPreview the output size is a fixed 1280x720 whatever the pad's shape.
        // Otherwise it is half the pad, for example 360x640 for a 720x1280 pad.
        int w0,h0;
        if(highResPreview){
        	w0=1280; h0=720;
        }else{
        	w0=padWidth/2; h0=padHeight/2;
        }
        setOutputSize(w0, h0);
         
        // This signal comes last, so a thread released from awaitFrame sees the camera, controller
        // and sizes already set up.
        synchronized (frameLock) {
        	frameReady = true;
            frameLock.notify();
        }
        return 0;
	}
	
	@Override
	public final void onUpdateTexture() {
		// The same camera texture feeds the layer's own transform path and the filter group.
		int id=camera.getTextureId();
		setInputTexture(id);	//把当前摄像头数据发送出去.变换大小等.
		filterGroup.drawTexture(id, getDrawMode());//::Layer 变成了多图层混合.所以通过FilterGroup控制
	}
	
	/**
	 * 切换相机.
	 */
	public void changeCamera()
	{
		// The old controller is dropped and a new one is built for the switched camera, so later
		// commands reach the current device. If camera is null, the controller simply stays null.
		synchronized (controllerLock) {
			if(controller!=null){
				controller=null;	
			}
			if(camera!=null)
			{
               camera.switchCamera();
               controller=new CameraController(context, camera.getCamera(), camera.isFront());
               controller.setViewSize(padWidth, padHeight);
			}
		}
	}
	/**
	 * 切换后置摄像头闪光灯.
	 */
	public void changeFlash()
	{
		synchronized (controllerLock) 
		{
			if(controller!=null){
				controller.changeFlash();
			} 
		}
	}
	 
	
	@Override
	public final void onDrawFrame() {
		
		// The transformed texture is drawn only when shouldDraw allows it, while the filter group
		// is drawn on every frame.
		if(shouldDraw()){
		   transformFilter.drawShader(layerTextureId, projectionMatrix,getDrawMode());	//输出到屏幕.
		}
		filterGroup.draw();
	}
	
	
	/**
	 * 聚焦处.
	 * @param x 传递进来的x坐标, 相对于整个view的坐标,并非是float
	 * @param y
	 */
	public void doFocus(int x,int y)
	{
		synchronized (controllerLock) 
		{
			if(controller!=null)
			  controller.doFocus(x,y);
		}
	}
	 
	@Override
	public final void onRelease() {
		super.onRelease();
		// The camera, controller and filter group are cleared under controllerLock, so getCamera
		// and the controller methods see either all of them or none.
		synchronized (controllerLock) 
		{
	        if (camera != null) 
	        {
	        	camera.release();
	        	camera=null;
	        }
			if(controller!=null)
				   controller=null;
    		if(filterGroup!=null){
	    		filterGroup.release();
	    		filterGroup=null;
	    	}    
		}
		LSOLog.d("ExtCameraLayer  released...");
	}
	
	/**
	 * 等待摄像头初始化结束.
	 */
	@Override
	public final boolean awaitFrame() {
		// Because the flag itself is returned, a timeout or an interrupt before onInitialize
		// signals gives false.
		synchronized (frameLock) {
            // The flag stays set once onInitialize has signalled, so a later call returns true at
            // once. Otherwise this waits up to 1000 ms for the signal.
            try {
                if (!frameReady)
                    frameLock.wait(1000);
            } catch (InterruptedException e) {
                // ignore
            }
        }
		return frameReady;
	}
	/**
	 * 闪光灯是否可用.注意: 前置摄像头闪光灯返回是false的.  
	 */
	public boolean flashEnable()
	{
		synchronized (controllerLock) 
		{
			if(controller!=null)
			   return controller.isFlashEnable();
			else
				return false;
		}
	}
    @Override
	public final void onStop() {
        // Only stops the session; the session object stays until onRelease frees it.
        if (camera != null) {
            camera.stop();
        }
    }	  
    
    
    public Camera getCamera()
    {
   		// The lock is needed because onRelease sets camera to null while holding the same lock.
   		synchronized (controllerLock) {
			  if(camera!=null)
				  return camera.getCamera();
			  else
				  return null;
		}
    }
	/**
	 * 返回摄像头的最大的透光值.
	 */
	public int getMaxExposure(){
		synchronized (controllerLock) {
			if(controller!=null)
				return controller.getMaxExposure();
			else
				return 0;
		} 
	}
	/**
	 * 返回当前最小透光值.
	 */
	public int getMinExposure(){
		synchronized (controllerLock) {
			if(controller!=null)
				return controller.getMinExposure();
			else
				return 0;
		} 
	}

	/**
	 * 当前预览的高度.
	 */
	public int getPreviewHeight() {
		// Read without the lock; 0 means there is no session, either before onInitialize or after
		// onRelease.
		if(camera!=null){
			return camera.previewHeight;
		}else{
			return 0;
		}
	}
	/**
	 * 当前预览的宽度.
	 */
	public int getPreviewWidth() {
		if(camera!=null){
			return camera.previewWidth;
		}else{
			return 0;
		}
	}
	/**
	 * 返回当前的焦距. 如果相机没有准备好, 返回0
	 */
	public int getZoom(){
		synchronized (controllerLock) {
			if(controller!=null)
				return controller.getZoom();
			else
				return 0;
		} 
	}
	@Override
	public final boolean isExternalSource() {
		return true;
	}

	@Override
	public final boolean isLooping() {
		return false;
	}
	/**
	 * 闪光灯是否打开.
	 */
	public boolean isFlashEnable() {
		synchronized (controllerLock) {
			if(controller!=null)
				  return controller.isFlashEnable();
			else
				return false;
		} 
	}
	 
	/**
	 * 是否前置摄像头.否就是后置
	 */
	public boolean isFront() {
		if(camera!=null){
			return camera.isFront();
		}else{
			return false;
		}
	}
	/**
	 * 是否处于预览的状态中.
	 */
	public boolean isPreviewing() {
		if(camera!=null){
			return camera.isPreviewing();
		}else{
			return false;
		}
	}
	 
	
	 
	/**
	 * 是否可以缩放
	 */
	public boolean isZoomSupported(){
		synchronized (controllerLock) {
			if(controller!=null)
				  return controller.isZoomSupported();
			else
				return false;
		} 
	}
	@Override
	public final void onPause() {
		paused=true;
	}
	@Override
	public final void onResume() {
		paused=false;
	}
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if(filterGroup!=null)
			filterGroup.destroy();
	}
	/**
	 * 恢复透光值.
	 */
	public void resetExposureValue(){
		synchronized (controllerLock) {
			if(controller!=null)
				controller.resetExposureValue();
		} 
	}
	/**
	 * 设置美颜的亮度
	 */
	public void setBeautyBrightness(int value)
	{
		// Forwards to the controller's setExposureValue, so it has the same effect as
		// setExposureValue below.
		synchronized (controllerLock) {
			if(controller!=null)
				controller.setExposureValue(value);
		}
	}
	
	
	/**
	 * 设置偏移值.
	 */
	public void setExposureValue(int value){
		synchronized (controllerLock) {
			if(controller!=null)
				controller.setExposureValue(value);
		} 
	}
	public void setOnEXTCameraOutDrawListener(OnEXTCameraOutDrawListener cb) {
		// A listener passed before onInitialize, while camera is still null, is not stored
		// anywhere.
		if(camera!=null){
			camera.setOnEXTCameraOutDrawListener(cb);
		}	
	}
	
	 /**
     * 设置缩放比例.
     * @param scale
     */
	@Override
    public void setScale(float scale ) {
		if(transformFilter!=null){
	    	// Scales the base layer size set in onInitialize; for example, 360x640 with scale 1.5
	    	// gives 540x960.
	    	transformFilter.setScale(layerWidth*scale,layerHeight*scale);
		}
    }
	
    /**
     * 设置缩放比例,在宽和高度方向上.
     * @param scaleW
     * @param scaleH
     */
	@Override
    public void setScale(float scaleW ,float scaleH) {
		if(transformFilter!=null){
			transformFilter.setScale(layerWidth*scaleW, layerHeight*scaleH);
		}
    }
	
	/**
	 * 变焦操作(在支持的情况下)
	 * @param value 变焦大小.
	 */
	public void setZoom(int value){
		synchronized (controllerLock) {
			if(controller!=null)
				controller.setZoom(value);
		} 
	}

	/**
	 * 是否支持点击聚焦
	 */
	public boolean supportFocus(){
		synchronized (controllerLock) {
			if(controller!=null)
				  return controller.supportFocus();
			else
				return false;
		} 
	} 

}

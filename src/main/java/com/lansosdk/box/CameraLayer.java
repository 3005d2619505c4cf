/*
 * Shows the live camera preview as a layer. onCreate opens the camera session, builds a controller
 * for focus, exposure, zoom, flash and beauty settings, and sets up the projection and transform.
 * Each frame, onUpdate takes the session's texture and feeds it to the layer, to a group of
 * sub-layers and to a slide manager, and onDraw then draws all three. Swipe-style filter switching
 * keeps two temporary slide layers, one per direction, that preview the next or previous filter
 * from a list until the swipe is committed or cancelled. controllerLock guards the controller
 * against concurrent release or camera switching, and readyLock lets waitForFrame block until
 * onCreate has finished.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

import app.filters.ShaderFilter;

import java.util.List;

/**
 * 一个摄像头数据图层.
 */
public class CameraLayer extends Layer {

    public Context mContext;
    private Object readyLock = new Object();

    private final ShaderProgram vertexBuffer = new ShaderProgram(ShaderSources.VERTICES);

    /**
     * Set at the end of onCreate under readyLock and read by waitForFrame.
     */
    private volatile boolean ready = false;

    private ShaderFilter filter = null;

    private CameraSession cameraSession;
    private CameraController cameraController = null;
    /**
     * Guards cameraController, and cameraSession during release and switching; every controller
     * call goes through it, so release or changeCamera cannot swap the controller mid-call.
     */
    private Object controllerLock = new Object();

    private FilterGroup subLayerGroup;

    private boolean highResolution=false;  //是否输出1280x720的画面.

    /**
     * Set by onActivate and cleared by onDeactivate; onDraw chooses its path from it.
     */
    private boolean mirrored = false;

    /**
     * Orthographic projection over the layer size, filled in onCreate.
     */
    private float[] projectionMatrix = new float[16];

    public CameraLayer(Context context, boolean front, int width, int height, ShaderFilter filter,DrawPadUpdateMode updateMode) {
        super(width, height, null, updateMode );
        this.filter = filter;
        this.mContext = context;

        this.transform = new TransformFilter(vertexBuffer);
        // The camera is only described here; it is opened in onCreate.
        this.cameraSession = new CameraSession(mContext, front, width, height);
        this.subLayerGroup = new FilterGroup(width, height, 2);
        this.slideManager = new SlideLayerManager(width, height);

    }

    /**
     * 此摄像头现在是否是开启的状态.
     *
     * @return 是 否
     */
    public final boolean isOpened() {
        return cameraSession.isOpen();
    }

    /**
     * 打开摄像头并初始化图层.
     */
    @Override
    public final int onCreate() {
        super.onCreate();

        // The session must be opened before the controller is built, because the controller is
        // bound to the session's camera object.
        cameraSession.open();
        setFilter(filter);
        
        synchronized (controllerLock) {
            cameraController =new CameraController(mContext, cameraSession.getCamera(), cameraSession.isFront());
            cameraController.setPreviewSize(layerWidth, layerHeight);
        }

        GlMatrixUtils.setOrtho2D(projectionMatrix, 0,
                layerWidth, 0,
                layerHeight);

        // The transform is centred in the layer with half-size extents, e.g. a 720x1280 layer
        // gives position (360, 640) and scale (360, 640); baseWidth and baseHeight keep these
        // values for setScale.
        transform.setPosition(layerWidth / 2f, layerHeight / 2f);

        baseWidth = layerWidth / 2;
        baseHeight = layerHeight / 2;

        transform.setScale(baseWidth, baseHeight);
        updateViewport();
        this.subLayerGroup.setSize(baseWidth, baseHeight);
        this.slideManager.setSize(baseWidth, baseHeight);

        // highResolution is read only here, so setOrientation must run before onCreate to affect
        // the output size; otherwise output is half the layer, e.g. 360x640 for 720x1280.
        if (highResolution) {
            setOutputSize(1280, 720);
        } else {
            setOutputSize(layerWidth / 2, layerHeight / 2);  //使用1/2
        }

        // Signals waitForFrame only after every setup step above has finished.
        synchronized (readyLock) {
            ready = true;
            readyLock.notify();
        }
        return 0;
    }

    /**
     * 把摄像头纹理设置到图层, 子图层和滑动图层.
     */
    @Override
    public final void onUpdate() {
        // The session's texture id is fetched every frame and shared by the main layer, the
        // sub-layer group and the slide manager.
        int textureId = cameraSession.getTextureId();
        setTextureId(textureId);
        subLayerGroup.setInputTexture(textureId, getOutputTexture());
        slideManager.setTextureId(textureId);
    }

    @Override
    public final void onFrameEnd() {

    }

    /**
     * 绘制到当前变换矩阵最终纹理到最终的FBO缓冲区。
     * @hide
     */
    @Override
    public final void onDraw() {
        // When mirrored is set, the transform is drawn unflipped and the sub-layers and slide
        // layers are disabled; otherwise the viewport is prepared and both are enabled again.
        if (mirrored) {
            transform.setFlip(false, false);
            subLayerGroup.disable();
            slideManager.disable();
        } else {
            transform.prepareViewport();
            subLayerGroup.enable();
            slideManager.enable();
        }

        // The main texture is drawn only once the base layer reports ready, while sub-layers and
        // slide layers still draw afterwards.
        if (isReady()) {
            int textureId = getOutputTexture();
            transform.drawTextureAt(inputTexture, projectionMatrix, textureId);
        }

        subLayerGroup.draw();

        slideManager.draw();
    }

    @Override
    public final void onRelease() {
        super.onRelease();
        // Release runs under controllerLock so no controller call can run while the session is
        // being released; after this, the null-checked getters return their defaults.
        synchronized (controllerLock) {
            if (cameraSession != null) {
                cameraSession.release();
                cameraSession = null;
            }

            if(cameraController != null){
                cameraController = null;
            }

            if (subLayerGroup != null) {
                subLayerGroup.release();
                subLayerGroup = null;
            }

            // Both slide layers are released through the manager and dropped.
            if (slideManager != null) {
                slideManager.releaseSlideLayer(slideRightLayer);
                slideManager.releaseSlideLayer(slideLeftLayer);
                slideRightLayer = null;
                slideLeftLayer = null;
            }
        }

        LSOLog.d("CameraLayer  released...");
    }

    @Override
    public final void onActivate() {
        mirrored = true;
    }

    @Override
    public final void onDeactivate() {
        mirrored = false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.subLayerGroup != null) {
            this.subLayerGroup.stop();
        }
        if (this.slideManager != null) {
            this.slideManager.stop();
        }
    }

    /**
     * 返回true, 总是实时的, 它不依赖显示时间， 它总是拥有这新帧数据.
     *
     * @return true
     */
    @Override
    public final boolean isRealtime() {
        return true;
    }

    /**
     * 返回false, 这个将随屏幕更新而自动刷新。
     */
    @Override
    public final boolean isManualUpdate() {
        return false;
    }

    /**
     * Rotation goes straight to the session, while the resolution choice only takes effect in
     * onCreate.
     */
    public final void setOrientation(int displayRotation, boolean highRes) {
        this.cameraSession.setDisplayRotation(displayRotation);
        this.highResolution = highRes;

    }

    /**
     * 添加一个图层到这个摄像头上.
     * @return 新建的子图层.
     */
    public SubLayer addSubLayer() {
        // Returns null once the session or the group has been released.
        if (cameraSession != null && subLayerGroup != null) {
            return this.subLayerGroup.createSubLayer();
        }
        return null;
    }

    /**
     * 添加一个共享的子图层.
     * @param shared true 使用图层自身的滤镜, false 使用空滤镜.
     * @return subLayer.
     */
    public SubLayer addSubLayerShareMainFilter(boolean shared) {
        if (cameraSession != null && subLayerGroup != null) {
            return this.subLayerGroup.createSubLayerShared(shared);
        }
        return null;
    }

    /**
     * 删除这个子图层
     * @see SubLayer
     * @param layer 图层
     */
    public void removeSubLayer(SubLayer layer) {
        if (layer != null && subLayerGroup != null) {
            this.subLayerGroup.removeSubLayer(layer);
        }
    }

    /**
     * 移除所有子图层.
     */
    public void removeAllSubLayer() {
        if (this.subLayerGroup != null) {
            this.subLayerGroup.removeAllSubLayers();
        }
    }

    //===================================================================
    //============================================================滑动图层实现
    private int slideIndex = -1;
    private List<ShaderFilter> slideFilters;

    /**
     * Swiping is enabled only when a non-empty filter list is set.
     */
    public boolean isSlideFilterEnable() {
        boolean ret = false;
        if (slideFilters != null && slideFilters.size() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Stores the caller's list itself; empty or null input clears the previously stored list in
     * place instead of replacing it. The index is reset to -1, so the next step forward lands on
     * entry 0 and a step back lands on the last entry.
     */
    public void setSlideFilterArray(List<ShaderFilter> filters) {
        if (filters != null && filters.size() > 0) {
            slideFilters = filters;
        } else {
            if (slideFilters != null) {
                slideFilters.clear();
            }
        }
        slideIndex = -1;
    }

    /**
     * Advances the index with wrap-around, e.g. with 3 filters index 2 goes to 3 and wraps to 0,
     * and the initial -1 goes to 0.
     */
    private ShaderFilter nextSlideFilter() {
        if (slideFilters != null) {
            slideIndex++;
            if (slideIndex > slideFilters.size() - 1 || slideIndex < 0) {
                slideIndex = 0;
            }
            return slideFilters.get(slideIndex);
        }
        return null;
    }


    /**
     * Steps the index back with wrap-around, e.g. with 3 filters the initial -1 goes to -2 and
     * wraps to 2, and 0 goes to -1 and wraps to 2.
     */
    private ShaderFilter previousSlideFilter() {
        if (slideFilters != null) {
            --slideIndex;
            if (slideIndex > slideFilters.size() - 1 || slideIndex < 0) {
                slideIndex = slideFilters.size() - 1;
            }
            return slideFilters.get(slideIndex);
        }
        return null;
    }

    private SlideLayerManager slideManager;
    private SlideLayer slideLeftLayer, slideRightLayer;

    /**
     * The left slide layer is created on the first call of a swipe, with the layer's size and
     * position and the next filter; later calls only move its visible edge. A rate outside 0..1 is
     * ignored, and here the rate is passed as the first bound of setVisibleRect.
     */
    public void slideFilterToLeft(float rate) {
        if (isSlideFilterEnable()) {
            if (slideLeftLayer == null) {
                slideLeftLayer = slideManager.createSlideLayer(new ShaderProgram(ShaderSources.VERTICES));
                slideLeftLayer.setScaledValue(getLayerWidth(), getLayerHeight());
                slideLeftLayer.setPosition(getPositionX(), getPositionY());
                slideLeftLayer.switchFilterTo(nextSlideFilter());
            }

            if (slideLeftLayer != null) {
                if (rate >= 0 && rate <= 1) {
                    slideLeftLayer.setVisibleRect(rate, 1, 0, 1);
                }
            }


        }
    }

    /**
     * Commits a swipe: the filter at the current index, if any, becomes the layer's filter, and
     * both slide layers are released whichever direction was used. Returns that filter, or null
     * when the index is out of range.
     */
    public ShaderFilter didSlideFilter() {
        ShaderFilter filter = (slideFilters != null && slideIndex >= 0 && slideIndex < slideFilters.size())
                ? slideFilters.get(slideIndex) : null;
        if (filter != null) {
            this.switchFilterTo(filter);
        }
        slideManager.releaseSlideLayer(slideRightLayer);
        slideManager.releaseSlideLayer(slideLeftLayer);
        slideLeftLayer = null;
        slideRightLayer = null;
        return filter;
    }

    /**
     * Mirror of slideFilterToLeft: the right slide layer starts with the previous filter, and the
     * rate is passed as the second bound of setVisibleRect.
     */
    public void slideFilterToRight(float rate) {
        if (isSlideFilterEnable()) {
            if (slideRightLayer == null) {
                slideRightLayer = slideManager.createSlideLayer(new ShaderProgram(ShaderSources.VERTICES));
                slideRightLayer.setScaledValue(getLayerWidth(), getLayerHeight());
                slideRightLayer.setPosition(getPositionX(), getPositionY());
                slideRightLayer.switchFilterTo(previousSlideFilter());
            }
            if (slideRightLayer != null) {
                if (rate >= 0 && rate <= 1) {
                    slideRightLayer.setVisibleRect(0, rate, 0, 1);
                }
            }
        }
    }

    /**
     * Undoes the index step of the aborted swipe. An active right slide had moved back, so this
     * moves forward; otherwise this moves back to undo a left slide's step forward.
     */
    public void cancelSlideFilter() {
        if (slideRightLayer != null) {
            nextSlideFilter();
        } else {
            previousSlideFilter();
        }

        slideManager.releaseSlideLayer(slideRightLayer);
        slideManager.releaseSlideLayer(slideLeftLayer);
        slideRightLayer = null;
        slideLeftLayer = null;
    }

    /**
     * Scale factors multiply the half-size base from onCreate, e.g. base 360x640 with factor 2
     * gives extents 720x1280.
     */
    @Override
    public void setScale(float factorX, float factorY) {
        if (transform != null) {
            transform.setScale(baseWidth * factorX, baseHeight * factorY);
        }
    }

    @Override
    public void setScale(float factor) {
        if (transform != null) {
            transform.setScale(baseWidth * factor, baseHeight * factor);
        }
    }

    public void doFocus(int x, int y) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.focusAt(x, y);
            }
        }
    }

    public void adjustExposureHigh() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.increaseExposure();
            }
        }
    }

    public void adjustExposureLow() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.decreaseExposure();
            }
        }
    }

    public void resetExposureValue() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.resetExposure();
            }
        }
    }

    public void setExposureValue(int value) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.setBrightness(value);
            }
        }
    }

    /**
     * Unless onCreate has already run, waits at most 1000 ms for it. Returns true once it has run,
     * and interruption is ignored.
     */
    @Override
    public final boolean waitForFrame() {
        synchronized (readyLock) {
            try {
                if (!ready) readyLock.wait(1000);
            } catch (InterruptedException ie) {
                // ignore
            }
        }
        return ready;
    }

    public int getPreviewWidth() {
        return cameraSession != null ? cameraSession.getPreviewWidth() : 0;
    }

    public int getPreviewHeight() {
        return cameraSession != null ? cameraSession.getPreviewHeight() : 0;
    }

    public boolean isFront() {
        return cameraSession != null ? cameraSession.isFront() : false;
    }

    public final boolean isSwitchable() {
        return cameraSession.isSwitchable();
    }

    public void adjustBeautyLow() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.decreaseBeauty();
            }
        }
    }

    public void adjustBeautyHigh() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.increaseBeauty();
            }
        }
    }

    public void setBeautyBrightness(int value) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.setBrightness(value);
            }
        }
    }

    /**
     * 当调用摄像头MainActivity* 暂停的时候调用这个.
     */
    public void stopPreview() {

    }

    /**
     * 当调用摄像头MainActivity* 恢复的时候调用这个.
     */
    public void startPreview() {

    }

    public void changeFlash() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.toggleFlash();
            }
        }
    }

    public boolean flashEnable() {
        synchronized (controllerLock) {
            return cameraController != null ? cameraController.isFlashSupported() : false;
        }
    }

    public int getMaxExposure() {
        synchronized (controllerLock) {
            return cameraController != null ? cameraController.getMaxExposure() : 0;
        }
    }

    public int getMinExposure() {
        synchronized (controllerLock) {
            return cameraController != null ? cameraController.getMinExposure() : 0;
        }
    }

    public boolean isFlashEnable() {
        synchronized (controllerLock) {
            return cameraController != null ? cameraController.isFlashSupported() : false;
        }
    }

    public  boolean isPreviewing() {
       return cameraSession!=null ? cameraSession.isPreviewing() : false;
    }

    public boolean supportFocus() {
        synchronized (controllerLock) {
            return cameraController != null ? cameraController.isFocusSupported() : false;
        }
    }

    public void setZoom(int value) {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController.setZoom(value);
            }
        }
    }

    public int getZoom() {
        synchronized (controllerLock) {
            return cameraController != null ? cameraController.getZoom() : 0;
        }
    }

    public boolean isZoomSupported() {
        synchronized (controllerLock) {
            return cameraController != null ? cameraController.isZoomSupported() : false;
        }
    }

    /**
     * Drops the old controller, switches the session to the other camera and binds a fresh
     * controller to it with the same preview size, all under controllerLock so other controller
     * calls wait until the new one is set up.
     */
    public void changeCamera() {
        synchronized (controllerLock) {
            if (cameraController != null) {
                cameraController = null;
            }

            if (cameraSession != null) {

                cameraSession.switchCamera();
                cameraController = new CameraController(mContext, cameraSession.getCamera(), cameraSession.isFront());
                cameraController.setPreviewSize(layerWidth, layerHeight);
            }

        }
    }

    /**
     * Scans every camera reported by the legacy Camera API for a back-facing one; any exception is
     * printed and treated as no back camera.
     */
    public static boolean isSupportBackCamera() {

        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same scan as isSupportBackCamera, looking for a front-facing camera instead.
     */
    public static boolean isSupportFrontCamera() {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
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
     * Returns the session's current camera, which changes after changeCamera, or null after
     * release.
     */
    public android.hardware.Camera getCamera(){
        synchronized (controllerLock) {
            return cameraSession != null ? cameraSession.getCamera() : null;
        }
    }
}

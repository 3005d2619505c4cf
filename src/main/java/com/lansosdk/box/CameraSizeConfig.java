/*
 * A layer whose pixels come from a camera. The constructor builds a CameraSource from the
 * composition size and registers that source's width and height as the layer size. start opens the
 * camera and builds a CameraPreview on it, and each drawFBO hands the camera texture id to the
 * parent draw. The preview is created, replaced and released only while holding cameraLock. It is
 * rebuilt after each switch or restart because it is constructed from the current camera and
 * camera id. The application context lives in a static field that all instances share.
 */
package com.lansosdk.box;

import android.content.Context;

/**
 * 使用摄像头数据画面的图层.
 */
public final class CameraSizeConfig extends LSOCamLayer {
    private static Context appContext;
    public static LSOCameraSizeType sizeType = LSOCameraSizeType.TYPE_720P;
    private Object previewLock = new Object();
    private CameraPreview preview;

    private volatile boolean recording=false;
    private CameraSource cameraSource;
    private Object cameraLock =new Object();
    private boolean mirrored;
    /**
     * 构造一个图层.
     *
     * @param context     本Layer绑定的Context
     */
    public CameraSizeConfig(Context context, boolean real, int compWidth, int compHeight) {
        super(8);
        mirrored = false;

        // Static, so the context of the most recently constructed layer is the one every later
        // start, switch or restart passes to CameraPreview.
        CameraSizeConfig.appContext = context;
        cameraSource =new CameraSource(context, real,compWidth , compHeight);
        int scaleWidth = cameraSource.getWidth();
        int scaleHeight = cameraSource.getHeight();

        // No source object is given here, and Long.MAX_VALUE is passed as the duration, so no
        // finite end is set by this layer.
        setSource(null, scaleWidth, scaleHeight, Long.MAX_VALUE);

        LSOLog.d("camera layer size is :" + scaleWidth + " x " + scaleHeight);
    }

    /**
     * Writes the shared static FrameRateConfig.frameRate, so it affects every reader of that field
     * and not only this layer.
     */
    public static void setDefaultFps()
    {
        FrameRateConfig.frameRate = 30;
    }

    @Override
    public int start(){
        // The parent start runs first. The camera must then be open before CameraPreview is built
        // from getCamera and getCameraId.
        super.start();

        cameraSource.open();

        synchronized (cameraLock) {
            preview = new CameraPreview(appContext, cameraSource.getCamera(), cameraSource.getCameraId());
            preview.setCompositionSize(compWidth, compHeight);
        }
        setScaleType(LSOScaleType.FILL_COMPOSITION);


        return 0;
    }

    /**
     * Does nothing while no preview exists, for example after stopCamera, release or a restart
     * with no camera source.
     */
    public void processFrame(int delta) {
        synchronized (cameraLock) {
            if(preview!=null){
                preview.processFrame(delta);
            }
        }
    }
    public void setFocus(int x, int y)
    {
        synchronized (cameraLock) {
            if(preview!=null)
            {
                preview.setFocus(x,y);
            }
        }
    }

    @Override
    public void drawFBO() {
         // Before each parent draw, the current camera texture is set as the last filter output,
         // so the parent draws from the camera frame.
         setLastFilterId(cameraSource.getTextureId());
         super.drawFBO();
    }


    @Override
    public void release() {
        // The parent resources go first. Then, under cameraLock, the camera source and preview are
        // released and nulled, so processFrame, setFocus and getFrameCount become no-ops.
        super.release();
        synchronized (cameraLock) {
            if (cameraSource != null) {
                cameraSource.release();

                cameraSource =null;
            }
            if (preview != null) {
                preview.release();
                preview = null;
            }
        }

        LSOLog.d("CameraLayer  released...");
    }
    /**
     * Both this and isFrontFacing return false once cameraSource has been released.
     */
    public boolean isFlipped() {
        return cameraSource != null && cameraSource.isFlipped();
    }
    public boolean isCameraOpened() {
        if (cameraSource != null) {
            return cameraSource.isOpened();
        } else {
            return false;
        }
    }

    /**
     * Stops the camera but keeps cameraSource for a later restart. The preview is dropped, and
     * only restartCamera or switchCamera builds a new one.
     */
    public void stopCamera() {
        synchronized (cameraLock) {
            if (cameraSource != null) {
                cameraSource.stop();
                if (preview != null) {
                    preview.release();
                    preview = null;
                }
            }
        }
    }
    /**
     * Returns whatever cameraSource.switchCamera returns, and returns true without doing anything
     * when there is no camera source. The old preview is released before a new one is built on the
     * switched camera.
     */
    public boolean switchCamera() {
        synchronized (cameraLock) {
            if (cameraSource != null) {
                boolean flipped = cameraSource.switchCamera();
                if (preview != null) {
                    preview.release();
                    preview = null;

                }
                preview = new CameraPreview(appContext, cameraSource.getCamera(), cameraSource.getCameraId());
                preview.setCompositionSize(compWidth, compHeight);
                return flipped;
            } else {
                return true;
            }
        }
    }
    public boolean isFrontFacing() {
        return  cameraSource != null && cameraSource.isFrontCamera();
    }
    /**
     * Releases the preview before restarting the source and builds a fresh one afterwards. When
     * cameraSource is null, the preview stays null.
     */
    public void restartCamera() {
        synchronized (cameraLock){

            if (preview != null) {
                preview.release();
                preview = null;

            }
            if (cameraSource != null) {
                cameraSource.restart();
                preview = new CameraPreview(appContext, cameraSource.getCamera(), cameraSource.getCameraId());
                preview.setCompositionSize(compWidth, compHeight);
            }
        }
    }

    /**
     * Unlike stopCamera, the preview object is kept, so getFrameCount and processFrame still reach
     * it.
     */
    public void stopPreview() {
        synchronized (cameraLock){
            if (preview != null) {
                preview.stop();
            }
        }
    }
    /**
     * Returns 0 when no preview exists.
     */
    public int getFrameCount()
    {
        synchronized (cameraLock){
            if(preview !=null){
                return preview.getFrameCount();
            }else{
                return  0;
            }
        }
    }


}

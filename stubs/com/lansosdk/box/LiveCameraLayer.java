// Stand-in for the video SDK's live camera layer (its renderer is not in the tree): the device camera through
// CameraSource as a camera layer (type 8: green matting allowed), with preview pause, switch, zoom, flash and
// touch focus on android.hardware.Camera; each camera frame tells the render thread.
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

public final class LiveCameraLayer extends Layer {
    private final Context appContext;
    private final FrameAvailableListener frameListener;
    private final int frameRate;
    private final CameraSource cameraSource;
    private CameraPreview preview;
    private OnCameraChangedListener cameraChangedListener;
    private boolean previewPaused;
    public int cameraWidth;
    public int cameraHeight;
    public OnLayerTextureOutListener textureOutListener;

    public LiveCameraLayer(Context context, FrameAvailableListener frameListener, int width, int height,
                           boolean frontCamera, int frameRate) {
        super(8);
        this.appContext = context;
        this.frameListener = frameListener;
        this.frameRate = frameRate;
        cameraSource = new CameraSource(context, !frontCamera, width, height);
        cameraWidth = cameraSource.getWidth();
        cameraHeight = cameraSource.getHeight();
        setSource(null, cameraWidth, cameraHeight, Long.MAX_VALUE);
    }

    /** On the render thread: opens the camera and its preview. */
    public void startPreview() {
        cameraSource.setOnFrameAvailableListener(frameListener);
        cameraSource.open();
        preview = new CameraPreview(appContext, cameraSource.getCamera(), cameraSource.getCameraId());
        preview.setCompositionSize(compWidth, compHeight);
        previewPaused = false;
    }

    /** Applies the recording frame rate. */
    public void applyConfig() {
        FrameRateConfig.frameRate = frameRate;
    }

    public void setCameraChangedListener(OnCameraChangedListener listener) {
        cameraChangedListener = listener;
    }

    public boolean isCameraOpened() {
        return cameraSource.isOpened();
    }

    public boolean isFrontCamera() {
        return cameraSource.isFrontCamera();
    }

    public boolean isShowing() {
        return cameraSource.isOpened() && !previewPaused && getVisibility() == android.view.View.VISIBLE;
    }

    public boolean isPreviewPaused() {
        return previewPaused;
    }

    public void pausePreview() {
        Camera camera = cameraSource.getCamera();
        if (camera != null && !previewPaused) {
            camera.stopPreview();
            previewPaused = true;
        }
    }

    public void resumePreview() {
        Camera camera = cameraSource.getCamera();
        if (camera != null && previewPaused) {
            camera.startPreview();
            previewPaused = false;
        }
    }

    public void restartCamera() {
        cameraSource.restart();
        previewPaused = false;
    }

    public void switchCamera() {
        setLayerMirror(cameraSource.switchCamera(), false);
        if (preview != null) preview.release();
        preview = new CameraPreview(appContext, cameraSource.getCamera(), cameraSource.getCameraId());
        preview.setCompositionSize(compWidth, compHeight);
    }

    /** The camera's zoom step, 0 when it can't zoom. */
    public int getZoomLevel() {
        Camera camera = cameraSource.getCamera();
        return camera != null && camera.getParameters().isZoomSupported() ? camera.getParameters().getZoom() : 0;
    }

    public void setZoomLevel(int level) {
        Camera camera = cameraSource.getCamera();
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.max(0, Math.min(level, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    /** Turns the torch on or off. */
    public void toggleFlash() {
        Camera camera = cameraSource.getCamera();
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFlashModes() == null) return;
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    public void focusAt(int x, int y) {
        if (preview != null) preview.setFocus(x, y);
    }

    @Override
    public void drawFBO() {
        onLayerTextureOutListener = textureOutListener;
        textureId = cameraSource.getTextureId();
        super.drawFBO();
    }

    @Override
    public void release() {
        if (preview != null) {
            preview.release();
            preview = null;
        }
        cameraSource.release();
        textureId = -1;
        super.release();
    }
}

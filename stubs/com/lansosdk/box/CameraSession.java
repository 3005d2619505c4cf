// Stand-in for the video SDK's camera session (not in the tree): the device camera into an external texture
// (CameraSource), opened, switched, stopped and released, with its preview size and display rotation; a listener
// hears of each frame handed out.
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

public final class CameraSession {
    private CameraSource source;
    private OnEXTCameraOutDrawListener outDrawListener;
    /** The preview size, once the camera is open. */
    public int previewWidth;
    public int previewHeight;

    /** A session on the front (front) or back camera, for a preview of width x height. */
    public CameraSession(Context context, boolean front, int width, int height) {
        source = new CameraSource(context, !front, width, height);
    }

    /** A session whose camera is chosen by open(context, width, height, front). */
    public CameraSession() {
    }

    /** Opens the camera and starts its preview (GL thread). */
    public synchronized void open() {
        if (source != null) {
            source.open();
            readPreviewSize();
        }
    }

    public synchronized void open(Context context, int width, int height, boolean front) {
        if (source != null) {
            source.release();
        }
        source = new CameraSource(context, !front, width, height);
        open();
    }

    /** The preview starts when the camera opens; this opens it again after stop(). */
    public void startPreview() {
        open();
    }

    private void readPreviewSize() {
        Camera camera = getCamera();
        if (camera == null) return;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        } catch (RuntimeException e) {
            LSOLog.e("camera preview size error. ", e);
        }
    }

    public boolean isOpen() {
        return source != null && source.isOpened();
    }

    public boolean isOpened() {
        return isOpen();
    }

    public boolean isPreviewing() {
        return isOpen();
    }

    public Camera getCamera() {
        return source == null ? null : source.getCamera();
    }

    public boolean isFront() {
        return source != null && source.isFrontCamera();
    }

    /** The device has a second camera to switch to. */
    public boolean isSwitchable() {
        return Camera.getNumberOfCameras() > 1;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** The texture with the latest camera frame; the listener is told of it. */
    public int getTextureId() {
        int textureId = source == null ? -1 : source.getTextureId();
        OnEXTCameraOutDrawListener listener = outDrawListener;
        if (listener != null && textureId != -1) {
            listener.onOutDraw(textureId);
        }
        return textureId;
    }

    public void setOnEXTCameraOutDrawListener(OnEXTCameraOutDrawListener listener) {
        outDrawListener = listener;
    }

    /** Turns the preview by the display's rotation (0, 90, 180 or 270 degrees). */
    public void setDisplayRotation(int degrees) {
        Camera camera = getCamera();
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    public synchronized void switchCamera() {
        if (source != null) {
            source.switchCamera();
            readPreviewSize();
        }
    }

    public synchronized void stop() {
        if (source != null) {
            source.stop();
        }
    }

    public synchronized void release() {
        if (source != null) {
            source.release();
            source = null;
        }
    }
}

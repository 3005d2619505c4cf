// Stand-in for the video SDK's camera frame source (not in the tree): opens the device camera through
// android.hardware.Camera into an external GL texture (a SurfaceTexture) at the composition's size, and
// switches, stops, restarts and releases it. No frame processing of its own.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.io.IOException;

public class CameraSource {
    private final int width, height;
    private int cameraId;
    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private int textureId = -1;
    private boolean opened;
    private FrameAvailableListener frameListener;

    public CameraSource(Context context, boolean useBackCamera, int compWidth, int compHeight) {
        width = compWidth;
        height = compHeight;
        cameraId = findCamera(useBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK
                : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Opens the camera and starts its preview into this source's texture (call on the GL thread). */
    public synchronized void open() {
        if (opened) {
            return;
        }
        if (textureId == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(st -> {
                FrameAvailableListener listener = frameListener;
                if (listener != null) listener.onFrameAvailable();
            });
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            camera.setParameters(parameters);
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            opened = true;
        } catch (RuntimeException | IOException e) {
            LSOLog.e("camera open error. ", e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /** Told of each new camera frame. */
    public void setOnFrameAvailableListener(FrameAvailableListener listener) {
        frameListener = listener;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    /** The external texture that the preview fills; takes the latest frame first. */
    public int getTextureId() {
        if (surfaceTexture != null && opened) {
            surfaceTexture.updateTexImage();
        }
        return textureId;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** A front camera's picture comes mirrored. */
    public boolean isFlipped() {
        return isFrontCamera();
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        opened = false;
    }

    public synchronized void restart() {
        stop();
        open();
    }

    /** Turns to the other camera; returns whether the new one is mirrored. */
    public synchronized boolean switchCamera() {
        boolean front = isFrontCamera();
        stop();
        cameraId = findCamera(front ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        open();
        return isFlipped();
    }

    public synchronized void release() {
        stop();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}

// Stand-in for the video SDK's camera preview controller (not in the tree): counts the frames that the
// layer processes, focuses the device camera on a touched point (mapped with CoordinateMapper) and stops
// the preview.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.Collections;

public class CameraPreview {
    private static final float FOCUS_HALF_SIZE = 50f;

    private Camera camera;
    private final int cameraId;
    private int compWidth, compHeight;
    private int frameCount;

    public CameraPreview(Context context, Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    public void setCompositionSize(int width, int height) {
        compWidth = width;
        compHeight = height;
    }

    /** One more camera frame went through the layer. */
    public synchronized void processFrame(int delta) {
        frameCount++;
    }

    public synchronized int getFrameCount() {
        return frameCount;
    }

    /** Focuses on (x, y), in composition pixels. */
    public void setFocus(int x, int y) {
        if (camera == null || compWidth <= 0 || compHeight <= 0) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        CoordinateMapper mapper = new CoordinateMapper(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT,
                info.orientation, new RectF(0, 0, compWidth, compHeight));
        RectF area = mapper.mapRect(new RectF(x - FOCUS_HALF_SIZE, y - FOCUS_HALF_SIZE,
                x + FOCUS_HALF_SIZE, y + FOCUS_HALF_SIZE));
        Rect driverArea = new Rect(Math.max(-1000, Math.round(area.left)), Math.max(-1000, Math.round(area.top)),
                Math.min(1000, Math.round(area.right)), Math.min(1000, Math.round(area.bottom)));
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(driverArea, 1000)));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            LSOLog.e("camera focus error. ", e);
        }
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public synchronized void release() {
        camera = null;
        frameCount = 0;
    }
}

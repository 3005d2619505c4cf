// Stand-in for the video SDK's camera controls (not in the tree): touch focus, exposure compensation, flash,
// zoom through android.hardware.Camera's parameters, and a beauty level kept in its range (the beauty filter is
// not in the tree).
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

/**
 * Camera settings go through android.hardware.Camera's parameters: each change reads them, alters
 * one value (exposure and zoom kept within the camera's range) and writes them back, with
 * RuntimeExceptions logged instead of thrown. Touch focus needs setPreviewSize or setViewSize
 * first: it maps a 100-pixel square around the touched view point through CoordinateMapper and
 * clips it to the driver's -1000 to 1000 area. The beauty level is only stored between 0 and 1 in
 * this stub and affects no picture.
 */
public final class CameraController {
    private static final float FOCUS_HALF_SIZE = 50f;

    private final Camera camera;
    private final boolean front;
    private float viewWidth;
    private float viewHeight;
    private float beautyLevel;

    public CameraController(Context context, Camera camera, boolean front) {
        this.camera = camera;
        this.front = front;
    }

    /** The size of the view that touch points are given in. */
    public void setPreviewSize(float width, float height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setViewSize(int width, int height) {
        setPreviewSize(width, height);
    }

    private Camera.Parameters parameters() {
        if (camera == null) return null;
        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            LSOLog.e("camera parameters error. ", e);
            return null;
        }
    }

    private void apply(Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            LSOLog.e("camera set parameters error. ", e);
        }
    }

    // ---- focus ----

    public boolean isFocusSupported() {
        Camera.Parameters p = parameters();
        return p != null && p.getMaxNumFocusAreas() > 0;
    }

    public boolean supportFocus() {
        return isFocusSupported();
    }

    /** Focuses on (x, y) of the view. */
    public void focusAt(int x, int y) {
        Camera.Parameters p = parameters();
        if (p == null || viewWidth <= 0 || viewHeight <= 0) return;
        Camera.CameraInfo info = cameraInfo();
        CoordinateMapper mapper = new CoordinateMapper(front, info.orientation, new RectF(0, 0, viewWidth, viewHeight));
        RectF area = mapper.mapRect(new RectF(x - FOCUS_HALF_SIZE, y - FOCUS_HALF_SIZE, x + FOCUS_HALF_SIZE,
                y + FOCUS_HALF_SIZE));
        Rect driverArea = new Rect(Math.max(-1000, Math.round(area.left)), Math.max(-1000, Math.round(area.top)),
                Math.min(1000, Math.round(area.right)), Math.min(1000, Math.round(area.bottom)));
        if (p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(Collections.singletonList(new Camera.Area(driverArea, 1000)));
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            apply(p);
        }
        try {
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            LSOLog.e("camera focus error. ", e);
        }
    }

    public void doFocus(int x, int y) {
        focusAt(x, y);
    }

    /** The info of the first camera facing this controller's way. */
    private Camera.CameraInfo cameraInfo() {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return info;
            }
        }
        return info;
    }

    // ---- exposure ----

    public int getMaxExposure() {
        Camera.Parameters p = parameters();
        return p == null ? 0 : p.getMaxExposureCompensation();
    }

    public int getMinExposure() {
        Camera.Parameters p = parameters();
        return p == null ? 0 : p.getMinExposureCompensation();
    }

    /** Sets the exposure compensation, kept within the camera's range. */
    public void setExposureValue(int value) {
        Camera.Parameters p = parameters();
        if (p == null) return;
        p.setExposureCompensation(Math.max(p.getMinExposureCompensation(),
                Math.min(p.getMaxExposureCompensation(), value)));
        apply(p);
    }

    public void setBrightness(int value) {
        setExposureValue(value);
    }

    private void stepExposure(int step) {
        Camera.Parameters p = parameters();
        if (p != null) setExposureValue(p.getExposureCompensation() + step);
    }

    public void increaseExposure() {
        stepExposure(1);
    }

    public void decreaseExposure() {
        stepExposure(-1);
    }

    public void adjustExposureHigh() {
        increaseExposure();
    }

    public void adjustExposureLow() {
        decreaseExposure();
    }

    public void resetExposure() {
        setExposureValue(0);
    }

    public void resetExposureValue() {
        resetExposure();
    }

    // ---- beauty (0 to 1, in steps of 0.1) ----

    public void increaseBeauty() {
        beautyLevel = Math.min(1f, beautyLevel + 0.1f);
    }

    public void decreaseBeauty() {
        beautyLevel = Math.max(0f, beautyLevel - 0.1f);
    }

    public void adjustBeautyHigh() {
        increaseBeauty();
    }

    public void adjustBeautyLow() {
        decreaseBeauty();
    }

    // ---- flash ----

    /** The camera can light a torch (a front camera can't). */
    public boolean isFlashSupported() {
        Camera.Parameters p = parameters();
        List<String> modes = p == null ? null : p.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isFlashEnable() {
        return isFlashSupported();
    }

    /** Turns the torch on when it is off, and off when it is on. */
    public void toggleFlash() {
        Camera.Parameters p = parameters();
        if (p == null || !isFlashSupported()) return;
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode());
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        apply(p);
    }

    public void changeFlash() {
        toggleFlash();
    }

    // ---- zoom ----

    public boolean isZoomSupported() {
        Camera.Parameters p = parameters();
        return p != null && p.isZoomSupported();
    }

    /** Zooms to value, kept within 0 and the camera's maximum. */
    public void setZoom(int value) {
        Camera.Parameters p = parameters();
        if (p == null || !p.isZoomSupported()) return;
        p.setZoom(Math.max(0, Math.min(p.getMaxZoom(), value)));
        apply(p);
    }

    public int getZoom() {
        Camera.Parameters p = parameters();
        return p == null || !p.isZoomSupported() ? 0 : p.getZoom();
    }
}

/*
 * Converts a touch point in preview coordinates into one-element Camera.Area lists for focusing
 * and metering. The constructor sets the bounds to the preview size. When both sides are positive,
 * it also builds a CoordinateMapper from the mirror flag, the rotation and those bounds. Each
 * getter sizes a square from the shorter preview side, then buildAreaRect clamps it inside the
 * bounds and maps it through the mapper. Each getter keeps its own list and Area object across
 * calls and only swaps the rect.
 */
package com.lansosdk.box;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public final class CameraAreaCalculator {
    private final Rect bounds;
    private List<Camera.Area> focusAreas;
    private List<Camera.Area> meteringAreas;
    private int previewWidth;
    private int previewHeight;
    private boolean mirrored;
    private int rotation;
    private CoordinateMapper mapper;

    public CameraAreaCalculator(int width, int height, boolean mirror, int degrees) {
        this.bounds = new Rect(0, 0, 0, 0);
        this.previewWidth = width;
        this.previewHeight = height;
        this.mirrored = mirror;
        this.rotation = degrees;
        Rect previewRect = toRect(new RectF(0.0F, 0.0F, (float)this.previewWidth, (float)this.previewHeight));
        if(!this.bounds.equals(previewRect)) {
            this.bounds.set(previewRect);
        }

        // A mapper is created only when the preview has two positive sides.
        if(this.bounds.width() > 0 && this.bounds.height() > 0) {
            this.mapper = new CoordinateMapper(this.mirrored, this.rotation, new RectF((float)this.bounds.left, (float)this.bounds.top, (float)this.bounds.right, (float)this.bounds.bottom));
        }

    }

    /**
     * The focus square is 20% of the shorter side: 720 * 0.2 = 144 for a 1280x720 preview. The
     * same list instance is returned on every call, so a caller holding it sees the rect change on
     * the next call.
     */
    public final List<Camera.Area> getFocusAreas(int x, int y) {
        if(this.focusAreas == null) {
            this.focusAreas = new ArrayList<>();
            this.focusAreas.add(new Camera.Area(new Rect(), 1));
        }

        int areaSize = (int)(Math.min(this.bounds.width(), this.bounds.height()) * 0.2F);
        Rect rect = this.buildAreaRect(x, y, areaSize);
        this.focusAreas.get(0).rect = rect;
        return this.focusAreas;
    }

    public final List<Camera.Area> getMeteringAreas(int x, int y) {
        if(this.meteringAreas == null) {
            this.meteringAreas = new ArrayList<>();
            this.meteringAreas.add(new Camera.Area(new Rect(), 1));
        }

        // The metering square is 30% of the shorter side, so 216 for a 1280x720 preview, which is
        // larger than the focus square.
        int areaSize = (int)(Math.min(this.bounds.width(), this.bounds.height()) * 0.3F);
        Rect rect = this.buildAreaRect(x, y, areaSize);
        this.meteringAreas.get(0).rect = rect;
        return this.meteringAreas;
    }

    /**
     * Centers the square on (x, y), then shifts it back inside the bounds before mapping. Example
     * with 1280x720 bounds and areaSize 144 at x = 10: left = clamp(10 - 72, 0, 1136) = 0, so the
     * square spans 0..144 rather than -62..82.
     */
    private Rect buildAreaRect(int x, int y, int areaSize) {
        int halfAreaSize = areaSize / 2;
        int left = clamp(x - halfAreaSize, this.bounds.left, this.bounds.right - areaSize);
        int top = clamp(y - halfAreaSize, this.bounds.top, this.bounds.bottom - areaSize);
        RectF meteringRectF = new RectF((float)left, (float)top, (float)(left + areaSize), (float)(top + areaSize));
        RectF targetRectF = this.mapper.mapRect(meteringRectF);
        Rect targetRect = toRect(targetRectF);
        return targetRect;
    }

    private static int clamp(int x, int min, int max) {
        // The upper limit is tested first, so when max is below min the result is max.
        return x > max?max:(x < min?min:x);
    }

    private static Rect toRect(RectF rectF) {
        Rect rect = new Rect();
        copyRect(rectF, rect);
        return rect;
    }

    /**
     * Each edge is rounded on its own, so the integer width can differ by one from the float
     * width.
     */
    private static void copyRect(RectF from, Rect to) {
        to.left = Math.round(from.left);
        to.top = Math.round(from.top);
        to.right = Math.round(from.right);
        to.bottom = Math.round(from.bottom);
    }
}

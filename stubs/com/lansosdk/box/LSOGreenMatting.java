// Stand-in for the video SDK's colour-key matting (not in the tree): keeps the key colour, level, thresholds
// (clamped to the ranges of GreenMattingDefaults), shadow and protected rectangle; with no GL renderer here
// it hands the frame's texture on unkeyed.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.RectF;
import android.util.Range;

import com.lansosdk.box.matting.GreenMattingDefaults;

/**
 * Holds the matting settings under the object's lock: each colour threshold setter clamps its
 * value into a fixed Range from GreenMattingDefaults and the shadow percent is clamped to 0..1,
 * while the type and level are stored as given; renderOnGPU draws nothing and releaseOnGPU only
 * drops the protect rectangle.
 */
public class LSOGreenMatting {
    private LSOGreenMattingType type = LSOGreenMattingType.GREEN_MATTING;
    private int level = GreenMattingDefaults.DEFAULT_LEVEL;
    private float shadowPercent = 1.0f;
    private RectF protectRect;
    private final Range<Float> redMinRange = new Range<>(GreenMattingDefaults.RED_MIN_LOWER, GreenMattingDefaults.RED_MIN_UPPER);
    private float redMin = GreenMattingDefaults.RED_MIN_DEFAULT;
    private final Range<Float> redMaxRange = new Range<>(GreenMattingDefaults.RED_MAX_LOWER, GreenMattingDefaults.RED_MAX_UPPER);
    private float redMax = GreenMattingDefaults.RED_MAX_DEFAULT;
    private final Range<Float> greenMinRange = new Range<>(GreenMattingDefaults.GREEN_MIN_LOWER, GreenMattingDefaults.GREEN_MIN_UPPER);
    private float greenMin = GreenMattingDefaults.GREEN_MIN_DEFAULT;
    private final Range<Float> greenMaxRange = new Range<>(GreenMattingDefaults.GREEN_MAX_LOWER, GreenMattingDefaults.GREEN_MAX_UPPER);
    private float greenMax = GreenMattingDefaults.GREEN_MAX_DEFAULT;
    private final Range<Float> blueMinRange = new Range<>(GreenMattingDefaults.BLUE_MIN_LOWER, GreenMattingDefaults.BLUE_MIN_UPPER);
    private float blueMin = GreenMattingDefaults.BLUE_MIN_DEFAULT;
    private final Range<Float> blueMaxRange = new Range<>(GreenMattingDefaults.BLUE_MAX_LOWER, GreenMattingDefaults.BLUE_MAX_UPPER);
    private float blueMax = GreenMattingDefaults.BLUE_MAX_DEFAULT;

    public synchronized float getMattingRedMinThreshold() {
        return redMin;
    }

    public synchronized Range<Float> getMattingRedMinThresholdRange() {
        return redMinRange;
    }

    public synchronized void setMattingRedMinThreshold(float value) {
        redMin = redMinRange.clamp(value);
    }

    public synchronized float getMattingRedMaxThreshold() {
        return redMax;
    }

    public synchronized Range<Float> getMattingRedMaxThresholdRange() {
        return redMaxRange;
    }

    public synchronized void setMattingRedMaxThreshold(float value) {
        redMax = redMaxRange.clamp(value);
    }

    public synchronized float getMattingGreenMinThreshold() {
        return greenMin;
    }

    public synchronized Range<Float> getMattingGreenMinThresholdRange() {
        return greenMinRange;
    }

    public synchronized void setMattingGreenMinThreshold(float value) {
        greenMin = greenMinRange.clamp(value);
    }

    public synchronized float getMattingGreenMaxThreshold() {
        return greenMax;
    }

    public synchronized Range<Float> getMattingGreenMaxThresholdRange() {
        return greenMaxRange;
    }

    public synchronized void setMattingGreenMaxThreshold(float value) {
        greenMax = greenMaxRange.clamp(value);
    }

    public synchronized float getMattingBlueMinThreshold() {
        return blueMin;
    }

    public synchronized Range<Float> getMattingBlueMinThresholdRange() {
        return blueMinRange;
    }

    public synchronized void setMattingBlueMinThreshold(float value) {
        blueMin = blueMinRange.clamp(value);
    }

    public synchronized float getMattingBlueMaxThreshold() {
        return blueMax;
    }

    public synchronized Range<Float> getMattingBlueMaxThresholdRange() {
        return blueMaxRange;
    }

    public synchronized void setMattingBlueMaxThreshold(float value) {
        blueMax = blueMaxRange.clamp(value);
    }

    public synchronized void setMattingType(LSOGreenMattingType type) {
        this.type = type;
    }

    public synchronized LSOGreenMattingType getMattingType() {
        return type;
    }

    public int getGreenMattingDefaultLevel() {
        return GreenMattingDefaults.DEFAULT_LEVEL;
    }

    public synchronized int getGreenMattingLevel() {
        return level;
    }

    public synchronized void setGreenMattingLevel(int level) {
        this.level = level;
    }

    public synchronized float getShadowPercent() {
        return shadowPercent;
    }

    public synchronized void setShadowPercent(float percent) {
        shadowPercent = Math.max(0.0f, Math.min(1.0f, percent));
    }

    /** A rectangle (fractions of the frame) that keeps its pixels whatever their colour. */
    public synchronized void setGreenMattingProtectRect(float left, float top, float right, float bottom) {
        protectRect = new RectF(left, top, right, bottom);
    }

    public synchronized void cancelGreenMattingProtectRect() {
        protectRect = null;
    }

    /** Returns the texture that holds the keyed frame: the input one, as nothing is drawn here. */
    public int renderOnGPU(Context context, int textureId, int width, int height) {
        return textureId;
    }

    public synchronized void releaseOnGPU() {
        protectRect = null;
    }
}

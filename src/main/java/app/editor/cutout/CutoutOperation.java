/*
 * Holds the settings of one cut-out step as a plain record: the caller fills it through the
 * setters and reads the mode, size, path, offsets and scales back through the getters. No setter
 * checks or limits its value, and none depends on another, so fields can be set in any order. A
 * field that is never set keeps zero or null, except the two scales.
 */
package app.editor.cutout;

import android.graphics.Path;

/**
 * One recorded step of the in-editor cut-out: its tool mode (0 fill, 1 brush line, 2 shape, 3 erase),
 * brush size, the path it covers and, for a shape, where the shape was placed.
 */
public class CutoutOperation {
    private int operateMode;
    private boolean eraser;
    private int size;
    /**
     * Kept by reference: setLinePath stores the caller's Path itself, so anything later added to
     * that Path also changes this step.
     */
    private Path linePath;
    private String shapePathString;
    private float shapeTranScaleX;
    private float shapeTranScaleY;
    private float shapeOffsetX;
    private float shapeOffsetY;
    /**
     * Scales start at 1 rather than 0, so a shape step whose scale is never set keeps its size
     * instead of collapsing to nothing.
     */
    private float shapeScaleX = 1f;
    private float shapeScaleY = 1f;
    private float shapeRotate;
    private float leftMin;
    private float rightMax;
    private float topMin;
    private float bottomMax;

    /**
     * The mode follows the class comment's numbering, from 0 for fill to 3 for erase, but the
     * setter accepts any int.
     */
    public int getOperateMode() { return operateMode; }
    public void setOperateMode(int operateMode) { this.operateMode = operateMode; }
    public void setEraser(boolean eraser) { this.eraser = eraser; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public Path getLinePath() { return linePath; }
    public void setLinePath(Path linePath) { this.linePath = linePath; }
    public void setShapePathString(String shapePathString) { this.shapePathString = shapePathString; }
    public void setShapeTranScaleX(float shapeTranScaleX) { this.shapeTranScaleX = shapeTranScaleX; }
    public void setShapeTranScaleY(float shapeTranScaleY) { this.shapeTranScaleY = shapeTranScaleY; }
    public float getShapeOffsetX() { return shapeOffsetX; }
    public void setShapeOffsetX(float shapeOffsetX) { this.shapeOffsetX = shapeOffsetX; }
    public float getShapeOffsetY() { return shapeOffsetY; }
    public void setShapeOffsetY(float shapeOffsetY) { this.shapeOffsetY = shapeOffsetY; }
    public float getShapeScaleX() { return shapeScaleX; }
    public void setShapeScaleX(float shapeScaleX) { this.shapeScaleX = shapeScaleX; }
    public float getShapeScaleY() { return shapeScaleY; }
    public void setShapeScaleY(float shapeScaleY) { this.shapeScaleY = shapeScaleY; }
    public void setShapeRotate(float shapeRotate) { this.shapeRotate = shapeRotate; }
    public void setLeftMin(float leftMin) { this.leftMin = leftMin; }
    public void setRightMax(float rightMax) { this.rightMax = rightMax; }
    public void setTopMin(float topMin) { this.topMin = topMin; }
    public void setBottomMax(float bottomMax) { this.bottomMax = bottomMax; }
}

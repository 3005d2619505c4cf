package app.editor.base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.IOException;

import gesture.DragEvent;
import n8.RenderRequest;

/**
 * One layer of the editor's canvas, and its row in the layer list: a title to show and its row
 * state (4 active, 0 not). F is the request that renders the layer's content, R what that request
 * hands back (to the layer as an element.EditableLayer). A layer takes the gestures of the canvas while it is the current one; what it does
 * not handle is left as it is.
 */
public abstract class EditorItem<F extends RenderRequest, R>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    int state;
    private int layerMode;
    private int tintColor;

    public abstract String getTitle();

    public int getState() {
        return state;
    }

    /** The title's string resource; 0 when the layer has none. */
    public int getTitleRes() {
        return 0;
    }

    /** The kind of layer: 1 a background, 2 a collage grid, 3 a poster or splicing template, 0 others. */
    public int getType() {
        return 0;
    }

    /** The layer's current tool mode; 0 is plain editing. */
    public int getMode() {
        return 0;
    }

    /** Order among layers of one kind; 0 is the default. */
    public int getPriority() {
        return 0;
    }

    /** The request that renders this layer's content, or null when it draws without one. */
    public F createRenderTask() {
        return null;
    }

    /**
     * The canvas was laid out: the layer's bounds, the canvas and the limit it may use. Returns
     * whether the layer needs its content rendered again.
     */
    public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
        return false;
    }

    /** The canvas was moved or zoomed; returns whether the layer needs its content rendered again. */
    public boolean applyTransform(boolean cancelled, float tx, float ty, float sx, float sy, Matrix matrix, boolean first) {
        return false;
    }

    /** Asks the canvas to draw again. */
    public void forwardUpdate() {
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isCancelable() {
        return false;
    }

    /** A two-finger turn begins; onActionStarted says whether the layer takes it. */
    public void onActionBegin(DragEvent event) {
    }

    public boolean onActionStarted(DragEvent event) {
        return false;
    }

    /** A two-finger turn goes on. */
    public boolean onRotate(DragEvent event) {
        return false;
    }

    /** Every touch of the canvas, before the gesture detectors see it. */
    public void dispatchTouch(MotionEvent event) {
    }

    /** A touch begins on the canvas; returns whether the layer takes it. */
    public boolean onTouchStart(MotionEvent event) {
        return false;
    }

    /** The touch ends. */
    public void onTouchEnd(MotionEvent event) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** Whether the layer used the touch itself, so the canvas should not pan. */
    public boolean onTouchEventHandled(MotionEvent event) {
        return false;
    }

    /** The layer leaves the canvas: it lets go of what it holds. */
    public void release() {
    }

    /** Writes the layer into the project's JSON; a layer that writes nothing is not saved. */
    public void serialize(JsonWriter writer) throws IOException {
    }

    public void draw(Canvas canvas) {
    }

    /** Drawn over every layer (selection frames, handles). */
    public void drawOverlay(Canvas canvas) {
    }

    /** Drawn over the layer's own content. */
    public void drawForeground(Canvas canvas) {
    }

    /** The layer's editing mode as the canvas sets it (8 while it is being edited). */
    public void setLayerMode(int mode) {
        layerMode = mode;
    }

    public int getLayerMode() {
        return layerMode;
    }

    /** The colour the layer is tinted with (0: none). */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public int getTintColor() {
        return tintColor;
    }

    /** The selected index of the layer's cells changed. */
    public void onIndexChange(int index) {
    }

    /** The finger lifts; returns whether the layer used it. */
    public boolean onTouchUp(MotionEvent event) {
        return false;
    }

    /** The layer's opacity, 0..255. */
    public void setAlphaLevel(int alpha) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}

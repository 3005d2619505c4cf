package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import app.editor.EditorCallback;
import app.editor.ImageSelectListener;
import app.editor.base.EditorItem;
import app.editor.base.LayerContext;

import com.fenvaro.photos.imageprocs.CropRatio;

/**
 * The editor's canvas: a frame that takes the largest size of the set aspect ratio that fits the
 * space it is given (capped by the screen height), hands its touches to the layer that takes them
 * (else pinch-zooms while scaling is allowed), and keeps the view laid over it (the crop frame) on
 * top at its own size.
 */
public class EditorView extends FrameLayout implements ImageSelectListener {
    private float ratio;
    private int screenHeight;
    /** The largest picture the editor renders or decodes: the largest save size (4096 px a side). */
    private final int maxWidth = 4096;
    private final int maxHeight = 4096;
    private boolean canScale = true;
    private boolean wBalanceMode;
    private boolean cutoutEditing;
    private boolean editing;
    private EditorCallback.CropMode typeOfEditor;
    private View layerOverEditor;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    /** The layer that took the touch going on, and its taps, drags and pinches. */
    private EditorItem touchedLayer;
    private GestureDetector layerGestures;
    private ScaleGestureDetector layerScale;
    /** The canvas model that this view draws; its layers get the canvas's rect when it is laid out. */
    public LayerContext editorManager;

    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /**
     * The layer that takes a touch that begins: the model's current layer first, then the others
     * from the top down, the first that takes it (the background layers take none); layerGestures
     * are then its own.
     */
    private EditorItem findTouchedLayer(MotionEvent event) {
        if (editorManager == null) {
            return null;
        }
        java.util.List<EditorItem> layers = new java.util.ArrayList<>(editorManager.items);
        java.util.Collections.reverse(layers);
        EditorItem current = editorManager.holder.currentItem;
        if (current != null && layers.remove(current)) {
            layers.add(0, current);
        }
        for (EditorItem layer : layers) {
            layer.dispatchTouch(event);
            // Its gestures get the DOWN here: the one onDown that this touch gives the layer.
            layerGestures = new GestureDetector(getContext(), layer);
            boolean taken = layer.onTouchStart(event) || layer.onTouchEvent(event);
            if (layerGestures.onTouchEvent(event) || taken) {
                return layer;
            }
            // A layer that does not take the touch gets no press or long press from it.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            layerGestures.onTouchEvent(cancel);
            cancel.recycle();
        }
        return null;
    }

    /** The width-to-height ratio of the canvas; 0 or less lets it fill the space. */
    public void setRadio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /** A ratio picked in the ratio panel: the canvas takes its shape; Free fills the space. */
    @Override
    public void onImageSelected(int position, CropRatio ratio) {
        setRadio(ratio == null || ratio.height == 0 ? 0 : ratio.ratio());
    }

    /** The fixed crop ratio that the canvas has, or null when it has none of them. */
    public CropRatio getRatio() {
        if (ratio <= 0) {
            return null;
        }
        for (CropRatio item : CropRatio.values()) {
            if (item.height != 0 && Math.abs(item.ratio() - ratio) < 0.01f) {
                return item;
            }
        }
        return null;
    }

    public int getEditorWidth() {
        return getMeasuredWidth();
    }

    public int getEditorHeight() {
        return getMeasuredHeight();
    }

    /** The widest picture that the editor decodes or saves. */
    public int getMaxWidth() {
        return maxWidth;
    }

    /** The tallest picture that the editor decodes or saves. */
    public int getMaxHeight() {
        return maxHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        requestLayout();
    }

    /** Pinch zoom on or off; turning it off puts the canvas back at its own size. */
    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
        if (!canScale) {
            scale = 1f;
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    /** While picking a white-balance point, touches go to the layers and not to the zoom. */
    public void setWBalanceMode(boolean enabled) {
        wBalanceMode = enabled;
    }

    /** While a cutout is painted, touches go to the cutout and not to the zoom. */
    public void setCutoutEditing(boolean editing) {
        cutoutEditing = editing;
    }

    /** Draws editor's layers in this view and lays them out at the canvas's size. */
    public void setEditor(LayerContext editor) {
        editorManager = editor;
        setWillNotDraw(editor == null);
        if (editor != null) {
            editor.view = this;
            if (getWidth() > 0 && getHeight() > 0) {
                RectF rect = new RectF(0, 0, getWidth(), getHeight());
                editor.updateRects(rect, new RectF(rect), new RectF(rect), false);
            }
        }
        invalidate();
    }

    /** Draws the canvas again; with relayout its layers are first laid out at the canvas's size again. */
    public void refresh(boolean relayout) {
        if (relayout && editorManager != null && getWidth() > 0 && getHeight() > 0) {
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            editorManager.updateRects(rect, new RectF(rect), new RectF(rect), false);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (editorManager != null && w > 0 && h > 0) {
            RectF rect = new RectF(0, 0, w, h);
            editorManager.updateRects(rect, new RectF(rect), new RectF(rect), false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editorManager != null) {
            editorManager.draw(canvas);
        }
    }

    /** The editor's mode: a splicing strip is as tall as its ratio says, beyond the screen (it scrolls). */
    public void setTypeOfEditor(EditorCallback.CropMode mode) {
        typeOfEditor = mode;
        requestLayout();
    }

    /** While a brush or a second exposure is edited, touches go to the layers and not to the zoom. */
    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /**
     * The shape that the canvas has before a ratio is picked, the one that the save gives it: a
     * collage is square, a free collage 2:3; the other modes fill the space.
     */
    private float defaultRatio() {
        if (typeOfEditor == EditorCallback.CropMode.Collage) {
            return CropRatio.OneToOne.ratio();
        }
        return typeOfEditor == EditorCallback.CropMode.Free ? CropRatio.TwoToThree.ratio() : 0;
    }

    /** Keeps view over the canvas, at the canvas's size. */
    public void setLayerOverEditor(View view) {
        layerOverEditor = view;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = this.ratio > 0 ? this.ratio : defaultRatio();
        if (ratio > 0 && width > 0 && typeOfEditor == EditorCallback.CropMode.Splicing) {
            height = Math.round(width / ratio);
        } else if (screenHeight > 0 && (height == 0 || screenHeight < height)) {
            height = screenHeight;
        }
        if (ratio > 0 && width > 0 && height > 0) {
            if (width / ratio <= height) {
                height = Math.round(width / ratio);
            } else {
                width = Math.round(height * ratio);
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View over = layerOverEditor;
        if (over != null && over.getParent() instanceof View && over.getParent() != this) {
            // The overlay sits in the same parent: it takes the canvas's bounds.
            over.layout(left, top, right, bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (canScale && !wBalanceMode && !cutoutEditing && !editing && event.getPointerCount() > 1) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchedLayer = findTouchedLayer(event);
            if (touchedLayer != null) {
                layerScale = new ScaleGestureDetector(getContext(), touchedLayer);
            }
        } else if (touchedLayer != null && action != MotionEvent.ACTION_UP) {
            touchedLayer.dispatchTouch(event);
            touchedLayer.onTouchEvent(event);
        }
        EditorItem item = touchedLayer;
        if (item != null) {
            // The layer that took the touch gets its gestures too (the DOWN went to them as it was
            // found); the canvas does not zoom.
            if (action != MotionEvent.ACTION_DOWN) {
                layerGestures.onTouchEvent(event);
            }
            layerScale.onTouchEvent(event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (action == MotionEvent.ACTION_UP) {
                    // after the gestures, so that a tap (a handle's) is seen before the release resets it
                    item.dispatchTouch(event);
                    item.onTouchEvent(event);
                }
                item.onTouchEnd(event);
                touchedLayer = null;
            }
            return true;
        }
        if (canScale && !wBalanceMode && !cutoutEditing && !editing) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}

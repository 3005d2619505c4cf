package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.editor.base.EditorItem;
import app.editor.base.LayerContext;
import app.editor.sticker.DrawableElement;
import app.editor.sticker.StickerItem;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import n8.RenderRequest;

/**
 * A layer of movable elements (stickers, cut-outs, brush strokes, free-collage images). It hands
 * the canvas's bounds and transform to each element, draws them in order, and gives the gestures
 * of the canvas to the element that was touched, which becomes the selected one.
 */
public abstract class EditorContext<E extends EditorContext.Element, R> extends EditorItem<RenderRequest, R> {
    /** An element of such a layer: drawn, touched, and placed by the canvas's bounds and transform. */
    public interface Element<Q> extends DrawableElement<Q>, GestureDetector.OnGestureListener {
        /** The canvas's view bounds, the picture's full bounds and its cropped bounds. */
        void setBounds(RectF viewBounds, RectF cropBaseBounds, RectF croppedBounds, boolean force);

        /** The canvas's bounds and transform changed. */
        void setBoundsWithMatrix(boolean force, float left, float top, float right, float bottom, Matrix matrix, boolean keepPosition);

        /** Writes the element into its layer's JSON. */
        void serialize(JsonWriter writer) throws IOException;
    }

    /** An element or layer being edited: it shows its frame and takes gestures. */
    public static final int STATE_EDITING = 8;
    /** An element restored from a project, not yet edited. */
    public static final int STATE_RESTORED = 16;

    public final Context context;
    public final LayerContext layerContext;
    /** Copied on write: a caller walking the elements may delete one on the way (TorbeLia.ensureSelected). */
    public final List<E> targets = new CopyOnWriteArrayList<>();
    public final RectF bounds = new RectF();
    /** The elements are fitted into the layer's bounds rather than kept at their own size. */
    public boolean fitToBounds;
    public boolean dualMode;
    /** STATE_EDITING while this is the canvas's current layer. */
    public int state = STATE_EDITING;
    /** The canvas may scroll (off while an element is turned by its handle). */
    public boolean scrollEnabled = true;
    public E selected;
    /** Told when a touch reaches an element of this layer. */
    protected ImageStore touchListener;

    public EditorContext(Context context, LayerContext layerContext) {
        this.context = context;
        this.layerContext = layerContext;
    }

    @Override
    public String getTitle() {
        int res = getTitleRes();
        return res == 0 ? "" : context.getString(res);
    }

    public void setTouchListener(ImageStore listener) {
        touchListener = listener;
    }

    public void addElement(E element) {
        targets.add(element);
        select(element);
    }

    /** Makes element the selected one: it is edited, the others show no frame. */
    public void select(E element) {
        selected = element;
        for (E target : targets) {
            target.setState(target == element ? STATE_EDITING : 0);
        }
        requestRender();
    }

    public void deleteElement(E element) {
        targets.remove(element);
        element.onDetach();
        if (selected == element) {
            selected = null;
        }
        requestRender();
    }

    /**
     * While this layer's elements are drawn on (a brush, a second exposure), the canvas gives
     * touches to the layers and not to its zoom.
     */
    public void setEditing(boolean editing) {
        if (layerContext != null && layerContext.view instanceof EditorView) {
            ((EditorView) layerContext.view).setEditing(editing);
        }
    }

    /** Asks the canvas to draw again. */
    public void requestRender() {
        if (layerContext != null) {
            layerContext.invalidateEditor();
        }
    }

    @Override
    public void forwardUpdate() {
        requestRender();
    }

    @Override
    public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
        bounds.set(layoutBounds);
        for (E target : targets) {
            target.setBounds(layoutBounds, canvasBounds, limitBounds, sizeChanged);
        }
        return false;
    }

    @Override
    public boolean applyTransform(boolean cancelled, float tx, float ty, float sx, float sy, Matrix matrix, boolean first) {
        for (E target : targets) {
            target.setBoundsWithMatrix(cancelled, tx, ty, sx, sy, matrix, first);
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        for (E target : targets) {
            target.draw(canvas);
        }
        drawForeground(canvas);
    }

    /** Over every layer: each element's selection (its frame and handles), as CollageLayer draws its cells'. */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (state == STATE_EDITING) {
            for (E target : targets) {
                target.drawContent(canvas);
            }
        }
    }

    /** The selected element took the current touch itself from its DOWN on: it is not moved by it. */
    private boolean touchTaken;

    /**
     * The touch goes on to the selected element as it comes (a brush's stroke, a cut-out's smear, a
     * handle's turn); an element that consumes it from its DOWN (a brush drawing) is not moved by it
     * as well. A sticker answers true for each one-finger move too: its body still moves by onScroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean taken = selected instanceof StickerItem && ((StickerItem) selected).onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTaken = taken;
        }
        return taken;
    }

    /**
     * The topmost element under the touch becomes the selected one, with its frame, and gets the
     * gesture; the selected one too, when it was set aside (state 16) with no frame.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        downOnElement = false;
        for (int i = targets.size() - 1; i >= 0; i--) {
            E target = targets.get(i);
            if (target.onDown(e)) {
                downOnElement = true;
                if (target != selected || target.getState() != STATE_EDITING) {
                    select(target);
                }
                if (touchListener != null) {
                    touchListener.onTouch(e, target, true);
                }
                return true;
            }
        }
        return false;
    }

    /** The body moves with the finger; not while the element draws, nor while its handle turns it. */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return selected != null && !touchTaken && !(selected instanceof StickerItem && ((StickerItem) selected).rotateHandlePressed)
                && selected.onScroll(e1, e2, distanceX, distanceY);
    }

    /** The current touch went down on an element. */
    private boolean downOnElement;

    /** True when the tap was on an element (a free collage's picture opens its panel) or did its handle's job. */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return selected != null && (selected.onSingleTapUp(e) || downOnElement);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (selected != null) {
            selected.onLongPress(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return selected != null && selected.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return selected != null && selected.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return selected != null && selected.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (selected != null) {
            selected.onScaleEnd(detector);
        }
    }
}

/*
 * Shows one picture inside one cell of a CollageLayer and lets the user pan it, pinch-scale it and
 * drag the cell's edge handles. onShapeChanged, the callback registered on the shape, takes
 * viewBounds from the shape, rebuilds imageMatrix (a cover fit plus the user's scale and flip) and
 * recentres the handle icons; setBitmap supplies bitmapBounds and also rebuilds the matrix. draw
 * clips the bitmap to a rounded rectangle or the shape path and applies pan and rotation on the
 * canvas, while drawContent and drawOverlay add handle icons and an outline according to the state
 * flags. onTouchEvent either moves handles through the CollageLayer's page and its refreshLayout
 * or pans, and serialize and loadParams write and restore the transform.
 */
package app.editor.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import l8.Adjustment;
import l8.Binder2;
import app.editor.config.Defaults;
import app.editor.SelectionListener;
import app.editor.ValueSlider;
import element.EditableLayer;
import i8.ExtendTask;
import jsonutil.JsonSerializeUtil;
import app.editor.layer.BaseLayer;
import app.editor.layer.CollageLayer;
import util.MathUtils;
import model.HandleInfo;
import layout.BitmapShape;
import layout.Handle;
import layout.LayoutPage;
import layout.ShapeElement;
import transform.FlipMode;
import util.Pair;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ImageLayer implements DrawableElement<ExtendTask>, EditableLayer<Adjustment>, ValueSlider, ShapeElement.Listener<ShapeElement> {
    public final CollageLayer editor;
    /**
     * The cell's rectangle, taken from the shape only in onShapeChanged and null before its first
     * call; the fit, the rounded clip, the outline and the layer bounds in draw all use it, and
     * getBounds hands out this same object.
     */
    public RectF viewBounds;
    /**
     * The bitmap's own rectangle from (0,0) to its width and height, the source rect that every
     * mapRect call maps through imageMatrix.
     */
    public RectF bitmapBounds;
    /**
     * Maps bitmap pixels into the cell: cover fit, then the user scale and flip. Pan and rotation
     * are not part of it; draw applies them to the canvas.
     */
    public final Matrix imageMatrix = new Matrix();
    public Adjustment loadedImage;
    /**
     * Keeps the first image ever passed to setBitmap; later calls only replace loadedImage.
     */
    public Adjustment originalImage;
    public Bitmap bitmap;
    /**
     * imageMatrix applied to bitmapBounds, refreshed at the end of updateMatrix and in scaleBy;
     * scaleBy reads the current user scale back from its width, and loadParams restores it so the
     * next updateMatrix can rescale a saved pan.
     */
    public RectF fitBounds = new RectF();
    /**
     * Bitmap width divided by the first positive fitted width; 0 means not yet measured, and once
     * set nothing in this class recomputes it, not even resetTransform.
     */
    public float baseScale = 0f;
    public FlipMode fitMode;
    public ScaleGestureDetector scaleDetector;
    public boolean isScaling = false;
    /**
     * The matrix scaleBy starts each step from; onTouchEvent copies imageMatrix into it on every
     * event that is not part of an active pinch.
     */
    public final Matrix savedMatrix = new Matrix();
    public int strokeColor;
    public Path clipPath = new Path();
    public Matrix pathMatrix = new Matrix();
    /**
     * Starts from Defaults.DEFAULT_RECT and is changed only by loadParams; serialize writes it
     * back as OriginMapViewBounds.
     */
    public final RectF originalBounds = new RectF(Defaults.DEFAULT_RECT);

    /**
     * Pan offset in view pixels, added on the canvas in draw rather than to imageMatrix, so
     * rebuilding the matrix does not lose it.
     */
    public float translateX = 0;
    public float translateY = 0;
    /**
     * Set by pans, handle drags, accepted pinch steps and setDegree; nothing in this class clears
     * it.
     */
    public boolean dirty = false;
    public Paint fillPaint;
    /**
     * User scale relative to the fitted size, derived in scaleBy from fitBounds and clamped to
     * 0.5..3 there; any value other than 1 sends draw down its clip branch.
     */
    public float scaleX = 1;
    public float scaleY = 1;
    /**
     * Corner radius of the rounded-rectangle cell used when isRegular is set; the slider reads and
     * writes it as an int.
     */
    public float fillet = 0;
    public int iconSize;
    public List<Pair<Handle, Drawable>> handles;
    public Resources resources;
    /**
     * Flags read both with masks and with equality: bit 8 shows handle icons and a solid outline,
     * bit 16 a dashed outline, bit 32 hides the outline; handle grabs and pinches need the value
     * to be exactly 8. Starts at 32.
     */
    public int state;
    public ShapeElement shape;
    /**
     * Set to the editor in the constructor and cast back to CollageLayer wherever it is used.
     */
    public Listener listener;
    public Paint strokePaint;
    public Uri imageUri;

    /**
     * The layer becomes the shape's change listener, so viewBounds stays null until the shape
     * first reports a change; handle icons are built only for a BitmapShape and stay unpositioned
     * until updateHandles runs.
     */
    public ImageLayer(CollageLayer editor, ShapeElement shape) {
        this.editor = editor;
        this.resources = editor.context.getResources();
        this.shape = shape;
        shape.setChangeListener(this);
        this.iconSize = this.resources.getDimensionPixelSize(R.dimen.editor_sizeDrawIcon);
        this.listener = editor;
        editor.context.getResources().getDimension(R.dimen.editor_toleranceDistPoint2Line);
        ArrayList<Pair<Handle, Drawable>> list = new ArrayList<>();
        this.handles = list;
        ShapeElement current = this.shape;
        if (current instanceof BitmapShape) {
            buildHandles(list, (BitmapShape) current, this.resources, this.iconSize);
        }
        this.selectedHandle = new Pair<>(-1, null);
        this.strokePaint = new Paint(1);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        new PaintFlagsDrawFilter(0, 3);
        // 5px dashes with 15px gaps, used by drawOverlay for the bit-16 outline.
        this.dashEffect = new DashPathEffect(new float[]{5.0F, 15.0F}, 0.0F);
        this.fillPaint = new Paint();
        this.fillPaint.setStrokeWidth(10.0F);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setAntiAlias(true);
        this.state = 32;
        this.scaleDetector = new ScaleGestureDetector(editor.context, this);
        this.strokeColor = this.resources.getColor(R.color.editor_color_bolder);
        // SRC_IN keeps source pixels only where the destination already has alpha; draw uses it to
        // cut the bitmap to the shape mask.
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void setBitmap(Adjustment image) {
        // The previous image is released before the new one is stored.
        if (this.loadedImage != null) {
            this.loadedImage.release();
        }

        if (this.originalImage == null) {
            this.originalImage = image;
        }

        this.loadedImage = image;
        this.bitmap = image.bitmap;
        // With a null bitmap draw paints no picture, while bitmapBounds and imageMatrix keep their
        // old values; the editor is still redrawn and the counter below still runs.
        if (this.bitmap != null) {
            this.bitmapBounds = new RectF(0.0F, 0.0F, (float)bitmap.getWidth(), (float)bitmap.getHeight());
            this.updateMatrix();
        }

        this.invalidateEditor();
        if (this.listener != null) {
            Uri uri = image.uri;
            CollageLayer layer = (CollageLayer) this.listener;
            ImageLayer selected = layer.selected;
            // image.uri must be non-null here. Each load of the selected image while the layer is
            // flipped counts up. When the count reaches moveCount, the binder steps
            // back historyIndex times (the steps undone) and all three fields reset. For example, with moveCount 3 the third
            // load applies it.
            if (selected != null && uri.equals(selected.imageUri) && layer.flipped) {
                int count = ++layer.scaleCount;
                int expected = layer.moveCount;
                if (count == expected) {
                    SelectionListener selectionListener = layer.listener;
                    if (selectionListener != null && expected > 0) {
                        PhotoEditorActivity.LayerSelectionListener callback = (PhotoEditorActivity.LayerSelectionListener) selectionListener;

                        Binder2 binder = callback.activity.getBinder(uri);

                        for (int index = 0; index < callback.activity.historyIndex; ++index) {
                            binder.undo();
                        }

                        layer.scaleCount = 0;
                        layer.moveCount = 0;
                        layer.flipped = false;
                    }
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Any pan, user scale or rotation selects the clip branch; an untransformed picture
        // instead goes through an offscreen layer and a SRC_IN mask. A flip alone does not count,
        // since it lives in imageMatrix.
        boolean needTranslate = (this.translateX != 0f) || (this.translateY != 0f);
        boolean needScale = (this.scaleX != 1f) || (this.scaleY != 1f);
        if (needTranslate || needScale || degree != 0F) {
            // The clip is set before translating and rotating, so the cell edge stays fixed while
            // the picture moves and turns under it.
            int save = canvas.save();
            if (this.isRegular) {
                this.fillPath.reset();
                Path path = this.fillPath;
                float radius = this.fillet;
                path.addRoundRect(this.viewBounds, radius, radius, Path.Direction.CW);
                canvas.clipPath(this.fillPath);
            } else {
                canvas.clipPath(this.shape.getPath());
            }

            if (this.bitmap != null) {

                canvas.translate(this.translateX, this.translateY);
                // The canvas is already translated, so the pivot is the cell centre shifted by the
                // pan.
                canvas.rotate(this.degree, this.viewBounds.centerX(), this.viewBounds.centerY());

                canvas.drawBitmap(this.bitmap, this.imageMatrix, this.fillPaint);
            }

            canvas.restoreToCount(save);
        } else if (this.bitmap != null) {
            // The offscreen layer over viewBounds gives SRC_IN a destination holding only the
            // shape mask, so pixels already on the canvas do not affect the cut.
            int save = canvas.saveLayer(this.viewBounds, null, 31);
            canvas.translate(this.translateX, this.translateY);
            canvas.rotate(this.degree, this.viewBounds.centerX(), this.viewBounds.centerY());
            if (this.isRegular) {
                this.fillPath.reset();
                Path path = this.fillPath;
                float radius = this.fillet;
                path.addRoundRect(this.viewBounds, radius, radius, Path.Direction.CW);
                // fillPaint has no transfer mode yet, so this paints the plain mask shape.
                canvas.drawPath(this.fillPath, this.fillPaint);
            } else {
                canvas.drawPath(this.shape.getPath(), this.fillPaint);
            }

            // Only the bitmap pixels that overlap the cell shape are kept.
            this.fillPaint.setXfermode(this.xfermode);
            canvas.drawBitmap(this.bitmap, this.imageMatrix, this.fillPaint);
            // fillPaint is shared with the mask fill, so the transfer mode is cleared before the
            // next draw.
            this.fillPaint.setXfermode(null);
            canvas.restoreToCount(save);
        }


    }

    public Xfermode xfermode;

    @Override
    public void drawContent(Canvas canvas) {
        if (this.editor != null) {
            // Icons appear only while the editor mode is 8 and this layer's state has bit 8.
            if (this.editor.mode == 8 && (this.state & 8) == 8) {
                Iterator<Pair<Handle, Drawable>> iterator = this.handles.iterator();

                while(iterator.hasNext()) {
                    Pair<Handle, Drawable> resource = iterator.next();
                    Handle handle = resource.first;
                    Drawable drawable = resource.second;
                    if (handle != null && drawable != null) {
                        // Handle.angle is in radians; Canvas.rotate takes degrees.
                        float degrees = (float)Math.toDegrees(handle.angle);
                        Rect bounds = drawable.getBounds();
                        // Saving and restoring around each icon keeps one icon's rotation from
                        // carrying over to the next.
                        int save = canvas.save();
                        canvas.rotate(degrees, (float)bounds.centerX(), (float)bounds.centerY());
                        drawable.draw(canvas);
                        canvas.restoreToCount(save);

                    }
                }
            }
        }
    }

    @Override
    public int getProgress() {
        // The float radius is truncated, so 12.7 reads back as 12.
        return (int) this.fillet;
    }

    @Override
    public void setProgress(int progress) {
        // Only a redraw is needed, because draw and drawOverlay rebuild the rounded rectangle from
        // fillet on every pass.
        this.fillet = (float)progress;
        this.invalidateEditor();
    }

    @Override
    public void setMax(int max) {
        // Range limits go to the shape, not to fillet; setProgress stores whatever value it is
        // given.
        if (this.shape != null) {
            this.shape.setMax(max);
        }

    }

    @Override
    public void setMin(int min) {
        if (this.shape != null) {
            this.shape.setMin(min);
        }

    }

    @Override
    public RectF getBounds() {
        return this.viewBounds;
    }

    /**
     * Rebuilds the icon list from the shape's handles keyed by type; handles without info get no
     * icon. Each icon is sized iconSize square at the origin, and updateHandles later centres it
     * on its handle's point.
     */
    public static void buildHandles(List<Pair<Handle, Drawable>> handles, BitmapShape bitmapShape, Resources resources, int iconSize) {
        handles.clear();
        androidx.collection.SparseArrayCompat<Handle> data = bitmapShape.items;

        for(int index = 0; index < data.size(); ++index) {
            Handle handle = data.valueAt(index);
            if (handle.info != null) {
                int type = data.keyAt(index);
                Drawable drawable = null;
                // Keys 0 and 2 get ic_drag_horizonal1, keys 1 and 3 get ic_drag_vertical1; any
                // other key gets no icon and so cannot be grabbed.
                if (type != 0 && type != 2) {
                    if (type == 3 || type == 1) {
                        drawable = resources.getDrawable(R.drawable.ic_drag_vertical1);
                    }
                } else {
                    drawable = resources.getDrawable(R.drawable.ic_drag_horizonal1);
                }

                if (drawable != null) {
                    drawable.setBounds(0, 0, iconSize, iconSize);
                    handles.add(new Pair<>(handle, drawable));
                }
            }
        }

    }

    public boolean containsPoint(float x, float y) {
        return shape.containsPoint(x, y);
    }

    /**
     * Returns whether this layer takes the event: true while a pinch is active, for any
     * single-finger MOVE, on a handle grab or a touch inside the cell on DOWN, and inside the cell
     * on UP or CANCEL; false for multi-finger moves, pointer ups and other actions.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch can start even when a handle drag or a
        // pan would also apply.
        this.scaleDetector.onTouchEvent(event);
        // While pinching, the pan and handle logic are skipped and lastX/lastY are not updated.
        if (this.isScaling) {
            return true;
        }
        // Keeping savedMatrix in step with imageMatrix means the next pinch step starts from the
        // current picture, including any rebuild done by updateMatrix.
        this.savedMatrix.set(this.imageMatrix);
        boolean ret = true;

        // Coordinates are truncated to ints, matching the int Rect bounds of the icons.
        int x = (int)event.getX();
        int y = (int)event.getY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                boolean contains = containsPoint((float)x, (float)y);

                // Each DOWN clears the previous grab, so a MOVE without a new grab sees key -1 and
                // pans.
                this.selectedHandle.first = -1;
                this.selectedHandle.second = null;

                // Handles can be grabbed only when state is exactly 8; other states only test the
                // cell area.
                if (this.state == 8 && this.shape instanceof BitmapShape) {
                    boolean handleHit = false;
                    List<Pair<Handle, Drawable>> handles = this.handles;
                    if (handles != null) {

                        Iterator<Pair<Handle, Drawable>> iterator = handles.iterator();

                        while(iterator.hasNext()) {
                            Pair<Handle, Drawable> item = iterator.next();
                            if (item.first != null) {
                                Drawable drawable = item.second;
                                if (drawable != null && drawable.getBounds().contains(x, y)) {
                                    Pair<Integer, Handle> pair = this.selectedHandle;
                                    BitmapShape bitmapShape = (BitmapShape) this.shape;
                                    Handle handle = item.first;
                                    // The icon's handle is looked up again in the shape's array to
                                    // get its type key, which picks the move axis below; the key
                                    // is -1 if the handle is no longer there.
                                    int index = bitmapShape.items.indexOfValue(handle);
                                    pair.first = index != -1 ? bitmapShape.items.keyAt(index) : -1;
                                    this.selectedHandle.second = item.first;
                                    handleHit = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Without a handle hit the event is taken only if the touch lies inside the
                    // cell; a hit always takes it, even outside.
                    if (!handleHit) {
                        ret = contains;
                    }

                    // While a handle is held, every other layer is set to state 16 (dashed
                    // outline) and the layer is unlocked; UP reverses this with 32 and locked.
                    if (this.selectedHandle.second != null && this.listener != null) {
                        CollageLayer layer = (CollageLayer) this.listener;
                        for (int i = layer.elements.size() - 1; i >= 0; --i) {
                            ImageLayer element = layer.elements.get(i);
                            if (element != this) {
                                element.state = 16;
                            }
                        }

                        layer.locked = false;
                    }
                } else {
                    ret = contains;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // With two or more fingers the move ends here with false; lastX/lastY still take
                // the first pointer's position.
                if (event.getPointerCount() != 1) {
                    ret = false;
                    break;
                }

                // Handle types 1 and 3 move along x, 0 and 2 along y; without a handle the image is panned.
                switch (this.selectedHandle.first.intValue()) {
                    case 1:
                    case 3: {
                        // x and lastX are ints, so deltaX is a whole number of pixels.
                        float deltaX = x - this.lastX;
                        Handle handle = this.selectedHandle.second;
                        Listener listener = this.listener;
                        if (listener != null) {
                            this.dirty = true;
                            CollageLayer layer = (CollageLayer) listener;
                            // A single step of more than 60px is dropped without moving any
                            // handle, though refreshLayout still runs.
                            if (!(Math.abs(deltaX) > 60.0F)) {
                                // A drag that would shrink a cell already 60px or narrower is ignored.
                                boolean canMove = false;
                                Iterator<ImageLayer> iterator = layer.elements.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        canMove = true;
                                        break;
                                    }
                                    RectF bounds = iterator.next().viewBounds;
                                    float layerWidth = bounds.right - bounds.left;
                                    PointF point = handle.getPoint();
                                    // Example: a 50px-wide cell whose left edge equals the
                                    // handle's x, with deltaX +10, would become 40px, so the loop
                                    // breaks with canMove false; the edge match is exact float
                                    // equality.
                                    if (!(layerWidth <= 60.0F)) {
                                        continue;
                                    }
                                    float pointX = point.x;
                                    if (pointX == bounds.left && deltaX > 0.0F || pointX == bounds.right && deltaX < 0.0F) {
                                        break;
                                    }
                                }

                                if (canMove) {
                                    HandleInfo info = handle.info;
                                    if (info != null) {
                                        int id = info.id;
                                        // partner is the page handle whose id matches this
                                        // handle's info.id; without it nothing moves.
                                        Handle partner = layer.shape.find(id, Handle.class);
                                        if (partner != null) {
                                            // Info type 1 moves only the handles listed in the
                                            // partner's linkedIds; any other type moves the
                                            // grabbed handle and its partner by the same delta.
                                            if (info.type == 1) {
                                                for (Integer linkedId : partner.linkedIds) {
                                                    Handle linked = (Handle) layer.shape.handlesByType.get(Handle.class).get(linkedId);
                                                    if (linked != null) {
                                                        linked.moveX(deltaX, true);
                                                    }
                                                }
                                            } else {
                                                handle.moveX(deltaX, true);
                                                partner.moveX(deltaX, true);
                                            }
                                        }
                                    }
                                }
                            }
                            // refreshLayout runs even when the move was refused, and its result
                            // decides whether the editor redraws below.
                            this.needsUpdate = ((CollageLayer) this.listener).refreshLayout(true);
                        }
                        break;
                    }
                    case 0:
                    case 2: {
                        // Same scheme as the x case, using heights, tops and bottoms, moveY, and
                        // false for refreshLayout where the x case passes true.
                        int deltaY = y - this.lastY;
                        Handle handle = this.selectedHandle.second;
                        Listener listener = this.listener;
                        if (listener != null) {
                            this.dirty = true;
                            float delta = deltaY;
                            CollageLayer layer = (CollageLayer) listener;
                            if (!(Math.abs(delta) > 60.0F)) {
                                // A drag that would shrink a cell already 60px or lower is ignored.
                                boolean canMove;
                                Iterator<ImageLayer> iterator = layer.elements.iterator();
                                while (true) {
                                    if (!iterator.hasNext()) {
                                        canMove = true;
                                        break;
                                    }
                                    RectF bounds = iterator.next().viewBounds;
                                    float layerHeight = bounds.bottom - bounds.top;
                                    PointF point = handle.getPoint();
                                    if (!(layerHeight <= 60.0F)) {
                                        continue;
                                    }
                                    float pointY = point.y;
                                    if (pointY == bounds.top && delta > 0.0F || pointY == bounds.bottom && delta < 0.0F) {
                                        canMove = false;
                                        break;
                                    }
                                }

                                if (canMove) {
                                    HandleInfo info = handle.info;
                                    if (info != null) {
                                        LayoutPage page = layer.shape;
                                        if (page != null) {
                                            Handle partner = (Handle) page.find(info.id, Handle.class);
                                            if (partner != null) {
                                                if (info.type == 1) {
                                                    for (Integer linkedId : partner.linkedIds) {
                                                        Handle linked = (Handle) layer.shape.handlesByType.get(Handle.class).get(linkedId);
                                                        if (linked != null) {
                                                            linked.moveY(delta, true);
                                                        }
                                                    }
                                                } else {
                                                    handle.moveY(delta, true);
                                                    partner.moveY(delta, true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            this.needsUpdate = ((CollageLayer) this.listener).refreshLayout(false);
                        }
                        break;
                    }
                    default: {
                        // Panning adds the finger's movement to translateX/Y; the 60px step limit
                        // does not apply here.
                        int deltaX = x - this.lastX;
                        int deltaY = y - this.lastY;
                        this.dirty = true;
                        this.translateX += (float)deltaX;
                        this.translateY += (float)deltaY;
                        break;
                    }
                }

                // needsUpdate holds the result of the last refreshLayout call and starts true.
                if (this.needsUpdate) {
                    this.invalidateEditor();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Containment is measured at the lift point, so a drag that ends outside the cell
                // returns false.
                boolean contains = containsPoint((float)x, (float)y);
                if (this.selectedHandle != null) {
                    Integer key = this.selectedHandle.first;
                    // The cleanup runs only when a handle was held, that is when the key is not
                    // -1.
                    if (key != null && -1 != key) {
                        if (this.listener != null) {
                            CollageLayer layer = (CollageLayer) this.listener;

                            for (int i = layer.elements.size() - 1; i >= 0; --i) {
                                ImageLayer element = layer.elements.get(i);

                                if (element != this) {
                                    element.state = 32;
                                }
                            }

                            layer.locked = true;
                        }

                        this.selectedHandle.first = -1;
                        this.selectedHandle.second = null;
                        this.invalidateEditor();
                    }
                }
                ret = contains;
                break;
            }
            // getAction is not masked, so this case matches only when pointer index 0 lifts; the
            // finger still down is then at index 1, and its position becomes lastX/lastY.
            case MotionEvent.ACTION_POINTER_UP: {
                x = (int)event.getX(1);
                y = (int)event.getY(1);
                ret = false;
                break;
            }
            default:
                ret = false;
                break;
        }

        // The next MOVE measures its delta from these.
        this.lastX = x;
        this.lastY = y;
        return ret;
    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public void onShapeChanged(ShapeElement shape) {
        // Reads the bounds through the field, not the argument; the matrix is rebuilt only once a
        // bitmap is set, while icons follow the handles either way.
        this.viewBounds = this.shape.getBounds();
        if (this.bitmap != null) {
            this.updateMatrix();
        }

        this.updateHandles();
    }


    /**
     * Rebuilds imageMatrix from scratch each time: cover fit with rounded offsets, then the user
     * scale and flip about the fitted centre, then a refresh of fitBounds. Nothing happens until
     * both bitmapBounds and viewBounds exist.
     */
    public final void updateMatrix() {
        if (this.bitmapBounds != null && this.viewBounds != null) {
            float boundsWidth = this.bitmapBounds.width();
            float boundsHeight = this.bitmapBounds.height();
            float viewWidth = this.viewBounds.width();
            float viewHeight = this.viewBounds.height();
            if (!(boundsWidth < 0.0F)) {
                int widthOrder = viewWidth > boundsWidth ? 1 : viewWidth == boundsWidth ? 0 : -1;
            }

            float scaleFactor = 0.0F;
            float translateAdjustX = 0.0F;
            float translateAdjustY = 0.0F;


            // This is a cover fit: the axis with the smaller ratio is scaled to fill and the other
            // overflows. For example, a 400x200 bitmap in a 100x100 cell gives 400*100 > 100*200,
            // so the scale is 100/200 = 0.5, the height fits exactly, and the 200px width is
            // shifted by MathUtils.fitOffset.
            if (boundsWidth * viewHeight > viewWidth * boundsHeight) {
                scaleFactor = viewHeight / boundsHeight;
                translateAdjustX = MathUtils.fitOffset(boundsWidth, scaleFactor, viewWidth, 0.5F);
            } else {
                scaleFactor = viewWidth / boundsWidth;
                translateAdjustY = MathUtils.fitOffset(boundsHeight, scaleFactor, viewHeight, 0.5F);
            }

            float halfViewWidth = viewWidth / 2.0F;
            float halfViewHeight = viewHeight / 2.0F;
            // Centre minus half the width is the cell's left (and top) edge, so the fitted bitmap
            // starts at the cell corner plus the fitOffset value on the overflowing axis.
            float adjustedX = this.viewBounds.centerX() - halfViewWidth + translateAdjustX;
            float adjustedY = this.viewBounds.centerY() - halfViewHeight + translateAdjustY;

            this.imageMatrix.reset();
            this.imageMatrix.setScale(scaleFactor, scaleFactor);
            // Only the offset is rounded to whole pixels; the scale is not.
            this.imageMatrix.postTranslate((float) Math.round(adjustedX), (float) Math.round(adjustedY));


            // dstRect is the plain fit before user scale and flip; its centre is the pivot for
            // both.
            RectF dstRect = new RectF();
            this.imageMatrix.mapRect(dstRect, this.bitmapBounds);
            // After loadParams a saved pan is rescaled to the new cell: x uses the width ratio of
            // the plain fit to the saved fitBounds, y the height ratio, each times the user scale.
            // Example: translateX 30, plain fit 100px wide, saved fit 200px, scaleX 1.5 gives 30 ×
            // 0.5 × 1.5 = 22.5.
            if (this.needsRefit) {
                if (Math.abs(this.translateX) > 0.0F || Math.abs(this.translateY) > 0.0F) {
                    float widthRatio = dstRect.width() / this.fitBounds.width();
                    float heightRatio = dstRect.height() / this.fitBounds.height();
                    this.translateX = this.translateX * widthRatio * this.scaleX;
                    this.translateY = this.translateY * heightRatio * this.scaleY;
                }
            } else {
                float pivotX = dstRect.centerX();
                float pivotY = dstRect.centerY();
                this.imageMatrix.postScale(this.scaleX, this.scaleY, pivotX, pivotY);
            }

            float finalPivotX = dstRect.centerX();
            float finalPivotY = dstRect.centerY();
            // The refit pass applies user scale and flip in one step and clears needsRefit, so
            // later calls take the normal path, where the scale was applied just above and only
            // the flip is left.
            if (this.needsRefit) {
                needsRefit = false;
                this.imageMatrix.postScale(this.scaleX * this.flipX, this.scaleY * this.flipY, finalPivotX, finalPivotY);
            } else {
                // A flip value of -1 mirrors the picture about the fitted centre; 1 leaves it
                // unchanged.
                this.imageMatrix.postScale(1.0F * this.flipX, 1.0F * this.flipY, finalPivotX, finalPivotY);
            }

            this.imageMatrix.mapRect(this.fitBounds, this.bitmapBounds);
            // baseScale is set once. Example: a 400px-wide bitmap first fitted to 200px gives 2,
            // so a later fitBounds width of 300 reads back in scaleBy as 300 × 2 / 400 = 1.5.
            if (this.fitBounds.width() > 0.0F && this.bitmapBounds.width() > 0.0F && this.baseScale == 0.0F) {
                this.baseScale = this.bitmapBounds.width() / this.fitBounds.width();
            }

        }
    }

    /**
     * Applies one pinch step about the centre of the current picture, then reads the total user
     * scale back from fitBounds and clamps it; an out-of-range step is skipped, but the read-back
     * and clamp still run.
     */
    public void scaleBy(float sx, float sy) {
        if (this.fitBounds == null || this.bitmapBounds == null)
            return;
        if (sx < 3.0F && sx > 0.5F && sy < 3.0F && sy > 0.5F) {
            // Each call restarts from savedMatrix, which is then updated to the scaled matrix, so
            // successive factors build up during a pinch. Only sx scales; sy is only range-checked.
            this.imageMatrix.set(this.savedMatrix);
            this.imageMatrix.mapRect(this.fitBounds, this.bitmapBounds);
            this.imageMatrix.postScale(sx, sx, this.fitBounds.centerX(), this.fitBounds.centerY());
            this.imageMatrix.mapRect(this.fitBounds, this.bitmapBounds);
            this.savedMatrix.set(this.imageMatrix);
            this.dirty = true;
        }

        this.scaleY = this.scaleX = this.fitBounds.width() * this.baseScale / this.bitmapBounds.width();
        // A total below 0.5 or above 3 is pinned to that limit, and updateMatrix rebuilds the
        // picture at exactly that scale about the fitted centre.
        if (this.scaleX < 0.5f) {
            this.scaleY = 0.5F;
            this.scaleX = 0.5F;
            this.updateMatrix();

        }

        if (this.scaleX > 3.0f) {
            this.scaleY = 3.0F;
            this.scaleX = 3.0F;
            this.updateMatrix();

        }

    }

    @Override
    public void onDetach() {
    }

    /**
     * Only the outline colour changes; drawOverlay reads strokeColor on its next pass.
     */
    public void setHighlighted(boolean isHighlight) {
        if (isHighlight) {
            strokeColor = resources.getColor(R.color.editor_color_bolder_swap);
        } else {
            strokeColor = resources.getColor(R.color.editor_color_bolder);
        }
        this.invalidateEditor();
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (this.editor != null) {
            // There is no outline in other editor modes or while bit 32 is set; bit 8 wins over
            // bit 16 when both are set.
            if (this.editor.mode == 8 && (this.state & 32) != 32) {
                this.strokePaint.setStyle(Paint.Style.STROKE);
                this.strokePaint.setStrokeWidth((float)5);
                this.strokePaint.setColor(strokeColor);

                if ((this.state & 8) == 8) {
                    strokePaint.setPathEffect(null);
                } else if ((this.state & 16) == 16) {
                    this.strokePaint.setPathEffect(dashEffect);
                } else {
                    this.strokePaint.setPathEffect(null);
                }

                if (this.isRegular) {
                    this.fillPath.reset();
                    Path path = this.fillPath;
                    float radius = this.fillet;
                    path.addRoundRect(this.viewBounds, radius, radius, Path.Direction.CW);
                    this.clipPath.set(this.fillPath);
                } else {
                    this.clipPath.set(this.shape.getPath());
                }

                // Shrink the outline slightly so the stroke stays inside the cell.
                this.pathMatrix.reset();
                // Example: a 100px-wide cell is scaled by 95/100 about its centre, pulling each
                // side in 2.5px, half the 5px stroke, so the stroke's outer edge lands on the cell
                // edge.
                this.pathMatrix.setScale((this.viewBounds.width() - (float)5) / this.viewBounds.width(), (this.viewBounds.height() - (float)5) / this.viewBounds.height(), this.viewBounds.centerX(), this.viewBounds.centerY());
                this.clipPath.transform(this.pathMatrix);
                canvas.drawPath(this.clipPath, this.strokePaint);
            }

        }
    }

    /**
     * Every change in this class redraws through the editor's forwardUpdate; without an editor
     * nothing is redrawn.
     */
    public void invalidateEditor() {
        BaseLayer editorView = this.editor;
        if (editorView != null) {
            editorView.forwardUpdate();


        }
    }

    /**
     * Moves each icon so its centre sits on its handle's current point, keeping the icon's size;
     * handle points are truncated to ints.
     */
    public final void updateHandles() {
        List<Pair<Handle, Drawable>> handles = this.handles;
        if (handles != null) {
            Iterator<Pair<Handle, Drawable>> iterator = handles.iterator();

            while(iterator.hasNext()) {
                Pair<Handle, Drawable> item = iterator.next();
                Handle handle = item.first;
                Drawable drawable = item.second;
                if (handle != null && drawable != null) {
                    PointF point = handle.getPoint();
                    Rect bounds = drawable.getBounds();
                    bounds.offset((int)point.x - bounds.centerX(), (int)point.y - bounds.centerY());
                    drawable.setBounds(bounds);
                }
            }

        }
    }

    public float degree = 0;

    /**
     * Java's % keeps the sign, so 370 becomes 10 and -30 stays -30.
     */
    public void setDegree(float degree) {
        dirty = true;
        this.degree = degree;
        this.degree = degree % 360;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The same factor goes to both axes.
        float scaleFactor = detector.getScaleFactor();
        this.scaleBy(scaleFactor, scaleFactor);
        this.invalidateEditor();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        // Only a layer in state 8 can be pinched; returning false makes the detector ignore the
        // rest of the gesture, so isScaling stays false and onTouchEvent handles the fingers as
        // ordinary events.
        if (state == 8) {
            isScaling = true;
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        isScaling = false;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public int lastX;
    public int lastY;
    public boolean needsUpdate = true;

    public float unusedX = 0;
    public float unusedY = 0;
    public float unusedZ = 0;
    public float unusedW = 0;
    public float unusedV = 0;
    public float unusedU = 0;
    public float unusedT = 0;


    /**
     * first is the grabbed handle's type key in the shape's array, or -1 when none is held; second
     * is the handle itself.
     */
    public final Pair<Integer, Handle> selectedHandle;
    public final DashPathEffect dashEffect;

    /**
     * Has no methods; the listener is cast to CollageLayer before every use.
     */
    public interface Listener {
    }


    /**
     * When true, the cell is a rounded rectangle of viewBounds with radius fillet; when false, the
     * shape's own path is used.
     */
    public boolean isRegular = true;
    /**
     * Reused for that rounded rectangle and rebuilt on every draw and overlay pass.
     */
    public Path fillPath = new Path();


    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("IMAGE");
        writer.value(this.imageUri.toString());

        Binder2 adj = editor.parent.editorModel.getBinder(imageUri);
        if (adj != null) {
            adj.serialize(writer);
        }

        // writeParameter starts the Params object and names TranslateX, so the value written next
        // belongs to it; the first endObject below closes Params and the second closes the outer
        // object.
        JsonSerializeUtil.writeParameter(writer, "Params", "TranslateX");
        writer.value(translateX);
        writer.name("TranslateY").value(translateY);
        writer.name("ScaleX").value(scaleX);
        writer.name("ScaleY").value(scaleY);
        writer.name("FlipX").value(flipX);
        writer.name("FlipY").value(flipY);

        writer.name("Fillet").value(fillet);
        writer.name("Degree").value(degree);
        writer.name("isRegular").value(this.isRegular);

        writer.name("OriginMapViewBounds");
        writer.beginArray();
        writer.value(originalBounds.left);
        writer.value(originalBounds.top);
        writer.value(originalBounds.right);
        writer.value(originalBounds.bottom);
        writer.endArray();

        writer.name("FitBounds");
        writer.beginArray();
        writer.value(fitBounds.left);
        writer.value(fitBounds.top);
        writer.value(fitBounds.right);
        writer.value(fitBounds.bottom);
        writer.endArray();


        writer.endObject();

        writer.endObject();
    }

    public FlipMode anchorMode = FlipMode.NONE;

    /**
     * 1 leaves the axis as is and -1 mirrors it about the fitted centre in updateMatrix.
     */
    public float flipX = 1;
    public float flipY = 1;

    /**
     * Set by loadParams when a Params object is present and consumed by the next updateMatrix.
     */
    public boolean needsRefit = false;

    /**
     * Returns the picture to the plain cover fit with no pan, user scale, rotation or flip;
     * baseScale and fillet are kept.
     */
    public void resetTransform() {
        if (this.imageMatrix != null) {
            scaleY = scaleX = 1f;
            degree = 0f;
            flipY = flipX = 1f;
            translateY = translateX = 0f;
            anchorMode = FlipMode.NONE;
            updateMatrix();
            this.invalidateEditor();
        }
    }

    /** The transform read by loadParams (which the save draws with) or parked while the original is compared, put back by CollageLayer.restoreBitmaps. */
    public float savedDegree = 0;
    public float savedTranslateX = 0;
    public float savedTranslateY = 0;
    public float savedFlipX = 1;
    public float savedFlipY = 1;
    public float savedScaleX = 1;
    public float savedScaleY = 1;

    /** Restores the cell written by serialize: its image, its saved filters (PRESETS) and its transform. */
    @Override
    public ExtendTask loadParams(com.alibaba.fastjson.JSONObject node, com.fenvaro.photos.imageprocs.ProcessType type) {
        // Parses the image uri, turns each PRESETS entry into a preset FilterResult aimed at this
        // layer and queued on the returned task, then restores the transform.
        this.imageUri = Uri.parse(node.getString("IMAGE"));
        ExtendTask plan = new ExtendTask<>(type, this.imageUri);
        com.alibaba.fastjson.JSONArray presets = node.getJSONArray("PRESETS");
        for (int i = 0; presets != null && i < presets.size(); i++) {
            com.alibaba.fastjson.JSONObject preset = presets.getJSONObject(i);
            i8.FilterResult result = new i8.FilterResult(type, preset.getIntValue("ProcessType"));
            result.uri = this.imageUri;
            result.target = this;
            result.preset = true;
            result.applyJson(preset);
            plan.add(result);
        }
        com.alibaba.fastjson.JSONObject params = node.getJSONObject("Params");
        if (params != null) {
            // Each transform value goes into both the live field and its saved copy.
            this.translateX = this.savedTranslateX = params.getFloatValue("TranslateX");
            this.translateY = this.savedTranslateY = params.getFloatValue("TranslateY");
            this.scaleX = this.savedScaleX = params.getFloatValue("ScaleX");
            this.scaleY = this.savedScaleY = params.getFloatValue("ScaleY");
            this.flipX = this.savedFlipX = params.getFloatValue("FlipX");
            this.flipY = this.savedFlipY = params.getFloatValue("FlipY");
            this.degree = this.savedDegree = params.getFloatValue("Degree");
            this.fillet = params.getFloatValue("Fillet");
            this.isRegular = params.getBooleanValue("isRegular");
            com.alibaba.fastjson.JSONArray origin = params.getJSONArray("OriginMapViewBounds");
            if (origin != null && origin.size() == 4) {
                this.originalBounds.set(origin.getFloatValue(0), origin.getFloatValue(1), origin.getFloatValue(2), origin.getFloatValue(3));
            }
            com.alibaba.fastjson.JSONArray fit = params.getJSONArray("FitBounds");
            if (fit != null && fit.size() == 4) {
                this.fitBounds.set(fit.getFloatValue(0), fit.getFloatValue(1), fit.getFloatValue(2), fit.getFloatValue(3));
            }
            // The next updateMatrix rescales the restored pan against the restored fitBounds and
            // applies the restored scale and flip.
            this.needsRefit = true;
        }
        plan.layer = this;
        return plan;
    }

    /** Held by a long press: its drag preview is up, and the operate panel stays open. */
    public boolean pinned;

    /** The drag of this picture ended (dropped): it is no longer held. */
    public void endDrag() {
        pinned = false;
        invalidateEditor();
    }
}

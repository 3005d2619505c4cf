/*
 * Lets the user mark regions of a source bitmap with strokes, closed outlines or a placed shape,
 * keeps each finished mark as a CutoutOperation, and draws the marks over a copy of the source.
 * onTouchEvent converts pointer positions into content units, and addTouchPoint maps them into
 * bitmap pixels and grows the path chosen by the current mode and touch phase. In mode 2,
 * handleShapeTouch, transformShape and updateHandles keep the shape's offset, scale, rotation,
 * frame and handle rectangles in step. drawElement rebuilds resultBitmap from the operations list
 * on each draw, and renderMaskBitmap and renderColorBitmap replay the same list for callers.
 * BoundsTask measures the opaque area of a bitmap off the main thread and passes a box to the
 * activity's crop tool.
 */
package app.editor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imagefilters.ImageFilterCutout;

import l8.Adjustment;
import element.EditableLayer;
import element.ToolPanel;
import app.editor.config.Defaults;
import app.editor.cutout.CutoutOperation;
import app.editor.cutout.CutoutPath;
import app.editor.geometry.AngleUtils;
import handle.HandleController;
import handle.HandlePoint;
import app.editor.layer.EditorContext;
import app.editor.layer.SingleImageView;
import util.MathUtils;
import pen.ColorSelectionListener;
import app.editor.util.DimensionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Edit-mode touches and draws need sourceBitmap, imageRect and nonzero viewWidth and viewHeight in
 * place first: addTouchPoint divides by the view size and maps imageRect, and drawElement copies
 * sourceBitmap on every call.
 */
public class CutoutView2 extends StickerItem implements EditableLayer, ToolPanel {
    /**
     * Reference point for the rotation angle in transformShape. ACTION_DOWN stores the converted
     * down point here, and ACTION_UP stores the raw up point plus scrollOffset.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * The left edge of selectionRect times the frame half-size factor from updateHandles.
     * transformShape and side-handle stretching subtract it from startCenterX so the shape is
     * placed back at its frame center.
     */
    public float scaledLeft;
    public float scaledTop;
    public BitmapShader shader;
    /**
     * Image area in view pixels. addTouchPoint scales it into bitmap pixels and uses its top-left
     * corner as the origin of stroke coordinates.
     */
    public RectF imageRect;
    /**
     * The source bitmap resized to the content size. drawMagnifier creates it once and then copies
     * it on each magnifier draw.
     */
    public Bitmap scaledBitmap;
    /**
     * Bitmap pixels per view pixel on each axis, stored by each addTouchPoint call. updateHandles
     * divides the shape scale by these values to get frame sizes in view pixels.
     */
    public float scaleX2;
    public float scaleY2;
    /**
     * Copied unchanged into each shape operation made by commitPath.
     */
    public String shapePathString;
    public int viewWidth;
    public CutoutListener listener;
    public int viewHeight;
    /**
     * Content size in content units. drawElement uses it for the background, the translucent layer
     * and the pinch step, and handleShapeTouch uses it for the center snap lines.
     */
    public float contentWidth;
    public float contentHeight;
    /**
     * When true, addTouchPoint maps bitmap-pixel points onward into fitRect, and handleShapeTouch
     * applies flipScale to the grab offset a second time.
     */
    public boolean fitToBounds;
    public Bitmap sourceBitmap;
    public Bitmap resultBitmap;
    /**
     * Set once renderMaskBitmap or renderColorBitmap has handed resultBitmap to a caller.
     * drawElement then drops the reference without recycling the bitmap, and clears the flag when
     * it makes its own copy.
     */
    private boolean resultBitmapShared;
    /**
     * Bitmap drawn in preview mode through imageMatrix. setBitmap fills it from cutoutFilter.
     */
    public Bitmap maskBitmap;
    /**
     * Canvas over resultBitmap, remade with each new copy of the source.
     */
    public Canvas resultCanvas;
    /**
     * Down position in content units, with scrollOffset included. Move events measure the
     * touch-slop distance from this point.
     */
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    /**
     * Latest pointer position in content units. The cursor, the magnifier and the rotation angle
     * are drawn or measured from it.
     */
    public float touchX;
    public float touchY;
    /**
     * Distance from the grab point to the frame center, in bitmap pixels. It is set when a drag
     * starts on the frame body, so the shape stays where it is under the finger instead of jumping
     * its center to the finger. Any other target resets it to zero.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Pointer position at the previous side-handle stretch step. Each step compares the new
     * position with it to decide whether to grow or shrink.
     */
    public float dragStartX;
    public float dragStartY;
    /**
     * Frame center stored on ACTION_UP. Later scaling steps replay a move at this point so the
     * shape stays centered where it was left.
     */
    public float startCenterX;
    public float startCenterY;
    public Drawable rotateHandle;
    /**
     * Path of the stroke or outline in progress, in bitmap pixels. ACTION_UP stores it in the new
     * operation, and the next ACTION_DOWN starts a fresh path, so each operation keeps its own
     * path object.
     */
    public CutoutPath currentPath;
    public Drawable scaleHandle;
    /**
     * Maps the result and mask bitmaps onto the view canvas.
     */
    public Matrix imageMatrix = new Matrix();
    /**
     * Area returned by getBounds. It keeps its last value until at least one stroke point has
     * widened the cutout bounds.
     */
    public RectF invalidRect = new RectF();
    public RectF contentRect = new RectF();
    /**
     * Multiplies view coordinates into content units. It stays 1 until a second setBounds call
     * computes the view scale.
     */
    public float inverseScaleX = 1.0F;
    public float inverseScaleY = 1.0F;
    /**
     * When false, onTouchEvent passes events to the superclass and records nothing.
     */
    public boolean touchEnabled = false;
    /**
     * Side choice for the magnifier. It is kept between draws, so the magnifier moves only when
     * the touch enters one of the two top corner squares.
     */
    public boolean isLeftSide = false;
    /**
     * System touch slop in pixels. A move event within this distance of the down point on both
     * axes changes only the pointer position.
     */
    public int touchSlop = 0;
    /**
     * Stroke width in pixels; the constructor converts it from 30 dp. It is also the padding base
     * for getBounds and for the fallback box in BoundsTask.
     */
    public int brushWidth = 30;
    public int defaultBrushWidth = 30;
    public int cursorRadius = 25;
    /**
     * Touch phase read by addTouchPoint: 0 on ACTION_DOWN, 1 on ACTION_MOVE, and 2 on ACTION_UP or
     * ACTION_CANCEL.
     */
    public int touchState = 0;
    /**
     * Number of history entries in effect. commitPath and a finished stroke set it to the size of
     * historySnapshot, reset sets it to 0, and getUndoState compares the two.
     */
    public int historyCount = 0;
    /**
     * Bounds of the shape path in bitmap pixels. Side-handle stretching recomputes it after each
     * step, and the shape's offset, frame size and rotation center are derived from it.
     */
    public RectF selectionRect = new RectF();
    /**
     * Bounding box of stroke points, in the coordinates passed to addTouchPoint rather than bitmap
     * pixels. reset and the first setBounds start left and top at the far side of defaultRect, and
     * right and bottom at 0, so the first point's min and max overwrite them.
     */
    public float cutoutLeft = 0.0F;
    public float cutoutRight = 0.0F;
    public float cutoutBottom = 0.0F;
    public float cutoutTop = 0.0F;
    /**
     * Cleared when a mode 0 or mode 1 stroke starts, or when a shape is committed.
     */
    public boolean pathPending = true;
    public final Matrix magnifierMatrix = new Matrix();
    /**
     * Half the side of the magnifier square. The constructor sets it to 50 dp and sets
     * magnifierSize to twice that.
     */
    public int magnifierRadius = 150;
    public int magnifierSize = 300;
    /**
     * Scale from source pixels to content units. It is built once alongside scaledBitmap and
     * reused to draw the source and the result into each magnifier copy.
     */
    public Matrix bitmapMatrix = new Matrix();
    /**
     * In preview, maskBitmap is shown over a tiled background and touches are ignored. Leaving
     * preview redraws the edit view.
     */
    public boolean isPreviewing = false;
    public boolean showBackground = true;
    public boolean layoutInitialized = false;
    /**
     * False between ACTION_DOWN and ACTION_UP. The in-progress overlay, snapping, the guide lines
     * and the magnifier all depend on it.
     */
    public boolean isTouchReleased = true;
    /**
     * Finished marks in creation order. Every renderer replays them in this order, so later marks
     * draw over earlier ones.
     */
    public List<CutoutOperation> operations = new ArrayList<>();
    /**
     * History mirror of operations. After each append, it is rebuilt from operations whenever the
     * two sizes differ.
     */
    public List<CutoutOperation> historySnapshot = new ArrayList<>();
    /**
     * Reference rect for the view scale. While it still equals Defaults.DEFAULT_RECT, setBounds
     * replaces it with the mapped view bounds.
     */
    public RectF defaultRect;
    public Matrix transformMatrix2;
    public float pinchFactor;
    /**
     * Shape translation in bitmap pixels. Renderers translate by it before they scale the shape
     * path.
     */
    public float shapeOffsetX;
    public float shapeOffsetY;
    /**
     * Shape scale factors, applied after the translation. transformShape changes both by the same
     * amount and keeps each at 1 or above.
     */
    public float shapeScaleX;
    public float shapeScaleY;
    /**
     * Shape rotation in degrees. transformShape bakes it into workingPath, and updateHandles
     * rotates the frame corners by it.
     */
    public float shapeRotate;
    /**
     * Angle from the previous transformShape call, used to turn the absolute angle into a per-step
     * change.
     */
    public float lastAngle;
    /**
     * True while the frame center lies within 3 pixels of the content center on that axis.
     * drawHandles then draws that guide line in themeColor.
     */
    public boolean snapX;
    public boolean snapY;
    /**
     * Whether the current drag step moves the shape. When false, the shape is held on a center
     * line while the finger moves less than 3 pixels per event.
     */
    public boolean shouldMove;
    public Rect rotateHandleRect;
    public Rect scaleHandleRect;
    /**
     * Frame around the shape in view pixels, padded by handleOffset on each side and rounded to
     * whole pixels. A touch inside it starts a drag, and its center is the pivot for rotation and
     * handle scaling.
     */
    public RectF cutoutFrame;
    public Rect finishHandleRect;
    /**
     * Distance between the two pointers at the previous pinch step, in content units. It starts at
     * 1 and is set when a second pointer goes down.
     */
    public float pinchStartDistance;
    /**
     * Accumulated scale measure for the shape: pinch steps add to it and the scale handle sets it.
     * transformShape turns its change since lastGestureAngle into a change of scale.
     */
    public float gestureAngle;
    /**
     * A value of 0 means no scale gesture has run since the last ACTION_UP. The first
     * transformShape step then takes the current value as its base, so its change is zero.
     */
    public float lastGestureAngle;
    public boolean showHandles;
    public boolean showGuides2;
    public int themeColor;
    public int handleOffset;
    public int scrollOffset;
    /**
     * True only while the scale handle (target 3) is active. It forces drag steps to move, and it
     * switches the guides from the view center lines to the handle controller's lines.
     */
    public boolean isCenterDrag;
    /**
     * Frame corners after rotation by shapeRotate, stored as x,y pairs. Before rotation, indices
     * 0-1 are top-left, 2-3 top-right, 4-5 bottom-left and 6-7 bottom-right.
     */
    public final float[] handlePoints;
    /**
     * The same corners before rotation, rounded to whole pixels.
     */
    public float[] baseHandlePoints;
    /**
     * The rotated corners pulled halfway toward the frame center, then passed to the handle
     * controller.
     */
    public final float[] scaledHandlePoints;
    public boolean showCursor;
    /**
     * Radius of the filled dot that drawCursor adds when scrollOffset is nonzero.
     */
    public int cursorDotSize;
    public float shapeTranScaleX;
    public float shapeTranScaleY;
    /**
     * Side-handle stretch factors. Each step adds or subtracts 0.02, updateHandles divides the
     * frame size by them, and BoundsTask scales its fallback box by them.
     */
    public float flipScaleX;
    public float flipScaleY;
    /**
     * Cleared for ignored touches and set again for handled ones. drawElement draws the magnifier
     * only while it is set.
     */
    public boolean showMagnifier;
    /**
     * Marking mode, by what the code does with it: 0 is a closed outline that gets filled, 1 a
     * stroked line, 2 a placed shape, and 3 a stroke drawn with clearPaint.
     */
    public int mode;
    /**
     * Target of the current shape touch: 0 frame body, 1 rotateHandleRect (clears the shape), 2
     * two-pointer pinch, 3 scale handle, 4 finish handle (commits), 9 outside. onTouchEvent treats
     * 5 and 7 as horizontal stretching and 6 and 8 as vertical stretching.
     */
    public int activeHandle;
    /**
     * Target area for the fitToBounds mapping. It starts as a copy of Defaults.DEFAULT_RECT.
     */
    public final RectF fitRect;
    /**
     * Its bitmap becomes maskBitmap in setBitmap.
     */
    public ImageFilterCutout.Params cutoutFilter;
    /**
     * Holds the frame and the half-size corners used for guide lines. updateHandles feeds it after
     * each change.
     */
    public HandleController handleController;
    public Paint strokePaint;
    public Paint bitmapPaint;
    public Paint guidePaint2;
    public Paint handlePaint;
    public int eraserWidth;
    public Paint eraserPaint;
    public Paint shapePaint;
    public Paint cursorPaint;
    public Paint cursorShadowPaint;
    public Paint linePaint;
    /**
     * Uses DST_IN with alpha 0, which keeps destination pixels only where the source has coverage.
     * Any path drawn with it therefore turns the pixels it covers fully transparent, and this is
     * how marks are cut out of the result.
     */
    public Paint clearPaint;
    /**
     * Alpha 80 of 255, so the result shows over the source in the magnifier at about 31 percent.
     */
    public Paint maskPaint;
    public CutoutPath linePath;
    public CutoutPath penPath;
    /**
     * Scratch copy of workingPath, drawn as the shape preview.
     */
    public CutoutPath shapePath;
    /**
     * Shape outline before rotation. transformShape rebuilds workingPath from it on every angle
     * change, so rounding errors do not pile up.
     */
    public CutoutPath originalPath;
    public CutoutPath eraserPath;
    /**
     * The shape being placed, after rotation and side stretching. An empty path means no shape is
     * on screen, which hides both the handles and the preview.
     */
    public CutoutPath workingPath;
    /**
     * Adds Paint flags 1 and 2 (anti-aliasing and bitmap filtering) to everything drawn on a
     * canvas that uses this filter.
     */
    public PaintFlagsDrawFilter drawFilter;
    public ShapeDrawable magnifierShape;
    /**
     * Tiled backdrop drawn behind the mask in preview mode.
     */
    public BitmapDrawable backgroundDrawable;
    public Drawable finishHandle;
    // Set by the activity's cut-out controller when it builds the view and places a shape.
    public float drawWidth;
    public float drawHeight;
    public boolean selectable;
    public boolean scalable;
    public boolean maskApplied;
    public boolean flipped;
    public boolean eraser;
    public PointF startPoint;
    public PointF endPoint;
    public PointF savedStartPoint;
    public PointF savedEndPoint;

    /**
     * Builds the paints, paths and handle geometry. Sizes follow the display density; for example,
     * at 3 pixels per dp brushWidth is 90 pixels, cursorRadius is int(90 × 0.6) = 54,
     * magnifierRadius is 150 and the magnifier square is 300 pixels wide.
     */
    public CutoutView2(EditorContext editorContext) {
        super(editorContext);
        // defaultRect and fitRect each get their own copy. Later set calls then leave the shared
        // default alone, and the equality test in setBounds keeps comparing against the untouched
        // default.
        RectF defaultBounds = Defaults.DEFAULT_RECT;
        this.defaultRect = new RectF(defaultBounds);
        this.transformMatrix2 = new Matrix();
        this.pinchFactor = 7.0F;
        this.shapeOffsetX = 0.0F;
        this.shapeOffsetY = 0.0F;
        this.shapeScaleX = 1.0F;
        this.shapeScaleY = 1.0F;
        this.shapeRotate = 0.0F;
        this.lastAngle = 0.0F;
        this.snapX = false;
        this.snapY = false;
        this.shouldMove = true;
        this.rotateHandleRect = new Rect();
        this.scaleHandleRect = new Rect();
        this.cutoutFrame = new RectF();
        this.finishHandleRect = new Rect();
        this.pinchStartDistance = 1.0F;
        this.gestureAngle = 0.0F;
        this.lastGestureAngle = 0.0F;
        this.showHandles = false;
        this.showGuides2 = false;
        this.themeColor = -16776961;
        this.handleOffset = 20;
        this.scrollOffset = 0;
        this.isCenterDrag = false;
        this.handlePoints = new float[8];
        this.baseHandlePoints = new float[8];
        this.scaledHandlePoints = new float[8];
        this.showCursor = false;
        this.cursorDotSize = 30;
        this.shapeTranScaleX = 1.0F;
        this.shapeTranScaleY = 1.0F;
        this.flipScaleX = 1.0F;
        this.flipScaleY = 1.0F;
        this.showMagnifier = true;
        this.mode = 0;
        this.activeHandle = 0;
        this.fitRect = new RectF(defaultBounds);
        this.cutoutFilter = new ImageFilterCutout.Params();

        Context context = editorContext.context;
        this.handleController = new HandleController(this.resources, 1);
        this.themeColor = this.resources.getColor(R.color.editor_theme_color);
        this.cursorDotSize = this.resources.getDimensionPixelSize(R.dimen.editor_cutout_point_size);
        this.defaultBrushWidth = 30;
        this.brushWidth = DimensionUtils.dpToPx(context, 30.0F);
        this.cursorRadius = (int)((float)this.brushWidth * 0.6F);
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(this.brushWidth);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(-16776961);
        this.bitmapPaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.bitmapPaint.setAlpha(254);
        this.guidePaint2 = new Paint();
        this.guidePaint2.setAntiAlias(true);
        this.guidePaint2.setStrokeJoin(Paint.Join.ROUND);
        this.guidePaint2.setStrokeCap(Paint.Cap.ROUND);
        this.guidePaint2.setStrokeWidth(2.0F);
        this.guidePaint2.setStyle(Paint.Style.STROKE);
        this.guidePaint2.setAlpha(125);
        this.guidePaint2.setColor(-1);

        int handleFrameColor = this.resources.getColor(R.color.editor_colorSelectFrame);
        int handleStrokeWidth = DimensionUtils.dpToPx(context, 2.0F);
        this.handlePaint = new Paint();
        this.handlePaint.setAntiAlias(true);
        this.handlePaint.setStrokeJoin(Paint.Join.ROUND);
        this.handlePaint.setStrokeCap(Paint.Cap.ROUND);
        this.handlePaint.setStrokeWidth(handleStrokeWidth);
        this.handlePaint.setStyle(Paint.Style.STROKE);
        this.handlePaint.setColor(handleFrameColor);
        this.eraserWidth = this.resources.getDimensionPixelSize(R.dimen.editor_cutout_shut_size);
        this.eraserPaint = new Paint();
        this.eraserPaint.setAntiAlias(true);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        this.eraserPaint.setStrokeWidth(this.eraserWidth);
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setColor(-65536);
        // Dashes are 20 pixels on and 20 off, starting 10 pixels into the pattern. They are used
        // for the mode 0 outline while it is drawn.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20.0F, 20.0F}, 10.0F);
        this.eraserPaint.setPathEffect(dashPathEffect);
        this.shapePaint = new Paint();
        this.shapePaint.setAntiAlias(true);
        this.shapePaint.setStrokeJoin(Paint.Join.ROUND);
        this.shapePaint.setStrokeCap(Paint.Cap.ROUND);
        this.shapePaint.setStrokeWidth(1.0F);
        this.shapePaint.setColor(-65536);
        this.shapePaint.setStyle(Paint.Style.FILL);
        this.cursorPaint = new Paint(1);
        this.cursorPaint.setColor(-1);
        this.cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        this.cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(5.0F);
        this.cursorPaint.setAlpha(200);
        this.cursorShadowPaint = new Paint(1);
        this.cursorShadowPaint.setColor(-16777216);
        this.cursorShadowPaint.setStrokeCap(Paint.Cap.ROUND);
        this.cursorShadowPaint.setStrokeJoin(Paint.Join.ROUND);
        this.cursorShadowPaint.setStyle(Paint.Style.STROKE);
        this.cursorShadowPaint.setStrokeWidth(1.0F);
        this.cursorShadowPaint.setAlpha(100);
        new CornerPathEffect(200.0F);

        // Flags 5 combine anti-aliasing and dithering.
        this.linePaint = new Paint(5);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(-65536);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(this.brushWidth);
        this.clearPaint = new Paint();
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setDither(true);
        // Alpha must stay 0: under DST_IN, a nonzero alpha would only fade the covered pixels
        // instead of clearing them.
        this.clearPaint.setAlpha(0);
        this.clearPaint.setStyle(Paint.Style.STROKE);
        this.clearPaint.setStrokeJoin(Paint.Join.ROUND);
        this.clearPaint.setStrokeCap(Paint.Cap.ROUND);
        this.clearPaint.setStrokeWidth(this.brushWidth);
        this.maskPaint = new Paint();
        this.maskPaint.setAlpha(80);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.linePath = new CutoutPath("CutoutPathData");
        this.penPath = new CutoutPath("CutoutPathData");
        this.shapePath = new CutoutPath("CutoutPathData");
        this.originalPath = new CutoutPath("CutoutPathData");
        this.eraserPath = new CutoutPath("CutoutPathData");
        this.workingPath = new CutoutPath("CutoutPathData");
        this.defaultLayerId = 5;
        this.drawFilter = new PaintFlagsDrawFilter(0, 3);

        this.magnifierRadius = DimensionUtils.dpToPx(context, 50.0F);
        this.magnifierSize = this.magnifierRadius * 2;
        this.magnifierShape = new ShapeDrawable(new RectShape());
        this.magnifierShape.setBounds(0, 0, this.magnifierSize, this.magnifierSize);
        this.magnifierMatrix.setScale(1.0F, 1.0F);
        // The background image repeats on both axes to fill whatever bounds drawElement gives it.
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.editor_cutout_bg);
        this.backgroundDrawable = new BitmapDrawable(context.getResources(), bmp);
        Shader.TileMode mode = Shader.TileMode.REPEAT;
        this.backgroundDrawable.setTileModeXY(mode, mode);
        this.backgroundDrawable.setDither(true);
        this.finishHandle = this.resources.getDrawable(R.drawable.pe_finish);
        // Handle rects start as iconSize squares at the origin. updateHandles only moves them, so
        // they keep that size.
        this.finishHandleRect.set(0, 0, this.iconSize, this.iconSize);
        this.rotateHandleRect.set(0, 0, this.iconSize, this.iconSize);
        this.scaleHandleRect.set(0, 0, this.iconSize, this.iconSize);
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
    }

    /**
     * Pads the stroke bounding box by 0.7 of brushWidth so the full stroke width lies inside.
     * Example: brushWidth 60 gives padding 42, turning (100,200)-(300,400) into
     * (58,158)-(342,442). While right or bottom is still 0, as after reset, the previous rect is
     * returned.
     */
    @Override
    public RectF getBounds() {
        if (this.cutoutBottom != 0.0F && this.cutoutRight != 0.0F) {
            int px = (int)((float)this.brushWidth * 0.7F);
            this.invalidRect.set(this.cutoutLeft - (float)px, this.cutoutTop - (float)px, this.cutoutRight + (float)px, this.cutoutBottom + (float)px);
        }

        return this.invalidRect;
    }

    /**
     * Turns the shape being placed into an operation; while workingPath is empty nothing happens,
     * so a finish tap with no shape records nothing. The operation keeps the shape's translation,
     * scale, rotation and string, plus the current stroke bounds. Afterwards both shape paths are
     * cleared, which also hides the handles, and the view redraws.
     */
    public void commitPath() {
        if (!this.workingPath.isEmpty()) {
            this.pathPending = false;
            CutoutOperation operation = new CutoutOperation();
            operation.setOperateMode(this.mode);
            operation.setEraser(false);
            // Size 1 because renderers fill the shape path rather than stroke it.
            operation.setSize(1);
            // The operation gets currentPath, a new path filled from workingPath, rather than
            // workingPath itself, which is reset below.
            this.currentPath = new CutoutPath(null);
            this.currentPath.tag = "CutoutPathData";
            this.currentPath.addPath(this.workingPath);
            operation.setShapePathString(this.shapePathString);
            operation.setShapeTranScaleX(this.shapeTranScaleX);
            operation.setShapeTranScaleY(this.shapeTranScaleY);
            operation.setShapeOffsetX(this.shapeOffsetX);
            operation.setShapeOffsetY(this.shapeOffsetY);
            operation.setShapeScaleX(this.shapeScaleX);
            operation.setShapeScaleY(this.shapeScaleY);
            operation.setShapeRotate(this.shapeRotate);
            operation.setLinePath(this.currentPath);
            operation.setLeftMin(this.cutoutLeft);
            operation.setRightMax(this.cutoutRight);
            operation.setTopMin(this.cutoutTop);
            operation.setBottomMax(this.cutoutBottom);
            this.operations.add(operation);
            this.historySnapshot.add(operation);
            // Both lists gain the operation. If the snapshot had drifted from operations, it is
            // rebuilt as an exact copy so history matches what the renderers replay.
            if (this.historySnapshot.size() != this.operations.size()) {
                this.historySnapshot.clear();
                this.historySnapshot.addAll(this.operations);
            }

            // Setting historyCount to the snapshot size makes getUndoState report 2.
            this.historyCount = this.historySnapshot.size();
            // The listener is cast to the activity's CutoutCallback. Its color listener, if
            // present, receives 2, and onStateChanged receives -1.
            if (this.listener != null) {
                ColorSelectionListener cs = ((PhotoEditorActivity.CutoutCallback)this.listener).activity.colorListener;
                if (cs != null) {
                    cs.onHistoryStateChanged(2);
                }

                ((PhotoEditorActivity.CutoutCallback)this.listener).onStateChanged(-1);
            }

            this.originalPath.reset();
            this.workingPath.reset();
            this.refresh();
        }

    }

    /**
     * Maps a point from content units into bitmap pixels and feeds it to the path chosen by mode
     * and touchState. Example: a 2000-pixel-wide bitmap in a 1000-pixel-wide view gives scale 2.
     * With imageRect.left 50 the mapped origin is 100, so x 300 becomes 300 × 2 − 100 = 500. With
     * fitToBounds and a 1000-wide fitRect, that becomes 500 × 0.5 + fitRect.left.
     */
    public final void addTouchPoint(float x, float y) {
        Matrix matrix = new Matrix();
        float[] point = new float[]{x, y};
        // viewWidth and viewHeight must be nonzero. A zero width gives an infinite scale and
        // unusable points.
        float scaleX = (float)this.sourceBitmap.getWidth() * 1.0F / (float)this.viewWidth;
        float scaleY = (float)this.sourceBitmap.getHeight() * 1.0F / (float)this.viewHeight;
        this.scaleX2 = scaleX;
        this.scaleY2 = scaleY;
        matrix.postScale(scaleX, scaleY);
        RectF rectF = new RectF();
        matrix.mapRect(rectF, this.imageRect);
        matrix.postTranslate(-rectF.left, -rectF.top);
        matrix.mapPoints(point);
        float finalX = point[0];
        float finalY = point[1];
        if (this.fitToBounds && this.invalidRect != null) {
            float fitScaleX = this.fitRect.width() / (float)this.sourceBitmap.getWidth();
            float fitScaleY = this.fitRect.height() / (float)this.sourceBitmap.getHeight();
            RectF fr = this.fitRect;
            finalX = finalX * fitScaleX + fr.left;
            finalY = finalY * fitScaleY + fr.top;
        }

        // The bounding box uses the incoming coordinates, not the mapped ones. It skips shape
        // touches, mode 3 touches and the up event, and getBounds and BoundsTask read it in these
        // units.
        if (this.mode != 2 && this.mode != 3 && this.touchState != 2) {
            this.cutoutLeft = Math.min(x, this.cutoutLeft);
            this.cutoutTop = Math.min(y, this.cutoutTop);
            this.cutoutBottom = Math.max(y, this.cutoutBottom);
            this.cutoutRight = Math.max(x, this.cutoutRight);
        }

        // Phase 0 starts a path at the point, 1 extends it, and 2 records the finished stroke.
        // Mode 2 touches go to handleShapeTouch instead, and nothing is recorded for them on
        // release.
        int ts = this.touchState;
        if (ts != 0) {
            if (ts != 1) {
                if (ts == 2 && this.mode != 2) {
                    // A mode 0 outline is closed and stored with size 1 so it gets filled, while
                    // strokes keep brushWidth as their width. The up point itself is not added to
                    // the path.
                    CutoutOperation op = new CutoutOperation();
                    if (this.mode == 0) {
                        if (this.eraserPath != null) {
                            this.eraserPath.close();
                        }

                        if (this.currentPath != null) {
                            this.currentPath.close();
                        }

                        op.setSize(1);
                    } else {
                        op.setSize(this.brushWidth);
                    }

                    // Relies on the matching down event having created currentPath.
                    this.currentPath.tag = "CutoutPathData";
                    op.setOperateMode(this.mode);
                    op.setEraser(false);
                    op.setLinePath(this.currentPath);
                    op.setLeftMin(this.cutoutLeft);
                    op.setRightMax(this.cutoutRight);
                    op.setTopMin(this.cutoutTop);
                    op.setBottomMax(this.cutoutBottom);
                    this.operations.add(op);
                    this.historySnapshot.add(op);
                    // The live paths are emptied so the next drawElement shows no in-progress
                    // overlay for this stroke.
                    this.linePath.reset();
                    this.penPath.reset();
                    this.eraserPath.reset();
                    if (this.historySnapshot.size() != this.operations.size()) {
                        this.historySnapshot.clear();
                        this.historySnapshot.addAll(this.operations);
                    }

                    // Here the listener only gets the history change, not onStateChanged.
                    this.historyCount = this.historySnapshot.size();
                    if (this.listener != null) {
                        ColorSelectionListener cs = ((PhotoEditorActivity.CutoutCallback)this.listener).activity.colorListener;
                        if (cs != null) {
                            cs.onHistoryStateChanged(2);
                        }
                    }
                }
            } else {
                if (this.mode == 3) {
                    this.penPath.lineTo(finalX, finalY);
                } else if (this.mode == 1) {
                    this.linePath.lineTo(finalX, finalY);
                } else if (this.mode == 2) {
                    this.handleShapeTouch(finalX, finalY, false, (int)x, (int)y, scaleX, scaleY);
                } else if (this.mode == 0) {
                    this.eraserPath.lineTo(finalX, finalY);
                }

                // A move with no preceding down starts the path at this point, so lineTo has a
                // starting point.
                if (this.currentPath == null) {
                    this.currentPath = new CutoutPath(null);
                    this.currentPath.moveTo(finalX, finalY);
                }

                this.currentPath.lineTo(finalX, finalY);
            }
        } else {
            // Each down starts a new currentPath, so the previous operation keeps its own path.
            this.currentPath = new CutoutPath(null);
            if (this.mode == 3) {
                this.penPath.moveTo(finalX, finalY);
            } else if (this.mode == 1) {
                this.pathPending = false;
                this.linePath.moveTo(finalX, finalY);
            } else if (this.mode == 2) {
                // Seeds the snapping step with the down point, so the first move measures its
                // distance from there.
                this.lastX = this.downX;
                this.lastY = this.downY;
                this.handleShapeTouch(finalX, finalY, true, (int)x, (int)y, scaleX, scaleY);
            } else if (this.mode == 0) {
                this.pathPending = false;
                this.eraserPath.moveTo(finalX, finalY);
            }

            this.currentPath.moveTo(finalX, finalY);
        }

    }

    /**
     * Handles shape-mode touches, using the mapped point fx, fy and the unmapped point rawX, rawY.
     * A down picks the target once, and later moves reuse activeHandle. Handle rects are tested
     * before the frame body because they sit on its corners. y is reduced by scrollOffset because
     * the touch y includes it.
     */
    public final void handleShapeTouch(float fx, float fy, boolean isDown, int rawX, int rawY, float scaleX, float scaleY) {
        if (isDown) {
            if (this.rotateHandleRect.contains(rawX, rawY - this.scrollOffset)) {
                this.activeHandle = 1;
                this.isCenterDrag = false;
            } else if (this.scaleHandleRect.contains(rawX, rawY - this.scrollOffset)) {
                this.activeHandle = 3;
                this.isCenterDrag = true;
            } else if (this.finishHandleRect.contains(rawX, rawY - this.scrollOffset)) {
                this.activeHandle = 4;
                this.isCenterDrag = false;
            } else if (this.cutoutFrame.contains(rawX, rawY - this.scrollOffset)) {
                this.activeHandle = 0;
                this.isCenterDrag = false;
                // Example: touching 20 pixels right of the frame center with scaleX 2 and
                // flipScaleX 1 gives offsetX 40 bitmap pixels.
                this.offsetX = (this.touchX - this.cutoutFrame.centerX()) * scaleX * this.flipScaleX;
                this.offsetY = (this.touchY - this.cutoutFrame.centerY()) * scaleY * this.flipScaleY;
            } else {
                this.isCenterDrag = false;
                this.activeHandle = 9;
            }
        }

        if (this.activeHandle != 9) {
            this.showHandles = true;
        } else {
            this.showHandles = false;
        }

        // Target 1 empties the shape on each call while it stays active, and target 4 commits it.
        // After a commit, later calls do nothing because workingPath is then empty.
        if (this.activeHandle == 1) {
            this.originalPath.reset();
            this.workingPath.reset();
            if (this.listener != null) {
                ((PhotoEditorActivity.CutoutCallback)this.listener).onStateChanged(-1);
            }
        } else if (this.activeHandle == 4) {
            this.commitPath();
        }

        // distance in pixels within which the shape snaps to the view center lines
        float gap = 3.0F;
        // Only move steps reach this block; downs and calls after release skip it.
        if (!isDown && !this.isTouchReleased) {
            if (this.activeHandle != 9) {
                if (this.activeHandle != 0) {
                    this.offsetX = 0.0F;
                    this.offsetY = 0.0F;
                }

                // Every target except the scale handle and pinch checks center snapping. Example:
                // a frame center 2 pixels left of the content center sets snapX; a finger step of
                // 1 pixel holds the shape, and a step of 4 moves it.
                if (this.activeHandle != 3 && this.activeHandle != 2) {
                    float offsetX = this.cutoutFrame.centerX() - this.contentWidth / 2.0F;
                    float offsetY = this.cutoutFrame.centerY() - this.contentHeight / 2.0F;
                    this.snapX = Math.abs(offsetX) < gap;
                    this.snapY = Math.abs(offsetY) < gap;
                    float dx = Math.abs((float)rawX - this.lastX);
                    float dy = Math.abs((float)rawY - this.lastY);
                    if (this.snapX && dx < gap) {
                        this.shouldMove = false;
                    }

                    if (this.snapY && dy < gap) {
                        this.shouldMove = false;
                    }

                    if (!this.snapX && !this.snapY || dx > gap || dy > gap || this.isCenterDrag) {
                        this.shouldMove = true;
                    }
                } else {
                    this.shouldMove = true;
                }

                // The offset comes from MathUtils.centerOffset applied to the selection extent,
                // the shape scale and the mapped point, minus the grab offset. With fitToBounds,
                // the grab offset is scaled by flipScale once more.
                if (this.shouldMove) {
                    float sx;
                    float sy;
                    if (this.fitToBounds) {
                        sx = MathUtils.centerOffset(this.selectionRect.width() + this.selectionRect.left, this.shapeScaleX, (float)2, fx) - this.offsetX * this.flipScaleX;
                        sy = MathUtils.centerOffset(this.selectionRect.height() + this.selectionRect.top, this.shapeScaleY, (float)2, fy) - this.offsetY * this.flipScaleY;
                    } else {
                        sx = MathUtils.centerOffset(this.selectionRect.width() + this.selectionRect.left, this.shapeScaleX, (float)2, fx) - this.offsetX;
                        sy = MathUtils.centerOffset(this.selectionRect.height() + this.selectionRect.top, this.shapeScaleY, (float)2, fy) - this.offsetY;
                    }

                    this.shapeOffsetX = sx;
                    this.shapeOffsetY = sy;
                    // The frame is centered at the raw point minus the grab offset, converted back
                    // to view pixels by dividing by the scale.
                    this.updateHandles((int)((float)rawX - this.offsetX / scaleX), (int)((float)rawY - this.offsetY / scaleY));
                }

                // Updated on every step, whether or not the shape moved, so the next dx and dy
                // measure a single event's movement and slow drags stay held on a line.
                this.lastX = (float)rawX;
                this.lastY = (float)rawY;
            }
        }
    }

    /**
     * Rebuilds the frame, corner points and handle rects around the center (fx, fy), in view
     * pixels. The half size per axis is selection size × shapeScale ÷ scaleX2 ÷ 2 ÷ flipScale.
     * Example: a 400-pixel selection at shape scale 1 and scaleX2 2 gives 100, so the frame is 200
     * wide plus handleOffset 20 on each side, shifted right by scaledLeft.
     */
    public final void updateHandles(int fx, int fy) {
        float halfWidth = this.shapeScaleX / this.scaleX2 / 2.0F;
        float halfHeight = this.shapeScaleY / this.scaleY2 / 2.0F;
        float unitWidth = this.selectionRect.width() * halfWidth / this.flipScaleX;
        float unitHeight = this.selectionRect.height() * halfHeight / this.flipScaleY;
        this.scaledLeft = this.selectionRect.left * halfWidth;
        this.scaledTop = this.selectionRect.top * halfHeight;
        this.cutoutFrame.set((float)((int)((float)fx - unitWidth + this.scaledLeft - (float)this.handleOffset)), (float)((int)((float)fy - unitHeight + this.scaledTop - (float)this.handleOffset)), (float)((int)((float)fx + unitWidth + this.scaledLeft + (float)this.handleOffset)), (float)((int)((float)fy + unitHeight + this.scaledTop + (float)this.handleOffset)));
        this.baseHandlePoints[0] = (float)((int)((float)fx - unitWidth + this.scaledLeft - (float)this.handleOffset));
        this.baseHandlePoints[1] = (float)((int)((float)fy - unitHeight + this.scaledTop - (float)this.handleOffset));
        this.baseHandlePoints[2] = (float)((int)((float)fx + unitWidth + this.scaledLeft + (float)this.handleOffset));
        this.baseHandlePoints[3] = (float)((int)((float)fy - unitHeight + this.scaledTop - (float)this.handleOffset));
        this.baseHandlePoints[4] = (float)((int)((float)fx - unitWidth + this.scaledLeft - (float)this.handleOffset));
        this.baseHandlePoints[5] = (float)((int)((float)fy + unitHeight + this.scaledTop + (float)this.handleOffset));
        this.baseHandlePoints[6] = (float)((int)((float)fx + unitWidth + this.scaledLeft + (float)this.handleOffset));
        this.baseHandlePoints[7] = (float)((int)((float)fy + unitHeight + this.scaledTop + (float)this.handleOffset));
        this.transformMatrix2.reset();
        // Corners rotate about the frame center, which is also the center of the unrotated box.
        this.transformMatrix2.setRotate(this.shapeRotate, this.cutoutFrame.centerX(), this.cutoutFrame.centerY());
        this.transformMatrix2.mapPoints(this.handlePoints, this.baseHandlePoints);
        // setScale replaces the rotation, so this second mapping shrinks the already rotated
        // corners by half about the same center.
        this.transformMatrix2.setScale(0.5F, 0.5F, this.cutoutFrame.centerX(), this.cutoutFrame.centerY());
        this.transformMatrix2.mapPoints(this.scaledHandlePoints, this.handlePoints);

        // Each handle rect moves by the gap between its center and its corner, which leaves it
        // centered on that corner: rotate on top-left, scale on bottom-right, finish on top-right.
        int rotX = (int)this.handlePoints[0] - this.rotateHandleRect.centerX();
        int rotY = (int)this.handlePoints[1] - this.rotateHandleRect.centerY();
        this.rotateHandleRect.offset(rotX, rotY);

        int scaleX = (int)this.handlePoints[6] - this.scaleHandleRect.centerX();
        int scaleY = (int)this.handlePoints[7] - this.scaleHandleRect.centerY();
        this.scaleHandleRect.offset(scaleX, scaleY);

        int finX = (int)this.handlePoints[2] - this.finishHandleRect.centerX();
        int finY = (int)this.handlePoints[3] - this.finishHandleRect.centerY();
        this.finishHandleRect.offset(finX, finY);

        this.handleController.updateFrame(this.handlePoints);
        this.handleController.updateHandles(this.scaledHandlePoints);
    }

    /**
     * Euclidean distance between the first two pointers, in content units; the event must carry at
     * least two pointers. Example: pointers 30 and 40 pixels apart with inverse scales of 1 give
     * 50.
     */
    public final float getPinchDistance(MotionEvent event) {
        float dx = (event.getX(0) - event.getX(1)) * this.inverseScaleX;
        float dy = (event.getY(0) - event.getY(1)) * this.inverseScaleY;
        return (float)Math.sqrt((double)(dy * dy + dx * dx));
    }

    // draws an enlarged view of the area around the touch point in a top corner
    public final void drawMagnifier(Canvas canvas) {
        // scaledBitmap and bitmapMatrix are built only on the first call. postScale would compound
        // if it ran again, so both are tied to this null check.
        if (this.scaledBitmap == null) {
            float scaleX = this.contentWidth / (float)this.sourceBitmap.getWidth();
            float scaleY = this.contentHeight / (float)this.sourceBitmap.getHeight();
            this.bitmapMatrix.postScale(scaleX, scaleY);
            this.scaledBitmap = Bitmap.createBitmap(this.sourceBitmap, 0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.bitmapMatrix, false);
        }

        // A fresh mutable copy on each draw, so the cursor rings drawn into it do not stay in
        // scaledBitmap.
        Bitmap mBitmap = this.scaledBitmap.copy(this.scaledBitmap.getConfig(), true);
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        Canvas shapeCanvas = new Canvas(mBitmap);
        shapeCanvas.drawBitmap(this.sourceBitmap, this.bitmapMatrix, null);
        // The result is laid over the source at maskPaint's alpha, so marks show faintly over the
        // original.
        shapeCanvas.drawBitmap(this.resultBitmap, this.bitmapMatrix, this.maskPaint);
        shapeCanvas.drawCircle(this.touchX, this.touchY, (float)(this.cursorRadius - 5), this.cursorShadowPaint);
        shapeCanvas.drawCircle(this.touchX, this.touchY, (float)this.cursorRadius, this.cursorPaint);
        shapeCanvas.drawCircle(this.touchX, this.touchY, (float)(this.cursorRadius + 5), this.cursorShadowPaint);

        // The shader repeats the copy, and its local matrix below shifts it so the touch point
        // lands at the center of the square. Example: radius 100 and touch (400, 500) give a
        // translate of (−300, −400), which places pixel (400, 500) at (100, 100).
        this.shader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.magnifierShape.getPaint().setShader(this.shader);
        if (this.touchX > (float)this.magnifierRadius && this.touchX < (float)(width - this.magnifierRadius) && this.touchY > (float)this.magnifierRadius && this.touchY < (float)(height - this.magnifierRadius)) {
            this.magnifierMatrix.setTranslate((float)this.magnifierRadius - this.touchX, (float)this.magnifierRadius - this.touchY);
        } else if (this.touchX < (float)this.magnifierRadius && this.touchY < (float)this.magnifierRadius) {
            this.magnifierMatrix.setTranslate(0.0F, 0.0F);
        } else if (this.touchX < (float)this.magnifierRadius && this.touchY > (float)(height - this.magnifierRadius)) {
            this.magnifierMatrix.setTranslate(0.0F, (float)(this.magnifierSize - height));
        } else if (this.touchX > (float)(width - this.magnifierRadius) && this.touchY < (float)this.magnifierRadius) {
            this.magnifierMatrix.setTranslate((float)(this.magnifierSize - width), 0.0F);
        } else if (this.touchX > (float)(width - this.magnifierRadius) && this.touchY > (float)(height - this.magnifierRadius)) {
            this.magnifierMatrix.setTranslate((float)(this.magnifierSize - width), (float)(this.magnifierSize - height));
        } else if (this.touchX < (float)this.magnifierRadius) {
            this.magnifierMatrix.setTranslate(0.0F, (float)this.magnifierRadius - this.touchY * 1.0F);
        } else if (this.touchY < (float)this.magnifierRadius) {
            this.magnifierMatrix.setTranslate((float)this.magnifierRadius - this.touchX * 1.0F, 0.0F);
        } else if (this.touchY > (float)(height - this.magnifierRadius)) {
            this.magnifierMatrix.setTranslate((float)this.magnifierRadius - this.touchX * 1.0F, (float)(this.magnifierSize - height));
        } else if (this.touchX > (float)(width - this.magnifierRadius)) {
            this.magnifierMatrix.setTranslate((float)(this.magnifierSize - width), (float)this.magnifierRadius - this.touchY * 1.0F);
        }

        // A touch inside the top-left square of side magnifierSize puts the magnifier at the
        // top-right, and one inside the top-right square puts it at the top-left. Anywhere else,
        // the previous side stays.
        if (this.touchX < (float)this.magnifierSize && this.touchY < (float)this.magnifierSize) {
            this.isLeftSide = true;
        } else if (this.touchX > (float)(width - this.magnifierSize) && this.touchY < (float)this.magnifierSize) {
            this.isLeftSide = false;
        }

        if (this.isLeftSide) {
            this.magnifierShape.setBounds(width - this.magnifierSize, 0, width, this.magnifierSize);
        } else {
            this.magnifierShape.setBounds(0, 0, this.magnifierSize, this.magnifierSize);
        }

        this.magnifierShape.getPaint().getShader().setLocalMatrix(this.magnifierMatrix);
        this.magnifierShape.draw(canvas);
        // Pops the outer save left by drawElement, which calls this method only in the branch that
        // skips its own second restore.
        canvas.restore();
        // strokePaint is left white, stroked and 5 pixels wide for the magnifier border.
        this.strokePaint.setColor(-1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(5.0F);
        if (this.isLeftSide) {
            canvas.drawRect((float)(width - this.magnifierSize), 0.0F, (float)width, (float)this.magnifierSize, this.strokePaint);
        } else {
            canvas.drawRect(0.0F, 0.0F, (float)this.magnifierSize, (float)this.magnifierSize, this.strokePaint);
        }
    }

    /**
     * Draws the brush outline as three rings when showCursor is set. The rings sit scrollOffset
     * below touchY, and with a nonzero offset a filled dot also marks touchY itself.
     */
    public final void drawCursor(Canvas canvas) {
        if (this.showCursor) {
            if (this.scrollOffset != 0) {
                this.cursorPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(this.touchX, this.touchY, (float)this.cursorDotSize, this.cursorPaint);
            }

            this.cursorPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(this.touchX, this.touchY + (float)this.scrollOffset, (float)(this.cursorRadius - 5), this.cursorShadowPaint);
            canvas.drawCircle(this.touchX, this.touchY + (float)this.scrollOffset, (float)this.cursorRadius, this.cursorPaint);
            canvas.drawCircle(this.touchX, this.touchY + (float)this.scrollOffset, (float)(this.cursorRadius + 5), this.cursorShadowPaint);
        }
    }

    @Override
    public void setBitmap(Object path) {
        Adjustment adjustment = (Adjustment)path;
        if (this.cutoutFilter != null) {
            Bitmap tempBitmap = this.cutoutFilter.bitmap;
            if (tempBitmap != null) {
                this.maskBitmap = tempBitmap;
                this.refresh();
            }
        }

    }

    /**
     * Draws only in mode 2, with a shape on screen, handles shown and the rotate target not
     * active. The outline joins the rotated corners top-left, top-right, bottom-right,
     * bottom-left, so it follows shapeRotate, and each handle drawable takes the rect that
     * updateHandles placed.
     */
    public final void drawHandles(Canvas canvas) {
        if (this.mode == 2 && this.activeHandle != 1 && !this.workingPath.isEmpty() && this.showHandles) {
            this.handlePaint.setStyle(Paint.Style.STROKE);
            this.handlePaint.setColor(this.themeColor);
            canvas.drawLine(this.handlePoints[0], this.handlePoints[1], this.handlePoints[2], this.handlePoints[3], this.handlePaint);
            canvas.drawLine(this.handlePoints[2], this.handlePoints[3], this.handlePoints[6], this.handlePoints[7], this.handlePaint);
            canvas.drawLine(this.handlePoints[6], this.handlePoints[7], this.handlePoints[4], this.handlePoints[5], this.handlePaint);
            canvas.drawLine(this.handlePoints[4], this.handlePoints[5], this.handlePoints[0], this.handlePoints[1], this.handlePaint);
            int offsetX;
            int offsetY;
            if (this.rotateHandle != null) {
                this.rotateHandle.setBounds(this.rotateHandleRect);
                this.rotateHandle.draw(canvas);
            }

            if (this.scaleHandle != null) {
                this.scaleHandle.setBounds(this.scaleHandleRect);
                this.scaleHandle.draw(canvas);
            }

            if (this.finishHandle != null) {
                this.finishHandle.setBounds(this.finishHandleRect);
                this.finishHandle.draw(canvas);
            }

            // The handle controller's lines appear during a scale-handle drag while the rotation
            // is within 5 degrees of zero.
            if (Math.abs(this.shapeRotate) < 5.0F && !this.isTouchReleased && this.isCenterDrag) {
                this.guidePaint2.setColor(-1);
                canvas.drawLine(((HandlePoint)this.handleController.firstLineStart).getX(), ((HandlePoint)this.handleController.firstLineStart).getY(), ((HandlePoint)this.handleController.firstLineEnd).getX(), ((HandlePoint)this.handleController.firstLineEnd).getY(), this.guidePaint2);
                canvas.drawLine(((HandlePoint)this.handleController.secondLineStart).getX(), ((HandlePoint)this.handleController.secondLineStart).getY(), ((HandlePoint)this.handleController.secondLineEnd).getX(), ((HandlePoint)this.handleController.secondLineEnd).getY(), this.guidePaint2);
            }

            // The view center lines appear for other drags past the touch slop, and each turns
            // themeColor while its axis is snapped.
            if (this.showGuides2 && !this.isCenterDrag) {
                if (this.snapX) {
                    this.guidePaint2.setColor(this.themeColor);
                } else {
                    this.guidePaint2.setColor(-1);
                }

                offsetX = this.viewWidth / 2;
                canvas.drawLine((float)offsetX, 0.0F, (float)offsetX, (float)this.viewHeight, this.guidePaint2);
                if (this.snapY) {
                    this.guidePaint2.setColor(this.themeColor);
                } else {
                    this.guidePaint2.setColor(-1);
                }

                offsetY = this.viewHeight / 2;
                canvas.drawLine(0.0F, (float)offsetY, (float)this.viewWidth, (float)offsetY, this.guidePaint2);
            }

        }
    }

    /**
     * Returns a copy of the source with every mode 0, 1 and 2 operation cut to transparency
     * through clearPaint; other modes have no branch here. On OutOfMemoryError it returns
     * sourceBitmap itself. In both cases resultBitmapShared is set, so drawElement will not
     * recycle what the caller now holds.
     */
    public Bitmap renderMaskBitmap() {
        try {
            this.resultBitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
            this.resultCanvas = new Canvas(this.resultBitmap);
            this.resultCanvas.setDrawFilter(this.drawFilter);

            for (CutoutOperation op : this.operations) {
                int mode = op.getOperateMode();
                if (mode == 1) {
                    this.clearPaint.setStyle(Paint.Style.STROKE);
                    this.clearPaint.setStrokeWidth((float) op.getSize());
                    this.resultCanvas.drawPath(op.getLinePath(), this.clearPaint);
                } else if (mode == 2) {
                    this.clearPaint.setStrokeWidth((float) op.getSize());
                    this.clearPaint.setStyle(Paint.Style.FILL);
                    this.resultCanvas.save();
                    // Translating and then scaling maps a path point p to offset + scale × p.
                    // Example: (10, 20) at scale 2 and offset (100, 50) lands at (120, 90).
                    this.resultCanvas.translate(op.getShapeOffsetX(), op.getShapeOffsetY());
                    this.resultCanvas.scale(op.getShapeScaleX(), op.getShapeScaleY());
                    this.resultCanvas.drawPath(op.getLinePath(), this.clearPaint);
                    this.resultCanvas.restore();
                } else if (mode == 0) {
                    this.clearPaint.setStrokeWidth((float) op.getSize());
                    this.clearPaint.setStyle(Paint.Style.FILL);
                    this.resultCanvas.drawPath(op.getLinePath(), this.clearPaint);
                }
            }

            // Back to stroke style, which drawElement expects when it strokes mode 3 paths with
            // clearPaint.
            this.clearPaint.setStyle(Paint.Style.STROKE);
        } catch (OutOfMemoryError e) {
            this.resultBitmap = this.sourceBitmap;
            Log.e("CutoutElement", "内存不足");
        }

        this.resultBitmapShared = true;
        return this.resultBitmap;
    }

    /**
     * Replays the operations as visible marks on a copy of the source instead of cutting them out.
     * Lines use linePaint, shapes are filled with Color.RED, mode 0 outlines use eraserPaint in
     * whatever style it was last given, and any other mode is cut with clearPaint. Out-of-memory
     * handling and the shared flag work as in renderMaskBitmap.
     */
    public Bitmap renderColorBitmap() {
        try {
            resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            resultCanvas = new Canvas(resultBitmap);
            resultCanvas.setDrawFilter(drawFilter);

            for (CutoutOperation operation : operations) {
                int operateMode = operation.getOperateMode();
                if (operateMode == 1) {
                    this.linePaint.setStrokeWidth((float) operation.getSize());
                    resultCanvas.drawPath(operation.getLinePath(), this.linePaint);
                } else if (operateMode == 2) {
                    shapePaint.setColor(Color.RED);
                    resultCanvas.save();
                    resultCanvas.translate(operation.getShapeOffsetX(), operation.getShapeOffsetY());
                    resultCanvas.scale(operation.getShapeScaleX(), operation.getShapeScaleY());
                    resultCanvas.drawPath(operation.getLinePath(), shapePaint);
                    resultCanvas.restore();
                } else if (operateMode == 0) {
                    resultCanvas.drawPath(operation.getLinePath(), this.eraserPaint);
                } else {
                    clearPaint.setStrokeWidth((float) operation.getSize());
                    resultCanvas.drawPath(operation.getLinePath(), this.clearPaint);
                }
            }
        } catch (OutOfMemoryError e) {
            resultBitmap = sourceBitmap;
            Log.e("CutoutElement", "内存不足");
        }

        this.resultBitmapShared = true;
        return resultBitmap;
    }

    /**
     * Returns 3 with no history, 2 when historyCount equals the history size, 1 when historyCount
     * is 0, and 0 otherwise. Example with 5 entries: count 5 gives 2, count 0 gives 1, count 3
     * gives 0.
     */
    public final int getUndoState() {
        int historySize = this.historySnapshot.size();
        if (historySize == 0) {
            return 3;
        } else if (this.historyCount == historySize) {
            return 2;
        } else {
            return this.historyCount == 0 ? 1 : 0;
        }
    }

    /**
     * Applies the current rotation and scale gesture to the shape, then replays a move at the
     * stored frame center to refresh the offset, the frame and the handles. The argument picks a
     * factor of 10 for the scale handle and 5 for a pinch.
     */
    public final void transformShape(boolean scale) {
        float rotation = AngleUtils.getAngle(this.cutoutFrame.centerX(), this.cutoutFrame.centerY(), this.touchDownX, this.touchDownY, this.touchX, this.touchY) % 360.0F;
        float deltaAngle = rotation - this.lastAngle;
        // Steps of 9 degrees or more are dropped, which skips the jump when the measured angle
        // wraps. Example: going from 359 to 1 gives −358, which is ignored.
        if (deltaAngle != 0.0F && Math.abs(deltaAngle) < 9.0F) {
            this.shapeRotate = (this.shapeRotate + deltaAngle) % 360.0F;
            // Snaps back to 0 when the total is within 5 degrees and the measured angle is under
            // 10.
            if (Math.abs(this.shapeRotate) < 5.0F && Math.abs(rotation) < 10.0F) {
                this.shapeRotate = 0.0F;
            }

            // The rotation is applied to a fresh copy of originalPath about the center of
            // selectionRect, so each step sets the total angle instead of adding to a path that is
            // already rotated.
            this.workingPath.reset();
            this.workingPath.addPath(this.originalPath);
            this.transformMatrix2.reset();
            this.transformMatrix2.setRotate(this.shapeRotate, this.selectionRect.centerX(), this.selectionRect.centerY());
            this.workingPath.transform(this.transformMatrix2);
        }

        this.lastAngle = rotation;
        // First call after release: the base is set to the current value, so the change is zero.
        if (this.lastGestureAngle == 0.0F) {
            this.lastGestureAngle = this.gestureAngle;
        }

        // Example: a rise of 0.02 in the measure at scaleX 1 adds 0.2 with the scale handle or 0.1
        // with a pinch. Results below 1 are raised to 1.
        float scaleDelta;
        if (scale) {
            scaleDelta = (this.gestureAngle - this.lastGestureAngle) * this.scaleX * 10.0F;
        } else {
            scaleDelta = (this.gestureAngle - this.lastGestureAngle) * this.scaleX * 5.0F;
        }

        this.shapeScaleX += scaleDelta;
        this.shapeScaleY += scaleDelta;
        if (this.shapeScaleX < 1.0F) {
            this.shapeScaleX = 1.0F;
        }

        if (this.shapeScaleY < 1.0F) {
            this.shapeScaleY = 1.0F;
        }

        this.lastGestureAngle = this.gestureAngle;
        // startCenterX and startCenterY come from the last ACTION_UP. scaledLeft and scaledTop are
        // subtracted because updateHandles adds them back, so the frame center lands on the stored
        // point again.
        this.addTouchPoint(this.startCenterX - this.scaledLeft, this.startCenterY - this.scaledTop);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /** Drops the shape being placed (mode 2), as when another mode is chosen. */
    public void resetPath() {
        this.originalPath.reset();
        this.workingPath.reset();
        this.showHandles = false;
    }

    /**
     * Turning preview off redraws so the edit view comes back; turning it on leaves the redraw to
     * the caller.
     */
    public void setPreviewMode(boolean preview) {
        this.isPreviewing = preview;
        if (!preview) {
            this.refresh();
        }

    }

    /**
     * Draws nothing until sourceBitmap is set. Preview shows the tiled backdrop and maskBitmap.
     * Edit mode rebuilds resultBitmap from the source on every call, draws all operations as marks
     * and adds the stroke or shape in progress. It then shows the result through a translucent
     * layer, followed by the handles, the cursor and the magnifier.
     */
    @Override
    public void drawElement(Canvas canvas) {
        if (this.sourceBitmap != null) {
            canvas.setDrawFilter(this.drawFilter);
            if (this.isPreviewing) {
                if (this.showBackground) {
                    this.backgroundDrawable.setBounds(0, 0, (int)this.contentWidth, (int)this.contentHeight);
                    this.backgroundDrawable.draw(canvas);
                }

                if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
                    canvas.drawBitmap(this.maskBitmap, this.imageMatrix, this.bitmapPaint);
                }
            } else {
                try {
                    // Only a copy made by this method is recycled; one handed out by a render
                    // method is left to whoever holds it.
                    if (this.resultBitmap != null && !this.resultBitmapShared && !this.resultBitmap.isRecycled()) {
                        this.resultBitmap.recycle();
                    }
                    this.resultBitmap = null;
                    this.resultBitmapShared = false;

                    this.resultBitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
                    this.resultCanvas = new Canvas(this.resultBitmap);
                    this.resultCanvas.setDrawFilter(this.drawFilter);

                    for (CutoutOperation operation : this.operations) {
                        int operateMode = operation.getOperateMode();
                        // Mode 3 operations are cut to transparency at their stored width. Mode 1
                        // lines and mode 2 shapes are drawn opaque in the marking color, and mode
                        // 0 outlines are filled.
                        if (operateMode == 3) {
                            this.clearPaint.setStrokeWidth((float)operation.getSize());
                            this.resultCanvas.drawPath(operation.getLinePath(), this.clearPaint);
                        } else if (operateMode == 1) {
                            this.linePaint.setColor(-65536);
                            this.linePaint.setAlpha(255);
                            this.linePaint.setStrokeWidth((float)operation.getSize());
                            this.resultCanvas.drawPath(operation.getLinePath(), this.linePaint);
                        } else if (operateMode == 2) {
                            this.shapePaint.setColor(-65536);
                            this.shapePaint.setAlpha(255);
                            this.resultCanvas.save();
                            this.resultCanvas.translate(operation.getShapeOffsetX(), operation.getShapeOffsetY());
                            this.resultCanvas.scale(operation.getShapeScaleX(), operation.getShapeScaleY());
                            this.resultCanvas.drawPath(operation.getLinePath(), this.shapePaint);
                            this.resultCanvas.restore();
                        } else if (operateMode == 0) {
                            this.eraserPaint.setColor(-65536);
                            this.eraserPaint.setStyle(Paint.Style.FILL);
                            this.resultCanvas.drawPath(operation.getLinePath(), this.eraserPaint);
                        }
                    }

                    // While the finger is down, the unfinished stroke is drawn at brushWidth in
                    // themeColor, or cut out for mode 3. Mode 0 shows its dashed outline.
                    if (!this.isTouchReleased) {
                        this.clearPaint.setStrokeWidth((float)this.brushWidth);
                        this.linePaint.setStrokeWidth((float)this.brushWidth);
                        if (this.mode == 3) {
                            this.resultCanvas.drawPath(this.penPath, this.clearPaint);
                        } else if (this.mode == 1) {
                            this.linePaint.setColor(this.themeColor);
                            this.linePaint.setAlpha(200);
                            this.resultCanvas.drawPath(this.linePath, this.linePaint);
                        } else if (this.mode == 0) {
                            this.eraserPaint.setColor(this.themeColor);
                            this.eraserPaint.setStyle(Paint.Style.STROKE);
                            this.resultCanvas.drawPath(this.eraserPath, this.eraserPaint);
                        }
                    }

                    canvas.save();
                    // Everything up to the next restore is composed at alpha 100 of 255, about 39
                    // percent, so the marked image shows through translucently.
                    canvas.saveLayerAlpha(0.0F, 0.0F, this.contentWidth, this.contentHeight, 100);
                    // The shape preview is drawn into the result with the shape's translate and
                    // scale. resultCanvas is remade on every call, so these transforms need no
                    // restore.
                    if (this.mode == 2 && !this.workingPath.isEmpty()) {
                        this.shapePaint.setColor(this.themeColor);
                        this.shapePaint.setAlpha(200);
                        this.resultCanvas.translate(this.shapeOffsetX, this.shapeOffsetY);
                        this.resultCanvas.scale(this.shapeScaleX, this.shapeScaleY);
                        this.shapePath.reset();
                        this.shapePath.addPath(this.workingPath);
                        this.resultCanvas.drawPath(this.shapePath, this.shapePaint);
                    }

                    canvas.drawBitmap(this.resultBitmap, this.imageMatrix, null);
                    canvas.restore();
                    this.drawHandles(canvas);
                    this.drawCursor(canvas);
                    // With the finger down outside shape mode, rings mark the touch and
                    // drawMagnifier pops the outer save; otherwise the save is popped here.
                    if (!this.isTouchReleased && this.mode != 2 && this.showMagnifier) {
                        canvas.drawCircle(this.touchX, this.touchY, (float)(this.cursorRadius - 5), this.cursorShadowPaint);
                        canvas.drawCircle(this.touchX, this.touchY, (float)this.cursorRadius, this.cursorPaint);
                        canvas.drawCircle(this.touchX, this.touchY, (float)(this.cursorRadius + 5), this.cursorShadowPaint);
                        this.drawMagnifier(canvas);
                    } else {
                        canvas.restore();
                    }
                } catch (OutOfMemoryError e) {
                    Log.e("CutoutElement", "onDraw e=" + e.getMessage());
                    if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
                        this.resultBitmap.recycle();
                        this.resultBitmap = null;
                    }
                }
            }

        }
    }

    /**
     * Touches in preview, and two-pointer touches outside shape mode, are consumed and ignored,
     * and the magnifier is hidden. Otherwise a copy of the event is handled by its masked action
     * (0 down, 1 up, 2 move, 3 cancel, 5 second pointer down), then recycled, and the view
     * redraws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isPreviewing && (event.getPointerCount() != 2 || this.mode == 2)) {
            if (!this.touchEnabled) {
                return super.onTouchEvent(event);
            } else {
                this.showMagnifier = true;
                MotionEvent motionEvent = MotionEvent.obtain(event);
                int action = motionEvent.getAction();
                switch (action & 255) {
                    case 0:
                        this.isTouchReleased = false;
                        this.touchState = 0;
                        this.downX = motionEvent.getX() * this.inverseScaleX;
                        // Converted to content units, with scrollOffset added to y.
                        this.downY = motionEvent.getY() * this.inverseScaleY + (float)this.scrollOffset;
                        this.touchX = this.downX;
                        this.touchY = this.downY;
                        this.touchDownX = this.downX;
                        this.dragStartX = this.downX;
                        this.touchDownY = this.downY;
                        this.dragStartY = this.downY;
                        this.addTouchPoint(this.downX, this.downY);
                        break;
                    case 1:
                    case 3:
                        this.lastGestureAngle = 0.0F;
                        this.showGuides2 = false;
                        this.isTouchReleased = true;
                        this.snapX = false;
                        this.snapY = false;
                        this.touchState = 2;
                        // The up point is taken from the raw event plus scrollOffset, without
                        // applying inverseScale.
                        float mx = motionEvent.getX();
                        float my = motionEvent.getY() + (float)this.scrollOffset;
                        this.touchDownX = mx;
                        this.touchDownY = my;
                        // The frame center is saved here so later scaling steps can place the
                        // shape back at it.
                        this.startCenterX = this.cutoutFrame.centerX();
                        this.startCenterY = this.cutoutFrame.centerY();
                        this.addTouchPoint(mx, my);
                        // Handles stay visible after a scale or pinch gesture, and the target then
                        // returns to 0.
                        if (this.activeHandle == 3 || this.activeHandle == 2) {
                            this.showHandles = true;
                        }

                        this.activeHandle = 0;
                        break;
                    case 2:
                        this.touchState = 1;
                        this.touchX = motionEvent.getX() * this.inverseScaleX;
                        this.touchY = motionEvent.getY() * this.inverseScaleY + (float)this.scrollOffset;
                        int dx = (int)(this.touchX - this.downX);
                        int dy = (int)(this.touchY - this.downY);
                        // Nothing past this test runs until the finger leaves the slop square
                        // around the down point. Example: with a slop of 16, a move of 10 pixels
                        // right and 5 down is ignored.
                        boolean guide = Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop;
                        this.showGuides2 = guide;
                        if (this.showGuides2) {
                            // Pinch: the change in distance times 8, divided by contentWidth, is
                            // added to the measure. Example: pointers spreading 50 units across
                            // content 1000 units wide add 0.4. transformShape(false) turns that
                            // into 0.4 × scaleX × 5 = 2 added to the shape scale at scaleX 1.
                            if (motionEvent.getPointerCount() == 2 && this.activeHandle == 2) {
                                float distance = this.getPinchDistance(motionEvent);
                                float delta = (distance - this.pinchStartDistance) * 8.0F;
                                this.gestureAngle += delta / this.contentWidth;
                                this.transformShape(false);
                                this.pinchStartDistance = distance;
                            } else if (this.activeHandle == 3) {
                                this.gestureAngle = AngleUtils.getDistance(this.cutoutFrame.centerX(), this.cutoutFrame.centerY(), this.touchDownX, this.touchDownY, this.touchX, this.touchY);
                                this.transformShape(true);
                            } else {
                                // Side stretching changes the size by 2 percent per event: a
                                // factor of 1.02 when moving outward and 0.98 otherwise.
                                float scale = 0.98F;
                                if (this.activeHandle != 5 && this.activeHandle != 7) {
                                    if (this.activeHandle != 6 && this.activeHandle != 8) {
                                        this.touchState = 1;
                                        this.addTouchPoint(this.touchX, this.touchY);
                                    } else {
                                        float moveY = this.touchY - this.dragStartY;
                                        // Target 6 grows when the finger moves up; target 8 grows
                                        // when it moves down or not at all.
                                        if (this.activeHandle == 6 ? moveY < 0.0F : !(moveY < 0.0F)) {
                                            scale = 1.02F;
                                        }

                                        if (scale > 1.0F) {
                                            this.flipScaleY += 0.02F;
                                        } else {
                                            this.flipScaleY -= 0.02F;
                                        }

                                        // The path is stretched about the center of selectionRect,
                                        // selectionRect is recomputed from the path, and the shape
                                        // is placed back at the stored frame center.
                                        this.transformMatrix2.reset();
                                        this.transformMatrix2.setScale(1.0F, scale, this.selectionRect.centerX(), this.selectionRect.centerY());
                                        this.workingPath.transform(this.transformMatrix2);
                                        this.workingPath.computeBounds(this.selectionRect, true);
                                        this.addTouchPoint(this.startCenterX - this.scaledLeft, this.startCenterY - this.scaledTop);
                                        this.dragStartY = this.touchY;
                                    }
                                } else {
                                    float moveX = this.touchX - this.dragStartX;
                                    // Target 5 grows when the finger moves left; target 7 grows
                                    // when it moves right or not at all. Example: dragging target
                                    // 7 by 3 pixels to the right widens the path by 2 percent and
                                    // raises flipScaleX by 0.02.
                                    if (this.activeHandle == 5 ? moveX < 0.0F : !(moveX < 0.0F)) {
                                        scale = 1.02F;
                                    }

                                    if (scale > 1.0F) {
                                        this.flipScaleX += 0.02F;
                                    } else {
                                        this.flipScaleX -= 0.02F;
                                    }

                                    this.transformMatrix2.reset();
                                    this.transformMatrix2.setScale(scale, 1.0F, this.selectionRect.centerX(), this.selectionRect.centerY());
                                    this.workingPath.transform(this.transformMatrix2);
                                    this.workingPath.computeBounds(this.selectionRect, true);
                                    this.addTouchPoint(this.startCenterX - this.scaledLeft, this.startCenterY - this.scaledTop);
                                    this.dragStartX = this.touchX;
                                }
                            }
                        }
                        break;
                    case 5:
                        // A second pointer switches to pinch and records the starting distance, so
                        // the first pinch step does not jump.
                        if (motionEvent.getPointerCount() == 2) {
                            this.activeHandle = 2;
                            this.pinchStartDistance = this.getPinchDistance(motionEvent);
                        }
                        break;
                    default:
                        break;
                }

                motionEvent.recycle();
                this.refresh();
                return true;
            }
        } else {
            this.showMagnifier = false;
            return true;
        }
    }

    /**
     * Clears all operations, the history and the live stroke paths, then sets the stroke bounds so
     * the next point overwrites them. The shape being placed and its transform are left as they
     * are.
     */
    public void reset() {
        this.isPreviewing = false;
        this.historyCount = 0;
        this.linePath.reset();
        this.penPath.reset();
        this.eraserPath.reset();
        this.operations.clear();
        this.historySnapshot.clear();
        this.cutoutTop = this.defaultRect.bottom;
        this.cutoutLeft = this.defaultRect.right;
        this.cutoutBottom = 0.0F;
        this.cutoutRight = 0.0F;
        this.refresh();
    }

    @Override
    public void setBounds(RectF viewBounds, RectF contentBounds, RectF fitBounds, boolean fitToBounds) {
        super.setBounds(viewBounds, contentBounds, fitBounds, fitToBounds);
        // The strokes stay in the picture's pixels, as the mask reads them: a new layout (a panel
        // opening beside the canvas) does not switch them into view pixels (fitToBounds stays as
        // the cut-out tool set it).
        // The first call adopts the mapped view bounds as the reference rect, and later calls
        // derive the view scale against it. Example: a 1000 px wide reference now shown 500 px
        // wide gives scaleX 0.5 and inverseScaleX 2.
        if (Defaults.DEFAULT_RECT.equals(this.defaultRect)) {
            this.defaultRect.set(this.originMapViewBounds);
        } else {
            RectF originRect = this.originMapViewBounds;
            this.scaleX = originRect.width() / this.defaultRect.width();
            this.scaleY = originRect.height() / this.defaultRect.height();
            this.inverseScaleX = 1.0F / this.scaleX;
            this.inverseScaleY = 1.0F / this.scaleY;
        }

        // First call only: the stroke bounds start inverted against defaultRect, and the cursor
        // starts at the view center.
        if (!this.layoutInitialized) {
            this.layoutInitialized = true;
            this.cutoutTop = this.defaultRect.bottom;
            this.cutoutLeft = this.defaultRect.right;
            this.touchX = viewBounds.centerX();
            this.touchY = viewBounds.centerY();
        }

        this.contentRect.set(contentBounds);
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.endObject();
    }

    @Override
    public boolean resetGesture(MotionEvent event) {
        super.resetGesture(event);
        return false;
    }

    @Override
    public void serializeExtra(JsonWriter writer) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public int getMaxSize() {
        return -1;
    }

    /**
     * Measures the first bitmap of its argument array on a background thread. Then, on the main
     * thread, it hands the resulting box to the activity's crop tool through the listener.
     */
    public class BoundsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            Bitmap[] bitmaps = (Bitmap[]) params;
            int offset = DimensionUtils.dpToPx(host.context, 10.0F);
            RectF boundsRect = findBounds(bitmaps[0]);
            // Pads the box by 10 dp on each side. Example: at 3 pixels per dp, (100, 100)-(400,
            // 300) becomes (70, 70)-(430, 330). An empty result stays empty.
            if (!boundsRect.isEmpty()) {
                boundsRect.set((float)((int)(boundsRect.left - offset)), (float)((int)(boundsRect.top - offset)), (float)((int)(boundsRect.right + offset)), (float)((int)boundsRect.bottom + offset));
            }
            return boundsRect;
        }

        @Override
        public void onPostExecute(Object bounds) {
            RectF boundsRect = (RectF) bounds;
            super.onPostExecute(boundsRect);
            // Without a listener, nothing reaches the crop tool.
            if (listener != null) {
                // When no opaque area was found, the box falls back to the stroke bounds padded by
                // half of brushWidth, stretched by flipScale about its center and scaled into
                // bitmap pixels. Example: bounds (100, 100)-(300, 200) with brushWidth 60, in a
                // view at half the bitmap's size on both axes, give (140, 140)-(660, 460).
                if (boundsRect.isEmpty()) {
                    RectF tempRect = new RectF();
                    float offset = (float) (brushWidth / 2);
                    tempRect.set((float) ((int) (cutoutLeft - offset)), (float) ((int) (cutoutTop - offset)), (float) ((int) (cutoutRight + offset)), (float) ((int) cutoutBottom + offset));
                    Matrix matrix = new Matrix();
                    matrix.postScale(flipScaleX, flipScaleY, tempRect.centerX(), tempRect.centerY());
                    matrix.mapRect(tempRect, tempRect);
                    matrix.reset();
                    float scale = (float) sourceBitmap.getWidth() * 1.0F / (float) viewWidth;
                    matrix.postScale(scale, (float) sourceBitmap.getHeight() * 1.0F / (float) viewHeight);
                    boundsRect = new RectF();
                    matrix.mapRect(boundsRect, tempRect);
                    matrix.postTranslate(-boundsRect.left, -boundsRect.top);
                }

                // The crop tool takes the box as its original border, its current border and its
                // border copy, and enters a dragging state with no focused handle.
                SingleImageView stickerView = ((PhotoEditorActivity.CutoutCallback) listener).activity.cropTool;
                if (stickerView != null) {
                    stickerView.operateDragging = true;
                    stickerView.touchMode = 0;
                    stickerView.originBorderRect.set(boundsRect);
                    stickerView.borderRect.set(boundsRect);
                    stickerView.borderRectCopy.set(boundsRect);
                    stickerView.focusMode = -1;
                    stickerView.handleIndex = 0;
                    stickerView.operateMode = true;

                    // Shifts the crop view so the center of the box meets the view center. The gap
                    // is scaled from view units into content units by the ratio of content size to
                    // view size.
                    float widthScale = stickerView.contentRect.width() / stickerView.viewBounds.width();
                    float heightScale = stickerView.contentRect.height() / stickerView.viewBounds.height();
                    stickerView.translateX = (stickerView.viewBounds.centerX() - stickerView.borderRect.centerX()) * widthScale;
                    stickerView.translateY = (stickerView.viewBounds.centerY() - stickerView.borderRect.centerY()) * heightScale;
                    stickerView.updateMatrix(false);
                    float[] cornerPoints = stickerView.cornerPoints;
                    float width = cornerPoints[2] - cornerPoints[0];
                    float height = cornerPoints[7] - cornerPoints[1];
                    // If the box then spans more than the content on either axis, operateScale is
                    // divided by the larger ratio plus 0.1. Example: a box 1.5 times the content
                    // width divides it by 1.6.
                    if (width > stickerView.contentRect.width() || height > stickerView.contentRect.height()) {
                        float scale = Math.max(width / stickerView.contentRect.width(), height / stickerView.contentRect.height());
                        stickerView.operateScale = stickerView.operateScale / (scale + 0.1F);
                        stickerView.updateMatrix(false);
                    }

                    stickerView.forwardUpdate();
                }
            }
        }

        // scans the bitmap in 4 pixel steps for the edges of its non-transparent area
        private RectF findBounds(Bitmap bitmap) {
            // Samples every fourth pixel, starting at 4 so the neighbours 4 pixels above and to
            // the left exist. Transparent above and opaque here lowers top; opaque above and
            // transparent here raises bottom; the same tests against the left neighbour move left
            // and right. The else-if chain lets one sample change at most one edge.
            RectF boundsRect = new RectF();
            if (bitmap != null) {
                int left = bitmap.getWidth();
                int top = bitmap.getHeight();
                int right = 0;
                int bottom = 0;
                int step = 4;

                for (int x = step; x < bitmap.getWidth(); x += step) {
                    for (int y = step; y < bitmap.getHeight(); y += step) {
                        int currentPixel = bitmap.getPixel(x, y);
                        int abovePixel = bitmap.getPixel(x, y - step);
                        int leftPixel = bitmap.getPixel(x - step, y);
                        boolean isCurrentTransparent = Color.alpha(currentPixel) == 0;
                        boolean isAboveTransparent = Color.alpha(abovePixel) == 0;
                        boolean isLeftTransparent = Color.alpha(leftPixel) == 0;
                        if (isAboveTransparent && !isCurrentTransparent && y < top) {
                            top = y;
                        } else if (!isAboveTransparent && isCurrentTransparent && y > bottom) {
                            bottom = y;
                        } else if (!isCurrentTransparent && isLeftTransparent && x < left) {
                            left = x;
                        } else if (isCurrentTransparent && !isLeftTransparent && x > right) {
                            right = x;
                        }
                    }
                }

                // If right or bottom is still 0, no closing transition was seen, as with a bitmap
                // that has no transparent samples, and the rect stays empty.
                if (right != 0 && bottom != 0) {
                    boundsRect.set((float) left, (float) top, (float) right, (float) bottom);
                }
            }

            return boundsRect;
        }
    }

    /**
     * Marker type for listener; the code casts the listener to the activity's CutoutCallback
     * before using it.
     */
    public interface CutoutListener {
    }
}

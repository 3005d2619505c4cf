/*
 * Abstract Android view that lets the user mark regions of a bitmap for cutting out, by freehand
 * fill, stroke, erase or a movable and rotatable shape. Each touch is mapped from view to bitmap
 * coordinates in applyTouch, which either extends the live path for the current operateMode or
 * hands shape gestures to handleShapeTouch, updateShapeBounds and rotateShape. A finished gesture
 * becomes a CutoutData entry in dataList and visibleList. onDraw replays dataList onto a fresh
 * copy of the bitmap every frame and draws that copy semi-transparent, then adds the shape frame,
 * the touch point and a magnifier. getEraserBitmap and getDrawBitmap replay the same list to build
 * output bitmaps. Subclasses supply handleEditTouch, which sees each touch first, and
 * drawEditLayer, which is drawn on the mask before the stored paths.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;

import app.cutout.CutoutFragment;

import java.util.ArrayList;
import java.util.List;

import util.MathUtils;

import handle.HandleController;
import handle.HandlePoint;

import util.CutoutMath;
import app.editor.cutout.CutoutPath;

import videoeditor.trimmer.videoeffects.glitch.R;

public abstract class BaseCutoutView extends DetailView {
    /**
     * Kept for the dp conversions redone in onSizeChanged and setPaintSize.
     */
    public Context context;
    public HandleController handles;
    /**
     * Canvas over resultBitmap; it is recreated by onDraw, getEraserBitmap and getDrawBitmap, so
     * drawing state never carries over between calls.
     */
    public Canvas maskCanvas;
    /**
     * previewBitmap is shown only while preview is true; resultBitmap is rebuilt from bitmap on
     * every frame; scaledSourceBitmap is the view-sized copy cached by drawPreview and cleared by
     * setBitmap and onSizeChanged.
     */
    public Bitmap previewBitmap, resultBitmap, scaledSourceBitmap;
    /**
     * Union of touched points in view coordinates. When a bitmap is present, onSizeChanged seeds
     * left and top with the view size and right and bottom with 0, so the first touch replaces all
     * four through min and max.
     */
    public float boundsLeft, boundsTop, boundsRight, boundsBottom;
    /**
     * Stroke width in pixels. After onSizeChanged or setPaintSize it is multiplied by the
     * bitmap-to-view ratio, because paths are drawn in bitmap coordinates.
     */
    public int strokeWidth = 10;
    public int paintSize = 10;
    /**
     * Radius of the touch ring, set to half the unscaled stroke width in the constructor and
     * setPaintSize.
     */
    public int pointRadius = 25;
    /**
     * Stroke width for dashedPaint, rescaled by the bitmap-to-view ratio in onSizeChanged.
     */
    public int closeSize;
    /**
     * Divided by the result of dpToPx for 1 in the constructor, then multiplied by the
     * bitmap-to-view ratio on each size change.
     */
    public float minScale = 0.1f;
    /**
     * Set when a press lands on one of the four edge handles. On release, the stretched
     * transformedPath is copied into originalPath, so later rotations start from the stretched
     * outline.
     */
    public boolean handleHit = false;
    /**
     * Press position; offset is added to Y to match touchX and touchY.
     */
    public float touchDownX, touchDownY;
    /**
     * Latest touch in view coordinates with offset already added to Y; the touch ring and the
     * magnifier are drawn from it.
     */
    public float touchX, touchY;
    /**
     * Position of the previous shape move, used to measure how far the finger moved since the last
     * event when deciding whether to snap.
     */
    public float lastDragX, lastDragY;
    /**
     * scaleStart is the previous stretch position, which gives the direction of each stretch step;
     * rotateStart is the fixed anchor that rotation angles are measured from.
     */
    public float scaleStartX, scaleStartY, rotateStartX, rotateStartY;
    /**
     * Centre of boundRect saved on release. While rotating or stretching, applyTouch is fed this
     * point instead of the finger, so the shape stays in place.
     */
    public float centerStartX, centerStartY;

    /**
     * While true, touches are consumed without effect and onDraw shows previewBitmap instead of
     * the mask.
     */
    public boolean preview = false;
    /**
     * While true, dispatchTouchEvent sends every event straight to onTouchEvent.
     */
    public boolean drawMode = false;
    /**
     * Local matrix for the magnifier shader; drawPreview recomputes it every frame so the area
     * near the touch fills the square.
     */
    public final Matrix previewMatrix = new Matrix();
    /**
     * Which top corner the magnifier occupies. It switches only when the touch enters the square
     * on the same side, so the choice persists between frames.
     */
    public boolean previewOnRight = false;
    /**
     * View-to-bitmap mapping, rebuilt on each applyTouch call.
     */
    public Matrix matrix;
    /**
     * Bitmap-to-view scaling used by drawPreview; it is reset only when the cached copy is
     * rebuilt.
     */
    public Matrix bitmapMatrix;

    /**
     * The constructor replaces both defaults: the margin becomes 50 dp and the size twice that, so
     * a point offset by the margin lands at the centre of the magnifier square.
     */
    public int previewMargin = 150;
    public int previewSize = 300;
    /**
     * True between gestures and false while a finger is down. onDraw shows the live path and the
     * magnifier only while it is false.
     */
    public boolean touchUp = true;
    /**
     * Movement within this distance of the press point does not count as moved.
     */
    public int touchSlop = 0;
    /**
     * Set to visibleList.size() after every commit.
     */
    public int currentIndex = 0;
    /**
     * dataList is what onDraw and the export methods replay. After each append, visibleList is
     * reset to a full copy of dataList whenever the two sizes differ.
     */
    public List<CutoutData> dataList;
    public List<CutoutData> visibleList;
    /**
     * Canvas translation applied before drawing the live shape; it is stored with the shape when
     * the shape is committed.
     */
    public float translateX, translateY;
    /**
     * Icon rectangles of a fixed size from resources; updateShapeBounds only moves them, centring
     * each on a rotated frame corner.
     */
    public Rect deleteRect = new Rect();
    public Rect rotateRect = new Rect();
    public Rect scaleRect = new Rect();
    /**
     * Unrotated frame of the shape in view coordinates, padded by cornerPadding on every side; hit
     * tests and snapping use its centre.
     */
    public RectF boundRect = new RectF();
    /**
     * boundRect corners rotated by rotation, stored as x,y pairs in the order top-left, top-right,
     * bottom-left, bottom-right.
     */
    public final float[] mappedCorners = new float[8];
    /**
     * The same four corners before rotation.
     */
    public float[] cornerPoints = new float[8];
    /**
     * Rotated corners pulled halfway toward the frame centre, which places them at the edge
     * midpoints; they are passed to handles.updateHandles.
     */
    public final float[] scaledCorners = new float[8];

    /**
     * Bounds of originalPath in path units, recomputed after each stretch step.
     */
    public RectF shapeRect = new RectF();
    /**
     * Canvas scale for the live shape. setShapePath starts both at 9 times the bitmap-to-view
     * ratio, and rotateShape never lets them fall below 1.
     */
    public float scaleX = 1f, scaleY = 1f;
    /**
     * Accumulated rotation in degrees; the % 360 keeps it strictly between -360 and 360.
     */
    public float rotation = 0f;
    /**
     * Angle from the previous rotateShape call; only the difference from it is applied.
     */
    public float lastAngle = 0f;
    /**
     * rotateDelta is the running scale driver from a pinch or the rotate handle. pathOffsetX and
     * pathOffsetY are shapeRect.left and top scaled as in updateShapeBounds.
     */
    public float rotateDelta, pathOffsetX, pathOffsetY;

    /**
     * Offset in bitmap units from the frame centre to the grab point, so a dragged shape keeps the
     * grab point under the finger.
     */
    public float rotateOffsetX;
    public float rotateOffsetY;

    /**
     * Bitmap size divided by view size. For example, a 2000 px bitmap in a 1000 px view gives 2.
     */
    public float scaleRatioX = 1f, scaleRatioY = 1f;

    /**
     * Applies anti-aliasing and bitmap filtering to both the screen canvas and maskCanvas.
     */
    public PaintFlagsDrawFilter drawFilter;
    /**
     * clipPaint uses DST_IN with alpha 0, which multiplies the destination by zero alpha and
     * clears every pixel it covers. alphaPaint draws the result at alpha 80 in the magnifier.
     * dashedPaint, redStrokePaint and redFillPaint mark the fill, stroke and shape entries.
     */
    public Paint alphaPaint, strokePaint, previewPaint, guidePaint, dashedPaint, redStrokePaint, clipPaint, pointPaint, redFillPaint;
    /**
     * Tiled background drawn behind previewBitmap in preview mode.
     */
    public BitmapDrawable backgroundDrawable;
    /**
     * Square magnifier filled by a bitmap shader; its bounds move between the top corners.
     */
    public ShapeDrawable previewDrawable;
    public BitmapShader maskShader;

    public Drawable deleteIcon, rotateIcon, okIcon;
    public Paint handleBorderPaint;

    /**
     * Live paths in bitmap coordinates: strokePath for mode 1, dashPath for mode 3 and freePath
     * for mode 0. Each is reset after its gesture is committed. currentPath collects the same
     * points and is the object stored in CutoutData.
     */
    public CutoutPath strokePath;
    public CutoutPath dashPath;
    public CutoutPath currentPath;
    /**
     * originalPath is the shape before rotation; transformedPath is originalPath rotated and
     * stretched; shapePath is the copy drawn each frame and returned by getShapePath.
     */
    public CutoutPath originalPath;
    public CutoutPath shapePath;
    public CutoutPath freePath;

    public CutoutPath transformedPath;
    /**
     * Pixels added on each side of the shape frame.
     */
    public int cornerPadding = 20;
    /**
     * Scratch matrix reused for rotation, stretching and corner mapping; its contents are only
     * valid right after it is set.
     */
    public Matrix transformMatrix = new Matrix();
    public boolean showPoint;
    /**
     * Recomputed on every move from the distance to the press point. It gates the centre guide
     * lines.
     */
    public boolean moved;
    /**
     * True when a press grabs an edge handle or the rotate icon; it suppresses the centre guides
     * and always re-enables following during snapping.
     */
    public boolean shapeSelected = false;
    public boolean snapX, snapY, snapEnabled = true;
    /**
     * Vertical shift added to every touch Y. Hit tests subtract it again, because the frame and
     * icons are in unshifted coordinates.
     */
    public int offset = 0;
    public int saveType = 3;
    /**
     * Chooses what a gesture records: 0 a closed path filled with dashedPaint, 1 a red stroke, 2
     * the editable shape, and 3 a clipPaint stroke that clears pixels.
     */
    public int operateMode = 0;
    /**
     * Starts at 3; every commit sets it to 2, and setCutoutParameter restores it from a saved
     * parameter.
     */
    public int state = 3;
    public int pointSize = 30;
    public int themeColor = Color.BLUE;
    public int lineColor = Color.BLUE;
    /**
     * Current shape gesture: 0 move, 1 delete icon, 2 two-finger pinch, 3 rotate icon, 4 ok icon,
     * 5 to 8 edge stretches, 9 press outside the frame.
     */
    public int shapeMode = 0;
    public String saveName;
    public DetailView.OnCutoutViewListener listener;

    public BaseCutoutView(Context context) {
        this(context, null);
    }

    public BaseCutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds every paint, drawable and path once, so drawing never allocates them. Sizes come from
     * resources or dp, and strokeWidth stays in view pixels until onSizeChanged converts it to
     * bitmap units.
     */
    public BaseCutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        matrix = new Matrix();
        bitmapMatrix = new Matrix();
        dataList = new ArrayList<>();
        visibleList = new ArrayList<>();
        Resources r = context.getResources();
        handles = new HandleController(r, 0);
        themeColor = r.getColor(R.color.cutout_theme_color);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        pointSize = r.getDimensionPixelSize(R.dimen.cutout_point_size);
        strokeWidth = CutoutMath.dpToPx(context, paintSize);
        // With a stroke width of 30 px the ring radius is 15.
        pointRadius = (int) (strokeWidth * 0.5f);
        alphaPaint = new Paint();
        alphaPaint.setAlpha(80);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLUE);
        previewPaint = new Paint();
        previewPaint.setAntiAlias(true);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setAlpha(254);

        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeWidth(2f);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAlpha(125);
        guidePaint.setColor(Color.WHITE);

        closeSize = r.getDimensionPixelSize(R.dimen.cutout_shut_size);
        dashedPaint = new Paint();
        dashedPaint.setAntiAlias(true);
        dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        dashedPaint.setStrokeWidth(closeSize);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setColor(Color.RED);
        // Dashes and gaps of 20 each, with phase 10; onSizeChanged later rescales them to bitmap
        // units.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{20f, 20f}, 10f);
        dashedPaint.setPathEffect(dashPathEffect);
        redStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        redStrokePaint.setAntiAlias(true);
        redStrokePaint.setColor(Color.RED);
        redStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        redStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setStrokeWidth(strokeWidth);
        clipPaint = new Paint();
        // DST_IN with zero alpha clears what it covers; mode 3 entries and getDrawBitmap rely on
        // this to erase.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        clipPaint.setAntiAlias(true);
        clipPaint.setDither(true);
        clipPaint.setAlpha(0);
        clipPaint.setStyle(Paint.Style.STROKE);
        clipPaint.setStrokeJoin(Paint.Join.ROUND);
        clipPaint.setStrokeCap(Paint.Cap.ROUND);
        clipPaint.setStrokeWidth(strokeWidth);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(5f);
        pointPaint.setAlpha(200);

        redFillPaint = new Paint();
        redFillPaint.setAntiAlias(true);
        redFillPaint.setStrokeJoin(Paint.Join.ROUND);
        redFillPaint.setStrokeCap(Paint.Cap.ROUND);
        redFillPaint.setStrokeWidth(1f);
        redFillPaint.setColor(Color.RED);
        redFillPaint.setStyle(Paint.Style.FILL);

        lineColor = context.getResources().getColor(R.color.cutout_theme_color);
        int lineStroke = CutoutMath.dpToPx(context, 2f);
        handleBorderPaint = new Paint();
        handleBorderPaint.setAntiAlias(true);
        handleBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        handleBorderPaint.setStrokeCap(Paint.Cap.ROUND);
        handleBorderPaint.setStrokeWidth(lineStroke);
        handleBorderPaint.setStyle(Paint.Style.STROKE);
        handleBorderPaint.setColor(lineColor);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_cutout_bg_white);
        backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        backgroundDrawable.setDither(true);

        previewMargin = CutoutMath.dpToPx(context, 50f);
        // previewSize is twice the margin, so a point translated by the margin sits at the centre
        // of the magnifier.
        previewSize = 2 * previewMargin;
        previewDrawable = new ShapeDrawable(new RectShape());
        previewDrawable.setBounds(0, 0, previewSize, previewSize);
        previewMatrix.setScale(1.0f, 1.0f);

        strokePath = new CutoutPath(null);
        dashPath = new CutoutPath(null);
        shapePath = new CutoutPath(null);
        originalPath = new CutoutPath(null);
        freePath = new CutoutPath(null);
        transformedPath = new CutoutPath(null);
        // Platform touch slop, used to tell a press from a drag in onTouchEvent.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        deleteIcon = r.getDrawable(R.drawable.editor_ic_selected_delete);
        rotateIcon = r.getDrawable(R.drawable.editor_ic_selected_rotate);
        okIcon = r.getDrawable(R.drawable.ic_cutout_ok);

        // Icons share one size; updateShapeBounds only offsets these rectangles and never resizes
        // them.
        int controlElementSize = r.getDimensionPixelSize(R.dimen.cutout_sizeElementIcon);
        deleteRect.set(0, 0, controlElementSize, controlElementSize);
        rotateRect.set(0, 0, controlElementSize, controlElementSize);
        scaleRect.set(0, 0, controlElementSize, controlElementSize);
        minScale /= (float) CutoutMath.dpToPx(context, 1f);
    }

    public void setBitmapRadio(float ratio) {
        this.ratio = ratio;
    }

    public float getBitmapRadio() {
        return ratio;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public int getState() {
        return state;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
        invalidate();
    }

    /**
     * Returns the touched bounds grown by half the stroke width, or an empty rect if any bound is
     * exactly 0. For example, bounds 100,200,300,400 with stroke 10 give 95,195,305,405.
     * strokeWidth / 2 is integer division, so a stroke of 11 grows each side by 5.
     */
    public RectF getCropRectFScale() {
        RectF cropRect = new RectF();
        if (boundsLeft != 0 && boundsTop != 0 && boundsRight != 0 && boundsBottom != 0) {
            int left = (int) (boundsLeft - strokeWidth / 2);
            int top = (int) (boundsTop - strokeWidth / 2);
            int right = (int) (boundsRight + strokeWidth / 2);
            int bottom = (int) boundsBottom + strokeWidth / 2;
            cropRect.set(left, top, right, bottom);
        }
        return cropRect;
    }

    public int getSaveType() {
        return saveType;
    }

    public int getOffset() {
        return offset;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Touches are consumed in preview mode and for two-pointer events outside shape mode.
     * Otherwise handleEditTouch gets the first chance. Only in drawMode with a bitmap are events
     * routed here to applyTouch, with shape stretching, rotating and pinching handled inline; any
     * other event goes to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (preview || (event.getPointerCount() == 2 && operateMode != 2)) {
            return true;
        }
        if (handleEditTouch(event)) {
            return true;
        }
        if (drawMode && bitmap != null) {
            // Works on an obtained copy so the event can be recycled afterwards without touching
            // the caller's event.
            event = MotionEvent.obtain(event);
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchUp = false;
                    moved = false;
                    currentPath = new CutoutPath(null);
                    // 记录按下时的位置并调整 offset
                    touchDownX = event.getX();
                    touchDownY = event.getY() + offset;
                    // 更新触摸的起始位置
                    touchX = touchDownX;
                    touchY = touchDownY;
                    // The press point is the anchor for rotation and the start point for stretch
                    // direction.
                    rotateStartX = touchX;
                    scaleStartX = touchX;
                    rotateStartY = touchY;
                    scaleStartY = touchY;
                    applyTouch(event, touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY() + offset;
                    // Distances are measured from the press point, so once a drag passes the slop
                    // it stays moved even if it slows down.
                    int deltaX = (int) (touchX - touchDownX);
                    int deltaY = (int) (touchY - touchDownY);
                    moved = Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop;
                    if (moved) {
                        // Pinch scale: the change in finger distance times 8, divided by twice the
                        // view width. For example, a distance growing from 200 to 210 in an 800 px
                        // view adds 80 / 800 / 2 = 0.05 to rotateDelta.
                        if (event.getPointerCount() == 2 && shapeMode == 2) {
                            float currentDistance = pointerDistance(event);
                            float diff = (currentDistance - pinchDistance) * 8f;
                            rotateDelta += diff / contentWidth / 2f;
                            rotateShape(event, true);
                            pinchDistance = currentDistance;
                        } else if (shapeMode == 3) {
                            // The rotate icon drives both rotation and scale: rotateDelta is
                            // recomputed from the frame centre, the anchor and the finger, then
                            // rotateShape applies both.
                            rotateDelta = CutoutMath.scaleRatio(boundRect.centerX(), boundRect.centerY(), rotateStartX, rotateStartY, touchX, touchY);
                            rotateShape(event, false);
                        } else if (shapeMode == 5 || shapeMode == 7) { // move left and right
                            // Each move past the slop is one stretch step of 2 percent about the
                            // shape centre. Mode 5 grows when moving left and mode 7 when moving
                            // right, and the other direction shrinks by 2 percent. Because
                            // scaleStartX advances every step, direction is judged against the
                            // previous move, not the press point.
                            float moveX = touchX - scaleStartX;
                            float scale = 1f;
                            if (shapeMode == 5 ? moveX < 0 : moveX >= 0) scale = 1.02f;
                            else scale = 0.98f;
                            transformMatrix.reset();
                            transformMatrix.setScale(scale, 1f, shapeRect.centerX(), shapeRect.centerY());
                            transformedPath.transform(transformMatrix);
                            transformedPath.computeBounds(shapeRect, true);
                            // The frame is anchored at the saved centre, so the shape stretches in
                            // place instead of following the finger.
                            applyTouch(event, centerStartX - pathOffsetX, centerStartY - pathOffsetY);
                            scaleStartX = touchX;
                        } else if (shapeMode == 6 || shapeMode == 8) {
                            float moveY = touchY - scaleStartY;
                            float scale = 1f;
                            if (shapeMode == 6 ? moveY < 0 : moveY >= 0) scale = 1.02f;
                            else scale = 0.98f;
                            transformMatrix.reset();
                            transformMatrix.setScale(1f, scale, shapeRect.centerX(), shapeRect.centerY());
                            transformedPath.transform(transformMatrix);
                            transformedPath.computeBounds(shapeRect, true);
                            applyTouch(event, centerStartX - pathOffsetX, centerStartY - pathOffsetY);
                            scaleStartY = touchY;
                        } else {
                            applyTouch(event, touchX, touchY);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger starts a pinch unless an edge stretch is in progress.
                    boolean oneShape = shapeMode == 6
                            || shapeMode == 8
                            || shapeMode == 5
                            || shapeMode == 7;
                    if (event.getPointerCount() == 2 && !oneShape) {
                        shapeMode = 2;
                        pinchDistance = pointerDistance(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    System.currentTimeMillis();
                    moved = false;
                    touchUp = true;
                    snapX = false;
                    snapY = false;
                    // Cleared so the next rotateShape call takes rotateDelta as its baseline and
                    // does not jump in scale.
                    lastRotateDelta = 0f;
                    float upX = event.getX();
                    float upY = event.getY() + offset;
                    rotateStartX = upX;
                    rotateStartY = upY;
                    // Saves the frame centre as the anchor for the next rotate or stretch gesture.
                    centerStartX = boundRect.centerX();
                    centerStartY = boundRect.centerY();
                    // For modes other than shape mode, this release commits the gesture as a
                    // CutoutData entry.
                    applyTouch(event, upX, upY);
                    // After a rotate or pinch the frame is shown again, because move events can
                    // hide it.
                    if (shapeMode == 3 || shapeMode == 2) {
                        showHandles = true;
                    }
                    // Bakes the stretch into originalPath so rotateShape, which rebuilds from
                    // originalPath, keeps it.
                    if (handleHit) {
                        originalPath.reset();
                        originalPath.addPath(transformedPath);
                    }
                    // Each gesture must start with a fresh hit test.
                    shapeMode = 0;
                    break;
            }
            // Recycles the obtained copy; the original event is untouched.
            event.recycle();
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Finger distance at the last pinch step. The 1 default is overwritten when the second finger
     * lands.
     */
    public float pinchDistance = 1f;

    /**
     * Called first for every touch; returning true stops all further handling in onTouchEvent.
     */
    public abstract boolean handleEditTouch(MotionEvent event);

    /**
     * Controls whether drawShapeHandles draws the frame; it is set false only by a press outside
     * the frame.
     */
    public boolean showHandles;
    /**
     * rotateDelta at the previous rotateShape call; 0 means no baseline yet.
     */
    public float lastRotateDelta;

    /**
     * Returns 3 when visibleList is empty, 2 when currentIndex is at its end, 1 when it is at 0,
     * and 0 otherwise. For example, size 4 with index 4 gives 2.
     */
    private int getCurrentSate() {
        int size = visibleList.size();
        if (size == 0) {
            return 3;
        } else if (currentIndex == size) {
            return 2;
        } else if (currentIndex == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Widens the touched bounds to include the rect; null is ignored.
     */
    private void setBoundsLimit(RectF bounds) {
        if (bounds != null) {
            boundsLeft = Math.min(boundsLeft, bounds.left);
            boundsRight = Math.max(boundsRight, bounds.right);
            boundsTop = Math.min(boundsTop, bounds.top);
            boundsBottom = Math.max(boundsBottom, bounds.bottom);
        }
    }

    /**
     * Turns the live shape into a mode 2 CutoutData entry and clears the live shape. Because the
     * paths are reset, a second call does nothing until a new shape is set.
     */
    public void commitShape() {
        if (!transformedPath.isEmpty()) {
            setBoundsLimit(boundRect);
            CutoutData cutoutData = new CutoutData();
            // startY 1 is the stroke width onDraw reads for entries; the shape itself is drawn
            // filled.
            cutoutData.mode = 2;
            cutoutData.startY = 1;
            currentPath = new CutoutPath(null);
            currentPath.addPath(transformedPath);
            // The translation, scale and rotation are stored in the fields that onDraw and the
            // exporters read back for mode 2: radius and hardness for translation, feather and
            // strength for scale.
            cutoutData.radius = translateX;
            cutoutData.hardness = translateY;
            cutoutData.feather = scaleX;
            cutoutData.strength = scaleY;
            cutoutData.opacity = rotation;
            cutoutData.pathHelper = currentPath;
            // Touched bounds are stored in the same fields that applyTouch uses for its entries.
            cutoutData.scaleX = boundsLeft;
            cutoutData.scaleY = boundsRight;
            cutoutData.alpha = boundsTop;
            cutoutData.rotation = boundsBottom;
            cutoutData.opacity = rotation;
            dataList.add(cutoutData);
            visibleList.add(cutoutData);
            // Clears the live paths so the committed shape is not also drawn as the live shape.
            strokePath.reset();
            dashPath.reset();
            originalPath.reset();
            transformedPath.reset();
            // Resynchronises visibleList to the full dataList whenever the sizes differ.
            if (visibleList.size() != dataList.size()) {
                visibleList.clear();
                visibleList.addAll(dataList);
            }
            // Points past the last entry, and state 2 matches what applyTouch sets after a commit.
            currentIndex = visibleList.size();
            state = 2;
            if (listener != null) {
                // The listener is assumed to be a CutoutFragment; the cast throws for any other
                // listener.
                CutoutFragment fragment = (CutoutFragment) listener;
                fragment.historyPosition = 2;
                fragment.updateHistoryButtons();
                ((CutoutFragment) listener).clearShapeSelection(-1);
            }
        }
    }

    /**
     * 将触摸点映射到编辑位图坐标系，并根据当前模式绘制或保存路径。
     *
     * @param event   触摸事件
     * @param currentX 触摸点 X（视图坐标）
     * @param currentY 触摸点 Y（视图坐标）
     */
    public final void applyTouch(MotionEvent event, float currentX, float currentY) {
        // Nothing can be mapped before the bitmap and layout bounds exist.
        if (bitmap == null || matrix == null || bounds == null) {
            return;
        }

        // 计算视图到位图的缩放比，并更新变换矩阵
        matrix.reset();
        float[] pts = new float[]{currentX, currentY};
        // View-to-bitmap scale. For example, a 2000 x 1000 bitmap in a 1000 x 500 view gives 2 on
        // both axes, so view point (100, 50) maps to (200, 100).
        scaleRatioX = bitmap.getWidth() * 1f / contentWidth;
        scaleRatioY = bitmap.getHeight() * 1f / contentHeight;
        matrix.postScale(scaleRatioX, scaleRatioY);
        RectF mappedBounds = new RectF();
        matrix.mapRect(mappedBounds, bounds);
        // Subtracts the scaled origin of bounds; onSizeChanged places bounds at 0,0, so this shift
        // is normally zero.
        matrix.postTranslate(-mappedBounds.left, -mappedBounds.top);
        matrix.mapPoints(pts);

        // 将视图坐标映射到位图坐标系
        float xf = pts[0];
        float yf = pts[1];

        // 更新全局绘制边界（用于最终裁剪区域）
        if (operateMode != 2 && operateMode != 3) {
            // Tracked in view coordinates and only for fill and stroke gestures; shape and erase
            // gestures leave the bounds alone.
            boundsLeft = Math.min(currentX, boundsLeft);
            boundsTop = Math.min(currentY, boundsTop);
            boundsBottom = Math.max(currentY, boundsBottom);
            boundsRight = Math.max(currentX, boundsRight);
        }

        // Compares the unmasked action. ACTION_CANCEL and pointer-down or pointer-up events match
        // none of the branches and record nothing.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 手指按下，开始绘制新路径
            currentPath = new CutoutPath(null);
            // Every mode starts a new currentPath even though only the matching live path is
            // drawn.
            if (operateMode == 3) {
                dashPath.moveTo(xf, yf);
            } else if (operateMode == 1) {
                strokePath.moveTo(xf, yf);
            } else if (operateMode == 2) {
                // Seeds the drag reference so the first move measures from the press point.
                lastDragX = touchDownX;
                lastDragY = touchDownY;
                handleShapeTouch(xf, yf, true, (int) currentX, (int) currentY);
            } else if (operateMode == 0) {
                freePath.moveTo(xf, yf);
            }
            // currentPath mirrors the live path; it is what gets stored, because the live paths
            // are reset after each commit.
            currentPath.moveTo(xf, yf);

        } else if (action == MotionEvent.ACTION_MOVE) {
            // 移动时将点添加到当前路径
            if (operateMode == 3) {
                dashPath.lineTo(xf, yf);
            } else if (operateMode == 1) {
                strokePath.lineTo(xf, yf);
            } else if (operateMode == 2) {
                handleShapeTouch(xf, yf, false, (int) currentX, (int) currentY);
            } else if (operateMode == 0) {
                freePath.lineTo(xf, yf);
            }
            // Guards a move that arrives without a press, for example after handleEditTouch
            // consumed the press.
            if (currentPath == null) {
                currentPath = new CutoutPath(null);
                currentPath.moveTo(xf, yf);
            }
            currentPath.lineTo(xf, yf);

        } else if (action == MotionEvent.ACTION_UP && operateMode != 2) {
            // 手指抬起，将当前路径保存到数据列表
            CutoutData cutoutData = new CutoutData();
            // Only fill paths are closed, so they fill as a region. Their stored width is 1, while
            // strokes store the current strokeWidth.
            if (operateMode == 0) {
                freePath.close();
                currentPath.close();
                cutoutData.startY = 1;
            } else {
                cutoutData.startY = strokeWidth;
            }
            cutoutData.mode = operateMode;
            // The stored path keeps its own reference; currentPath is replaced on the next press,
            // so the entry is not changed afterwards.
            cutoutData.pathHelper = currentPath;
            cutoutData.scaleX = boundsLeft;
            cutoutData.scaleY = boundsRight;
            cutoutData.alpha = boundsTop;
            cutoutData.rotation = boundsBottom;
            dataList.add(cutoutData);
            visibleList.add(cutoutData);
            // Only the live paths are reset; their content now lives in the committed entry.
            strokePath.reset();
            dashPath.reset();
            freePath.reset();
            if (visibleList.size() != dataList.size()) {
                visibleList.clear();
                visibleList.addAll(dataList);
            }
            // Commits follow the same bookkeeping as commitShape.
            currentIndex = visibleList.size();
            state = 2;
            if (listener != null) {
                CutoutFragment fragment = (CutoutFragment) listener;
                fragment.historyPosition = 2;
                fragment.updateHistoryButtons();
            }
        }
    }

    /**
     * 处理形状模式下的触摸：命中测试（移动/控制点/删除/旋转/缩放）、吸附和路径变换。
     *
     * @param currentX    触摸点 X（位图坐标）
     * @param currentY    触摸点 Y（位图坐标）
     * @param hit         是否为按下事件（需要重新进行命中测试）
     * @param touchX      原始触摸点 X（屏幕坐标）
     * @param touchY      原始触摸点 Y（屏幕坐标）
     */
    public final void handleShapeTouch(float currentX, float currentY, boolean hit, int touchX, int touchY) {
        // Edge handles respond only while the shape is within 3 degrees of upright, because the
        // stretch steps scale along the unrotated axes.
        float baseRotation = Math.abs(rotation);
        boolean isNegligibleRotation = baseRotation < 3;
        if (hit) {
            handleHit = false;
            // All hit tests are in view coordinates with offset removed. Precedence is edge
            // handles, delete, rotate, ok, inside the frame, then outside.
            boolean isDeleteClick = deleteRect.contains(touchX, touchY - offset);
            boolean isRotationClick = rotateRect.contains(touchX, touchY - offset);
            boolean isScaleClick = scaleRect.contains(touchX, touchY - offset);
            boolean isBitmapClick = boundRect.contains(touchX, touchY - offset);
            boolean isTopLeftCornerClick = handles.leftHandle.contains(touchX, touchY - offset) && isNegligibleRotation;
            boolean isTopRightCornerClick = handles.topHandle.contains(touchX, touchY - offset) && isNegligibleRotation;
            boolean isBottomLeftCornerClick = handles.rightHandle.contains(touchX, touchY - offset) && isNegligibleRotation;
            boolean isBottomRightCornerClick = handles.bottomHandle.contains(touchX, touchY - offset) && isNegligibleRotation;
            if (isTopLeftCornerClick) { // 水平缩放
                shapeMode = 5;
                shapeSelected = true;
                handleHit = true;
            } else if (isTopRightCornerClick) { // 垂直缩放
                shapeMode = 6;
                shapeSelected = true;
                handleHit = true;
            } else if (isBottomLeftCornerClick) {
                shapeMode = 7;
                shapeSelected = true;
                handleHit = true;
            } else if (isBottomRightCornerClick) {
                shapeMode = 8;
                shapeSelected = true;
                handleHit = true;
            } else if (isDeleteClick) {
                shapeMode = 1;
                shapeSelected = false;
            } else if (isRotationClick) {
                shapeMode = 3;
                shapeSelected = true;
            } else if (isScaleClick) {
                shapeMode = 4;
                shapeSelected = false;
            } else if (isBitmapClick) {
                shapeMode = 0;
                shapeSelected = false;
                // Grab offset from the frame centre in bitmap units, read from the touchX and
                // touchY fields rather than the parameters. For example, grabbing 40 px right of
                // centre with ratio 2 gives 80.
                rotateOffsetX = (this.touchX - boundRect.centerX()) * scaleRatioX;
                rotateOffsetY = (this.touchY - boundRect.centerY()) * scaleRatioY;
            } else {
                shapeSelected = false;
                shapeMode = 9;
            }
        }

        // The frame hides only when the press misses it.
        showHandles = shapeMode != 9;

        // The delete icon clears both shape paths, after which drawing and commitShape skip the
        // empty shape.
        if (shapeMode == 1) {
            originalPath.reset();
            transformedPath.reset();
            if (listener != null) {
                ((CutoutFragment) listener).clearShapeSelection(-1);
            }
        } else if (shapeMode == 4) {
            // The ok icon commits at once on press.
            commitShape();
        }

        // Moves only; presses just hit test, and touchUp guards against moves after release.
        if (!hit && !touchUp) {
            if (shapeMode != 9) {
                // The grab offset is kept only for plain moves; other modes re-centre on the
                // anchor.
                if (shapeMode != 0) {
                    rotateOffsetX = 0f;
                    rotateOffsetY = 0f;
                }
                // Snapping applies to moves and stretches; rotations and pinches always follow.
                if (shapeMode != 3 && shapeMode != 2) {
                    // Distance of the frame centre from the view centre; within 3 px on an axis
                    // counts as snapped.
                    float boundsCenterX = boundRect.centerX() - (contentWidth / 2);
                    float boundsCenterY = boundRect.centerY() - (contentHeight / 2);
                    snapX = Math.abs(boundsCenterX) < 3f;
                    snapY = Math.abs(boundsCenterY) < 3f;
                    float deltaX = Math.abs(touchX - lastDragX);
                    float deltaY = Math.abs(touchY - lastDragY);
                    // While snapped, a move of under 3 px since the last event stops following, so
                    // the shape sticks at the centre. Any larger move, leaving the snap, or a
                    // grabbed handle resumes following.
                    if (snapX && deltaX < 3f) {
                        snapEnabled = false;
                    }
                    if (snapY && deltaY < 3f) {
                        snapEnabled = false;
                    }
                    // 未吸附、移动超过阈值或选中控制点时恢复跟随
                    if ((!snapX && !snapY) || deltaX > 3f || deltaY > 3f || shapeSelected) {
                        snapEnabled = true;
                    }
                } else {
                    snapEnabled = true;
                }
                if (snapEnabled) {
                    // The translation is recomputed from the shape extent, the scale and the
                    // bitmap-space point, then the grab offset is removed so the shape does not
                    // jump to the finger.
                    translateX = MathUtils.centerOffset(shapeRect.width() + shapeRect.left, scaleX, 2f,
                            currentX) - rotateOffsetX;
                    translateY = MathUtils.centerOffset(shapeRect.height() + shapeRect.top, scaleY, 2f,
                            currentY) - rotateOffsetY;
                    // The grab offset is converted back to view units, so the frame centres where
                    // the shape centre is.
                    updateShapeBounds((int) (touchX - rotateOffsetX / scaleRatioX), (int) (touchY - rotateOffsetY / scaleRatioY));
                }
                // Updated only while the shape is being edited, so the snap test compares
                // consecutive moves.
                lastDragX = touchX;
                lastDragY = touchY;
            }
        }
    }

    /**
     * 根据当前缩放与旋转变换更新形状的边界框、内置点和动作处理点。
     */
    public final void updateShapeBounds(int touchX, int touchY) {
        // Half the on-screen size per path unit. For example, scaleX 18 and ratio 2 give 4.5, so a
        // shape 100 units wide yields a half-width of 450 px, a 900 px frame before padding.
        float bitmapScaleX = scaleX / scaleRatioX / 2;
        float bitmapScaleY = scaleY / scaleRatioY / 2;

        // 根据缩放更新路径边界
        float centerScaleX = shapeRect.width() * bitmapScaleX;
        float centerScaleY = shapeRect.height() * bitmapScaleY;
        // The path's own left and top offset, scaled the same way, so a shape not drawn at the
        // origin still gets a frame that covers it.
        pathOffsetX = shapeRect.left * bitmapScaleX;
        pathOffsetY = shapeRect.top * bitmapScaleY;

        // 基于触摸位置和计算出的缩放和偏移量更新边界
        float left = (int) (touchX - centerScaleX + pathOffsetX - cornerPadding);
        // Each side is truncated to an integer and padded by cornerPadding.
        float top = (int) (touchY - centerScaleY + pathOffsetY - cornerPadding);
        float right = (int) (touchX + centerScaleX + pathOffsetX + cornerPadding);
        float bottom = (int) (touchY + centerScaleY + pathOffsetY + cornerPadding);
        boundRect.set(left, top, right, bottom);
        // 边界框的四个角点
        cornerPoints[0] = left;
        cornerPoints[1] = top;
        cornerPoints[2] = right;
        cornerPoints[3] = top;
        cornerPoints[4] = left;
        cornerPoints[5] = bottom;
        cornerPoints[6] = right;
        cornerPoints[7] = bottom;

        // 根据旋转更新矩阵
        transformMatrix.reset();
        // Rotates the corners about the frame centre by the current rotation.
        transformMatrix.setRotate(rotation, boundRect.centerX(), boundRect.centerY());
        // 将旋转应用到角点和手柄边界
        transformMatrix.mapPoints(mappedCorners, cornerPoints);
        // 以中心缩小一半得到角部控制点的位置
        transformMatrix.setScale(0.5f, 0.5f, boundRect.centerX(), boundRect.centerY());
        // Halving toward the centre moves each rotated corner onto an edge midpoint.
        transformMatrix.mapPoints(scaledCorners, mappedCorners);

        // The delete icon centres on the rotated top-left corner, the rotate icon on bottom-right
        // and the ok icon on top-right.
        int deltaX = (int) mappedCorners[0] - deleteRect.centerX();
        int deltaY = (int) mappedCorners[1] - deleteRect.centerY();
        deleteRect.offset(deltaX, deltaY);

        deltaX = (int) mappedCorners[6] - rotateRect.centerX();
        deltaY = (int) mappedCorners[7] - rotateRect.centerY();
        rotateRect.offset(deltaX, deltaY);

        deltaX = (int) mappedCorners[2] - scaleRect.centerX();
        deltaY = (int) mappedCorners[3] - scaleRect.centerY();
        scaleRect.offset(deltaX, deltaY);
        // 角点与旋转矩形后更新手柄的边框坐标
        handles.updateFrame(mappedCorners);
        // The handle controller receives the rotated frame and the edge midpoints; the hit tests
        // and drawShapeHandles read its rectangles.
        handles.updateHandles(scaledCorners);
    }

    public void setBitmap(Bitmap bitmap) {
        // A new bitmap invalidates the cached view-sized copy; the layout pass rebuilds bounds and
        // scales through onSizeChanged.
        this.bitmap = bitmap;
        scaledSourceBitmap = null;
        requestLayout();
    }

    /**
     * 应用已保存的 {@link CutoutParameter} 来恢复之前编辑的状态。
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        // A null parameter leaves everything unchanged.
        if (cutoutParameter != null) {
            // backgroundPoints are appended to visibleList without clearing its current entries.
            if (cutoutParameter.backgroundPoints != null && cutoutParameter.backgroundPoints.size() > 0) {
                visibleList.addAll(cutoutParameter.backgroundPoints);
            }
            // foregroundPoints are appended to dataList; when none are present, dataList is
            // emptied instead.
            if (cutoutParameter.foregroundPoints != null && cutoutParameter.foregroundPoints.size() > 0) {
                dataList.addAll(cutoutParameter.foregroundPoints);
            } else {
                dataList.clear();
            }

            // Restores the touched bounds from the parameter fields that hold them.
            boundsBottom = cutoutParameter.zoom;
            boundsTop = cutoutParameter.angle;
            boundsRight = cutoutParameter.offsetY;
            boundsLeft = cutoutParameter.offsetX;
            operateMode = 0;
            // State, save type and history index come back from the parameter, and the fragment's
            // history position is synced to the state.
            state = cutoutParameter.sourceHeight;
            saveType = cutoutParameter.softness;
            currentIndex = cutoutParameter.cacheLevel;
            if (listener != null) {
                CutoutFragment fragment = (CutoutFragment) listener;
                fragment.historyPosition = state;
                fragment.updateHistoryButtons();
            }
            invalidate();
        }
    }

    /**
     * 当前正在编辑的形状路径（用于绘制的副本）。
     */
    public Path getShapePath() {
        return shapePath;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    public void setCutoutPreview(boolean preview) {
        this.preview = preview;
        invalidate();
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setUp(boolean touchUp) {
        this.touchUp = touchUp;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setSave(boolean save) {
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
    }

    /**
     * 设置新的形状路径以进行变换（编辑操作）。
     */
    public void setShapePath(Path shapePath) {
        // Nothing happens before a bitmap is set, because the ratios need its size.
        if (bitmap != null) {
            showHandles = true;
            rotateDelta = 0f;
            rotation = 0f;
            lastAngle = 0f;
            shapeMode = 0;
            // Both shape paths start as copies of the given path, so rotation always rebuilds from
            // an unrotated outline.
            originalPath.reset();
            originalPath.addPath(shapePath);
            originalPath.computeBounds(shapeRect, true);
            transformedPath.reset();
            transformedPath.addPath(originalPath);
            // 更新边界框和控制键
            scaleRatioX = bitmap.getWidth() * 1f / contentWidth;
            scaleRatioY = bitmap.getHeight() * 1f / contentHeight;
            // Initial scale is 9 times the bitmap-to-view ratio; for ratio 2 that is 18.
            scaleX = scaleRatioX * 9f;
            scaleY = scaleRatioY * 9f;
            // Positions the shape around the bitmap centre, using the same centerOffset call that
            // dragging uses.
            translateX = MathUtils.centerOffset(shapeRect.width() + shapeRect.left, scaleX, 2f,
                    bitmap.getWidth() / 2);
            translateY = MathUtils.centerOffset(shapeRect.height() + shapeRect.top, scaleY, 2f,
                    bitmap.getHeight() / 2);
            // Centres the frame in the view and saves the centre as the anchor for the first
            // rotate or stretch.
            int touchX = contentWidth / 2;
            int touchY = contentHeight / 2;

            rotateStartX = touchX;
            rotateStartY = touchY;
            centerStartX = touchX;
            centerStartY = touchY;

            // Places the frame, icons and handles before the first draw.
            updateShapeBounds(touchX, touchY);
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In drawMode every event skips normal dispatch and goes straight to onTouchEvent.
        if (drawMode) {
            return this.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 旋转或（通过双指）缩放形状，并重新变换路径和控制点。
     */
    public final void rotateShape(MotionEvent event, boolean multi) {
        // 计算旋转度
        float currentAngle = CutoutMath.angleBetween(boundRect.centerX(), boundRect.centerY(),
                rotateStartX, rotateStartY, touchX, touchY) % 360f;

        // 计算角差
        float deltaAngle = currentAngle - lastAngle;

        // Steps of 9 degrees or more are ignored; for example, a wrap from 359 to 1 gives -358 and
        // is skipped. A step of exactly zero changes nothing.
        if (deltaAngle != 0f && Math.abs(deltaAngle) < 9.0f) {
            // 累积旋转
            rotation += deltaAngle;
            // Keeps the total strictly between -360 and 360.
            rotation = rotation % 360f;

            // 接近0度时自动吸附
            if (Math.abs(rotation) < 1.0 && Math.abs(currentAngle) < 2) {
                // Snaps to upright only when the total is under 1 degree and the finger is within
                // 2 degrees of its start angle.
                rotation = 0f;
            }

            // 根据累积旋转重新计算变换后的路径
            transformedPath.reset();
            // Rebuilt from originalPath with the full rotation each time, so small steps never
            // compound.
            transformedPath.addPath(originalPath);
            transformMatrix.reset();
            transformMatrix.setRotate(rotation, shapeRect.centerX(), shapeRect.centerY());
            transformedPath.transform(transformMatrix);
        }

        // Updated even when the step was skipped, so the next step measures from here.
        lastAngle = currentAngle;

        // After a release, the first call takes rotateDelta as its baseline, making the first
        // scale increment zero.
        if (lastRotateDelta == 0f) lastRotateDelta = rotateDelta;

        // 根据 rotateDelta 的变化量计算缩放增量
        float startRatio;
        // The icon drag scales twice as fast as a pinch. For example, a change of 0.05 with ratio
        // 2 adds 1.0 via the icon or 0.5 via a pinch.
        if (!multi) {
            startRatio = (rotateDelta - lastRotateDelta) * scaleRatioX * 10;
        } else {
            startRatio = (rotateDelta - lastRotateDelta) * scaleRatioX * 5;
        }

        // Both axes grow by the same amount, so stretch proportions are kept.
        float newScaleX = scaleX + startRatio;
        float newScaleY = scaleY + startRatio;

        // 确保缩放不低于最小值
        if (newScaleX < 1f)
            newScaleX = 1f;
        if (newScaleY < 1f)
            newScaleY = 1f;

        // 更新缩放值
        scaleX = newScaleX;
        scaleY = newScaleY;

        lastRotateDelta = rotateDelta;

        // 重新计算中心点
        float centerX = centerStartX - pathOffsetX;
        // The frame stays anchored at the saved centre while scaling.
        float centerY = centerStartY - pathOffsetY;

        // Goes through applyTouch so the translation and frame are recomputed for the new scale.
        applyTouch(event, centerX, centerY);
    }

    /**
     * 渲染触摸点附近区域的预览小窗。
     */
    public final void drawPreview(Canvas canvas) {
        // The view-sized copy of the source is cached until the bitmap or view size changes.
        // bitmapMatrix is rescaled only when the copy is rebuilt. resultBitmap must already exist,
        // so this is only called from onDraw after the copy is made.
        if (scaledSourceBitmap == null && bitmap != null) {
            // View width over bitmap width. For example, a 1000 px view and a 2000 px bitmap give
            // 0.5.
            float sx = contentWidth * 1f / bitmap.getWidth();
            float sy = contentHeight * 1f / bitmap.getHeight();
            bitmapMatrix.reset();
            bitmapMatrix.postScale(sx, sy);
            scaledSourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, false);
        }
        // The cache is copied as a mutable bitmap each frame, so the drawing below never alters
        // it.
        Bitmap scaledCopy = scaledSourceBitmap.copy(scaledSourceBitmap.getConfig(), true);
        int widthScale = scaledCopy.getWidth();
        int heightScale = scaledCopy.getHeight();
        Canvas cv = new Canvas(scaledCopy);
        // Draws the scaled source, then the mask at alpha 80, then a ring at the touch point, all
        // in view coordinates.
        cv.drawBitmap(bitmap, bitmapMatrix, null);
        cv.drawBitmap(resultBitmap, bitmapMatrix, alphaPaint);
        cv.drawCircle(touchX, touchY, pointRadius, pointPaint);
        // Rescales to the same size, producing a new filtered bitmap for the shader.
        scaledCopy = Bitmap.createScaledBitmap(scaledCopy, widthScale, heightScale, true);
        // The shader samples the composed copy; previewMatrix chooses which part shows.
        maskShader = new BitmapShader(scaledCopy, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        previewDrawable.getPaint().setShader(maskShader);
        // 在边缘绘制预览以避免遮挡
        if (touchX > previewMargin && touchX < scaledCopy.getWidth() - previewMargin && touchY > previewMargin && touchY < scaledCopy.getHeight() - previewMargin) {
            // Away from the edges, the touch point is shifted to the magnifier centre. For
            // example, touch (400, 600) with margin 150 translates by (-250, -450), putting the
            // touch at (150, 150).
            previewMatrix.setTranslate(previewMargin - touchX, previewMargin - touchY);
        } else if (touchX < previewMargin && touchY < previewMargin) { // 左上角
            // Near a corner or edge, the translation clamps so the image edge lines up with the
            // magnifier edge instead of showing repeated tiles.
            previewMatrix.setTranslate(0, 0);
        } else if (touchX < previewMargin && touchY > scaledCopy.getHeight() - previewMargin) { // 左下角
            previewMatrix.setTranslate(0, previewSize - scaledCopy.getHeight());
        } else if (touchX > scaledCopy.getWidth() - previewMargin && touchY < previewMargin) { //右上角
            previewMatrix.setTranslate(previewSize - scaledCopy.getWidth(), 0);
        } else if (touchX > scaledCopy.getWidth() - previewMargin && touchY > scaledCopy.getHeight() - previewMargin) { //右下角
            previewMatrix.setTranslate(previewSize - scaledCopy.getWidth(), previewSize - scaledCopy.getHeight());
        } else if (touchX < previewMargin) { // 左
            previewMatrix.setTranslate(0, (previewMargin - touchY) * 1f);
        } else if (touchY < previewMargin) { // 上
            previewMatrix.setTranslate((previewMargin - touchX) * 1f, 0f);
        } else if (touchY > scaledCopy.getHeight() - previewMargin) { // 下
            previewMatrix.setTranslate((previewMargin - touchX) * 1f, previewSize - scaledCopy.getHeight() * 1f);
        } else if (touchX > scaledCopy.getWidth() - previewMargin) { // 右
            previewMatrix.setTranslate(previewSize - scaledCopy.getWidth() * 1f, (previewMargin - touchY) * 1f);
        }
        // The magnifier moves to the right when the touch enters the top-left square and back to
        // the left when it enters the top-right square; otherwise it stays.
        if (touchX < previewSize && touchY < previewSize) {
            previewOnRight = true;
        } else if (touchX > scaledCopy.getWidth() - previewSize && touchY < previewSize) {
            previewOnRight = false;
        }
        // Right placement aligns the square to the copy's right edge.
        if (previewOnRight) {
            // 预览在右上角
            previewDrawable.setBounds(scaledCopy.getWidth() - previewSize, 0, scaledCopy.getWidth(), previewSize);
        } else {
            previewDrawable.setBounds(0, 0, previewSize, previewSize);
        }
        // The local matrix decides the visible region; it is set after the bounds for this frame
        // are chosen.
        previewDrawable.getPaint().getShader().setLocalMatrix(previewMatrix);
        previewDrawable.draw(canvas);
        // Reconfigures strokePaint for the white frame; it stays white with width 5 after this
        // call.
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        // Outlines the square on the same side as the magnifier.
        if (previewOnRight) {
            canvas.drawRect(contentWidth - previewSize, 0, scaledCopy.getWidth(), previewSize, strokePaint);
        } else {
            canvas.drawRect(0, 0, previewSize, previewSize, strokePaint);
        }
    }

    /**
     * 绘制控制点、图标和瞄准线，使图块保持可操作。
     */
    public final void drawShapeHandles(Canvas canvas) {
        // Draws only in shape mode, not after a delete, and only while a shape exists and the
        // frame is shown.
        if (operateMode == 2) {
            if (shapeMode != 1) {
                if (!transformedPath.isEmpty() && showHandles) {
                    handleBorderPaint.setStyle(Paint.Style.STROKE);
                    handleBorderPaint.setColor(lineColor);
                    // Joins the rotated corners in the order top-left, top-right, bottom-right,
                    // bottom-left.
                    canvas.drawLine(mappedCorners[0], mappedCorners[1], mappedCorners[2], mappedCorners[3], handleBorderPaint);
                    canvas.drawLine(mappedCorners[2], mappedCorners[3], mappedCorners[6], mappedCorners[7], handleBorderPaint);
                    canvas.drawLine(mappedCorners[6], mappedCorners[7], mappedCorners[4], mappedCorners[5], handleBorderPaint);
                    canvas.drawLine(mappedCorners[4], mappedCorners[5], mappedCorners[0], mappedCorners[1], handleBorderPaint);
                    // 绘制删除、旋转和确认图标
                    if (deleteIcon != null) {
                        deleteIcon.setBounds(deleteRect);
                        deleteIcon.draw(canvas);
                    }
                    if (rotateIcon != null) {
                        rotateIcon.setBounds(rotateRect);
                        rotateIcon.draw(canvas);
                    }
                    if (okIcon != null) {
                        okIcon.setBounds(scaleRect);
                        okIcon.draw(canvas);
                    }

                    // Round edge handles are drawn only within 1 degree of upright.
                    if (Math.abs(rotation) < 1.0) {
                        // 绘制各个角落的填充圆圈，用充满的白色
                        handleBorderPaint.setStyle(Paint.Style.FILL);
                        handleBorderPaint.setColor(Color.WHITE);
                        canvas.drawCircle(handles.leftHandle.centerX(), handles.leftHandle.centerY(), handles.handleRadius, handleBorderPaint);
                        canvas.drawCircle(handles.topHandle.centerX(), handles.topHandle.centerY(), handles.handleRadius, handleBorderPaint);
                        canvas.drawCircle(handles.rightHandle.centerX(), handles.rightHandle.centerY(), handles.handleRadius, handleBorderPaint);
                        canvas.drawCircle(handles.bottomHandle.centerX(), handles.bottomHandle.centerY(), handles.handleRadius, handleBorderPaint);
                        // While a handle or the rotate icon is held, the controller's two guide
                        // lines are drawn.
                        if (!touchUp && shapeSelected) {
                            guidePaint.setColor(Color.WHITE);
                            // 绘制第一条线
                            canvas.drawLine(handles.firstLineStart.getX(), handles.firstLineStart.getY(),
                                    handles.firstLineEnd.getX(), handles.firstLineEnd.getY(), guidePaint);
                            // 绘制第二条线
                            canvas.drawLine(handles.secondLineStart.getX(), handles.secondLineStart.getY(),
                                    handles.secondLineEnd.getX(), handles.secondLineEnd.getY(), guidePaint);
                        }
                    }
                    // During a plain move, the centre crosshair is drawn, with each line in the
                    // theme colour when that axis is snapped.
                    if (moved && !shapeSelected) {
                        if (snapX) {
                            guidePaint.setColor(lineColor);
                        } else {
                            guidePaint.setColor(Color.WHITE);
                        }
                        canvas.drawLine(contentWidth / 2, 0, contentWidth / 2, contentHeight, guidePaint);
                        if (snapY) {
                            guidePaint.setColor(lineColor);
                        } else {
                            guidePaint.setColor(Color.WHITE);
                        }
                        canvas.drawLine(0, contentHeight / 2, contentWidth, contentHeight / 2, guidePaint);
                    }
                }
            }
        }
    }

    public final void drawCenterPoint(Canvas canvas) {
        // 绘制中心点虚拟点
        if (showPoint) {
            // With a nonzero offset, a filled dot marks the touch point as recorded, and a ring is
            // drawn offset again below it.
            if (offset != 0) {
                pointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(touchX, touchY, pointSize, pointPaint);
            }
            pointPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(touchX, touchY + offset, pointRadius, pointPaint);
        }
    }

    /**
     * Drawn on maskCanvas before the stored entries, so entries paint over it.
     */
    public abstract void drawEditLayer(Canvas canvas);

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Nothing draws until the bitmap and the layout bounds both exist.
            if (bitmap != null && bounds != null) {
                canvas.setDrawFilter(drawFilter);
                if (preview) {
                    if (previewBitmap != null && !previewBitmap.isRecycled()) {
                        if (backgroundDrawable != null) {
                            // The tiled background is one fifth wider than the view.
                            backgroundDrawable.setBounds(0, 0, contentWidth + (contentWidth / 5), contentHeight);
                            backgroundDrawable.draw(canvas);
                        }
                        canvas.drawBitmap(previewBitmap, null, bounds, previewPaint);
                    }
                } else {
                    // A full mutable copy of the source is made every frame and every stored entry
                    // is replayed onto it; memory failures are caught below.
                    resultBitmap = bitmap.copy(bitmap.getConfig(), true);
                    if (resultBitmap != null) {
                        maskCanvas = new Canvas(resultBitmap);
                        maskCanvas.setDrawFilter(drawFilter);
                        drawEditLayer(maskCanvas);
                        // Replays entries in insertion order, so later entries paint over earlier
                        // ones.
                        for (CutoutData cutoutData : dataList) {
                            int mode = cutoutData.mode;
                            Path pathHelper = cutoutData.pathHelper;
                            if (pathHelper != null) {
                                // Mode 3 clears pixels with its stored width, mode 1 draws a red
                                // stroke, mode 2 fills the shape under its stored translate and
                                // scale, and mode 0 fills the closed path.
                                if (mode == 3) {
                                    clipPaint.setStrokeWidth(cutoutData.startY);
                                    maskCanvas.drawPath(cutoutData.pathHelper, clipPaint);
                                } else if (mode == 1) {
                                    redStrokePaint.setStrokeWidth(cutoutData.startY);
                                    maskCanvas.drawPath(cutoutData.pathHelper, redStrokePaint);
                                } else if (mode == 2) {
                                    redFillPaint.setColor(Color.RED);
                                    redFillPaint.setAlpha(255);
                                    // save and restore keep each shape's transform from affecting
                                    // later entries.
                                    maskCanvas.save();
                                    maskCanvas.translate(cutoutData.radius, cutoutData.hardness);// 移动canvas
                                    maskCanvas.scale(cutoutData.feather, cutoutData.strength);// 缩放 canvas
                                    maskCanvas.drawPath(pathHelper, redFillPaint);// 用新的缩放比例重新绘制路径
                                    maskCanvas.restore();
                                } else if (mode == 0) {
                                    dashedPaint.setStyle(Paint.Style.FILL);
                                    maskCanvas.drawPath(pathHelper, dashedPaint);
                                }
                            }
                        }
                        // The live gesture is drawn only while a finger is down, using the current
                        // stroke width.
                        if (!touchUp) {
                            clipPaint.setStrokeWidth(strokeWidth);
                            redStrokePaint.setStrokeWidth(strokeWidth);
                            if (operateMode == 3) {
                                maskCanvas.drawPath(dashPath, clipPaint);
                            } else if (operateMode == 1) {
                                maskCanvas.drawPath(strokePath, redStrokePaint);
                            } else if (operateMode == 0) {
                                dashedPaint.setStyle(Paint.Style.STROKE);
                                maskCanvas.drawPath(freePath, dashedPaint);
                            }
                        }
                        // The live shape is drawn last with the theme colour at alpha 200.
                        // maskCanvas is recreated next frame, so its transform is not restored.
                        if (operateMode == 2 && !transformedPath.isEmpty()) {
                            redFillPaint.setColor(themeColor);
                            redFillPaint.setAlpha(200);
                            maskCanvas.translate(translateX, translateY);// 移动canvas
                            maskCanvas.scale(scaleX, scaleY);// 缩放 canvas
                            shapePath.reset();
                            shapePath.addPath(transformedPath);
                            maskCanvas.drawPath(shapePath, redFillPaint);
                        }
                        if (resultBitmap != null) {
                            // The mask is composited at alpha 100 of 255 over whatever the
                            // superclass drew.
                            int saved = canvas.saveLayerAlpha(0f, 0f, contentWidth, contentHeight, 100);
                            canvas.drawBitmap(resultBitmap, null, bounds, null);
                            canvas.restoreToCount(saved);
                        }

                        // The frame, icons and touch dot are drawn on the screen canvas, above the
                        // composited mask.
                        drawShapeHandles(canvas);
                        drawCenterPoint(canvas);
                        // The touch ring and magnifier appear only while drawing in a mode other
                        // than shape mode.
                        if (!touchUp && operateMode != 2) {
                            canvas.drawCircle(touchX, touchY, pointRadius, pointPaint);
                            drawPreview(canvas);
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the frame is left as drawn so far and a short toast is shown.
            Log.e("CutoutView", "copy OutOfMemoryError");
            Toast.makeText(getContext(), "copy error outOfMemoryError", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        // Any size change drops the cached copy; with a bitmap, bounds become the whole view and
        // stroke sizes move to bitmap units.
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        contentWidth = w;
        contentHeight = h;
        scaledSourceBitmap = null;
        if (bitmap != null) {
            // Layout bounds cover the whole view, so applyTouch's origin shift is zero.
            bounds = new RectF(0, 0, contentWidth, contentHeight);
            matrix.reset();
            float scaleX = bitmap.getWidth() * 1f / contentWidth;
            float scaleY = bitmap.getHeight() * 1f / contentHeight;
            matrix.postScale(scaleX, scaleY);
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scaleX, scaleY);
            RectF mappedBounds = new RectF();
            scaleMatrix.mapRect(mappedBounds, bounds);
            scaleMatrix.postTranslate(-mappedBounds.left, -mappedBounds.top);
            // For example, if dpToPx gives 30 and the ratio is 2, strokes are 60 bitmap pixels,
            // which look 30 px wide once the mask is scaled into the view.
            strokeWidth = (int) (CutoutMath.dpToPx(context, paintSize) * scaleX);
            closeSize = (int) (getResources().getDimensionPixelSize(R.dimen.cutout_shut_size) * scaleX);
            // The dash pattern is rescaled too, with its phase now 0.
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{(int) (20 * scaleX), (int) (20 * scaleX)}, 0);
            dashedPaint.setPathEffect(dashPathEffect);
            dashedPaint.setStrokeWidth(closeSize);
            minScale = minScale * scaleX;
            // Centres the touch point and seeds the bounds inverted, so the first touch sets them.
            touchX = contentWidth / 2;
            touchY = contentHeight / 2;
            boundsLeft = contentWidth;
            boundsTop = contentHeight;
            boundsRight = 0f;
            boundsBottom = 0f;
            invalidate();
        }
    }

    public void setPaintSize(int paintSize) {
        // pointRadius uses the unscaled width, because the ring is drawn in view coordinates.
        this.paintSize = paintSize;
        strokeWidth = CutoutMath.dpToPx(context, paintSize);
        pointRadius = (int) (strokeWidth * 0.5f);
        // Strokes move to bitmap units only once the view has been sized; before that they stay in
        // view pixels until onSizeChanged.
        if (bitmap != null && contentWidth != 0) {
            float scaleX = bitmap.getWidth() * 1f / contentWidth;
            strokeWidth = (int) (strokeWidth * scaleX);
        }
        clipPaint.setStrokeWidth(strokeWidth);
        redStrokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void setCutoutViewListener(DetailView.OnCutoutViewListener listener) {
        this.listener = listener;
    }

    public int getOperateMode() {
        return operateMode;
    }

    public void setOperateMode(int operateMode) {
        // Leaving shape mode commits any live shape; switching to the same mode does nothing
        // extra.
        if (this.operateMode == 2 && operateMode != 2) {
            // 退出形状后进行提交
            commitShape();
        }
        this.operateMode = operateMode;
    }

    /**
     * 组合所有笔划/填充图层并返回最终的遮罩图像。
     */
    public Bitmap getEraserBitmap() {
        // Requires a bitmap. Entries are replayed onto a fresh copy, without the edit layer or any
        // live path.
        resultBitmap = bitmap.copy(bitmap.getConfig(), true);
        maskCanvas = new Canvas(resultBitmap);
        maskCanvas.setDrawFilter(drawFilter);
        // Mode 1 draws red strokes and mode 2 fills shapes under their stored transform. Mode 0
        // uses dashedPaint with whatever style it was last given, and every other mode clears with
        // clipPaint.
        for (int size = dataList.size(), i = 0; i < size; i++) {
            CutoutData cutoutData = dataList.get(i);
            int mode = cutoutData.mode;
            CutoutPath pathHelper = cutoutData.pathHelper;
            if (pathHelper != null) {
                if (mode == 1) {
                    redStrokePaint.setColor(Color.RED);
                    redStrokePaint.setStrokeWidth(cutoutData.startY);
                    maskCanvas.drawPath(cutoutData.pathHelper, redStrokePaint);
                } else if (mode == 2) {
                    redFillPaint.setColor(Color.RED);
                    maskCanvas.save();
                    maskCanvas.translate(cutoutData.radius, cutoutData.hardness);// 移动canvas
                    maskCanvas.scale(cutoutData.feather, cutoutData.strength);// 缩放 canvas
                    maskCanvas.drawPath(cutoutData.pathHelper, redFillPaint);// 用新的缩放比例重新绘制路径
                    maskCanvas.restore();
                } else if (mode == 0) {
                    maskCanvas.drawPath(pathHelper, dashedPaint);
                } else {
                    clipPaint.setStrokeWidth(cutoutData.startY);
                    maskCanvas.drawPath(cutoutData.pathHelper, clipPaint);
                }
            }
        }
        return resultBitmap;
    }

    /**
     * 应用擦除效果并返回最终位图（与 {@link #getEraserBitmap()} 对比）。
     */
    public Bitmap getDrawBitmap() {
        // Same replay, but fill, stroke and shape entries all use clipPaint, so they clear pixels
        // instead of marking them; mode 3 entries are not drawn.
        resultBitmap = bitmap.copy(bitmap.getConfig(), true);
        maskCanvas = new Canvas(resultBitmap);
        maskCanvas.setDrawFilter(drawFilter);
        for (int size = dataList.size(), i = 0; i < size; i++) {
            CutoutData cutoutData = dataList.get(i);
            int mode = cutoutData.mode;
            if (mode == 1) {
                clipPaint.setStyle(Paint.Style.STROKE);
                clipPaint.setStrokeWidth(cutoutData.startY);
                maskCanvas.drawPath(cutoutData.pathHelper, clipPaint);
            } else if (mode == 2) {
                // The shape is drawn filled under its stored translate and scale, so the stroke
                // width set here has no effect on it.
                clipPaint.setStrokeWidth(cutoutData.startY);
                clipPaint.setStyle(Paint.Style.FILL);
                maskCanvas.save();
                maskCanvas.translate(cutoutData.radius, cutoutData.hardness);// 移动canvas
                maskCanvas.scale(cutoutData.feather, cutoutData.strength);// 缩放 canvas
                maskCanvas.drawPath(cutoutData.pathHelper, clipPaint);// 用新的缩放比例重新绘制路径
                maskCanvas.restore();
            } else if (mode == 0) {
                // Fill entries clear their closed region.
                clipPaint.setStrokeWidth(cutoutData.startY);
                clipPaint.setStyle(Paint.Style.FILL);
                maskCanvas.drawPath(cutoutData.pathHelper, clipPaint);
            }
        }
        // Restores the stroke style that onDraw's live erase and the mode 3 replay expect.
        clipPaint.setStyle(Paint.Style.STROKE);
        return resultBitmap;
    }
}

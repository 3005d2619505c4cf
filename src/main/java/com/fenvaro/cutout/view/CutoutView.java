/*
 * Lets the user cut a region out of a bitmap with a lasso, a brush, a mask brush, or a shape that
 * can be moved, resized and rotated, and turns each finished stroke or confirmed shape into a
 * CutoutData entry. Touch input reaches onTouchEvent, which calls handleTouchEvent to map view
 * points into bitmap pixels and to grow the path for the current mode; shape gestures go on to
 * updateShape, manualTransformShape and updateCenterPoints, which keep the on-screen frame and its
 * icons in step. resultCutoutDatas holds the whole history and mCutoutDatas holds the first
 * operateIndex entries of it; undo and redo rebuild the applied list from the history. Every
 * onDraw replays the applied entries onto a fresh copy of the bitmap, then adds the live path, the
 * shape frame and the magnifier. SaveTask builds two masks on the UI thread, passes them with the
 * bitmap to nativeApplyFilterPreview in the background, and then crops or saves the result.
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
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;

import java.util.ArrayList;
import java.util.List;

import app.cutout.CutoutFragment;

import util.MathUtils;

import videoeditor.trimmer.videoeffects.glitch.R;

import handle.HandleController;
import handle.HandlePoint;

import util.CutoutMath;
import app.editor.cutout.CutoutPath;

public class CutoutView extends DetailView {

    // Operate modes: 0 lasso, 1 brush, 2 shape, 3 mask brush.
    // Shape modes: 0 move, 1 delete, 2 pinch, 3 rotate, 4 confirm, 5-8 side handles, 9 none.

    public float lastX;
    /**
     * Together with lastX, holds the previous view-space touch during a shape drag; updateShape
     * compares each new touch against it to decide whether a centred shape stays snapped in place.
     */
    public float lastY;
    /**
     * Canvas over drawBitmap, recreated each time drawBitmap is rebuilt by onDraw, getDrawBitmap
     * or getEraserBitmap.
     */
    public Canvas mCanvas;
    /**
     * Path in bitmap coordinates for the gesture in progress; it becomes the pathHelper of the new
     * entry on ACTION_UP, so a new instance is made on every ACTION_DOWN and finished entries do
     * not share one path.
     */
    public CutoutPath mCurrentPath;
    /**
     * Distance in bitmap pixels between the grab point and the shape centre, set when the frame
     * body is grabbed and subtracted while dragging; it is zeroed for every other shape mode.
     */
    public float moveOffsetX;
    public float moveOffsetY;
    public BitmapShader mBitmapShader;
    public Bitmap previewBitmap;
    /**
     * Together with topScale, the left and top of mBounds scaled into view pixels by
     * updateCenterPoints; resize and rotate gestures subtract them from the stored centre before
     * calling handleTouchEvent.
     */
    public float leftScale;
    public float topScale;
    /**
     * View-sized copy of the bitmap used as the magnifier base; setBitmap and onSizeChanged set it
     * to null so drawMagnifier rebuilds it.
     */
    public Bitmap scaledBitmap;
    /**
     * Working copy of the bitmap with the entries painted on it; every rebuild replaces the
     * previous copy, so a caller that keeps the result of getDrawBitmap loses it on the next
     * onDraw.
     */
    public Bitmap drawBitmap;
    /**
     * With downY, the view position of ACTION_DOWN, Y already including mTranY; moves are measured
     * against it to apply the touch slop.
     */
    public float downX;
    public float downY;
    /**
     * With touchY, the current touch in view pixels with mTranY added to Y; the magnifier, the
     * touch circle and the rotation angle read it.
     */
    public float touchX;
    public String saveName;
    public float touchY;
    /**
     * With lastY1, the last X and Y seen by a side-handle drag; the sign of the change since then
     * picks whether the shape grows or shrinks.
     */
    public float lastD1;
    public float lastY1;
    /**
     * With startY, the anchor point for the rotation angle, set on ACTION_DOWN, on ACTION_UP and
     * by setShapePath.
     */
    public float startX;
    public DetailView.OnCutoutViewListener mCutoutViewListener;
    public float startY;
    /**
     * With mBaseY, the frame centre in view pixels captured on ACTION_UP and by setShapePath;
     * resize and rotate gestures feed this point instead of the finger so the shape keeps its
     * place while it changes.
     */
    public float mBaseX;
    public float mBaseY;
    public Bitmap cutoutBitmap;
    public String mCutoutIconPath;
    public String mCutoutPath;
    /**
     * View-to-bitmap mapping, rebuilt from the current size ratios on every handleTouchEvent call.
     */
    public Matrix transformMatrix = new Matrix();

    /**
     * Union of touched points and committed shape frames in view pixels; onSizeChanged starts it
     * inverted (left at the view width, right at zero) so the first min and max take the first
     * point.
     */
    public float boundLeft = 0.0F;
    public float boundRight = 0.0F;
    public float boundBottom = 0.0F;
    public float boundTop = 0.0F;
    /**
     * Stroke width of brush and mask strokes; after onSizeChanged or setPaintSize it is in bitmap
     * pixels. With paintSize 10 at density 3 it is 30 view pixels, and with a bitmap twice as wide
     * as the view it becomes 60.
     */
    public int size = 10;
    public int paintSize = 10;
    /**
     * Radius of the touch circle in view pixels, half the dp-converted size taken before the
     * bitmap scaling, so 15 in the density 3 example.
     */
    public int pSize = 25;

    /**
     * When true, onDraw shows previewBitmap over the tiled background and onTouchEvent ignores
     * input.
     */
    public boolean previewMode = false;
    /**
     * When true, dispatchTouchEvent hands every event straight to onTouchEvent, which then draws
     * with it.
     */
    public boolean drawMode = false;

    public final Matrix mDrawMatrix = new Matrix();
    /**
     * Which top corner holds the magnifier, true for the right one; it flips only when the touch
     * enters the top corner square where the magnifier currently sits.
     */
    public boolean mCurved = false;
    public Matrix mScaleMatrix = new Matrix();
    /**
     * Replaced in the constructor by 50dp, with magnifierSize twice that.
     */
    public int magnifierRadius = 150;
    public int magnifierSize = 300;
    /**
     * True while no gesture is in progress; the live path, the handle guide lines and the
     * magnifier are drawn only while it is false.
     */
    public boolean up = true;
    public int mTouchSlop = 0;
    /**
     * Cleared by a lasso or brush stroke and by a committed shape, but not by mask strokes;
     * SaveTask keeps the original bitmap while it is still true.
     */
    public boolean isBlankCutout = true;
    /**
     * Number of history entries currently applied; undo and redo keep it between zero and the
     * history size.
     */
    public int operateIndex = 0;

    /**
     * Applied entries, drawn in order by onDraw and by both mask builders.
     */
    public List<CutoutData> mCutoutDatas = new ArrayList<>();
    /**
     * Whole history including undone entries; when an entry is added after an undo, the two lists
     * differ in size and this list is replaced by the applied one, which drops the undone tail.
     */
    public List<CutoutData> resultCutoutDatas = new ArrayList<>();

    /**
     * With translateY, the shape offset in bitmap pixels applied before the scale in onDraw;
     * commitShape stores it in the entry's radius and hardness fields.
     */
    public float translateX = 0.0F;
    public float translateY = 0.0F;

    /**
     * Touch targets and draw bounds of the delete, rotate and confirm icons in view pixels;
     * updateCenterPoints moves their centres onto frame corners and hit tests subtract mTranY from
     * the touch.
     */
    public Rect mDeleteBounds = new Rect();
    public Rect mRotateBounds = new Rect();
    public Rect mScaleBounds = new Rect();

    /**
     * Shape frame in view pixels before rotation, padded by mEdgeSize on every side.
     */
    public RectF mRect = new RectF();
    /**
     * Rotated frame corners as x,y pairs in the order top-left, top-right, bottom-left,
     * bottom-right; mRectF holds the same corners unrotated and mRectS the rotated corners pulled
     * halfway to the centre for the handles.
     */
    public final float[] mRectPoints = new float[8];
    public float[] mRectF = new float[8];
    public final float[] mRectS = new float[8];
    /**
     * Bounds of the shape path in its own coordinates, recomputed after every side-handle resize.
     */
    public RectF mBounds = new RectF();

    /**
     * With scaleY, the shape scale used in onDraw and committed as feather and strength;
     * setShapePath starts it at nine times the bitmap-to-view ratio and manualTransformShape keeps
     * it at 1 or more.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    /**
     * Shape rotation in degrees, baked into mPaintPath around the mBounds centre and applied to
     * the frame; oldRotation holds the last angle reading so only its change is added.
     */
    public float rotation = 0.0F;
    public float oldRotation = 0.0F;
    /**
     * Bitmap width over view width, and height over height below, refreshed on every touch and in
     * setShapePath.
     */
    public float mOnsizeChangedWRatio = 1.0F;
    public float mOnsizeChangedHRatio = 1.0F;
    public int mEdgeSize = 20;
    public Matrix mMatrix = new Matrix();
    /**
     * Replaced by the theme color in the constructor; live strokes and the shape preview use it.
     */
    public int mColor = 0xFF0000FF;
    /**
     * Added to the raw Y of every touch and subtracted again in the icon and handle hit tests.
     */
    public int mTranY = 0;
    public boolean mShowPoint = false;
    public int mPointSize = 30;
    /**
     * Holds the theme color, set in the constructor; the frame and the highlighted guide lines use
     * it.
     */
    public int mIconSize = 0xFF0000FF;

    /**
     * True while a side handle or the rotate icon is held; it releases centre snapping, hides the
     * centre guides and shows the handle guide lines.
     */
    public boolean mCouldMove = false;
    /**
     * Set once a move passes the touch slop; the centre guide lines are drawn only then.
     */
    public boolean isMoving = false;

    /**
     * With showYLine, true when the frame centre lies within 3 pixels of the view centre
     * horizontally or vertically.
     */
    public boolean showXLine = false;
    public boolean showYLine = false;
    /**
     * False freezes the shape position while it is snapped to a centre line and the finger has
     * moved less than 3 pixels.
     */
    public boolean shouldUpdateCenter = true;
    /**
     * Cleared by two-finger touches outside shape mode so the magnifier and touch circle are not
     * drawn for them.
     */
    public boolean showOverlay = true;
    /**
     * SaveTask reads this: 4 crops to the content, 1 saves the uncropped result and keeps its path
     * in mCutoutIconPath, 3 crops and saves and keeps the path in mCutoutPath.
     */
    public int mSaveType = 3;
    /**
     * Value returned by nativeApplyFilterPreview; onPostExecute treats 1 as success and resets it
     * to 0.
     */
    public int ret = 0;
    public boolean savePhoto = false;
    /** A bitmap is set: the screen's tools may act on it. */
    public boolean ready = false;
    public int cutoutType = 0;
    public int shapeMode = 0;
    /**
     * Distance between the two pointers at the previous pinch event, so each event adds only its
     * own change.
     */
    public float mLastDistance = 1.0F;
    /**
     * Accumulated scale signal from a pinch or the rotate icon; lastD holds its value at the
     * previous transform step so only the change is applied.
     */
    public float pinchDiff = 0.0F;
    public float lastD = 0.0F;
    public boolean showIcons = false;
    public float centerPointRatio = 0.1F;
    /**
     * Set when a side handle is grabbed; on ACTION_UP the resized path then becomes the new base
     * shape.
     */
    public boolean doubleClick = false;
    public Path path = new Path();

    public Context mContext;
    /**
     * Works out the side handles and their guide lines from the frame corners that
     * updateCenterPoints passes in.
     */
    public HandleController handleDrawer;
    public PaintFlagsDrawFilter drawFilter;
    public Paint halfAlpha;
    public Paint borderPaint;
    public Paint fillPaint;
    public Paint previewPaint;
    public Paint mPath2Paint;
    public int mTranWidth;
    public Paint paint;
    public Paint eraserPaint;
    public Paint mPaint;
    public Paint pPaint;
    public Paint redPaint;
    public Paint framePaint;
    public BitmapDrawable mBitmapDrawable;
    public ShapeDrawable mBitmapDrawable1;
    public CutoutPath mBrushPath;
    public CutoutPath mMaskPath;
    public CutoutPath mShapePath;
    public CutoutPath mShapeMainPath;
    public CutoutPath mLassoPath;
    public CutoutPath mPaintPath;
    public Drawable mDeleteDrawable;
    public Drawable mRotateDrawable;
    public Drawable mOK;

    public CutoutView(Context context) {
        this(context, null);
    }

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        Resources resources = context.getResources();
        // HandleController is built from the resources; updateCenterPoints feeds it corners later.
        handleDrawer = new HandleController(resources, 0);
        mColor = resources.getColor(R.color.cutout_theme_color);

        // Smooth lines and bitmap filtering
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPointSize = resources.getDimensionPixelSize(R.dimen.cutout_point_size);
        // Starts in view pixels from the dp value; onSizeChanged and setPaintSize convert it to
        // bitmap pixels once a bitmap is present.
        size = CutoutMath.dpToPx(context, paintSize);
        pSize = (int) (size * 0.5f);

        halfAlpha = new Paint();
        // Alpha 80 of 255, used to lay the cut-out copy faintly over the magnifier image.
        halfAlpha.setAlpha(80);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeWidth(size);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLUE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAlpha(254);

        previewPaint = new Paint();
        previewPaint.setAntiAlias(true);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setStrokeWidth(20);
        previewPaint.setColor(Color.RED);

        mPath2Paint = new Paint();
        mPath2Paint.setAntiAlias(true);
        mPath2Paint.setStrokeJoin(Paint.Join.ROUND);
        mPath2Paint.setStrokeCap(Paint.Cap.ROUND);
        mPath2Paint.setStrokeWidth(2f);
        mPath2Paint.setStyle(Paint.Style.STROKE);
        mPath2Paint.setAlpha(125);
        mPath2Paint.setColor(Color.WHITE);

        mTranWidth = resources.getDimensionPixelSize(R.dimen.cutout_shut_size);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(mTranWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        // Dashes 20 on and 20 off; onSizeChanged replaces them with intervals scaled to bitmap
        // pixels.
        DashPathEffect mDash = new DashPathEffect(new float[]{20, 20}, 10);
        paint.setPathEffect(mDash);

        //橡皮檫
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(Color.RED);//画笔颜色
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);//Paint.Cap.BUTT（无边帽）（默认）,ROUND（圆形线帽）,SQUARE（方形线帽
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);//Paint.Join.MITER（尖角）（默认）,ROUND（圆角）,BEVEL（平角）
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(size);//画笔宽度
        //普通涂鸦
        mPaint = new Paint();
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setAlpha(0);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);    // 画笔接洽点类型：圆弧类型
        mPaint.setStrokeCap(Paint.Cap.ROUND);      // 画笔笔刷类型：圆形类型
        mPaint.setStrokeWidth(size);

        // White ring of width 5 drawn around the touch point and in the magnifier.
        pPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pPaint.setColor(Color.WHITE);
        pPaint.setStrokeCap(Paint.Cap.ROUND);//Paint.Cap.BUTT（无边帽）（默认）,ROUND（圆形线帽）,SQUARE（方形线帽
        pPaint.setStrokeJoin(Paint.Join.ROUND);//Paint.Join.MITER（尖角）（默认）,ROUND（圆角）,BEVEL（平角）
        pPaint.setStyle(Paint.Style.STROKE);
        pPaint.setStrokeWidth(5);
        pPaint.setAlpha(200);

        //闭合线填充
        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setStrokeJoin(Paint.Join.ROUND);
        redPaint.setStrokeCap(Paint.Cap.ROUND);
        redPaint.setStrokeWidth(1f);
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.FILL);

        mIconSize = context.getResources().getColor(R.color.cutout_theme_color);
        int strokeWidth = CutoutMath.dpToPx(context, 2f);
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStrokeJoin(Paint.Join.ROUND);
        framePaint.setStrokeCap(Paint.Cap.ROUND);
        framePaint.setStrokeWidth(strokeWidth);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(mIconSize);

        // Tiled in both directions behind the preview bitmap in preview mode.
        Bitmap background = BitmapFactory.decodeResource(context.getResources(), R.drawable.editor_cutout_bg);
        mBitmapDrawable = new BitmapDrawable(context.getResources(), background);
        mBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mBitmapDrawable.setDither(true);

        // At density 3 the radius is 150 pixels and the magnifier 300 pixels square.
        magnifierRadius = CutoutMath.dpToPx(context, 50f);
        magnifierSize = magnifierRadius * 2;

        // Rectangle whose paint gets a BitmapShader of the composite image; drawing it shows the
        // magnifier window.
        mBitmapDrawable1 = new ShapeDrawable(new RectShape());
        mBitmapDrawable1.setBounds(0, 0, magnifierSize, magnifierSize);

        mDrawMatrix.setScale(1f, 1f);
        mBrushPath = new CutoutPath(null);
        mMaskPath = new CutoutPath(null);
        mShapePath = new CutoutPath(null);
        mShapeMainPath = new CutoutPath(null);
        mLassoPath = new CutoutPath(null);
        mPaintPath = new CutoutPath(null);

        // Moves smaller than this in both directions are ignored in onTouchEvent so a tap does not
        // add line points.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDeleteDrawable = resources.getDrawable(R.drawable.editor_ic_selected_delete);
        mRotateDrawable = resources.getDrawable(R.drawable.editor_ic_selected_rotate);
        mOK = resources.getDrawable(R.drawable.ic_cutout_ok);

        // All three icons share one size; their bounds start at the origin and updateCenterPoints
        // moves them by offset.
        int iconSize = resources.getDimensionPixelSize(R.dimen.cutout_sizeElementIcon);
        mDeleteBounds.set(0, 0, iconSize, iconSize);
        mRotateBounds.set(0, 0, iconSize, iconSize);
        mScaleBounds.set(0, 0, iconSize, iconSize);

        centerPointRatio /= (float) CutoutMath.dpToPx(context, 1.0F);
    }

    /**
     * History state for the undo and redo buttons: 3 when the history is empty, 2 at the newest
     * entry, 1 with nothing applied, 0 in between. With three entries, operateIndex 3 gives 2, 0
     * gives 1 and 1 gives 0; the empty check comes first, so an empty history returns 3.
     */
    private int getSate() {
        int sum = resultCutoutDatas.size();
        if (sum == 0) {
            return 3;
        } else if (operateIndex == sum) {
            return 2;
        } else if (operateIndex == 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Grows the touched bounds to cover rectF; a null rect leaves them as they are.
     */
    private void setBoundsLimit(RectF rectF) {
        if (rectF != null) {
            boundLeft = Math.min(boundLeft, rectF.left);
            boundRight = Math.max(boundRight, rectF.right);
            boundTop = Math.min(boundTop, rectF.top);
            boundBottom = Math.max(boundBottom, rectF.bottom);
        }
    }

    /**
     * Turns the shape on screen into a mode 2 entry and clears it; when mPaintPath is empty
     * nothing happens, so repeated calls after the first do nothing.
     */
    public void commitShape() {
        if (!mPaintPath.isEmpty()) {
            isBlankCutout = false;
            setBoundsLimit(mRect);
            CutoutData data = new CutoutData();
            data.mode = 2;
            data.startY = 1;
            // The entry gets its own copy of the path, because mPaintPath is reset below and is
            // reused for the next shape.
            mCurrentPath = new CutoutPath(null);
            mCurrentPath.addPath(mPaintPath);
            // The shape transform is kept in these entry fields: translation in radius and
            // hardness, scale in feather and strength, rotation in opacity; the rotation is
            // already in the path.
            data.radius = translateX;
            data.hardness = translateY;
            data.feather = scaleX;
            data.strength = scaleY;
            data.opacity = rotation;
            data.pathHelper = mCurrentPath;
            // The touched bounds are stored in the entry as well, in its scaleX, scaleY, alpha and
            // rotation fields.
            data.scaleX = boundLeft;
            data.scaleY = boundRight;
            data.alpha = boundTop;
            data.rotation = boundBottom;
            data.opacity = rotation;
            mCutoutDatas.add(data);
            resultCutoutDatas.add(data);

            // Clearing the live paths removes the shape from the screen, since onDraw and
            // drawShapeFrame skip an empty mPaintPath.
            mBrushPath.reset();
            mMaskPath.reset();
            mShapeMainPath.reset();
            mPaintPath.reset();

            // After an undo, the history is longer than the applied list; replacing it drops the
            // undone entries so redo cannot bring them back.
            if (resultCutoutDatas.size() != mCutoutDatas.size()) {
                resultCutoutDatas.clear();
                resultCutoutDatas.addAll(mCutoutDatas);
            }
            operateIndex = resultCutoutDatas.size();
            if (mCutoutViewListener != null) {
                // The listener has to be a CutoutFragment, since it is cast here; a different
                // listener type throws ClassCastException.
                CutoutFragment fragment = (CutoutFragment) mCutoutViewListener;
                fragment.historyPosition = 2;
                fragment.updateHistoryButtons();
                ((CutoutFragment) mCutoutViewListener).clearShapeSelection(-1);
            }
        }
    }

    /**
     * Maps a view point to bitmap pixels and feeds it to the path for the current mode. With a
     * 2000 by 1500 bitmap in a 1000 by 750 view both ratios are 2, so (500, 300) becomes (1000,
     * 600). The translation comes from bounds, which onSizeChanged places at the origin, making it
     * zero there. Nothing happens until a bitmap and a view size exist.
     */
    public final void handleTouchEvent(MotionEvent event, float x, float y) {
        if (bitmap != null && contentWidth != 0 && contentHeight != 0) {
            transformMatrix.reset();
            float[] points = {x, y};
            mOnsizeChangedWRatio = bitmap.getWidth() * 1.0F / contentWidth;
            mOnsizeChangedHRatio = bitmap.getHeight() * 1.0F / contentHeight;
            transformMatrix.postScale(mOnsizeChangedWRatio, mOnsizeChangedHRatio);
            RectF mapped = new RectF();
            transformMatrix.mapRect(mapped, bounds);
            transformMatrix.postTranslate(-mapped.left, -mapped.top);
            // Map the view point into bitmap coordinates
            transformMatrix.mapPoints(points);
            float pointX = points[0];
            float pointY = points[1];
            // The touched bounds grow only outside shape and mask modes, and in view pixels rather
            // than bitmap pixels.
            if (cutoutType != 2 && cutoutType != 3) {
                boundLeft = Math.min(x, boundLeft);
                boundTop = Math.min(y, boundTop);
                boundBottom = Math.max(y, boundBottom);
                boundRight = Math.max(x, boundRight);
            }
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mCurrentPath = new CutoutPath(null);
                if (cutoutType == 3) {
                    mMaskPath.moveTo(pointX, pointY);
                } else if (cutoutType == 1) {
                    isBlankCutout = false;
                    mBrushPath.moveTo(pointX, pointY);
                } else if (cutoutType == 2) {
                    // In shape mode the previous point for snapping starts at the down point
                    // before the hit test runs.
                    lastX = downX;
                    lastY = downY;
                    updateShape(pointX, pointY, true, (int) x, (int) y);
                } else if (cutoutType == 0) {
                    isBlankCutout = false;
                    mLassoPath.moveTo(pointX, pointY);
                }
                mCurrentPath.moveTo(pointX, pointY);
            } else if (action == MotionEvent.ACTION_UP) {
                // Shape mode adds no entry here; shapes become entries only through commitShape. A
                // lasso is closed and stored with width 1, other modes store the current stroke
                // width.
                if (cutoutType != 2) {
                    CutoutData data = new CutoutData();
                    if (cutoutType == 0) {
                        mLassoPath.close();
                        mCurrentPath.close();
                        data.startY = 1;
                    } else {
                        data.startY = size;
                    }
                    data.mode = cutoutType;
                    // The mode path above is drawn only while the finger is down; mCurrentPath, in
                    // bitmap pixels, is what the entry keeps.
                    data.pathHelper = mCurrentPath;
                    data.scaleX = boundLeft;
                    data.scaleY = boundRight;
                    data.alpha = boundTop;
                    data.rotation = boundBottom;
                    mCutoutDatas.add(data);
                    resultCutoutDatas.add(data);
                    mBrushPath.reset();
                    mMaskPath.reset();
                    mLassoPath.reset();
                    // Same trimming as in commitShape: an entry added after an undo drops the
                    // undone tail.
                    if (resultCutoutDatas.size() != mCutoutDatas.size()) {
                        resultCutoutDatas.clear();
                        resultCutoutDatas.addAll(mCutoutDatas);
                    }
                    operateIndex = resultCutoutDatas.size();
                    if (mCutoutViewListener != null) {
                        CutoutFragment fragment = (CutoutFragment) mCutoutViewListener;
                        fragment.historyPosition = 2;
                        fragment.updateHistoryButtons();
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Both the mode path for the live preview and mCurrentPath for the entry grow by
                // the same point.
                if (cutoutType == 3) {
                    mMaskPath.lineTo(pointX, pointY);
                } else if (cutoutType == 1) {
                    mBrushPath.lineTo(pointX, pointY);
                } else if (cutoutType == 2) {
                    updateShape(pointX, pointY, false, (int) x, (int) y);
                } else if (cutoutType == 0) {
                    mLassoPath.lineTo(pointX, pointY);
                }
                mCurrentPath.lineTo(pointX, pointY);
            }
        }
    }

    /**
     * Runs shape interaction with bitmap point (x, y) and view point (x1, y1). On a down it picks
     * the target by hit test in a fixed order: side handles, then delete, rotate and confirm
     * icons, then the frame body, else none. During a drag it moves the shape, except in rotate
     * and pinch modes.
     */
    public final void updateShape(float x, float y, boolean down, int x1, int y1) {
        boolean rotate = false;
        // Side handles can be grabbed only while the shape is turned less than 3 degrees either
        // way.
        if (Math.abs(rotation) < 3f) {
            rotate = true;
        }
        if (down) {
            doubleClick = false;
            if (handleDrawer.leftHandle.contains(x1, y1 - mTranY) && rotate) {
                shapeMode = 5;
                mCouldMove = true;
                doubleClick = true;
            } else if (handleDrawer.topHandle.contains(x1, y1 - mTranY) && rotate) {
                shapeMode = 6;
                mCouldMove = true;
                doubleClick = true;
            } else if (handleDrawer.rightHandle.contains(x1, y1 - mTranY) && rotate) {
                shapeMode = 7;
                mCouldMove = true;
                doubleClick = true;
            } else if (handleDrawer.bottomHandle.contains(x1, y1 - mTranY) && rotate) {
                shapeMode = 8;
                mCouldMove = true;
                doubleClick = true;
            } else if (mDeleteBounds.contains(x1, y1 - mTranY)) {
                shapeMode = 1;
                mCouldMove = false;
            } else if (mRotateBounds.contains(x1, y1 - mTranY)) {
                shapeMode = 3;
                mCouldMove = true;
            } else if (mScaleBounds.contains(x1, y1 - mTranY)) {
                shapeMode = 4;
                mCouldMove = false;
            } else if (mRect.contains(x1, y1 - mTranY)) {
                shapeMode = 0;
                mCouldMove = false;

                // Offset between the touch point and the shape center, in bitmap scale
                moveOffsetX = (touchX - mRect.centerX()) * mOnsizeChangedWRatio;
                moveOffsetY = (touchY - mRect.centerY()) * mOnsizeChangedHRatio;
            } else {
                mCouldMove = false;
                shapeMode = 9;
            }
        }
        if (shapeMode != 9) {
            showIcons = true;
        } else {
            showIcons = false;
        }

        // Delete empties the shape paths, so it stops being drawn and can no longer be committed.
        if (shapeMode == 1) {
            mShapeMainPath.reset();
            mPaintPath.reset();
            if (mCutoutViewListener != null) {
                ((CutoutFragment) mCutoutViewListener).clearShapeSelection(-1);
            }
        } else if (shapeMode == 4) {
            // Confirm commits the shape at once; later calls while still in this mode find an
            // empty path and do nothing.
            commitShape();
        }
        // Moves the shape only during a drag: not on the down itself, and not after onTouchEvent
        // set up on ACTION_UP.
        if (!down && !up && shapeMode != 9) {
            if (shapeMode != 0) {
                moveOffsetX = 0;
                moveOffsetY = 0;
            }
            // For body and handle drags, the frame snaps to the view centre lines: within 3 pixels
            // of a line, moves under 3 pixels keep the shape frozen, while a larger move or a held
            // handle releases it.
            if (shapeMode != 3 && shapeMode != 2) {
                float xDiff = mRect.centerX() - contentWidth / 2;
                float yDiff = mRect.centerY() - contentHeight / 2;
                showXLine = Math.abs(xDiff) < 3;
                showYLine = Math.abs(yDiff) < 3;

                float moveX = Math.abs(x1 - lastX);
                float moveY = Math.abs(y1 - lastY);

                if (showXLine && moveX < 3f) {
                    shouldUpdateCenter = false;
                }
                if (showYLine && moveY < 3f) {
                    shouldUpdateCenter = false;
                }
                if (!showXLine && !showYLine || moveX > 3f || moveY > 3f || mCouldMove) {
                    shouldUpdateCenter = true;
                }
            } else {
                shouldUpdateCenter = true;
            }
            if (shouldUpdateCenter) {
                // MathUtils.centerOffset turns the bitmap point into the translation for the
                // scaled path bounds, and the grab offset is taken off; the frame gets the same
                // point converted back into view pixels.
                translateX = MathUtils.centerOffset(mBounds.width() + mBounds.left, scaleX, 2f, x) - moveOffsetX;
                translateY = MathUtils.centerOffset(mBounds.height() + mBounds.top, scaleY, 2f, y) - moveOffsetY;
                updateCenterPoints((int) (x1 - moveOffsetX / mOnsizeChangedWRatio),
                        (int) (y1 - moveOffsetY / mOnsizeChangedHRatio));
            }
            // Saved so the next move can measure how far the finger travelled.
            lastX = x1;
            lastY = y1;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In draw mode, touches skip the normal dispatch and go straight to this view's
        // onTouchEvent.
        if (drawMode) {
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rebuilds the frame around the view point (x, y). Half sizes are the path bounds times scale
     * divided by the ratio and by 2: a 100 wide path at scaleX 18 and ratio 2 gives 4.5 times 100,
     * so 450; at x 500 with left 0 and edge 20 the frame runs from 30 to 970.
     */
    public final void updateCenterPoints(int x, int y) {
        float sWidth = scaleX / mOnsizeChangedWRatio / 2f;
        float sHeight = scaleY / mOnsizeChangedHRatio / 2f;
        float width = mBounds.width() * sWidth;
        float height = mBounds.height() * sHeight;
        float cLeft = mBounds.left * sWidth;
        leftScale = cLeft;
        float cTop = mBounds.top * sHeight;
        topScale = cTop;
        int margin = mEdgeSize;
        float left = (int) (x - width + cLeft - margin);
        float top = (int) (y - height + cTop - margin);
        float right = (int) (x + width + cLeft + margin);
        float bottom = (int) (y + height + cTop + margin);
        mRect.set(left, top, right, bottom);
        mRectF[0] = left;
        mRectF[1] = top;
        mRectF[2] = right;
        mRectF[3] = top;
        mRectF[4] = left;
        mRectF[5] = bottom;
        mRectF[6] = right;
        mRectF[7] = bottom;
        mMatrix.reset();
        // Corners are rotated about the frame centre, then pulled halfway toward it for the handle
        // positions.
        mMatrix.setRotate(rotation, mRect.centerX(), mRect.centerY());
        mMatrix.mapPoints(mRectPoints, mRectF);
        mMatrix.setScale(0.5f, 0.5f, mRect.centerX(), mRect.centerY());
        mMatrix.mapPoints(mRectS, mRectPoints);

        // Each icon is moved by the gap between its centre and its corner, so it works from
        // wherever it was: delete goes to the top-left corner, rotate to the bottom-right and
        // confirm to the top-right.
        int deleteX = (int) mRectPoints[0] - mDeleteBounds.centerX();
        int deleteY = (int) mRectPoints[1] - mDeleteBounds.centerY();
        mDeleteBounds.offset(deleteX, deleteY);

        int rotateX = (int) mRectPoints[6] - mRotateBounds.centerX();
        int rotateY = (int) mRectPoints[7] - mRotateBounds.centerY();
        mRotateBounds.offset(rotateX, rotateY);

        int confirmX = (int) mRectPoints[2] - mScaleBounds.centerX();
        int confirmY = (int) mRectPoints[3] - mScaleBounds.centerY();
        mScaleBounds.offset(confirmX, confirmY);

        handleDrawer.updateFrame(mRectPoints);
        handleDrawer.updateHandles(mRectS);
    }

    public final void drawMagnifier(Canvas canvas) {
        // The view-sized copy of the bitmap is cached in scaledBitmap until the bitmap or view size
        // changes.
        if (scaledBitmap == null && bitmap != null) {
            float sx = contentWidth * 1.0F / bitmap.getWidth();
            float sy = contentHeight * 1.0F / bitmap.getHeight();
            mScaleMatrix.reset();
            mScaleMatrix.postScale(sx, sy);
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mScaleMatrix, false);
        }
        // A fresh copy per frame, with the bitmap and, at alpha 80, the cut-out copy drawn over
        // it, plus the touch ring, all in view pixels.
        Bitmap magnifierBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        int width = magnifierBitmap.getWidth();
        int height = magnifierBitmap.getHeight();
        Canvas magnifierCanvas = new Canvas(magnifierBitmap);
        magnifierCanvas.drawBitmap(bitmap, mScaleMatrix, null);
        magnifierCanvas.drawBitmap(drawBitmap, mScaleMatrix, halfAlpha);
        magnifierCanvas.drawCircle(touchX, touchY, pSize, pPaint);
        mBitmapShader = new BitmapShader(Bitmap.createScaledBitmap(magnifierBitmap, width * 1, height * 1, true),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mBitmapDrawable1.getPaint().setShader(mBitmapShader);

        // Keep the touch point centered in the magnifier, clamped at the edges
        float radius = magnifierRadius;
        // The shader is shifted so the touch sits at the window centre. With radius 150 and a
        // touch at (400, 500) the shift is (-250, -350); near an edge or corner the shift on that
        // axis is pinned to the edge instead.
        if (touchX > radius && touchX < width - magnifierRadius
                && touchY > radius && touchY < height - magnifierRadius) {
            mDrawMatrix.setTranslate(radius - touchX, radius - touchY);
        } else if (touchX < radius && touchY < radius) {
            mDrawMatrix.setTranslate(0.0F, 0.0F);
        } else if (touchX < radius && touchY > height - magnifierRadius) {
            mDrawMatrix.setTranslate(0.0F, magnifierSize - height);
        } else if (touchX > width - magnifierRadius && touchY < radius) {
            mDrawMatrix.setTranslate(magnifierSize - width, 0.0F);
        } else if (touchX > width - magnifierRadius && touchY > height - magnifierRadius) {
            mDrawMatrix.setTranslate(magnifierSize - width, magnifierSize - height);
        } else if (touchX < radius) {
            mDrawMatrix.setTranslate(0.0F, radius - touchY * 1.0F);
        } else if (touchY < radius) {
            mDrawMatrix.setTranslate(radius - touchX * 1.0F, 0.0F);
        } else if (touchY > height - magnifierRadius) {
            mDrawMatrix.setTranslate(radius - touchX * 1.0F, magnifierSize - height);
        } else if (touchX > width - magnifierRadius) {
            mDrawMatrix.setTranslate(magnifierSize - width, radius - touchY * 1.0F);
        }

        // Move the magnifier to the other corner when the finger covers it
        float sizeF = magnifierSize;
        // Inside the top-left square the magnifier moves to the top-right corner, inside the
        // top-right square it moves back, and elsewhere it stays where it is.
        if (touchX < sizeF && touchY < sizeF) {
            mCurved = true;
        } else if (touchX > width - magnifierSize && touchY < sizeF) {
            mCurved = false;
        }
        if (mCurved) {
            mBitmapDrawable1.setBounds(width - magnifierSize, 0, width, magnifierSize);
        } else {
            mBitmapDrawable1.setBounds(0, 0, magnifierSize, magnifierSize);
        }
        mBitmapDrawable1.getPaint().getShader().setLocalMatrix(mDrawMatrix);
        mBitmapDrawable1.draw(canvas);
        // borderPaint is restyled to white 5 pixel strokes here on every call; setPaintSize sets
        // its width again.
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5.0F);
        if (mCurved) {
            canvas.drawRect(contentWidth - magnifierSize, 0.0F, width, magnifierSize, borderPaint);
        } else {
            canvas.drawRect(0.0F, 0.0F, sizeF, sizeF, borderPaint);
        }
    }

    /**
     * Draws the touch ring when mShowPoint is set; with a non-zero offset it also draws a filled
     * dot at the touch point and places the ring mTranY lower.
     */
    public final void drawPoint(Canvas canvas) {
        if (mShowPoint) {
            if (mTranY != 0) {
                pPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(touchX, touchY, mPointSize, pPaint);
            }
            pPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(touchX, touchY + mTranY, pSize, pPaint);
        }
    }

    public float getBitmapRadio() {
        return ratio;
    }

    /**
     * Touched bounds padded by 10dp in view pixels, 30 pixels at density 3; cropToContent scales
     * it to bitmap pixels when it finds no edges.
     */
    public RectF getCropRectFScale() {
        RectF rect = new RectF();
        int margin = CutoutMath.dpToPx(mContext, 10.0F);
        float marginF = margin;
        rect.set((int) (boundLeft - marginF), (int) (boundTop - marginF), (int) (boundRight + marginF),
                (int) boundBottom + margin);
        return rect;
    }

    /**
     * Replays the applied entries as erasures on a fresh copy of the bitmap: brush strokes, shapes
     * and lassos become transparent. Mask entries (mode 3) are not applied here. If the copy runs
     * out of memory, null is returned.
     */
    public Bitmap getDrawBitmap() {
        try {
            drawBitmap = bitmap.copy(bitmap.getConfig(), true);
            mCanvas = new Canvas(drawBitmap);
            mCanvas.setDrawFilter(drawFilter);
            for (CutoutData data : mCutoutDatas
            ) {
                if (data.mode == 1) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    // Brush entries clear a stroke of their stored width.
                    mPaint.setStrokeWidth(data.startY);
                    mCanvas.drawPath(data.pathHelper, mPaint);
                } else if (data.mode == 2) {
                    // Shape entries are filled with their stored translation and scale; save and
                    // restore keep that transform off the entries that follow.
                    mPaint.setStrokeWidth(data.startY);
                    mPaint.setStyle(Paint.Style.FILL);
                    mCanvas.save();
                    mCanvas.translate(data.radius, data.hardness);
                    mCanvas.scale(data.feather, data.strength);
                    mCanvas.drawPath(data.pathHelper, mPaint);
                    mCanvas.restore();
                } else if (data.mode == 0) {
                    mPaint.setStrokeWidth(data.startY);
                    mPaint.setStyle(Paint.Style.FILL);
                    mCanvas.drawPath(data.pathHelper, mPaint);
                }
            }
            // Puts mPaint back to stroke style, which the live mask stroke in onDraw expects.
            mPaint.setStyle(Paint.Style.STROKE);
        } catch (OutOfMemoryError e) {
            Log.e("CutoutView", " e =" + e.getMessage());
            return null;
        }
        return drawBitmap;
    }

    /**
     * Replays the applied entries on a fresh copy of the bitmap in red instead of clearing them:
     * brushes with eraserPaint, shapes filled with redPaint, lassos with the dashed paint; any
     * other mode, mask included, is cleared with mPaint.
     */
    public Bitmap getEraserBitmap() {
        try {
            drawBitmap = bitmap.copy(bitmap.getConfig(), true);
            mCanvas = new Canvas(drawBitmap);
            mCanvas.setDrawFilter(drawFilter);
            for (CutoutData data : mCutoutDatas
            ) {
                if (data.mode == 1) {
                    eraserPaint.setColor(Color.RED);
                    eraserPaint.setStrokeWidth(data.startY);
                    mCanvas.drawPath(data.pathHelper, eraserPaint);
                } else if (data.mode == 2) {
                    redPaint.setColor(Color.RED);
                    mCanvas.save();
                    mCanvas.translate(data.radius, data.hardness);
                    mCanvas.scale(data.feather, data.strength);
                    mCanvas.drawPath(data.pathHelper, redPaint);
                    mCanvas.restore();
                } else if (data.mode == 0) {
                    mCanvas.drawPath(data.pathHelper, paint);
                } else {
                    mPaint.setStrokeWidth(data.startY);
                    mCanvas.drawPath(data.pathHelper, mPaint);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("CutoutView", " e=" + e.getMessage());
        }
        return drawBitmap;
    }

    public int getOffset() {
        return mTranY;
    }

    public int getOperateMode() {
        return cutoutType;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public String getSaveName() {
        return saveName;
    }

    public int getSaveType() {
        return mSaveType;
    }

    public int getShapeMode() {
        return shapeMode;
    }

    /**
     * onDraw refreshes mShapePath from mPaintPath on every frame while a shape is shown.
     */
    public Path getShapePath() {
        return mShapePath;
    }

    public final void drawShapeFrame(Canvas canvas) {
        // The frame shows only in shape mode, with a shape present, icons enabled and delete not
        // active.
        if (cutoutType == 2 && shapeMode != 1 && !mPaintPath.isEmpty() && showIcons) {
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setColor(mIconSize);
            // Frame edges run top-left, top-right, bottom-right, bottom-left and back, following
            // the corner order in mRectPoints.
            canvas.drawLine(mRectPoints[0], mRectPoints[1], mRectPoints[2], mRectPoints[3], framePaint);
            canvas.drawLine(mRectPoints[2], mRectPoints[3], mRectPoints[6], mRectPoints[7], framePaint);
            canvas.drawLine(mRectPoints[6], mRectPoints[7], mRectPoints[4], mRectPoints[5], framePaint);
            canvas.drawLine(mRectPoints[4], mRectPoints[5], mRectPoints[0], mRectPoints[1], framePaint);
            if (mDeleteDrawable != null) {
                mDeleteDrawable.setBounds(mDeleteBounds);
                mDeleteDrawable.draw(canvas);
            }
            if (mRotateDrawable != null) {
                mRotateDrawable.setBounds(mRotateBounds);
                mRotateDrawable.draw(canvas);
            }
            if (mOK != null) {
                mOK.setBounds(mScaleBounds);
                mOK.draw(canvas);
            }
            // Side handles are only shown while the shape is not rotated
            if (Math.abs(rotation) < 5.0F) {
                framePaint.setStyle(Paint.Style.FILL);
                framePaint.setColor(Color.WHITE);
                canvas.drawCircle(handleDrawer.leftHandle.centerX(), handleDrawer.leftHandle.centerY(),
                        handleDrawer.handleRadius, framePaint);
                canvas.drawCircle(handleDrawer.topHandle.centerX(), handleDrawer.topHandle.centerY(),
                        handleDrawer.handleRadius, framePaint);
                canvas.drawCircle(handleDrawer.rightHandle.centerX(), handleDrawer.rightHandle.centerY(),
                        handleDrawer.handleRadius, framePaint);
                canvas.drawCircle(handleDrawer.bottomHandle.centerX(), handleDrawer.bottomHandle.centerY(),
                        handleDrawer.handleRadius, framePaint);
                // While a side handle is held, the handle guide lines from HandleController are
                // drawn as well.
                if (!up && mCouldMove) {
                    mPath2Paint.setColor(Color.WHITE);
                    canvas.drawLine(handleDrawer.firstLineStart.getX(),
                            handleDrawer.firstLineStart.getY(),
                            handleDrawer.firstLineEnd.getX(),
                            handleDrawer.firstLineEnd.getY(), mPath2Paint);
                    canvas.drawLine(handleDrawer.secondLineStart.getX(),
                            handleDrawer.secondLineStart.getY(),
                            handleDrawer.secondLineEnd.getX(),
                            handleDrawer.secondLineEnd.getY(), mPath2Paint);
                }
            }
            // Center guide lines, highlighted when the shape is centered
            if (isMoving && !mCouldMove) {
                if (showXLine) {
                    mPath2Paint.setColor(mIconSize);
                } else {
                    mPath2Paint.setColor(Color.WHITE);
                }
                float centerX = contentWidth / 2;
                canvas.drawLine(centerX, 0.0F, centerX, contentHeight, mPath2Paint);
                if (showYLine) {
                    mPath2Paint.setColor(mIconSize);
                } else {
                    mPath2Paint.setColor(Color.WHITE);
                }
                float centerY = contentHeight / 2;
                canvas.drawLine(0.0F, centerY, contentWidth, centerY, mPath2Paint);
            }
        }
    }

    /**
     * Crops source to the area its transparent pixels leave, plus a 10dp margin. Samples on a 4
     * pixel grid are compared with the ones above and to the left: top is the first row where an
     * opaque sample has a transparent one above, left the first column where an opaque sample
     * follows a transparent one, right the last where a transparent sample follows an opaque one,
     * and bottom moves down to later rows where content goes on or ends.
     */
    public Bitmap cropToContent(Bitmap source) {
        int margin = CutoutMath.dpToPx(mContext, 10.0F);
        if (source != null) {
            int width = source.getWidth();
            int height = source.getHeight();
            RectF rect = new RectF();
            int left = source.getWidth();
            int top = source.getHeight();
            int right = 0;
            int bottom = 0;
            // Scan every 4th pixel for edges between transparent and opaque areas
            for (int x = 4; x < source.getWidth(); x += 4) {
                for (int y = 4; y < source.getHeight(); y += 4) {
                    int pixel = source.getPixel(x, y);
                    int abovePixel = source.getPixel(x, y - 4);
                    int leftPixel = source.getPixel(x - 4, y);
                    boolean transparent = Color.alpha(pixel) == 0;
                    boolean aboveTransparent = Color.alpha(abovePixel) == 0;
                    boolean leftTransparent = Color.alpha(leftPixel) == 0;
                    if (aboveTransparent && !transparent && y <= top) {
                        top = y;
                    } else {
                        if (aboveTransparent || !transparent || y < bottom) {
                            if (!transparent && leftTransparent && x <= left) {
                                left = x;
                                continue;
                            }
                            if (transparent && !leftTransparent && x >= right) {
                                right = x;
                                continue;
                            }
                            if (aboveTransparent || transparent || y <= bottom) {
                                continue;
                            }
                        }
                        bottom = y;
                    }
                }
            }
            // Without a right and a bottom edge the rect stays empty and the fallback below is
            // used.
            if (right != 0 && bottom != 0) {
                rect.set(left, top, right, bottom);
            }
            if (rect.width() != 0.0F && rect.height() != 0.0F) {
                float marginF = margin;
                rect.set((int) (rect.left - marginF), (int) (rect.top - marginF), (int) (rect.right + marginF),
                        (int) rect.bottom + margin);
            } else {
                rect = new RectF();
                RectF cropRectFScale = getCropRectFScale();
                // The fallback scales the touched bounds from view to source pixels: with a source
                // 2000 wide in a 1000 wide view, 100 to 400 becomes 200 to 800.
                float sx = width * 1.0F / contentWidth;
                float sy = height * 1.0F / contentHeight;
                Matrix matrix = new Matrix();
                matrix.setScale(sx, sy);
                matrix.mapRect(rect, cropRectFScale);
            }
            // Clamped to the source so createBitmap gets a region inside it.
            if (rect.left < 0.0F) {
                rect.left = 0.0F;
            }
            if (rect.top < 0.0F) {
                rect.top = 0.0F;
            }
            float widthF = width;
            if (rect.right > widthF) {
                rect.right = widthF;
            }
            float heightF = height;
            if (rect.bottom > heightF) {
                rect.bottom = heightF;
            }
            if (rect.width() > 0.0F && rect.height() > 0.0F) {
                Bitmap cropped = Bitmap.createBitmap(source, (int) rect.left, (int) rect.top, (int) rect.width(),
                        (int) rect.height());
                // The crop is drawn onto a new ARGB_8888 bitmap cleared to transparent, so the
                // result keeps an alpha channel. An empty rect or a null source returns the view's
                // bitmap.
                Bitmap result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawColor(0);
                canvas.drawBitmap(cropped, 0.0F, 0.0F, null);
                return result;
            }
            return bitmap;
        }
        return bitmap;
    }

    /**
     * Steps back one entry, not below zero, and rebuilds the applied list from the first
     * operateIndex history entries. With three entries at index 3, undo leaves two applied and
     * returns 0.
     */
    public int undo() {
        operateIndex--;
        if (operateIndex <= 0) {
            operateIndex = 0;
        }
        mCutoutDatas.clear();
        for (int i = 0; i < operateIndex; i++) {
            mCutoutDatas.add(resultCutoutDatas.get(i));
        }
        invalidate();
        return getSate();
    }

    /**
     * Steps forward one entry, not past the history size, and rebuilds the applied list the same
     * way; from 2 of 3 it reaches 3 and returns 2.
     */
    public int redo() {
        operateIndex++;
        if (operateIndex >= resultCutoutDatas.size()) {
            operateIndex = resultCutoutDatas.size();
        }
        mCutoutDatas.clear();
        for (int i = 0; i < operateIndex; i++) {
            mCutoutDatas.add(resultCutoutDatas.get(i));
        }
        invalidate();
        return getSate();
    }

    /**
     * Rotates and scales the shape for the rotate icon and for pinches. Angle changes under 9
     * degrees per event are added to rotation and larger jumps are dropped; the path is rebuilt
     * from the base path each time, so rotations do not pile up on a transformed copy.
     */
    public final void manualTransformShape(MotionEvent event, boolean isScale) {
        float distance = CutoutMath.angleBetween(mRect.centerX(), mRect.centerY(), startX, startY, touchX, touchY) % 360;
        float deltaRotation = distance - oldRotation;
        if (deltaRotation != 0 && Math.abs(deltaRotation) < 9f) {
            rotation += deltaRotation;
            rotation %= 360;
            // Snaps to no rotation when the total is under 5 degrees and the raw angle is under
            // 10.
            if (Math.abs(rotation) < 5f && Math.abs(distance) < 10f) {
                rotation = 0;
            }
            mPaintPath.reset();
            mPaintPath.addPath(mShapeMainPath);
            mMatrix.reset();
            mMatrix.setRotate(rotation, mBounds.centerX(), mBounds.centerY());
            mPaintPath.transform(mMatrix);
        }
        oldRotation = distance;

        // lastD is zero at the start of a gesture, so the first step takes the current value and
        // scales by nothing.
        if (lastD == 0) {
            lastD = pinchDiff;
        }
        float scale;
        if (!isScale) {
            // The pinchDiff change times the ratio times 10 for the rotate icon, 5 for a pinch:
            // going from 0.10 to 0.12 at a ratio of 2 adds 0.4 on the rotate icon.
            scale = (pinchDiff - lastD) * mOnsizeChangedWRatio * 10f;
        } else {
            scale = (pinchDiff - lastD) * mOnsizeChangedWRatio * 5f;
        }
        scaleX += scale;
        scaleY += scale;
        if (scaleX < 1f) {
            scaleX = 1;
        }
        if (scaleY < 1f) {
            scaleY = 1;
        }
        lastD = pinchDiff;
        // The stored frame centre is fed instead of the finger, so the shape keeps its place while
        // it turns and scales.
        handleTouchEvent(event, mBaseX - leftScale, mBaseY - topScale);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.setDrawFilter(drawFilter);
            if (previewMode) {
                if (mBitmapDrawable != null) {
                    // The tiled background is drawn a fifth wider than the view.
                    mBitmapDrawable.setBounds(0, 0, contentWidth / 5 + contentWidth, contentHeight);
                    mBitmapDrawable.draw(canvas);
                }
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    canvas.drawBitmap(previewBitmap, null, bounds, fillPaint);
                    canvas.drawPath(path, previewPaint);
                }
            } else {
                try {
                    // The composite is rebuilt from scratch on every frame; an OutOfMemoryError
                    // skips the frame instead of failing.
                    drawBitmap = bitmap.copy(bitmap.getConfig(), true);
                    mCanvas = new Canvas(drawBitmap);
                    mCanvas.setDrawFilter(drawFilter);
                    for (CutoutData data : mCutoutDatas) {
                        // Here mask entries clear their stroke, and brush, shape and lasso entries
                        // are painted red at full alpha.
                        if (data.mode == 3) {
                            mPaint.setStrokeWidth(data.startY);
                            mCanvas.drawPath(data.pathHelper, mPaint);
                        } else if (data.mode == 1) {
                            eraserPaint.setColor(Color.RED);
                            eraserPaint.setAlpha(255);
                            eraserPaint.setStrokeWidth(data.startY);
                            mCanvas.drawPath(data.pathHelper, eraserPaint);
                        } else if (data.mode == 2) {
                            redPaint.setColor(Color.RED);
                            redPaint.setAlpha(255);
                            mCanvas.save();
                            mCanvas.translate(data.radius, data.hardness);
                            mCanvas.scale(data.feather, data.strength);
                            mCanvas.drawPath(data.pathHelper, redPaint);
                            mCanvas.restore();
                        } else if (data.mode == 0) {
                            paint.setColor(Color.RED);
                            paint.setStyle(Paint.Style.FILL);
                            mCanvas.drawPath(data.pathHelper, paint);
                        }
                    }
                    // Path still being drawn
                    if (!up) {
                        mPaint.setStrokeWidth(size);
                        eraserPaint.setStrokeWidth(size);
                        if (cutoutType == 3) {
                            mCanvas.drawPath(mMaskPath, mPaint);
                        } else if (cutoutType == 1) {
                            eraserPaint.setColor(mColor);
                            eraserPaint.setAlpha(200);
                            mCanvas.drawPath(mBrushPath, eraserPaint);
                        } else if (cutoutType == 0) {
                            paint.setColor(mColor);
                            paint.setStyle(Paint.Style.STROKE);
                            mCanvas.drawPath(mLassoPath, paint);
                        }
                    }
                    if (cutoutType == 2 && !mPaintPath.isEmpty()) {
                        redPaint.setColor(mColor);
                        redPaint.setAlpha(200);
                        // The shape transform is left on mCanvas, which is replaced on the next
                        // frame.
                        mCanvas.translate(translateX, translateY);
                        mCanvas.scale(scaleX, scaleY);
                        mShapePath.reset();
                        mShapePath.addPath(mPaintPath);
                        mCanvas.drawPath(mShapePath, redPaint);
                    }
                    // The composite is drawn into bounds through a layer at alpha 100 of 255.
                    int saveLayerAlpha = canvas.saveLayerAlpha(0.0F, 0.0F, contentWidth, contentHeight, 100);
                    canvas.drawBitmap(drawBitmap, null, bounds, null);
                    canvas.restoreToCount(saveLayerAlpha);
                    drawShapeFrame(canvas);
                    drawPoint(canvas);
                    // Touch ring and magnifier show only during a non-shape gesture that is not a
                    // two-finger touch.
                    if (!up && cutoutType != 2 && showOverlay) {
                        canvas.drawCircle(touchX, touchY, pSize, pPaint);
                        drawMagnifier(canvas);
                    }
                } catch (OutOfMemoryError e) {
                    // Skip this frame when the working bitmap cannot be allocated
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = w;
        contentHeight = h;
        scaledBitmap = null;
        if (bitmap != null) {
            bounds = new RectF(0.0F, 0.0F, contentWidth, contentHeight);

            transformMatrix.reset();
            float ratioX = bitmap.getWidth() * 1f / contentWidth;
            float ratioY = bitmap.getHeight() * 1f / contentHeight;
            transformMatrix.postScale(ratioX, ratioY);

            //还原原图中坐标
            Matrix matrix = new Matrix();
            matrix.postScale(ratioX, ratioY);
            RectF mapped = new RectF();
            matrix.mapRect(mapped, bounds);
            matrix.postTranslate(-mapped.left, -mapped.top);

            // With a 3000 wide bitmap in a 1000 wide view at density 3, paintSize 10 gives 30
            // times 3, so 90 pixels.
            size = (int) (CutoutMath.dpToPx(mContext, paintSize) * ratioX);
            mTranWidth = (int) (getResources().getDimensionPixelSize(R.dimen.cutout_shut_size) * ratioX);

            float[] intervals = new float[2];
            // Dash lengths scale the same way: 20 becomes 60 at a ratio of 3.
            intervals[1] = intervals[0] = (int) (20 * ratioX);
            DashPathEffect mDash = new DashPathEffect(intervals, 0.0F);
            paint.setPathEffect(mDash);
            paint.setStrokeWidth(mTranWidth);
            centerPointRatio = 0.1F / (float) CutoutMath.dpToPx(mContext, 1.0F) * mOnsizeChangedWRatio;

            touchX = contentWidth / 2;
            touchY = contentHeight / 2;

            // Inverted bounds so the first min and max take the first touch.
            boundLeft = contentWidth;
            boundTop = contentHeight;
            boundRight = 0.0F;
            boundBottom = 0.0F;

            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!previewMode && (event.getPointerCount() != 2 || cutoutType == 2)) {
            if (drawMode) {
                showOverlay = true;
                // A copy of the event is worked on and recycled at the end.
                MotionEvent motionEvent = MotionEvent.obtain(event);
                int actionCode = motionEvent.getAction() & MotionEvent.ACTION_MASK;
                switch (actionCode) {
                    case MotionEvent.ACTION_DOWN: {
                        up = false;
                        isMoving = false;
                        mCurrentPath = new CutoutPath(null);
                        downX = motionEvent.getX();
                        // Every touch Y carries mTranY from here on, which the hit tests take off
                        // again.
                        downY = motionEvent.getY() + mTranY;
                        startX = downX;
                        touchX = startX;
                        touchY = downY;
                        lastD1 = startX;
                        startY = downY;
                        lastY1 = downY;
                        handleTouchEvent(motionEvent, startX, startY);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        touchX = motionEvent.getX();
                        touchY = motionEvent.getY() + mTranY;

                        float dx = (int) (touchX - downX);
                        float dy = (int) (touchY - downY);
                        // A move counts only past the slop in either axis; with a slop of 24, a 10
                        // pixel move is ignored altogether.
                        isMoving = (dx > mTouchSlop || dx < -mTouchSlop) || dy > mTouchSlop || dy < -mTouchSlop;
                        if (isMoving) {
                            if (motionEvent.getPointerCount() == 2 && shapeMode == 2) {
                                float mNewPointerDistance = pointerDistance(motionEvent);
                                // A pointer distance growing by 50 in a 1000 wide view adds 50
                                // times 8 divided by 1000 and by 2, so 0.2, to pinchDiff.
                                float sPinchDiff = (mNewPointerDistance - mLastDistance) * 8f;
                                pinchDiff = pinchDiff + sPinchDiff / contentWidth / 2;

                                manualTransformShape(motionEvent, true);

                                mLastDistance = mNewPointerDistance;
                            } else if (shapeMode == 3) {
                                pinchDiff = CutoutMath.scaleRatio(mRect.centerX(), mRect.centerY(), startX, startY, touchX, touchY);
                                manualTransformShape(motionEvent, false);
                            } else if (shapeMode == 5 || shapeMode == 7) {
                                float scale = touchX - lastD1;
                                float s;
                                if (shapeMode == 5) {
                                    if (scale < 0) {
                                        s = 1.02f;
                                    } else {
                                        s = 0.98f;
                                    }
                                } else {
                                    if (scale < 0) {
                                        s = 0.98f;
                                    } else {
                                        s = 1.02f;
                                    }
                                }
                                mMatrix.reset();
                                mMatrix.setScale(s, 1, mBounds.centerX(), mBounds.centerY());
                                mPaintPath.transform(mMatrix);
                                mPaintPath.computeBounds(mBounds, true);
                                handleTouchEvent(motionEvent, mBaseX - leftScale, mBaseY - topScale);
                                lastD1 = touchX;
                            } else if (shapeMode == 6 || shapeMode == 8) {
                                float scale = touchY - lastY1;
                                float s;
                                if (shapeMode == 6) {
                                    if (scale < 0) {
                                        s = 1.02f;
                                    } else {
                                        s = 0.98f;
                                    }
                                } else {
                                    if (scale < 0) {
                                        s = 0.98f;
                                    } else {
                                        s = 1.02f;
                                    }
                                }
                                mMatrix.reset();
                                mMatrix.setScale(1, s, mBounds.centerX(), mBounds.centerY());
                                mPaintPath.transform(mMatrix);
                                mPaintPath.computeBounds(mBounds, true);
                                handleTouchEvent(motionEvent, mBaseX - leftScale, mBaseY - topScale);
                                lastY1 = touchY;
                            } else {
                                handleTouchEvent(motionEvent, touchX, touchY);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        // A second finger switches to pinch mode unless a side handle is held.
                        boolean flag = shapeMode == 6 || shapeMode == 8 || shapeMode == 5 || shapeMode == 7;
                        if (motionEvent.getPointerCount() == 2 && !flag) {
                            shapeMode = 2;
                            mLastDistance = pointerDistance(motionEvent);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        isMoving = false;
                        // Ends the gesture: the frame centre becomes the base for later
                        // transforms, and handleTouchEvent stores the entry in non-shape modes.
                        up = true;
                        showXLine = false;
                        showYLine = false;
                        lastD = 0;
                        float x = motionEvent.getX();
                        float y = motionEvent.getY() + mTranY;
                        startX = x;
                        startY = y;
                        mBaseX = mRect.centerX();
                        mBaseY = mRect.centerY();

                        handleTouchEvent(motionEvent, x, y);

                        if (shapeMode == 3 || shapeMode == 2) {
                            showIcons = true;
                        }
                        // After a side-handle resize, the resized path becomes the base that
                        // rotation starts from.
                        if (doubleClick) {
                            mShapeMainPath.reset();
                            mShapeMainPath.addPath(mPaintPath);
                        }

                        shapeMode = 0;
                        break;
                    }
                    default:
                        break;
                }
                motionEvent.recycle();
                invalidate();
                return true;
            }
            return super.onTouchEvent(event);
        }
        showOverlay = false;
        return true;
    }

    /**
     * Clears the magnifier cache and marks the view ready when the bitmap is not null, then asks
     * for a new layout.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        scaledBitmap = null;
        ready = bitmap != null;
        requestLayout();
    }

    public void setBitmapRadio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Restores saved state: background points are added to the history, foreground points to the
     * applied list, and the bounds come from the zoom, angle and offset fields.
     */
    public void setCutoutParameter(CutoutParameter parameter) {
        if (null != parameter) {
            if (null != parameter.backgroundPoints && parameter.backgroundPoints.size() > 0) {
                resultCutoutDatas.addAll(parameter.backgroundPoints);
            }
            if (null != parameter.foregroundPoints && parameter.foregroundPoints.size() > 0) {
                mCutoutDatas.addAll(parameter.foregroundPoints);
            }
            boundBottom = parameter.zoom;
            boundTop = parameter.angle;
            boundRight = parameter.offsetY;
            boundLeft = parameter.offsetX;
            mTranY = parameter.paddingTop;
            cutoutType = parameter.brushMode;
            invalidate();
        }
    }

    public void setCutoutPreview(boolean preview) {
        previewMode = preview;
        invalidate();
    }

    public void setCutoutViewListener(DetailView.OnCutoutViewListener listener) {
        this.mCutoutViewListener = listener;
    }

    public void setDrawMode(boolean mode) {
        drawMode = mode;
    }

    public void setOffset(int offset) {
        this.mTranY = offset;
        invalidate();
    }

    public void setOperateMode(int i) {
        // Leaving shape mode commits any shape still on screen.
        if (cutoutType == 2 && i != 2) {
            commitShape();
        }
        cutoutType = i;
    }

    /**
     * Converts the dp size to pixels and then to bitmap pixels: 10dp at density 3 is 30, and 60
     * for a bitmap twice the view width. pSize is taken before that scaling, so it stays 15.
     */
    public void setPaintSize(int size) {
        paintSize = size;
        this.size = CutoutMath.dpToPx(mContext, size);
        this.pSize = (int) (this.size * 0.5f);
        if (bitmap != null && contentWidth != 0) {
            float fX = bitmap.getWidth() * 1f / contentWidth;
            this.size = (int) (this.size * fX);
        }
        mPaint.setStrokeWidth(this.size);
        eraserPaint.setStrokeWidth(this.size);
        borderPaint.setStrokeWidth(this.size);
    }

    public void setPreviewBitmap(Bitmap preview) {
        this.previewBitmap = preview;
        invalidate();
    }

    public void setSave(boolean save) {
        this.savePhoto = save;
    }

    public void setSaveName(String photoName) {
        this.saveName = photoName;
    }

    public void setSaveType(int type) {
        this.mSaveType = type;
    }

    public void setShapeMode(int mode) {
        shapeMode = mode;
    }

    /**
     * Starts a new shape: resets its transform, keeps shapePath as the base, scales it to nine
     * times the ratio, centres it on the bitmap and puts the frame at the view centre. bitmap and
     * a non-zero view size must already exist.
     */
    public void setShapePath(Path shapePath) {
        showIcons = true;
        pinchDiff = 0.0F;
        rotation = 0.0F;
        oldRotation = 0.0F;
        shapeMode = 0;
        mShapeMainPath.reset();
        mShapeMainPath.addPath(shapePath);
        mShapeMainPath.computeBounds(mBounds, true);
        mPaintPath.reset();
        mPaintPath.addPath(mShapeMainPath);
        mOnsizeChangedWRatio = bitmap.getWidth() * 1.0F / contentWidth;
        mOnsizeChangedHRatio = bitmap.getHeight() * 1.0F / contentHeight;
        scaleX = mOnsizeChangedWRatio * 9.0F;
        scaleY = mOnsizeChangedHRatio * 9.0F;
        float centerX = bitmap.getWidth() / 2;
        translateX = MathUtils.centerOffset(mBounds.width() + mBounds.left, scaleX, 2.0F, centerX);
        float centerY = bitmap.getHeight() / 2;
        translateY = MathUtils.centerOffset(mBounds.height() + mBounds.top, scaleY, 2.0F, centerY);
        int x = contentWidth / 2;
        int y = contentHeight / 2;
        startX = x;
        startY = y;
        mBaseX = startX;
        mBaseY = startY;
        updateCenterPoints(x, y);
        invalidate();
    }

    public void setShowPoint(boolean show) {
        this.mShowPoint = show;
    }

    public void setUp(boolean isUp) {
        this.up = isUp;
    }

    public class SaveTask extends AsyncTask {
        /** The two masks, drawn on the UI thread, which owns the entries, mCanvas and the paints. */
        public Bitmap drawMask, eraserMask;

        @Override
        public void onPreExecute() {
            if (bitmap != null) {
                drawMask = getDrawBitmap();
                eraserMask = getEraserBitmap();
            }
        }

        @Override
        public Object doInBackground(Object[] objects) {
            if (bitmap != null) {
                // The native call writes into a fresh copy, leaving the bitmap itself untouched.
                previewBitmap = bitmap.copy(bitmap.getConfig(), true);
                ret = nativeApplyFilterPreview(previewBitmap, drawMask, eraserMask, bitmap.getWidth(), bitmap.getHeight(), 0);
                if (savePhoto) {
                    // A save needs applied entries and a stroke or shape that cleared
                    // isBlankCutout; otherwise the original bitmap is used in its place.
                    boolean needSave = mCutoutDatas != null && mCutoutDatas.size() > 0 && !isBlankCutout;
                    if (needSave) {
                        if (mSaveType == 4) {
                            cutoutBitmap = cropToContent(previewBitmap);
                        } else if (mSaveType == 1) {
                            mCutoutIconPath = CutoutMath.saveBitmap(mContext, previewBitmap, saveName);
                        } else if (mSaveType == 3) {
                            cutoutBitmap = cropToContent(previewBitmap);
                            mCutoutPath = CutoutMath.saveBitmap(mContext, cutoutBitmap, saveName);
                        }
                    } else {
                        // Nothing was cut out: keep the original bitmap
                        previewBitmap = bitmap;
                        if (mSaveType == 4) {
                            cutoutBitmap = bitmap;
                        } else if (mSaveType == 1) {
                            mCutoutIconPath = CutoutMath.saveBitmap(mContext, bitmap, saveName);
                        } else if (mSaveType == 3) {
                            mCutoutPath = CutoutMath.saveBitmap(mContext, bitmap, saveName);
                        }
                    }
                }
            }
            return ret;
        }

        @Override
        public void onPostExecute(Object o) {
            Integer result = (Integer) o;
            super.onPostExecute(result);
            // On success the view switches to preview mode and stops drawing.
            if (result.intValue() == 1) {
                ret = 0;
                previewMode = true;
                drawMode = false;
                setPreviewBitmap(previewBitmap);
                if (savePhoto) {
                    if (mCutoutViewListener != null) {
                        if (mSaveType == 0) {
                            CutoutFragment fragment = (CutoutFragment) mCutoutViewListener;
                        } else if (mSaveType == 4) {
                            CutoutFragment fragment = (CutoutFragment) mCutoutViewListener;
                        } else if (mSaveType == 1) {
                            CutoutFragment fragment = (CutoutFragment) mCutoutViewListener;
                        } else if (mSaveType == 3) {
                            String cutoutPath = mCutoutPath;
                            CutoutFragment fragment = (CutoutFragment) mCutoutViewListener;
                            if (fragment.saveSticker) {
                                CutoutFragment.CutoutCallback callback = fragment.callback;
                                if (callback != null && cutoutPath != null) {
                                    // Registers the saved cutout as a custom sticker
                                    callback.onCutoutSaved(cutoutPath);
                                }
                            }
                        }
                    }
                }
            }

            // The progress view is hidden whatever the result; after a save the fragment is
            // dismissed, with state loss allowed.
            if (mCutoutViewListener != null) {
                boolean save = savePhoto;
                CutoutFragment fragment = (CutoutFragment) mCutoutViewListener;
                fragment.loadingProgress.setVisibility(View.GONE);
                if (save) {
                    fragment.saving = false;
                    fragment.dismissAllowingStateLoss();
                }
            }
        }
    }
}

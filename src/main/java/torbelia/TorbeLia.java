/*
 * Implements a drawing layer on a sticker item: onTouchEvent turns touches into a live stroke for
 * the selected shapeType, and ACTION_UP commits it as a BrushStroke into shapes and shapeHistory.
 * drawElement replays every committed stroke and then, while dragging, the live one. Touch
 * coordinates are scaled into the space of the first bounds given to setBounds. A running extent
 * (leftMin, topMin, rightMax, bottomMax) grows with each touch and is padded by getBounds.
 * serialize writes the strokes under "brush_line" and loadParams reads them back, resetting the
 * history to match.
 */
package torbelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imageprocs.ProcessType;

import app.editor.config.Defaults;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.layer.CanvasLayer;
import app.editor.layer.EditorContext;

import app.evnenix.MediaItemManager;

import pen.BrushPath;
import pen.ColorSelectionListener;
import pen.TouchSample;

import app.editor.sticker.StickerItem;

import geometry.Vector3;
import stroke.BrushStroke;

import i8.ExtendTask;

import textutil.TextMeasure;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Drawing layer holding committed strokes in shapes, the stroke in progress, and the extent of
 * everything drawn (leftMin/topMin/rightMax/bottomMax), which getBounds pads.
 */
public class TorbeLia extends StickerItem {
    /**
     * Every use casts this to PhotoEditorActivity.BrushListener, so a non-null value must be of
     * that type; when it is null, touches and resets skip all callbacks.
     */
    public BrushCallback listener;
    public RectF initialBounds = new RectF(Defaults.DEFAULT_RECT); // 初始bounds,包含了默认的缩放
    /**
     * Last point accepted by addPoint; the next point must move past the slop from here on either
     * axis. It is not reset on ACTION_DOWN, so a new stroke's first candidate is measured from the
     * previous stroke's last accepted point.
     */
    public float lastTouchX2 = 0;
    public float lastTouchY2 = 0;
    /**
     * Colour of the live stroke, read by drawElement while dragging and copied into each stroke at
     * commit; the constructor replaces this value with a resource colour after the paints are
     * built.
     */
    public int color = Color.RED;
    public int strokeSize = 10;
    /**
     * Filled from ViewConfiguration in the constructor; ACTION_MOVE only counts as a drag once the
     * pointer is farther than this from the down point on either axis.
     */
    public int touchSlop = 0;

    /**
     * Committed strokes in drawing order; drawElement replays all of them and serialize writes
     * them.
     */
    public List<BrushStroke> shapes = new ArrayList<>();

    /**
     * Holds the same strokes as shapes after each commit, and is rebuilt from shapes whenever the
     * sizes differ at commit; historyIndex counts into it for getHistoryState.
     */
    public List<BrushStroke> shapeHistory = new ArrayList<>();

    /**
     * Stroke under construction; ACTION_UP fills it, appends it to both lists and replaces it with
     * a fresh instance, so the touch handler never changes a committed stroke again.
     */
    public BrushStroke currentShape = new BrushStroke();
    public Paint mainPaint;

    /**
     * Press point in reference coordinates. After each commit it becomes -1, which drawLine,
     * drawRect and drawCircle treat as no start point and drawArrow skips as lying below 1 on both
     * axes.
     */
    public float downX;
    public float downY;
    public float moveX;
    public float moveY;
    public float upX;
    public float upY;

    /**
     * Centre and rim point last given to drawCircle. Together with radius they are drawn again
     * when drawCircle gets sx == -1, and ACTION_UP reads them to extend the extent for shape type
     * 4.
     */
    public float[] circlePoints = new float[4];
    public float radius = 0;

    /**
     * Normalised rectangle last built by drawRect; ACTION_UP reads it to extend the extent for
     * shape type 3.
     */
    public RectF tmpRect = new RectF();
    public int textSize = 35;
    public Paint dashPaint;
    /**
     * Dash and gap length of the dash effect; setStrokeSize sets it to 1.5 times the size, and
     * each dashed stroke stores it at commit.
     */
    public float dashSpace = 20;
    /**
     * Live path for the types handled by the final else branches of the touch handler; it is not
     * reset at commit, and the shape helpers rebuild the path they draw from the down and up
     * points.
     */
    public Path mainPath;
    public Path eraserPath;
    /**
     * Like linePath, glowPath, strokePath and eraserPath, this grows during a drag and is reset at
     * ACTION_UP, after pathRecord, which got the same points, has been stored in the stroke.
     */
    public Path dashPath;
    public Path linePath;
    public Path glowPath;
    public Path strokePath;

    /**
     * Solid bitmap the size of the decoded brush resource, filled with the opaque RGB of
     * pinkPaint; drawBrushSegments stamps the srcRect part of it.
     */
    public Bitmap brushBitmap;
    public Paint corePaint;
    public Paint linePaint;
    public Paint pinkPaint;
    public Paint eraserPaint;
    /**
     * Width of the last character drawText drew; ACTION_MOVE uses it as the spacing slop for shape
     * type 5, so letters land about one character width apart.
     */
    public float stampWidth = 20;
    /**
     * Row of stampDrawables for shape type 11; stored in the stroke at commit and used to pick the
     * row when the stroke is replayed.
     */
    public int magicPosition = 0;
    /**
     * Scale for stamp drawables, set to size / 30 by setStrokeSize, so size 30 gives 1 and size 15
     * gives 0.5.
     */
    public float magicScale = 1;
    public Drawable[][] stampDrawables;
    public Drawable[] magicDrawables;
    /**
     * Spacing slop for shape type 11 in addPoint: the first magic drawable's intrinsic width times
     * magicScale, or the intrinsic width of the drawable read in the constructor until a setter
     * runs.
     */
    public float magicWidth;
    public Paint textPaint;
    /**
     * Reused result object of getBounds; reset empties it.
     */
    public RectF dirtyRect = new RectF();

    /**
     * Reference width for pressure brushes: a stylus width is pressure times this, and a finger
     * width comes from pressureWidth. It starts at 60 and becomes 1.2 times the size in
     * setStrokeSize.
     */
    public double baseWidth;
    /**
     * True once the pointer has left the slop square around the down point; ACTION_MOVE recomputes
     * it on every event.
     */
    public boolean moved = false;
    /**
     * Separate path that receives the same moveTo and lineTo calls as the live path; ACTION_DOWN
     * always creates it, and ACTION_UP commits only when it exists.
     */
    public BrushPath pathRecord = null;
    /**
     * Selects how touches become a stroke and how drawElement renders it; each committed stroke
     * keeps its own copy of the code.
     */
    public int shapeType = 0;
    /**
     * Number of history entries in effect; a commit or load moves it to the end of shapeHistory,
     * and reset sets it to 0.
     */
    public int historyIndex = 0;
    /**
     * Start of the next segment in drawHwPoints; ACTION_UP also uses it to hold the final touch
     * sample.
     */
    public Vector3 lastPoint;
    /**
     * Last control point added for shape types 7 and 8; ACTION_MOVE measures the distance from it
     * to choose the width and the number of samples.
     */
    public Vector3 previousPoint = new Vector3(0, 0f);
    /**
     * Width of the latest control point for the pressure brushes.
     */
    public double firstWidth;
    /**
     * Speed term fed to pressureWidth as v0: 0 for the first move after a press, then 0.02 times
     * the distance moved.
     */
    public double prevWidth;
    /**
     * Holds the Vector3 control slots pending, resolver, mediaSource and output that the touch
     * handler sets and sampleVector reads.
     */
    public MediaItemManager smoother = new MediaItemManager(6);
    public Rect srcRect = new Rect();
    public RectF dstRect = new RectF();
    public String defaultText = "";
    /**
     * History states sent to listeners: getHistoryState returns stateBegin or stateEnd, a commit
     * sends stateEnd, and reset sends stateCommit.
     */
    public int stateBegin = 1;
    public int stateEnd = 2;
    public int stateCommit = 3;
    /**
     * Reciprocals of the scale worked out in setBounds; touch coordinates are multiplied by these
     * so strokes are stored in the space of the first bounds.
     */
    public float inverseScaleX = 1;
    public float inverseScaleY = 1;
    public float scaleX4;
    /**
     * When false, onTouchEvent hands events straight to the superclass and records nothing.
     */
    public boolean enabled = true;
    public Paint glowPaint;
    public Paint whitePaint;
    public Paint strokePaint;
    public Paint dotPaint;
    public long lastDownTime = 0;
    /**
     * Running extent of everything drawn, in reference coordinates; it only grows until reset, and
     * each committed stroke stores a copy of it.
     */
    public float leftMin = 0;
    public float rightMax = 0;
    public float bottomMax = 0;
    public float topMin = 0;
    /**
     * Guards the one-time seeding of leftMin and topMin in setBounds; loadParams also sets it, so
     * loaded extents are not overwritten.
     */
    public boolean boundsInitialized = false;
    /**
     * Set by setDrawables; when true, getBounds pads by stamp sizes instead of twice the stroke
     * size.
     */
    public boolean hasMagic = false;
    //当前是否正在画
    public boolean dragging = false;
    //当前是否处于初始状态
    public boolean pristine = true;
    public boolean drawingEnabled;
    /** Set when brush editing ends (the activity's finishEditing). */
    public boolean committed;
    public int editMode;
    /** A tap clears every stroke. */
    public boolean clearOnTap;

    /**
     * Builds one paint per drawing style, loads the stamp rows and brush bitmap, and reads the
     * touch slop. The paints start with Color.RED and width 10, so setColor and setStrokeSize must
     * run before they follow the chosen brush.
     */
    public TorbeLia(EditorContext activity, int layer) {
        super(activity);
        setState(8);
        drawingEnabled = true;
        hidden = true;
        layerId = layer;
        Context context = activity.context;
        // Corner rounding of radius 200 shared by several stroke paints, softening the corners of
        // paths built from lineTo calls.
        CornerPathEffect pe = new CornerPathEffect(200);
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setColor(color);
        mainPaint.setStrokeWidth(strokeSize);
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setAntiAlias(true);
        mainPaint.setStrokeJoin(Paint.Join.ROUND);
        mainPaint.setStrokeCap(Paint.Cap.ROUND);

        dashPaint = new Paint();
        dashPaint.setColor(color);
        dashPaint.setStrokeWidth(strokeSize);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setPathEffect(pe);
        // A paint holds one path effect, so this dash effect replaces the corner effect set just
        // above; dash and gap are each dashSpace long, with a phase of 10.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dashSpace, dashSpace}, 10));

        glowPaint = new Paint();
        glowPaint.setColor(context.getResources().getColor(R.color.editor_pink));
        glowPaint.setStrokeWidth(strokeSize * 1.5f);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setAntiAlias(true);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setPathEffect(pe);

        // Blur of radius 10 makes glowPaint draw a soft halo around the path rather than a hard
        // edge.
        BlurMaskFilter filter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
        glowPaint.setMaskFilter(filter);

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setStrokeWidth(strokeSize);
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeJoin(Paint.Join.ROUND);
        whitePaint.setStrokeCap(Paint.Cap.ROUND);
        whitePaint.setPathEffect(pe);

        // Black outline paint that drawStroke draws 5 pixels wider than the core, so 2.5 pixels of
        // outline show on each side.
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(strokeSize + 5);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setPathEffect(pe);

        corePaint = new Paint();
        corePaint.setColor(color);
        corePaint.setStrokeWidth(strokeSize);
        corePaint.setStyle(Paint.Style.STROKE);
        corePaint.setAntiAlias(true);
        corePaint.setStrokeJoin(Paint.Join.ROUND);
        corePaint.setStrokeCap(Paint.Cap.ROUND);
        corePaint.setPathEffect(pe);

        linePaint = new Paint();
        linePaint.setColor(color);
        linePaint.setStrokeWidth(strokeSize);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setPathEffect(pe);

        dotPaint = new Paint();
        dotPaint.setColor(color);
        dotPaint.setStrokeWidth(strokeSize);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);

        pinkPaint = new Paint();
        pinkPaint.setColor(context.getResources().getColor(R.color.editor_pink));
        pinkPaint.setStrokeWidth(strokeSize);
        pinkPaint.setStyle(Paint.Style.FILL);
        pinkPaint.setAntiAlias(true);
        pinkPaint.setStrokeJoin(Paint.Join.ROUND);
        pinkPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setColor(color);
        textPaint.setStrokeWidth(strokeSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextSize(textSize);

        eraserPaint = new Paint();
        // DST_IN keeps the destination scaled by the source alpha; with alpha 0, every pixel under
        // an eraser path becomes transparent.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setAlpha(0);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeWidth(strokeSize);
        final ViewConfiguration vc = ViewConfiguration.get(activity.context);
        touchSlop = vc.getScaledTouchSlop();

        activity.context.getResources().getDimensionPixelSize(R.dimen.editor_brush_bound_size);
        Resources resources = activity.context.getResources();
        // Changes only the field; the paints built above keep their colour until setColor or
        // setColor2 runs.
        color = resources.getColor(R.color.editor_colorPrimaryText);
        defaultText = resources.getString(R.string.editor_brush_default_text);

        magicWidth = ContextCompat.getDrawable(activity.context, R.mipmap.love1).getIntrinsicWidth();

        // Row index is magicPosition; rows 0 to 4 are empty, and drawStamps draws nothing for an
        // empty row.
        stampDrawables = new Drawable[][]{
            {},
            {},
            {},
            {},
            {},
            {resources.getDrawable(R.mipmap.love5),
                resources.getDrawable(R.mipmap.start),
                resources.getDrawable(R.mipmap.love4),
                resources.getDrawable(R.mipmap.start),
                resources.getDrawable(R.mipmap.love2),
                resources.getDrawable(R.mipmap.start)},
            {resources.getDrawable(R.mipmap.love5),
                resources.getDrawable(R.mipmap.love2),
                resources.getDrawable(R.mipmap.love6),
                resources.getDrawable(R.mipmap.love7),
                resources.getDrawable(R.mipmap.love8),
                resources.getDrawable(R.mipmap.love9),
                resources.getDrawable(R.mipmap.love10),
                resources.getDrawable(R.mipmap.love11),
                resources.getDrawable(R.mipmap.love12)},
            {resources.getDrawable(R.mipmap.watercolor_love1),
                resources.getDrawable(R.mipmap.watercolor_love2),
                resources.getDrawable(R.mipmap.watercolor_love3),
                resources.getDrawable(R.mipmap.watercolor_love4),
                resources.getDrawable(R.mipmap.watercolor_love5)},
            {resources.getDrawable(R.mipmap.red_lips1),
                resources.getDrawable(R.mipmap.red_lips2),
                resources.getDrawable(R.mipmap.red_lips3)},
            {resources.getDrawable(R.mipmap.start1),
                resources.getDrawable(R.mipmap.start2),
                resources.getDrawable(R.mipmap.start3),
                resources.getDrawable(R.mipmap.start4)},
            {resources.getDrawable(R.mipmap.love_flare1),
                resources.getDrawable(R.mipmap.love_flare2),
                resources.getDrawable(R.mipmap.love_flare3),
                resources.getDrawable(R.mipmap.love_flare4),
                resources.getDrawable(R.mipmap.love_flare5),
                resources.getDrawable(R.mipmap.love_flare6),
                resources.getDrawable(R.mipmap.love_flare7),
                resources.getDrawable(R.mipmap.love_flare8),
                resources.getDrawable(R.mipmap.love_flare9)}
        };
        new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mainPath = new BrushPath();
        eraserPath = new BrushPath();
        dashPath = new BrushPath();
        linePath = new BrushPath();
        glowPath = new BrushPath();
        strokePath = new BrushPath();
        baseWidth = 60;
        Bitmap origin = BitmapFactory.decodeResource(activity.context.getResources(), R.mipmap.brush);
        // Only the decoded resource's size is used; the new bitmap is then filled with one colour.
        brushBitmap = Bitmap.createBitmap(origin.getWidth(), origin.getHeight(), Bitmap.Config.ARGB_8888);
        brushBitmap.eraseColor(Color.rgb(Color.red(pinkPaint.getColor()), Color.green(pinkPaint.getColor()), Color.blue(pinkPaint.getColor())));
        // Only the top-left quarter of the bitmap is the stamp source; a 200 by 200 bitmap gives
        // 0,0 to 50,50.
        srcRect.set(0, 0, brushBitmap.getWidth() / 4, brushBitmap.getHeight() / 4);

        this.shapeHistory.size();
        editMode = 1;
    }

    @Override
    public void setBounds(RectF bounds, RectF center, RectF scale_rotate, boolean ignoreScale) {
        super.setBounds(bounds,center,scale_rotate,ignoreScale);
        // The first call captures viewBounds as the reference. Later calls derive the scale
        // against it. Example: reference width 500, current 1000 gives scaleX4 = 2 and
        // inverseScaleX = 0.5, so a touch at x=400 is stored at 200.
        if (Defaults.DEFAULT_RECT.equals(initialBounds)) {
            initialBounds.set(this.viewBounds); //init bounds
        } else {
            RectF current = this.viewBounds;
            scaleX4 = current.width() / initialBounds.width();
            float scaleY = current.height() / initialBounds.height();
            inverseScaleX = 1 / scaleX4;
            inverseScaleY = 1 / scaleY;
        }
        // On the first call the extent starts inverted: the minimums sit at the right and bottom
        // edge of the reference bounds and the maximums at 0, so drawn points inside the bounds
        // pull them into place.
        if (!boundsInitialized) {
            boundsInitialized = true;
            topMin = initialBounds.bottom;
            leftMin = initialBounds.right;
        }
    }

    @Override
    public RectF getBounds() {
        // Zero in rightMax or bottomMax means nothing has been drawn since the last reset, and
        // dirtyRect is returned as it is. Otherwise the extent is padded by twice strokeSize;
        // strokeSize 10 and extent 100,50 to 300,200 give 80,30 to 320,220.
        if (bottomMax != 0 && rightMax != 0) {
            float scaledSize = strokeSize * 2;
            // With magic drawables, the pad is the largest stamp width times its stroke's scale,
            // times 1.2, if any stroke has a stamp row, and otherwise the largest stroke size
            // times 2. A stamp 50 wide at scale 0.5 gives 25 × 1.2 = 30.
            if (hasMagic) {
                float magicSize = 0;
                boolean m = false;
                for (BrushStroke stroke : shapes) {
                    if (stroke.getMagicPosition() != 0 && stampDrawables != null) {
                        m = true;
                        magicSize = Math.max(stampDrawables[stroke.getMagicPosition()][0].getIntrinsicWidth() * stroke.getMagicScale(), magicSize);
                    } else {
                        magicSize = Math.max(stroke.getSize(), magicSize);
                    }
                }
                scaledSize = magicSize * (m ? 1.2f : 2);
            }
            dirtyRect.set(leftMin - scaledSize, topMin - scaledSize, rightMax + scaledSize, bottomMax + scaledSize);
        }
        return dirtyRect;
    }

    /**
     * Equals baseWidth × (2·S2) raised to −(0.6·uDot + 0.4·v0), so a larger speed term gives a
     * thinner line. With S2 = 1.5 the base is 3: baseWidth 60 with uDot = v0 = 1 gives 20, and
     * uDot = 1, v0 = 0 gives about 31.
     */
    public double pressureWidth(double uDot, double v0, double n0, double S2) {
        return baseWidth * Math.exp((-Math.log(2 * S2)) * (uDot * 0.6 + v0 * 0.4));
    }

    /**
     * Builds a sample from the first pointer, with both x and y multiplied by ks, together with
     * its pressure and tool type.
     */
    public TouchSample toTouchSample(MotionEvent event, float ks) {
        int toolType = event.getToolType(0);
        return new TouchSample(event.getX() * ks, event.getY() * ks, event.getPressure(), toolType);
    }

    /**
     * Draws the shaft and a closed triangular head with mainPaint, and rebuilds arrowpath as
     * start, one head corner, tip, other corner. It draws nothing when the start is below 1 on
     * both axes or the arrow is shorter than 50; the length check also keeps offsetPoints from
     * dividing by zero.
     */
    public void drawArrow(Canvas canvas, Path arrowpath, int color, int size, float sx, float sy, float ex, float ey) {
        if (sx < 1 && sy < 1) {
            return;
        }
        float dx = ex - sx;
        float dy = ey - sy;
        // 最小箭头距离50
        if (Math.sqrt(dx * dx + dy * dy) < 50) {
            return;
        }
        // The head corners sit sqrt(800), about 28.3, back from the tip and are rotated by plus
        // and minus 45 degrees. For a rightward arrow with dx = 100 and dy = 0 the offsets are
        // (20, 20) and (20, −20), so the corners lie 20 left of the tip and 20 above and below it.
        double r = Math.atan(1);
        double s = Math.sqrt(800);
        double[] xzhuanxiang = offsetPoints(dx, dy, r, s);
        double[] yzhuanxiang = offsetPoints(dx, dy, -r, s);
        double x3 = ex - xzhuanxiang[0]; // (x3,y3)是第一端点
        double y3 = ey - xzhuanxiang[1];
        double x4 = ex - yzhuanxiang[0]; // (x4,y4)是第二端点
        double y4 = ey - yzhuanxiang[1];
        // 箭头两边线段
        int frontx0 = (int) x3;
        int middley0 = (int) y3;
        int lasty0 = (int) x4;
        int finaly0 = (int) y4;

        arrowpath.reset();
        arrowpath.moveTo(sx, sy);

        Path arrowhead = new Path();
        arrowhead.moveTo(ex, ey);
        arrowhead.lineTo(frontx0, middley0);
        arrowhead.lineTo(lasty0, finaly0);
        arrowhead.close();
        // 画直线
        arrowpath.lineTo(frontx0, middley0);
        arrowpath.lineTo(ex, ey);
        arrowpath.lineTo(lasty0, finaly0);
        // When both corner x values truncate to 0, the path is cleared and nothing is drawn.
        if (frontx0 == 0 && lasty0 == 0) {
            arrowpath.reset();
            return;
        }
        mainPaint.setColor(color);
        mainPaint.setStrokeWidth(size);
        canvas.drawLine(sx, sy, ex, ey, mainPaint);
        canvas.drawPath(arrowhead, mainPaint);
    }

    /**
     * Sets the colour, width and a fresh dash effect on the given paint before drawing, so each
     * dashed stroke shows its own stored spacing.
     */
    public final void drawDashed(Canvas canvas, Path dashPath, Paint dashPaint, int color, int size, float dashSpace) {
        dashPaint.setColor(color);
        dashPaint.setStrokeWidth(size);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dashSpace, dashSpace}, 10));
        canvas.drawPath(dashPath, dashPaint);
    }

    /**
     * With sx == -1, the previous centre and radius in circlePoints and radius are drawn again.
     * Otherwise the centre is the start point and the radius is the distance to the end, so start
     * 100,100 and end 130,140 give radius 50. The path is reset first in both cases.
     */
    public final void drawCircle(Canvas canvas, Path path, int color, int size, float sx, float sy, float ex, float ey) {
        path.reset();
        if (sx != -1) {
            float[] points = circlePoints;
            points[0] = sx;
            points[1] = sy;
            points[2] = ex;
            points[3] = ey;
            double dx = points[2] - points[0];
            double dy = points[3] - points[1];
            radius = (float) Math.sqrt(dx * dx + dy * dy);
        }
        mainPaint.setColor(color);
        mainPaint.setStrokeWidth(size);
        path.addCircle(circlePoints[0], circlePoints[1], radius, Path.Direction.CCW);
        mainPaint.setXfermode(null);
        canvas.drawPath(path, mainPaint);
    }

    /**
     * Each point from index 1 on gets one drawable, chosen by i mod the row length, with its
     * top-left corner on the point and its size scaled by magicScale; the first point gets none. A
     * row of 3 and 5 points draws drawables 0, 1, 2, 0 on points 1 to 4.
     */
    public final void drawStamps(Canvas canvas, BrushStroke stroke, Drawable[] drawables, float magicScale) {
        if (drawables == null || drawables.length <= 0) return;
        float x;
        float y;
        for (int i = 0; i < stroke.points.size() - 1; i++) {
            x = stroke.points.get(i + 1).x;
            y = stroke.points.get(i + 1).y;
            int mod = i % drawables.length;
            for (int j = 0; j < drawables.length; j++) {
                if (mod == j) {
                    drawables[j].setBounds((int) x, (int) y, (int) (x + drawables[j].getIntrinsicWidth() * magicScale), (int) (y + drawables[j].getIntrinsicHeight() * magicScale));
                    drawables[j].draw(canvas);
                    break;
                }
            }
        }
    }

    @Override
    public ExtendTask loadParams(JSONObject jsonObject, ProcessType processType) {
        super.loadParams(jsonObject, processType);
        List<BrushStroke> shapes_new = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("brush_line");
        shapes.clear();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                BrushStroke shape = new BrushStroke();
                shape.deSerialize_2(jo, processType);
                shapes_new.add(shape);
            }
        }
        if (shapes == null) {
            shapes = new ArrayList<>();
        } else {
            shapes.clear();
        }
        if (shapeHistory != null) {
            shapeHistory.clear();
        } else {
            shapeHistory = new ArrayList<>();
        }
        shapes.addAll(shapes_new);
        shapeHistory.addAll(shapes_new);
        historyIndex = shapeHistory.size();
        // Any stroke other than type 12 marks the layer as drawn; loading only type-12 strokes
        // leaves pristine as it was.
        for (BrushStroke shape : shapes_new) {
            if (shape.getShapeType() != 12) {
                pristine = false;
            }
        }
        if (!shapes_new.isEmpty()) {
            BrushStroke last = shapes_new.get(shapes_new.size() - 1);
            leftMin = last.getLeftMin();
            topMin = last.getTopMin();
            rightMax = last.getRightMax();
            bottomMax = last.getBottomMax();
            boundsInitialized = true;
        }
        refresh();
        return null;
    }

    /**
     * Draws nothing while sx is -1; otherwise it rebuilds the path as one segment and draws it
     * with mainPaint, with any transfer mode cleared.
     */
    public final void drawLine(Canvas canvas, Path path, int color, int size, float sx, float sy, float ex, float ey) {
        if (sx != -1) {
            path.reset();
            path.moveTo(sx, sy);
            path.lineTo(ex, ey);
            mainPaint.setColor(color);
            mainPaint.setStrokeWidth(size);
            mainPaint.setXfermode(null);
            canvas.drawPath(path, mainPaint);
        }
    }

    /**
     * Draws the path twice: a blurred glowPaint pass 1.3 times wider in the stroke colour, then
     * the given paint at the plain size on top. Size 10 gives a 13-wide halo under a 10-wide core.
     */
    public final void drawGlow(Canvas canvas, Paint paint, Path path, int size, int color) {
        glowPaint.setStrokeWidth(size * 1.3f);
        glowPaint.setColor(color);
        paint.setStrokeWidth(size);
        canvas.drawPath(path, glowPaint);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the black outline first and the coloured core second, so the core covers the middle of
     * the wider outline.
     */
    public final void drawStroke(Canvas canvas, Path path, int color, int size) {
        strokePaint.setStrokeWidth(size + 5);
        canvas.drawPath(path, strokePaint);
        corePaint.setColor(color);
        corePaint.setStrokeWidth(size);
        canvas.drawPath(path, corePaint);
    }

    /**
     * Draws from lastPoint to each following point in turn. An empty or null list draws nothing,
     * and a single point only sets lastPoint. Type 7 uses dotPaint in the stroke colour; other
     * types use pinkPaint and the brush bitmap, so the colour argument only matters for type 7.
     */
    public final void drawHwPoints(Canvas canvas, List<Vector3> pointList, int shapeType, int color) {
        if (pointList == null || pointList.size() < 1) return;
        lastPoint = pointList.get(0);
        for (int i = 1; i < pointList.size(); i++) {
            Vector3 point = pointList.get(i);
            if (shapeType == 7) {
                dotPaint.setColor(color);
                drawBrushSegments(canvas, brushBitmap, point, dotPaint, shapeType);
            } else if (brushBitmap != null) {
                drawBrushSegments(canvas, brushBitmap, point, pinkPaint, shapeType);
            }
            lastPoint = point;
        }
    }

    /**
     * Orders the corners so left ≤ right and top ≤ bottom whatever way the drag went; start 200,50
     * and end 100,150 give 100,50 to 200,150. The path is reset first and stays empty when sx is
     * -1.
     */
    public final void drawRect(Canvas canvas, Path path, int color, int size, float sx, float sy, float ex, float ey) {
        path.reset();
        if (sx != -1) {
            if (sx >= ex) {
                tmpRect.left = ex;
                tmpRect.right = sx;
            } else {
                tmpRect.left = sx;
                tmpRect.right = ex;
            }
            if (sy >= ey) {
                tmpRect.top = ey;
                tmpRect.bottom = sy;
            } else {
                tmpRect.top = sy;
                tmpRect.bottom = ey;
            }
            mainPaint.setColor(color);
            mainPaint.setStrokeWidth(size);
            path.addRect(tmpRect, Path.Direction.CCW);
            mainPaint.setXfermode(null);
            canvas.drawPath(path, mainPaint);
        }
    }

    /**
     * Draws one character of text at each point from index 1, cycling through text and restarting
     * whenever i is a multiple of its length; text must be non-empty when there are two or more
     * points. "ab" over 5 points draws a, b, a, b on points 1 to 4.
     */
    public final void drawText(Canvas canvas, String text, List<Vector3> points, int color, int textSize) {
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        float x;
        float y;
        String charStr;
        int charIndex = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            x = points.get(i + 1).x;
            y = points.get(i + 1).y;
            if ((i) % text.length() == 0) {
                charIndex = 0;
            }
            charStr = text.substring(charIndex, charIndex + 1);
            // stampWidth ends as the width of the last character, which ACTION_MOVE then uses as
            // the spacing for the next letter.
            stampWidth = TextMeasure.measureWidth(charStr, textPaint);
            canvas.drawText(charStr, x, y, textPaint);
            charIndex++;
        }
    }

    /**
     * Interpolates from lastPoint to point in n equal steps of position, width and, for the bitmap
     * brush, alpha, drawing one mark per step. Nothing is drawn when the two points coincide, and
     * the end point itself is left for the next call.
     */
    public void drawBrushSegments(Canvas canvas, Bitmap icon, Vector3 point, Paint basePaint, int shapeType) {
        double x0 = lastPoint.x;
        double y0 = lastPoint.y;
        double w0 = lastPoint.width;
        int a0 = lastPoint.alpha;
        double x1 = point.x;
        double y1 = point.y;
        double w1 = point.width;
        int a1 = point.alpha;
        if (x0 != x1 || y0 != y1) {
            // Type 7 marks are ovals half as wide as they are tall, spaced about nn pixels apart,
            // with nn 2, 3 or 4 by the paint width. Points 30 apart with nn 3 give n = 11 ovals.
            if (shapeType == 7) {
                double nn = 3;
                if (basePaint.getStrokeWidth() < 6) {
                    nn = 2;
                } else if (basePaint.getStrokeWidth() > 60) {
                    nn = 4;
                }
                double distance = Math.hypot(x0 - x1, y0 - y1) / nn;
                int n = (int) distance + 1;
                double stepX = (x1 - x0) / n;
                double stepY = (y1 - y0) / n;
                double stepWidth = (w1 - w0) / n;
                for (int i = 0; i < n; i++) {
                    RectF rectF = new RectF();
                    rectF.set((float) (x0 - w0 / 4), (float) (y0 - w0 / 2), (float) (x0 + w0 / 4), (float) (y0 + w0 / 2));
                    canvas.drawOval(rectF, basePaint);
                    x0 += stepX;
                    y0 += stepY;
                    w0 += stepWidth;
                }
            } else {
                // Bitmap marks are squares of side w0, at least 1.5, drawn at a third of the
                // interpolated alpha. The spacing is 1, 2 or 3 pixels by paint width, so points 10
                // apart at width 10 give n = 6.
                double hypot = Math.hypot(x0 - x1, y0 - y1);
                if (basePaint.getStrokeWidth() < 6) {
                    hypot /= 1;
                } else if (basePaint.getStrokeWidth() > 60) {
                    hypot /= 3;
                } else {
                    hypot /= 2;
                }
                int n = (int) (hypot) + 1;
                double stepX = (x1 - x0) / n;
                double stepY = (y1 - y0) / n;
                double stepWidth = (w1 - w0) / n;
                double stepAlpha = (double) (a1 - a0) / n;
                double alpha = a0;
                for (int i = 0; i < n; i++) {
                    if (w0 < 1.5) {
                        w0 = 1.5;
                    }
                    dstRect.set((float) (x0 - w0 / 2), (float) (y0 - w0 / 2), (float) (x0 + w0 / 2), (float) (y0 + w0 / 2));
                    basePaint.setAlpha((int) (alpha / 3));
                    canvas.drawBitmap(icon, srcRect, dstRect, basePaint);
                    x0 += stepX;
                    y0 += stepY;
                    w0 += stepWidth;
                    alpha += stepAlpha;
                }
            }
        }
    }

    public interface BrushCallback {
    }

    /**
     * Returns stateEnd when the index is at the end of the history, which includes an empty
     * history, stateBegin when the index is 0 with history present, and 0 in between.
     */
    public final int getHistoryState() {
        int state = 0;
        if (historyIndex == shapeHistory.size()) {
            state = stateEnd;
        } else if (historyIndex == 0) {
            state = stateBegin;
        }
        return state;
    }

    /**
     * Appends x, y to the live stroke only when it is farther than touchSlop2 from the last
     * accepted point on either axis, so stamps and letters are spaced by their own width.
     */
    public final void addPoint(float touchSlop2, float x, float y) {
        float dx = x - lastTouchX2;
        float dy = y - lastTouchY2;
        if (Math.abs(Math.abs(dx)) > touchSlop2 || Math.abs(dy) > touchSlop2) {
            Vector3 point = new Vector3();
            point.x = x;
            point.y = y;
            currentShape.points.add(point);
            lastTouchX2 = x;
            lastTouchY2 = y;
        }
    }

    @Override
    public void drawElement(Canvas canvas) {
        BrushStroke stroke;
        for (int i = 0; i < shapes.size(); i++) {
            stroke = shapes.get(i);
            switch (stroke.getShapeType()) {
                case 0: {
                    Path linePath = stroke.getLinePath();
                    int lineSize = stroke.getSize();
                    int lineColor = stroke.getColor();
                    if (linePath != null) {
                        linePaint.setColor(lineColor);
                        linePaint.setStrokeWidth(lineSize);
                        canvas.drawPath(linePath, linePaint);
                    }
                    break;
                }
                case 1:
                    drawArrow(canvas, stroke.getPath(), stroke.getColor(), stroke.getSize(), stroke.getDownX(), stroke.getDownY(), stroke.getUpX(), stroke.getUpY());
                    break;
                case 2:
                    drawLine(canvas, stroke.getPath(), stroke.getColor(), stroke.getSize(), stroke.getDownX(), stroke.getDownY(), stroke.getUpX(), stroke.getUpY());
                    break;
                case 3:
                    drawRect(canvas, stroke.getPath(), stroke.getColor(), stroke.getSize(), stroke.getDownX(), stroke.getDownY(), stroke.getUpX(), stroke.getUpY());
                    break;
                case 4:
                    drawCircle(canvas, stroke.getPath(), stroke.getColor(), stroke.getSize(), stroke.getDownX(), stroke.getDownY(), stroke.getUpX(), stroke.getUpY());
                    break;
                case 5:
                    drawText(canvas, stroke.getText(), stroke.points, stroke.getColor(), stroke.getTextSize());
                    break;
                case 6:
                    drawDashed(canvas, stroke.getDashPath(), dashPaint, stroke.getColor(), stroke.getSize(), stroke.getDashSpace());
                    break;
                case 7:
                    drawHwPoints(canvas, stroke.hwPoints, stroke.getShapeType(), stroke.getColor());
                    break;
                case 8:
                    drawHwPoints(canvas, stroke.hwPoints, stroke.getShapeType(), stroke.getColor());
                    break;
                case 9:
                    drawGlow(canvas, whitePaint, stroke.getGlowPath(), stroke.getSize(), stroke.getColor());
                    break;
                case 10:
                    drawStroke(canvas, stroke.getStrokePath(), stroke.getColor(), stroke.getSize());
                    break;
                case 11:
                    drawStamps(canvas, stroke, stampDrawables[stroke.getMagicPosition()], stroke.getMagicScale());
                    break;
                case 12: {
                    Path eraserPath = stroke.getEraserPath();
                    int eraserSize = stroke.getSize();
                    eraserPaint.setStrokeWidth(eraserSize);
                    canvas.drawPath(eraserPath, eraserPaint);
                    break;
                }
            }
        }
        // Live drawing uses the brush settings held in this object rather than a stroke, and the
        // shape helpers read the down and up points directly.
        if (dragging) {
            switch (shapeType) {
                case 0: {
                    Path linePath = this.linePath;
                    int color = this.color;
                    int lineSize = this.strokeSize;
                    if (linePath != null) {
                        linePaint.setColor(color);
                        linePaint.setStrokeWidth(lineSize);
                        canvas.drawPath(linePath, linePaint);
                    }
                    break;
                }
                case 1:
                    drawArrow(canvas, mainPath, color, this.strokeSize, downX, downY, upX, upY);
                    break;
                case 2:
                    drawLine(canvas, mainPath, color, this.strokeSize, downX, downY, upX, upY);
                    break;
                case 3:
                    drawRect(canvas, mainPath, color, this.strokeSize, downX, downY, upX, upY);
                    break;
                case 4:
                    drawCircle(canvas, mainPath, color, this.strokeSize, downX, downY, upX, upY);
                    break;
                case 5:
                    drawText(canvas, defaultText, currentShape.points, color, textSize);
                    break;
                case 6:
                    drawDashed(canvas, dashPath, dashPaint, color, this.strokeSize, dashSpace);
                    break;
                case 7:
                    drawHwPoints(canvas, currentShape.hwPoints, shapeType, color);
                    break;
                case 8:
                    drawHwPoints(canvas, currentShape.hwPoints, shapeType, color);
                    break;
                case 9:
                    drawGlow(canvas, whitePaint, glowPath, this.strokeSize, color);
                    break;
                case 10:
                    drawStroke(canvas, strokePath, color, this.strokeSize);
                    break;
                case 11:
                    drawStamps(canvas, currentShape, stampDrawables[magicPosition], magicScale);
                    break;
                case 12: {
                    Path eraserPath = this.eraserPath;
                    int eraserSize = this.strokeSize;
                    eraserPaint.setStrokeWidth(eraserSize);
                    canvas.drawPath(eraserPath, eraserPaint);
                    break;
                }
            }
        }
    }

    /**
     * Rotates dx, dy by r radians and rescales the result to length d; the caller must pass a
     * non-zero vector.
     */
    public double[] offsetPoints(float dx, float dy, double r, double d) {
        double[] points = new double[2];
        double nx = dx * Math.cos(r) - dy * Math.sin(r);
        double ny = dx * Math.sin(r) + dy * Math.cos(r);
        double length = Math.sqrt(nx * nx + ny * ny);
        points[0] = nx / length * d;
        points[1] = ny / length * d;
        return points;
    }

    /**
     * Removes this element from the layer and returns false when there are no strokes, the history
     * index is 0, or the layer is still pristine, which also holds when only eraser strokes were
     * drawn.
     */
    public boolean ensureSelected(CanvasLayer activity) {
        boolean isSelected = true;
        if (shapes == null || shapes.size() <= 0 || historyIndex == 0 || pristine) {
            activity.deleteElement(this);
            isSelected = false;
        }
        return isSelected;
    }

    /** The brush colour: every stroke paint that draws in it takes it. */
    public void setColor(int color) {
        this.color = color;
        // glowPaint, pinkPaint, whitePaint and strokePaint keep their colours here.
        for (Paint paint : new Paint[]{mainPaint, dashPaint, corePaint, linePaint, dotPaint, textPaint}) {
            if (paint != null) {
                paint.setColor(color);
            }
        }
    }

    /** The stamps of the magic brush, drawn in turn along a stroke at the brush's size. */
    public void setDrawables(Drawable[] drawables) {
        // Type 11 strokes are drawn from the stampDrawables row at magicPosition, so these
        // drawables set hasMagic and the spacing in magicWidth.
        magicDrawables = drawables;
        hasMagic = drawables != null && drawables.length > 0;
        if (hasMagic) {
            magicWidth = drawables[0].getIntrinsicWidth() * magicScale;
        }
    }

    /**
     * With size 20 this gives textSize 20, baseWidth 24, dashSpace 30, an outline width of 25, a
     * glow width of 30 and magicScale 0.67. dotPaint and pinkPaint keep their width, which
     * drawBrushSegments reads to choose its spacing.
     */
    public void setStrokeSize(int size) {
        this.strokeSize = size;
        textSize = size;
        baseWidth = size * 1.2f;
        if (mainPaint != null) {
            mainPaint.setStrokeWidth(size);
        }
        if (eraserPaint != null) {
            eraserPaint.setStrokeWidth(size);
        }
        if (dashPaint != null) {
            dashPaint.setStrokeWidth(size);
            dashSpace = size * 1.5f;
            dashPaint.setPathEffect(new DashPathEffect(new float[]{dashSpace, dashSpace}, 10));
        }
        strokePaint.setStrokeWidth(size + 5);
        corePaint.setStrokeWidth(size);
        linePaint.setStrokeWidth(size);
        whitePaint.setStrokeWidth(size);
        glowPaint.setStrokeWidth(size * 1.5f);
        magicScale = size / 30f;
        if (magicDrawables != null && magicDrawables.length > 0) {
            magicWidth = magicDrawables[0].getIntrinsicWidth() * magicScale;
        }
    }

    /**
     * Does nothing unless has_start is true. It then reports stateCommit to the colour listener,
     * clears all strokes, history and live paths, and returns the extent to its inverted start, so
     * getBounds returns the emptied dirtyRect.
     */
    public void reset(boolean has_start) {
        if (has_start) {
            int state = stateCommit;
            if (listener != null) {
                ColorSelectionListener adjustI = ((PhotoEditorActivity.BrushListener) listener).activity.colorListener;
                if (adjustI != null) {
                    adjustI.onHistoryStateChanged(state);
                }
            }
            pristine = true;
            mainPath.reset();
            linePath.reset();
            dashPath.reset();
            glowPath.reset();
            strokePath.reset();
            downX = 0;
            downY = 0;
            moveX = 0;
            moveY = 0;
            upX = 0;
            upY = 0;
            eraserPath.reset();
            dirtyRect.setEmpty();
            shapes.clear();
            currentShape.points.clear();
            shapeHistory.clear();
            historyIndex = 0;
            rightMax = 0;
            bottomMax = 0;
            if (initialBounds != null) {
                topMin = initialBounds.bottom;
                leftMin = initialBounds.right;
            }
            refresh();
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Only both lists are cleared; historyIndex, the extent and the live paths keep their
        // values.
        if (clearOnTap) { //清空数据
            if (shapes != null && shapeHistory != null) {
                shapes.clear();
                shapeHistory.clear();
            }
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works on a copy from MotionEvent.obtain, recycled before returning, and reports every
        // event as consumed once enabled.
        if (!enabled) return super.onTouchEvent(event);
        MotionEvent touchEvent = MotionEvent.obtain(event);
        switch (touchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // Divided by the scale from setBounds through inverseScaleX and inverseScaleY, so
                // the stored point is in reference coordinates.
                downX = touchEvent.getX() * inverseScaleX;
                downY = touchEvent.getY() * inverseScaleY;
                // Types 3 and 4 extend the extent only at ACTION_UP, from the drawn rectangle or
                // circle; the other types include every touch point as it arrives.
                if (shapeType != 4 && shapeType != 3) {
                    updateBounds(downX, downY);
                }
                pathRecord = new BrushPath(null);
                //触摸点为当前path的起点
                if (shapeType == 11) {
                    addPoint(magicWidth, downX, downY);
                } else if (shapeType == 6) {
                    dashPath.moveTo(downX, downY);
                } else if (shapeType == 0) {
                    linePath.moveTo(downX, downY);
                } else if (shapeType == 7 || shapeType == 8) {
                    // A pressure brush clears its point lists and seeds the first control point
                    // with pressure × baseWidth for a stylus or 0.8 × baseWidth for a finger, so
                    // baseWidth 60 gives 48.
                    TouchSample currentSample = toTouchSample(touchEvent, inverseScaleX);
                    currentShape.points.clear();
                    currentShape.hwPoints.clear();
                    Vector3 current = new Vector3(currentSample.x, currentSample.y);
                    if (currentSample.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                        firstWidth = currentSample.pressure * baseWidth;
                    } else {
                        firstWidth = baseWidth * 0.8;
                    }
                    current.width = (float) firstWidth;
                    prevWidth = 0;
                    currentShape.points.add(current);
                    previousPoint = current;
                    refresh();
                } else if (shapeType == 9) {
                    glowPath.moveTo(downX, downY);
                } else if (shapeType == 10) {
                    strokePath.moveTo(downX, downY);
                } else if (shapeType == 12) {
                    eraserPath.moveTo(downX, downY);
                } else {
                    mainPath.moveTo(downX, downY);
                }
                if (pathRecord != null) {
                    pathRecord.moveTo(downX, downY);
                }
                // Raw screen coordinates go to the listener, while the stroke keeps scaled local
                // coordinates.
                if (listener != null) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    ((PhotoEditorActivity.BrushListener) listener).onBrushTouch(x, y, true);
                    ColorSelectionListener adjustI = ((PhotoEditorActivity.BrushListener) listener).activity.colorListener;
                    if (adjustI != null) {
                        adjustI.setInteractive(true);
                    }
                }
                if (listener != null) {
                    ColorSelectionListener adjustI = ((PhotoEditorActivity.BrushListener) listener).activity.colorListener;
                    if (adjustI != null) {
                        adjustI.onKeyboardStateChanged(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = touchEvent.getX() * inverseScaleX;
                moveY = touchEvent.getY() * inverseScaleY;
                int slopX = (int) (moveX - downX);
                int slopY = (int) (moveY - downY);
                // Measured from the down point, not the previous move, so a drag must leave the
                // slop square once before anything is recorded.
                moved = Math.abs(slopX) > touchSlop || Math.abs(slopY) > touchSlop;
                if (shapeType != 4 && shapeType != 3) {
                    updateBounds(moveX, moveY);
                }
                if (moved) {
                    dragging = true;
                    if (shapeType == 11) {
                        addPoint(magicWidth, moveX, moveY);
                    } else if (shapeType == 5) {
                        addPoint(stampWidth, moveX, moveY);
                    } else if (shapeType == 6) {
                        dashPath.lineTo(moveX, moveY);
                    } else if (shapeType == 0) {
                        linePath.lineTo(moveX, moveY);
                    } else if (shapeType == 7 || shapeType == 8) {
                        TouchSample currentSample = toTouchSample(touchEvent, inverseScaleX);
                        Vector3 current = new Vector3(currentSample.x, currentSample.y);
                        double distance = Math.hypot(current.x - previousPoint.x, current.y - previousPoint.y);
                        double currentWidth;
                        // The first move after a press seeds the four control slots of smoother
                        // from the segment between the press point and this point; later moves
                        // pass each new point to stepBounds.
                        if (currentShape.points.size() < 2) {
                            if (currentSample.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                                currentWidth = currentSample.pressure * baseWidth;
                            } else {
                                // Both width terms are 0.02 × distance apart from prevWidth; a
                                // 50-pixel move at baseWidth 60 gives about 31 here and 20 in
                                // later moves.
                                currentWidth = pressureWidth(0.02f * distance, prevWidth, distance, 1.5);
                            }
                            current.width = (float) currentWidth;
                            // start a new curve between the previous point and this one
                            float startX = previousPoint.x;
                            float startY = previousPoint.y;
                            float startWidth = previousPoint.width;
                            float endX = current.x;
                            float endY = current.y;
                            float endWidth = current.width;
                            ((Vector3) smoother.pending).set(startX, startY, startWidth);
                            float midX = smoother.average(startX, endX);
                            float midY = smoother.average(startY, endY);
                            float midWidth = smoother.average(startWidth, endWidth);
                            ((Vector3) smoother.resolver).set(midX, midY, midWidth);
                            ((Vector3) smoother.mediaSource).set(smoother.average(startX, midX), smoother.average(startY, midY), smoother.average(startWidth, midWidth));
                            ((Vector3) smoother.output).set(endX, endY, endWidth);
                        } else {
                            prevWidth = 0.02f * distance;
                            if (currentSample.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                                currentWidth = currentSample.pressure * baseWidth;
                            } else {
                                currentWidth = pressureWidth(0.02f * distance, prevWidth, distance, 1.5);
                            }
                            current.width = (float) currentWidth;
                            smoother.stepBounds(current);
                        }
                        firstWidth = currentWidth;
                        currentShape.points.add(current);
                        // One sample per 10 pixels of travel, rounded down, plus one: 35 pixels
                        // give 4 samples at u = 0, 0.25, 0.5 and 0.75.
                        int segments = ((int) distance / 10) + 1;
                        double u = 0.0;
                        double uDot = 1.0 / segments;
                        while (u < 1.0) {
                            Vector3 point = smoother.sampleVector(u);
                            if (shapeType == 8) {
                                double base_width = baseWidth;
                                Vector3 watered = new Vector3();
                                watered.x = point.x;
                                watered.y = point.y;
                                watered.width=point.width;
                                // Type 8 samples take an alpha from their width, width × 255 /
                                // baseWidth / 2, clamped to 10..255; width 30 at baseWidth 60
                                // gives 63.
                                double alpha = point.width * 255.0f / base_width / 2.0;
                                int alpha_new = (int) (alpha);
                                if (alpha_new < 10) {
                                    alpha_new = 10;
                                } else if (alpha_new > 255) {
                                    alpha_new = 255;
                                }
                                watered.alpha = alpha_new;
                                currentShape.hwPoints.add(watered);
                            } else {
                                currentShape.hwPoints.add(point);
                            }
                            u += uDot;
                        }
                        previousPoint = current;
                    } else if (shapeType == 9) {
                        glowPath.lineTo(moveX, moveY);
                    } else if (shapeType == 10) {
                        strokePath.lineTo(moveX, moveY);
                    } else if (shapeType == 12) {
                        eraserPath.lineTo(moveX, moveY);
                    } else {
                        mainPath.lineTo(moveX, moveY);
                    }
                } else {
                    // A press that has not left the slop square stops here, with no path change,
                    // no callback and no redraw.
                    break;
                }
                if (pathRecord != null) {
                    pathRecord.lineTo(moveX, moveY);
                }
                if (listener != null) {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    ((PhotoEditorActivity.BrushListener) listener).onBrushTouch(x, y, false);
                }
                refresh();
                break;
            case MotionEvent.ACTION_UP:
                // Time since the previous ACTION_UP, because lastDownTime is only written at the
                // end of this branch; a commit also needs the pathRecord made by an earlier
                // ACTION_DOWN.
                long touchTime = System.currentTimeMillis() - lastDownTime;
                dragging = false;
                if (touchTime > 0 && pathRecord != null) {
                    upX = touchEvent.getX() * inverseScaleX;
                    upY = touchEvent.getY() * inverseScaleY;
                    mainPath.setLastPoint(upX, upY);
                    currentShape.setEraser(false);
                    if (shapeType == 6) {
                        pathRecord.jsonKey = "brush_line_dash_path";
                        currentShape.setDashPath(pathRecord);
                        currentShape.setDashSpace(dashSpace);
                        dashPath.reset();
                    } else if (shapeType == 0) {
                        pathRecord.jsonKey = "brush_line_line_path";
                        currentShape.setLinePath(pathRecord);
                        linePath.reset();
                    } else if (shapeType == 7 || shapeType == 8) {
                        TouchSample currentSample = toTouchSample(touchEvent, inverseScaleX);
                        lastPoint = new Vector3(currentSample.x, currentSample.y);
                        double distance = Math.hypot(lastPoint.x - previousPoint.x, lastPoint.y - previousPoint.y);
                        if (currentSample.toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                            lastPoint.width = (float) (currentSample.pressure * baseWidth);
                        } else {
                            // A finger's final point has width 0, so the stroke tapers at its end;
                            // a stylus keeps its pressure width.
                            lastPoint.width = 0;
                        }
                        currentShape.points.add(lastPoint);
                        smoother.stepBounds(lastPoint);
                        int segments = ((int) distance / 10) + 1;
                        double uDot = 1.0 / segments;
                        for (double u = 0.0; u < 1.0; u += uDot) {
                            Vector3 point = smoother.sampleVector(u);
                            currentShape.hwPoints.add(point);
                        }
                        // close the curve towards the last point
                        ((Vector3) smoother.pending).set((Vector3) smoother.resolver);
                        float midX = smoother.average(((Vector3) smoother.output).x, ((Vector3) smoother.pending).x);
                        float midY = smoother.average(((Vector3) smoother.output).y, ((Vector3) smoother.pending).y);
                        float midWidth = smoother.average(((Vector3) smoother.output).width, ((Vector3) smoother.pending).width);
                        ((Vector3) smoother.mediaSource).set(midX, midY, midWidth);
                        ((Vector3) smoother.resolver).set((Vector3) smoother.output);
                        // Sampled with the same step count as the last segment.
                        for (double u = 0.0; u < 1.0; u += uDot) {
                            Vector3 point = smoother.sampleVector(u);
                            currentShape.hwPoints.add(point);
                        }
                    } else if (shapeType == 9) {
                        pathRecord.jsonKey = "brush_line_glow_path";
                        currentShape.setGlowPath(pathRecord);
                        glowPath.reset();
                    } else if (shapeType == 10) {
                        pathRecord.jsonKey = "brush_line_stroke_path";
                        currentShape.setStrokePath(pathRecord);
                        strokePath.reset();
                    } else if (shapeType == 11) {
                        // Stamp strokes keep their points from addPoint and store the row and
                        // scale used for replay.
                        currentShape.setMagicPosition(magicPosition);
                        currentShape.setMagicScale(magicScale);
                    } else if (shapeType == 12) {
                        pathRecord.jsonKey = "brush_line_eraser_path";
                        currentShape.setEraserPath(pathRecord);
                        eraserPath.reset();
                        currentShape.setEraser(true);
                    } else {
                        // tmpRect and circlePoints/radius hold whatever drawRect/drawCircle last
                        // computed in drawElement while dragging. A press released without
                        // passing the slop adds the values left by an earlier shape.
                        if (shapeType == 3) {
                            leftMin = Math.min(tmpRect.left, leftMin);
                            topMin = Math.min(tmpRect.top, topMin);
                            rightMax = Math.max(tmpRect.right, rightMax);
                            bottomMax = Math.max(tmpRect.bottom, bottomMax);
                        } else if (shapeType == 4) {
                            leftMin = Math.min(circlePoints[0] - radius, leftMin);
                            topMin = Math.min(circlePoints[1] - radius, topMin);
                            rightMax = Math.max(circlePoints[0] + radius, rightMax);
                            bottomMax = Math.max(circlePoints[1] + radius, bottomMax);
                        }
                        currentShape.setPath(mainPath);
                    }
                    // Eraser strokes leave pristine unchanged, so a layer with only erasing still
                    // counts as empty.
                    if (shapeType != 12) {
                        pristine = false;
                    }
                    // Stores the current brush settings and the running extent in the stroke;
                    // loadParams later reads the extent back from the last stroke.
                    currentShape.setDownX(downX);
                    currentShape.setDownY(downY);
                    currentShape.setUpX(upX);
                    currentShape.setUpY(upY);
                    currentShape.setShapeType(shapeType);
                    currentShape.setColor(color);
                    currentShape.setSize(strokeSize);
                    currentShape.setTextSize(textSize);
                    currentShape.setText(defaultText);
                    currentShape.setLeftMin(leftMin);
                    currentShape.setTopMin(topMin);
                    currentShape.setRightMax(rightMax);
                    currentShape.setBottomMax(bottomMax);
                    shapes.add(currentShape);
                    shapeHistory.add(currentShape);
                    currentShape = new BrushStroke();
                    // Keeps the history equal to the strokes: once the lists have diverged,
                    // history beyond shapes is dropped and the new stroke is last in both.
                    if (shapeHistory.size() != shapes.size()) {
                        shapeHistory.clear();
                        shapeHistory.addAll(shapes);
                    }
                    historyIndex = shapeHistory.size();
                    int state = stateEnd;
                    if (listener != null) {
                        ColorSelectionListener adjustI = ((PhotoEditorActivity.BrushListener) listener).activity.colorListener;
                        if (adjustI != null) {
                            adjustI.onHistoryStateChanged(state);
                        }
                    }
                    // -1 marks that there is no start point for the shape helpers until the next
                    // ACTION_DOWN.
                    downX = -1;
                    downY = -1;
                    if (listener != null) {
                        ((PhotoEditorActivity.BrushListener) listener).activity.indicatorImageView.setVisibility(View.GONE);
                        ColorSelectionListener adjustI = ((PhotoEditorActivity.BrushListener) listener).activity.colorListener;
                        if (adjustI != null) {
                            adjustI.setInteractive(false);
                        }
                    }
                }
                lastDownTime = System.currentTimeMillis();
                break;
        }
        touchEvent.recycle();
        return true;
    }

    /**
     * Unlike setColor, this also recolours pinkPaint and glowPaint; whitePaint and strokePaint
     * keep their colours.
     */
    public void setColor2(int color) {
        this.color = color;
        mainPaint.setColor(color);
        dotPaint.setColor(color);
        dashPaint.setColor(color);
        pinkPaint.setColor(color);
        dashPaint.setColor(color);
        textPaint.setColor(color);
        corePaint.setColor(color);
        linePaint.setColor(color);
        glowPaint.setColor(color);
    }

    /**
     * Like setDrawables but leaves hasMagic unchanged, so the padding in getBounds does not follow
     * this call.
     */
    public void setMagicDrawables(Drawable[] icons) {
        this.magicDrawables = icons;
        if (magicDrawables != null && magicDrawables.length > 0) {
            this.magicWidth = magicDrawables[0].getIntrinsicWidth() * magicScale;
        }
    }

    /**
     * Eraser touches never change the extent. Types 3 and 4 grow it by a square around the down
     * point with the drag distance as half-side, so down 100,100 and current 130,140 give at least
     * 50,50 to 150,150; other types include the point itself.
     */
    public final void updateBounds(float currentX, float currentY) {
        if (shapeType == 12) return;
        if (shapeType == 4 || shapeType == 3) {
            double dx = currentX - downX;
            double dy = currentY - downY;
            float radius = (float) Math.sqrt(dx * dx + dy * dy);
            leftMin = Math.min(downX - radius, leftMin);
            topMin = Math.min(downY - radius, topMin);
            bottomMax = Math.max(downY + radius, bottomMax);
            rightMax = Math.max(downX + radius, rightMax);
        } else {
            leftMin = Math.min(currentX, leftMin);
            topMin = Math.min(currentY, topMin);
            bottomMax = Math.max(currentY, bottomMax);
            rightMax = Math.max(currentX, rightMax);
        }
    }

    @Override
    public void serializeExtra(JsonWriter jw) {
    }

    @Override
    public int getMaxSize() {
        return -1;
    }

    @Override
    public void serialize(JsonWriter jw) throws IOException {
        jw.beginObject();
        if (shapes != null && shapes.size() > 0) {
            jw.name("brush_line");
            jw.beginArray();
            for (BrushStroke stroke : shapes) {
                stroke.serialize(jw);
            }
            jw.endArray();
        }
        super.serialize(jw);
        jw.endObject();
    }
}

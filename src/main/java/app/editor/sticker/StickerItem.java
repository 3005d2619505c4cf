/*
 * Base for an on-canvas editor element whose position, scale and rotation live in one Matrix that
 * maps its source bounds (from getBounds) into view space. setBounds or setBoundsWithMatrix supply
 * view and crop bounds and call initTransform, which fits, re-bases and places the element.
 * updateMatrix then derives drawBounds, the four mapped corners, the control-icon rectangles and
 * the hit region from that matrix. The gesture callbacks move, scale or rotate the matrix through
 * translateBy, applyScale and rotateBy, and refresh recomputes the geometry and asks the host to
 * render. draw paints subclass content through the matrix, drawContent paints the frame, handles
 * and guides, and serialize and loadParams write and read the same Params keys, including the raw
 * matrix values.
 */
package app.editor.sticker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.OvershootInterpolator;

import app.editor.layer.EditorContext;
import torbelia.TorbeLia;
import com.fenvaro.photos.imageprocs.ProcessType;
import app.editor.config.Defaults;
import util.CutoutMath;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import jsonutil.JsonSerializeUtil;
import model.PendingTransform;
import i8.ExtendTask;
import app.editor.base.EditorItem;
import app.editor.base.ImageRequestHolder;
import app.editor.base.LayerContext;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StickerItem implements EditorContext.Element<ExtendTask> {
    public int layerId;
    public int defaultLayerId;

    /**
     * Running translation totals in view pixels. translateBy and updateMatrix's realignment add to
     * them, pendingTransform placement and loadParams overwrite them, and serialize saves them;
     * drawing uses only the matrix.
     */
    public float translateX;
    public float translateY;
    public float degree;
    public float scaleX;
    public float scaleY;
    /**
     * Scale passed to the previous applyScale call. applyScale adds the difference to scaleX and
     * scaleY, and resetGesture puts both back to 1 so the next gesture starts from an unscaled
     * baseline.
     */
    public float prevScaleX;
    public float prevScaleY;

    /**
     * When set, the first placement moves the element's center to the middle of the view or of the
     * cropped area; centerAt throws if it is called without this flag.
     */
    public boolean needsCenter;
    public Matrix transformMatrix;
    /**
     * Copy of transformMatrix taken at each onDown. applyScale with fromSaved restores it first,
     * so handle and pinch scales are measured from the state at touch-down rather than compounding
     * per event.
     */
    public final Matrix savedMatrix;
    /**
     * When true, the next updateMatrix rebuilds the corner table from getBounds and realigns by
     * getAlign; compareAndSet lets only one caller consume the flag.
     */
    public final AtomicBoolean dirty;
    /**
     * Axis-aligned box of the mapped source bounds in view coordinates, used for pivots, snapping,
     * the clip region and the edge checks in onScroll.
     */
    public final RectF drawBounds;
    /**
     * Four corners as x,y pairs, ordered top-left, top-right, bottom-left, bottom-right: source
     * corners in rectPoints, view-space corners in mappedPoints.
     */
    public final float[] mappedPoints;
    public final float[] rectPoints;

    /**
     * Set by initTransform once source bounds and the first view bounds are known; most transform
     * and hit-test methods do nothing until then.
     */
    public boolean transformReady;
    /**
     * True when loadParams restored a saved matrix. It stops initTransform from fitting to
     * getMaxSize or applying pendingTransform, and stops setBounds from replacing the crop bounds.
     */
    public boolean hasTransformMatrix;

    /**
     * Starts at 8. Controls, handle hit tests and transforms act only in state 8, and loadParams
     * switches it to 16.
     */
    public int state;

    public boolean rotateHandlePressed;
    public boolean deletePressed;
    public boolean layerPressed;
    public boolean scaling;
    public boolean rotateEnabled;
    public boolean collage;
    public boolean hidden;
    public float slope;
    public boolean showCenterCross;
    public boolean showGuides;
    public boolean snapHorizontal;
    public boolean snapVertical;
    public boolean showBorder;
    public boolean showControls;
    public boolean showFrame;
    public boolean tapLocked;
    public boolean showFrameLines;
    public boolean inBounds;
    public boolean pendingTranslate;
    public boolean handlesHidden;
    public boolean hideAll;
    public boolean animating;

    /**
     * Side of each square control-icon rectangle, from a dimension resource; updateMatrix moves
     * the rectangles so their centers sit on the element's corners.
     */
    public int iconSize;
    public int lastTouchX;
    public int lastTouchY;

    public Rect deleteRect;
    public Rect rotateRect;
    public Rect flipRect;
    public Rect layerRect;
    public Drawable deleteIcon;
    public Drawable rotateIcon;
    public Drawable topLayerIcon;
    public Drawable bottomLayerIcon;

    /**
     * hitRegion is the rotated outline built from outlinePath, clipped to clipRegion, which is the
     * integer box of drawBounds.
     */
    public Region hitRegion;
    public Region clipRegion;
    public Path outlinePath;
    public PendingTransform pendingTransform;
    public final EditorContext host;
    public Resources resources;
    public PathEffect dashEffect;
    public Paint guidePaint;
    /**
     * Every bounds rectangle starts as a copy of Defaults.DEFAULT_RECT; initTransform compares
     * originMapViewBounds with that value to tell whether a mapping has been recorded yet.
     */
    public RectF viewBounds = new RectF(Defaults.DEFAULT_RECT);
    public RectF cropBaseBounds = new RectF(Defaults.DEFAULT_RECT);
    public RectF croppedBounds = new RectF(Defaults.DEFAULT_RECT);
    public RectF originMapViewBounds = new RectF(Defaults.DEFAULT_RECT);
    public RectF originBounds = new RectF(Defaults.DEFAULT_RECT);
    public ValueAnimator animator;
    /**
     * Width of drawBounds when the scale animation starts, used at its end to measure leftover
     * growth; it starts at 1 so the division is defined.
     */
    public float animStartWidth;

    public int frameColor;
    public Paint framePaint;
    public int frameStrokeWidth;

    /**
     * Factor from the previous scaleBy call, used in its minimum-size check.
     */
    public float lastScale;

    public int borderColor;

    /**
     * Set once a setBounds variant has supplied view bounds; initTransform waits for it before its
     * first fit.
     */
    public boolean hasInitBounds;

    /**
     * Loads colors, sizes and icons from the host context's resources and builds the paints;
     * Paint(1) sets the anti-alias flag. The guide paint is opaque white (-1) with a 3 px round
     * stroke, and borderColor also starts as -1, white.
     */
    public StickerItem(EditorContext context) {
        animStartWidth = 1.0f;
        frameStrokeWidth = 2;
        translateX = 0.0f;
        translateY = 0.0f;
        degree = 0.0f;
        scaleX = 1.0f;
        scaleY = 1.0f;
        prevScaleX = 1.0f;
        prevScaleY = 1.0f;
        needsCenter = false;
        transformMatrix = new Matrix();
        savedMatrix = new Matrix();
        dirty = new AtomicBoolean();
        drawBounds = new RectF();
        mappedPoints = new float[8];
        rectPoints = new float[8];
        transformReady = false;
        hasTransformMatrix = false;
        rotateHandlePressed = false;
        deletePressed = false;
        layerPressed = false;
        scaling = false;
        rotateEnabled = true;
        collage = true;
        hidden = false;
        slope = 0.0f;
        showCenterCross = false;
        showGuides = false;
        snapHorizontal = false;
        snapVertical = false;
        showBorder = false;
        showControls = true;
        showFrame = true;
        borderColor = -1;
        tapLocked = false;
        showFrameLines = true;
        inBounds = true;
        pendingTranslate = false;
        handlesHidden = false;
        hideAll = false;
        animating = false;
        defaultLayerId = -1;
        state = 8;
        host = context;

        resources = context.context.getResources();

        framePaint = new Paint(1);
        frameColor = resources.getColor(R.color.editor_colorSelectFrame);
        framePaint.setColor(frameColor);

        iconSize = resources.getDimensionPixelSize(R.dimen.editor_sizeElementIcon);

        deleteRect = new Rect(0, 0, iconSize, iconSize);
        rotateRect = new Rect(0, 0, iconSize, iconSize);
        flipRect = new Rect(0, 0, iconSize, iconSize);
        layerRect = new Rect(0, 0, iconSize, iconSize);

        deleteIcon = resources.getDrawable(R.drawable.editor_ic_selected_delete);
        rotateIcon = resources.getDrawable(R.drawable.editor_ic_selected_rotate);
        resources.getDrawable(R.mipmap.ic_corp_flip);
        topLayerIcon = resources.getDrawable(R.mipmap.editor_ic_top_layer);
        bottomLayerIcon = resources.getDrawable(R.mipmap.editor_ic_bottom_layer);

        frameStrokeWidth = resources.getDimensionPixelSize(R.dimen.editor_widthSelectFrame);

        hitRegion = new Region();
        clipRegion = new Region();

        outlinePath = new Path();
        // 5 px dashes with 5 px gaps, shared by the center cross and the unsnapped guide lines.
        dashEffect = new DashPathEffect(new float[]{5.0f, 5.0f}, 5.0f);

        guidePaint = new Paint(1);
        guidePaint.setColor(-1);
        guidePaint.setStrokeWidth(3.0f);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (state == 8) {
            int s = host.state;
            if (s == 8 && !hidden) {
                if (showFrame) {
                    drawFrame(canvas, frameColor, mappedPoints);
                }

                if (showControls) {
                    if (!hideAll) {
                        if (!handlesHidden) {
                            topLayerIcon.draw(canvas);
                            bottomLayerIcon.draw(canvas);
                        }

                        if (!handlesHidden) {
                            deleteIcon.draw(canvas);
                        }
                    }

                    if (rotateEnabled && showFrameLines) {
                        rotateIcon.draw(canvas);
                    }
                }

                // The center cross shows only while the element is near level, with |degree| at
                // most 5. Each arm is a third of the shorter side, so a 300 by 180 box gets arms
                // reaching 60 px either way from its center.
                if (Math.abs(degree) <= 5.0f && showCenterCross) {
                    guidePaint.setColor(-1);
                    guidePaint.setPathEffect(dashEffect);
                    float halfLen = Math.min(drawBounds.width(), drawBounds.height()) / 3.0f;
                    canvas.drawLine(drawBounds.centerX() - halfLen, drawBounds.centerY(), drawBounds.centerX() + halfLen, drawBounds.centerY(), guidePaint);
                    canvas.drawLine(drawBounds.centerX(), drawBounds.centerY() - halfLen, drawBounds.centerX(), drawBounds.centerY() + halfLen, guidePaint);
                }

                // Guide lines run through the view center. The horizontal one sits at half of
                // viewBounds.bottom and the vertical one at half of viewBounds.right, which are
                // the center lines when the view starts at 0. A line turns solid in frameColor
                // when onScroll found the element centered on that axis; otherwise it is dashed
                // white.
                if (showGuides && viewBounds != null) {
                    if (snapVertical) {
                        guidePaint.setPathEffect(null);
                        guidePaint.setColor(frameColor);
                    } else {
                        guidePaint.setPathEffect(dashEffect);
                        guidePaint.setColor(-1);
                    }

                    // Alpha is set after setColor because setColor replaces the alpha too; 125
                    // leaves the line about half transparent.
                    guidePaint.setAlpha(125);
                    RectF rectF = viewBounds;
                    float guidePaddingLeft = rectF.left;
                    float guidePaddingTop = rectF.bottom / 2.0f;
                    canvas.drawLine(guidePaddingLeft, guidePaddingTop, rectF.right, guidePaddingTop, guidePaint);

                    if (snapHorizontal) {
                        guidePaint.setPathEffect(null);
                        guidePaint.setColor(frameColor);
                    } else {
                        guidePaint.setPathEffect(dashEffect);
                        guidePaint.setColor(-1);
                    }

                    guidePaint.setAlpha(125);
                    RectF rectF2 = viewBounds;
                    float guidePaddingLeft2 = rectF2.right / 2.0f;
                    float guidePaddingTop2 = rectF2.top;
                    canvas.drawLine(guidePaddingLeft2, guidePaddingTop2, guidePaddingLeft2, rectF2.bottom, guidePaint);
                }
            }
        }
    }

    public abstract void drawElement(Canvas canvas);

    /**
     * A point hits the element if it is inside the rotated outline region or, in state 8, inside
     * any of the four control-icon rectangles; coordinates are truncated to ints for the Region
     * and Rect checks.
     */
    public boolean containsPoint(float x, float y) {
        boolean touched = false;
        if (transformReady) {
            touched = hitRegion.contains((int) x, (int) y);
        }
        if (state == 8 && !touched) {
            touched = rotateRect.contains((int) x, (int) y) || deleteRect.contains((int) x, (int) y) || flipRect.contains((int) x, (int) y) || layerRect.contains((int) x, (int) y);
        }
        return touched;
    }

    /**
     * With keepScale false, resets translation, rotation, scale and drawBounds to identity; with
     * keepScale true, everything is left as it is.
     */
    public void clearTransform(boolean keepScale) {
        if (!keepScale) {
            translateX = 0.0f;
            translateY = 0.0f;
            degree = 0.0f;
            drawBounds.set(0.0f, 0.0f, 0.0f, 0.0f);
            transformMatrix.reset();
            scaleX = 1.0f;
            scaleY = 1.0f;
        }
    }

    /**
     * preRotate applies the rotation before the existing transform. The pivot is therefore the
     * center of the source bounds in the element's own coordinates, so the element turns about its
     * own middle wherever it has been moved.
     */
    public void rotateBy(float angle) {
        RectF bounds;
        if (transformReady && state == 8 && (bounds = getBounds()) != null) {
            float centerX = bounds.centerX();
            float centerY = bounds.centerY();
            transformMatrix.preRotate(angle, centerX, centerY);
            updateMatrix();
        }
    }

    /**
     * Applies a pinch scale only if the drawn width, as a fraction of the view width and adjusted
     * by the change since the last factor, stays above 0.15. A drawn width of 120 in a 1000-wide
     * view (0.12), with lastScale 1.0 and scale 0.98, gives 0.10, so the step is skipped.
     * lastScale is still updated.
     */
    public void scaleBy(float scale, float scaleY) {
        if (transformReady && state == 8) {
            Matrix matrix = transformMatrix;
            if (matrix != null) {
                if ((drawBounds.width() / viewBounds.width()) + (scale - lastScale) > 0.15f) {
                    applyScale(scale, scaleY, true);
                    updateMatrix();
                }
                lastScale = scale;
            }
        }
    }

    /**
     * Animates the factor from scale to targetScale and back to scale over 450 ms with a strong
     * overshoot. Each frame post-scales the current matrix by that frame's value (fromSaved false)
     * and refreshes, and the animating flag blocks pinch input meanwhile.
     */
    public void animateScale(float scale, float targetScale) {
        ValueAnimator animator = ValueAnimator.ofFloat(scale, targetScale, scale);
        animator.setDuration(450L);
        animator.setInterpolator(new OvershootInterpolator(3f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                applyScale(value, value, false);
                refresh();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Undo any growth left over from the overshoot
                float scaleFactor = drawBounds.width() / animStartWidth;
                // A start width of 200 and an end width of 260 give a factor of 1.3 and an inverse
                // of about 0.769; applyScale with fromSaved true first restores savedMatrix and
                // then post-scales by that inverse.
                if (scaleFactor > 1.0f) {
                    float inverse = 1.0f / scaleFactor;
                    applyScale(inverse, inverse, true);
                    refresh();
                }
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                animStartWidth = drawBounds.width();
            }
        });
        animator.start();
    }

    /**
     * The scaleX and scaleY parameters shadow the fields. The fields gain the difference from the
     * previous call, so calls with 1.2 and then 1.5 add 0.2 and then 0.3. With fromSaved the
     * matrix restarts from savedMatrix, which makes the factor total rather than incremental. The
     * postScale pivot is the center of the bounds as mapped before scaling, so the element grows
     * in place, and drawBounds is mapped again afterwards.
     */
    public void applyScale(float scaleX, float scaleY, boolean fromSaved) {
        if (savedMatrix != null) {
            float deltaScaleX = scaleX - prevScaleX;
            float deltaScaleY = scaleY - prevScaleY;
            this.scaleX += deltaScaleX;
            this.scaleY += deltaScaleY;
            if (transformMatrix == null) {
                transformMatrix = new Matrix();
            }
            if (transformReady) {
                if (fromSaved) {
                    transformMatrix.set(savedMatrix);
                }
                RectF bounds = getBounds();
                transformMatrix.mapRect(drawBounds, bounds);
                transformMatrix.postScale(scaleX, scaleY, drawBounds.centerX(), drawBounds.centerY());
                transformMatrix.mapRect(drawBounds, bounds);
            }
            prevScaleX = scaleX;
            prevScaleY = scaleY;
        }
    }

    /**
     * Moves in view coordinates. Because postTranslate applies after scale and rotation, dx and dy
     * are screen pixels whatever the element's angle. drawBounds is remapped before updateMatrix
     * so the derived pieces see the new position.
     */
    public void translateBy(float deltaX, float deltaY) {
        if (!transformReady || state != 8) {
            return;
        }
        if (transformMatrix == null || getBounds() == null) {
            return;
        }
        transformMatrix.postTranslate(deltaX, deltaY);
        transformMatrix.mapRect(drawBounds, getBounds());
        translateX += deltaX;
        translateY += deltaY;
        updateMatrix();
    }

    /**
     * Recomputes all geometry derived from the matrix: drawBounds, mapped corners, icon rectangles
     * and drawable bounds, the outline path and hit region, and degree. Everything except the
     * final degree step runs only when the transform is ready and the matrix exists.
     */
    public void updateMatrix() {
        if (transformReady && transformMatrix != null) {
            // On a dirty pass the corner table is rebuilt and the matrix shifted so the new mapped
            // bounds keep the anchor getAlign names against the previous drawBounds. CENTER keeps
            // the center, RIGHT keeps the right edge, and LEFT only remaps without a shift. With
            // an old center x of 300 and a new mapped center x of 310, CENTER post-translates by
            // -10.
            if (dirty.compareAndSet(true, false)) {
                RectF bounds = getBounds();
                if (bounds != null) {
                    rectPoints[0] = bounds.left;
                    rectPoints[1] = bounds.top;
                    rectPoints[2] = bounds.right;
                    rectPoints[3] = bounds.top;
                    rectPoints[4] = bounds.left;
                    rectPoints[5] = bounds.bottom;
                    rectPoints[6] = bounds.right;
                    rectPoints[7] = bounds.bottom;
                }
                Paint.Align align = getAlign();
                if (align == Paint.Align.CENTER) {
                    RectF rectF = new RectF();
                    transformMatrix.mapRect(rectF, bounds);
                    float deltaX = drawBounds.centerX() - rectF.centerX();
                    float deltaY = drawBounds.centerY() - rectF.centerY();
                    transformMatrix.postTranslate(deltaX, deltaY);
                    translateX += deltaX;
                    translateY += deltaY;
                } else if (align == Paint.Align.LEFT) {
                    transformMatrix.mapRect(drawBounds, bounds);
                } else if (align == Paint.Align.RIGHT) {
                    RectF rectF2 = new RectF();
                    transformMatrix.mapRect(rectF2, bounds);
                    float deltaX = drawBounds.right - rectF2.right;
                    transformMatrix.postTranslate(deltaX, 0.0f);
                    translateX += deltaX;
                }
            }
            if (getBounds() != null) {
                transformMatrix.mapRect(drawBounds, getBounds());
            }

            // rectPoints holds the last corner table filled by initTransform, draw, or a dirty
            // pass here.
            transformMatrix.mapPoints(mappedPoints, rectPoints);

            // Corner points: 0/1 top-left, 2/3 top-right, 4/5 bottom-left, 6/7 bottom-right
            deleteRect.offset(((int) mappedPoints[0]) - deleteRect.centerX(), ((int) mappedPoints[1]) - deleteRect.centerY());
            deleteIcon.setBounds(deleteRect.left, deleteRect.top, deleteRect.right, deleteRect.bottom);

            // The rotate handle sits on the bottom-right corner, the top-layer icon on the
            // top-right (in flipRect) and the bottom-layer icon on the bottom-left (in layerRect).
            // offset moves each rectangle so its center lands on the truncated corner.
            rotateRect.offset(((int) mappedPoints[6]) - rotateRect.centerX(), ((int) mappedPoints[7]) - rotateRect.centerY());
            rotateIcon.setBounds(rotateRect.left, rotateRect.top, rotateRect.right, rotateRect.bottom);

            flipRect.offset(((int) mappedPoints[2]) - flipRect.centerX(), ((int) mappedPoints[3]) - flipRect.centerY());
            topLayerIcon.setBounds(flipRect);
            layerRect.offset(((int) mappedPoints[4]) - layerRect.centerX(), ((int) mappedPoints[5]) - layerRect.centerY());
            bottomLayerIcon.setBounds(layerRect);

            // setPath keeps only the part of the path inside the clip, so the clip is the whole
            // axis-aligned box around the outline.
            clipRegion.set((int) drawBounds.left, (int) drawBounds.top, (int) drawBounds.right, (int) drawBounds.bottom);

            outlinePath.reset();
            Path path = outlinePath;
            float[] points = mappedPoints;
            // The outline goes top-left, top-right, bottom-right, bottom-left so the quad doesn't
            // cross itself.
            path.moveTo(points[0], points[1]);
            outlinePath.lineTo(points[2], points[3]);
            outlinePath.lineTo(points[6], points[7]);
            outlinePath.lineTo(points[4], points[5]);
            outlinePath.lineTo(points[0], points[1]);
            outlinePath.close();
            hitRegion.setPath(outlinePath, clipRegion);
        }

        // degree is recomputed from the top edge even before the transform is ready; with every
        // corner at zero, computeAngle returns 0.
        float[] cornerPoints = mappedPoints;
        degree = computeAngle(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3]);
    }

    /**
     * Shifts the element so drawBounds is centered on (x, y) and clears needsCenter, so centering
     * happens once; calling it when not ready or not pending throws.
     */
    public void centerAt(float x, float y) {
        if (!transformReady || !needsCenter) {
            throw new IllegalStateException("Please calls initializeTransform()");
        }
        needsCenter = false;
        translateBy(x - drawBounds.centerX(), y - drawBounds.centerY());
    }

    /**
     * Restores the fields serialize writes from the Params object; with no Params object nothing
     * changes and state stays as it was. Bound arrays are used only with exactly 4 entries and the
     * matrix only with exactly 9; otherwise previous values stay. Always returns null.
     */
    public ExtendTask loadParams(JSONObject node, ProcessType type) {
        JSONObject params = node.getJSONObject("Params");
        if (params != null) {
            // getFloatValue and getIntValue give 0 for an absent key, while Degree, isCollage and
            // isShowBorder come back boxed and are unboxed into the primitive fields.
            translateX = params.getFloatValue("TranslateX");
            translateY = params.getFloatValue("TranslateY");
            scaleX = params.getFloatValue("ScaleX");
            scaleY = params.getFloatValue("ScaleY");
            degree = params.getFloat("Degree");
            collage = params.getBoolean("isCollage");
            layerId = params.getIntValue("layerId");
            showBorder = params.getBoolean("isShowBorder");
            JSONArray cropBaseArray = params.getJSONArray("CropBaseBounds");
            int i = 0;
            if (cropBaseArray != null && cropBaseArray.size() == 4) {
                float[] values = new float[4];
                for (int index = 0; index < 4; index++) {
                    values[index] = cropBaseArray.getFloatValue(index);
                }
                cropBaseBounds.set(values[0], values[1], values[2], values[3]);
            }
            JSONArray croppedArray = params.getJSONArray("CroppedBounds");
            if (croppedArray != null && croppedArray.size() == 4) {
                float[] values = new float[4];
                for (int index = 0; index < 4; index++) {
                    values[index] = croppedArray.getFloatValue(index);
                }
                croppedBounds.set(values[0], values[1], values[2], values[3]);
            }
            JSONArray originArray = params.getJSONArray("OriginMapViewBounds");
            if (originArray != null && originArray.size() == 4) {
                float[] values = new float[4];
                for (int index = 0; index < 4; index++) {
                    values[index] = originArray.getFloatValue(index);
                }
                originMapViewBounds.set(values[0], values[1], values[2], values[3]);
                // originBounds keeps an untouched copy, since initTransform overwrites
                // originMapViewBounds with the current mapping.
                originBounds.set(originMapViewBounds);
            }
            JSONArray matrixArray = params.getJSONArray("TransformMatrix");
            if (matrixArray != null && matrixArray.size() == 9) {
                float[] matrixValues = new float[9];
                while (i < 9) {
                    matrixValues[i] = matrixArray.getFloatValue(i);
                    i++;
                }
                transformMatrix.setValues(matrixValues);
                hasTransformMatrix = true;
            }
            // State 16 is set whenever Params exists, even if no array was valid, so a loaded
            // element shows no controls or frame in drawContent until setState returns it to 8.
            state = 16;
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (transformReady) {
            int saveCount = canvas.getSaveCount();
            if (originMapViewBounds != null && (this instanceof TorbeLia)) {
                TorbeLia torbeLia = (TorbeLia) this;
                float inverseScaleX = 1.0f;
                float inverseScaleY = 1.0f;
                if (!collage) {
                    inverseScaleX = torbeLia.inverseScaleX < 1.0f ? 1.0f : torbeLia.inverseScaleX;
                    inverseScaleY = torbeLia.inverseScaleY < 1.0f ? 1.0f : torbeLia.inverseScaleY;
                }
                canvas.saveLayer(0.0f, 0.0f, originMapViewBounds.width() * inverseScaleX, originMapViewBounds.height() * inverseScaleY, null, 31);
            }
            // The element's matrix is concatenated to the canvas's (the view's own place in a
            // software-drawn window), so drawElement works in source coordinates on the canvas.
            canvas.save();
            canvas.concat(transformMatrix);
            drawElement(canvas);
            canvas.restoreToCount(saveCount);
            if (showBorder) {
                // With a restored matrix, the corners are remapped here from the current matrix
                // before the border is drawn, so the border follows the matrix even if
                // updateMatrix hasn't refreshed mappedPoints.
                if (hasTransformMatrix) {
                    RectF bounds = getBounds();
                    if (bounds != null) {
                        rectPoints[0] = bounds.left;
                        rectPoints[1] = bounds.top;
                        rectPoints[2] = bounds.right;
                        rectPoints[3] = bounds.top;
                        rectPoints[4] = bounds.left;
                        rectPoints[5] = bounds.bottom;
                        rectPoints[6] = bounds.right;
                        rectPoints[7] = bounds.bottom;
                        transformMatrix.mapPoints(mappedPoints, rectPoints);
                    }
                }
                drawFrame(canvas, borderColor, mappedPoints);
            }
        }
    }

    /**
     * Strokes the quad through pts from top-left to top-right, bottom-right, bottom-left and back.
     * Nothing is drawn when showFrameLines is off, so that flag hides both the selection frame and
     * the border.
     */
    public final void drawFrame(Canvas canvas, int color, float[] pts) {
        if (showFrameLines) {
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeJoin(Paint.Join.ROUND);
            framePaint.setStrokeCap(Paint.Cap.ROUND);
            framePaint.setStrokeWidth(frameStrokeWidth);
            framePaint.setColor(color);
            canvas.drawLine(pts[0], pts[1], pts[2], pts[3], framePaint);
            canvas.drawLine(pts[2], pts[3], pts[6], pts[7], framePaint);
            canvas.drawLine(pts[6], pts[7], pts[4], pts[5], framePaint);
            canvas.drawLine(pts[4], pts[5], pts[0], pts[1], framePaint);
        }
    }

    /** An element holds nothing that it must let go of when it leaves its layer. */
    @Override
    public void onDetach() {
    }

    /**
     * Anchor that updateMatrix keeps when the dirty flag triggers realignment; this class returns
     * CENTER, and overrides may return LEFT or RIGHT.
     */
    public Paint.Align getAlign() {
        return Paint.Align.CENTER;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Longest side, in pixels, that initTransform fits new source bounds to; -1 skips the fit.
     */
    public abstract int getMaxSize();

    // Angle in degrees (modulo 90) between the edge (x1, y1)-(x2, y2) and the horizontal
    public float computeAngle(float x1, float y1, float x2, float y2) {
        // Uses the angle-between-lines formula atan((m1 - m2) / (1 + m1·m2)). The first slope has
        // a zero numerator, so it is 0 for any nonzero x1 and the result is atan(-m2); for
        // (100,100) to (200,200), m2 is 1 and the result is -45. When x1 is 0 the first slope is
        // NaN, so the denominator is NaN and the method returns 0.
        double slope1 = (double) (y1 - y1) / (2.0f * x1 - x1);
        double slope2 = (double) (y2 - y1) / (x2 - x1);
        double denominator = slope1 * slope2 + 1.0d;
        return denominator != 0.0d && !Float.isNaN((float) denominator)
                ? (float) (Math.atan((slope1 - slope2) / denominator) / 3.141592653589793d * 180.0d) % 90.0f : 0.0f;
    }

    /**
     * Does anything only while the transform isn't ready or no matrix was restored. Its first part
     * runs once: when getBounds is available, bounds have been supplied and the transform isn't
     * ready, it fills the corner table, scales to getMaxSize unless that is -1 or a matrix was
     * restored, and marks the transform ready. Returns whether the transform is ready.
     */
    public final boolean initTransform() {
        if (!hasTransformMatrix || !transformReady) {
            int maxSize = getMaxSize();
            RectF bounds = getBounds();
            if (bounds != null && hasInitBounds && !transformReady) {
                rectPoints[0] = bounds.left;
                rectPoints[1] = bounds.top;
                rectPoints[2] = bounds.right;
                rectPoints[3] = bounds.top;
                rectPoints[4] = bounds.left;
                rectPoints[5] = bounds.bottom;
                rectPoints[6] = bounds.right;
                rectPoints[7] = bounds.bottom;
                if (maxSize != -1 && !hasTransformMatrix) {
                    float width = bounds.width();
                    float height = bounds.height();
                    float centerX = bounds.centerX();
                    float centerY = bounds.centerY();
                    // Scales so the longer side equals maxSize: 400 by 200 bounds with maxSize 300
                    // give 0.75, a 300 by 150 element about the same center.
                    float scale = width > height ? maxSize / width : maxSize / height;
                    transformMatrix.postScale(scale, scale, centerX, centerY);
                }
                transformMatrix.mapRect(drawBounds, bounds);
                transformReady = true;
            }
            if (transformReady) {
                // Map the crop base bounds into the current view space
                Matrix matrix = new Matrix();
                // Maps croppedBounds to fill viewBounds, then shifts so its top-left is at 0,0;
                // cropBaseBounds under that mapping is where the base area sits on screen. With a
                // 1000 by 800 view and 500 by 400 cropped bounds at (100,100), the scale is 2 and
                // the shift is -200,-200, so cropBaseBounds (100,100,600,500) maps to
                // (0,0,1000,800).
                matrix.postScale(viewBounds.width() / croppedBounds.width(), viewBounds.height() / croppedBounds.height());
                RectF rectF = new RectF();
                matrix.mapRect(rectF, croppedBounds);
                matrix.postTranslate(-rectF.left, -rectF.top);
                matrix.mapRect(rectF, cropBaseBounds);
                // When a mapping was recorded before and it differs from the new one, the element
                // is moved from the old mapping to the new. It is first made relative to the old
                // top-left, then scaled by the height ratio on both axes. In collage mode it
                // scales about the old center and moves that center onto the view center;
                // otherwise it scales from the origin and moves to the new top-left.
                if (!Defaults.DEFAULT_RECT.equals(originMapViewBounds) && !rectF.equals(originMapViewBounds)) {
                    matrix.reset();
                    rectF.width();
                    originMapViewBounds.width();
                    float heightRatio = rectF.height() / originMapViewBounds.height();
                    if (collage) {
                        matrix.setScale(heightRatio, heightRatio, originMapViewBounds.centerX(), originMapViewBounds.centerY());
                        matrix.postTranslate(viewBounds.centerX() - originMapViewBounds.centerX(), viewBounds.centerY() - originMapViewBounds.centerY());
                    } else {
                        matrix.postScale(heightRatio, heightRatio);
                        matrix.postTranslate(rectF.left, rectF.top);
                    }
                    transformMatrix.postTranslate(-originMapViewBounds.left, -originMapViewBounds.top);
                    transformMatrix.postConcat(matrix);
                }
                // Records the current mapping so the next call adjusts only for the change since
                // this one.
                originMapViewBounds.set(rectF);
                // pendingTransform gives a target center as percentages of the view size, plus a
                // rotation, and is used once on an element with no restored matrix. offsetX is the
                // target minus the bounds center: view width 1000, x 50 and bounds (0,0,200,100)
                // give 500 - 100 - 0 = 400.
                if (pendingTransform != null && !hasTransformMatrix && drawBounds != null) {
                    float xPercent = pendingTransform.x;
                    float offsetX = viewBounds.width() * xPercent / 100.0f - bounds.width() / 2.0f - bounds.left;
                    float yPercent = pendingTransform.y;
                    float offsetY = viewBounds.height() * yPercent / 100.0f - bounds.height() / 2.0f - bounds.top;
                    transformMatrix.postRotate(pendingTransform.rotate, drawBounds.centerX(), drawBounds.centerY());
                    transformMatrix.postTranslate(offsetX, offsetY);
                    translateX = offsetX;
                    translateY = offsetY;
                    pendingTransform = null;
                }
                if (needsCenter) {
                    centerAt(viewBounds.width() / 2.0f, viewBounds.height() / 2.0f);
                    needsCenter = false;
                }
                // pendingTranslate replays the stored translateX and translateY as one move once
                // the transform is ready.
                if (pendingTranslate) {
                    translateBy(translateX, translateY);
                    pendingTranslate = false;
                }
            }
        }
        return transformReady;
    }

    /**
     * synchronized, so two callers on different threads can't recompute the shared geometry arrays
     * at the same time; requestRender then asks the host to redraw.
     */
    public synchronized void refresh() {
        updateMatrix();
        host.requestRender();
    }

    @Override
    public boolean onDown(MotionEvent event) {
        boolean transformed;
        savedMatrix.set(transformMatrix);
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (state == 8) {
            transformed = true;
            rotateHandlePressed = rotateRect.contains(x, y);
            deletePressed = deleteRect.contains(x, y);
            if (rotateHandlePressed) {
                EditorContext editorContext = host;
                if (editorContext != null) {
                    editorContext.scrollEnabled = false;
                }
                // Icon level 1 marks the pressed drawable; release sets it back to 0.
                rotateIcon.setLevel(1);
            } else if (deletePressed) {
                deleteIcon.setLevel(1);
            } else {
                if (flipRect.contains(x, y)) {
                    layerPressed = true;
                    EditorContext editorContext = host;
                    if (editorContext != null) {
                        LayerContext layerContext = editorContext.layerContext;
                        if (layerContext != null) {
                            // Bring this element to the top layer
                            ImageRequestHolder layers = layerContext.holder;
                            layers.move(layers.indexOf(editorContext), layers.size() - 1);
                            refresh();
                        }
                    }
                } else if (layerRect.contains(x, y)) {
                    layerPressed = true;
                    EditorContext editorContext = host;
                    if (editorContext != null) {
                        LayerContext layerContext = editorContext.layerContext;
                        if (layerContext != null) {
                            // Send this element to the bottom, above a type-1 layer if there is one
                            ImageRequestHolder layers = layerContext.holder;
                            int indexOf = layers.indexOf(editorContext);
                            boolean hasBaseLayer = false;
                            for (EditorItem request : layers.items) {
                                if (request.getType() == 1) {
                                    hasBaseLayer = true;
                                    break;
                                }
                            }
                            if (hasBaseLayer) {
                                // With a type-1 layer present the element moves to index 2,
                                // otherwise to index 1. It only moves down, so an element already
                                // at or below that index stays where it is, though it is still
                                // refreshed.
                                if (indexOf > 2) {
                                    layers.move(indexOf, 2);
                                }
                                refresh();
                            } else {
                                if (indexOf > 1) {
                                    layers.move(indexOf, 1);
                                }
                                refresh();
                            }
                        }
                    }
                } else {
                    transformed = containsPoint(x, y);
                }
            }
        } else {
            transformed = containsPoint(x, y);
        }
        lastTouchX = x;
        lastTouchY = y;
        return transformed;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Cancels a pending delete press, so lifting the finger after a long press doesn't delete
        // the element in onSingleTapUp.
        if (deletePressed) {
            deletePressed = false;
            deleteIcon.setLevel(0);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Pinch input is ignored while the scale animation runs; otherwise the detector's factor
        // goes through scaleBy's minimum-size check.
        float scaleFactor = detector.getScaleFactor();
        if (!animating) {
            scaleBy(scaleFactor, scaleFactor);
            refresh();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // scaling marks a pinch in progress; onTouchEvent returns it as its default answer.
        if (!animating) {
            scaling = true;
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (e2.getPointerCount() != 1) {
            return true;
        }
        float width = drawBounds.width();
        float height = drawBounds.height();
        if (drawBounds.left - dx < (-width) / 2.0f || drawBounds.top - dy < (-height) / 2.0f || drawBounds.right - dx > (width / 2.0f) + viewBounds.width() || drawBounds.bottom - dy > (height / 2.0f) + viewBounds.height()) {
            inBounds = false;
        } else {
            inBounds = true;
        }
        if (deletePressed) {
            deletePressed = false;
            deleteIcon.setLevel(0);
        }
        showGuides = true;
        float centerDx = (drawBounds.centerX() - viewBounds.centerX()) * 1.0f;
        float centerDy = (drawBounds.centerY() - viewBounds.centerY()) * 1.0f;
        // snapHorizontal means the element's center is within 3 px of the view center
        // horizontally, which lights the vertical guide; snapVertical does the same for the
        // vertical offset and the horizontal guide.
        snapHorizontal = Math.abs(centerDx) < 3.0f;
        snapVertical = Math.abs(centerDy) < 3.0f;
        // Snap to the view center on slow moves near it
        if (snapHorizontal && Math.abs(centerDx) > 0.0f && Math.abs(dx) < 3.0f) {
            // Replacing dx with the offset makes the move land the center exactly: a center of 502
            // against 500 with dx 1 becomes dx 2, and translateBy(-2) puts the center at 500.
            dx = centerDx;
        }
        if (snapVertical && Math.abs(centerDy) > 0.0f && Math.abs(dy) < 3.0f) {
            dy = centerDy;
        }
        if (inBounds) {
            translateBy(-dx, -dy);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (deletePressed && !tapLocked) {
            deletePressed = false;
            deleteIcon.setLevel(0);
            host.deleteElement(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Handles the rotate handle from raw events (single-finger moves of the body come through onScroll). Action 2 is ACTION_MOVE;
     * 1 (up) and 3 (cancel) fall through to the release reset; 6 (pointer up) and all others just
     * report whether a pinch is in progress.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaling;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (action != 1) {
            if (action == 2) {
                if (event.getPointerCount() == 1 && rotateEnabled) {
                    // CutoutMath turns the center, the touch-down point and the current point into
                    // a scale and an angle. Because applyScale with fromSaved restores savedMatrix
                    // first, each move is applied to the state at touch-down rather than on top of
                    // the previous move.
                    if (rotateHandlePressed) {
                        showCenterCross = true;
                        float centerX = drawBounds.centerX();
                        float centerY = drawBounds.centerY();
                        float scale = CutoutMath.scaleRatio(centerX, centerY, lastTouchX, lastTouchY, x, y);
                        float angle = CutoutMath.angleBetween(centerX, centerY, lastTouchX, lastTouchY, x, y);
                        applyScale(scale, scale, true);
                        rotateBy(angle);
                        float[] points = mappedPoints;
                        float edgeDx = points[2] - points[0];
                        if (points != null && edgeDx != 0.0f) {
                            slope = (points[3] - points[1]) / edgeDx;
                        }
                        // degree is Math.toDegrees of the top edge's slope. Below 5 the element is
                        // rotated back and degree zeroed; this covers slopes under about 0.087, an
                        // edge within roughly 5 degrees of level.
                        float degrees = (float) Math.toDegrees(slope);
                        degree = degrees;
                        // Snap back to level when close to horizontal
                        if (Math.abs(degrees) < 5.0f) {
                            rotateBy(-degree);
                            refresh();
                            degree = 0.0f;
                        } else if (degree >= 360.0f) {
                            degree = 360.0f;
                        }
                    }
                    refresh();
                    handled = true;
                }
                return handled;
            } else if (action != 3) {
                if (action != 6) {
                    return handled;
                }
                event.getX(1);
                event.getY(1);
                return handled;
            }
        }
        // Up (1) and cancel (3) reach here: the cross is hidden, host scrolling is re-enabled and
        // the pressed icons are reset. The result says whether the release was on the rotate
        // handle.
        showCenterCross = false;
        lastTouchX = x;
        lastTouchY = y;
        EditorContext editorContext = host;
        if (editorContext != null) {
            editorContext.scrollEnabled = true;
        }
        handled = rotateRect.contains(x, y);
        if (rotateHandlePressed) {
            rotateHandlePressed = false;
            rotateIcon.setLevel(0);
        }
        if (deletePressed) {
            deletePressed = false;
            deleteIcon.setLevel(0);
        }
        return handled;
    }

    /**
     * Supplies the view bounds and, unless a matrix was restored, the crop base and cropped
     * bounds. If the transform is already ready before any bounds were given, a pending centering
     * goes to the middle of the cropped area. initTransform and updateMatrix then run with the new
     * bounds.
     */
    public void setBounds(RectF newViewBounds, RectF newCropBaseBounds, RectF newCroppedBounds, boolean force) {
        viewBounds.set(newViewBounds);
        if (!hasTransformMatrix) {
            cropBaseBounds.set(newCropBaseBounds);
            croppedBounds.set(newCroppedBounds);
        }
        if (transformReady && !hasInitBounds) {
            if (needsCenter) {
                centerAt(croppedBounds.width() / 2.0f, croppedBounds.height() / 2.0f);
            }
            needsCenter = false;
        }
        hasInitBounds = true;
        initTransform();
        updateMatrix();
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes the same keys loadParams reads, with bound arrays as left, top, right, bottom and
        // the matrix as its nine values, so a saved element reloads with the same placement.
        // serializeExtra adds subclass fields before endObject closes the object.
        JsonSerializeUtil.writeParameter(writer, "Params", "TranslateX");
        writer.value(translateX);
        writer.name("TranslateY");
        writer.value(translateY);
        writer.name("ScaleX");
        writer.value(scaleX);
        writer.name("ScaleY");
        writer.value(scaleY);
        writer.name("Degree");
        writer.value(degree);
        writer.name("isCollage");
        writer.value(collage);
        writer.name("layerId");
        writer.value(layerId);
        writer.name("isShowBorder");
        writer.value(showBorder);
        writer.name("CropBaseBounds");
        writer.beginArray();
        writer.value(cropBaseBounds.left);
        writer.value(cropBaseBounds.top);
        writer.value(cropBaseBounds.right);
        writer.value(cropBaseBounds.bottom);
        writer.endArray();
        writer.name("CroppedBounds");
        writer.beginArray();
        writer.value(croppedBounds.left);
        writer.value(croppedBounds.top);
        writer.value(croppedBounds.right);
        writer.value(croppedBounds.bottom);
        writer.endArray();
        writer.name("OriginMapViewBounds");
        writer.beginArray();
        writer.value(originMapViewBounds.left);
        writer.value(originMapViewBounds.top);
        writer.value(originMapViewBounds.right);
        writer.value(originMapViewBounds.bottom);
        writer.endArray();
        float[] matrixValues = new float[9];
        transformMatrix.getValues(matrixValues);
        writer.name("TransformMatrix");
        writer.beginArray();
        for (int i = 0; i < 9; i++) {
            writer.value(matrixValues[i]);
        }
        writer.endArray();
        serializeExtra(writer);
        writer.endObject();
    }

    public abstract void serializeExtra(JsonWriter jsonWriter) throws IOException;

    /**
     * Like setBounds, but the view bounds come as edges. When the transform is ready but no bounds
     * were given yet, a pending centering uses the middle of that area and the given matrix is
     * applied after the current transform.
     */
    public void setBoundsWithMatrix(boolean force, float left, float top, float right, float bottom, Matrix matrix, boolean keepPos) {
        if (transformReady && !hasInitBounds) {
            if (needsCenter) {
                centerAt((right - left) / 2.0f, (bottom - top) / 2.0f);
            }
            needsCenter = false;
            if (matrix != null) {
                transformMatrix.postConcat(matrix);
            }
        }
        viewBounds.set(left, top, right, bottom);
        hasInitBounds = true;
        initTransform();
        updateMatrix();
    }

    @Override
    public void setState(int state) {
        // Refreshes only on a real change, so setting the same state twice costs nothing.
        if (this.state != state) {
            this.state = state;
            refresh();
        }
    }

    /**
     * Ends a gesture: the scale baseline returns to 1 for the next applyScale delta, and the guide
     * lines and snap flags are cleared before a redraw. Always returns false.
     */
    public boolean resetGesture(MotionEvent event) {
        prevScaleX = 1.0f;
        prevScaleY = 1.0f;
        showGuides = false;
        snapHorizontal = false;
        snapVertical = false;
        refresh();
        return false;
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        // Overlay drawing is handed to ElementDrawUtils together with this element.
        ElementDrawUtils.draw(this, canvas);
    }
}

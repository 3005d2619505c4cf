package app.editor.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterFocus;
import com.fenvaro.photos.imagefilters.ImageFilterWBalance;

import androidx.core.util.Pair;

import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.editor.CropCallback;
import app.editor.EditorHost;
import app.editor.FilterData;
import app.editor.ToolController;
import editor.CropEditorView;
import element.EditableLayer;
import filterparams.FilterParam;
import i8.FilterResult;
import l8.Adjustment;
import l8.Binder2;
import stroke.StrokePath;
import transform.FlipMode;
import transform.Rotation;

/**
 * The single picture of the editor's canvas: it shows the source bitmap fitted into the canvas and
 * previews the crop, focus, blur, vignette and white-balance panels over it through the filters of
 * com.fenvaro.photos.imagefilters.
 */
public class SingleImageView extends BaseLayer
        implements ToolController, CropCallback, FilterData, EditableLayer<Adjustment> {
    public Bitmap sourceBitmap;
    /** The filtered preview (focus or blur) drawn in place of the source; null shows the source. */
    public Bitmap overlayBitmap;
    public Uri imageUri;
    public int maxWidth;
    public int maxHeight;
    /** The size the picture is saved at (the save panel's preset). */
    public int outputWidth;
    public int outputHeight;
    /** The last rendered state of the picture. */
    public Adjustment adjustment;
    public CurveView curveView;
    public EditorHost editorHost;
    public Handler handler = new Handler();

    /** Where the picture is shown and the matrix from bitmap to view. */
    public final RectF contentRect = new RectF();
    public final RectF displayBounds = new RectF();
    public boolean hasDisplayBounds;
    public final Matrix displayMatrix = new Matrix();
    public final RectF viewBounds = new RectF();
    public final RectF imageBounds = new RectF();
    public final RectF mappedRect = new RectF();
    public Object imageTask;
    public boolean fitting;
    public float scaleFactor = 1.0f;
    public float scaleBase = 1.0f;
    public boolean mirror;
    /** The crop's up-down flip shown over the picture, as mirror shows its left-right one. */
    public boolean upsideDown;
    public CropFilter.Parameter cropParameter;

    /** Focus panel: its parameters, shape (0 round, 1 band, 2 brush blur) and centre. */
    public ImageFilterFocus.Params focusFilter;
    public int focusMode;
    public float touchX;
    public float touchY;
    public float rotateAngle;
    public float baseAngle;
    public float focusSlope;
    public int focusProgress;
    public int circleIndex;
    public boolean animationRunning;

    /** Blur panel: its parameters and the painted strokes (undoable up to pathIndex). */
    public ImageFilterBlurry.Params blurFilter;
    public int blurLevel;
    /** The blur falls outside the painted strokes rather than under them. */
    public boolean reversed;
    /** Set by the focus panel while it rebuilds the mask for a reversal. */
    public boolean reversing;
    public boolean recycleBlur;
    public final List<StrokePath> strokePaths = new ArrayList<>();
    public final List<StrokePath> undoPaths = new ArrayList<>();
    public final List<Object> historyList = new ArrayList<>();
    public int pathIndex;
    public Path currentPath;
    public final Path drawPath = new Path();
    public int brushSize = 40;
    public final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Vignette and white balance. */
    public boolean showVignette;
    /** The vignette panel's bar, 0..200: 100 draws none, below it darkens the edges, above it lightens them. */
    public int vignetteProgress = 100;
    /** Beauty panel: the position its smoothing was left at. */
    public int skinSmoothPosition;
    public boolean whiteBalanceMode;
    public boolean showCrosshair;
    public ImageFilterWBalance.WBalanceParams wbParams;
    /** The colour of the white-balance crosshair. */
    public int activePointer = Color.WHITE;
    public float x;
    public float y;

    public boolean operateMode;
    public boolean operateDragging;
    public boolean operable = true;
    public boolean editEnabled = true;
    public boolean transforming;
    public boolean drawing;
    public boolean paused;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SingleImageView(Context context, CropEditorView parent) {
        super(context, parent);
        for (Paint p : new Paint[]{erasePaint, pointPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeWidth(brushSize);
            p.setColor(Color.WHITE);
        }
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(3);
        crossPaint.setColor(Color.WHITE);
    }

    /** A render of the picture arrived: it becomes the shown source. */
    @Override
    public void setBitmap(Adjustment image) {
        if (image != null && image.request == dispatchedCrop) {
            // the crop's flips, turn, stretches and window are in the rendered picture now, so the
            // crop starts again from none and the whole picture: the next OK renders only what is
            // changed after this one
            mirror = false;
            upsideDown = false;
            cropParameter.flipMode = FlipMode.NONE;
            cropParameter.angle = 0;
            cropParameter.rotation = Rotation.ZERO;
            cropParameter.xStretch = cropParameter.yStretch = 0;
            dispatchedCrop = null;
            // and the crop is in the history now: Undo shows, as setFilters' commit enables it
            if (parent != null && parent.editorModel instanceof PhotoEditorActivity) {
                PhotoEditorActivity editor = (PhotoEditorActivity) parent.editorModel;
                // an empty window becomes the whole picture when the crop is turned on again
                editor.cropView.cropWindow.rect.setEmpty();
                editor.undoButton.setEnabled(true);
                editor.updateNavButtons();
            }
        }
        adjustment = image;
        if (image != null && image.bitmap != null) {
            sourceBitmap = image.bitmap;
            overlayBitmap = null;
            hasDisplayBounds = false;
            // The editor's canvas takes the picture's shape (after its crop): the save is cut to it.
            if (parent != null && parent.view instanceof com.fenvaro.lib.photos.editor.widget.EditorView) {
                ((com.fenvaro.lib.photos.editor.widget.EditorView) parent.view).setRadio(
                        sourceBitmap.getWidth() * 1f / sourceBitmap.getHeight());
            }
        }
        forwardUpdate();
    }

    @Override
    public List<Adjustment> getFilterItems() {
        List<Adjustment> items = new ArrayList<>();
        if (adjustment != null) {
            items.add(adjustment);
        }
        return items;
    }

    @Override
    public List<Uri> getUris() {
        return imageUri == null ? Collections.<Uri>emptyList() : Collections.singletonList(imageUri);
    }

    /** The picture's uri, its edits (PRESETS, oldest first) and its vignette, so that a save renders it again. */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value("SINGLE");
        writer.name("PARAMS");
        writer.beginObject();
        writer.name("URI");
        writer.value(imageUri == null ? null : imageUri.toString());
        Binder2 history = parent != null && parent.editorModel != null && imageUri != null
                ? parent.editorModel.getBinder(imageUri) : null;
        if (history != null) {
            history.serialize(writer);
        }
        if (showVignette) {
            writer.name("VIGNETTE");
            writer.value(vignetteProgress);
        }
        writer.endObject();
        writer.endObject();
    }

    /** One request: the picture through the given filters, handed back to this layer. */
    @Override
    public List<FilterResult> buildFilters(List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> filterParams,
            boolean v) {
        FilterResult result = new FilterResult(ProcessType.Preview, 2);
        result.uri = imageUri;
        result.setFilters(filterParams);
        result.target = this;
        List<FilterResult> results = new ArrayList<>();
        results.add(result);
        return results;
    }

    /** The picture as it is (a load), rendered when the layer is added to the canvas. */
    @Override
    public FilterResult createRenderTask() {
        FilterResult load = new FilterResult(ProcessType.Preview, 1);
        load.uri = imageUri;
        load.target = this;
        return load;
    }

    public float getViewWidth() {
        return contentRect.width();
    }

    public float getViewHeight() {
        return contentRect.height();
    }

    /** Fits the source bitmap into the canvas rect. */
    @Override
    public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
        contentRect.set(layoutBounds);
        viewBounds.set(layoutBounds);
        updateMatrix();
        return true;
    }

    /** The crop request that the crop panel's OK stored in imageTask and that was sent to render. */
    public FilterResult dispatchedCrop;

    /**
     * Posted when the canvas lays the picture out in the crop panel's rect: the crop that the OK then
     * stored in imageTask is rendered and kept in the history (the OK was its commit).
     */
    public final Runnable renderCrop = new Runnable() {
        @Override
        public void run() {
            if (!(imageTask instanceof FilterResult) || parent == null || parent.editorModel == null) {
                return;
            }
            FilterResult crop = (FilterResult) imageTask;
            imageTask = null;
            crop.keepOriginal = true;
            dispatchedCrop = crop;
            parent.editorModel.setOutputListener(crop);
        }
    };

    public void updateMatrix() {
        if (sourceBitmap == null || contentRect.isEmpty()) {
            hasDisplayBounds = false;
            return;
        }
        // The picture as the crop's render gives it (CropFilter): stretched and flipped, turned about
        // its centre and cut to its stretched size; that is fitted into the canvas.
        float width = sourceBitmap.getWidth();
        float height = sourceBitmap.getHeight();
        float xScale = cropParameter == null ? 1 : (100f + cropParameter.xStretch) / 100f;
        float yScale = cropParameter == null ? 1 : (100f + cropParameter.yStretch) / 100f;
        RectF stretched = new RectF(width / 2 * (1 - xScale), height / 2 * (1 - yScale),
                width / 2 * (1 + xScale), height / 2 * (1 + yScale));
        Matrix fit = new Matrix();
        fit.setRectToRect(stretched, contentRect, Matrix.ScaleToFit.CENTER);
        displayMatrix.setScale(mirror ? -xScale : xScale, upsideDown ? -yScale : yScale, width / 2, height / 2);
        if (cropParameter != null) {
            displayMatrix.postRotate(cropParameter.angle + cropParameter.rotation.degrees, width / 2, height / 2);
        }
        displayMatrix.postConcat(fit);
        fit.mapRect(displayBounds, stretched);
        hasDisplayBounds = true;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap shown = overlayBitmap != null ? overlayBitmap : sourceBitmap;
        if (shown == null || paused) {
            return;
        }
        if (!hasDisplayBounds) {
            updateMatrix();
        }
        canvas.save();
        if (hasDisplayBounds) {
            // the turned picture's corners fall outside its cut, as in the crop's render
            canvas.clipRect(displayBounds);
        }
        canvas.drawBitmap(shown, displayMatrix, bitmapPaint);
        canvas.restore();
        if (showVignette && vignetteProgress != 100 && hasDisplayBounds) {
            float radius = Math.max(displayBounds.width(), displayBounds.height()) * 0.75f;
            int edge = (vignetteProgress < 100 ? Color.BLACK : Color.WHITE) & 0xFFFFFF
                    | Math.min(255, Math.abs(vignetteProgress - 100) * 255 / 100) << 24;
            vignettePaint.setShader(new RadialGradient(displayBounds.centerX(), displayBounds.centerY(), radius,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, edge}, new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP));
            canvas.drawRect(displayBounds, vignettePaint);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        drawFrame(canvas);
        if (drawing && focusMode == 2) {
            canvas.drawPath(drawPath, pointPaint);
        }
        if (showCrosshair) {
            float r = 24;
            crossPaint.setColor(activePointer);
            canvas.drawCircle(x, y, r, crossPaint);
            canvas.drawLine(x - 2 * r, y, x + 2 * r, y, crossPaint);
            canvas.drawLine(x, y - 2 * r, x, y + 2 * r, crossPaint);
        }
    }

    public void setShowCrosshair(boolean show) {
        showCrosshair = show;
        forwardUpdate();
    }

    public void setVignetteProgress(int progress) {
        vignetteProgress = progress;
        showVignette = true;
        forwardUpdate();
    }

    public void setFilterState(CropFilter.Parameter parameter) {
        cropParameter = parameter;
        if (parameter != null) {
            mirror = parameter.flipMode == FlipMode.HORIZONTAL || parameter.flipMode == FlipMode.BOTH;
            upsideDown = parameter.flipMode == FlipMode.VERTICAL || parameter.flipMode == FlipMode.BOTH;
            hasDisplayBounds = false;
        }
        forwardUpdate();
    }

    @Override
    public void onCropParamsChanged(CropFilter.Parameter parameter) {
        setFilterState(parameter);
    }

    public void onValueChanged(int progress) {
        if (focusFilter != null && focusMode != 2) {
            focusFilter.strength = progress;
            applyFocusFilter(false);
        } else if (blurFilter != null) {
            blurLevel = progress;
            blurFilter.strength = progress;
            applyBlurFilter();
        }
    }

    /** Renders the focus preview around (touchX, touchY) with the current shape and angle. */
    public void applyFocusFilter(boolean reset) {
        if (focusFilter == null || sourceBitmap == null) {
            return;
        }
        if (hasDisplayBounds && displayBounds.width() > 0 && displayBounds.height() > 0) {
            focusFilter.centerX = (touchX + contentRect.left - displayBounds.left) / displayBounds.width();
            focusFilter.centerY = (touchY + contentRect.top - displayBounds.top) / displayBounds.height();
        }
        focusFilter.shape = focusMode == 1 ? 1 : 0;
        focusFilter.angle = baseAngle + rotateAngle;
        if (reset) {
            overlayBitmap = null;
        }
        overlayBitmap = new ImageFilterFocus().apply(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), focusFilter);
        forwardUpdate();
    }

    /** Renders the blur preview: the whole picture, or under the painted strokes only. */
    public void applyBlurFilter() {
        if (blurFilter == null || sourceBitmap == null) {
            return;
        }
        blurFilter.mask = null;
        if (!strokePaths.isEmpty() && hasDisplayBounds) {
            Bitmap mask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mask);
            Matrix inverse = new Matrix();
            displayMatrix.invert(inverse);
            c.concat(inverse);
            Paint paint = new Paint(pointPaint);
            if (reversed) {
                // everything is blurred but the strokes, which are cut out of a full mask
                c.drawColor(Color.BLACK);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            for (StrokePath p : strokePaths) {
                paint.setStrokeWidth(p.width);
                c.drawPath(p.path, paint);
            }
            blurFilter.mask = mask;
        }
        blurFilter.changed = false;
        overlayBitmap = new ImageFilterBlurry().apply(sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), blurFilter);
        forwardUpdate();
    }

    public void resetStrokes() {
        strokePaths.clear();
        undoPaths.clear();
        drawPath.reset();
        currentPath = null;
        pathIndex = 0;
        overlayBitmap = null;
        forwardUpdate();
    }

    /** What Undo and Redo can do, as the blur panels read it: 2 undo only, 1 redo only, 3 neither, 0 both. */
    public int getStrokeState() {
        boolean undo = pathIndex > 0;
        boolean redo = pathIndex < undoPaths.size();
        return undo ? (redo ? 0 : 2) : (redo ? 1 : 3);
    }

    public void resetOperate(boolean clear) {
        operateMode = false;
        operateDragging = false;
        if (clear) {
            overlayBitmap = null;
            showCrosshair = false;
            showVignette = false;
        }
        forwardUpdate();
    }

    public void setOperable(boolean operable) {
        this.operable = operable;
    }

    public void setEditEnabled(boolean enabled) {
        editEnabled = enabled;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        forwardUpdate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!operable || !editEnabled) {
            return false;
        }
        float ex = event.getX() - contentRect.left;
        float ey = event.getY() - contentRect.top;
        if (showCrosshair) {
            x = event.getX();
            y = event.getY();
            if (wbParams != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                wbParams.locX = x;
                wbParams.locY = y;
                wbParams.bounds.set(displayBounds);
                if (editorHost != null) {
                    // the picked white point is previewed through its filter, as Auto's is
                    editorHost.setOutputListener(buildFilters(Collections.<Pair<Class<? extends ImageFilter>, ? extends FilterParam>>singletonList(
                            new Pair<Class<? extends ImageFilter>, FilterParam>(ImageFilterWBalance.class, wbParams)), false).get(0));
                }
            }
            forwardUpdate();
            return true;
        }
        if (focusMode == 2 && blurFilter != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    drawing = true;
                    currentPath = new Path();
                    currentPath.moveTo(event.getX(), event.getY());
                    drawPath.set(currentPath);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentPath != null) {
                        currentPath.lineTo(event.getX(), event.getY());
                        drawPath.set(currentPath);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    drawing = false;
                    if (currentPath != null) {
                        while (undoPaths.size() > pathIndex) {
                            undoPaths.remove(undoPaths.size() - 1);
                        }
                        StrokePath stroke = new StrokePath(currentPath, brushSize);
                        undoPaths.add(stroke);
                        strokePaths.add(stroke);
                        pathIndex = undoPaths.size();
                        currentPath = null;
                        drawPath.reset();
                        blurFilter.changed = true;
                        applyBlurFilter();
                        // The open blur panel's Undo and Redo show what the new stroke allows.
                        if (editorHost instanceof PhotoEditorActivity && ((PhotoEditorActivity) editorHost).dialogListener != null) {
                            ((PhotoEditorActivity) editorHost).dialogListener.setNavigationIndex(getStrokeState());
                        }
                    }
                    break;
                default:
                    break;
            }
            forwardUpdate();
            return true;
        }
        if (focusFilter != null && event.getActionMasked() != MotionEvent.ACTION_CANCEL) {
            touchX = ex;
            touchY = ey;
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                applyFocusFilter(false);
            }
            forwardUpdate();
            return true;
        }
        return false;
    }

    /** The original is shown while the compare button is held (EditorTouchListener). */
    public boolean isPreviewing;
    /** The picture as it was before the edits, shown while comparing. */
    public Adjustment previousImage;

    /** Operate mode (a cut-out framed on the picture): the frame, the drag state and the frame's move and scale. */
    public int touchMode;
    public int handleIndex;
    public final RectF originBorderRect = new RectF();
    public final RectF borderRect = new RectF();
    public final RectF borderRectCopy = new RectF();
    /** The frame's move, in content pixels, and its scale about the content's centre. */
    public float translateX;
    public float translateY;
    public float operateScale = 1f;
    /** The frame's corners on screen: top-left, top-right, bottom-left, bottom-right (x, y). */
    public final float[] cornerPoints = new float[8];
    private final Matrix operateMatrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Fits the picture (fitting: to the canvas) and, in operate mode, places the frame's corners. */
    public void updateMatrix(boolean fitting) {
        this.fitting = fitting;
        updateMatrix();
        float widthScale = viewBounds.width() > 0 ? contentRect.width() / viewBounds.width() : 1f;
        float heightScale = viewBounds.height() > 0 ? contentRect.height() / viewBounds.height() : 1f;
        operateMatrix.setScale(operateScale, operateScale, borderRect.centerX(), borderRect.centerY());
        operateMatrix.postTranslate(translateX / widthScale, translateY / heightScale);
        float[] corners = {borderRect.left, borderRect.top, borderRect.right, borderRect.top,
                borderRect.left, borderRect.bottom, borderRect.right, borderRect.bottom};
        operateMatrix.mapPoints(cornerPoints, corners);
    }

    /** The compare button was let go: the edited picture is shown again. */
    public void onTouchUp() {
        isPreviewing = false;
        if (adjustment != null && adjustment.bitmap != null) {
            sourceBitmap = adjustment.bitmap;
        }
        updateMatrix(fitting);
        forwardUpdate();
    }

    /** Draws the operate-mode frame through its corners. */
    public void drawFrame(Canvas canvas) {
        if (!operateMode) {
            return;
        }
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.WHITE);
        Path frame = new Path();
        frame.moveTo(cornerPoints[0], cornerPoints[1]);
        frame.lineTo(cornerPoints[2], cornerPoints[3]);
        frame.lineTo(cornerPoints[6], cornerPoints[7]);
        frame.lineTo(cornerPoints[4], cornerPoints[5]);
        frame.close();
        canvas.drawPath(frame, framePaint);
    }
}

package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.sticker.ImageLayer2;
import editor.CropEditorView;
import i8.FilterResult;
import androidx.core.util.Pair;
import app.editor.FilterData;
import com.fenvaro.photos.imagefilters.ImageFilter;
import filterparams.FilterParam;
import l8.Adjustment;
import i8.ProcessGroup;
import n8.RenderRequest;
import splicing.SplicingShape;
import template.LayoutTemplate;
import template.SplicingPath;
import transform.FlipMode;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The splicing (stitch) layer: one ImageLayer2 per picture, stacked top to bottom at the column's
 * width, or placed in the template's cell outlines. A tap selects a picture (state 8) and tells the
 * listener; pans, pinches and flips go to the selected one.
 */
public class ImageOverlay extends BaseLayer implements ImageLayer2.Listener, FilterData {

    /** A template's own size, in its units. */
    public static class Size {
        public float width;
        public float height;
    }

    public LayoutTemplate template;
    public final List<Uri> imageUris = new ArrayList<>();
    public final List<ImageLayer2> layers = new ArrayList<>();
    public ImageLayer2 selected;
    /** The picture selected before the current one: the partner of a swap. */
    public ImageLayer2 previousSelected;
    /** The next two pictures selected swap their images (swapSelected). */
    public boolean swapMode;
    /** The activity's splicing callback: told of selections, long presses and the laid-out height. */
    public ImageLayer2.Listener listener;
    public int editMode = 0;
    public int loadedCount = 0;
    public boolean skipCallback = false;
    public boolean forceCallback = false;
    public boolean pendingLoad = true;
    public boolean needsRedraw = true;
    public boolean active = false;
    public boolean editable = true;
    public float totalHeight = 0f;
    public float lastOffset = 0f;
    public float endOffset = 0f;
    public int outerBorderSize;
    public int innerBorderSize;
    public int filletBorderSize;
    public final RectF displayBounds = new RectF();
    public final Size sourceSize = new Size();

    public ImageOverlay(Context context, CropEditorView editor) {
        super(context, editor);
    }

    /** Takes the template: its size, its bottom space and its cell outlines; relayout re-applies the cells to the pictures already there. */
    public void setTemplate(LayoutTemplate template, boolean relayout) {
        this.template = template;
        sourceSize.width = template.layoutWidth;
        sourceSize.height = template.parentHeight;
        endOffset = template.bottomHeight;
        if (template.shapes.isEmpty()) {
            for (SplicingPath path : template.paths) {
                template.shapes.add(new SplicingShape(path));
            }
        }
        if (relayout) {
            for (int i = 0; i < layers.size() && i < template.images.size(); i++) {
                layers.get(i).setOutline(template.images.get(i));
            }
            needsRedraw = true;
            forwardUpdate();
        }
    }

    /**
     * The top of picture index in the column (whole: the height of all of them plus the template's
     * bottom space), from the template's top space and each picture's spacing and fitted height.
     */
    public float computeOffset(int index, boolean whole) {
        float ratio = sourceSize.width > 0 ? displayBounds.width() / sourceSize.width : 1f;
        float offset = template != null ? template.topHeight * ratio : 0f;
        for (ImageLayer2 layer : layers) {
            if (layer.index < index) {
                offset += layer.paddingTop * ratio + layer.scaledImageHeight + innerBorderSize;
            }
        }
        if (whole) {
            offset += endOffset * ratio;
        }
        totalHeight = offset;
        return offset;
    }

    /** The overlay's zoom over its bounds (1: the template fills them). */
    public float scale = 1f;

    /** Maps the template's units onto the bounds, at the overlay's zoom. */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        float ratio = sourceSize.width > 0 ? bounds.width() / sourceSize.width : 1f;
        matrix.setScale(ratio * scale, ratio * scale);
        matrix.postTranslate(bounds.left, bounds.top);
        return matrix;
    }

    /**
     * A picture picked after Swap: the one picked before it shows the swap colour, and the two
     * swap (swapSelected). True when they were swapped.
     */
    public boolean checkReady(Context context) {
        if (previousSelected != null && previousSelected.borderColor == context.getResources().getColor(R.color.editor_color_bolder_swap)) {
            previousSelected.setHighlighted(false);
            swapMode = true;
        }
        return swapSelected();
    }

    /** Whether the selected picture shows the swap colour. */
    public boolean getBorderHighlight() {
        return selected != null && selected.borderColor == context.getResources().getColor(R.color.editor_color_bolder_swap);
    }

    public void setFlipMode(FlipMode mode) {
        if (selected == null) {
            return;
        }
        selected.cropMode = mode;
        selected.flipX = mode == FlipMode.HORIZONTAL || mode == FlipMode.BOTH ? -1f : 1f;
        selected.flipY = mode == FlipMode.VERTICAL || mode == FlipMode.BOTH ? -1f : 1f;
        selected.updateMatrix();
        selected.notifyEditor();
    }

    public void clearSelection() {
        for (ImageLayer2 layer : layers) {
            if (layer.state == 8) {
                layer.state = 32;
                layer.notifyEditor();
            }
        }
        selected = null;
        active = false;
    }

    /** The operate panel closed: no picture stays selected. */
    public void reset() {
        clearSelection();
        forwardUpdate();
    }

    private boolean selectAt(float x, float y) {
        ImageLayer2 hit = null;
        for (int i = layers.size() - 1; i >= 0; i--) {
            ImageLayer2 layer = layers.get(i);
            if (hit == null && layer.containsPoint(x, y)) {
                hit = layer;
            } else {
                layer.state = 32;
            }
        }
        PhotoEditorActivity.SplicingCallback callback = listener instanceof PhotoEditorActivity.SplicingCallback
                ? (PhotoEditorActivity.SplicingCallback) listener : null;
        if (hit == null) {
            selected = null;
            active = false;
            return false;
        }
        if (hit == selected) {
            // a second tap on the selected picture lets it go
            hit.state = 32;
            selected = null;
            active = false;
            if (callback != null) callback.onLayerSelected(hit, false);
        } else {
            hit.state = 8;
            previousSelected = selected;
            selected = hit;
            active = true;
            if (callback != null) callback.onLayerSelected(hit, true);
        }
        forwardUpdate();
        return true;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getTitleRes() {
        return R.string.editor_splicing;
    }

    @Override
    public RenderRequest createRenderTask() {
        ProcessGroup<FilterResult> group = new ProcessGroup<>(ProcessType.Preview);
        for (ImageLayer2 layer : layers) {
            FilterResult request = new FilterResult(ProcessType.Preview, 1);
            request.uri = layer.imageUri;
            request.target = layer;
            group.add(request);
        }
        needsRedraw = false;
        return group;
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.getSaveCount();
        for (ImageLayer2 layer : layers) {
            layer.draw(canvas);
            canvas.restoreToCount(count);
        }
        for (ImageLayer2 layer : layers) {
            layer.drawOverlay(canvas);
        }
    }

    @Override
    public boolean applyTransform(boolean cancelled, float tx, float ty, float sx, float sy, Matrix m, boolean first) {
        super.applyTransform(cancelled, tx, ty, sx, sy, m, first);
        return needsRedraw;
    }

    @Override
    public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
        super.applyBounds(layoutBounds, canvasBounds, limitBounds, sizeChanged);
        displayBounds.set(layoutBounds);
        for (ImageLayer2 layer : layers) {
            layer.originBounds.set(layoutBounds);
            if (layer.useTemplate && layer.shape != null) {
                layer.shape.setBounds(layoutBounds.left, layoutBounds.top, layoutBounds.right, layoutBounds.bottom, null);
            }
            if (layer.bitmap != null) {
                layer.previewScale = layoutBounds.width() / layer.bitmap.getWidth();
                layer.scaledImageHeight = layer.bitmap.getHeight() * layer.previewScale;
            }
        }
        for (ImageLayer2 layer : layers) {
            if (layer.bitmap != null) layer.updateMatrix();
        }
        return needsRedraw;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return selectAt(e.getX(), e.getY());
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (selected != null && listener instanceof PhotoEditorActivity.SplicingCallback) {
            selected.pinned = true;
            ((PhotoEditorActivity.SplicingCallback) listener).onLayerLongPress(e);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (selected != null) {
            selected.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (selected != null) {
            selected.onTouchEvent(e);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (selected == null || !selected.containsPoint(e2.getX(), e2.getY())) {
            return false;
        }
        selected.translateX -= distanceX;
        selected.translateY -= distanceY;
        selected.notifyEditor();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (selected == null) {
            return false;
        }
        selected.scaleBy(detector.getScaleFactor(), detector.getScaleFactor());
        selected.notifyEditor();
        return true;
    }

    @Override
    public void setLayerMode(int mode) {
        editMode = mode;
        if (mode != 8) {
            selected = null;
        }
    }

    @Override
    public int getLayerMode() {
        return editMode;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER").value("SPLICING");
        writer.name("PARAMS").beginObject();
        writer.name("Template").value(template != null ? template.layoutId : -1);
        writer.name("InnerBorderWidth").value(innerBorderSize);
        writer.name("OuterBorderWidth").value(outerBorderSize);
        writer.name("FilletBorderWidth").value(filletBorderSize);
        writer.endObject();
        writer.name("ImageLayer").beginArray();
        for (ImageLayer2 layer : layers) {
            layer.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    /**
     * Swaps the pictures of the selected one and the one selected before it (swap mode, or a drag
     * dropped on another picture): each takes the other's image and source, and imageUris
     * follows. True when two pictures were swapped.
     */
    public boolean swapSelected() {
        if (!swapMode) {
            return false;
        }
        swapMode = false;
        if (selected == null || previousSelected == null || selected == previousSelected) {
            android.widget.Toast.makeText(context, context.getText(R.string.editor_no_select), android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }
        ImageLayer2 a = selected;
        ImageLayer2 b = previousSelected;
        Uri uriA = a.imageUri;
        a.imageUri = b.imageUri;
        b.imageUri = uriA;
        int indexA = imageUris.indexOf(uriA);
        int indexB = imageUris.indexOf(a.imageUri);
        if (indexA >= 0 && indexB >= 0) {
            java.util.Collections.swap(imageUris, indexA, indexB);
        }
        // the shown states change hands as they are (setBitmap would release the one the other takes)
        l8.Adjustment sourceA = a.currentSource;
        a.currentSource = b.currentSource;
        b.currentSource = sourceA;
        for (ImageLayer2 cell : new ImageLayer2[]{a, b}) {
            cell.bitmap = cell.currentSource != null ? cell.currentSource.bitmap : null;
            if (cell.bitmap != null) {
                cell.bitmapBounds = new RectF(0, 0, cell.bitmap.getWidth(), cell.bitmap.getHeight());
                if (!cell.useTemplate) {
                    // a stacked picture is as tall as its new image at the column's width (as setBitmap)
                    cell.bitmapWidth = cell.bitmap.getWidth();
                    cell.bitmapHeight = cell.bitmap.getHeight();
                    cell.previewScale = displayBounds.width() / cell.bitmapWidth;
                    cell.scaledImageHeight = cell.bitmapHeight * cell.previewScale;
                }
            }
        }
        // the pictures below the first of the two move with its new height
        for (ImageLayer2 layer : layers) {
            if (layer.bitmap != null) layer.updateMatrix();
        }
        previousSelected = null;
        forwardUpdate();
        return true;
    }

    @Override
    public List<Uri> getUris() {
        return imageUris;
    }

    /** One request a picture, each carrying the given filters, shown back in its picture. */
    @Override
    public List<FilterResult> buildFilters(List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> filters, boolean compare) {
        List<FilterResult> requests = new ArrayList<>();
        for (ImageLayer2 cell : layers) {
            FilterResult request = new FilterResult(ProcessType.Preview, 2);
            request.uri = cell.imageUri;
            request.filters.clear();
            request.filters.addAll(filters);
            request.target = cell;
            requests.add(request);
        }
        return requests;
    }

    /** The pictures' shown states (pictures not loaded yet are left out). */
    @Override
    public List<Adjustment> getFilterItems() {
        List<Adjustment> items = new ArrayList<>();
        for (ImageLayer2 cell : layers) {
            if (cell.currentSource != null) {
                items.add(cell.currentSource);
            }
        }
        return items;
    }
}

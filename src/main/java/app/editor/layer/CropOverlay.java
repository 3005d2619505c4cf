/*
 * Keeps the poster's pictures as ImageStickers and sends taps, drags and pinches to them. A tap
 * runs a hit test from the last sticker down, so the picture drawn on top wins. The hit becomes
 * selected, or is let go when it was already selected, and the earlier choice is kept as
 * previousSelected for swapSelected. Drags and pinches then act only on the selected picture. The
 * dirty flag is raised by setLayout and lowered by createRenderTask, and applyTransform and
 * applyBounds return it.
 */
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

import app.editor.sticker.ImageSticker;
import editor.CropEditorView;
import i8.FilterResult;
import androidx.core.util.Pair;
import app.editor.FilterData;
import com.fenvaro.photos.imagefilters.ImageFilter;
import filterparams.FilterParam;
import l8.Adjustment;
import i8.ProcessGroup;
import n8.RenderRequest;
import poster.PosterLayout;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The poster's picture layer: one ImageSticker per picture, each clipped to its slot of the poster
 * (a ClipShape placed in the poster's frame). A tap selects a picture (state 8) and tells the
 * listener; pans and pinches go to the selected one.
 */
public class CropOverlay extends BaseLayer implements FilterData {

    public PosterLayout layout;
    public final List<Uri> imageUris = new ArrayList<>();
    public final List<ImageSticker> stickers = new ArrayList<>();
    public ImageSticker selected;
    /** The picture selected before the current one: the partner of a swap. */
    public ImageSticker previousSelected;
    /** The next two pictures selected swap their images (swapSelected). */
    public boolean swapMode;
    /** The activity's poster selection listener. */
    public PosterLayer.SelectionListener listener;
    public int mode = 0;
    public boolean active = false;
    /**
     * Starts true; setLayout raises it again and createRenderTask lowers it.
     */
    public boolean dirty = true;

    public CropOverlay(Context context, CropEditorView editor) {
        super(context, editor);
        locked = true;
    }

    public void setLayout(PosterLayout layout) {
        this.layout = layout;
        dirty = true;
    }

    /** A picture picked after Swap (swapMode) swaps with the one picked before it. True when they were swapped. */
    public boolean checkReady(Context context) {
        return swapSelected();
    }

    public void clearSelection() {
        // Only a picture in state 8 is reset to 32 and redrawn. previousSelected is left as it
        // was, so a later swap still has its partner.
        for (ImageSticker sticker : stickers) {
            if (sticker.state == 8) {
                sticker.state = 32;
                sticker.invalidateHost();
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
        ImageSticker hit = null;
        // Walks from the last sticker down because draw paints in list order, so the last one lies
        // on top. Every sticker except the hit is set to 32, including the old selection. For [A,
        // B, C] with the tap over B and C, C is hit and A and B drop to 32.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            ImageSticker sticker = stickers.get(i);
            if (hit == null && sticker.containsPoint(x, y)) {
                hit = sticker;
            } else {
                sticker.state = 32;
            }
        }
        PhotoEditorActivity.PosterSelectionListener callback = listener instanceof PhotoEditorActivity.PosterSelectionListener
                ? (PhotoEditorActivity.PosterSelectionListener) listener : null;
        // On empty space the selection is dropped and false is returned; neither the listener nor
        // forwardUpdate hears of it.
        if (hit == null) {
            selected = null;
            active = false;
            return false;
        }
        // Tapping the selected picture again lets it go and leaves previousSelected unchanged. Any
        // other hit becomes selected, and the old choice, possibly null, becomes the swap partner.
        if (hit == selected) {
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
        return 4;
    }

    @Override
    public int getTitleRes() {
        return R.string.editor_poster;
    }

    @Override
    public RenderRequest createRenderTask() {
        // Builds one Preview request of kind 1 per sticker, which loads its imageUri back into
        // that sticker; an empty poster gives an empty group.
        ProcessGroup<FilterResult> group = new ProcessGroup<>(ProcessType.Preview);
        for (ImageSticker sticker : stickers) {
            FilterResult request = new FilterResult(ProcessType.Preview, 1);
            request.uri = sticker.imageUri;
            request.target = sticker;
            group.add(request);
        }
        // With dirty lowered, applyTransform and applyBounds return false until setLayout raises
        // it again.
        dirty = false;
        return group;
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.getSaveCount();
        for (ImageSticker sticker : stickers) {
            sticker.draw(canvas);
            // Restoring to the starting save count after each sticker keeps a clip or transform it
            // leaves behind from reaching the next one. Overlays come in a second pass, so they
            // lie above every picture.
            canvas.restoreToCount(count);
        }
        for (ImageSticker sticker : stickers) {
            sticker.drawOverlay(canvas);
        }
    }

    @Override
    public boolean applyTransform(boolean cancelled, float tx, float ty, float sx, float sy, Matrix m, boolean first) {
        super.applyTransform(cancelled, tx, ty, sx, sy, m, first);
        return dirty;
    }

    @Override
    public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
        super.applyBounds(layoutBounds, canvasBounds, limitBounds, sizeChanged);
        // Every sticker gets the same full poster bounds. Each clip shape is stretched over them,
        // and the shape's path, given in poster size, marks the slot inside.
        for (ImageSticker sticker : stickers) {
            sticker.originMapViewBounds.set(layoutBounds);
            sticker.clipShape.setBounds(layoutBounds.left, layoutBounds.top, layoutBounds.right, layoutBounds.bottom, null);
        }
        return dirty;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return selectAt(e.getX(), e.getY());
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // The picture is pinned only when the listener is the activity's poster listener, which
        // then receives the long press.
        if (selected != null && listener instanceof PhotoEditorActivity.PosterSelectionListener) {
            selected.pinned = true;
            ((PhotoEditorActivity.PosterSelectionListener) listener).onLayerLongPress(e);
        }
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
        // A drag moves the picture only while the finger is inside it. The detector gives previous
        // minus current position, hence the subtraction: a finger moving 10 px right gives
        // distanceX -10 and translateX +10.
        if (selected == null || !selected.containsPoint(e2.getX(), e2.getY())) {
            return false;
        }
        selected.translateX -= distanceX;
        selected.translateY -= distanceY;
        selected.invalidateHost();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (selected == null) {
            return false;
        }
        // The same factor on both axes keeps the picture's aspect ratio.
        selected.applyScale(detector.getScaleFactor(), detector.getScaleFactor());
        selected.invalidateHost();
        return true;
    }

    @Override
    public void setLayerMode(int mode) {
        this.mode = mode;
        // Only mode 8 keeps the selected reference; sticker states and active stay as they are.
        if (mode != 8) {
            selected = null;
        }
    }

    @Override
    public int getLayerMode() {
        return mode;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes {LAYER: POSTER, PARAMS: {Layout: id}, ImageSticker: [...]}. The sticker array
        // sits beside PARAMS, not inside it, and Layout is -1 when no layout is set.
        writer.beginObject();
        writer.name("LAYER").value("POSTER");
        writer.name("PARAMS").beginObject();
        writer.name("Layout").value(layout != null ? layout.id : -1);
        writer.endObject();
        writer.name("ImageSticker").beginArray();
        for (ImageSticker sticker : stickers) {
            sticker.serialize(writer);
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
        // Swap mode ends even when the swap fails, so Swap has to be chosen again.
        swapMode = false;
        if (selected == null || previousSelected == null || selected == previousSelected) {
            android.widget.Toast.makeText(context, context.getText(R.string.editor_no_select), android.widget.Toast.LENGTH_SHORT).show();
            return false;
        }
        ImageSticker a = selected;
        ImageSticker b = previousSelected;
        Uri uriA = a.imageUri;
        a.imageUri = b.imageUri;
        b.imageUri = uriA;
        // After the exchange a.imageUri holds b's old uri, so both old uris are looked up. With
        // imageUris [u1, u2], a on u1 and b on u2, indexA is 0, indexB is 1 and the list becomes
        // [u2, u1]. If either uri is missing from the list, the list stays as it is.
        int indexA = imageUris.indexOf(uriA);
        int indexB = imageUris.indexOf(a.imageUri);
        if (indexA >= 0 && indexB >= 0) {
            java.util.Collections.swap(imageUris, indexA, indexB);
        }
        // the shown states change hands as they are (setBitmap would release the one the other takes)
        l8.Adjustment sourceA = a.currentSource;
        a.currentSource = b.currentSource;
        b.currentSource = sourceA;
        // Each picture takes its bitmap from its new source, and bitmapBounds is resized to that
        // bitmap before updateMatrix, since the two images can differ in size. A null source
        // leaves a null bitmap and the old matrix.
        for (ImageSticker cell : new ImageSticker[]{a, b}) {
            cell.bitmap = cell.currentSource != null ? cell.currentSource.bitmap : null;
            if (cell.bitmap != null) {
                cell.bitmapBounds = new RectF(0, 0, cell.bitmap.getWidth(), cell.bitmap.getHeight());
                cell.updateMatrix();
            }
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
        for (ImageSticker cell : stickers) {
            // The list is cleared first, so each request carries exactly the given filters, the
            // same ones for every picture.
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
        // Because missing sources are skipped, an index here can differ from the sticker's index
        // in stickers.
        for (ImageSticker cell : stickers) {
            if (cell.currentSource != null) {
                items.add(cell.currentSource);
            }
        }
        return items;
    }
}

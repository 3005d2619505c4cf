/*
 * Holds a collage: one ImageLayer cell per chosen image URI, each fitted to one cell shape of a
 * LayoutPage, and routes gestures, border settings, flips, filters and rendering to those cells.
 * setShape needs uris filled first; it either rebinds the existing cells to the new layout's
 * shapes or rebuilds the cell list in URI order, so elements, uris and the layout's shapes share
 * index order. Taps pick the topmost cell under the finger and keep both the current and the
 * previous pick, which swapSelected uses to exchange their images. Border sizes are kept here and
 * pushed to every cell's shape, after which refreshElements refits and redraws; applyBounds and
 * applyTransform rescale the borders when needsResize is set.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.ProcessType;

import l8.Adjustment;
import l8.Binder2;
import l8.BinderFactory;
import transform.FlipMode;
import i8.FilterResult;
import i8.ProcessGroup;
import editor.CropEditorView;
import filterparams.FilterParam;
import gesture.DragEvent;
import layout.BitmapShape;
import layout.LayoutPage;
import layout.ShapeElement;
import app.editor.FilterData;
import app.editor.SelectionListener;
import app.editor.ValueSlider;
import n8.RenderRequest;
import app.editor.sticker.ImageLayer;
import app.editor.config.Defaults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class CollageLayer extends BaseLayer implements ImageLayer.Listener, ValueSlider, FilterData {

  public Context context2;
  /**
   * Rotation of the selected cell captured in onDown; onRotate adds the gesture angle to it, so
   * rotation is measured from the start of the gesture.
   */
  public float touchBaseRotation = 0;
  /**
   * Set by setLayerMode; any value other than 8 drops the selection.
   */
  public int mode = 0;
  public LayoutPage<ShapeElement> shape;
  public List<ImageLayer> elements = new ArrayList<>();
  public ImageLayer selected;
  /**
   * The pick before the current one; swapSelected exchanges images between it and selected.
   */
  public ImageLayer previousSelected;
  public List<Uri> uris = new ArrayList<>();
  /**
   * When set, the next applyBounds, or applyTransform with cancelled true, scales the border sizes
   * by the bounds growth and then clears it.
   */
  public boolean needsResize = false;
  public SelectionListener listener;
  /**
   * swapSelected does nothing unless this is true; it is cleared after every swap attempt, when a
   * selected cell is tapped again, and by clearSelection.
   */
  public boolean swapMode = false;
  /**
   * Border sizes in pixels, first read from dimension resources, then changed by the slider
   * setters, by setShape for layout kind 2, and by the needsResize rescale.
   */
  public int outerBorderSize;
  public int innerBorderSize;
  public int filletBorderSize;
  public boolean editable = true;
  public int moveCount = 0;
  public int scaleCount = 0;
  public boolean flipped = false;
  /**
   * Time of the previous single tap; a new tap within 300 ms of it sets quickTap.
   */
  public long lastTapTime;
  public boolean quickTap = false;
  /**
   * Cleared by createRenderTask and returned by applyBounds and applyTransform.
   */
  public boolean dirty = true;
  /**
   * Bounds size recorded at the end of each layout pass; it is the divisor for the needsResize
   * border rescale.
   */
  public float layerWidth;
  public float layerHeight;

  public CollageLayer(Context context, CropEditorView editor) {
    super(context, editor);
    locked = true;
    context2 = context;
    outerBorderSize = context.getResources().getDimensionPixelSize(R.dimen.editor_outer_border_size);
    innerBorderSize = context.getResources().getDimensionPixelSize(R.dimen.editor_inner_border_size);
    filletBorderSize = context.getResources().getDimensionPixelSize(R.dimen.editor_fillet_border_size);
  }


  /**
   * Returns false as soon as any cell's view bounds are 50 pixels or less along the asked axis
   * (width when horizontal, height otherwise); a null or empty list gives true. A cell 50 wide
   * fails, 51 passes.
   */
  public boolean isAllAboveMinSize(boolean isHorizontal){
    if (elements != null)
    for (ImageLayer imageLayer : elements){
      if (isHorizontal){
        if ((imageLayer.viewBounds.right - imageLayer.viewBounds.left) <= 50){
          return false;
        }
      }else {
        if ((imageLayer.viewBounds.bottom - imageLayer.viewBounds.top) <= 50){
          return false;
        }
      }
    }
    return true;
  }

  public void setShape(LayoutPage<ShapeElement> s) {
    // Setting a layout with the same id as the current one changes nothing, so borders and cells
    // are kept.
    if (this.shape != null && this.shape.id == s.id) {
      return;
    }
    this.shape = s;
    editable = s.editable;
    // Layout kind 2 has no outer border; switching to another kind restores the resource default
    // only if the outer border was zeroed.
    if (this.shape.type == 2) outerBorderSize = 0;
    else if (outerBorderSize == 0 && context2 != null)
      outerBorderSize = context2.getResources().getDimensionPixelSize(R.dimen.editor_outer_border_size);
    // With no URIs no cells are built. Otherwise the layout must have exactly one shape per URI,
    // else InflateException.
    if (uris.size() > 0) {
      List<ShapeElement> ss = s.shapes;
      int n = uris.size();
      if (ss.size() != n) {
        throw new InflateException("deSerialize CollageLayer failed:[Shape.size != element.Size]");
      }
      // When bounds were already laid out and the cell count matches, the cells keep their images
      // and transforms and only get the new shapes and border sizes; otherwise all cells are
      // recreated from the URIs.
      if (boundsChanged && elements.size() == ss.size()) {///  如果已經有Element, Size又相等的情況。
        for (int i = 0; i < n; i++) {
          ImageLayer e = elements.get(i);
          ShapeElement se = ss.get(i);
          // The shape is reset before the sizes are set, so these border sizes are the ones it
          // keeps.
          se.reset();
          se.setOuterBorderSize(outerBorderSize);
          se.setInnerBorderSize(innerBorderSize);/// 內距
          se.setFilletBorderSize(filletBorderSize);
          ShapeElement s2 = ss.get(i);
          e.isRegular = s.editable;
          // Only a cell whose shape id differs is rebound; bitmap shapes get their handles
          // rebuilt, other shapes have none.
          if (e.shape == null || e.shape.getId() != s2.getId()) {
            e.shape = s2;
            if (e.shape instanceof BitmapShape) {
              ImageLayer.buildHandles(e.handles, (BitmapShape) e.shape, e.resources, e.iconSize);
            } else e.handles.clear();
            e.shape.attachTo(e);
            // Once the editor has laid out, the new shape is placed on the cell's last layout
            // bounds right away, and the image matrix is refit if a bitmap is loaded.
            if (e.editor != null && e.editor.boundsChanged) {
              e.shape.setBounds(e.originalBounds.left, e.originalBounds.top, e.originalBounds.right, e.originalBounds.bottom, null);
              e.viewBounds = e.shape.getBounds();
              if (e.bitmap != null) e.updateMatrix();
              e.updateHandles();
            }
          }
        }
        refreshElements();
      } else {
        // New cells carry only their URI; createRenderTask later loads each image by it.
        elements.clear();
        for (int i = 0; i < n; i++) {
          ShapeElement shape = ss.get(i);
          shape.reset();
          ImageLayer se = new ImageLayer(this, shape);
          se.imageUri = uris.get(i);
          elements.add(se);
        }
      }
    }
  }

  // Element state: 8 = selected, 32 = normal.
  private boolean selectAt(float x, float y) {
    // Walks cells from last to first, and draw paints them first to last, so the topmost cell wins
    // where they overlap; every other cell is set back to normal.
    boolean found = false;
    for (int i = elements.size() - 1; i >= 0; i--) {
      ImageLayer e = elements.get(i);
      if (!found) {
        found = e.shape.containsPoint(x, y);
        if (found) {
          // A quick second tap resets the cell's transform, reports it as unselected and drops the
          // selection, then returns at once, so the cells below keep their state.
          if (quickTap) {
            if (listener != null) {
              e.resetTransform();
              ((PhotoEditorActivity.LayerSelectionListener) listener).onElementSelected(e, false);
              if (selected != null) {
                selected.state = 32;
                selected = null;
              }
            }
            return found;
          } else {
            // Tapping a different cell moves the old pick into previousSelected and marks the new
            // one selected.
            if (selected != e) {///沒選中過
              if (previousSelected != selected) previousSelected = selected;
              selected = e;
              e.state = 8;
              if (listener != null)
                ((PhotoEditorActivity.LayerSelectionListener) listener).onElementSelected(e, true);
            } else {/////選中過
              // Tapping the already selected cell toggles it off and leaves swap mode.
              if (selected != null) {
                if (listener != null)
                  ((PhotoEditorActivity.LayerSelectionListener) listener).onElementSelected(selected, false);
              }
              selected = null;
              swapMode = false;
              e.state = 32;

            }
          }
        } else {
          e.state = 32;
        }
      } else {
        e.state = 32;
      }
    }
    return found;
  }


  /**
   * Swaps the images of the current and the previously selected element.
   * @return true if the images were swapped
   */
  public boolean swapSelected(BinderFactory bf) {
    // The toast appears only in swap mode when one of the two picks is missing.
    if (swapMode) {
      if (previousSelected != null && selected != null) {
        ImageLayer ss = selected;
        // Exchanges URI and loaded image between the two cells, then binds each cell through the
        // binder the factory gives for its new URI.
        Uri s = previousSelected.imageUri;
        Adjustment d = previousSelected.loadedImage;
        previousSelected.imageUri = ss.imageUri;
        previousSelected.setBitmap(ss.loadedImage);
        ss.imageUri = s;
        ss.setBitmap(d);
        Binder2 b1 = bf.getBinder(selected.imageUri);
        Binder2 b2 = bf.getBinder(previousSelected.imageUri);
        b1.bind(ss);
        b2.bind(previousSelected);
        int c1 = 0, c2 = 0;
        // Finds both URIs in uris and swaps them so the list keeps cell order; a URI not found
        // keeps index 0. With uris [a, b, c], picks on b and c give c1=2, c2=1, and the list
        // becomes [a, c, b].
        for (int i = 0; i < uris.size(); i++) {
          if (selected.imageUri.equals(uris.get(i))) c1 = i;
          if (previousSelected.imageUri.equals(uris.get(i))) c2 = i;
        }
        Collections.swap(uris, c1, c2);
        // The previous pick goes back to the normal border color.
        int color = context2.getResources().getColor(R.color.editor_color_bolder);
        previousSelected.strokeColor = color;
        previousSelected.invalidateEditor();
        previousSelected = null;
        swapMode = false;
        return true;
      }
      Toast.makeText(context2, context2.getText(R.string.editor_no_select), Toast.LENGTH_SHORT).show();
      swapMode = false;
    }
    return false;
  }

  @Override
  public int getType() {
    return 2;
  }

  /** The layout's kind (LayoutPage.type): the border panel shows the inner border for kind 1; kind 2 has no outer border. */
  public int getBorderType() {
    return shape != null ? shape.type : 0;
  }

  @Override
  public int getTitleRes() {
    return R.string.editor_collage;
  }

  @Override
  public RenderRequest createRenderTask() {
    // One preview result per cell, each loading that cell's URI into it; clearing dirty makes
    // later layout passes return false while it stays cleared.
    ProcessGroup g = new ProcessGroup(ProcessType.Preview);
    for (ImageLayer elem : elements) {
      FilterResult t = new FilterResult(ProcessType.Preview, 1);
      t.uri = elem.imageUri;
      t.target = elem;
      g.add(t);
    }
    dirty = false;
    return g;
  }

  @Override
  public void draw(Canvas canvas) {
    // All cell images are drawn before any overlay, so no image covers a neighbour's overlay;
    // restoring to the entry save count undoes any saves a cell left open.
    int state = canvas.getSaveCount();
    for (ImageLayer elem : elements) {
      elem.draw(canvas);
    }
    for (ImageLayer elem : elements) {
      elem.drawOverlay(canvas);
    }
    canvas.restoreToCount(state);
  }

  @Override
  public void drawOverlay(Canvas canvas) {
    for (ImageLayer elem : elements) {
      elem.drawContent(canvas);
    }
  }



  @Override
  public boolean onDown(MotionEvent e) {
    // Records the start angle for onRotate and forwards the press to the selected cell; false lets
    // gesture handling continue.
    if (selected != null) {
      touchBaseRotation = selected.degree;
      locked = true;
      selected.onTouchEvent(e);
    }
    return false;
  }

  @Override
  public boolean onTouchEventHandled(MotionEvent e) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // Taps at 1000 ms and 1250 ms make the second a quick tap (250 ≤ 300); at 1000 and 1400 it is
    // not. The time is stored after selectAt has used the flag.
    if (System.currentTimeMillis() - lastTapTime > 300) {
      quickTap = false;
    } else {
      quickTap = true;
    }
    float x = e.getX();
    float y = e.getY();
    boolean r = selectAt(x, y);
    lastTapTime = System.currentTimeMillis();
    return r;
  }


  @Override
  public void onLongPress(MotionEvent e) {
    float x = e.getX();
    float y = e.getY();
    // Needs a listener and a selection. The selected cell is pinned; a press outside it first
    // moves the selection with selectAt, then the long press is reported either way.
    if (listener != null && selected != null) {
      selected.pinned = true;
      if (selected.containsPoint(x, y)) {
        ((PhotoEditorActivity.LayerSelectionListener) listener).onElementLongPress(e);
      } else {
        selectAt(x, y);
        ((PhotoEditorActivity.LayerSelectionListener) listener).onElementLongPress(e);
      }
    }
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    if (selected != null) {
      // The same factor on both axes keeps the image's aspect ratio.
      float scre = detector.getScaleFactor();
      selected.scaleBy(scre, scre);
      return true;
    }
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    if (selected != null) {
      // Pans only while the finger is inside the selected cell; the distances are previous minus
      // current position, so they are negated to follow the finger.
      if (selected.containsPoint(e2.getX(), e2.getY())) {
        selected.dirty = true;
        selected.translateX += -distanceX;
        selected.translateY += -distanceY;
      } else {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    // Always consumes the event, even with no selection.
    if (selected != null) {
      selected.onTouchEvent(e);
    }
    return true;
  }

  @Override
  public boolean onRotate(DragEvent e) {
    if (selected != null) {
      // A cell at 30 degrees on press, turned by 15, is set to 45.
      float degree = touchBaseRotation + e.getAngle();
      selected.setDegree(degree);
      return true;
    }
    return false;
  }

  @Override
  public void dispatchTouch(MotionEvent e) {

  }

  @Override
  public boolean applyTransform(boolean cancelled, float tx, float ty, float sx, float sy, Matrix m, boolean first) {
    // Border work runs only when cancelled is true: pending rescale, sizes pushed to each cell,
    // new size recorded.
    super.applyTransform(cancelled, tx, ty, sx, sy, m, first);
    if (cancelled) {
      if (needsResize) {
        needsResize = false;
        if (outerBorderSize > 0 || innerBorderSize > 0) {
          // Bounds going from 500x400 to 1000x600 give max(2, 1.5) = 2, so a 10 pixel outer border
          // becomes 20.
          float scale = Math.max(getBoundsWidth() / layerWidth, getBoundsHeight() / layerHeight);
          outerBorderSize *= scale;
          innerBorderSize *= scale;
          filletBorderSize *= scale;
        }
      }
      for (ImageLayer elem : elements) {
        elem.setMax(outerBorderSize);
        elem.setMin(innerBorderSize);
        elem.setProgress(filletBorderSize);
      }
      layerWidth = getBoundsWidth();
      layerHeight = getBoundsHeight();
    }
    return dirty;
  }

  @Override
  public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
    super.applyBounds(layoutBounds, canvasBounds, limitBounds, sizeChanged);

    // Same pending rescale as in applyTransform, against the size recorded by the last layout
    // pass.
    if (needsResize) {
      needsResize = false;
      if (outerBorderSize > 0 || innerBorderSize > 0) {
        float scale = Math.max(getBoundsWidth() / layerWidth, getBoundsHeight() / layerHeight);
        outerBorderSize *= scale;
        innerBorderSize *= scale;
        filletBorderSize *= scale;
      }
    }
    for (ImageLayer elem : elements) {
      elem.setMax(outerBorderSize);
      elem.setMin(innerBorderSize);/// 內距
      elem.setProgress(filletBorderSize);
      Matrix mm = null;
      boolean needsRefit = elem.needsRefit;
      // Scale the shape from its previous bounds unless it still has the default bounds.
      if (needsRefit || !Defaults.DEFAULT_RECT.equals(elem.originalBounds)) {
        float scaleX = 1, scaleY = 1;
        // The shape is scaled by new over old bounds: old bounds 400 wide, layout 800 wide gives
        // scaleX 2, and the matrix lets setBounds scale the shape's existing geometry.
        scaleX = layoutBounds.width() / elem.originalBounds.width();
        scaleY = layoutBounds.height() / elem.originalBounds.height();
        mm = new Matrix();
        mm.postScale(scaleX, scaleY);
      }
      // Stored as the base for the next pass's scale and for setShape's placement of a new shape.
      elem.originalBounds.set(layoutBounds);
      elem.shape.setBounds(layoutBounds.left, layoutBounds.top, layoutBounds.right, layoutBounds.bottom, mm);
      elem.viewBounds = elem.shape.getBounds();
      if (elem.bitmap != null) {
        elem.updateMatrix();
      }
      elem.updateHandles();

    }
    layerWidth = getBoundsWidth();
    layerHeight = getBoundsHeight();
    return dirty;
  }


  @Override
  public void serialize(JsonWriter writer) throws IOException {
    // Writes one object: the LAYER tag, PARAMS with size and border widths, the layout from
    // shape.serialize, then one entry per cell in order; shape must be set.
    writer.beginObject();
    writer.name("LAYER").value("COLLAGE");

    writer.name("PARAMS").beginObject();
    writer.name("LayerWidth").value(layerWidth);
    writer.name("LayerHeight").value(layerHeight);
    writer.name("InnerBorderWidth").value(innerBorderSize);
    writer.name("OuterBorderWidth").value(outerBorderSize);
    writer.name("FilletBorderWidth").value(filletBorderSize);
    writer.endObject();

    shape.serialize(writer);

    writer.name("ShapeElement").beginArray();
    for (ImageLayer elem : elements) {
      elem.serialize(writer);
    }
    writer.endArray();

    writer.endObject();
  }


  @Override
  public void setLayerMode(int mode) {
    this.mode = mode;
    // The cells' selected state is left as it is.
    if (mode != 8) {
      selected = null;
    }
  }

  @Override
  public int getLayerMode() {
    return mode;
  }

  public void setFlipMode(FlipMode rotateMode) {
    // Without a selection nothing changes. NONE gives flips (1, 1), HORIZONTAL (-1, 1), VERTICAL
    // (1, -1), BOTH (-1, -1); anchorMode also takes the flip mode.
    if (selected != null) {
      selected.anchorMode = rotateMode;
      switch (rotateMode) {
        case NONE:
          selected.flipX = 1;
          selected.flipY = 1;
          break;
        case HORIZONTAL:
          selected.flipX = -1;
          selected.flipY = 1;
          break;
        case VERTICAL:
          selected.flipX = 1;
          selected.flipY = -1;
          break;
        case BOTH:
          selected.flipX = -1;
          selected.flipY = -1;
          break;
      }
      selected.updateMatrix();
      refreshElements();
    }
  }


  @Override
  public List<Uri> getUris() {
    return uris;
  }

  @Override
  public void setMin(int innerBorderSize) {
    // The slider's min value carries the inner border; cells without a shape are skipped, then all
    // are refit.
    this.innerBorderSize = innerBorderSize;
    for (ImageLayer elem : elements) {
      if (elem.shape != null)
        elem.shape.setInnerBorderSize(innerBorderSize);/// 內距
    }
    refreshElements();
  }

  @Override
  public void setMax(int outerBorderSize) {
    // The slider's max value carries the outer border.
    this.outerBorderSize = outerBorderSize;
    for (ImageLayer elem : elements) {
      if (elem.shape != null)
        elem.shape.setOuterBorderSize(outerBorderSize);
    }
    refreshElements();
  }

  @Override
  public void setProgress(int filletBorderSize) {
    // The slider's progress carries the fillet, which is set on each cell rather than on its
    // shape.
    this.filletBorderSize = filletBorderSize;
    for (ImageLayer elem : elements) {
      elem.fillet = filletBorderSize;
      elem.invalidateEditor();
    }
    refreshElements();
  }

  @Override
  public int getProgress() {
    // Returns the layout kind, as getBorderType does, not the fillet size.
    return shape != null ? shape.type : 0;
  }


  @Override
  public List<FilterResult> buildFilters(List<androidx.core.util.Pair<Class<? extends ImageFilter>, ? extends FilterParam>> input, boolean finalResults) {
    // One preview result per cell, each with its own copy of the same filter list.
    List<FilterResult> results = new ArrayList<>();
    for (ImageLayer elem : elements) {
      FilterResult r = new FilterResult(ProcessType.Preview, 2);
      r.uri = elem.imageUri;
      r.filters.clear();
      r.filters.addAll(input);
      r.target = elem;
      results.add(r);
    }
    return results;
  }

  @Override
  public List<Adjustment> getFilterItems() {
    List<Adjustment> uris = new ArrayList<>();
    for (ImageLayer elem : elements) {
      Adjustment item = elem.loadedImage;
      if (item != null)
        uris.add(item);
    }
    return uris;
  }


  public void clearSelection() {
    // selected is cleared only if some cell was in the selected state; swap mode always ends.
    if (elements != null) {
      for (ImageLayer elem : elements) {
        if (elem.state == 8) {
          elem.state = 32;
          elem.invalidateEditor();
          selected = null;
        }
      }
    }
    swapMode = false;
  }


  /**
   * Applies the loaded images and restores each element's saved transform.
   */
  public void restoreBitmaps() {
    // Cells without a loaded image are skipped; if the loaded image holds no bitmap the cell is
    // only redrawn.
    for (ImageLayer elem : elements) {
      Adjustment d = elem.loadedImage;
      if (d == null) {
        continue;
      }
      elem.bitmap = d.bitmap;
      if (elem.bitmap != null) {
        elem.bitmapBounds = new RectF(0, 0, (float) elem.bitmap.getWidth(), (float) elem.bitmap.getHeight());
        // The saved transform and fit mode are copied back before the matrix is rebuilt from them.
        elem.degree = elem.savedDegree;
        elem.translateX = elem.savedTranslateX;
        elem.translateY = elem.savedTranslateY;
        elem.flipX = elem.savedFlipX;
        elem.flipY = elem.savedFlipY;
        elem.scaleX = elem.savedScaleX;
        elem.scaleY = elem.savedScaleY;
        elem.anchorMode = elem.fitMode;
        elem.updateMatrix();
      }
      elem.invalidateEditor();
    }
  }

  /** Refits every cell to its shape (after a border or flip change) and redraws. */
  public void refreshElements() {
    for (ImageLayer elem : elements) {
      if (elem.shape != null) elem.onShapeChanged(elem.shape);
    }
    forwardUpdate();
  }

  /**
   * Rebuilds every cell's shape after a line was dragged; true while no cell has become too thin
   * along the drag (horizontal: width), so that the editor redraws.
   */
  public boolean refreshLayout(boolean horizontal) {
    for (ImageLayer elem : elements) {
      if (elem.shape != null) elem.shape.update();
    }
    return isAllAboveMinSize(horizontal);
  }

  /** The operate panel closed: no cell stays selected. */
  public void reset() {
    clearSelection();
    forwardUpdate();
  }

}

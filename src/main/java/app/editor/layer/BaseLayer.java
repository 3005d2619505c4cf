/*
 * Base for editor layers that holds a layer's bounds, a lock flag and a flag that records bound
 * changes. applyTransform and applyBounds both rewrite bounds, raise boundsChanged and return
 * false. Gesture, scale and overlay hooks pass this layer to EditorItemDefaults, and forwardUpdate
 * asks the parent view to redraw.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import app.editor.base.EditorItem;
import editor.EditorItemDefaults;
import app.editor.config.Defaults;
import gesture.DragEvent;
import n8.RenderRequest;
import editor.CropEditorView;

public abstract class BaseLayer<FirstReq extends RenderRequest, Req>
        extends EditorItem<FirstReq, Req> {
  public final Context context;
  public final CropEditorView parent;
  /**
   * Starts as a copy of the default rectangle, so editing it never alters Defaults.DEFAULT_RECT.
   */
  public RectF bounds = new RectF(Defaults.DEFAULT_RECT);
  public boolean locked = false;
  /**
   * Set to true whenever bounds are rewritten; nothing in this class clears it.
   */
  public boolean boundsChanged;

  public BaseLayer(Context context, CropEditorView parent) {
    this.context = context;
    this.parent = parent;
    boundsChanged = false;
  }

  @Override
  public String getTitle() {
    int res = getTitleRes();
    // A resource id of 0 means no title, which gives an empty string instead of a resource lookup.
    return res == 0 ? "" : context.getString(res);
  }

  @Override
  public void forwardUpdate() {
    if (parent != null) parent.invalidateEditor();
  }

  @Override
  public final boolean isLocked() {
    return locked;
  }

  @Override
  public boolean applyTransform(boolean ub, float left, float top, float right, float bottom, Matrix start, boolean actions) {
    // Bounds change only when ub is true; start and actions are not used here.
    if (ub) {
      bounds.set(left, top, right, bottom);
      boundsChanged = true;
    }
    return false;
  }

  public float getBoundsHeight() {
    return bounds.height();
  }

  public float getBoundsWidth() {
    return bounds.width();
  }

  @Override
  public boolean applyBounds(RectF dest, RectF src, RectF canvas, boolean reset) {
    // The equality check keeps boundsChanged from being raised when the same rectangle is applied
    // again.
    if (!bounds.equals(dest)) {
      bounds.set(dest);
      boundsChanged = true;
    }
    return false;
  }

  @Override
  public boolean isCancelable() {
    return false;
  }

  @Override
  public void onActionBegin(DragEvent event) {
    EditorItemDefaults.onActionBegin(this, event);
  }

  @Override
  public boolean onActionStarted(DragEvent event) {
    return EditorItemDefaults.onActionStarted(this, event);
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return EditorItemDefaults.onScaleBegin(this, detector);
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    EditorItemDefaults.onScaleEnd(this, detector);
  }

  @Override
  public void drawOverlay(Canvas canvas) {
    EditorItemDefaults.drawOverlay(this, canvas);
  }
}

/*
 * Holds cut-out views as this editor context's targets and reports through applyTransform or
 * applyBounds, once only, whether a render is wanted. Whichever of the two runs first returns true
 * only when the layer is enabled and has targets; every later call returns false. It builds no
 * render task, serializes its targets when there are any, and reset clears every cut-out's state
 * and the selection.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;

import element.EditableLayer;
import app.editor.base.LayerContext;
import gesture.DragEvent;
import n8.RenderRequest;
import app.editor.sticker.CutoutView2;
import app.editor.sticker.DrawableElement;
import app.editor.sticker.StickerItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class CutoutLayer extends EditorContext<CutoutView2, List<Object>> implements EditableLayer {
  public boolean enabled = true;
  public List<CutoutView2> elements = new ArrayList<>();
  /**
   * Set by the first layout pass, so only that pass can ask for a render.
   */
  public boolean initialized = false;

  public CutoutLayer(Context context, LayerContext layer) {
    super(context, layer);
    context.getAssets();
  }

  @Override
  public boolean applyTransform(boolean cancelled, float tx, float ty, float sx, float sy, Matrix m, boolean first) {
    super.applyTransform(cancelled, tx, ty, sx, sy, m, first);
    if (!initialized) {
      initialized = true;
      return enabled && targets.size() > 0;
    }
    return false;
  }

  @Override
  public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
    super.applyBounds(layoutBounds, canvasBounds, limitBounds, sizeChanged);
    if (!initialized) {
      initialized = true;
      return enabled && targets.size() > 0;
    }
    return false;
  }

  @Override
  public int getTitleRes() {
    return R.string.editor_cutout;
  }

  @Override
  public void release() {

  }

  @Override
  public void setBitmap(Object d) {
    Drawable dd = (Drawable) d;
  }

  @Override
  public RenderRequest createRenderTask() {
    return null;
  }


  public interface Marker {
  }

  @Override
  public void dispatchTouch(MotionEvent e) {
    // Before a touch reaches the cut-outs, each one that is a StickerItem resets its gesture
    // tracking with the event.
    List<CutoutView2> targets = this.targets;
    if (targets != null) {
      for (DrawableElement elem : targets) {
        if (elem instanceof StickerItem) {
          ((StickerItem) elem).resetGesture(e);
        }
      }
    }
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }

  @Override
  public boolean onTouchEventHandled(MotionEvent e) {
    return false;
  }

  @Override
  public void serialize(JsonWriter writer) throws IOException {
    // Writes nothing when there are no targets; the entries go under the DualExposureElement key.
    if (targets.size() > 0) {
      writer.beginObject();
      writer.name("LAYER").value("CutoutLayer");
      writer.name("DualExposureElement").beginArray();
      for (CutoutView2 item : targets) {
        item.serialize(writer);
      }
      writer.endArray();
      writer.endObject();
    }
  }

  @Override
  public void drawForeground(Canvas canvas) {
  }


  @Override
  public boolean onRotate(DragEvent e) {
    return false;
  }

  /** The operate panel closed: no cut-out stays selected or shows its frame. */
  public void reset() {
    // State 0 for every view, then a redraw so no frame remains.
    for (CutoutView2 view : targets) {
      view.setState(0);
    }
    selected = null;
    requestRender();
  }
}

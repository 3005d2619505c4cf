/*
 * Manages dual-exposure elements as this editor context's targets and turns them into one render
 * task with an image loader per element, sized to the layer bounds. As in the cut-out layer, the
 * first applyTransform or applyBounds call returns true only when the layer is enabled and has
 * targets, and later calls return false. Building the task clears enabled. Dual mode turns off
 * fitting to bounds, which starts on. It consumes single taps, does not rotate, and serializes its
 * targets when there are any.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.fenvaro.photos.imageprocs.ProcessType;

import i8.ExtendTask;
import app.editor.base.LayerContext;
import gesture.DragEvent;
import editor.sticker.EditorSticker;
import editor.sticker.StickerImageLoader;
import n8.RenderRequest;
import app.editor.sticker.DrawableElement;
import app.editor.sticker.DualExposureElement;
import app.editor.sticker.StickerItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class DualExposureLayer extends EditorContext<DualExposureElement, List<StickerImageLoader>> {
  public boolean enabled = true;
  /**
   * Set by the first layout pass, so only that pass can ask for a render.
   */
  public boolean processed = false;

  public final List<EditorSticker> items = new ArrayList<>();

  public DualExposureLayer(Context context, LayerContext layer) {
    super(context, layer);
    context.getAssets();
    fitToBounds = true;
  }

  @Override
  public RenderRequest createRenderTask() {
    // Clearing enabled makes a first layout pass that has not run yet return false.
    enabled = false;
    ExtendTask renderTask = new ExtendTask(ProcessType.Extend, null);
    // One loader per element, sized to the layer bounds truncated to int: a width of 1080.7
    // becomes 1080.
    for (DualExposureElement item : this.targets) {
      StickerImageLoader element = new StickerImageLoader(this.context, item.stickerData);
      int width = (int) bounds.width();
      int height = (int) bounds.height();
      element.width = width;
      element.height = height;
      element.element = item;
      renderTask.add(element);
    }
    return renderTask;
  }

  @Override
  public boolean applyTransform(boolean cancelled, float tx, float ty, float sx, float sy, Matrix m, boolean first) {
    super.applyTransform(cancelled, tx, ty, sx, sy, m, first);
    if (!processed) {
      processed = true;
      return enabled && targets.size() > 0;
    }
    return false;
  }

  @Override
  public boolean applyBounds(RectF layoutBounds, RectF canvasBounds, RectF limitBounds, boolean sizeChanged) {
    super.applyBounds(layoutBounds, canvasBounds, limitBounds, sizeChanged);
    if (!processed) {
      processed = true;
      return enabled && targets.size() > 0;
    }
    return false;
  }

  @Override
  public int getTitleRes() {
    return R.string.editor_dual_exposure;
  }

  public interface Marker {
  }

  /** The editor that holds this layer, handed in when the panel adds it. */
  public host.LayerCallback layerCallback;

  public void setLayerCallback(host.LayerCallback callback) {
    layerCallback = callback;
  }

  /**
   * Dual mode turns off fitting to bounds; leaving it turns fitting back on.
   */
  public void setDualMode(boolean mode) {
    if (mode){
      fitToBounds = false;
    }else {
      fitToBounds = true;
    }
    this.dualMode = mode;
  }

  @Override
  public void dispatchTouch(MotionEvent e) {
    // Before a touch reaches the elements, each one that is a StickerItem resets its gesture
    // tracking with the event.
    List<DualExposureElement> targets = this.targets;
    if (targets != null) {
      for (DrawableElement elem : targets) {
        if (elem instanceof StickerItem) {
          ((StickerItem) elem).resetGesture(e);
        }
      }
    }
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // Every single tap is consumed.
    return true;
  }

  @Override
  public boolean onTouchEventHandled(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onRotate(DragEvent e) {
    return false;
  }


  @Override
  public void serialize(JsonWriter writer) throws IOException {
    // Writes nothing when there are no targets; otherwise a tagged object with one entry per
    // element.
    if (targets.size() > 0) {
      writer.beginObject();
      writer.name("LAYER").value("DualExposureLayer");
      writer.name("DualExposureElement").beginArray();
      for (DualExposureElement item : targets) {
        item.serialize(writer);
      }
      writer.endArray();
      writer.endObject();
    }
  }

  @Override
  public void drawForeground(Canvas canvas) {
  }
}

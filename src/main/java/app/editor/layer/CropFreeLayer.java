/*
 * A layer with no behaviour of its own: it takes no touch, draws no foreground, writes nothing
 * when serialized and offers no render task, supplying only its title string to the editor.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.JsonWriter;
import android.view.MotionEvent;

import n8.RenderRequest;
import app.editor.sticker.BlankElement;
import app.editor.base.LayerContext;
import videoeditor.trimmer.videoeffects.glitch.R;

public class CropFreeLayer extends EditorContext<BlankElement, Void> {

    public CropFreeLayer(Context context, LayerContext layerComponent) {
        super(context, layerComponent);
    }

    @Override
    public int getTitleRes() {
        return R.string.imgprocs_cropFree;
    }

    @Override
    public RenderRequest createRenderTask() {
        // Returns null, so callers must handle a layer that has nothing to render.
        return null;
    }

    @Override
    public void serialize(JsonWriter writer) {
    }

    @Override
    public boolean onTouchStart(MotionEvent ev) {

        return false;
    }

    @Override
    public void onTouchEnd(MotionEvent ev) {

    }

    @Override
    public void drawForeground(Canvas canvas) {

    }

}

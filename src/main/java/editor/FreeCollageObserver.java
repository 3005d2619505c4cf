/*
 * Builds the free-form collage when splicing effects arrive. The effect at key 0 drives a new
 * splicing layer that gets one image element per selected image, and that layer is added to the
 * editor model. The background layer is then pointed at a default asset image, or at the
 * activity's pending path on the first load. If no background layer exists yet, one is created,
 * added and selected. The request this returns is passed to the activity's output listener. Unlike
 * the other layout observers, this one hides the progress bar even when the data is empty.
 */
package editor;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imageprocs.ProcessType;

import androidx.collection.SparseArrayCompat;
import app.cutout.CutoutEditor;
import splicing.EffectSplicer;
import model.PendingTransform;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.sticker.ImageElement;

import java.util.ArrayList;
import java.util.List;

public class FreeCollageObserver implements Observer {
    public final PhotoEditorActivity activity;

    public FreeCollageObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        final SparseArrayCompat data = (SparseArrayCompat) o;
        if (data != null && data.size() > 0) {
            final EffectSplicer effect = (EffectSplicer) data.get(0);
            // The whole array is kept on the activity; only the first effect is used here.
            activity.layoutSource = data;
            activity.freeSplicingLayer = new FreeSplicingLayer(activity.getApplicationContext(), activity.bitmapSource);
            activity.freeSplicingLayer.setTouchListener(activity.touchListener);
            final FreeSplicingLayer splicingLayer = activity.freeSplicingLayer;
            splicingLayer.uris.clear();
            splicingLayer.uris.addAll(activity.imageUris);
            splicingLayer.splicer = effect;
            final List<Uri> uris = splicingLayer.uris;
            if (uris != null && uris.size() > 0 && effect != null) {
                // one element per image when the effect provides a matching count
                final List<PendingTransform> infos = effect.transforms;
                // If the transform count does not match the image count, for example 2 transforms
                // for 3 images, the layer is still added but has no elements, and nothing is
                // thrown.
                if (infos != null && splicingLayer.uris.size() == infos.size()) {
                    for (int i = 0; i < splicingLayer.uris.size(); i++) {
                        final PendingTransform info = infos.get(i);
                        // The position is written back into the transform so each element's index
                        // matches its URI's place in the list.
                        info.index = i;
                        final Uri uri = splicingLayer.uris.get(i);
                        final ImageElement element = new ImageElement(splicingLayer, info);
                        element.imageUri = uri;
                        element.index = info.index;
                        // Each element is put into two lists, and its state is set before each
                        // add: 0 before it joins layers, 16 before it joins targets.
                        element.setState(0);
                        element.hidden = false;
                        splicingLayer.layers.add(element);
                        element.setState(16);
                        splicingLayer.targets.add(element);
                        if (splicingLayer.previewMode) {
                            final ProcessType mode = ProcessType.Preview;
                            new ArrayList<>();
                        }
                    }
                }
            }
            activity.editorModel.addItem(activity.freeSplicingLayer);

            // The default asset is replaced only while layoutInitLoad is set and a pending path
            // exists. The flag is then cleared, so later emissions fall back to the default.
            String path = "file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png";
            if (activity.layoutInitLoad && !TextUtils.isEmpty(activity.pendingPath)) {
                path = activity.pendingPath;
                activity.layoutInitLoad = false;
            }

            CutoutEditor layer = null;
            // An existing background layer is only reconfigured and is not added to the model
            // again. A new one is added and then item 0 is selected.
            if (activity.freeBackgroundLayer != null) {
                final FreeBackgroundLayer selection = activity.freeBackgroundLayer;
                selection.setShowColor(false);
                selection.customImage = false;
                selection.path = path;
                selection.mode = 1;
                layer = selection.createPathRequest(path);
            } else {
                activity.freeBackgroundLayer = new FreeBackgroundLayer(activity, activity.bitmapSource);
                activity.freeBackgroundLayer.setShowColor(false);
                activity.freeBackgroundLayer.customImage = false;
                activity.freeBackgroundLayer.path = path;
                activity.freeBackgroundLayer.mode = 1;
                layer = activity.freeBackgroundLayer.createPathRequest(path);
                activity.editorModel.addItem(activity.freeBackgroundLayer);
                activity.editorModel.select(0);
            }
            activity.setOutputListener(layer);
        }
        // This runs outside the data check, so it also runs for null or empty data.
        activity.progressBar.setVisibility(View.GONE);
    }
}

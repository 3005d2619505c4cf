/*
 * Turns a non-empty array of layout pages into the editor's collage layer when the observed data
 * changes. The first page gives the cell shapes, and each image URI on the activity becomes one
 * image layer bound to the shape at the same position. The finished layer gets the activity's
 * listener, is added to the editor model, and the progress bar is hidden. Null or empty data does
 * nothing, so the progress bar stays visible.
 */
package editor;

import android.view.InflateException;
import android.view.View;

import androidx.lifecycle.Observer;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import layout.ShapeElement;
import layout.LayoutPage;
import androidx.collection.SparseArrayCompat;
import app.editor.layer.CollageLayer;
import app.editor.sticker.ImageLayer;

import java.util.List;

public class CollageSelectObserver implements Observer {

    public final PhotoEditorActivity activity;

    public CollageSelectObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        // All pages are kept on the activity, but only the page at key 0 builds the layer.
        final SparseArrayCompat shapePages = (SparseArrayCompat) o;
        if (shapePages != null && shapePages.size() > 0) {
            activity.pages = shapePages;
            final LayoutPage page = (LayoutPage) shapePages.get(0);

            // Each emission builds a fresh layer and overwrites the activity's reference to the
            // previous one.
            activity.collageLayer = new CollageLayer(activity, activity.bitmapSource);
            activity.collageLayer.setShape(page);
            final CollageLayer layer = activity.collageLayer;
            layer.uris.clear();
            // The loop count comes from this copied list, so the URIs must be copied before the
            // shapes are matched.
            layer.uris.addAll(activity.imageUris);
            final LayoutPage current = layer.shape;
            if (current != null) {
                // one image layer per image, matched to the page's shapes
                final List shapes = current.shapes;
                final int count = layer.uris.size();
                // A count mismatch, for example 3 images against a 4-shape page, throws before any
                // element is added, so the layer never reaches the editor model.
                if (shapes.size() != count) {
                    throw new InflateException("deSerialize CollageLayer failed:[Shape.size != element.Size]");
                }
                for (int i = 0; i < count; i++) {
                    final ShapeElement shape = (ShapeElement) shapes.get(i);
                    shape.reset();
                    final ImageLayer element = new ImageLayer(layer, shape);
                    element.imageUri = layer.uris.get(i);
                    layer.elements.add(element);
                }
            }
            activity.collageLayer.listener = activity.stickerListener3;
            // the layer being edited: its picked cell shows its outline (and handles)
            activity.collageLayer.setLayerMode(8);
            activity.editorModel.addItem(activity.collageLayer);
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}

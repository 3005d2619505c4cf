/*
 * Sets up the splicing layout when layout templates arrive. The template at key 0 becomes the
 * current category and sets the editor's aspect ratio. On the first emission only, it builds the
 * image overlay, giving each image a layer tied to the template shape at its position and, when
 * the template has cells and the overlay is unlocked, to the matching cell's outline and offsets.
 * Each non-empty emission then starts the text tool with an asset path chosen by image count and
 * restyles an existing splicing layer from the template. If a fragment manager and a category
 * fragment both exist, it also shows a new splicing cover fragment carrying the current state. The
 * pending path is cleared at the end.
 */
package editor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import androidx.collection.SparseArrayCompat;
import layer.SplicingLayer;
import app.editor.layer.ImageOverlay;
import template.LayoutTemplate;
import template.SplicingImage;
import splicing.SplicingShape;
import app.editor.sticker.ImageLayer2;
import app.editor.ui2.SplicingCoverFragment;

import java.util.List;
import java.util.Objects;

import videoeditor.trimmer.videoeffects.glitch.R;

public class SplicingSelectObserver implements Observer {

    public final PhotoEditorActivity activity;

    public SplicingSelectObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        final SparseArrayCompat categoryList = (SparseArrayCompat) o;
        if (categoryList != null && categoryList.size() > 0) {
            activity.templateList = categoryList;
            final LayoutTemplate category = (LayoutTemplate) categoryList.get(0);
            activity.currentCategory = category;
            final int width = category.layoutWidth;
            // The ratio is layoutWidth over parentHeight; for example, 1080 and 1440 give 0.75.
            final int height = category.parentHeight;
            if (activity.editorView != null) {
                activity.editorView.setRadio(width * 1.0f / height);
            }

            // A later emission keeps the existing overlay and its layers, even when the first
            // template has changed.
            if (activity.imageOverlay == null) {
                activity.imageOverlay = new ImageOverlay(activity, activity.bitmapSource);
                activity.imageOverlay.setTemplate(category, false);
                final ImageOverlay overlay = activity.imageOverlay;
                overlay.imageUris.clear();
                overlay.imageUris.addAll(activity.imageUris);
                final LayoutTemplate template = overlay.template;
                if (template != null) {
                    // one layer per image, matched to the template's shapes and cells
                    final List shapes = template.shapes;
                    final List<SplicingImage> cells = template.images;
                    final int count = overlay.imageUris.size();
                    // A mismatch between shape count and image count throws before any layer is
                    // added, so the overlay never reaches the editor model.
                    if (shapes.size() != count) {
                        throw new InflateException("deSerialize SplicingHelper failed:[Shape.size != element.Size]");
                    }
                    for (int i = 0; i < count; i++) {
                        final SplicingShape shape = (SplicingShape) shapes.get(i);
                        Objects.requireNonNull(shape);
                        final ImageLayer2 layer = new ImageLayer2(overlay, shape);
                        // Cell data is used only when the template has cells and the overlay is
                        // unlocked; otherwise the layer is marked as having no cell.
                        if (cells != null && !overlay.locked && cells.size() > 0) {
                            final SplicingImage cell = cells.get(i);
                            layer.setOutline(cell);
                            // The cell's y becomes the layer's offset and is kept in a local for
                            // the last-cell check below.
                            final float offset = layer.offset = cell.y;
                            final LayoutTemplate current = overlay.template;
                            layer.spacing = cell.paddingTop;
                            layer.templateWidth = current.layoutWidth;
                            // Only the layer matching the last cell records the overlay's end
                            // values. For example, with 3 cells, i equal to 2 sets lastOffset to
                            // that cell's y and endOffset to the template's bottomHeight.
                            if (i == cells.size() - 1) {
                                overlay.lastOffset = offset;
                                overlay.endOffset = overlay.template.bottomHeight;
                            }
                        } else {
                            layer.hasCell = false;
                        }
                        layer.imageUri = overlay.imageUris.get(i);
                        layer.locked = overlay.locked;
                        // The layer's index equals its position in both imageUris and the
                        // overlay's layers list.
                        layer.index = i;
                        overlay.layers.add(layer);
                    }
                }
                activity.imageOverlay.listener = activity.maskListener;
                // the layer being edited: its picked picture shows its outline, as a collage cell
                activity.imageOverlay.setLayerMode(8);
                activity.editorModel.addItem(activity.imageOverlay);
            }
            final int size = activity.imageUris.size();
            // The path follows the image count: for 3 images the folder is splicingCollage3 and
            // the file is splicing_3_1.webp.
            final String path = "file:///android_asset/editor_splicings/splicingCollage" + size + "/highRes/splicing_" + size + "_1.webp";
            PhotoEditorActivity.startTextTool(activity, path, width, height, category);
            if (activity.splicingLayer != null) {
                final SplicingLayer colorLayer = activity.splicingLayer;
                // The border width comes from the first image entry, or 0 when the template has
                // none.
                colorLayer.borderWidth = category.images.isEmpty() ? 0 : category.images.get(0).borderSize;
                colorLayer.customColor = false;
                // Color.parseColor throws IllegalArgumentException if the template's background
                // string is not a color it recognizes.
                colorLayer.color = Color.parseColor(category.backgroundColor);
                // Refresh runs after all three fields are set, so the layer redraws with the new
                // border and color together.
                colorLayer.refresh();
            }
            if (activity.fragmentManager != null) {
                if (activity.categoryFragment != null) {
                    final RecyclerView.Adapter adapter = activity.categoryFragment.adapter;
                    if (adapter != null) {
                        // reset the category selection to the first item
                        activity.categoryFragment.selectedPosition = 0;
                        adapter.notifyDataSetChanged();
                    }
                    final androidx.fragment.app.FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                    activity.setToolsVisible(true);
                    activity.splicingCoverFragment = new SplicingCoverFragment();
                    activity.currentFragment = activity.splicingCoverFragment;
                    activity.bgFrameLayout.setBackgroundColor(Color.TRANSPARENT);

                    final Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
                    if (activity.imageUris != null) {
                        bundle.putInt("splicingImageSize", activity.imageUris.size());
                    }
                    bundle.putBoolean("layoutInitLoad", activity.layoutInitLoad);
                    // The pending path goes to the fragment as initSelectPath before the activity
                    // clears it below.
                    bundle.putString("initSelectPath", activity.pendingPath);

                    activity.layoutInitLoad = false;
                    activity.splicingCoverFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.splicingCoverFragment, null);
                    transaction.commit();
                }
            }
            // The pending path is cleared on every non-empty emission, even when no fragment was
            // shown, so it applies only once.
            activity.pendingPath = null;
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}

/*
 * Sets up the poster layout when poster layouts arrive. The layout at key 0 sets the editor's
 * aspect ratio and, on the first emission only, builds the crop overlay with one image sticker per
 * image, matched by position to the layout's shapes. Each non-empty emission then starts the mask
 * tool with an asset path chosen by image count. If a fragment manager and a category fragment
 * both exist, it also resets the category selection and shows a new poster cover fragment with the
 * current state in its arguments. Null or empty data does nothing.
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
import app.editor.layer.CropOverlay;
import poster.PosterLayout;
import app.editor.clip.ClipShape;
import app.editor.sticker.ImageSticker;
import app.editor.ui2.PosterCoverFragment;

import java.util.List;
import java.util.Objects;

import videoeditor.trimmer.videoeffects.glitch.R;

public class PosterSelectObserver implements Observer {

    public final PhotoEditorActivity activity;

    public PosterSelectObserver(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        final SparseArrayCompat posterLayouts = (SparseArrayCompat) o;
        if (posterLayouts != null && posterLayouts.size() > 0) {
            activity.posterLayouts = posterLayouts;
            PosterLayout layout = (PosterLayout) posterLayouts.get(0);
            final int width = layout.width;
            final int height = layout.height;
            if (activity.editorView != null) {
                // The ratio uses float division, so 1080 by 1920 gives 0.5625 instead of 0.
                activity.editorView.setRadio(width * 1.0f / height);
            }

            // A later emission keeps the existing overlay and its stickers; only the ratio, the
            // tool and the fragments are refreshed.
            if (activity.cropOverlay == null) {
                activity.cropOverlay = new CropOverlay(activity, activity.bitmapSource);
                activity.cropOverlay.setLayout(layout);
                final CropOverlay overlay = activity.cropOverlay;
                overlay.imageUris.clear();
                overlay.imageUris.addAll(activity.imageUris);
                final PosterLayout overlayLayout = overlay.layout;
                if (overlayLayout != null) {
                    // one sticker per image, matched to the layout's shapes
                    final List shapes = overlayLayout.shapes;
                    final int count = overlay.imageUris.size();
                    // A mismatch between shape count and image count throws before the overlay
                    // reaches the editor model.
                    if (shapes.size() != count) {
                        throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");
                    }
                    for (int i = 0; i < count; i++) {
                        final ClipShape shape = (ClipShape) shapes.get(i);
                        // A null shape fails here with a NullPointerException instead of inside
                        // the sticker constructor.
                        Objects.requireNonNull(shape);
                        final ImageSticker sticker = new ImageSticker(overlay, shape);
                        sticker.imageUri = overlay.imageUris.get(i);
                        overlay.stickers.add(sticker);
                    }
                }
                activity.cropOverlay.listener = activity.textListener;
                // the layer being edited: its picked picture shows its outline, as a collage cell
                activity.cropOverlay.setLayerMode(8);
                activity.editorModel.addItem(activity.cropOverlay);
            }
            final int size = activity.imageUris.size();
            // The path follows the image count: for 3 images the folder is posterCollage3 and the
            // file is poster_3_1.webp.
            final String path = "file:///android_asset/editor_posters/posterCollage" + size + "/highRes/poster_" + size + "_1.webp";
            PhotoEditorActivity.startMaskTool(activity, path, width, height, layout);
            if (activity.fragmentManager != null) {
                // Without a category fragment, the cover fragment is not created and the tools are
                // not made visible.
                if (activity.categoryFragment != null) {
                    final RecyclerView.Adapter adapter = activity.categoryFragment.adapter;
                    if (adapter != null) {
                        // reset the category selection to the first item
                        activity.categoryFragment.selectedPosition = 0;
                        adapter.notifyDataSetChanged();
                    }
                    final androidx.fragment.app.FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                    activity.setToolsVisible(true);
                    activity.posterCoverFragment = new PosterCoverFragment();
                    activity.currentFragment = activity.posterCoverFragment;
                    activity.bgFrameLayout.setBackgroundColor(Color.TRANSPARENT);

                    final Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
                    if (activity.imageUris != null) {
                        bundle.putInt("posterImageSize", activity.imageUris.size());
                    }
                    // The fragment gets the flag as it was before clearing, so only the first
                    // emission passes true.
                    bundle.putBoolean("layoutInitLoad", activity.layoutInitLoad);
                    activity.layoutInitLoad = false;

                    activity.posterCoverFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.posterCoverFragment, null);
                    transaction.commit();
                }
            }
            // This is inside the data check, so the progress bar stays visible for null or empty
            // data.
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows one preview thumbnail per layout held in a sparse map and applies the tapped layout to the
 * free-splicing layer. Row positions map to keys through keyAt, so rows follow key order, not key
 * values. A tap points the layer at the chosen splicer. For each image element it then installs
 * that layout's pending transform and rebuilds the element's matrix as a scale about the bitmap
 * center. The listener must be a PhotoEditorActivity.LayoutStateListener, whose activity holds the
 * layer, and pages must be assigned before the list is shown.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorState;
import app.editor.layer.FreeSplicingLayer;
import app.editor.sticker.ImageElement;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import androidx.collection.SparseArrayCompat;

import splicing.EffectSplicer;
import model.PendingTransform;

import transform.FlipMode;

import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class LayoutPageAdapter extends RecyclerView.Adapter {
    /**
     * Keys need not be contiguous; row i shows the value for the i-th smallest key.
     */
    public SparseArrayCompat<EffectSplicer> pages;
    public LayoutInflater inflater;
    public int selected = 0;
    /**
     * Updated on each bind to the selection at that time, so a tap can redraw the row that last
     * showed the border.
     */
    public int previousSelected = 0;
    public int itemWidth;
    public EditorState listener;
    public com.bumptech.glide.RequestBuilder imageRequest;

    public LayoutPageAdapter(Context context, com.bumptech.glide.RequestBuilder imageRequest) {
        this.inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Each row is a fifth of the screen width; for example, a 1080 px screen gives 216 px
        // rows, so five rows fill the screen.
        itemWidth = metrics.widthPixels / 5;

        this.imageRequest = imageRequest;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        LayoutPageViewHolder pageViewHolder = (LayoutPageViewHolder) holder;
        int mapPosition = pages.keyAt(position);
        final EffectSplicer splicer = pages.get(mapPosition);
        // Rows whose splicer or preview is missing skip the bind and keep whatever the recycled
        // holder last showed.
        if (splicer == null || splicer.getPreview() == null) {
            return;
        }
        imageRequest.load(splicer.getPreview()).into(pageViewHolder.imageView);
        if (position == selected) {
            pageViewHolder.borderView.setVisibility(View.VISIBLE);
        } else {
            pageViewHolder.borderView.setVisibility(View.GONE);
        }
        previousSelected = selected;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.editor_fragment_free_layout_page_item, parent, false);
        // Sets the width on the inflated layout params, overriding the width in the layout file.
        view.getLayoutParams().width = itemWidth;
        return new LayoutPageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (pages != null) {
            return pages.size();
        }
        return 0;
    }

    public class LayoutPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView imageView;
        public AppCompatImageView borderView;

        public LayoutPageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.editor_layoutItem);
            borderView = itemView.findViewById(R.id.editor_free_layout_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getLayoutPosition();
            if (position != -1) {
                // The selection moves before the listener check, so the border follows the tap
                // even when no listener is set.
                selected = position;
                int mapPosition = pages.keyAt(position);
                final EffectSplicer splicer = pages.get(mapPosition);
                if (listener != null) {
                    // The listener must be a PhotoEditorActivity.LayoutStateListener, or this cast
                    // throws ClassCastException.
                    PhotoEditorActivity activity = ((PhotoEditorActivity.LayoutStateListener) listener).activity;
                    FreeSplicingLayer layer = activity.freeSplicingLayer;
                    if (layer != null) {
                        activity.layoutSelectPosition = position;
                        layer.splicer = splicer;
                        if (splicer != null && layer.layers != null) {
                            List<PendingTransform> transforms = splicer.transforms;
                            // apply the chosen layout's scale to each image element
                            for (int i = 0; i < layer.layers.size(); i++) {
                                // transforms is indexed by element index. It needs at least as
                                // many entries as layer.layers, or get throws
                                // IndexOutOfBoundsException.
                                PendingTransform transform = transforms.get(i);
                                // Ties the transform to its element's slot in the layer.
                                transform.index = i;
                                ImageElement element = layer.layers.get(i);
                                element.layout = transform;
                                // Any flip the element had is reset when a new layout is applied.
                                element.mirrorMode = FlipMode.NONE;
                                if (element.bitmap != null) {
                                    // Example: a 400 x 300 bitmap with scale 0.5 is scaled about
                                    // (200, 150), which gives bounds (100, 75, 300, 225).
                                    float scale = transform.scale;
                                    RectF bounds = new RectF(0.0F, 0.0F, element.bitmap.getWidth(), element.bitmap.getHeight());
                                    element.clearTransform(element.parsed);
                                    Matrix matrix = new Matrix();
                                    element.bounds = new RectF();
                                    matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
                                    matrix.mapRect(element.bounds, bounds);
                                    element.transform.set(matrix);
                                    element.pendingTransform = element.layout;
                                    element.updateMatrix();
                                    element.refresh();
                                }
                            }
                        }
                    }
                }
                // Redraws the old row first, then the new one; when the selection is unchanged,
                // both calls redraw the same row.
                LayoutPageAdapter.this.notifyItemChanged(previousSelected);
                LayoutPageAdapter.this.notifyItemChanged(selected);
            }
        }
    }
}

/*
 * Lists layout covers as rounded thumbnails loaded with Glide and marks the selected one with a
 * border view. The constructor reads the corner radius and preview size from dimensions and builds
 * one shared request, which every bind reuses with a different asset URI. A click moves the
 * selection and rebinds the old and new rows. When a callback is set, it then tells the splicing
 * cover fragment which layout to apply.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import model.LayoutItem;
import app.editor.ui2.SplicingCoverFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

public class CoverAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public CoverCallback listener;

    public RequestBuilder requestBuilder;
    public com.bumptech.glide.request.RequestOptions requestOptions;
    /**
     * Starts at 0, so the first cover shows its border before any click.
     */
    public int selectedPosition = 0;
    public List<LayoutItem> covers = new ArrayList();
    /**
     * When false, clicks leave the selection unchanged and notify no one.
     */
    public boolean selectable = true;
    public int radius;
    /**
     * Set to the old selection on every click whose position is valid while selection is enabled,
     * before the new one is stored, so that the old row can be redrawn.
     */
    public int previousPosition;
    public int previewHeight = 0;
    public int previewWidth = 0;

    public interface CoverCallback {
    }

    public CoverAdapter(Context v, List<LayoutItem> items) {
        this.inflater = LayoutInflater.from(v);
        if (items != null) {
            this.covers.clear();
            this.covers.addAll(items);
            notifyDataSetChanged();
        }
        radius = v.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        previewHeight = v.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_height);
        previewWidth = v.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_width);
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped thumbnail
        // shape.
        requestOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(radius)));
        // The same icon shows while loading and on failure, and override makes Glide decode at the
        // preview size rather than the view's size.
        requestBuilder = com.bumptech.glide.Glide.with(v).asDrawable()
                .error(R.mipmap.icon_photo6)
                .placeholder(R.mipmap.icon_photo6)
                .override(previewWidth, previewHeight)
                .apply(requestOptions);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CoverViewHolder myVH = (CoverViewHolder) holder;
        if (covers != null) {
            // Glide clears any earlier request on the same view when into is called, so a recycled
            // holder does not end up with the old cover.
            requestBuilder.load(covers.get(position).assetUri)
                    .into(myVH.cover);

            if (position == selectedPosition) {
                myVH.border.setVisibility(View.VISIBLE);
            } else {
                myVH.border.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.editor_adapter_splicing_cover, parent, false);
        CoverViewHolder holder = new CoverViewHolder(v);
        return holder;
    }

    /** Redraws one cover with payload (the id of the view that changes). */
    public void refreshItem(int position, Object payload) {
        notifyItemChanged(position, payload);
    }

    @Override
    public int getItemCount() {
        return covers != null ? covers.size() : 0;
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView border;
        public AppCompatImageView cover;

        public CoverViewHolder(View v) {
            super(v);
            cover = v.findViewById(R.id.iv_splicing_cover_icon);
            border = v.findViewById(R.id.editor_splicing_cover_border);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // Refresh both the newly selected and the previously selected item
            if (position != -1 && selectable && (previousPosition = selectedPosition) != position) {
                // Only the two-argument onBindViewHolder is overridden, so the payload does not
                // narrow the work: each notified row rebinds fully, reloading its image as well as
                // the border.
                selectedPosition = position;
                notifyItemChanged(position, R.id.editor_splicing_cover_border);
                int previous = previousPosition;
                // A negative earlier selection has no row to redraw.
                if (previous >= 0) {
                    notifyItemChanged(previous, R.id.editor_splicing_cover_border);
                }
                // The listener must be a SplicingCoverFragment, or the cast throws.
                if (listener != null) {
                    ((SplicingCoverFragment) listener).selectLayout(position, true);
                }
            }
        }
    }

}

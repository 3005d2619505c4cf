/*
 * Shows poster cover previews and marks one selected cover with a border. All thumbnails share one
 * Glide request built in the constructor, with a center crop, rounded corners, a fixed preview
 * size and a placeholder and error image. A tap moves the border using payload updates and then
 * asks the listener, which must be a PosterCoverFragment, to select that layout.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.ui2.PosterCoverFragment;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.editor.poster.PosterItem;

import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class PosterCoverAdapter extends RecyclerView.Adapter {
    public PosterCoverListener listener;
    public int selected = 0;
    public int previousSelected;
    public List<PosterItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    public boolean selectable = true;
    /**
     * Read from a dimension in the constructor and used as the corner radius for every thumbnail.
     */
    public int blurRadius = 0;
    public int previewHeight = 0;
    public int previewWidth = 0;
    public com.bumptech.glide.request.RequestOptions imageOptions;
    public com.bumptech.glide.RequestBuilder imageRequest;

    public PosterCoverAdapter(Context context, List<PosterItem> splicingResults) {
        this.inflater = LayoutInflater.from(context);
        // A null list leaves items empty, so the list shows no covers.
        if (splicingResults != null) {
            items.clear();
            items.addAll(splicingResults);
            notifyDataSetChanged();
        }
        blurRadius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        previewHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_height);
        previewWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_width);
        imageOptions = new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(blurRadius)));
        imageRequest = com.bumptech.glide.Glide.with(context).asDrawable().error(R.mipmap.icon_photo6)
                .placeholder(R.mipmap.icon_photo6).override(previewWidth, previewHeight)
                .apply(imageOptions);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PosterCoverViewHolder posterCoverViewHolder = (PosterCoverViewHolder) holder;
        // Guards against the public items field being set to null from outside.
        if (items != null) {
            // previewPath is loaded as given; a missing or unreadable path shows the shared error
            // image.
            imageRequest.load(items.get(position).previewPath).into(posterCoverViewHolder.imageView);
            if (position == selected) {
                posterCoverViewHolder.borderView.setVisibility(View.VISIBLE);
            } else {
                posterCoverViewHolder.borderView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.editor_adapter_poster_cover, parent, false);
        return new PosterCoverViewHolder(view);
    }

    /** Redraws one cover with payload (the id of the view that changes). */
    public void refreshItem(int position, Object payload) {
        notifyItemChanged(position, payload);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public class PosterCoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView imageView;
        public AppCompatImageView borderView;

        public PosterCoverViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_poster_cover_icon);
            borderView = itemView.findViewById(R.id.editor_poster_cover_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position as last drawn, which matches what the user saw when tapping.
            final int position = getLayoutPosition();
            if (position != -1) {
                if (selectable) {
                    // Written before the check, so a tap on the current cover returns early with
                    // both indexes equal.
                    previousSelected = selected;
                    if (previousSelected == position) {
                        return;
                    }
                    selected = position;
                    // The border id is passed as the payload; since only the two-argument bind is
                    // overridden, RecyclerView falls back to a full rebind of the row.
                    notifyItemChanged(selected, R.id.editor_splicing_cover_border);
                    if (previousSelected >= 0) {
                        notifyItemChanged(previousSelected, R.id.editor_splicing_cover_border);
                    }
                    if (listener != null) {
                        ((PosterCoverFragment) listener).selectLayout(position);
                    }
                }
            }
        }
    }

    /**
     * Declares no methods; the adapter reaches the fragment by casting the listener.
     */
    public interface PosterCoverListener {
    }
}

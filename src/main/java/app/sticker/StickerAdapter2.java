/*
 * Lists stickers as image tiles in a RecyclerView and reports a tapped sticker to a
 * FragmentCallback. The caller sets stickers, listener and, in shop mode, itemSize after
 * construction; a null list shows no rows. Each row's image is loaded through one Glide request
 * template built in the constructor, with the source picked by the sticker's type and local flag.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.editor.callbacks.FragmentCallback;
import app.media.TrimItem;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import http.BaseAddress;

import videoeditor.trimmer.videoeffects.glitch.R;

public class StickerAdapter2 extends RecyclerView.Adapter {

    public FragmentCallback listener;
    public List<TrimItem> stickers;
    public LayoutInflater inflater;
    public com.bumptech.glide.RequestBuilder requestManager;

    /**
     * Width and height in pixels of each shop-mode tile; it is read in onCreateViewHolder, so it
     * must be set before rows are created, and it is ignored outside shop mode.
     */
    public int itemSize;

    public boolean shopMode;

    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView stickerImage;

        public StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.sticker_item_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the list is changing, so such taps are ignored, as
            // are taps with no listener or a null entry.
            int i = getBindingAdapterPosition();
            if (i != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    TrimItem sticker = stickers.get(i);
                    if (sticker != null) {
                        listener.onResult(sticker);
                    }
                }
            }
        }
    }

    public StickerAdapter2(Context context, @NonNull com.bumptech.glide.RequestManager requestManager, boolean shopMode) {
        inflater = LayoutInflater.from(context);
        RequestOptions ro = RequestOptions.fitCenterTransform();
        // The template fits images to centre, decodes as ARGB_8888, uses memory and automatic disk
        // caching and shows icon_photo6 on failure; each bind reuses it with a new source.
        this.requestManager = requestManager.asBitmap().apply(ro)
                .skipMemoryCache(false).error(R.mipmap.icon_photo6)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888));
        this.shopMode = shopMode;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        TrimItem sticker = stickers.get(position);
        if (sticker != null) {
            int type = sticker.type;
            // Type 1 loads from the remote files path plus the sticker path; type 0 loads the item
            // itself when local and its path otherwise. Any other type loads nothing, so a
            // recycled view keeps its previous image.
            if (type == 1) {
                requestManager.load(BaseAddress.resolve("https://assets.example/files/" + sticker.path))
                        .into(viewHolder.stickerImage);
            } else if (type == 0) {
                if (sticker.local) {
                    requestManager.load(sticker).into(viewHolder.stickerImage);
                } else {
                    requestManager.load(sticker.path).into(viewHolder.stickerImage);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int v) {
        View view = null;
        if (this.shopMode) {
            view = inflater.inflate(R.layout.sticker_adapter_shop_item_layout, parent, false);
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
        } else {
            view = inflater.inflate(R.layout.sticker_adapter_item_layout, parent, false);
        }
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.stickers != null ? this.stickers.size() : 0;
    }
}

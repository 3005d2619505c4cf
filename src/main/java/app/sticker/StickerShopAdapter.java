/*
 * Shows sticker groups as tiles, each with a remote image and a name, and reports a tapped group
 * to a StickerGroupListener. The caller sets items, listener and backgroundStyle after
 * construction; a null list shows no rows. Each title comes from the StickerTitles table when it
 * has the item's key, and otherwise from the item's own display name.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.media.EffectItem;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import http.BaseAddress;
import titles.StickerTitles;

import videoeditor.trimmer.videoeffects.glitch.R;

public class StickerShopAdapter extends RecyclerView.Adapter {

    /**
     * Must be 0 for the white-background layout or 1 for the black one; it is read when rows are
     * created, so it must be set before the first layout.
     */
    public int backgroundStyle = 0;

    public StickerGroupListener listener;

    public List<EffectItem> items;

    public LayoutInflater inflater;

    public com.bumptech.glide.RequestBuilder requestManager;

    public class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView image;
        public AppCompatTextView nameText;

        public ShopViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_adapter_shop_img);
            nameText = itemView.findViewById(R.id.sticker_adapter_shop_name);
            // Both the row and its ripple view forward clicks here, so a tap on either reports the
            // group.
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.sticker_adapter_ripple)
                    .setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps during list changes give NO_POSITION and are ignored, as are taps with no
            // listener or a null item.
            int i = getBindingAdapterPosition();
            if (i != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    EffectItem item = items.get(i);
                    if (item != null) {
                        listener.onGroupSelected(item);
                    }
                }
            }
        }
    }

    public StickerShopAdapter(Context context, @NonNull com.bumptech.glide.RequestManager requestManager) {
        inflater = LayoutInflater.from(context);
        RequestOptions ro = RequestOptions.fitCenterTransform();
        // Built once and reused for every bind: fit-centre, ARGB_8888, memory and automatic disk
        // caching, with sticker_ic_no shown when a load fails.
        this.requestManager = requestManager.asBitmap().apply(ro).error(R.mipmap.sticker_ic_no)
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(RequestOptions.formatOf(DecodeFormat.PREFER_ARGB_8888));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ShopViewHolder viewHolder = (ShopViewHolder) holder;
        EffectItem item = items.get(position);
        if (item != null) {
            // The image address is the remote files path followed by the item's path, passed
            // through BaseAddress.resolve.
            this.requestManager.load(BaseAddress.resolve("https://assets.example/files/" + item.path))
                    .into(viewHolder.image);
            // the instance is created before its static name table is read
            StickerTitles.getInstance(inflater.getContext());
            String key = item.key;
            String name;
            // The name is looked up in the titles by key first. displayName is used when the key is
            // null or has no entry.
            if (key != null) {
                name = StickerTitles.titles.get(key);
            } else {
                name = null;
            }
            if (name != null) {
                viewHolder.nameText.setText(name);
            } else {
                // displayName may itself be null, and TextView shows empty text for a null value.
                viewHolder.nameText.setText(item.displayName);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;
        if (backgroundStyle == 0) {
            v = inflater.inflate(R.layout.sticker_adapter_shop_layout_white_bg, parent, false);
        } else if (backgroundStyle == 1) {
            v = inflater.inflate(R.layout.sticker_adapter_shop_layout_black_bg, parent, false);
        }
        return new ShopViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

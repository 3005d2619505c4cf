/*
 * ListAdapter compares each submitted list of EffectItem with the previous one off the main
 * thread, using DIFF, and rebinds only the tiles that changed. Each tile is the inflated
 * item_home_sticker view, which must itself be a TextView, since onBindViewHolder casts it to set
 * the item's displayName. Every tile's tap opens the same sticker shop screen, whichever group it
 * shows.
 */
package videoeditor.trimmer.videoeffects.glitch.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;

import app.media.EffectItem;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The home's sticker groups, one named tile each; a tap opens the sticker shop. */
public class HomeStickerAdapter extends ListAdapter<EffectItem, HomeStickerAdapter.ViewHolder> {
    /**
     * Items match by id. Contents match when id and displayName are both equal, so a change to any
     * other field causes no rebind; this suffices only while onBindViewHolder reads displayName
     * alone.
     */
    private static final DiffUtil.ItemCallback<EffectItem> DIFF = new DiffUtil.ItemCallback<EffectItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull EffectItem oldItem, @NonNull EffectItem newItem) {
            return oldItem.id == newItem.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull EffectItem oldItem, @NonNull EffectItem newItem) {
            return oldItem.id == newItem.id && java.util.Objects.equals(oldItem.displayName, newItem.displayName);
        }
    };

    public HomeStickerAdapter() {
        super(DIFF);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(getItem(position).displayName);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder, not on each bind, because the click needs no
            // item data.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            v.getContext().startActivity(new Intent(v.getContext(), StickerShopActivity.class));
        }
    }
}

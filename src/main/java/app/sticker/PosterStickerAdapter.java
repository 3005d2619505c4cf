/*
 * Lists poster templates as labelled rows and tracks which one is selected. When a row tap lands
 * on a position other than lastSelected, it redraws the old and new rows through the
 * ShopFragment's posterAdapter. It then tells the PosterShopFragment on pager page 0 to load
 * either all stickers or one group. selected and lastSelected live on the adapter, so every holder
 * reads and writes the same pair.
 */
package app.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import sticker.shop.PosterShopFragment;
import sticker.shop.ShopFragment;

import app.editor.adapter.ViewUtils;

import app.sticker.model.PosterTemplate;

import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class PosterStickerAdapter extends RecyclerView.Adapter<PosterStickerAdapter.PosterViewHolder> {
    public Context context;
    public List<PosterTemplate> items;
    public PosterSelectListener listener;
    /**
     * selected drives the highlight in onBindViewHolder, and lastSelected is the previously
     * accepted tap. Both start at 0, so a first tap on row 0 is ignored.
     */
    public int selected, lastSelected;

    public interface PosterSelectListener {

    }

    public PosterStickerAdapter(Context context, List<PosterTemplate> items, PosterSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public PosterStickerAdapter.PosterViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View viewOne = ViewUtils.inflate2(viewGroup, R.layout.sticker_edit_poster_item, viewGroup, false);
        return new PosterStickerAdapter.PosterViewHolder(viewOne, context, items, listener);
    }

    public class PosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ConstraintLayout layout;
        public TextView text;
        public List<PosterTemplate> items;
        public PosterSelectListener listener;

        /**
         * Keeps the list and listener references the adapter had when this holder was created.
         */
        public PosterViewHolder(View view, Context context, List<PosterTemplate> items, PosterSelectListener listener) {
            super(view);
            this.items = items;
            this.listener = listener;
            layout = view.findViewById(R.id.poster_item_layout);
            text = view.findViewById(R.id.poster_item_text);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // Set before the repeat check, so it always holds the tapped row.
            selected = position;
            if (lastSelected == position) return;
            int type = items.get(position).type;
            if (listener != null) {
                int previous = lastSelected;
                int current = selected;

                // The cast fails unless the listener is a ShopFragment.
                ShopFragment shopFragment = (ShopFragment) listener;
                shopFragment.posterAdapter.notifyItemRangeChanged(previous, 1, null);
                shopFragment.posterAdapter.notifyItemRangeChanged(current, 1, null);

                // Ids come from PosterTemplate.getAll(), read at the same position; for example, a
                // template with id 3 gives the group "posterCollage3".
                List<PosterTemplate> items = PosterTemplate.getAll();
                String groupName = "posterCollage" + items.get(current).id;
                int id = items.get(current).id;

                PosterShopFragment fragment = (PosterShopFragment) shopFragment.pagerAdapter.fragments.get(0);
                // Type 1 loads every poster sticker; any other type loads only that group.
                if(type == 1)
                    fragment.loadAllStickers();
                else
                    fragment.loadStickersByGroup(groupName, id);
            }
            // Also reached when listener is null, so the selection still moves without loading
            // anything.
            lastSelected = selected;
        }
    }

    @Override
    public void onBindViewHolder(PosterViewHolder viewHolder, int position) {
        PosterTemplate item = viewHolder.items.get(position);
        // A null localName falls back to name.
        if (item.localName == null)
            viewHolder.text.setText(viewHolder.items.get(position).name);
        else
            viewHolder.text.setText(viewHolder.items.get(position).localName);
        viewHolder.layout.setSelected(this.selected == position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

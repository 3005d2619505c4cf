/*
 * Lists splicing templates as labelled rows with one shared selection. A tap on a row other than
 * lastSelected redraws both rows through the ShopFragment's splicingAdapter. It then asks the
 * SplicingShopFragment on pager page 1 to load that template's group.
 */
package app.sticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import sticker.shop.ShopFragment;
import sticker.shop.SplicingShopFragment;

import app.editor.adapter.ViewUtils;

import app.sticker.model.SplicingTemplate;

import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class SplicingStickerAdapter extends RecyclerView.Adapter<SplicingStickerAdapter.SplicingViewHolder> {
    public Context context;
    public List<SplicingTemplate> items;
    public SplicingSelectListener listener;
    /**
     * Shared by all holders. Both start at 0, so a first tap on row 0 is ignored.
     */
    public int selected, lastSelected;

    public interface SplicingSelectListener {

    }

    public SplicingStickerAdapter(Context context, List<SplicingTemplate> items, SplicingSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public SplicingViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View viewOne = ViewUtils.inflate2(viewGroup, R.layout.sticker_edit_splicing_item, viewGroup, false);
        return new SplicingViewHolder(viewOne, context, items, listener);
    }

    public class SplicingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ConstraintLayout layout;
        public TextView text;
        public List<SplicingTemplate> items;
        public SplicingStickerAdapter.SplicingSelectListener listener;

        public SplicingViewHolder(View view, Context context, List<SplicingTemplate> items, SplicingSelectListener listener) {
            super(view);
            this.items = items;
            this.listener = listener;
            layout = view.findViewById(R.id.splicing_item_layout);
            text = view.findViewById(R.id.splicing_item_text);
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
                shopFragment.splicingAdapter.notifyItemRangeChanged(previous, 1, null);
                shopFragment.splicingAdapter.notifyItemRangeChanged(current, 1, null);

                // Ids come from SplicingTemplate.getAll(), read at the same position; for example,
                // id 5 gives the group "splicingCollage5".
                List<SplicingTemplate> items = SplicingTemplate.getAll();
                String groupName = "splicingCollage" + items.get(current).id;
                int id = items.get(current).id;

                // Page 1 of the pager must hold a SplicingShopFragment, or the cast fails.
                SplicingShopFragment fragment = (SplicingShopFragment) shopFragment.pagerAdapter.fragments.get(1);
                fragment.loadGroup(groupName, id);
            }
            // Also reached when listener is null, so the selection still moves without loading
            // anything.
            lastSelected = selected;
        }
    }

    @Override
    public void onBindViewHolder(SplicingViewHolder viewHolder, int position) {
        viewHolder.text.setText(viewHolder.items.get(position).name);
        // Only the row at selected is drawn in its selected state.
        viewHolder.layout.setSelected(this.selected == position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}

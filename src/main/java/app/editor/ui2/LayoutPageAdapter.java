/*
 * Shows LayoutPage thumbnails from a sparse array in fixed-width RecyclerView items and tracks
 * which one is selected. Item width is set once in the constructor, while pages and selectListener
 * are assigned by callers afterwards; getItemCount reports zero until pages is set. A click
 * records the new selection and hands the chosen page to the editor activity's collage layer when
 * one exists. It then rebinds the previous and new items so only the selected thumbnail shows the
 * selected state.
 */
package app.editor.ui2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.LayoutSelectListener;
import app.editor.layer.CollageLayer;
import layout.LayoutPage;
import androidx.collection.SparseArrayCompat;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.LayoutSelectHandler;
import videoeditor.trimmer.videoeffects.glitch.R;

public class LayoutPageAdapter extends RecyclerView.Adapter {

    public com.bumptech.glide.RequestBuilder requestManager;

    public int itemWidth;
    public LayoutInflater inflater;
    /**
     * Keyed sparse array of pages. Adapter positions are dense indexes, so keys need not be
     * consecutive.
     */
    public SparseArrayCompat<LayoutPage> pages;
    public LayoutSelectListener selectListener;
    public int selectedPosition = 0;
    /**
     * Written during binding and read by onClick to know which item to clear.
     */
    public int previousPosition = 0;

    public LayoutPageAdapter(Context context,
                             com.bumptech.glide.RequestBuilder requestManager) {
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // A fifth of the screen width, so five items span the display. For example, 1080 pixels
        // gives 216-pixel items, and integer division drops any remainder.
        itemWidth = outMetrics.widthPixels / 5;
        this.requestManager = requestManager;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LayoutPageViewHolder viewHolder = (LayoutPageViewHolder) holder;
        // keyAt turns the dense adapter position into the page's key. Example: keys 3, 7, 12 at
        // position 1 give key 7.
        int index = pages.keyAt(position);
        LayoutPage page = pages.get(index);
        Log.d("CollageLayoutAdapter", "onBindViewHolder");

        if (page != null && page.icon != null) {
            // load the page thumbnail into the item
            requestManager.load(page.icon).into(viewHolder.thumbnail);
            if (position == selectedPosition) {
                viewHolder.thumbnail.setSelected(true);
            } else {
                viewHolder.thumbnail.setSelected(false);
            }
            // Every bind that has an icon copies the current selection here, so when the next
            // click arrives this still holds the item drawn as selected.
            previousPosition = selectedPosition;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_fragment_layout_page_item, parent, false);
        view.getLayoutParams().width = itemWidth;
        return new LayoutPageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return pages != null ? pages.size() : 0;
    }

    public class LayoutPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail;


        public LayoutPageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.editor_layoutItem);
            itemView.setOnClickListener(this);
        }

        /**
         * The listener must be a PhotoEditorActivity.LayoutSelectHandler. Without a collage layer, the adapter
         * selection still moves but the activity's layoutPosition does not.
         */
        @Override
        public void onClick(View v) {
            // getLayoutPosition returns -1 when the holder is not currently laid out, and such
            // clicks are ignored.
            int position = getLayoutPosition();

            if (position != -1) {
                selectedPosition = position;

                int index = pages.keyAt(position);
                LayoutPage page = pages.get(index);

                if (selectListener != null) {
                    PhotoEditorActivity activity = ((LayoutSelectHandler) selectListener).activity;
                    CollageLayer collageLayer = activity.collageLayer;
                    if (collageLayer != null) {
                        // The activity's position is only updated together with the shape, so it
                        // stays unchanged when there is no collage layer.
                        activity.layoutSelectPosition = position;
                        collageLayer.setShape(page);
                    }
                }

                // The old item is rebound first to clear its selected state, then the new one to
                // set it. If both positions are equal, the same item is simply rebound twice.
                LayoutPageAdapter.this.notifyItemChanged(previousPosition);

                LayoutPageAdapter.this.notifyItemChanged(selectedPosition);
            }
        }
    }
}

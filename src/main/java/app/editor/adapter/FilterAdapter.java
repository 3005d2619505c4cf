/*
 * Shows the blend modes of the dual-exposure panel as square thumbnails with labels. The
 * constructor copies the given items into the adapter's own list, so later adds or removes on the
 * caller's list do not reach it. Binding picks each thumbnail from imageSet and the item's
 * bitmaps, and marks the selected row with a border and the image's selected state. A tap on
 * another row moves selected, redraws the old and new rows, then tells selectionListener; a tap on
 * the chosen row does nothing.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorCallback;
import app.editor.model.FilterItem;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The dual-exposure panel's blend modes: each shows the picture blended with the second image in
 * its mode once that image is set (imageSet), else the picture alone; the chosen one is marked.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public interface SelectionListener {
        void onItemSelected(int position);
    }

    public final LayoutInflater inflater;
    public final Context context;
    public final List<FilterItem> items = new ArrayList<>();
    /** The thumbnails' side in pixels. */
    public final int itemSize;
    public boolean imageSet;
    public int selected = 0;
    /**
     * Outside the default theme, labels take primaryColor instead of the colour the layout gives
     * them.
     */
    public EditorCallback.BackgroundColor themeMode = EditorCallback.BackgroundColor.DEFAULT;
    public int primaryColor;
    public SelectionListener selectionListener;

    public FilterAdapter(Context context, List<FilterItem> items, int itemSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemSize = itemSize;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_dual_exposure_item, parent, false);
        // With a size of 0 or less, the image keeps the width and height set in the layout.
        if (itemSize > 0) {
            view.findViewById(R.id.editor_dual_exposure_item_image).getLayoutParams().width = itemSize;
            view.findViewById(R.id.editor_dual_exposure_item_image).getLayoutParams().height = itemSize;
        }
        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        FilterItem item = items.get(position);
        // Falls back to the source bitmap while no second image is set, or when a mode has no
        // result yet, for example imageSet true but resultBitmap null.
        Bitmap thumb = imageSet && item.resultBitmap != null ? item.resultBitmap : item.sourceBitmap;
        holder.image.setImageBitmap(thumb);
        holder.label.setText(item.label);
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            holder.label.setTextColor(primaryColor);
        }
        // Sets the image view's selected state in step with the border.
        holder.image.setSelected(position == selected);
        holder.border.setVisibility(position == selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView image;
        public final View border;
        public final TextView label;

        public FilterHolder(View view) {
            super(view);
            image = view.findViewById(R.id.editor_dual_exposure_item_image);
            border = view.findViewById(R.id.editor_dual_exposure_item_border);
            label = view.findViewById(R.id.editor_dual_exposure_item_label);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the chosen mode again returns early, so no row redraws and the listener is
            // not told again.
            if (position == RecyclerView.NO_POSITION || position == selected) {
                return;
            }
            int previous = selected;
            selected = position;
            // Only the two changed rows redraw; moving from 0 to 3, for example, rebinds rows 0
            // and 3.
            notifyItemChanged(previous);
            notifyItemChanged(position);
            if (selectionListener != null) {
                selectionListener.onItemSelected(position);
            }
        }
    }
}

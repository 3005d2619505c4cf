/*
 * Lists effect variants, each with an icon and a name, and highlights the selected one with that
 * item's own color. selected starts at -1, so no row is highlighted until setSelected or a tap. A
 * tap on any row except the first stores the index and rebinds all rows. It then passes the item
 * to the listener, which must be a FilterEditorFragment because its selectedSubIndex field is
 * written directly. colorMode and textColor only tint the names of unselected rows.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import l8.Adjustment;

import app.editor.EditorCallback;
import app.editor.ui2.FilterEditorFragment;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterFx;

import model.FxItem;

import i8.FilterResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class FxDetailAdapter extends RecyclerView.Adapter {
    /**
     * -1 means nothing is selected.
     */
    public int selected = -1;
    public Context context;
    public List<FxItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    public EditorCallback.BackgroundColor colorMode = EditorCallback.BackgroundColor.DEFAULT;
    public int textColor = Color.BLACK;
    public FxDetailListener listener;

    public FxDetailAdapter(Context context, List<FxItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // A null or empty list leaves items empty, so the list shows no rows.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FxDetailViewHolder detailViewHolder = (FxDetailViewHolder) holder;
        if (position != -1) {
            detailViewHolder.iconView.setImageResource(items.get(position).iconRes);
            detailViewHolder.nameView.setText(items.get(position).name + " ");
            if (selected == position) {
                // On the selected row the mark is only shown when showMark is true; otherwise it
                // is hidden.
                if (items.get(position).enabled) {
                    detailViewHolder.progressView.setVisibility(View.VISIBLE);
                } else {
                    detailViewHolder.progressView.setVisibility(View.GONE);
                }
                // The item's color field holds a color resource id; it is resolved here and used
                // for both the background and the name of the selected row.
                int color = context.getResources().getColor(items.get(position).color);
                detailViewHolder.backgroundView.setBackgroundColor(color);
                detailViewHolder.nameView.setTextColor(color);
            } else {
                // Unselected rows reset the mark, background and text color so a recycled holder
                // keeps no highlight.
                detailViewHolder.progressView.setVisibility(View.GONE);
                detailViewHolder.backgroundView.setBackgroundColor(Color.TRANSPARENT);
                if (colorMode != EditorCallback.BackgroundColor.DEFAULT) {
                    detailViewHolder.nameView.setTextColor(textColor);
                } else {
                    detailViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.editor_colorPrimaryText));
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.editor_adapter_detail_fx, parent, false);
        return new FxDetailViewHolder(view);
    }

    /**
     * Only the old and new rows are redrawn, and nothing happens when the index is unchanged.
     */
    public void setSelected(int selected) {
        if (selected != this.selected) {
            int f = this.selected;
            this.selected = selected;
            notifyItemChanged(f);
            notifyItemChanged(this.selected);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public class FxDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView iconView;
        public TextView nameView;
        public AppCompatImageView progressView;
        public View backgroundView;

        public FxDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_fx_detail_icon);
            nameView = itemView.findViewById(R.id.tv_fx_detail_name);
            progressView = itemView.findViewById(R.id.iv_fx_detail_progress);
            backgroundView = itemView.findViewById(R.id.fx_detail_bg);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position 0 can never be selected by a tap; -1 (no position) and the row already
            // selected are ignored too.
            final int position = getLayoutPosition();
            if (position != -1 && position != 0 && selected != position) {
                selected = position;
                // Every row is rebound because the old selection index is not kept.
                FxDetailAdapter.this.notifyDataSetChanged();
                if (listener != null) {
                    // The listener must be a FilterEditorFragment, or this cast throws
                    // ClassCastException before onFxSelected runs.
                    FilterEditorFragment fragment = (FilterEditorFragment) listener;
                    fragment.selectedSubIndex = position;
                    listener.onFxSelected(items.get(position));
                }
            }
        }
    }

    public interface FxDetailListener {
        void onFxSelected(FxItem item);
    }
}

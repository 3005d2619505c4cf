/*
 * Shows a panel's background groups as tab icons and sets the selected state on the chosen tab's
 * row. setItems fills the list. A tap moves the choice with setSelectedPosition before the
 * listener hears the tab's position.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;

import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The tabs of a background panel: one icon per background group; the chosen one is marked. */
public class HeadAdapter extends RecyclerView.Adapter<HeadAdapter.HeadHolder> {

    public interface HeadItemListener {
        void onTabSelected(int position);
    }

    public final LayoutInflater inflater;
    public final RequestBuilder request;
    public List<BackgroundGroup> items = new ArrayList<>();
    /** The chosen tab; -1 marks none. */
    public int selectedPosition = -1;
    public HeadItemListener listener;

    public HeadAdapter(Context context, RequestBuilder request) {
        this.inflater = LayoutInflater.from(context);
        this.request = request;
    }

    public void setItems(List<BackgroundGroup> items) {
        // A null list is replaced by an empty one; the selection is not reset here.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every tab, so the old mark is cleared without tracking which row held it.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HeadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HeadHolder(inflater.inflate(R.layout.editor_adapter_background_head, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HeadHolder holder, int position) {
        // Each bind clones the shared Glide request, so settings for one load stay off the
        // template.
        request.clone().load(items.get(position).icon).into(holder.icon);
        // The row's selected state marks the tab; -1 leaves every tab unselected.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;

        public HeadHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.editor_background_head_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap on a row with no adapter position is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(position);
            if (listener != null) {
                listener.onTabSelected(position);
            }
        }
    }
}

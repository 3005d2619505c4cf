/*
 * Lists the background items of one tab as icons and marks the chosen one with a border. The panel
 * fills it through setData. A tap moves the mark with setSelectedPosition before the listener
 * hears the position, so the redraw and the callback see the same choice. selectedPosition is the
 * state that binding, setData and taps share.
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
import com.fenvaro.lib.photos.editor.background.BackgroundItem;

import app.editor.model.ImagePickerHost;

import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The backgrounds of the chosen tab of a background panel; the chosen one is marked. */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundHolder> {

    /**
     * Told the position of the background the user taps, after the mark has already moved there.
     */
    public interface BackgroundItemListener {
        void onPageSelected(int position);
    }

    public final LayoutInflater inflater;
    /**
     * A Glide request holding the panel's shared options; each bind clones it, so loading one icon
     * leaves the template unchanged for the others.
     */
    public final RequestBuilder request;
    public List<BackgroundItem> items = new ArrayList<>();
    /** The chosen background; -1 marks none. */
    public int selectedPosition = -1;
    public BackgroundItemListener listener;
    /** The editor that takes a picture picked from the panel (set by the panel when its activity is one). */
    public ImagePickerHost imagePickerHost;

    public BackgroundAdapter(Context context, RequestBuilder request) {
        this.inflater = LayoutInflater.from(context);
        this.request = request;
    }

    /** Shows a tab's backgrounds with the one chosen there (-1: none). */
    public void setData(List items, int selectedPosition) {
        // A null list becomes an empty one, so getItemCount returns 0 rather than failing.
        this.items = items != null ? items : new ArrayList<>();
        this.selectedPosition = selectedPosition;
        // Every row is redrawn because both the list and the mark may have changed; setData(list,
        // 2), for example, borders only row 2.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BackgroundHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BackgroundHolder(inflater.inflate(R.layout.editor_adapter_background_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundHolder holder, int position) {
        request.clone().load(items.get(position).icon).into(holder.icon);
        // Only the row at selectedPosition shows its border; with -1 none does.
        holder.border.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;
        public final View border;

        public BackgroundHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.editor_background_item_icon);
            border = view.findViewById(R.id.editor_background_item_border);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A row that is being removed or is not laid out yet has no position, so the tap is
            // dropped rather than selecting -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(position);
            if (listener != null) {
                listener.onPageSelected(position);
            }
        }
    }
}

/*
 * RecyclerView adapter that shows the entries of an ImageRequestHolder as rows and keeps them in
 * sync. The constructor registers it in the holder's listener list, and each holder callback
 * becomes the matching notify call. Tapping a row's text calls select on the holder with that
 * row's position.
 */
package editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.base.EditorItem;
import app.editor.base.ImageRequestHolder;
import videoeditor.trimmer.videoeffects.glitch.R;

public class LayerHistoryAdapter extends RecyclerView.Adapter implements ImageRequestHolder.Listener {
    public final ImageRequestHolder history;
    public final LayoutInflater inflater;

    public LayerHistoryAdapter(Context context, ImageRequestHolder history) {
        this.inflater = LayoutInflater.from(context);
        context.getResources();
        this.history = history;
        // getItemCount and onBindViewHolder both read this holder, so its size and items must
        // agree for binding to stay in range.
        history.listeners.add(this);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.editor_layer_history_item, parent, false);
        return new LayerHistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LayerHistoryViewHolder layerHistoryViewHolder = (LayerHistoryViewHolder) holder;
        EditorItem editorItem = history.items.get(position);
        layerHistoryViewHolder.itemText.setText(editorItem.getTitle());
        // States other than 4, 8 and 0 change neither flag, so a recycled row keeps the checked
        // and selected look it showed before; state 4 also leaves selected as it was.
        switch (editorItem.getState()) {
            case 4:
                layerHistoryViewHolder.itemText.setChecked(true);
                break;
            case 8:
                layerHistoryViewHolder.itemText.setChecked(false);
                layerHistoryViewHolder.itemText.setSelected(true);
                break;
            case 0:
                layerHistoryViewHolder.itemText.setSelected(false);
                layerHistoryViewHolder.itemText.setChecked(false);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        notifyItemMoved(fromIndex, toIndex);
    }

    @Override
    public void onItemChanged(int index, int count) {
        // The null payload makes the changed rows rebind in full through onBindViewHolder.
        notifyItemRangeChanged(index, count, null);
    }

    @Override
    public void onItemInserted(int index) {
        // Inserts are reported one row at a time.
        notifyItemRangeInserted(index, 1);
    }

    @Override
    public void onItemRemoved(int index, int count) {
        notifyItemRangeRemoved(index, count);
    }

    public final class LayerHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LayerHistoryViewHolder(View item) {
            super(item);
            itemText = (AppCompatCheckedTextView) item.findViewById(R.id.editor_layerHistoryItemText);
            deleteButton = (ImageButton) item.findViewById(R.id.editor_layerHistoryItemDelete);
            // Only the text gets a click listener; the delete button is shown or hidden by
            // LayerTouchCallback on swipe.
            itemText.setOnClickListener(this);
        }

        public AppCompatCheckedTextView itemText;
        public ImageButton deleteButton;

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, which appears while a row is being removed or is not
            // yet laid out.
            if (position != -1 && view.getId() == R.id.editor_layerHistoryItemText) {
                history.select(position);
            }
        }
    }
}

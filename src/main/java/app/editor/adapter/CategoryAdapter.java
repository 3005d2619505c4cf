/*
 * Shows filter categories as icon-and-title rows. The selected row's title takes that category's
 * own colour and the others take the primary text colour. A tap saves the old choice in
 * previousSelected, moves selected, and redraws just those two rows through refreshItem before
 * telling the listener. selected starts at 0, so the first category is highlighted before any tap.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.FilterCategory;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The filter panel's category strip; the highlighted category (selected) takes its colour. */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    public interface CategoryListener {
        void onCategorySelected(int position);
    }

    public final Context context;
    public final LayoutInflater inflater;
    public final List<FilterCategory> items;
    public int selected = 0;
    public int previousSelected = -1;
    public CategoryListener listener;

    public CategoryAdapter(Context context, List<FilterCategory> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /** Redraws one category; a position of -1 (none) is skipped. */
    public void refreshItem(int position) {
        // The bounds check keeps notifyItemChanged off invalid indexes, such as a previousSelected
        // still at -1 or an index past a list that shrank.
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(inflater.inflate(R.layout.editor_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        FilterCategory category = items.get(position);
        holder.icon.setImageResource(category.iconRes);
        holder.title.setText(category.titleRes);
        // category.color is a colour resource id resolved here, so each category can carry its own
        // highlight colour.
        holder.title.setTextColor(position == selected
                ? context.getResources().getColor(category.color)
                : context.getResources().getColor(R.color.editor_colorPrimaryText));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;
        public final TextView title;

        public CategoryHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.editor_categoryItemIcon);
            title = view.findViewById(R.id.editor_categoryItemText);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            previousSelected = selected;
            selected = position;
            // The old row is redrawn to clear its highlight; tapping the selected row again
            // redraws it twice and still calls the listener.
            refreshItem(previousSelected);
            refreshItem(selected);
            if (listener != null) {
                listener.onCategorySelected(position);
            }
        }
    }
}

/*
 * Lays out setting choices as plain TextViews built in code and colours them by selectedIndex and
 * styleType. The selected row gets the theme colour with white text. Other rows get a white
 * background with the white-mode text colour when styleType is "WHITE", and the editor background
 * with white text for any other style. A tap calls setSelectedIndex, which redraws only the old
 * and new rows, and then tells the listener; calling setSelectedIndex directly changes the mark
 * without telling it.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.OptionItem;
import videoeditor.trimmer.videoeffects.glitch.R;

/** A grid of setting choices (quality, format, size, style); one is selected at a time. */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
    public final Context context;
    public final List<OptionItem> items;
    /**
     * Compared with "WHITE" at bind time; any other value, null included, gives the dark style.
     */
    public final String styleType;
    public OptionListener listener;
    public int selectedIndex = -1;

    /** Told the position of the choice that the user taps. */
    public interface OptionListener {
        void onOptionSelected(int position);
    }

    public OptionAdapter(Context context, List<OptionItem> items, String styleType) {
        this.context = context;
        this.items = items;
        this.styleType = styleType;
    }

    /** Marks the choice at index as selected (-1: none), without telling the listener. */
    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        // Both checks skip -1, so clearing a selection or setting the first one redraws only real
        // rows; going from 2 to -1, for example, rebinds row 2 alone.
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.editor_option_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        // The MATCH_PARENT width makes each choice fill the width its layout manager gives it.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(items.get(position).label);
        boolean white = "WHITE".equals(styleType);
        if (position == selectedIndex) {
            text.setBackgroundColor(ContextCompat.getColor(context, R.color.editor_theme_color));
            text.setTextColor(ContextCompat.getColor(context, R.color.editor_white));
        } else {
            text.setBackgroundColor(ContextCompat.getColor(context,
                    white ? R.color.editor_white : R.color.editor_colorBackground));
            text.setTextColor(ContextCompat.getColor(context,
                    white ? R.color.editor_white_mode_color : R.color.editor_white));
        }
        // A new click listener is set on every bind; it reads the holder's position at tap time
        // rather than the bound position, so a row that has moved reports where it now stands.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // A row with no adapter position ignores the tap.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedIndex(pos);
                if (listener != null) {
                    listener.onOptionSelected(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class OptionViewHolder extends RecyclerView.ViewHolder {
        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

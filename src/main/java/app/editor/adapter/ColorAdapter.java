/*
 * Loads a palette of color strings from the color.json asset and shows them as clipped swatches,
 * with one selected index. Binding parses each string with Color.parseColor, shows two extra views
 * on the selected swatch and hides the plain one. Clicks, selectColorFromHex and
 * setSelectedColorIndex all move the selection the same way: they record previousSelected, set
 * selectedIndex and repaint both rows. Only clicks report the new color to the listener.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.widget.ClipOutlineProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    public LayoutInflater inflater;
    public List<String> colors;
    public ColorListener listener;
    /**
     * The selection starts at 1, the swatch drawn with the white default shape.
     */
    public int selectedIndex = 1;
    public int previousSelected;
    public boolean enabled = true;

    public interface ColorListener {
        void onColorSelected(int color, int position);
    }


    public ColorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        context.getResources().getColor(R.color.editor_theme_color);
        colors = new ArrayList<>();
        // Keys are read as color0, color1 and so on, up to the object's entry count minus one, and
        // missing keys are skipped. For example, keys color0 to color2 plus one other key give
        // four entries, so color0 to color3 are checked and three colors are kept.
        if (context.getAssets() != null) {

            try {
                JSONObject jsonObject;
                try (InputStream in = context.getAssets().open("color.json")) {
                    jsonObject = JSON.parseObject(IOUtils.toString(in, "UTF-8"));
                }
                if (jsonObject != null) {
                    for (int i = 0; i < jsonObject.size(); i++) {
                        String c = jsonObject.getString("color" + i);
                        if (c != null) {
                            colors.add(c);
                        }
                    }
                }

            } catch (Exception r) {
            }

        }

    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        int adapterPosition = position;
        if (adapterPosition != RecyclerView.NO_POSITION) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
            // every entry must be a valid color string.
            int color = Color.parseColor(colors.get(adapterPosition));
            if (adapterPosition == selectedIndex) {
                holder.selectorText.setVisibility(View.VISIBLE);
                holder.selectText.setVisibility(View.VISIBLE);
                holder.colorText.setVisibility(View.GONE);
            } else {
                holder.colorText.setVisibility(View.VISIBLE);
                holder.selectorText.setVisibility(View.GONE);
                holder.selectText.setVisibility(View.GONE);
            }
            // Position 1 always uses the white default shape instead of its own color, whatever
            // string is stored there.
            if (adapterPosition == 1) {
                holder.colorText.setBackgroundResource(R.drawable.editor_color_default_white_shape);
            } else {
                holder.colorText.setBackgroundColor(color);
            }
            // The selected-state view always takes the stored color, position 1 included.
            holder.selectText.setBackgroundColor(color);
        }

    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_circle_color_item, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return colors != null ? colors.size() : 0;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView colorText;
        public AppCompatTextView selectorText;
        public AppCompatTextView selectText;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorText = itemView.findViewById(R.id.editor_adapter_brush_color_text);
            selectorText = itemView.findViewById(R.id.editor_adapter_brush_color_selector_text);
            selectText = itemView.findViewById(R.id.editor_adapter_brush_color_select);
            itemView.setOnClickListener(this);
            // All three views are clipped to the outline from ClipOutlineProvider.
            colorText.setOutlineProvider(new ClipOutlineProvider());
            colorText.setClipToOutline(true);
            selectorText.setOutlineProvider(new ClipOutlineProvider());
            selectorText.setClipToOutline(true);
            selectText.setOutlineProvider(new ClipOutlineProvider());
            selectText.setClipToOutline(true);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && enabled) {
                previousSelected = selectedIndex;
                // Clicking the swatch that is already selected neither repaints nor notifies the
                // listener.
                if (previousSelected != position) {
                    selectedIndex = position;
                    notifyItemChanged(selectedIndex);
                    if (previousSelected >= 0) {
                        notifyItemChanged(previousSelected);
                    }
                    if (listener != null) {
                        int color = Color.parseColor(colors.get(selectedIndex));
                        listener.onColorSelected(color, position);
                    }
                }
            }
        }
    }

    /**
     * Returns Color.WHITE instead of throwing when the list is null or the index falls outside 0
     * to size minus 1.
     */
    public int getColor2(int pos) {
        if (colors != null && pos < colors.size() && pos >= 0) {
            return Color.parseColor(colors.get(pos));
        }
        return Color.WHITE;
    }

    public void selectColorFromHex(int hex) {
        // -1 equals Color.WHITE as an ARGB int, and it resets the selection to index 1 without any
        // lookup.
        if (hex == -1) {
            previousSelected = selectedIndex;
            notifyItemChanged(previousSelected);
            selectedIndex = 1;
            notifyItemChanged(selectedIndex);
            return;

        }
        // For an opaque color such as 0xFFFF0000, toHexString gives ffff0000 and the replace gives
        // #ff0000. The match uses contains and is case sensitive. If no entry matches, the
        // selection stays as it was.
        String hexStr = Integer.toHexString(hex);
        // replace the alpha byte with '#' to match the "#RRGGBB" entries
        final String newHex = new StringBuilder(hexStr).replace(0, 2, "#").toString();
        for (int i = 0, colorsSize = colors.size(); i < colorsSize; i++) {
            String s = colors.get(i);
            if (newHex.contains(s)) {
                if (selectedIndex != i) {
                    previousSelected = selectedIndex;
                    selectedIndex = i;
                    notifyItemChanged(previousSelected);
                    notifyItemChanged(selectedIndex);
                }
                return;
            }
        }

    }

    /**
     * Passing -1 leaves no row highlighted, since bind never sees position -1. The early return
     * skips repainting when the selection is already cleared.
     */
    public void setSelectedColorIndex(int i) {
        if (selectedIndex == -1 && i == -1) {
            return;
        }
        previousSelected = selectedIndex;
        selectedIndex = i;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(previousSelected);
    }
}

/*
 * Shows a strip of text-background drawables in a RecyclerView and tracks one selected index. The
 * constructor copies the resource ids and sizes each cell from the screen width. A click goes
 * through the view holder, which stores the new index, rebinds every row and then reports the
 * index to the callback. With the default theme the selection is drawn by toggling the icon's
 * selected state; with any other theme the background drawable is tinted instead.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorCallback;
import videoeditor.trimmer.videoeffects.glitch.R;

public class BackgroundAdapter2 extends RecyclerView.Adapter {
    public LayoutInflater inflater;

    /**
     * Drawable resource ids, one per cell; filled from a copy of the constructor list, so later
     * changes to the caller's list are not seen.
     */
    public List<Integer> backgrounds = new ArrayList<>();
    /**
     * -1 means nothing is selected, so no cell is highlighted until a click or a call to
     * setSelectedPosition.
     */
    public int selectedPosition = -1;
    public BackgroundCallback listener;

    public EditorCallback.BackgroundColor theme = EditorCallback.BackgroundColor.DEFAULT;
    public int itemWidth;
    public int normalColor = Color.BLACK;
    public Context context;

    public BackgroundAdapter2(Context context, List<Integer> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (data != null) {
            this.backgrounds.clear();
            this.backgrounds.addAll(data);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;
        // Width per cell, so that about 5.3 cells show at once; on a 1080 px wide screen 1080 /
        // 5.3 = 203.77, cast down to 203 px.
        itemWidth = (int) (w_screen / 5.3F);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BackgroundViewHolder myVH = (BackgroundViewHolder) holder;
        myVH.icon.setBackgroundResource(backgrounds.get(position));
        if (theme != EditorCallback.BackgroundColor.DEFAULT) {
            Drawable background = myVH.icon.getBackground();
            if (background != null) {
                if (position == selectedPosition) {
                    // SRC_ATOP paints the color only over the drawable's opaque pixels, so the
                    // shape keeps its outline; the selected cell gets the theme color and the
                    // others get normalColor.
                    background.setColorFilter(context.getResources().getColor(R.color.editor_theme_color),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    background.setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else {
            // The default theme leaves coloring to the view's selected state, which a selector
            // drawable can use to show the chosen cell.
            myVH.icon.setSelected(position == selectedPosition);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.editor_adapter_text_background, parent, false);
        BackgroundViewHolder holder = new BackgroundViewHolder(v);
        return holder;
    }

    public void setSelectedPosition(int p) {
        selectedPosition = p;
        // Rebinds every row so the old and new cells both redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return backgrounds != null ? backgrounds.size() : 0;
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView icon;
        public LinearLayout container;

        public BackgroundViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_text_background);
            container = v.findViewById(R.id.ll_text_background);
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            // Each cell's container takes the width worked out in the adapter constructor.
            lp.width = itemWidth;
            container.setLayoutParams(lp);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // Selection only changes when a callback is set; without one the click does nothing.
            if (listener != null) {
                setSelectedPosition(position);
                listener.onSelected(position);
            }
        }
    }

    public interface BackgroundCallback {
        void onSelected(int position);
    }
}

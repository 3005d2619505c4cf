/*
 * Lists adjustment filters as fixed-width RecyclerView items, each showing a title and a
 * ProgressView ring holding the filter's current amount. Binding looks the amount up in
 * paramsList, which updateItems replaces wholesale, and falls back to the filter's own params. A
 * click stores the selection, passes the FilterInfo to the listener, and rebinds every item so
 * only the selected one is highlighted. mode and styleIconColor are read when each holder is
 * created, so they must be set before the list builds its views.
 */
package app.editor.ui2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import filterparams.FilterParam;
import filterparams.ProgressFilterParams;
import androidx.core.util.Pair;
import com.fenvaro.lib.photos.editor.widget.ProgressView;
import com.fenvaro.photos.imagefilters.ImageFilter;

import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class TuneAdapter extends RecyclerView.Adapter {

    public Context context;
    public OnFilterSelectedListener listener;
    public List<ImageFilter.FilterInfo> filters;
    /**
     * Filter class and current params pairs. It is searched linearly on each bind, and the first
     * pair with a matching class wins.
     */
    public List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> paramsList
            = new ArrayList<>();
    public LayoutInflater inflater;
    public int itemWidth;
    /**
     * Any value other than DEFAULT switches new holders to the alternate ring styling.
     */
    public EditorCallback.BackgroundColor mode = EditorCallback.BackgroundColor.DEFAULT;
    public int styleIconColor;
    public int selectedPosition = 0;


    public TuneAdapter(Context context, List<ImageFilter.FilterInfo> filters) {
        this.context = context;
        this.filters = filters;
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // One fifth of the screen width, for example 288 pixels on a 1440-pixel display.
        itemWidth = outMetrics.widthPixels / 5;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_tune_item, parent, false);
        view.getLayoutParams().width = itemWidth;
        return new TuneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TuneViewHolder viewHolder = (TuneViewHolder) holder;
        ImageFilter.FilterInfo filter = filters.get(position);
        viewHolder.textView.setText(filter.getTitle());
        if (position == selectedPosition) {
            viewHolder.progressView.setSelect(true);
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.editor_colorDefaultText));
        } else {
            viewHolder.progressView.setSelect(false);
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.editor_colorCategoryText));
        }
        viewHolder.progressView.setResource(filter.getIcon());

        FilterParam filterParam = null;
        Class key = filter.getFilterClass();
        for (int i = 0; i < paramsList.size(); i++) {
            Pair<Class<? extends ImageFilter>, ? extends FilterParam> pair = paramsList.get(i);
            // The lookup uses class identity, so params stored under a subclass or superclass of
            // the filter class do not match.
            if (pair.first == key) {
                filterParam = pair.second;
                break;
            }
        }
        // With no stored pair for this filter, the params carried by FilterInfo are shown instead.
        if (filterParam == null) {
            filterParam = filter.getParams();
        }
        // The filter named HUE gets a ring scale of 180, and every other filter gets 100.
        if ("HUE".equals(filter.getName())) {
            viewHolder.progressView.setMaxValue(180);
        } else {
            viewHolder.progressView.setMaxValue(100);
        }
        // Only ProgressFilterParams carry a progress value, so other param types set no progress
        // here.
        if (filterParam instanceof ProgressFilterParams) {
            viewHolder.progressView.setProgressValue(((ProgressFilterParams) filterParam).progress);
        }
    }

    @Override
    public int getItemCount() {
        return filters != null ? filters.size() : 0;
    }

    public void updateItems(List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> list) {
        paramsList.clear();
        paramsList.addAll(list);
        // Only the selected item is rebound. Other visible items keep showing their old values
        // until they are bound again.
        notifyItemChanged(selectedPosition);
    }

    public class TuneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;
        public ProgressView progressView;

        public TuneViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.editor_categoryItemText);
            progressView = view.findViewById(R.id.editor_categoryItemIcon);
            view.setOnClickListener(this);
            // Styling is applied once per holder when it is created, so changing mode later
            // affects only holders created afterwards.
            if (mode != EditorCallback.BackgroundColor.DEFAULT) {
                progressView.setCircleBgColor(context.getResources().getColor(R.color.editor_black_ten));
                progressView.setReverseProgressColor(context.getResources().getColor(R.color.editor_white_mode_icon_color));
                progressView.setTypeStyle(mode);
                progressView.setStyleIconColor(styleIconColor);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // The selection is stored before the -1 check. A click on a holder with no position
            // therefore leaves no item highlighted after the refresh.
            selectedPosition = position;
            if (position != -1) {
                ImageFilter.FilterInfo filter = filters.get(position);
                // The listener is cast to TuneFragment, so any other OnFilterSelectedListener
                // implementation throws here.
                if (listener != null) {
                    ((TuneFragment) listener).onFilterSelected(filter);
                }
            }

            // refresh all items
            TuneAdapter.this.notifyDataSetChanged();
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(ImageFilter.FilterInfo filter);
    }

}

/*
 * Shows the current folder path as a row of clickable segments, one per name between slashes.
 * setPath splits the path and rebinds. A click rebuilds the path up to that segment and trims the
 * row to it. Through the StorageListener's activity, it also records the path in history and
 * navigates there. A rebuilt path equal to the current one, or to /storage or /storage/emulated,
 * is ignored.
 */
package app.editor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.activity.StorageActivity;

import java.util.Arrays;
import java.util.List;

import app.editor.ui.StorageListener;
import videoeditor.trimmer.videoeffects.glitch.R;

public class PathAdapter extends RecyclerView.Adapter {
    public PathListener listener;
    public List<String> segments;
    public String currentPath;

    /**
     * theme and themeColor are read only when a holder is created, so they must be set before rows
     * are first laid out.
     */
    public String theme = "DEFAULT";
    public int themeColor = -1;

    public interface PathListener {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PathViewHolder myVH = (PathViewHolder) holder;
        String label = segments.get(position);
        myVH.label.setText(label);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = ViewUtils.inflate2(parent, R.layout.editor_layout_item_path, parent, false);
        PathViewHolder holder = new PathViewHolder(v);
        return holder;
    }

    public void setPath(String path) {
        // Drop the empty part before the leading slash
        String[] parts = path.split("/");
        // For "/storage/emulated/0/DCIM", split gives ["", "storage", "emulated", "0", "DCIM"] and
        // the copy keeps the last four.
        String[] segs = new String[parts.length - 1];
        for (int i = 0; i < parts.length - 1; i++) {
            segs[i] = parts[i + 1];
        }
        segments = Arrays.asList(segs);
        currentPath = path;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return null == segments ? 0 : segments.size();
    }

    public class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView label;
        public ImageView icon;

        public PathViewHolder(View v) {
            super(v);
            label = v.findViewById(R.id.tv_path);
            icon = v.findViewById(R.id.iv_path);

            label.setOnClickListener(this);

            if (!"DEFAULT".equals(theme)) {
                label.setTextColor(themeColor);
                icon.setColorFilter(themeColor);
            } else {
                // -1 is 0xFFFFFFFF, opaque white.
                label.setTextColor(-1);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Keeps the segments up to and including the clicked one; clicking index 2 of the
            // example above rebuilds "/storage/emulated/0".
            List<String> items = segments.subList(0, position + 1);

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                sb.append("/").append(items.get(i));
            }
            String path = sb.toString();
            // Clicking index 1 would give "/storage/emulated", one of the two roots this check
            // refuses.
            if (!path.equals(currentPath) && !"/storage/emulated".equals(path) && !"/storage".equals(path)) {
                setPath(path);
                if (listener != null) {
                    StorageActivity activity = ((StorageListener) listener).activity;
                    activity.rootPath = path;
                    activity.pathHistory.add(path);
                    // The history index is advanced in step with the add and then used as the
                    // scroll target of the path list.
                    int count = ++activity.historyIndex;
                    activity.pathList.smoothScrollToPosition(count);
                    activity.navigateTo(activity.rootPath);
                }
            }

        }
    }
}

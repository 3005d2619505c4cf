/*
 * Lists storage paths as rows that show the last path name with a checkbox, and keeps a single
 * selected name. Checking a box records its name in selectedName and tells the StorageActivity
 * listener. Tapping a row instead moves the activity into the folder at that index of its
 * subDirectories. It also pushes that folder onto history and updates the path bar and path text.
 */
package app.editor.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.activity.StorageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class StorageListAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public Context context;

    /**
     * Holds the file name, not the full path, so rows in different folders that share a name are
     * all shown checked.
     */
    public String selectedName = null;
    public List<String> names = new ArrayList<>();
    public StorageCallback listener;

    public String theme;
    public int themeColor;

    public StorageListAdapter(Context context, List<String> data) {
        super();
        this.context = context;
        // A null or empty list leaves names empty.
        if (data != null && data.size() > 0) {
            this.names.clear();
            this.names.addAll(data);
        }
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StorageViewHolder myVH = (StorageViewHolder) holder;

        String path = names.get(position);
        File file = new File(path);
        String name = file.getName();
        // The tag is set before setChecked because setChecked fires the change listener, which
        // reads this row's name from the tag; on a recycled holder it would otherwise read the
        // previous row's name.
        myVH.checkBox.setTag(name);
        myVH.label.setText(name);
        if (selectedName != null && selectedName.equals(name)) {
            // When this turns the box on, the listener runs during binding, so onStorageChecked
            // can be called without a tap.
            myVH.checkBox.setChecked(true);
        } else {
            myVH.checkBox.setChecked(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.editor_dialog_storage_list_item, parent, false);
        StorageViewHolder vh = new StorageViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return names != null && names.size() > 0 ? names.size() : 0;
    }

    public class StorageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView icon;
        public TextView label;
        public CheckBox checkBox;

        public StorageViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_storage_list_icon);
            label = v.findViewById(R.id.storage_list_item_text);
            checkBox = v.findViewById(R.id.storage_list_item_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        String p = (String) buttonView.getTag();
                        if (isChecked) {
                            selectedName = p;
                        } else {
                            // Unchecking only clears the selection if it was this name, so a
                            // recycled box turning off leaves another row's choice intact.
                            if (selectedName != null && selectedName.equals(p)) {
                                selectedName = null;
                            }
                        }
                        // True only after a check, so unchecking never reports to the activity.
                        if (selectedName != null && selectedName.equals(p)) {
                            getAdapterPosition();
                            ((StorageActivity) listener).onStorageChecked();
                        }
                    }
                }
            });
            v.setOnClickListener(this);

            // A null theme also counts as non-default here, so the themed colors, the white
            // checkbox drawable and themeColor apply unless theme is set to "DEFAULT" before
            // holders are created.
            if (!"DEFAULT".equals(theme) && context != null) {
                label.setTextColor(themeColor);
                icon.setColorFilter(themeColor);
                checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.editor_pref_checkbox_white));
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int pos = getAdapterPosition();
                StorageActivity activity = (StorageActivity) listener;
                ArrayList<String> paths = activity.subDirectories;
                // pos indexes the activity's subDirectories, not this adapter's names, so it is
                // bounds-checked against that list.
                if (paths != null && pos >= 0 && pos < paths.size()) {
                    String path = activity.rootPath = activity.subDirectories.get(pos);
                    activity.pathHistory.add(path);
                    // historyIndex is incremented alongside each add to pathHistory.
                    activity.historyIndex++;
                    // The path bar is updated to the new folder before navigating.
                    activity.pathAdapter.setPath(activity.rootPath);
                    activity.pathList.smoothScrollToPosition(activity.historyIndex);
                    activity.navigateTo(activity.rootPath);
                    TextView pathText = activity.currentPathView;
                    String current = activity.rootPath;
                    // Shows the path with the external storage root replaced by "/sdcard"; if that
                    // root is "/storage/emulated/0", then "/storage/emulated/0/DCIM" shows as
                    // "/sdcard/DCIM".
                    pathText.setText(current.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
                }
            }
        }
    }

    public interface StorageCallback {
    }
}

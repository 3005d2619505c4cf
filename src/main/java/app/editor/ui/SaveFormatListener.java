/*
 * Applies a save-format choice. It takes the label of the tapped entry in the activity's format
 * list, keeps it as the current format, and persists it under "save_image_format". It also marks
 * the settings as changed.
 */
package app.editor.ui;

import android.content.SharedPreferences;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import app.editor.adapter.OptionAdapter;

public class SaveFormatListener implements OptionAdapter.OptionListener {

    public final EditorSettingActivity activity;

    public SaveFormatListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int position) {
        activity.settingsChanged = true;
        // The position indexes formatItems directly, so the list must stay in the same order as
        // the rows shown.
        activity.format = activity.formatItems.get(position).label;
        String format = activity.format;
        SharedPreferences sp = activity.mSharedPreferences;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("save_image_format", format);
                editor.apply();
            }
        }
    }
}

/*
 * Applies a save-size choice by copying the value of the tapped resolution entry onto the
 * activity. It then persists that value as an int preference.
 */
package app.editor.ui;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import app.editor.adapter.OptionAdapter;

public class SaveSizeListener implements OptionAdapter.OptionListener {

    public final EditorSettingActivity activity;

    public SaveSizeListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int position) {
        activity.settingsChanged = true;
        activity.resolution = activity.resolutionItems.get(position).value;
        EditorSettingActivity activity = this.activity;
        // The single editor and the other editor each store their size under a separate key, so
        // changing one leaves the other untouched.
        if (activity.singleEditor) {
            EditorSettingActivity.savePrefInt(activity, "save_single_image_size", activity.resolution);
        } else {
            EditorSettingActivity.savePrefInt(activity, "save_image_size", activity.resolution);
        }
    }
}

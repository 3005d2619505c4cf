/*
 * Applies a save-quality choice and persists the result as an int preference under
 * "save_image_quality". The activity is also flagged as having changed settings.
 */
package app.editor.ui;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import java.util.Objects;

import app.editor.adapter.OptionAdapter;

public class SaveQualityListener implements OptionAdapter.OptionListener {

    public final EditorSettingActivity activity;

    public SaveQualityListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int position) {
        activity.settingsChanged = true;
        EditorSettingActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // The row maps to a quality level: 0 gives 100, 1 gives 60 and 2 gives 30. Any other
        // position keeps the previous quality but still saves it again.
        switch (position) {
            case 0:
                activity.quality = 100;
                break;
            case 1:
                activity.quality = 60;
                break;
            case 2:
                activity.quality = 30;
                break;
        }
        EditorSettingActivity.savePrefInt(activity, "save_image_quality", activity.quality);
    }
}

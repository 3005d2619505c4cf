/*
 * Reacts to a tap in the editor style list by recording the chosen style name on the activity and
 * then showing a confirmation tip dialog. The dialog's outcome is handled by
 * EditorStyleDialogCallback, which receives the same position. That callback either commits the
 * style or restores the previous selection.
 */
package app.editor.ui;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;

import java.util.Objects;

import app.editor.ui2.TipDialog;

import app.editor.adapter.OptionAdapter;

public class EditorStyleListener implements OptionAdapter.OptionListener {

    public final EditorSettingActivity activity;

    public EditorStyleListener(EditorSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(int position) {
        // Only positions 0 and 1 map to a style. Any other position leaves mStyleType as it was,
        // yet the dialog is still shown.
        switch (position) {
            case 0:
                activity.mStyleType = "DEFAULT";
                break;
            case 1:
                activity.mStyleType = "WHITE";
                break;
        }
        // The style string is stored before this check, so it changes even when no dialog appears.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        EditorSettingActivity activity = this.activity;
        int defaultIndex = EditorSettingActivity.DEFAULT_INDEX;
        Objects.requireNonNull(activity);
        String caption = activity.getString(videoeditor.trimmer.videoeffects.glitch.R.string.fenvaro_tooltip);
        String content = activity.getString(videoeditor.trimmer.videoeffects.glitch.R.string.editor_style_tip);
        TipDialog dialog = new TipDialog(activity, -1, -16777216, caption, content, false, false, "", -1, true);
        // The listener is attached before show so that neither button can fire without a handler.
        dialog.listener = new EditorStyleDialogCallback(activity, dialog, position);
        dialog.show();
    }
}

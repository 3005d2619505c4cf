/*
 * Handles the two buttons of the style tip dialog opened by EditorStyleListener. The tapped row
 * index arrives through the constructor, and the style string was already written to the activity
 * before the dialog appeared. Confirm commits that choice and cancel rolls the list back.
 */
package app.editor.ui;

import android.content.SharedPreferences;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;

import app.editor.ui2.TipDialog;

public class EditorStyleDialogCallback implements TipDialog.TipListener {

    public final int styleIndex;
    public final EditorSettingActivity activity;
    public final TipDialog dialog;

    public EditorStyleDialogCallback(EditorSettingActivity activity, TipDialog dialog, int styleIndex) {
        this.activity = activity;
        this.dialog = dialog;
        this.styleIndex = styleIndex;
    }

    @Override
    public void onCancel() {
        // A finishing or destroyed activity is left untouched, and the dialog is not dismissed
        // either.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The list already highlights the tapped row, so reselecting the last committed themeMode
        // undoes it visually.
        activity.styleAdapter.setSelectedIndex(activity.themeMode);
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.settingsChanged = true;
        activity.themeMode = styleIndex;
        String style = activity.mStyleType;
        // mStyleType was set by EditorStyleListener before the dialog was shown, so this publishes
        // the style the user tapped.
        PhotoEditorLauncher.defaultStyle = style;
        SharedPreferences sp = activity.mSharedPreferences;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("key_editor_style", style);
                // apply writes asynchronously, so the value may not yet be on disk when the dialog
                // closes.
                editor.apply();
            }
        }
        dialog.dismiss();
    }
}

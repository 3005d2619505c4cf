/*
 * Sends every click on the view it is attached to straight to the activity's exitEditor, and keeps
 * no state besides the activity.
 */
package editor;

import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/**
 * 编辑器点击监听器
 */
public class EditorClickListener implements View.OnClickListener {
    public final PhotoEditorActivity activity;

    public EditorClickListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitEditor();
    }
}

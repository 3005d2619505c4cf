/*
 * Keeps a reference to the editor activity for the scroll view's listener interface and adds no
 * methods of its own.
 */
package editor;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;

public class ScrollViewListener implements EditorScrollView.ScrollListener {
    public final PhotoEditorActivity activity;

    public ScrollViewListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }
}

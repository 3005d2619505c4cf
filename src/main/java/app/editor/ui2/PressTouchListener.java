/*
 * Relays press and release on a view to the editor's edit callback through the host fragment,
 * while leaving the touch unconsumed.
 */
package app.editor.ui2;

import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/**
 * Reports press state to the callback: true on ACTION_DOWN and false on ACTION_UP or
 * ACTION_CANCEL. The callback must be a PhotoEditorActivity.EditCallbackImpl.
 */
public class PressTouchListener implements View.OnTouchListener {

    public final BrushFragment host;

    public PressTouchListener(BrushFragment fragment) {
        host = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // editCallback is read on each event, so a callback set after construction is
                // used, and a null callback drops the event.
                if (host.editCallback != null) {
                    ((PhotoEditorActivity.EditCallbackImpl) host.editCallback).onPressChanged(true);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (host.editCallback != null) {
                    ((PhotoEditorActivity.EditCallbackImpl) host.editCallback).onPressChanged(false);
                }
                break;
            }
        }
        // Returning false for every action lets the view's own touch handling run as well.
        return false;
    }
}

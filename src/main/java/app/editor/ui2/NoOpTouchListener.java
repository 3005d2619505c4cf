/*
 * Ignores every touch and returns false, so the view's own touch handling runs. The fragment
 * argument is not kept.
 */
package app.editor.ui2;

import android.view.MotionEvent;
import android.view.View;

public class NoOpTouchListener implements View.OnTouchListener {

    public NoOpTouchListener(BrushFragment fragment) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return false;
    }
}

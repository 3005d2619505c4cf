/*
 * Closes the soft keyboard through the host fragment on a Done or unspecified IME action, and
 * reports every editor action as handled.
 */
package app.editor.ui2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EditorActionListener implements TextView.OnEditorActionListener {

    public final BrushFragment host;

    public EditorActionListener(BrushFragment fragment) {
        host = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            host.hideKeyboard();
        }
        // Returning true for every action id, including ones that skip hideKeyboard, tells the
        // TextView the action was consumed.
        return true;
    }

}

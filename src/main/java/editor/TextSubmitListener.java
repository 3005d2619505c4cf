/*
 * Handles the keyboard's Done action (actionId 6, EditorInfo.IME_ACTION_DONE) for poster and
 * splicing editing. It shows the ad container, hides the input panel and the keyboard, hands the
 * typed text to the matching layer and empties the field. Other modes and actions do nothing.
 */
package editor;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.editor.EditorCallback;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public class TextSubmitListener implements TextView.OnEditorActionListener {
    public final PhotoEditorActivity activity;

    public TextSubmitListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == 6) {
            if (activity.editMode == EditorCallback.CropMode.Poster) {
                activity.adContainer.setVisibility(View.VISIBLE);
                activity.constraintRoot.setAlpha(0f);
                // Alpha 0 plus GONE is undone by KeyboardHeightListener, which restores alpha 1
                // and VISIBLE when the keyboard offset becomes positive.
                activity.constraintRoot.setVisibility(View.GONE);
                activity.inputMethodManager.hideSoftInputFromWindow(activity.textInput.getWindowToken(), 0);
                Editable text = activity.textInput.getText();
                if (activity.posterLayer != null) {
                    activity.posterLayer.setSelectedText(text.toString());
                }
                // The field is cleared only after its text has been passed to the layer.
                activity.textInput.setText("");
            } else if (activity.editMode == EditorCallback.CropMode.Splicing) {
                activity.adContainer.setVisibility(View.VISIBLE);
                activity.constraintRoot.setAlpha(0f);
                activity.constraintRoot.setVisibility(View.GONE);
                activity.inputMethodManager.hideSoftInputFromWindow(activity.textInput.getWindowToken(), 0);
                Editable text = activity.textInput.getText();
                if (activity.splicingCoverLayer != null) {
                    activity.splicingCoverLayer.updateSelectedText(text.toString());
                }
                activity.textInput.setText("");
            }
        }
        // Returning false leaves the event unconsumed, so the default Done handling still runs
        // afterwards.
        return false;
    }
}

/*
 * After every edit it refreshes a character counter, shown as the text length over the active text
 * layer's limit. For a selected text of type 3 it also removes anything that is not an ASCII
 * letter or digit.
 */
package editor;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.util.regex.Pattern;

public class EditTextWatcher implements TextWatcher {

    public final PhotoEditorActivity activity;

    public EditTextWatcher(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.textSizeView != null && s != null) {
            if (activity.selectedPosterText != null) {
                if (activity.selectedPosterText.type == 3) {
                    String inputStr = activity.textInput.getText().toString();
                    String stripped = Pattern.compile("[^a-zA-Z0-9]").matcher(inputStr).replaceAll("").trim();
                    // Example: "ab-1 c" becomes "ab1c", with the cursor placed at 4. If this
                    // watcher is on textInput, writing back calls it again, and that pass stops
                    // because the text already matches.
                    if (!inputStr.equals(stripped)) {
                        activity.textInput.setText(stripped);
                        activity.textInput.setSelection(stripped.length());
                    }
                }
            }

            // The poster layer's limit wins when both layers exist; with neither, the counter
            // reads like "7/0".
            int maxLength = 0;
            if (activity.posterLayer != null) {
                maxLength = activity.posterLayer.maxLength;
            } else if (activity.splicingCoverLayer != null) {
                maxLength = activity.splicingCoverLayer.maxLength;
            }

            activity.textSizeView.setText(s.length() + "/" + maxLength);
        }
    }
}

package app.editor.ui2;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Pushes every edit of the brush text to the host, along with the owner's current color, style and
 * size. owner.editCallback must be a PhotoEditorActivity.EditCallbackImpl, or the cast fails.
 */
public class TextInputWatcher implements TextWatcher {
    public final BrushFragment owner;

    public TextInputWatcher(BrushFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        owner.text = editable.toString();
        // An empty field is replaced by the default brush text, so the callback never gets an
        // empty string.
        if (TextUtils.isEmpty(owner.text)) {
            owner.text = owner.getContext().getString(R.string.editor_brush_default_text);
        }
        ((PhotoEditorActivity.EditCallbackImpl) owner.editCallback).showTextInput(owner.text, owner.brushColor, owner.brushStyle, owner.textSize);
    }
}

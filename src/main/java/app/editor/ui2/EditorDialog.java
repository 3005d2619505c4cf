/*
 * A plain Dialog that always uses the R.style.EditorDialogTheme style for the given context.
 */
package app.editor.ui2;

import android.app.Dialog;
import android.content.Context;

import videoeditor.trimmer.videoeffects.glitch.R;

public class EditorDialog extends Dialog {
    public EditorDialog(Context context) {
        super(context, R.style.EditorDialogTheme);
    }
}

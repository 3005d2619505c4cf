/*
 * Appends the int and then the suffix to the builder, and sets the view's text to the builder's
 * contents.
 */
package app.editor.ui2;

import androidx.appcompat.widget.AppCompatTextView;

public final class AppCompatTextViewUtils {
    public static void appendText(final StringBuilder sb, final int value, final String format, final AppCompatTextView tv) {
        sb.append(value);
        sb.append(format);
        tv.setText(sb.toString());
    }
}

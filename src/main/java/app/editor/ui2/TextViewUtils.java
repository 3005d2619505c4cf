/*
 * Works like AppCompatTextViewUtils but for any TextView, showing the builder's contents after
 * appending the int and suffix.
 */
package app.editor.ui2;

import android.widget.TextView;

public final class TextViewUtils {
    public static void appendText(final StringBuilder sb, final int value, final String format, final TextView tv) {
        sb.append(value);
        sb.append(format);
        tv.setText(sb.toString());
    }
}

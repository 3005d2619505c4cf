package textutil;

import android.graphics.Paint;

/** Widths of text as a paint draws it. */
public final class TextMeasure {
    private TextMeasure() {
    }

    public static float measureWidth(String text, Paint paint) {
        return text == null ? 0f : paint.measureText(text);
    }
}

package app.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets a text field hold a decimal number with at most the given digits before and after the point.
 */
public final class DecimalInputFilter implements InputFilter {
    public final int integerDigits;
    public final int fractionDigits;

    public DecimalInputFilter(int integerDigits, int fractionDigits) {
        this.integerDigits = integerDigits;
        this.fractionDigits = fractionDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        String integerPart = point < 0 ? result : result.substring(0, point);
        String fractionPart = point < 0 ? "" : result.substring(point + 1);
        if (integerPart.length() > integerDigits || fractionPart.length() > fractionDigits
                || (point >= 0 && (fractionDigits == 0 || fractionPart.indexOf('.') >= 0))) {
            // Keeps the field as it was.
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}

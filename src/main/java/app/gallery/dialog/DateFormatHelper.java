/*
 * Formats the calendar's time with the given pattern and shows the text in the view.
 */
package app.gallery.dialog;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DateFormatHelper {
	public static void setFormattedDate(Calendar calendar, SimpleDateFormat simpleDateFormat, AppCompatTextView appCompatTextView) {
		appCompatTextView.setText(simpleDateFormat.format(calendar.getTime()));
	}
}

/*
 * Holds Android state sets for pressed and selected views, plus a helper that picks a state list's
 * color for given states and doubles that color's alpha, capped at 255.
 */
package app.color;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateUtils {
	public static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
	public static final int[] STATE_SELECTED_PRESSED = {android.R.attr.state_selected, android.R.attr.state_pressed};
	public static final int[] STATE_SELECTED = {android.R.attr.state_selected};

	public static int doubleAlphaForState(ColorStateList stateList, int[] states) {
		int color = 0;
		if (stateList != null) {
			color = stateList.getColorForState(states, stateList.getDefaultColor());
		}
		// Example: alpha 96 becomes 192, while alpha 200 would give 400 and is clamped to 255. A
		// null list gives color 0, whose alpha stays 0.
		return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
	}
}

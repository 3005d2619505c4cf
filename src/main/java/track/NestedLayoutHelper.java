/*
 * The prepare method takes a nested-touch listener and has an empty body.
 */
package track;

import com.fenvaro.videoeditor.widget.view.track.NestedLayout;

public final class NestedLayoutHelper {

	public static void prepare(NestedLayout.OnNestedTouchListener layout) {
	}
}

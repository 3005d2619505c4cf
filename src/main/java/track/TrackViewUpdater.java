/*
 * Static update, move, drag and trim entry points for track items; each takes a TrackView listener
 * and has an empty body, so calling them has no effect.
 */
package track;

import com.fenvaro.videoeditor.widget.view.track.TrackView;

import java.util.List;

public final class TrackViewUpdater {

	public static void updateItems(TrackView.Listener tracks, List items) {
	}


	public static void moveItem(TrackView.Listener tracks, TrackItem item, int from, int to) {
	}

	public static void dragItem(TrackView.Listener tracks, TrackItem item, float startX, float startY, float endX) {
	}

	public static void trimItem(TrackView.Listener tracks, TrackItem item, float startX, float startY, float endX) {
	}
}

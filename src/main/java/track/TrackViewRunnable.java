/*
 * A Runnable that passes its stored view and position to one of four static TrackView handlers,
 * chosen by kind: scroll, select, layout or refresh.
 */
package track;

import com.fenvaro.videoeditor.widget.view.track.TrackView;

public final class TrackViewRunnable implements Runnable {
	public final int kind;
	public final TrackView view;
	public final int position;

	public TrackViewRunnable(TrackView trackView, int position, int fn) {
		this.kind = fn;
		this.view = trackView;
		this.position = position;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				TrackView.runPostedScroll(this.view, this.position);
				return;
			case 1:
				TrackView.runPostedSelect(this.view, this.position);
				return;
			case 2:
				TrackView.runPostedLayout(this.view, this.position);
				return;
			// Kind 3 and any value other than 0, 1 or 2 run the refresh handler.
			default:
				TrackView.runPostedRefresh(this.view, this.position);
				return;
		}
	}
}

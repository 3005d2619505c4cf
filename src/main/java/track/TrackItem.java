/*
 * Holds one track entry: a text label or an icon, a start and end, drawing bounds, and selected
 * and locked flags, with identity taken from a generated id.
 */
package track;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.editor2.TimeUtils;

public class TrackItem {
	/**
	 * 0 for a text label, 1 for an icon.
	 */
	public int type = 0;
	public String label;
	/**
	 * Both constructors store start and end as given; neither checks that start does not come
	 * after end.
	 */
	public int start, end;
	public RectF bounds;

	public TrackItem(String label, int start, int end) {
		this.label = label;
		this.end = end;
		this.start = start;
	}

	public TrackItem(Drawable icon, int start, int end) {
		this.type = 1;
		this.icon = icon;
		this.end = end;
		this.start = start;
	}

	public Drawable icon;
	public boolean selected;
	public boolean locked;

	// identity used by equals and hashCode
	public final long createdAt = TimeUtils.generateId();

	@Override
	public boolean equals(Object o) {
		// Items are equal only when their generated ids match, so two items with the same label
		// and range still differ.
		if (!(o instanceof TrackItem)) return false;

		return createdAt == ((TrackItem) o).createdAt;
	}

	@Override
	public int hashCode() {
		return Long.valueOf(createdAt).hashCode();
	}
}

/*
 * Plain holder for a start point, an end point, and a width and height.
 */
package track;

public class TrackMetrics {
	public float startX, startY, endX, endY;
	public float width, height;
}

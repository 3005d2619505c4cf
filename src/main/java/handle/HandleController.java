package handle;

import android.content.res.Resources;
import android.graphics.RectF;

/**
 * The side handles of a shape's frame and the guide lines drawn while one is dragged. The frame
 * comes as four corners (top-left, top-right, bottom-left, bottom-right, x then y); each handle
 * sits at the middle of one side. The guide lines cross the frame's centre through the frame
 * shrunk to half its size.
 */
public class HandleController {
    public final RectF leftHandle = new RectF();
    public final RectF topHandle = new RectF();
    public final RectF rightHandle = new RectF();
    public final RectF bottomHandle = new RectF();
    /** Radius of a drawn handle; its touch area is twice as wide. */
    public final float handleRadius;
    public final HandlePoint firstLineStart = new HandlePoint();
    public final HandlePoint firstLineEnd = new HandlePoint();
    public final HandlePoint secondLineStart = new HandlePoint();
    public final HandlePoint secondLineEnd = new HandlePoint();

    /** kind 0: the cut-out screen; 1: the editor's cut-out layer (smaller handles). */
    public HandleController(Resources resources, int kind) {
        float density = resources.getDisplayMetrics().density;
        handleRadius = (kind == 0 ? 6f : 5f) * density;
    }

    /** Places the four side handles from the frame's corners. */
    public void updateFrame(float[] corners) {
        place(leftHandle, corners[0], corners[1], corners[4], corners[5]);
        place(topHandle, corners[0], corners[1], corners[2], corners[3]);
        place(rightHandle, corners[2], corners[3], corners[6], corners[7]);
        place(bottomHandle, corners[4], corners[5], corners[6], corners[7]);
    }

    /** Sets the guide lines from the half-size frame's corners: side middle to side middle. */
    public void updateHandles(float[] halfCorners) {
        firstLineStart.set((halfCorners[0] + halfCorners[4]) / 2f, (halfCorners[1] + halfCorners[5]) / 2f);
        firstLineEnd.set((halfCorners[2] + halfCorners[6]) / 2f, (halfCorners[3] + halfCorners[7]) / 2f);
        secondLineStart.set((halfCorners[0] + halfCorners[2]) / 2f, (halfCorners[1] + halfCorners[3]) / 2f);
        secondLineEnd.set((halfCorners[4] + halfCorners[6]) / 2f, (halfCorners[5] + halfCorners[7]) / 2f);
    }

    private void place(RectF handle, float x1, float y1, float x2, float y2) {
        float cx = (x1 + x2) / 2f;
        float cy = (y1 + y2) / 2f;
        float reach = handleRadius * 2f;
        handle.set(cx - reach, cy - reach, cx + reach, cy + reach);
    }
}

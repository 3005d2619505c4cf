package editor;

import android.graphics.Canvas;
import android.view.ScaleGestureDetector;

import app.editor.base.EditorItem;
import gesture.DragEvent;

/** What a layer does with the gestures it does not handle itself: the layer base's defaults. */
public final class EditorItemDefaults {
    private EditorItemDefaults() {
    }

    /** A turn begins: nothing to set up. */
    public static void onActionBegin(EditorItem item, DragEvent event) {
    }

    /** A layer takes a turn only when it handles it. */
    public static boolean onActionStarted(EditorItem item, DragEvent event) {
        return false;
    }

    /** A pinch may begin, so that onScale is called. */
    public static boolean onScaleBegin(EditorItem item, ScaleGestureDetector detector) {
        return true;
    }

    public static void onScaleEnd(EditorItem item, ScaleGestureDetector detector) {
    }

    /** A layer with no selection draws no overlay. */
    public static void drawOverlay(EditorItem item, Canvas canvas) {
    }
}

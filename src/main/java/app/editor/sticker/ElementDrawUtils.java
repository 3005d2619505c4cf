/*
 * Static draw hook for a DrawableElement; its body draws nothing.
 */
package app.editor.sticker;

import android.graphics.Canvas;

public final class ElementDrawUtils {
    public static void draw(DrawableElement element, Canvas canvas) {
    }
}

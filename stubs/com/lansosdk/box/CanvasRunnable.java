// Stand-in for the video SDK's canvas drawing callback (not in the tree): the app draws a canvas layer's frame.
package com.lansosdk.box;

import android.graphics.Canvas;

public interface CanvasRunnable {
    /** Draws frame number frameCount of the layer on canvas. */
    void onDrawCanvas(CanvasLayer layer, Canvas canvas, int frameCount);
}

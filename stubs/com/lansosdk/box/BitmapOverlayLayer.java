// Stand-in for the video SDK's picture layer added over an AEx template: an LSOLayer showing the picture at its time in the composition.
package com.lansosdk.box;

import android.content.Context;

public class BitmapOverlayLayer extends LSOLayer {
    public final AssetSource source;
    public final int mode;
    public boolean added;

    public BitmapOverlayLayer(AssetSource source, int mode, Context context) {
        super(KIND_BITMAP, context);
        this.source = source;
        this.mode = mode;
        String path = source.path;
        int width = source.bitmap != null ? source.bitmap.getWidth() : 0;
        int height = source.bitmap != null ? source.bitmap.getHeight() : 0;
        initSource(path, width, height, Long.MAX_VALUE / 2);
    }

    /** The composition's and the view's sizes. */
    public void setSizes(int compWidth, int compHeight, int viewWidth, int viewHeight) {
        setCompositionSize(compWidth, compHeight, compWidth > 0 ? (float) viewWidth / compWidth : 1f);
    }

    public void setStartTimeUs(long timeUs) {
        setStartTimeOfComp(timeUs);
    }

    public void setLayerDurationUs(long durationUs) {
        setDisplayDurationUs(durationUs);
    }

    /** The layer list holds it now. */
    public void finishAdd() {
        added = true;
    }

    // The segment player's names for the same calls.

    public void setCompDurationUs(long durationUs) {
        setLayerDurationUs(durationUs);
    }

    public void prepareLayer() {
        finishAdd();
    }
}

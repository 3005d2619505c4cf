/*
 * Receives decoded thumbnails as a decoder listener, appending each bitmap to the owner's list in
 * arrival order and signalling the owner when decoding ends.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

final class ThumbnailCollector implements ThumbnailListener {

    private LSOGetThumbnailCount owner;
    public ThumbnailCollector(LSOGetThumbnailCount obj) {
        owner = obj;
    }

    @Override
    public final void onEnd() {
        LSOGetThumbnailCount.onDecodeEnd(owner);
    }

    @Override
    public final void onFrame(final Bitmap bmp, long timeUs) {
        LSOGetThumbnailCount.getBitmapList(owner).add(bmp);
    }
}

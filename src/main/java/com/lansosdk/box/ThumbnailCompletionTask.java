/*
 * Delivers the collected thumbnails to the owner's listener after passing them through a width
 * check against the owner's target width; with no listener set it does nothing.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.util.List;

final class ThumbnailCompletionTask implements Runnable {

    private LSOGetThumbnailCount owner;
    public ThumbnailCompletionTask(LSOGetThumbnailCount obj) {
        owner = obj;
    }

    @Override
    public final void run() {
        if (LSOGetThumbnailCount.getListener(owner) != null) {
            List<Bitmap>  checkList = ScaleUtil.checkThumbnailWidth(LSOGetThumbnailCount.getBitmapList(owner), LSOGetThumbnailCount.getTargetWidth(owner));
            LSOGetThumbnailCount.getListener(owner).onCompleted(checkList);
        }
    }
}

// Stand-in for the video SDK's camera area mapper (not in the tree): maps preview rectangles into the camera
// driver's -1000..1000 focus/metering space, undoing mirror and display rotation.
package com.lansosdk.box;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class CoordinateMapper {
    private final Matrix previewToDriver = new Matrix();

    public CoordinateMapper(boolean mirror, int rotation, RectF previewBounds) {
        Matrix driverToPreview = new Matrix();
        driverToPreview.setScale(mirror ? -1f : 1f, 1f);
        driverToPreview.postRotate(rotation);
        driverToPreview.postScale(previewBounds.width() / 2000f, previewBounds.height() / 2000f);
        driverToPreview.postTranslate(previewBounds.centerX(), previewBounds.centerY());
        driverToPreview.invert(previewToDriver);
    }

    public RectF mapRect(RectF rect) {
        RectF out = new RectF();
        previewToDriver.mapRect(out, rect);
        return out;
    }
}

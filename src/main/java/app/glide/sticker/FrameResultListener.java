/*
 * Passes a frame produced by the box library's filter step on to a Glide data-fetch callback. When
 * the out-frame listener fires, a Bitmap result goes to onDataReady and a null result is reported
 * through onLoadFailed. A non-null result of any other type calls neither method. The variant only
 * picks the failure message.
 */
package app.glide.sticker;

import android.graphics.Bitmap;

import com.bumptech.glide.load.data.DataFetcher;
import com.lansosdk.box.BitmapGetFilters;
import com.lansosdk.box.onGetFiltersOutFrameListener;

import kotlin.jvm.internal.Intrinsics;

public final class FrameResultListener implements onGetFiltersOutFrameListener {
    /**
     * 0 selects the effect failure message; every other value takes the default branch with the
     * filter message.
     */
    public final int variant;
    public final DataFetcher.DataCallback callback;

    public FrameResultListener(DataFetcher.DataCallback callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override // com.lansosdk.box.onGetFiltersOutFrameListener
    public final void onOutFrame(BitmapGetFilters filters, Object result) {
        switch (this.variant) {
            case 0:
                DataFetcher.DataCallback callback = this.callback;
                Intrinsics.checkNotNullParameter(callback, "$callback");
                // Both branches treat results the same way and differ only in the message text, so
                // a change to how results are delivered must be made in both.
                if (result != null) {
                    if (result instanceof Bitmap) {
                        callback.onDataReady(result);
                        break;
                    }
                } else {
                    callback.onLoadFailed(new Exception("add effect to video frame thumb failed"));
                    break;
                }
                break;
            default:
                DataFetcher.DataCallback callback2 = this.callback;
                Intrinsics.checkNotNullParameter(callback2, "$callback");
                if (result != null) {
                    if (result instanceof Bitmap) {
                        callback2.onDataReady(result);
                        break;
                    }
                } else {
                    callback2.onLoadFailed(new Exception("add filter to video frame thumb failed"));
                    break;
                }
                break;
        }
    }
}

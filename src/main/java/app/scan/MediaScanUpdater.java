/*
 * Handles completion of a media-scanner run. When the scan yields a content URI, it writes the
 * original image's date-added value into that entry's datetaken column through the updater's
 * content resolver. Just before the update, the MediaStoreObserver flag is switched off.
 */
package app.scan;

import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;

import app.media.data.MediaStoreObserver;
import app.media.model.DatedItem;

import com.fenvaro.photos.gallery.data.bean.ImageItem;

import kotlin.jvm.internal.Intrinsics;

public final class MediaScanUpdater implements MediaScannerConnection.OnScanCompletedListener {
    public final ImageItem originImage;
    public final MediaItemUpdater updater;

    public MediaScanUpdater(ImageItem imageItem, MediaItemUpdater mediaItemUpdater) {
        this.originImage = imageItem;
        this.updater = mediaItemUpdater;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        DatedItem datedItem = this.originImage;
        MediaItemUpdater mediaItemUpdater = this.updater;
        Intrinsics.checkNotNullParameter(datedItem, "$originImage");
        Intrinsics.checkNotNullParameter(mediaItemUpdater, "this$0");
        // A null uri means the scan produced no entry, so nothing is written.
        if (uri != null) {
            // Copy the original image's date onto the scanned entry.
            ContentValues contentValues = new ContentValues();
            contentValues.put("datetaken", Long.valueOf(datedItem.getDateAdded()));
            // The flag is cleared before the update and is not restored in this method.
            MediaStoreObserver.enabled = false;
            mediaItemUpdater.getContentResolver().update(uri, contentValues, null, null);
        }
    }
}

/*
 * Forwards the Uri to findMediaByUri and passes its nullable MediaItem result back unchanged.
 */
package gallery.repository

import android.net.Uri
import app.media.data.MediaRepository
import com.fenvaro.photos.gallery.data.bean.MediaItem

internal suspend fun mediaItemByUriSuspendLambda(delegate: MediaRepository, uri: Uri): MediaItem? = delegate.findMediaByUri(uri)

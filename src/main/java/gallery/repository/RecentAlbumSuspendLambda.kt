/*
 * Suspends on provideRecentAlbum and hands back its non-null AlbumItem without further processing.
 */
package gallery.repository

import app.media.data.MediaRepository
import com.fenvaro.photos.gallery.data.bean.AlbumItem

internal suspend fun recentAlbumSuspendLambda(delegate: MediaRepository): AlbumItem = delegate.provideRecentAlbum()

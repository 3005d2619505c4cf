/*
 * Declares the media operations the gallery screens use: loading lists by type, date, page, album,
 * location or search, and changing items by moving, copying, exporting, sharing, removing,
 * renaming, hiding, locking or restoring them. The interface holds no state. Caching, ordering and
 * the threads used are all left to the implementation.
 */
package app.media.data

import android.net.Uri
import app.media.model.DatedItem
import app.media.model.SearchResultItem
import app.media.model.TimeItem
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem

/**
 * Suspending members need a coroutine. The plain ones, such as getItemCount, hasMedia and the
 * current-list setters, can be called directly. DataSourceSync implements it and
 * GalleryRepository forwards each call to it; the names are the ones the view models call.
 */
interface MediaRepository {
    fun getCurrentMedia(): List<MediaItem>
    fun reloadMedia()
    suspend fun loadAllVideos(): List<MediaItem>
    suspend fun loadAllImages(): List<MediaItem>
    fun countMedia(): Int
    fun getItemCount(): Int
    suspend fun loadTimeLocations(): List<TimeLocationItem>
    suspend fun findNearestTimeLocation(timeLocation: TimeLocationItem): TimeLocationItem
    suspend fun loadAllCategories(): List<TimeItem>
    /**
     * Only an Int month is taken here; what encoding it expects is up to the implementation.
     */
    suspend fun loadCategoryItems(month: Int): List<DatedItem>
    suspend fun loadMediaByDate(date: Int): List<MediaItem>
    suspend fun loadMediaByType(type: Int): List<MediaItem>
    suspend fun loadMediaPage(page: Int): List<MediaItem>
    suspend fun searchMedia(query: String): List<SearchResultItem>
    suspend fun loadFavoriteMedia(): List<MediaItem>
    suspend fun loadLocationList(): List<TimeLocationItem>
    /**
     * Albums page by limit and offset, while loadMediaPage and loadAlbumMediaPage take a page
     * index instead.
     */
    suspend fun loadAlbumsPaged(limit: Int, offset: Int): List<AlbumItem>
    suspend fun loadAlbumMedia(album: AlbumItem): List<MediaItem>
    suspend fun loadAlbumMediaPage(album: AlbumItem, page: Int): List<MediaItem>
    suspend fun provideRecentAlbum(): AlbumItem
    /**
     * The callback is nullable here and on every other member that takes a SyncCallback, so
     * callers may pass null.
     */
    suspend fun filterMedia(list: List<MediaItem>, callback: SyncCallback?): List<MediaItem>
    suspend fun sortMedia(list: List<MediaItem>, callback: SyncCallback?): List<MediaItem>
    suspend fun moveMediaToAlbum(list: List<MediaItem>, callback: SyncCallback?)
    /**
     * Returns the items grouped into sublists rather than as one flat list.
     */
    suspend fun splitMediaByFolder(albumName: String, list: List<MediaItem>, callback: SyncCallback?): List<List<MediaItem>>
    /**
     * May return null, so callers must handle a copy that yields no item.
     */
    suspend fun copyMediaWithNewPath(mediaItem: MediaItem, newName: String, newPath: String): MediaItem?
    suspend fun exportMedia(list: List<MediaItem>, callback: SyncCallback?)
    fun refreshThumbnails(mediaList: List<MediaItem>)
    /**
     * refreshMediaList and removeMediaList are not suspending and return nothing, so they can be
     * called outside a coroutine.
     */
    fun refreshMediaList(mediaItems: List<MediaItem>)
    fun removeMediaList(mediaItems: List<MediaItem>)
    suspend fun shareMedia(list: List<MediaItem>, callback: SyncCallback?)
    suspend fun removeMediaBatch(list: List<MediaItem>)
    suspend fun removeMedia(mediaItem: MediaItem)
    suspend fun addLabel(mediaItem: MediaItem, label: String?)
    suspend fun rotateImage(imageItem: ImageItem)
    suspend fun groupAlbumMedia(album: AlbumItem, list: List<MediaItem>, callback: SyncCallback?): List<List<MediaItem>>
    suspend fun copyMediaToAlbum(album: AlbumItem, list: List<MediaItem>, callback: SyncCallback?)
    suspend fun addMediaToAlbum(albumName: String, list: List<MediaItem>, callback: SyncCallback?)
    suspend fun renameAlbum(album: AlbumItem, newName: String, callback: SyncCallback?)
    suspend fun findAlbumByName(name: String): SearchResultItem
    suspend fun getSearchResultDetail(item: SearchResultItem): SearchResultItem
    /**
     * Both the Uri argument and the result are nullable.
     */
    suspend fun findMediaByUri(uri: Uri?): MediaItem?
    suspend fun lockMedia(list: List<MediaItem>)
    suspend fun restoreFromTrash(list: List<MediaItem>)
    suspend fun confirmMoveMediaToPrivate(list: List<MediaItem>)
    /**
     * The Boolean is named favorite even though the member is setMediaHidden.
     */
    suspend fun setMediaHidden(list: List<MediaItem>, favorite: Boolean, callback: SyncCallback?)
    suspend fun generateFeaturedOfYear()
    /**
     * Takes the removed and added items in one call, so both sides of a change are reported
     * together.
     */
    fun notifyMediaChanged(removed: List<MediaItem>, added: List<MediaItem>)
    fun hasMedia(): Boolean
    fun decodeAddress()
    suspend fun syncData()
}

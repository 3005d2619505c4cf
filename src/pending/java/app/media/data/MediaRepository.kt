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
 * current-list setters, can be called directly.
 */
interface MediaRepository {
    suspend fun getDatedItems(type: Int): List<DatedItem>
    suspend fun searchItems(keyword: String): List<SearchResultItem>
    suspend fun loadAll(): List<MediaItem>
    suspend fun getTimeItems(): List<TimeItem>
    suspend fun updateItem(mediaItem: MediaItem)
    suspend fun loadMedia(mediaType: Int): List<MediaItem>
    /**
     * Paging here uses a page index, while getAlbums takes an offset and a limit. The two cannot
     * be used interchangeably.
     */
    suspend fun loadMediaPage(page: Int): List<MediaItem>
    suspend fun insertItems(mediaList: List<MediaItem>)
    fun setCurrent(mediaList: List<MediaItem>)
    suspend fun renameAlbum(albumItem: AlbumItem, newName: String, listener: OperationListener)
    fun getItemCount(): Int
    suspend fun updateImage(imageItem: ImageItem)
    /**
     * Long-running operations report progress through the listener as well as returning their
     * result.
     */
    suspend fun copyToAlbum(albumItem: AlbumItem, mediaList: MutableList<MediaItem>, listener: OperationListener): MutableList<MutableList<MediaItem>>
    suspend fun deleteItems(mediaList: List<MediaItem>, listener: OperationListener)
    suspend fun hideItems(mediaList: List<MediaItem>, hidden: Boolean, listener: OperationListener)
    suspend fun getFavorites(): List<MediaItem>
    /**
     * The return type is non-null, so an unknown uri cannot be reported by returning null.
     */
    suspend fun findByUri(uri: Uri): MediaItem
    suspend fun addToFavorites(mediaList: List<MediaItem>)
    suspend fun renameItem(mediaItem: MediaItem, newName: String)
    suspend fun removeFromFavorites(mediaList: List<MediaItem>)
    fun countMedia(): Int
    suspend fun moveToAlbum(albumItem: AlbumItem, mediaList: MutableList<MediaItem>, listener: OperationListener)
    suspend fun loadRecent(count: Int): List<MediaItem>
    suspend fun getLocations(): List<TimeLocationItem>
    suspend fun copyItem(mediaItem: MediaItem, path: String, name: String): MediaItem
    suspend fun copyToPath(path: String, mediaList: MutableList<MediaItem>, listener: OperationListener): MutableList<MutableList<MediaItem>>
    fun appendCurrent(mediaList: List<MediaItem>)
    suspend fun getAlbumContent(albumItem: AlbumItem): List<MediaItem>
    suspend fun refreshDatabase()
    suspend fun moveToPath(path: String, mediaList: MutableList<MediaItem>, listener: OperationListener)
    /**
     * Not suspending, so it can be called without a coroutine scope.
     */
    fun replaceAll(oldMedia: List<MediaItem>, newMedia: List<MediaItem>)
    fun invalidate()
    suspend fun getAlbums(offset: Int, limit: Int): List<AlbumItem>
    suspend fun loadAllImages(): List<MediaItem>
    suspend fun updateTimeLocation(timeLocationItem: TimeLocationItem): TimeLocationItem
    suspend fun getAlbumPage(albumItem: AlbumItem, page: Int): List<MediaItem>
    fun removeCurrent(mediaList: List<MediaItem>)
    suspend fun restoreItems(mediaList: List<MediaItem>, listener: OperationListener): MutableList<MediaItem>
    suspend fun getDefaultAlbum(): AlbumItem
    suspend fun getCategories(): List<TimeLocationItem>
    fun hasMedia(): Boolean
    suspend fun findSearchResult(keyword: String): SearchResultItem
    suspend fun recycleItems(mediaList: List<MediaItem>, listener: OperationListener)
    suspend fun removeInvalid(mediaList: List<MediaItem>)
    suspend fun updateSearchResult(searchResultItem: SearchResultItem): SearchResultItem
    fun clearCurrent()
    suspend fun deletePermanently(mediaList: List<MediaItem>, listener: OperationListener)
    fun getCurrentMedia(): List<MediaItem>
    suspend fun checkItems(mediaList: MutableList<MediaItem>, listener: OperationListener): MutableList<MediaItem>
    suspend fun clearCache()
}

/*
 * Wraps a shared media data source behind the MediaRepository interface, building a Room database
 * for its cache and moving suspend calls onto Dispatchers.IO. The constructor builds the database
 * with three chained schema migrations, takes the DAO from it, and hands the content resolver, DAO
 * and loader to a DataSourceSync, which then answers most interface calls. A single process-wide
 * repository is created lazily through getInstance. The first migration reads that stored
 * repository back to reach a Context for writing a preferences flag. Non-suspend members forward
 * on the caller's thread, and removeMedia adds its own folder check before forwarding.
 */
package gallery.repository

import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import app.media.data.DataLoader
import app.media.data.DataSourceSync
import app.media.data.MediaRepository
import app.media.data.SyncCallback
import data.dao.MediaDao
import app.media.model.DatedItem
import app.media.model.SearchResultItem
import app.media.model.TimeItem
import app.util.FileNameUtils
import app.util3.StorageHelper
import app.prefs.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gallery repository that runs every call of the shared media data source on the IO dispatcher,
 * with a Room cache layer.
 */
class GalleryRepository private constructor(
    val context: Context,
) : MediaRepository {

    /**
     * Room DAO for the cache database, handed to DataSourceSync, which does the reads and writes
     * through it.
     */
    val cacheDao: MediaDao
    /**
     * Loader passed to the delegate alongside the DAO and also kept as a field here.
     */
    val dataLoader: DataLoader
    val delegate: MediaRepository

    /**
     * The resolver, database, DAO and loader must all exist before the delegate is built, because
     * DataSourceSync takes them as constructor arguments; each val is assigned exactly once here.
     */
    init {
        val resolver = context.contentResolver
        // build() does not open the database file; Room runs the added migrations when the
        // database is first opened. The name is the on-disk file, so a different name would start
        // from an empty database.
        val bridgeDatabase = Room.databaseBuilder(context, AppMediaDatabase::class.java, "cgallery-db")
            .addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .addMigrations(MIGRATION_3_4)
            .build()

        // The !! turns a null DAO into a NullPointerException during construction, so getInstance
        // throws instead of storing a repository without a cache.
        cacheDao = bridgeDatabase.getMediaDao()!!
        dataLoader = GalleryDataLoader()
        // Every MediaRepository call forwards to this delegate. This class only adds the switch to
        // Dispatchers.IO and the excluded-folder check in removeMedia.
        delegate = DataSourceSync(context, resolver, cacheDao, dataLoader)
    }

    /**
     * Suspend members follow one pattern: switch to Dispatchers.IO, call the delegate, and return
     * its result unchanged. The calling coroutine suspends until the IO work finishes, so callers
     * on the main thread are not blocked.
     */
    override suspend fun loadCategoryItems(type: Int): List<DatedItem> =
        withContext(Dispatchers.IO) { delegate.loadCategoryItems(type) }

    override suspend fun searchMedia(query: String): List<SearchResultItem> =
        withContext(Dispatchers.IO) { delegate.searchMedia(query) }

    override suspend fun loadAllImages(): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.loadAllImages() }

    override suspend fun loadAllCategories(): List<TimeItem> =
        withContext(Dispatchers.IO) { delegate.loadAllCategories() }

    /**
     * The folder path is worked out on the caller's thread, before any dispatcher switch.
     */
    override suspend fun removeMedia(mediaItem: MediaItem) {
        // Items in this folder are not counted
        val path = FileNameUtils.getFolderPath(mediaItem.path, false)
        // An item whose folder equals StorageHelper.excludedPath returns at once, so neither the
        // delegate nor the cache sees the removal.
        if (path == StorageHelper.excludedPath) return
        withContext(Dispatchers.IO) { delegate.removeMedia(mediaItem) }
    }

    override suspend fun loadMediaPage(offset: Int): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.loadMediaPage(offset) }

    override suspend fun loadMediaByDate(dateKey: Int): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.loadMediaByDate(dateKey) }

    override suspend fun restoreFromTrash(mediaItems: List<MediaItem>) =
        withContext(Dispatchers.IO) { delegate.restoreFromTrash(mediaItems) }

    /**
     * Non-suspend members such as this one forward directly, so they run on whichever thread calls
     * them, and any blocking work inside the delegate happens on that thread.
     */
    override fun refreshMediaList(mediaItems: List<MediaItem>) =
        delegate.refreshMediaList(mediaItems)

    override suspend fun renameAlbum(album: AlbumItem, newName: String, callback: SyncCallback?) =
        withContext(Dispatchers.IO) { delegate.renameAlbum(album, newName, callback) }

    /**
     * Both countMedia and getItemCount simply return whatever the delegate reports, with no
     * caching here.
     */
    override fun countMedia(): Int = delegate.countMedia()

    override suspend fun rotateImage(mediaItem: ImageItem) =
        withContext(Dispatchers.IO) { delegate.rotateImage(mediaItem) }

    override suspend fun groupAlbumMedia(
        album: AlbumItem, mediaList: List<MediaItem>, callback: SyncCallback?
    ): List<List<MediaItem>> =
        withContext(Dispatchers.IO) { delegate.groupAlbumMedia(album, mediaList, callback) }

    override suspend fun exportMedia(mediaItems: List<MediaItem>, callback: SyncCallback?) =
        withContext(Dispatchers.IO) { delegate.exportMedia(mediaItems, callback) }

    override suspend fun setMediaHidden(mediaItems: List<MediaItem>, isAddFavorite: Boolean, callback: SyncCallback?) =
        withContext(Dispatchers.IO) { delegate.setMediaHidden(mediaItems, isAddFavorite, callback) }

    override suspend fun loadAllVideos(): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.loadAllVideos() }

    override suspend fun findMediaByUri(contentUri: Uri?): MediaItem? =
        withContext(Dispatchers.IO) { delegate.findMediaByUri(contentUri) }

    override suspend fun removeMediaBatch(mediaItems: List<MediaItem>) =
        withContext(Dispatchers.IO) { delegate.removeMediaBatch(mediaItems) }

    override suspend fun addLabel(mediaItem: MediaItem, label: String?) =
        withContext(Dispatchers.IO) { delegate.addLabel(mediaItem, label) }

    override suspend fun confirmMoveMediaToPrivate(mediaItems: List<MediaItem>) =
        withContext(Dispatchers.IO) { delegate.confirmMoveMediaToPrivate(mediaItems) }

    override fun getItemCount(): Int = delegate.getItemCount()

    override suspend fun copyMediaToAlbum(album: AlbumItem, mediaList: List<MediaItem>, callback: SyncCallback?) =
        withContext(Dispatchers.IO) { delegate.copyMediaToAlbum(album, mediaList, callback) }

    override suspend fun loadMediaByType(type: Int): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.loadMediaByType(type) }

    override suspend fun loadLocationList(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) { delegate.loadLocationList() }

    override suspend fun copyMediaWithNewPath(mediaItem: MediaItem, newName: String, newPath: String): MediaItem? =
        withContext(Dispatchers.IO) { delegate.copyMediaWithNewPath(mediaItem, newName, newPath) }

    override suspend fun splitMediaByFolder(
        albumName: String, mediaList: List<MediaItem>, callback: SyncCallback?
    ): List<List<MediaItem>> =
        withContext(Dispatchers.IO) { delegate.splitMediaByFolder(albumName, mediaList, callback) }

    override fun removeMediaList(mediaItems: List<MediaItem>) =
        delegate.removeMediaList(mediaItems)

    override suspend fun loadAlbumMedia(album: AlbumItem): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.loadAlbumMedia(album) }

    override suspend fun generateFeaturedOfYear() =
        withContext(Dispatchers.IO) { delegate.generateFeaturedOfYear() }

    override suspend fun addMediaToAlbum(albumName: String, mediaItems: List<MediaItem>, callback: SyncCallback?) =
        withContext(Dispatchers.IO) { delegate.addMediaToAlbum(albumName, mediaItems, callback) }

    override fun notifyMediaChanged(oldItems: List<MediaItem>, newItems: List<MediaItem>) =
        delegate.notifyMediaChanged(oldItems, newItems)

    /**
     * Returns Unit at once and never reaches the delegate, so calling reloadMedia through this
     * class triggers no reload.
     */
    override fun reloadMedia() = Unit

    override suspend fun loadAlbumsPaged(albumMode: Int, mediaType: Int): List<AlbumItem> =
        withContext(Dispatchers.IO) { delegate.loadAlbumsPaged(albumMode, mediaType) }

    override suspend fun loadFavoriteMedia(): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.loadFavoriteMedia() }

    override suspend fun findNearestTimeLocation(location: TimeLocationItem): TimeLocationItem =
        withContext(Dispatchers.IO) { delegate.findNearestTimeLocation(location) }

    override suspend fun loadAlbumMediaPage(album: AlbumItem, page: Int): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.loadAlbumMediaPage(album, page) }

    override fun refreshThumbnails(mediaList: List<MediaItem>) =
        delegate.refreshThumbnails(mediaList)

    override suspend fun filterMedia(mediaList: List<MediaItem>, callback: SyncCallback?): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.filterMedia(mediaList, callback) }

    override suspend fun provideRecentAlbum(): AlbumItem =
        withContext(Dispatchers.IO) { delegate.provideRecentAlbum() }

    override suspend fun loadTimeLocations(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) { delegate.loadTimeLocations() }

    override fun hasMedia(): Boolean = delegate.hasMedia()

    override suspend fun findAlbumByName(name: String): SearchResultItem =
        withContext(Dispatchers.IO) { delegate.findAlbumByName(name) }

    override suspend fun moveMediaToAlbum(mediaItems: List<MediaItem>, callback: SyncCallback?) =
        withContext(Dispatchers.IO) { delegate.moveMediaToAlbum(mediaItems, callback) }

    override suspend fun lockMedia(mediaList: List<MediaItem>) =
        withContext(Dispatchers.IO) { delegate.lockMedia(mediaList) }

    override suspend fun getSearchResultDetail(album: SearchResultItem): SearchResultItem =
        withContext(Dispatchers.IO) { delegate.getSearchResultDetail(album) }

    /**
     * Forwards directly: the delegate looks up the places of the media in the background.
     */
    override fun decodeAddress() = delegate.decodeAddress()

    override suspend fun shareMedia(mediaItems: List<MediaItem>, callback: SyncCallback?) =
        withContext(Dispatchers.IO) { delegate.shareMedia(mediaItems, callback) }

    override fun getCurrentMedia(): List<MediaItem> = delegate.getCurrentMedia()

    override suspend fun sortMedia(mediaList: List<MediaItem>, callback: SyncCallback?): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.sortMedia(mediaList, callback) }

    override suspend fun syncData() =
        withContext(Dispatchers.IO) { delegate.syncData() }

    companion object {
        /**
         * Holds the single repository. It is set only by getInstance and read by MIGRATION_1_2 to
         * obtain a Context.
         */
        var instance: GalleryRepository? = null

        @Synchronized
        fun getInstance(context: Context): GalleryRepository =
            instance ?: GalleryRepository(context).also { instance = it }

        /**
         * Version 1 to 2 adds place columns and clickTimes to both media tables and creates the
         * Featured tables. clickTimes carries DEFAULT 0 because SQLite refuses to add a NOT NULL
         * column without a default to a table that may already hold rows.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE ImageItem ADD COLUMN address TEXT")
                db.execSQL("ALTER TABLE ImageItem ADD COLUMN admin TEXT")
                db.execSQL("ALTER TABLE ImageItem ADD COLUMN locality TEXT")
                db.execSQL("ALTER TABLE ImageItem ADD COLUMN thoroughfare TEXT")
                db.execSQL("ALTER TABLE ImageItem ADD COLUMN countryName TEXT")
                db.execSQL("ALTER TABLE ImageItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE VideoItem ADD COLUMN address TEXT")
                db.execSQL("ALTER TABLE VideoItem ADD COLUMN admin TEXT")
                db.execSQL("ALTER TABLE VideoItem ADD COLUMN locality TEXT")
                db.execSQL("ALTER TABLE VideoItem ADD COLUMN thoroughfare TEXT")
                db.execSQL("ALTER TABLE VideoItem ADD COLUMN countryName TEXT")
                db.execSQL("ALTER TABLE VideoItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                // These column names, types and nullability must match what Room expects for this
                // table, or Room's schema check fails when it opens the database after migrating.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'FeaturedImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL," +
                    "'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL," +
                    "'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT," +
                    "'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL," +
                    "'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT," +
                    "'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT," +
                    "'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'featuredYear' TEXT)"
                )
                // Same layout as the featured image table, but with duration and resolution in
                // place of orientation.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'FeaturedVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL," +
                    "'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL," +
                    "'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT," +
                    "'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL," +
                    "'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT," +
                    "'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT," +
                    "'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'featuredYear' TEXT)"
                )
                // The early return comes after every schema change. If no repository is stored
                // yet, only the preferences flag is skipped and the migration still completes.
                val context = instance?.context ?: return
                // Records that a version 1 database was upgraded. apply() queues the write
                // asynchronously rather than waiting for it.
                PrefsManager.getInstance(context).defaultPrefs.edit().putBoolean("key_is_app_upgrade", true).apply()
            }
        }

        /**
         * Alters all four tables, so it relies on the Featured tables created by MIGRATION_1_2. A
         * database at version 1 runs 1 to 2 and then 2 to 3, so those tables exist by the time
         * this runs.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE ImageItem ADD COLUMN label TEXT")
                db.execSQL("ALTER TABLE VideoItem ADD COLUMN label TEXT")
                db.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN label TEXT")
                db.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN label TEXT")
            }
        }

        /**
         * The Cache tables are created with label already present, so MIGRATION_2_3 never has to
         * add it to them. A database at version 2 runs 2 to 3 and then 3 to 4, and one at version
         * 1 runs all three in order.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Same column set as the Featured image table, except that label takes the place
                // of featuredYear.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'CacheImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL," +
                    "'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL," +
                    "'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT," +
                    "'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL," +
                    "'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT," +
                    "'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT," +
                    "'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'label' TEXT)"
                )
                // Video variant of the cache table, keeping duration and resolution instead of
                // orientation.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS 'CacheVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL," +
                    "'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL," +
                    "'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT," +
                    "'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL," +
                    "'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT," +
                    "'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT," +
                    "'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'label' TEXT)"
                )
            }
        }
    }
}

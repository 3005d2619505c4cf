/*
 * Keeps sorted in-memory lists of the device's images and videos, backed by MediaDao, and serves
 * them to the rest of the app through MediaRepository. At construction it registers a media-store
 * observer on a background thread and launches a first reloadData, which rebuilds the lists with
 * in-memory updates paused and then runs more preload work. Most queries and edits run under the
 * coroutine Mutex syncLock, build results from the cached lists or the DAO, and hand file work to
 * helper operators. Edits then patch the cached lists through addToMemoryCache,
 * removeFromMemoryCache and refreshThumbnails, which all depend on the lists staying in
 * MediaItem.COMPARATOR order. Reloads are coalesced through a JVM monitor on the instance, sync
 * runs after a reload, and address geocoding runs as a detached coroutine that takes syncLock only
 * for its final cache update.
 */
package app.media.data

import android.content.ContentResolver
import android.content.Context
import android.content.UriMatcher
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.util.Log
import app.search.MediaSearcher
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.city.LocationGrouper
import data.dao.MediaDao
import gallery.album.AlbumDataProcessor
import gallery.process.ImageCompareProcessor
import gallery.process.ImageOrientationProcessor
import gallery.process.MediaStoreProcessor
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.evnenix.MediaItemManager
import app.scan.MediaItemUpdater
import app.scan.MediaRenamer
import app.scan.MediaFlagTask
import app.scan.AlbumCopyTask
import app.scan.PrivateAlbumMover
import app.util.FileUtils
import app.util3.IdMapper
import app.util3.TimeFormatter
import app.util3.StorageHelper
import video.processing.VideoCompareProcessor
import video.processing.VideoMediaProcessor
import app.media.util.ItemHolder
import app.gallery.timeline.TimeLocationGrouper
import app.gallery.timeline.TimeLineSummary
import app.gallery.timeline.FeaturedOfYearSummary
import app.gallery.timeline.PlaceStorySummary
import app.media.model.DatedItem
import app.media.model.SearchResultItem
import app.media.model.TimeItem
import videoeditor.trimmer.videoeffects.glitch.R
import android.location.Address
import android.location.Geocoder
import android.media.ExifInterface
import android.os.Build
import app.prefs.PrefsManager
import kotlinx.coroutines.coroutineScope
import java.io.IOException
import java.util.Locale

/**
 * changeListener may be null; every notification goes through a safe call, so a null listener just
 * means no onDataChanged callbacks.
 */
class DataSourceSync(
    val context: Context,
    val contentResolver: ContentResolver,
    val mediaDao: MediaDao,
    val changeListener: DataLoader?
) : MediaRepository {

    /**
     * Several of these helpers receive this while the constructor is still running, before the
     * later properties and the init block have run, so they should not use the repository's lists
     * or lock from their own constructors.
     */
    val mediaStoreLoader = MediaStoreProcessor(context, mediaDao, this)
    val albumLoader = ImageCompareProcessor(mediaDao, this)
    val trashLoader = ImageOrientationProcessor(mediaDao)
    val imageSorter = VideoMediaProcessor(mediaDao, 0)
    val imageIndexer = VideoCompareProcessor(mediaDao)
    val videoSorter = VideoMediaProcessor(mediaDao, 1)
    val trashOperator = MediaItemUpdater(mediaDao, contentResolver)
    val albumOperator = PrivateAlbumMover(mediaDao, contentResolver)
    val copyOperator = MediaItemManager(mediaDao, contentResolver, this)
    val moveOperator = MediaItemManager(mediaDao, contentResolver)
    val renameOperator = MediaRenamer(mediaDao, contentResolver)
    val deleteOperator = MediaItemUpdater(mediaDao, contentResolver)
    val featuredLoader = MediaItemManager(context, mediaDao, contentResolver, this)

    @Volatile
    var imageItems: MutableList<ImageItem> = ArrayList()

    @Volatile
    var videoItems: MutableList<VideoItem> = ArrayList()

    /**
     * The -1 passed here is what match() returns for a URI that fits none of the patterns added in
     * init, so findMediaByUri treats any code other than 1 or 2 as unknown.
     */
    val uriMatcher = UriMatcher(-1)
    /**
     * A kotlinx Mutex is not reentrant: code that already holds syncLock must not call a method
     * that takes it again, or it suspends forever. This is why loadAlbumMediaPage and renameAlbum
     * call loadAlbumMedia before locking.
     */
    val syncLock = Mutex(false)
    /**
     * While true, refreshThumbnails, refreshMediaList, removeMediaList, notifyMediaChanged and
     * both cache helpers return early, so patches that arrive during reloadData's rebuild are
     * dropped, not merged.
     */
    var updatesPaused = false
    var imagesLoaded = false
    var videosLoaded = false
    /**
     * refreshing and reloadPending are read and written only inside synchronized blocks on this
     * instance, which is a separate lock from syncLock.
     */
    var refreshing = false
    var reloadPending = false
    /**
     * syncing is read before syncLock is taken, so a syncData call made while another sync is
     * running returns at once instead of queueing.
     */
    var syncing = false

    init {
        // The observer's callbacks are delivered on this thread's looper instead of the main
        // thread.
        val handlerThread = HandlerThread("data-repo")
        handlerThread.start()
        val mediaStoreObserver = MediaStoreObserver(this, Handler(handlerThread.looper))
        // notifyForDescendants is true, so changes to single-item URIs under these collections
        // also reach the observer.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver)
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver)
        // The launched coroutine runs on GlobalScope's default dispatcher and is not tied to any
        // lifecycle; the item-count map is filled before the first reloadData begins.
        GlobalScope.launch {
            // For every column count from 2 to 8, store how many rows fit on the long screen side.
            var i = 2
            while (i < 9) {
                val i2 = i - 1
                val size = minOf(Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels) - (context.resources.getDimensionPixelSize(R.dimen.item_media_spacing) * i2)
                // For a 1080x2340 screen with 4 px spacing and i = 3: size = 1080 - 4*2 = 1072,
                // one cell is 1072 / 3 = 357, and 2340 / 357 = 6 rows are stored for key 3. All
                // divisions are integer divisions.
                IdMapper.idMap.put(i, maxOf(Resources.getSystem().displayMetrics.widthPixels, Resources.getSystem().displayMetrics.heightPixels) / (size / i))
                i++
            }
            reloadData()
        }
        // Code 1 marks image item URIs and code 2 video item URIs, on both the external and
        // external_primary volume names; # matches only a numeric last segment.
        uriMatcher.addURI("media", "/external/images/media/#", 1)
        uriMatcher.addURI("media", "/external_primary/images/media/#", 1)
        uriMatcher.addURI("media", "/external/video/media/#", 2)
        uriMatcher.addURI("media", "/external_primary/video/media/#", 2)
    }

    /**
     * No lock is taken; each call builds a new merged list. For example, 3 images and 2 videos
     * give a 5-item list in comparator order.
     */
    override fun getCurrentMedia(): List<MediaItem> {
        val list = ArrayList<MediaItem>()
        list.addAll(imageItems)
        list.addAll(videoItems)
        Collections.sort(list, MediaItem.COMPARATOR)
        return list
    }

    /**
     * Coalesces reload requests: the first caller starts a reload, and callers that arrive while
     * it runs only set reloadPending, so any number of them lead to exactly one more reload
     * afterwards.
     */
    override fun reloadMedia() {
        synchronized(this) {
            if (!refreshing) {
                refreshing = true
                GlobalScope.launch {
                    reloadData()
                    synchronized(this@DataSourceSync) {
                        refreshing = false
                        if (reloadPending) {
                            reloadPending = false
                            // Called while still holding the monitor; JVM monitors are reentrant,
                            // and refreshing is already false here, so this starts the next reload
                            // at once.
                            reloadMedia()
                        } else {
                            // Runs as a child of the launched coroutine, so syncData follows only
                            // a reload after which nothing else was requested.
                            async { reloadAllTask() }
                        }
                    }
                }
                return
            }
            // A reload is already running; run another one once it has finished.
            reloadPending = true
        }
    }

    /**
     * Returns the field's list itself, not a copy, so later cache patches show through to the
     * caller.
     */
    override suspend fun loadAllVideos(): List<MediaItem> {
        return videoItems
    }

    override suspend fun loadAllImages(): List<MediaItem> {
        return imageItems
    }

    /**
     * Returns 0 while imagesLoaded is false, even if imageItems already holds items.
     */
    override fun countMedia(): Int {
        if (!imagesLoaded) {
            return 0
        }
        return imageItems.size
    }

    /**
     * Same rule as countMedia, but for videos and videosLoaded.
     */
    override fun getItemCount(): Int {
        if (!videosLoaded) {
            return 0
        }
        return videoItems.size
    }

    /**
     * Groups all cached items by year label in comparator order. Groups appear in the order their
     * first item is met, and each group's cover is that first item. For example, sorted [image A
     * in Y1, video B in Y1, image C in Y2] gives Y1 (count 2, 1 image, 1 video, cover A) and Y2
     * (count 1, cover C).
     */
    override suspend fun loadTimeLocations(): List<TimeLocationItem> {
        return syncLock.withLock {
            val images = imageItems
            val list1 = videoItems
            val list2 = ArrayList<MediaItem>()
            list2.addAll(images)
            list2.addAll(list1)
            Collections.sort(list2, MediaItem.COMPARATOR)
            val arrayList = ArrayList<TimeLocationItem>()
            val map = HashMap<String, TimeLocationItem>()
            for (mediaItem in list2) {
                // Items whose yearLabel is null belong to no group and are skipped.
                val year = mediaItem.yearLabel() ?: continue
                var timeLocationItem = map[year]
                if (timeLocationItem == null) {
                    timeLocationItem = TimeLocationItem(title = year, cover = mediaItem)
                    arrayList.add(timeLocationItem)
                    map[year] = timeLocationItem
                }
                timeLocationItem.mediaList.add(mediaItem)
                timeLocationItem.count++
                if (mediaItem is ImageItem) {
                    timeLocationItem.imageCount++
                } else if (mediaItem is VideoItem) {
                    timeLocationItem.videoCount++
                }
            }
            arrayList
        }
    }

    /**
     * Type 0 is resolved from the cached lists by time; any other type is looked up through the
     * DAO as a location.
     */
    override suspend fun findNearestTimeLocation(timeLocation: TimeLocationItem): TimeLocationItem {
        return syncLock.withLock {
            if (timeLocation.type == 0) {
                TimeLocationGrouper(imageItems, videoItems).resolveGroup(timeLocation)
            } else {
                LocationGrouper(mediaDao).getDetail(timeLocation)
            }
        }
    }

    /**
     * Result order is the timeline entry, then the featured-of-year entry, then the place stories;
     * a summary that returns null is left out, so the list can be empty.
     */
    override suspend fun loadAllCategories(): List<TimeItem> {
        val list1 = syncLock.withLock {
            val list = ArrayList<TimeItem>()
            val timeItem = TimeLineSummary(imageItems, videoItems).buildTimeItem()
            if (timeItem != null) {
                list.add(timeItem)
            }
            val timeItem2 = FeaturedOfYearSummary(mediaDao).buildTimeItem()
            if (timeItem2 != null) {
                list.add(timeItem2)
            }
            list.addAll(PlaceStorySummary(mediaDao).buildTimeItems())
            list
        }
        return list1
    }

    /**
     * The timeline is built from the cached lists, read under the lock.
     */
    override suspend fun loadCategoryItems(month: Int): List<DatedItem> {
        return syncLock.withLock {
            ItemHolder(imageItems, videoItems).buildTimeline(month)
        }
    }

    override suspend fun loadMediaByDate(date: Int): List<MediaItem> {
        return syncLock.withLock {
            // A new AlbumDataProcessor is created for each call, over the lists as they stand at
            // that moment.
            loadAlbumDataProcessor().queryMediaByType(date)
        }
    }

    /**
     * The type picks which favorites are read: 1 gives images only, 2 gives videos only, and any
     * other value gives both, merged and sorted.
     */
    override suspend fun loadMediaByType(type: Int): List<MediaItem> {
        return syncLock.withLock {
            val loadAlbumDataProcessor = loadAlbumDataProcessor()
            val list1 = emptyList<MediaItem>()
            val items = ArrayList<MediaItem>()
            val images = if (type != 2) mediaDao.getFavoriteImages() else list1
            val videos = if (type != 1) mediaDao.getFavoriteVideos() else list1
            items.addAll(images)
            items.addAll(videos)
            Collections.sort(items, MediaItem.COMPARATOR)
            items
        }
    }

    /**
     * Merges private images and videos from the DAO into one list in comparator order.
     */
    override suspend fun loadMediaPage(page: Int): List<MediaItem> {
        return syncLock.withLock {
            val privateImages = mediaDao.getPrivateImages()
            val privateVideos = mediaDao.getPrivateVideos()
            val mediaList = ArrayList<MediaItem>()
            mediaList.addAll(privateImages)
            mediaList.addAll(privateVideos)
            mediaList.sortWith(MediaItem.COMPARATOR)
            mediaList
        }
    }

    override suspend fun searchMedia(query: String): List<SearchResultItem> {
        return syncLock.withLock {
            // The search runs over the cached lists, not the DAO.
            MediaSearcher(imageItems, videoItems).search(query)
        }
    }

    /**
     * Builds the same merged, sorted copy as getCurrentMedia, but under syncLock.
     */
    override suspend fun loadFavoriteMedia(): List<MediaItem> {
        return syncLock.withLock {
            val list = ArrayList<MediaItem>()
            list.addAll(imageItems)
            list.addAll(videoItems)
            Collections.sort(list, MediaItem.COMPARATOR)
            list
        }
    }

    override suspend fun loadLocationList(): List<TimeLocationItem> {
        return syncLock.withLock {
            LocationGrouper(mediaDao).loadLocations()
        }
    }

    /**
     * Albums come from a new AlbumDataProcessor over the current cached lists.
     */
    override suspend fun loadAlbumsPaged(limit: Int, offset: Int): List<AlbumItem> {
        return syncLock.withLock {
            loadAlbumDataProcessor().getAlbumsByType(limit)
        }
    }

    override suspend fun loadAlbumMedia(album: AlbumItem): List<MediaItem> {
        return syncLock.withLock {
            loadAlbumDataProcessor().getAlbumMedia(album)
        }
    }

    /**
     * Filters the album's media by page: 1 keeps images only, 2 keeps videos only, and any other
     * value keeps everything. For example, page 2 over [img, vid, img] gives [vid].
     */
    override suspend fun loadAlbumMediaPage(album: AlbumItem, page: Int): List<MediaItem> {
        val list = ArrayList<MediaItem>()
        // loadAlbumMedia takes syncLock itself, so this method must not hold the lock around the
        // call.
        for (mediaItem in loadAlbumMedia(album)) {
            if (page != 1) {
                if (page != 2) {
                    list.add(mediaItem)
                } else if (mediaItem is VideoItem) {
                    list.add(mediaItem)
                }
            } else if (mediaItem is ImageItem) {
                list.add(mediaItem)
            }
        }
        return list
    }

    /**
     * The counts are snapshots of the list sizes. The cover is the first item after sorting; with
     * no media, mediaItem is left as the constructor set it.
     */
    override suspend fun provideRecentAlbum(): AlbumItem {
        return syncLock.withLock {
            val item = AlbumItem(6, "null", "null", AtomicInteger(imageItems.size), AtomicInteger(videoItems.size))
            val list = ArrayList<MediaItem>()
            list.addAll(imageItems)
            list.addAll(videoItems)
            Collections.sort(list, MediaItem.COMPARATOR)
            if (list.isNotEmpty()) {
                item.mediaItem = list[0]
            }
            item
        }
    }

    /**
     * Items come back from the private area, but they are added to the memory cache only when
     * scoped storage is not in use.
     */
    override suspend fun filterMedia(list: List<MediaItem>, callback: SyncCallback?): List<MediaItem> {
        return syncLock.withLock {
            val restored = albumOperator.restoreFromPrivate(list, callback)
            if (!StorageHelper.isScopedStorage()) {
                refreshMediaList(restored)
            }
            restored
        }
    }

    override suspend fun sortMedia(list: List<MediaItem>, callback: SyncCallback?): List<MediaItem> {
        return syncLock.withLock {
            // The moved items are returned to the caller; the memory cache is not patched here.
            albumOperator.moveToPrivate(list, callback)
        }
    }

    override suspend fun moveMediaToAlbum(list: List<MediaItem>, callback: SyncCallback?) {
        syncLock.withLock {
            // Whatever copyItemFiles returns is removed from the memory cache, and the listener is
            // notified through removeMediaList.
            removeMediaList(trashOperator.copyItemFiles(list, callback))
        }
    }

    override suspend fun splitMediaByFolder(albumName: String, list: List<MediaItem>, callback: SyncCallback?): List<List<MediaItem>> {
        return syncLock.withLock {
            // Returns the nested lists produced by moveOperator unchanged.
            moveOperator.moveItemsToAlbumName(list, albumName, callback)
        }
    }

    override suspend fun copyMediaWithNewPath(mediaItem: MediaItem, newName: String, newPath: String): MediaItem? {
        return syncLock.withLock {
            // On success the old item is taken out of the cache and the renamed one put in; a null
            // result leaves the cache untouched.
            val renamedItem = renameOperator.renameItem(mediaItem, newName, newPath)
            if (renamedItem != null) {
                notifyMediaChanged(mutableListOf(mediaItem), mutableListOf(renamedItem))
            }
            renamedItem
        }
    }

    override suspend fun exportMedia(list: List<MediaItem>, callback: SyncCallback?) {
        syncLock.withLock {
            // Items returned by refreshItems are inserted into the memory cache at their sorted
            // positions.
            refreshMediaList(trashOperator.refreshItems(list, callback))
        }
    }

    /**
     * Replaces cached entries in place: an item is found by binary search and overwrites the entry
     * that compares equal to it. Items not present are ignored, so this never adds or removes
     * entries.
     */
    override fun refreshThumbnails(mediaList: List<MediaItem>) {
        if (updatesPaused) {
            return
        }
        for (mediaItem in mediaList) {
            if (mediaItem is ImageItem) {
                // The replacement keeps its slot, so it must sort the same as the entry it
                // replaces, or the list stops being sorted.
                val index = Collections.binarySearch(imageItems, mediaItem, MediaItem.COMPARATOR)
                if (index >= 0) {
                    imageItems.set(index, mediaItem)
                }
            } else if (mediaItem is VideoItem) {
                val index2 = Collections.binarySearch(videoItems, mediaItem, MediaItem.COMPARATOR)
                if (index2 >= 0) {
                    videoItems.set(index2, mediaItem)
                }
            }
        }
        // The listener is notified even when no entry was replaced.
        changeListener?.onDataChanged()
    }

    /**
     * Adds items at their sorted positions and notifies; nothing happens while updatesPaused is
     * set.
     */
    override fun refreshMediaList(mediaItems: List<MediaItem>) {
        if (updatesPaused) {
            return
        }
        addToMemoryCache(mediaItems)
        changeListener?.onDataChanged()
    }

    /**
     * Removes matching items from the cache and notifies; nothing happens while updatesPaused is
     * set.
     */
    override fun removeMediaList(mediaItems: List<MediaItem>) {
        if (updatesPaused) {
            return
        }
        removeFromMemoryCache(mediaItems)
        changeListener?.onDataChanged()
    }

    override suspend fun shareMedia(list: List<MediaItem>, callback: SyncCallback?) {
        syncLock.withLock {
            // Items returned by updateItems are removed from the memory cache.
            removeMediaList(trashOperator.updateItems(list, callback, contentResolver))
        }
    }

    /**
     * Runs without syncLock and touches only files on disk; a private item with a null path is
     * skipped, and the database and cache are not changed here.
     */
    override suspend fun removeMediaBatch(list: List<MediaItem>) {
        // Files of items flagged for deletion are removed from disk.
        for (mediaItem in list) {
            val path = mediaItem.path
            if (mediaItem.isPrivate && path != null) {
                FileUtils.delete(File(path))
            }
        }
    }

    override suspend fun removeMedia(mediaItem: MediaItem) {
        syncLock.withLock {
            // Clicks are only counted for items taken in the current year.
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(System.currentTimeMillis())
            // Both times are read in the default time zone, so an item near New Year can count
            // for either year depending on the zone.
            val currentYear = calendar.get(Calendar.YEAR)
            calendar.setTimeInMillis(mediaItem.dateTaken)
            if (calendar.get(Calendar.YEAR) == currentYear) {
                // The count is persisted through the DAO method for the item's type; an item that
                // is neither an image nor a video is changed in memory only.
                mediaItem.clickTimes += 1
                val instance = mediaDao
                if (mediaItem is ImageItem) {
                    instance.updateImage(mediaItem)
                } else if (mediaItem is VideoItem) {
                    instance.updateVideo(mediaItem)
                }
            }
        }
    }

    /**
     * Keeps a label in step between an item and its featured copy. item1 is the regular database
     * row and item2 the featured row; each side that exists gets the new label and is saved.
     */
    override suspend fun addLabel(mediaItem: MediaItem, label: String?) {
        syncLock.withLock {
            mediaItem.label = label
            val item1: MediaItem?
            val item2: MediaItem?
            if (mediaItem is FeaturedImageItem) {
                item1 = mediaDao.getImage(mediaItem.id)
                item2 = mediaItem
            } else if (mediaItem !is FeaturedVideoItem) {
                item2 = if (mediaItem is ImageItem) {
                    mediaDao.getFeaturedImage(mediaItem.id)
                } else if (mediaItem is VideoItem) {
                    mediaDao.getFeaturedVideo(mediaItem.id)
                } else {
                    null
                }
                item1 = mediaItem
            } else {
                item1 = mediaDao.getVideo(mediaItem.id)
                item2 = mediaItem
            }
            if (item1 != null) {
                item1.label = label
                if (item1 is ImageItem) {
                    mediaDao.updateImage(item1)
                } else if (item1 is VideoItem) {
                    mediaDao.updateVideo(item1)
                }
            }
            if (item2 != null) {
                item2.label = label
                if (item2 is FeaturedImageItem) {
                    mediaDao.updateFeaturedImage(item2)
                } else if (item2 is FeaturedVideoItem) {
                    mediaDao.updateFeaturedVideo(item2)
                }
            }
            // refreshThumbnails already notifies the listener, so observers see onDataChanged from
            // both calls.
            refreshThumbnails(mutableListOf(mediaItem))
            changeListener?.onDataChanged()
        }
    }

    override suspend fun rotateImage(imageItem: ImageItem) {
        syncLock.withLock {
            // The rotation is carried out by deleteOperator under syncLock; the cache is not
            // patched here.
            deleteOperator.rotateImage(context, imageItem)
        }
    }

    override suspend fun groupAlbumMedia(album: AlbumItem, list: List<MediaItem>, callback: SyncCallback?): List<List<MediaItem>> {
        return syncLock.withLock {
            // Returns the nested lists produced by moveOperator for the target album.
            moveOperator.moveItems(list, album, callback)
        }
    }

    override suspend fun copyMediaToAlbum(album: AlbumItem, list: List<MediaItem>, callback: SyncCallback?) {
        syncLock.withLock {
            // Copies go through copyOperator, which was built with this repository and can call
            // back into it.
            copyOperator.copyItems(list, album, callback)
        }
    }

    override suspend fun addMediaToAlbum(albumName: String, list: List<MediaItem>, callback: SyncCallback?) {
        syncLock.withLock {
            copyOperator.copyItemsToAlbumName(list, albumName, callback)
        }
    }

    override suspend fun renameAlbum(album: AlbumItem, newName: String, callback: SyncCallback?) {
        // The album content is loaded before taking the lock, which the loader takes itself.
        val albumMedia = loadAlbumMedia(album)
        syncLock.withLock {
            // The task gets this repository and the media loaded before the lock, and runs inside
            // syncLock.
            AlbumCopyTask(album, newName, contentResolver, this, albumMedia, mediaDao, callback).run()
        }
    }

    override suspend fun findAlbumByName(name: String): SearchResultItem {
        return syncLock.withLock {
            // Looks up by name over the cached lists under the lock.
            MediaSearcher(imageItems, videoItems).findAll(name)
        }
    }

    override suspend fun getSearchResultDetail(item: SearchResultItem): SearchResultItem {
        return syncLock.withLock {
            // Rebuilds the result item from the current cached lists.
            MediaSearcher(imageItems, videoItems).refresh(item)
        }
    }

    /**
     * Resolves a content URI to a media item: the DAO is checked first, and a miss falls back to
     * the media store, whose row is then inserted into the DAO and the memory cache. Returns null
     * for a null URI, a non-numeric last segment, an unknown pattern or no readable row.
     */
    override suspend fun findMediaByUri(uri: Uri?): MediaItem? {
        return syncLock.withLock {
            var element: MediaItem? = null
            if (uri == null) {
                return@withLock null
            }
            val parseId: Long
            try {
                // Long.parseLong throws NumberFormatException for a null or non-numeric segment,
                // so both cases give null. The id is later narrowed with toInt().
                parseId = java.lang.Long.parseLong(uri.lastPathSegment)
            } catch (e: NumberFormatException) {
                return@withLock null
            }
            // Code 1 takes the image branch, 2 the video branch, and any other code, including the
            // -1 no-match value, leaves element null.
            val match = uriMatcher.match(uri)
            if (match != 1) {
                if (match == 2) {
                    val videoItem = mediaDao.getVideo(parseId.toInt())
                    if (videoItem == null) {
                        // Not cached yet: read it from the media store and add it.
                        val query2: Cursor?
                        if (StorageHelper.isScopedStorage()) {
                            // On scoped storage the selection excludes rows with is_trashed other
                            // than 0, so trashed items are not returned.
                            query2 = contentResolver.query(uri, VideoItem.PROJECTION_ARRAY, "is_trashed=?", arrayOf("0"), null)
                        } else {
                            query2 = contentResolver.query(uri, VideoItem.PROJECTION_ARRAY, null, null, null)
                        }
                        // The cursor is closed even when it has no row or the item cannot be built
                        // from it.
                        if (query2 != null && query2.moveToFirst()) {
                            val mediaObj = VideoItem.CREATOR.fromCursor(query2, false)
                            if (mediaObj != null) {
                                mediaDao.insertVideo(mediaObj)
                                // Address decoding is only started here; it finishes later in its
                                // own coroutine and then waits for syncLock to update the cache.
                                decodeAddress()
                                refreshMediaList(mutableListOf(mediaObj))
                                element = mediaObj
                            }
                        }
                        query2?.close()
                    } else {
                        element = videoItem
                    }
                }
            } else {
                val imageItem = mediaDao.getImage(parseId.toInt())
                if (imageItem == null) {
                    // Not cached yet: read it from the media store and add it.
                    val query: Cursor?
                    if (StorageHelper.isScopedStorage()) {
                        query = contentResolver.query(uri, ImageItem.PROJECTION_ARRAY, "is_trashed=?", arrayOf("0"), null)
                    } else {
                        query = contentResolver.query(uri, ImageItem.PROJECTION_ARRAY, null, null, null)
                    }
                    if (query != null && query.moveToFirst()) {
                        val mediaObj = ImageItem.CREATOR.fromCursor(query, false)
                        if (mediaObj != null) {
                            mediaDao.insertImage(mediaObj)
                            decodeAddress()
                            refreshMediaList(mutableListOf(mediaObj))
                            element = mediaObj
                        }
                    }
                    query?.close()
                } else {
                    element = imageItem
                }
            }
            element
        }
    }

    /**
     * Uses the same pairing as addLabel. Regular rows are written back and removed from the memory
     * cache, while featured copies are marked recycled and not private. A featured copy is updated
     * even when its regular row is missing.
     */
    override suspend fun lockMedia(list: List<MediaItem>) {
        syncLock.withLock {
            val sourceItems = ArrayList<MediaItem>()
            val sourceImages = ArrayList<ImageItem>()
            val sourceVideos = ArrayList<VideoItem>()
            val featuredImages = ArrayList<FeaturedImageItem>()
            val featuredVideos = ArrayList<FeaturedVideoItem>()
            for (item in list) {
                var mediaItem: MediaItem? = item
                val featuredItem: MediaItem?
                if (item is FeaturedImageItem) {
                    featuredItem = item
                    mediaItem = mediaDao.getImage(item.id)
                } else if (item !is FeaturedVideoItem) {
                    featuredItem = if (item is ImageItem) {
                        mediaDao.getFeaturedImage(item.id)
                    } else if (item is VideoItem) {
                        mediaDao.getFeaturedVideo(item.id)
                    } else {
                        null
                    }
                } else {
                    featuredItem = item
                    mediaItem = mediaDao.getVideo(item.id)
                }
                if (mediaItem != null) {
                    if (mediaItem is ImageItem) {
                        sourceImages.add(mediaItem)
                    } else if (mediaItem is VideoItem) {
                        sourceVideos.add(mediaItem)
                    }
                    sourceItems.add(mediaItem)
                }
                if (featuredItem == null) {
                    continue
                }
                featuredItem.recycled = true
                featuredItem.isPrivate = false
                if (featuredItem is FeaturedImageItem) {
                    featuredImages.add(featuredItem)
                } else if (featuredItem is FeaturedVideoItem) {
                    featuredVideos.add(featuredItem)
                }
            }
            // Writes are batched per kind after the loop, and empty batches are skipped.
            if (sourceImages.isNotEmpty()) {
                mediaDao.insertImages(sourceImages)
            }
            if (sourceVideos.isNotEmpty()) {
                mediaDao.hideVideos(sourceVideos)
            }
            if (featuredImages.isNotEmpty()) {
                mediaDao.insertFeaturedImages(featuredImages)
            }
            if (featuredVideos.isNotEmpty()) {
                mediaDao.updateFeaturedVideos(featuredVideos)
            }
            // Only regular rows leave the memory cache; featured copies are not kept in those
            // lists.
            removeMediaList(sourceItems)
        }
    }

    /**
     * Clears the recycled flag on the featured copies of the given items. An item that is neither
     * an image nor a video, or has no featured copy, is skipped.
     */
    override suspend fun restoreFromTrash(list: List<MediaItem>) {
        syncLock.withLock {
            val imageItems = ArrayList<FeaturedImageItem>()
            val videoItems = ArrayList<FeaturedVideoItem>()
            for (mediaItem in list) {
                val mediaItem3: MediaItem?
                if (mediaItem is ImageItem) {
                    mediaItem3 = mediaDao.getFeaturedImage(mediaItem.id)
                } else if (mediaItem is VideoItem) {
                    mediaItem3 = mediaDao.getFeaturedVideo(mediaItem.id)
                } else {
                    mediaItem3 = null
                }
                if (mediaItem3 != null) {
                    mediaItem3.recycled = false
                    if (mediaItem3 is FeaturedImageItem) {
                        imageItems.add(mediaItem3)
                    } else {
                        videoItems.add(mediaItem3 as FeaturedVideoItem)
                    }
                }
            }
            if (imageItems.isNotEmpty()) {
                mediaDao.insertFeaturedImages(imageItems)
            }
            if (videoItems.isNotEmpty()) {
                mediaDao.updateFeaturedVideos(videoItems)
            }
        }
    }

    /**
     * Marks every item private in memory, then persists the regular rows and the featured copies
     * that exist.
     */
    override suspend fun confirmMoveMediaToPrivate(list: List<MediaItem>) {
        syncLock.withLock {
            val featuredImages = ArrayList<FeaturedImageItem>()
            val featuredVideos = ArrayList<FeaturedVideoItem>()
            for (mediaItem in list) {
                mediaItem.isPrivate = true
                if (mediaItem is ImageItem) {
                    // isPrivate was already set on the item above, so an item with no featured
                    // copy still gets the flag persisted by updateMediaItems. removeBatch later
                    // deletes the files of such items.
                    val featuredImage = mediaDao.getFeaturedImage(mediaItem.id) ?: continue
                    featuredImage.isPrivate = true
                    featuredImages.add(featuredImage)
                    continue
                }
                if (mediaItem is VideoItem) {
                    val featuredVideo = mediaDao.getFeaturedVideo(mediaItem.id) ?: continue
                    featuredVideo.isPrivate = true
                    featuredVideos.add(featuredVideo)
                }
            }
            // updateMediaItems runs after the loop, so every flag set above, including on items
            // without a featured copy, is saved in one pass.
            updateMediaItems(list)
            if (featuredImages.isNotEmpty()) {
                mediaDao.insertFeaturedImages(featuredImages)
            }
            if (featuredVideos.isNotEmpty()) {
                mediaDao.updateFeaturedVideos(featuredVideos)
            }
        }
    }

    override suspend fun setMediaHidden(list: List<MediaItem>, favorite: Boolean, callback: SyncCallback?) {
        syncLock.withLock {
            // The task gets this repository and runs inside syncLock.
            MediaFlagTask(mediaDao, list, favorite, this, callback).run()
        }
    }

    /**
     * Collects last year's images and videos as featured items tagged with that year, stores them
     * only if there are enough, then clears the DAO caches and notifies.
     */
    override suspend fun generateFeaturedOfYear() {
        syncLock.withLock {
            val images = mediaDao.getAllImages()
            val videos = mediaDao.getAllVideos()
            val yearNow = TimeFormatter.formatYear(System.currentTimeMillis())
            val imageItems = ArrayList<FeaturedImageItem>()
            val videoItems = ArrayList<FeaturedVideoItem>()
            if (yearNow != null) {
                // parseInt needs the year label to be all digits. For a label Y, lastYear is the
                // string of Y - 1, compared against each item's yearLabel.
                val lastYear = (Integer.parseInt(yearNow) - 1).toString()
                for (mediaItem in images) {
                    if (mediaItem.yearLabel() == lastYear) {
                        val featuredImageItem = FeaturedImageItem(mediaItem)
                        featuredImageItem.imageFeatureTag = lastYear
                        imageItems.add(featuredImageItem)
                    }
                }
                for (mediaItem in videos) {
                    if (mediaItem.yearLabel() == lastYear) {
                        val featuredVideoItem = FeaturedVideoItem(mediaItem)
                        featuredVideoItem.videoFeatureTag = lastYear
                        videoItems.add(featuredVideoItem)
                    }
                }
            }
            // Last year's highlights are only stored when there are at least 10 items.
            if (imageItems.size + videoItems.size >= 10) {
                // For example, 7 images and 3 videos total 10 and are stored; 6 and 3 total 9 and
                // nothing is written.
                mediaDao.setFeaturedImages(imageItems)
                mediaDao.setFeaturedVideos(videoItems)
            }
            // Both clears and the notification run whatever the count was.
            mediaDao.clearCache()
            mediaDao.clearAll()
            changeListener?.onDataChanged()
        }
    }

    /**
     * Removal runs before insertion on purpose. If the new item compares equal to the old one,
     * inserting first would find the old entry and skip the insert, and the removal would then
     * drop the only copy.
     */
    override fun notifyMediaChanged(removed: List<MediaItem>, added: List<MediaItem>) {
        Log.e("ProcessTimer", "removeAndAddToMemoryCache  " + updatesPaused)
        if (updatesPaused) {
            return
        }
        removeFromMemoryCache(removed)
        addToMemoryCache(added)
        changeListener?.onDataChanged()
    }

    override fun hasMedia(): Boolean {
        // Returns true while either loaded flag is still false.
        return !imagesLoaded || !videosLoaded
    }

    override fun decodeAddress() {
        // Fire-and-forget on the IO dispatcher. Callers do not wait for it, and only its final
        // cache update takes syncLock.
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                decodeAddressWork()
            }
        }
    }

    /**
     * The flag is set inside the lock, so a second call while a sync runs returns at once. A call
     * that arrives while the lock is held for other work waits for it and then runs.
     */
    override suspend fun syncData() {
        if (syncing) {
            return
        }
        syncLock.withLock {
            syncing = true
            withContext(Dispatchers.IO) {
                syncDataTask()
            }
            syncing = false
            changeListener?.onDataChanged()
        }
    }

    /**
     * First phase: the cached lists are rebuilt on the IO dispatcher under syncLock with
     * updatesPaused set, and updates are accepted again before the listener is told.
     */
    suspend fun reloadData() {
        syncLock.withLock {
            // In-memory updates are ignored while the lists are rebuilt.
            updatesPaused = true
            withContext(Dispatchers.IO) {
                preloadDataJob()
            }
            updatesPaused = false
            changeListener?.onDataChanged()
        }
        // Second phase: runs outside syncLock, so queries and edits can proceed meanwhile; the
        // listener is notified again afterwards.
        withContext(Dispatchers.IO) {
            preloadSyncJob()
        }
        changeListener?.onDataChanged()
    }

    fun loadAlbumDataProcessor(): AlbumDataProcessor {
        // A new processor is built each time over whatever lists the fields hold at that moment.
        return AlbumDataProcessor(imageItems, videoItems, mediaDao, contentResolver)
    }

    /**
     * Splits the list by kind and saves each kind in one batch, skipping empty batches and items
     * that are neither images nor videos. It takes no lock itself; callers hold syncLock.
     */
    fun updateMediaItems(list: List<MediaItem>) {
        val images = ArrayList<ImageItem>()
        val videos = ArrayList<VideoItem>()
        for (mediaItem in list) {
            if (mediaItem is ImageItem) {
                images.add(mediaItem)
                continue
            }
            if (mediaItem is VideoItem) {
                videos.add(mediaItem)
            }
        }
        if (images.isNotEmpty()) {
            mediaDao.updateImages(images)
        }
        if (videos.isNotEmpty()) {
            mediaDao.insertVideos(videos)
        }
    }

    /**
     * Inserts each item at its sorted position; an item that already compares equal to a cached
     * entry is skipped, so duplicates within the input are inserted once.
     */
    fun addToMemoryCache(list: List<MediaItem>) {
        if (updatesPaused) {
            return
        }
        var index = 0
        val size = list.size
        while (index < size) {
            val mediaItem = list[index]
            // Items are inserted at their sorted position if not already present.
            if (mediaItem is ImageItem) {
                // This search and the insert keep imageItems in MediaItem.COMPARATOR order.
                // refreshThumbnails and removeFromMemoryCache search the same list with
                // MediaItem.COMPARATOR.
                val binarySearch = Collections.binarySearch(imageItems, mediaItem, MediaItem.COMPARATOR)
                if (binarySearch < 0) {
                    // A miss returns -(insertion point) - 1, so abs(r) - 1 is the insertion point.
                    // For example, r = -3 inserts at index 2.
                    imageItems.add(Math.abs(binarySearch) - 1, mediaItem)
                }
            } else if (mediaItem is VideoItem) {
                val binarySearch2 = Collections.binarySearch(videoItems, mediaItem, MediaItem.COMPARATOR)
                if (binarySearch2 < 0) {
                    videoItems.add(Math.abs(binarySearch2) - 1, mediaItem)
                }
            }
            index++
        }
    }

    /**
     * Removes each item that compares equal to a cached entry; items not found are ignored. It
     * relies on the same sort order as addToMemoryCache.
     */
    fun removeFromMemoryCache(list: List<MediaItem>) {
        if (updatesPaused) {
            return
        }
        var i = 0
        val size = list.size
        while (i < size) {
            val mediaItem = list[i]
            if (mediaItem is ImageItem) {
                val binarySearch = Collections.binarySearch(imageItems, mediaItem, MediaItem.COMPARATOR)
                if (binarySearch >= 0) {
                    // removeAt by the found index takes out exactly one entry per input item.
                    imageItems.removeAt(binarySearch)
                }
            } else if (mediaItem is VideoItem) {
                val binarySearch2 = Collections.binarySearch(videoItems, mediaItem, MediaItem.COMPARATOR)
                if (binarySearch2 >= 0) {
                    videoItems.removeAt(binarySearch2)
                }
            }
            i++
        }
    }

    /**
     * 解析媒体的经纬度与地址，有媒体更新时返回 true。
     */
    private suspend fun decodeAddressWork(): Boolean {
        // Reads GPS tags from the original files of private images on Android Q and later,
        // reverse-geocodes images and videos, and returns true when at least one item got an
        // address. A full pass over all items runs when the language changed; otherwise only the
        // DAO's smaller sets are read.
        val dao = mediaDao

        val prefsManager = PrefsManager.getInstance(context)
        Log.i(PrefsManager::class.simpleName, "Locale.getDefault().language: ${Locale.getDefault().language}")
        // 与上次记录的系统语言不同时，重新解析全部媒体的地址
        val currentLanguageLatest = prefsManager.defaultPrefs.getString("key_prefs_current_language", null) != Locale.getDefault().language
        Log.i("GeoProcessor", "isLanguageChange = $currentLanguageLatest")
        val allImages = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val privateImages = dao.getPrivateImages()
            privateImages.forEach {
                val uri = it.getUri()
                if(uri != null) {
                    try {
                        // setRequireOriginal asks the media store for the unredacted file, so the
                        // EXIF location tags can be read.
                        val originalUri = MediaStore.setRequireOriginal(uri)
                        contentResolver.openInputStream(originalUri)?.use { stream->
                            val exifInterface = ExifInterface(stream)
                            val latlng = FloatArray(2)
                            // 获得解码后的经纬度
                            val hasLatLng = exifInterface.getLatLong(latlng)
                            if(hasLatLng) {
                                it.latitude = latlng[0].toDouble()
                                it.longitude = latlng[1].toDouble()
                                dao.deleteImage(it)
                            }
                        }
                    } catch (e: Exception) {
                        // This exception ends the whole pass with false, before geocoding, without
                        // storing the language or the success flag. Other exceptions are printed
                        // and the loop goes on to the next item.
                        if(e is UnsupportedOperationException) {
                            Log.i("GeoProcessor", "没有后台读取位置的权限")
                            return false
                        }
                        e.printStackTrace()
                    }
                }
            }

            if (currentLanguageLatest) {
                dao.getAllImages()
            } else {
                dao.getRecentImages()
            }
        } else {
            if (currentLanguageLatest) {
                dao.getAllImages()
            } else {
                dao.getRecentImages()
            }
        }
        val updatedImages = mutableListOf<ImageItem>()
        val allMedias = mutableListOf<MediaItem>()
        allImages.forEach {
            with(it) {
                // Only one address is requested per item; a null or empty result leaves the item
                // unchanged and out of the update lists.
                val addressLocation = getAddressLocation(context, latitude, longitude, 1)
                val address = if (!addressLocation.isNullOrEmpty()) {
                    addressLocation[0]
                } else {
                    null
                }

                if (address != null) {
                    addressLine = address.getAddressLine(0)
                    adminArea = address.adminArea
                    // For images, a missing locality falls back to the admin area; the video
                    // branch below has no such fallback.
                    locality = address.locality ?: adminArea
                    thoroughfare = address.thoroughfare
                    countryName = address.countryName
                    updatedImages.add(this)
                }
            }
        }
        if (updatedImages.isNotEmpty()) {
            dao.deleteImages(updatedImages)
            allMedias.addAll(updatedImages)
        }
        // Videos use the same full-or-recent choice as images, based on the language check.
        val allVideos = if (currentLanguageLatest) {
            dao.getAllVideos()
        } else {
            dao.getVideos()
        }
        val updatedVideos = mutableListOf<VideoItem>()
        allVideos.forEach {
            val address = with(it) {
                getAddressLocation(context, latitude, longitude, 1).let {
                    if (!it.isNullOrEmpty()) {
                        it[0]
                    } else {
                        null
                    }
                }
            }

            if (address != null) {
                with(it) {
                    addressLine = address.getAddressLine(0)
                    adminArea = address.adminArea
                    locality = address.locality
                    thoroughfare = address.thoroughfare
                    countryName = address.countryName
                    updatedVideos.add(this)
                }
            }
        }
        if (updatedVideos.isNotEmpty()) {
            dao.insertVideos(updatedVideos)
            allMedias.addAll(updatedVideos)
        }

        // The current language is stored only after a full pass, so later runs take the smaller
        // sets until the language changes again.
        if (currentLanguageLatest) {
            val prefs = PrefsManager.getInstance(context).defaultPrefs.edit()
            prefs.putString("key_prefs_current_language", Locale.getDefault().language)
            prefs.apply()
        }
        // The success flag is set whenever the pass reaches this point, even if no item was
        // updated.
        val editor = PrefsManager.getInstance(context).defaultPrefs.edit()
        editor.putBoolean("key_geo_process_success", true)
        editor.apply()
        if (allMedias.isNotEmpty()) {
            // Only this cache update holds syncLock; the geocoding above runs unlocked. Since this
            // runs in its own coroutine, a caller that started it while holding the lock does not
            // deadlock: this step simply waits.
            syncLock.withLock {
                refreshThumbnails(allMedias)
            }
            return true
        }
        return false
    }

    /**
     * Returns null when the geocoder fails with IOException, such as when no service is reachable,
     * or with IllegalArgumentException for out-of-range coordinates. The call blocks, so it
     * belongs on a background dispatcher.
     */
    private fun getAddressLocation(context: Context, latitude: Double, longitude: Double, maxResults: Int): List<Address>? {
        return try {
            Geocoder(context).getFromLocation(latitude, longitude, maxResults)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    private suspend fun syncDataTask() = coroutineScope {
        // The window is the last 15 days, taken from TimeFormatter.daysAgoMillis. Images and
        // videos are written back through different DAO methods.
        val allImages = mediaDao.getImagesByAlbum(TimeFormatter.daysAgoMillis(15))
        mediaDao.insertImages(allImages)
        val allVideos = mediaDao.getVideosByAlbum(TimeFormatter.daysAgoMillis(15))
        mediaDao.updateVideos(allVideos)

        // 图片与视频的数据库同步并行执行
        val fileImages = async {
            imageDatabaseSyncTask()
        }
        val fileVideos = async {
            videoDatabaseSyncTask()
        }

        // Both syncs run concurrently on the caller's dispatcher, which is IO when called from
        // syncData; awaiting them passes any failure on to syncData.
        fileImages.await()
        fileVideos.await()
    }

    private fun imageDatabaseSyncTask(): List<ImageItem> {
        // Processes the cached image list in place and returns the same list, not a copy.
        albumLoader.process(imageItems)
        return imageItems
    }

    private fun videoDatabaseSyncTask(): List<VideoItem> {
        // Same as the image sync, but runs the video list through imageIndexer.
        imageIndexer.process(videoItems)
        return videoItems
    }

    /**
     * Runs the full syncData, including its early return when a sync is already in progress.
     */
    private suspend fun reloadAllTask() {
        syncData()
    }
}

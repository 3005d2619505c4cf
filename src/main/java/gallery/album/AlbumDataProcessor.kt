/*
 * Groups a merged, sorted list of images and videos into per-bucket albums and assembles the album
 * lists a gallery screen shows. getAlbumItems builds and caches the bucket albums, their sorted
 * child lists and an id lookup on first use, and every list builder reads that cache.
 * buildSystemAlbums adds fixed entries for all media, videos, camera, screenshots, the DAO's
 * favorite items and trash. The preview and overflow builders split the remaining bucket albums at
 * a cap, and getAlbumsByType picks a combination by an integer code. Trash contents come from
 * MediaStore under scoped storage and from MediaDao otherwise.
 */
package gallery.album

import android.content.ContentResolver
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.util.SparseArray
import app.util3.StorageHelper
import app.util3.TimeFormatter
import collection.GroupMap
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import data.dao.MediaDao
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking

/**
 * Processes raw media items into album metadata.
 * Handles album grouping, categorization, and trash queries.
 */
class AlbumDataProcessor(
    mImageItems: List<ImageItem>,
    mVideoItems: List<VideoItem>,
    mAppMediaDao: MediaDao,
    mContentResolver: ContentResolver
) {

    private val imageItems = mImageItems
    private val videoItems = mVideoItems
    private val appMediaDao = mAppMediaDao
    private val contentResolver = mContentResolver
    /**
     * Images and videos merged into one list; the init block sorts it, and every album builder and
     * getAlbumMedia read it in that order.
     */
    private val mediaItems = mutableListOf<MediaItem>()

    init {
        mediaItems.addAll(imageItems)
        mediaItems.addAll(videoItems)
        // Sorting with the same comparator used for the per-bucket binary search means each
        // bucket's items arrive already in order, so they append at the end and the first item of
        // a bucket stays its cover; mediaItems[0] also becomes the cover of the type 1 album.
        mediaItems.sortWith(MediaItem.COMPARATOR)
    }


    /**
     * Shared lookup: getAlbumItems keys bucket albums by bucketId, while buildSystemAlbums and
     * type 11 of getAlbumsByType put the type 1 and type 2 albums under their albumType.
     */
    private val albumsById = SparseArray<AlbumItem>()
    /**
     * Per-bucket child lists, kept in MediaItem.COMPARATOR order by binary-search insertion.
     */
    private val albumChildrenMap = GroupMap<Int, MediaItem>()
    /**
     * Cache of bucket albums in order of first appearance; an empty list means it has not been
     * built yet.
     */
    private val albumItems = mutableListOf<AlbumItem>()


    /**
     * Builds the bucket albums only while the cache is empty, so later calls return the same list
     * object; with no media the cache stays empty and the loop simply reruns on each call.
     * runBlocking wraps code that calls no suspend function, so the calling thread does all the
     * work.
     */
    fun getAlbumItems(): List<AlbumItem> = runBlocking {
        if (albumItems.isEmpty()) {
            var i = 0
            val size = mediaItems.size
            while (i < size) {
                val mediaItem: MediaItem? = mediaItems[i]
                if (mediaItem != null) {
                    val parentId = mediaItem.bucketId
                    val mediaList = albumChildrenMap.get(parentId)
                    var albumItem = albumsById.get(parentId)
                    // The first item seen for a bucket creates its album and supplies its dates;
                    // because mediaItems is sorted, that is the bucket's first item in comparator
                    // order.
                    if (albumItem == null) {
                        albumItem = AlbumItem(mediaItem)
                        albumItem.dateModified = mediaItem.dateModified
                        albumItem.dateTaken = mediaItem.dateTaken
                        albumItem.dateAdded = mediaItem.dateAdded
                        albumItems.add(albumItem)
                        albumsById.put(parentId, albumItem)
                    }
                    // binarySearch returns -(insertionPoint) - 1 when the item is absent, so -3
                    // gives position 2; a non-negative result means an item comparing equal is
                    // already present, and the duplicate is neither stored nor counted.
                    val insertIndex = Collections.binarySearch(mediaList, mediaItem, MediaItem.COMPARATOR)
                    if (insertIndex < 0) {
                        val position = Math.abs(insertIndex) - 1
                        mediaList.add(position, mediaItem)
                        // An item landing at the head of the list becomes the album cover.
                        if (position == 0) {
                            albumItem.mediaItem = mediaItem
                        }
                        // Images count toward primaryCount and videos toward secondaryCount; any
                        // other MediaItem subtype is stored but not counted.
                        if (mediaItem is ImageItem) {
                            albumItem.primaryCount!!.incrementAndGet()
                        } else if (mediaItem is VideoItem) {
                            albumItem.secondaryCount!!.incrementAndGet()
                        }
                    }
                }
                i++
            }
        }
        albumItems
    }

    // Keeps trashed images whose expiry date has not passed yet.
    private fun getTrashedImages(contentResolver: ContentResolver): List<MediaItem> {
        val trashedItems = mutableListOf<MediaItem>()
        // The query uses the Bundle overload of ContentResolver.query, which takes query arguments
        // in a bundle instead of a selection string; the trashed-matching argument goes in that
        // bundle.
        val bundle = Bundle()
        bundle.putInt("android:query-arg-match-trashed", 3)
        // A failing query is logged and yields no cursor, so the method returns an empty list
        // instead of throwing.
        val cursor: Cursor? = try {
            contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.PROJECTION, bundle, null)
        } catch (e: Exception) {
            Log.i("getTrashedImage", "Exception " + e.message)
            null
        }
        while (cursor != null && cursor.moveToNext()) {
            // Rows the CREATOR cannot turn into an item are skipped.
            val mediaItem: MediaItem = ImageItem.CREATOR.fromCursor(cursor, true) ?: continue
            // remaining is in milliseconds and is negative once the expiry time has passed.
            val remaining = mediaItem.expiresTimeMillis - System.currentTimeMillis()
            if (remaining >= 0) {
                trashedItems.add(mediaItem)
            }
        }
        // The cursor is closed only after the loop finishes.
        cursor?.close()
        return trashedItems
    }

    // Keeps trashed videos whose expiry date has not passed yet.
    private fun getVideoTrash(contentResolver: ContentResolver): List<MediaItem> {
        // Same flow as getTrashedImages, run against the video collection with
        // VideoItem.PROJECTION_ARRAY; an item whose expiry equals the current millisecond is still
        // kept.
        val trashedItems = mutableListOf<MediaItem>()
        val bundle = Bundle()
        bundle.putInt("android:query-arg-match-trashed", 3)
        val cursor: Cursor? = try {
            contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoItem.PROJECTION_ARRAY, bundle, null)
        } catch (e: Exception) {
            Log.i("getTrashedVideo", "Exception " + e.message)
            null
        }
        while (cursor != null && cursor.moveToNext()) {
            val mediaItem: MediaItem = VideoItem.CREATOR.fromCursor(cursor, true) ?: continue
            val remaining = mediaItem.expiresTimeMillis - System.currentTimeMillis()
            if (remaining >= 0) {
                trashedItems.add(mediaItem)
            }
        }
        cursor?.close()
        return trashedItems
    }

    /**
     * Builds the fixed albums in this order: type 1 over all media, type 2 only if there are
     * videos, the camera and screenshots bucket albums if found, then, unless withoutGroups is
     * set, type 3 from the DAO favorites and, when withTrash is also set, type 4 with trash
     * counts. withTrash has no effect when withoutGroups is true.
     */
    fun buildSystemAlbums(withoutGroups: Boolean, withTrash: Boolean): MutableList<AlbumItem> {
        val albumItemList = mutableListOf<AlbumItem>()
        if (mediaItems.isNotEmpty()) {
            var cameraAlbum: AlbumItem? = null
            var screenshotsAlbum: AlbumItem? = null
            // Type 1 counts come from the full image and video lists, not from bucket sums;
            // putting it in albumsById makes it findable by its type code.
            val albumItem1 = AlbumItem(1, "null", "null", AtomicInteger(imageItems.size), AtomicInteger(videoItems.size))
            albumItem1.mediaItem = mediaItems[0]
            albumItemList.add(0, albumItem1)
            albumsById.put(albumItem1.albumType, albumItem1)

            if (videoItems.size > 0) {
                val albumItem2 = AlbumItem(2, "null", "null", AtomicInteger(0), AtomicInteger(videoItems.size))
                albumItem2.mediaItem = videoItems[0]
                albumItemList.add(1, albumItem2)
                albumsById.put(albumItem2.albumType, albumItem2)
            }
            var i = 0
            // getAlbumItems is cached after the first build, so calling it on each iteration does
            // not rebuild; if several buckets match a path, the last one wins.
            val size = getAlbumItems().size
            while (i < size) {
                val albumItem3 = getAlbumItems()[i]
                val albumPath = albumItem3.path
                if (albumPath != null && albumPath == StorageHelper.cameraPath) {
                    cameraAlbum = albumItem3
                } else if (albumPath != null && albumPath == StorageHelper.screenshotsPath) {
                    screenshotsAlbum = albumItem3
                }
                i++
            }
            if (cameraAlbum != null) {
                albumItemList.add(cameraAlbum)
            }

            if (screenshotsAlbum != null) {
                albumItemList.add(screenshotsAlbum)
            }
        }
        if (!withoutGroups) {
            val imageList = mutableListOf<MediaItem>()
            val images = appMediaDao.getFavoriteImages()
            val video = appMediaDao.getFavoriteVideos()
            val groupAlbum = AlbumItem(3, "null", "null", AtomicInteger(images.size), AtomicInteger(video.size))
            imageList.addAll(images)
            imageList.addAll(video)
            // The favorite album's cover is the first favorite in comparator order; with no
            // favorites it has no cover.
            imageList.sortWith(MediaItem.COMPARATOR)

            if (imageList.isNotEmpty()) {
                groupAlbum.mediaItem = imageList[0]
            }
            albumItemList.add(groupAlbum)
            if (withTrash) {
                // Under scoped storage both counts come from MediaStore trash queries; otherwise
                // they come from MediaDao with a cutoff of TimeFormatter.daysAgoMillis(15).
                val trashCount = if (StorageHelper.isScopedStorage()) {
                    getTrashedImages(contentResolver).size
                } else {
                    appMediaDao.getVideoCount(TimeFormatter.daysAgoMillis(15))
                }
                val secondaryCount = if (StorageHelper.isScopedStorage()) {
                    getVideoTrash(contentResolver).size
                } else {
                    appMediaDao.countImagesAfter(TimeFormatter.daysAgoMillis(15))
                }
                val trashAlbum = AlbumItem(4, "null", "null", AtomicInteger(trashCount), AtomicInteger(secondaryCount))
                albumItemList.add(trashAlbum)
            }
        }
        return albumItemList
    }
    /**
     * Lists bucket albums other than camera and screenshots, up to 5 when large and 4 otherwise.
     * With exactly one extra album it is appended as is; with more, a type 5 entry named after the
     * first extra album stands in for them. For example, 7 eligible albums with large set give 5
     * albums plus one type 5 entry. When large is not set, a type 8 entry with DAO image and video
     * totals is appended.
     */
    fun buildPreviewAlbums(large: Boolean): MutableList<AlbumItem> {
        val albums = mutableListOf<AlbumItem>()
        val overflowAlbums = mutableListOf<AlbumItem>()
        val total = getAlbumItems().size
        val previewCount = if (large) 5 else 4
        var added = 0
        var i = 0
        while (i < total) {
            val album = getAlbumItems()[i]
            val path = album.path
            // A null path is always eligible.
            if (path == null || (path != StorageHelper.cameraPath && path != StorageHelper.screenshotsPath)) {
                if (added < previewCount) {
                    added++
                    albums.add(album)
                } else {
                    overflowAlbums.add(album)
                }
            }
            i++
        }
        if (overflowAlbums.size == 1) {
            albums.add(overflowAlbums[0])
        } else if (overflowAlbums.size > 1) {
            albums.add(AlbumItem(5, overflowAlbums[0].displayName, "null", AtomicInteger(0), AtomicInteger(0)))
        }
        if (!large) {
            val imageAlbum = AlbumItem(8, "null", "null", AtomicInteger(appMediaDao.getImageCount()), AtomicInteger(appMediaDao.getVideoTotal()))
            albums.add(imageAlbum)
        }
        return albums
    }
    /**
     * Returns the eligible albums beyond the first 5 or 4, which buildPreviewAlbums leaves out of
     * its direct entries; a single extra album appears here even though buildPreviewAlbums also
     * shows it directly.
     */
    fun buildOverflowAlbums(large: Boolean): MutableList<AlbumItem> {
        val albums = mutableListOf<AlbumItem>()
        val total = getAlbumItems().size
        val shownCount = if (large) 5 else 4
        var added = 0
        var i = 0
        while (i < total) {
            val album = getAlbumItems()[i]
            val path = album.path
            if (path == null || (path != StorageHelper.cameraPath && path != StorageHelper.screenshotsPath)) {
                if (added < shownCount) {
                    added++
                } else {
                    albums.add(album)
                }
            }
            i++
        }
        return albums
    }
    /**
     * Returns the system albums including favorites, with trash only when all is true, then a type
     * 7 entry with null names and zero counts, then the preview list capped at 5 with no type 8
     * entry.
     */
    fun buildFullAlbumList(all: Boolean): MutableList<AlbumItem> {
        val albums = mutableListOf<AlbumItem>()
        albums.addAll(buildSystemAlbums(false, all))
        albums.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
        albums.addAll(buildPreviewAlbums(true))
        return albums
    }
    /**
     * Returns the internal lists themselves, not copies, so changes made by the caller reach this
     * object's state; any other type looks up albumChildrenMap with the album's albumType as the
     * key. Before any bucket album exists it returns a new empty list.
     */
    fun getAlbumMedia(album: AlbumItem): List<MediaItem> {
        return if (getAlbumItems().isNotEmpty()) {
            // Types 1 and 6 cover every item, type 2 only the videos.
            when (album.albumType) {
                1, 6 -> mediaItems
                2 -> videoItems
                else -> albumChildrenMap.get(album.albumType) as MutableList<MediaItem>
            }
        } else {
            arrayListOf()
        }
    }
    /**
     * withoutGroups drives both halves: true drops favorites and trash and shows up to 5 previews,
     * while false keeps them and shows up to 4 previews plus the type 8 entry.
     */
    fun buildAlbumList(withoutGroups: Boolean): MutableList<AlbumItem> {
        val albums = mutableListOf<AlbumItem>()
        albums.addAll(buildSystemAlbums(withoutGroups, true))
        albums.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
        albums.addAll(buildPreviewAlbums(withoutGroups))
        return albums
    }

    /**
     * Type 1 returns only images, type 2 only videos, and any other value both, merged and sorted
     * with MediaItem.COMPARATOR. Under scoped storage the items are MediaStore trash entries;
     * otherwise they come from MediaDao date queries with the cutoff from
     * TimeFormatter.daysAgoMillis(15).
     */
    fun queryMediaByType(type: Int): MutableList<MediaItem> {
        val mediaList = mutableListOf<MediaItem>()
        if (StorageHelper.isScopedStorage()) {
            if (type != 2) {
                mediaList.addAll(getTrashedImages(contentResolver))
            }
            if (type != 1) {
                mediaList.addAll(getVideoTrash(contentResolver))
            }
            mediaList.sortWith(MediaItem.COMPARATOR)
        } else {
            val imageItems = mutableListOf<MediaItem>()
            if (type != 2) {
                imageItems.addAll(appMediaDao.getImagesByDate(TimeFormatter.daysAgoMillis(15)))
            }
            val videoItems = mutableListOf<MediaItem>()
            if (type != 1) {
                videoItems.addAll(appMediaDao.getVideosByDate(TimeFormatter.daysAgoMillis(15)))
            }
            mediaList.addAll(imageItems)
            mediaList.addAll(videoItems)
            mediaList.sortWith(MediaItem.COMPARATOR)
        }
        return mediaList
    }
    /**
     * Maps an integer code to one of the album lists; an unmatched code returns the empty list
     * created here.
     */
    fun getAlbumsByType(type: Int): List<AlbumItem> {
        val list = mutableListOf<AlbumItem>()
        when (type) {
            0 -> return buildSystemAlbums(false, true)
            // Works like buildPreviewAlbums with a cap of 5, except that any overflow, even a
            // single album, becomes a type 5 entry and no type 8 entry is added.
            1 -> {
                val previewList = mutableListOf<AlbumItem>()
                val overflowList = mutableListOf<AlbumItem>()
                val size = getAlbumItems().size
                var i = 0
                var count = 0
                while (i < size) {
                    val albumItem = getAlbumItems()[i]
                    val path = albumItem.path
                    if (path == null || (path != StorageHelper.cameraPath && path != StorageHelper.screenshotsPath)) {
                        if (count < 5) {
                            count += 1
                            previewList.add(albumItem)
                        } else {
                            overflowList.add(albumItem)
                        }
                    }
                    i++
                }
                if (overflowList.size > 0) {
                    previewList.add(AlbumItem(5, overflowList[0].displayName, "null", AtomicInteger(0), AtomicInteger(0)))
                }
                return previewList
            }
            // Returns the eligible albums after the first 5, the same selection as
            // buildOverflowAlbums(true).
            2 -> {
                val overflowList = mutableListOf<AlbumItem>()
                val size = getAlbumItems().size
                var i = 0
                var count = 0
                while (i < size) {
                    val albumItem = getAlbumItems()[i]
                    val path = albumItem.path
                    if (path == null || (path != StorageHelper.cameraPath && path != StorageHelper.screenshotsPath)) {
                        if (count < 5) {
                            count++
                        } else {
                            overflowList.add(albumItem)
                        }
                    }
                    i++
                }
                return overflowList
            }
            3 -> return getAlbumItems()
            4 -> return buildAlbumList(false)
            5 -> return buildOverflowAlbums(false)
            6 -> return buildAlbumList(true)
            7 -> return buildOverflowAlbums(true)
            8 -> return buildFullAlbumList(true)
            9 -> return buildOverflowAlbums(true)
            // Returns the full list without trash, plus a type 9 entry whose first count sums both
            // trash counts and whose second count sums the DAO image and video totals.
            10 -> {
                val albums = buildFullAlbumList(false)
                val trashCount = if (StorageHelper.isScopedStorage()) {
                    getTrashedImages(contentResolver).size
                } else {
                    appMediaDao.getVideoCount(TimeFormatter.daysAgoMillis(15))
                }
                val secondaryCount = if (StorageHelper.isScopedStorage()) {
                    getVideoTrash(contentResolver).size
                } else {
                    appMediaDao.countImagesAfter(TimeFormatter.daysAgoMillis(15))
                }
                val imageCount = appMediaDao.getImageCount()
                val videoCount = appMediaDao.getVideoTotal()
                albums.add(AlbumItem(9, null, null,
                    AtomicInteger(trashCount + secondaryCount),
                    AtomicInteger(imageCount + videoCount)
                ))
                return albums
            }
            // Builds camera first, then type 1, type 2 when there are videos, screenshots and the
            // favorite album; then a type 16 entry; then up to 3 bucket previews with either a
            // single extra album or a type 5 entry carrying the overflow count; and finally a type
            // 4 trash entry. With no media the fixed part is empty, but the type 16, preview and
            // trash entries are still added.
            11 -> {
                // This local list shadows the outer one.
                val list = mutableListOf<AlbumItem>()
                val specialList = mutableListOf<AlbumItem>()
                if (mediaItems.isNotEmpty()) {
                    var cameraAlbum: AlbumItem? = null
                    var screenshotsAlbum: AlbumItem? = null
                    val size = getAlbumItems().size
                    var i = 0
                    while (i < size) {
                        val albumItem = getAlbumItems()[i]
                        val path = albumItem.path
                        // An album is the camera album when its path equals cameraPath, and the
                        // screenshots album only when its path is non-null and equals
                        // screenshotsPath; later matches replace earlier ones.
                        if (path == null || path != StorageHelper.cameraPath) {
                            if (path != null && path == StorageHelper.screenshotsPath) {
                                screenshotsAlbum = albumItem
                            }
                        } else {
                            cameraAlbum = albumItem
                        }
                        i++
                    }
                    if (cameraAlbum != null) {
                        specialList.add(0, cameraAlbum)
                    }
                    val imagesAlbum = AlbumItem(1, "null", "null", AtomicInteger(imageItems.size), AtomicInteger(videoItems.size))
                    imagesAlbum.mediaItem = mediaItems[0]
                    specialList.add(imagesAlbum)
                    albumsById.put(imagesAlbum.albumType, imagesAlbum)
                    if (videoItems.size > 0) {
                        val videosAlbum = AlbumItem(2, "null", "null", AtomicInteger(0), AtomicInteger(videoItems.size))
                        videosAlbum.mediaItem = videoItems[0]
                        specialList.add(videosAlbum)
                        albumsById.put(videosAlbum.albumType, videosAlbum)
                    }
                    if (screenshotsAlbum != null) {
                        specialList.add(screenshotsAlbum)
                    }
                    val touchMediaList = mutableListOf<MediaItem>()
                    val images = appMediaDao.getFavoriteImages()
                    val video = appMediaDao.getFavoriteVideos()
                    val allAlbum = AlbumItem(3, "null", "null", AtomicInteger(images.size), AtomicInteger(video.size))
                    touchMediaList.addAll(images)
                    touchMediaList.addAll(video)
                    touchMediaList.sortWith(MediaItem.COMPARATOR)
                    if (touchMediaList.isNotEmpty()) {
                        allAlbum.mediaItem = touchMediaList[0]
                    }
                    specialList.add(allAlbum)
                }
                list.addAll(specialList)
                list.add(AlbumItem(16, null, null, AtomicInteger(0), AtomicInteger(0)))
                val previewList = mutableListOf<AlbumItem>()
                val overflowList = mutableListOf<AlbumItem>()
                val size = getAlbumItems().size
                var i = 0
                var count = 0
                while (i < size) {
                    val albumItem = getAlbumItems()[i]
                    val path = albumItem.path
                    if (path == null || (path != StorageHelper.cameraPath && path != StorageHelper.screenshotsPath)) {
                        if (count < 3) {
                            count++
                            previewList.add(albumItem)
                        } else {
                            overflowList.add(albumItem)
                        }
                    }
                    i++
                }
                if (overflowList.size == 1) {
                    previewList.add(overflowList[0])
                } else if (overflowList.size > 1) {
                    // Unlike the other type 5 entries, this one carries the number of hidden
                    // albums as its first count, so 4 extra albums give 4.
                    previewList.add(AlbumItem(5, overflowList[0].displayName, "null", AtomicInteger(overflowList.size), AtomicInteger(0)))
                }
                val trashCount = if (StorageHelper.isScopedStorage()) {
                    getTrashedImages(contentResolver).size
                } else {
                    appMediaDao.getVideoCount(TimeFormatter.daysAgoMillis(15))
                }
                val secondaryCount = if (StorageHelper.isScopedStorage()) {
                    getVideoTrash(contentResolver).size
                } else {
                    appMediaDao.countImagesAfter(TimeFormatter.daysAgoMillis(15))
                }
                previewList.add(AlbumItem(4, "null", "null", AtomicInteger(trashCount), AtomicInteger(secondaryCount)))
                list.addAll(previewList)
                return list
            }
            // Returns the eligible albums after the first 3, which type 11 leaves out of its
            // direct preview entries.
            12 -> {
                val overflowList = mutableListOf<AlbumItem>()
                val size = getAlbumItems().size
                var i = 0
                var count = 0
                while (i < size) {
                    val albumItem = getAlbumItems()[i]
                    val path = albumItem.path
                    if (path == null || (path != StorageHelper.cameraPath && path != StorageHelper.screenshotsPath)) {
                        if (count < 3) {
                            count++
                        } else {
                            overflowList.add(albumItem)
                        }
                    }
                    i++
                }
                return overflowList
            }
        }
        return list
    }
}

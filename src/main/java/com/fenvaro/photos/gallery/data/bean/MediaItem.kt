package com.fenvaro.photos.gallery.data.bean

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.media.model.DatedItem
import app.util3.StorageHelper
import com.bumptech.glide.signature.MediaStoreSignature
import data.dao.MediaDao
import java.io.File
import java.io.IOException

/**
 * A row of the device's media: the MediaStore columns plus the gallery's own flags (favourite,
 * private, recycle bin, place, label), which the Room cache of cgallery-db keeps per table.
 *
 * As in VideoItem's cursor mapping, dateAdded holds the MediaStore datetaken value (ms),
 * dateModified date_added and dateTaken date_modified.
 */
abstract class MediaItem : DatedItem, Parcelable, Cloneable {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    @JvmField
    var id = 0

    @Ignore
    @JvmField
    var mediaId = 0

    @JvmField
    var title: String? = null

    @ColumnInfo(name = "_display_name")
    @JvmField
    var displayName: String? = null

    @ColumnInfo(name = "mime_type")
    @JvmField
    var mimeType: String? = null

    @JvmField
    var width = 0

    @JvmField
    var height = 0

    @ColumnInfo(name = "_size")
    @JvmField
    var size = 0

    @ColumnInfo(name = "_data")
    @JvmField
    var path: String? = null

    @ColumnInfo(name = "bucket_id")
    @JvmField
    var bucketId = 0

    @ColumnInfo(name = "bucket_display_name")
    @JvmField
    var bucketName: String? = null

    @JvmField
    var latitude = 0.0

    @JvmField
    var longitude = 0.0

    @JvmField
    var favorite = false

    @ColumnInfo(name = "private")
    @JvmField
    var isPrivate = false

    @JvmField
    var privatePath: String? = null

    @JvmField
    var recycled = false

    @ColumnInfo(name = "recycledDate")
    @JvmField
    var recycledTime = 0L

    @ColumnInfo(name = "recycleBinPath")
    @JvmField
    var recyclePath: String? = null

    @ColumnInfo(name = "address")
    @JvmField
    var addressLine: String? = null

    @ColumnInfo(name = "admin")
    @JvmField
    var adminArea: String? = null

    @JvmField
    var locality: String? = null

    @JvmField
    var thoroughfare: String? = null

    @JvmField
    var countryName: String? = null

    @JvmField
    var clickTimes = 0

    @JvmField
    var label: String? = null

    @Ignore
    @JvmField
    var favoriteTime = 0L

    @Ignore
    @JvmField
    var labelTime = 0L

    /** DATE_EXPIRES of a trashed MediaStore row, in seconds. */
    @Ignore
    @JvmField
    var dateExpires = 0

    @Ignore
    @JvmField
    var expiresTimeMillis = 0L

    /** Set for an item that stands for a plain file (an opened file uri), not a MediaStore row. */
    @Ignore
    @JvmField
    var isFromFile = false

    @Ignore
    @JvmField
    var sourceFilePath: String? = null

    /** Position in the timeline list (headers counted), set by the timeline builder. */
    @Ignore
    @JvmField
    var listPosition = 0

    constructor() : super()

    constructor(item: MediaItem?) : super() {
        if (item == null) return
        id = item.id
        mediaId = item.mediaId
        title = item.title
        displayName = item.displayName
        mimeType = item.mimeType
        width = item.width
        height = item.height
        size = item.size
        path = item.path
        bucketId = item.bucketId
        bucketName = item.bucketName
        dateAdded = item.dateAdded
        dateModified = item.dateModified
        dateTaken = item.dateTaken
        latitude = item.latitude
        longitude = item.longitude
        favorite = item.favorite
        isPrivate = item.isPrivate
        privatePath = item.privatePath
        recycled = item.recycled
        recycledTime = item.recycledTime
        recyclePath = item.recyclePath
        addressLine = item.addressLine
        adminArea = item.adminArea
        locality = item.locality
        thoroughfare = item.thoroughfare
        countryName = item.countryName
        clickTimes = item.clickTimes
        label = item.label
        favoriteTime = item.favoriteTime
        labelTime = item.labelTime
        dateExpires = item.dateExpires
        expiresTimeMillis = item.expiresTimeMillis
        isFromFile = item.isFromFile
        sourceFilePath = item.sourceFilePath
    }

    /**
     * Reads the fields in the order writeToParcel writes them; subclasses read theirs after.
     */
    constructor(parcel: Parcel) : super() {
        id = parcel.readInt()
        mediaId = parcel.readInt()
        title = parcel.readString()
        displayName = parcel.readString()
        mimeType = parcel.readString()
        width = parcel.readInt()
        height = parcel.readInt()
        size = parcel.readInt()
        path = parcel.readString()
        bucketId = parcel.readInt()
        bucketName = parcel.readString()
        dateAdded = parcel.readLong()
        dateModified = parcel.readLong()
        dateTaken = parcel.readLong()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        favorite = parcel.readInt() != 0
        isPrivate = parcel.readInt() != 0
        privatePath = parcel.readString()
        recycled = parcel.readInt() != 0
        recycledTime = parcel.readLong()
        recyclePath = parcel.readString()
        addressLine = parcel.readString()
        adminArea = parcel.readString()
        locality = parcel.readString()
        thoroughfare = parcel.readString()
        countryName = parcel.readString()
        clickTimes = parcel.readInt()
        label = parcel.readString()
        favoriteTime = parcel.readLong()
        labelTime = parcel.readLong()
        dateExpires = parcel.readInt()
        expiresTimeMillis = parcel.readLong()
        isFromFile = parcel.readInt() != 0
        sourceFilePath = parcel.readString()
    }

    /** Other names the callers use for the same fields. */
    var uid: Int
        get() = id
        set(value) {
            id = value
        }

    var bucketDisplayName: String?
        get() = bucketName
        set(value) {
            bucketName = value
        }

    var filePath: String?
        get() = path
        set(value) {
            path = value
        }

    /** The album an item opens: its bucket. */
    var albumType: Int
        get() = bucketId
        set(value) {
            bucketId = value
        }

    var flagged: Boolean
        get() = favorite
        set(value) {
            favorite = value
        }

    var isFavorite: Boolean
        get() = favorite
        set(value) {
            favorite = value
        }

    var isRecycled: Boolean
        get() = recycled
        set(value) {
            recycled = value
        }

    var isTrashed: Boolean
        get() = recycled
        set(value) {
            recycled = value
        }

    var trashedPath: String?
        get() = recyclePath
        set(value) {
            recyclePath = value
        }

    var recycleBinPath: String?
        get() = recyclePath
        set(value) {
            recyclePath = value
        }

    var relocated: Boolean
        get() = isPrivate
        set(value) {
            isPrivate = value
        }

    var relocatedPath: String?
        get() = privatePath
        set(value) {
            privatePath = value
        }

    /** Timeline group keys of the item's date (dateAdded). */
    val dayKey: String
        get() = formatKey(DAY_PATTERN)

    val monthKey: String
        get() = formatKey(MONTH_PATTERN)

    /** The day key for items of the last RECENT_DAYS days, null for older ones. */
    val recentKey: String?
        get() = if (System.currentTimeMillis() - dateAdded <= RECENT_DAYS * 24L * 3600 * 1000) dayKey else null

    /** The year of the item's date, such as "2023"; null when it has no date. */
    fun yearLabel(): String? = if (dateAdded > 0) formatKey(YEAR_PATTERN) else null

    /**
     * Brings the item back from the recycle bin. Without scoped storage the file moves from
     * recyclePath back to path and is added to MediaStore again, which gives it a new id; the
     * cached row is stored under that id without the recycle flags. Returns false when the file
     * can't be moved back or added.
     */
    fun refresh(resolver: ContentResolver, dao: MediaDao): Boolean {
        val oldId = id
        val binPath = recyclePath
        val target = path ?: return false
        if (!StorageHelper.isScopedStorage() && binPath != null && binPath != target) {
            val from = File(binPath)
            val to = File(target)
            if (!from.exists()) return false
            to.parentFile?.mkdirs()
            if (!from.renameTo(to)) {
                try {
                    from.copyTo(to, true)
                    from.delete()
                } catch (e: IOException) {
                    return false
                }
            }
            val values = toContentValues()
            values.remove(android.provider.MediaStore.MediaColumns._ID)
            val uri = resolver.insert(getBaseUri(), values) ?: return false
            id = ContentUris.parseId(uri).toInt()
            mediaId = id
        }
        recycled = false
        recycledTime = 0L
        recyclePath = null
        when (this) {
            is ImageItem -> {
                if (oldId != id) dao.getImage(oldId)?.let { dao.hideImage(it) }
                dao.updateImage(this)
            }
            is VideoItem -> {
                if (oldId != id) dao.getVideo(oldId)?.let { dao.hideVideo(it) }
                dao.updateVideo(this)
            }
        }
        return true
    }

    private fun formatKey(pattern: String): String =
        java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(java.util.Date(dateAdded))

    /** The MediaStore table of the item's kind. */
    abstract fun getBaseUri(): Uri

    /** The MediaStore row of the item. */
    abstract fun getItemUri(): Uri

    /** Where the item's content is read from now (MediaStore row, recycle bin or plain file). */
    abstract fun getUri(): Uri?

    /** What Glide loads for the item: where its content is read from now. */
    fun getLoadModel(): Any? = getUri()

    /** The day the item was added, as the cards of the Memories tab show it. */
    fun getDateText(): String = dateLabel

    /** A uri another app may read (a FileProvider uri for plain files). */
    abstract fun getShareUri(context: Context?): Uri?

    abstract fun delete(resolver: ContentResolver): Boolean

    public abstract override fun clone(): Any

    abstract fun copy(): MediaItem

    abstract fun toContentValues(): ContentValues

    /** Glide signature that changes when the item's content changes. */
    abstract fun getCacheKey(): MediaStoreSignature

    /**
     * Two items are equal when they are of one kind and hold the same MediaStore row: the sync
     * steps compare the cached rows with the ones read from MediaStore this way. The gallery's
     * own flags are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaItem || other.javaClass != javaClass) return false
        return id == other.id && path == other.path && title == other.title &&
            displayName == other.displayName && mimeType == other.mimeType && size == other.size &&
            width == other.width && height == other.height && dateAdded == other.dateAdded &&
            dateModified == other.dateModified && dateTaken == other.dateTaken &&
            bucketId == other.bucketId && bucketName == other.bucketName &&
            latitude == other.latitude && longitude == other.longitude
    }

    override fun hashCode(): Int = 31 * id + (path?.hashCode() ?: 0)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(mediaId)
        parcel.writeString(title)
        parcel.writeString(displayName)
        parcel.writeString(mimeType)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(size)
        parcel.writeString(path)
        parcel.writeInt(bucketId)
        parcel.writeString(bucketName)
        parcel.writeLong(dateAdded)
        parcel.writeLong(dateModified)
        parcel.writeLong(dateTaken)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeInt(if (favorite) 1 else 0)
        parcel.writeInt(if (isPrivate) 1 else 0)
        parcel.writeString(privatePath)
        parcel.writeInt(if (recycled) 1 else 0)
        parcel.writeLong(recycledTime)
        parcel.writeString(recyclePath)
        parcel.writeString(addressLine)
        parcel.writeString(adminArea)
        parcel.writeString(locality)
        parcel.writeString(thoroughfare)
        parcel.writeString(countryName)
        parcel.writeInt(clickTimes)
        parcel.writeString(label)
        parcel.writeLong(favoriteTime)
        parcel.writeLong(labelTime)
        parcel.writeInt(dateExpires)
        parcel.writeLong(expiresTimeMillis)
        parcel.writeInt(if (isFromFile) 1 else 0)
        parcel.writeString(sourceFilePath)
    }

    override fun toString(): String = "${javaClass.simpleName}(id=$id, path=$path)"

    companion object {
        private const val DAY_PATTERN = "yyyy.MM.dd"
        private const val MONTH_PATTERN = "yyyy.MM"
        private const val YEAR_PATTERN = "yyyy"
        private const val RECENT_DAYS = 30

        /**
         * The order of every media list: newest first by dateAdded (the datetaken value), then
         * by id, newest first, as the MediaStore queries sort ("datetaken DESC, _id DESC").
         */
        @JvmField
        val COMPARATOR: Comparator<MediaItem> = Comparator { a, b ->
            when {
                a.dateAdded != b.dateAdded -> b.dateAdded.compareTo(a.dateAdded)
                else -> b.id.compareTo(a.id)
            }
        }
    }
}

/*
 * Models one MediaStore video row as a MediaItem subclass and Room entity that adds duration and
 * resolution. It builds content, file and share URIs, deletes its row and file, and converts to
 * ContentValues and a Glide cache signature. Rows enter through VideoItemCreator.fromCursor, which
 * expects a cursor queried with PROJECTION_ARRAY; that array is built once, when the companion
 * loads, from the scoped storage check and the SDK level. Dates are shifted on both read and
 * write: dateAdded, dateModified and dateTaken carry the DATE_TAKEN, DATE_ADDED and DATE_MODIFIED
 * columns. Parcel data goes through MediaItem first and then duration and resolution.
 */
package com.fenvaro.photos.gallery.data.bean

import androidx.room.Entity
import androidx.room.Ignore
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider

import app.util3.StorageHelper

import org.apache.commons.io.FilenameUtils

import com.bumptech.glide.signature.MediaStoreSignature

import java.io.File
import kotlin.math.abs
import kotlin.math.pow

@Entity(tableName = "VideoItem")
open class VideoItem : MediaItem {
    /**
     * Length in milliseconds, as read from MediaStore's DURATION column.
     */
    var duration = 0L

    var resolution: String? = null

    /**
     * Room does not store it; getCacheKey overwrites it on every call.
     */
    @Ignore
    var cachedKey: MediaStoreSignature? = null

    /**
     * Reads after MediaItem's fields, in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        duration = parcel.readLong()
        resolution = parcel.readString()
    }

    constructor(item: VideoItem) : super(item) {
        duration = item.duration
        resolution = item.resolution
    }

    /**
     * Sets both id and mediaId to the MediaStore _ID; every other field keeps its default until
     * fromCursor fills it.
     */
    constructor(id: Int){
        this.id = id
        mediaId = id
    }

    override fun getBaseUri(): Uri {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    }

    override fun getItemUri(): Uri {
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toString())
    }

    /**
     * isFromFile is checked first, so a file-backed item that is also trashed still gets a file
     * URI. Returns null when the path that branch needs is null.
     */
    override fun getUri(): Uri? {
        return when {
            isFromFile -> sourceFilePath?.let { Uri.fromFile(File(it)) }

            // Under scoped storage a trashed video is addressed by its content URI like any other;
            // otherwise by the file at trashedPath.
            isTrashed -> {
                if (StorageHelper.isScopedStorage()) {
                    Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id.toString()
                    )
                } else {
                    trashedPath?.let { Uri.fromFile(File(it)) }
                }
            }

            else -> Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toString())
        }
    }

    /**
     * Uses the same branches as getUri, but file paths go through FileProvider with the authority
     * packageName plus ".fileprovider", which must match a provider the app declares. context must
     * be non-null in those branches; the content URI branches do not use it.
     */
    override fun getShareUri(context: Context?): Uri? {
        return when {
            isFromFile -> sourceFilePath?.let {
                FileProvider.getUriForFile(context!!, "${context.packageName}.fileprovider", File(it))
            }

            isTrashed -> {
                if (StorageHelper.isScopedStorage()) {
                    Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id.toString()
                    )
                } else {
                    trashedPath?.let {
                        FileProvider.getUriForFile(
                            context!!,
                            "${context.packageName}.fileprovider",
                            File(it)
                        )
                    }
                }
            }

            else -> Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id.toString())
        }
    }

    /**
     * Deletes the MediaStore row by _ID, then the file at path. The result reflects only the file
     * step: true when the file is gone or never existed, even if the row delete threw.
     */
    override fun delete(resolver: ContentResolver): Boolean {
        var rowsDeleted = -1
        val baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        try {
            rowsDeleted = resolver.delete(baseUri, "_id=?", arrayOf(id.toString()))
        } catch (notSupportedException: Exception) {
            Log.e(
                "VideoItem",
                "An unknown exception occurred while deleting the video."
            )
            Log.e(
                "VideoItem",
                notSupportedException.toString()
            )
        }
        // resolver.delete returns a count of zero or more, so -1 here means only that the call
        // threw.
        if (rowsDeleted == -1) {
            Log.e(
                "VideoItem",
                "RemoteException 2 delete : $path"
            )
        }
        val filePath = path
        var fileDeleted = true
        val file = File(filePath)
        if (file.exists() && !file.delete()) {
            fileDeleted = false
            Log.e(
                "VideoItem",
                "File.delete failed : $path"
            )
        }
        return fileDeleted
    }

    /**
     * clone and copy both use the copy constructor, which copies MediaItem's fields through super
     * and then duration and resolution.
     */
    override fun clone(): Any {
        return VideoItem(this)
    }

    override fun copy(): MediaItem {
        return VideoItem(this)
    }

    /**
     * Puts each field under the same column fromCursor read it from, including the shifted date
     * columns.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns._ID, id)
        contentValues.put(MediaStore.MediaColumns.TITLE, title)
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        val bucketId = this.bucketId
        // A bucketId of 0 writes no BUCKET_ID and also drops the _ID put above; any nonzero value,
        // negative ones included, keeps both.
        if (abs(bucketId) > 0) {
            contentValues.put(MediaStore.MediaColumns.BUCKET_ID, this.bucketId)
        } else {
            contentValues.remove(MediaStore.MediaColumns._ID)
        }
        contentValues.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucketDisplayName)
        contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, dateAdded)
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, dateModified)
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken)
        contentValues.put(MediaStore.MediaColumns.WIDTH, width)
        contentValues.put(MediaStore.MediaColumns.HEIGHT, height)
        contentValues.put(MediaStore.Video.Media.RESOLUTION, resolution)
        // Latitude and longitude are written only below API 29, the same range in which fromCursor
        // reads them.
        if (Build.VERSION.SDK_INT < 29) {
            contentValues.put(MediaStore.Video.Media.LATITUDE, latitude)
            contentValues.put(MediaStore.Video.Media.LONGITUDE, longitude)
        }
        contentValues.put(MediaStore.Video.Media.DURATION, duration)
        contentValues.put(MediaStore.MediaColumns.SIZE, size)
        contentValues.put(MediaStore.MediaColumns.DATA, path)
        return contentValues
    }

    /**
     * Builds a new Glide signature on every call from mimeType, dateTaken (the DATE_MODIFIED
     * value) and orientation 0, so a changed modification time or MIME type gives a new cache key.
     */
    override fun getCacheKey(): MediaStoreSignature {
        if (cachedKey != null) {
            cachedKey = null
        }
        return MediaStoreSignature(
            mimeType,
            dateTaken,
            0
        ).apply {
            cachedKey = this
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes MediaItem's fields first, then duration and resolution; the Parcel constructor reads
     * in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeLong(duration)
        parcel.writeString(resolution)
    }

    class VideoItemCreator : Parcelable.Creator<VideoItem> {
        override fun createFromParcel(parcel: Parcel): VideoItem {
            return VideoItem(parcel)
        }

        override fun newArray(size: Int): Array<VideoItem?> {
            return arrayOfNulls(size)
        }

        /**
         * The cursor must be positioned on a row and carry the PROJECTION_ARRAY columns. Returns
         * null for video/mp2p, for names where FilenameUtils.getExtension gives "mpg", and when cursor access throws
         * either caught exception. With isInitializeExpiresData the cursor must also have
         * DATE_EXPIRES, which PROJECTION_ARRAY adds only under scoped storage.
         */
        fun fromCursor(
            cursor: Cursor,
            isInitializeExpiresData: Boolean
        ): VideoItem? {
            // getColumnIndex gives -1 for a column the cursor lacks. Only IllegalStateException
            // and CursorIndexOutOfBoundsException from these reads become a null result; any other
            // exception reaches the caller.
            try {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                val titleColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE)
                val title = cursor.getString(titleColumnIndex)
                val displayNameColumnIndex =
                    cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
                val displayName = cursor.getString(displayNameColumnIndex)
                val mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)
                val mimeType = cursor.getString(mimeTypeColumnIndex)
                val bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID)
                val bucketId = cursor.getInt(bucketIdIndex)
                val bucketDisplayNameColumnIndex =
                    cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                val bucketDisplayName = cursor.getString(bucketDisplayNameColumnIndex)
                val dateTakenColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN)
                // Date columns land shifted: DATE_TAKEN into dateAdded, DATE_ADDED into
                // dateModified, and DATE_MODIFIED into dateTaken.
                var dateAdded = cursor.getLong(dateTakenColumnIndex)
                val dateAddedColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
                var dateModified = cursor.getLong(dateAddedColumnIndex)
                val dateModifiedColumnIndex =
                    cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)
                var dateTaken = cursor.getLong(dateModifiedColumnIndex)
                val sizeColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                var size = cursor.getInt(sizeColumnIndex)
                // Both rejections return before any file access. The extension check is
                // case-sensitive, so a name ending in "MPG" passes.
                if ("video/mp2p" == mimeType) {
                    return null
                }
                if (FilenameUtils.getExtension(displayName) == "mpg") {
                    return null
                }
                // A null path skips both file fallbacks, leaving a zero dateTaken and a negative
                // size as they were read.
                if (path != null) {
                    val videoFile = File(path)
                    // A zero value is replaced by the file's lastModified, which is in
                    // milliseconds, only when the file exists.
                    if (dateTaken == 0L && videoFile.exists() && dateTaken != videoFile.lastModified()) {
                        dateTaken = videoFile.lastModified()
                    }
                    // A negative size falls back to the file length in bytes, narrowed to Int.
                    if (size < 0) {
                        size = videoFile.length().toInt()
                    }
                }
                // Without a date taken, scale the modification date up to 13 digits
                if (dateAdded <= 0L) {
                    // Example: a dateTaken of 123456789 has 9 digits, so n = 4 and dateAdded =
                    // 1234567890000. A dateTaken of 0 gives n = 12 and dateAdded 0; with 13 or
                    // more digits n is not positive and dateAdded keeps its read value.
                    val n = 13 - dateTaken.toString().length
                    if (n > 0) {
                        dateAdded = dateTaken * 10.0.pow(n).toLong()
                    }
                }
                val widthColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                val width = cursor.getInt(widthColumnIndex)
                val heightColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                val height = cursor.getInt(heightColumnIndex)
                val resolutionColumnIndex =
                    cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION)
                val resolution = cursor.getString(resolutionColumnIndex)
                val durationColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
                val duration = cursor.getLong(durationColumnIndex)
                val videoItem = VideoItem(id)
                videoItem.title = title
                videoItem.displayName = displayName
                videoItem.mimeType = mimeType
                videoItem.bucketId = bucketId
                videoItem.bucketDisplayName = bucketDisplayName
                videoItem.dateAdded = dateAdded
                videoItem.dateModified = dateModified
                videoItem.dateTaken = dateTaken
                videoItem.width = width
                videoItem.height = height
                videoItem.resolution = resolution
                // Location is read only below API 29, and PROJECTION_ARRAY adds these columns only
                // in its non-scoped branch below Q, so the query and this check must agree.
                if (Build.VERSION.SDK_INT < 29) {
                    val latitudeColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.LATITUDE)
                    val latitude = cursor.getDouble(latitudeColumnIndex)
                    val longitudeColumnIndex =
                        cursor.getColumnIndex(MediaStore.Video.Media.LONGITUDE)
                    val longitude = cursor.getDouble(longitudeColumnIndex)
                    videoItem.latitude = latitude
                    videoItem.longitude = longitude
                }
                videoItem.duration = duration
                videoItem.size = size
                videoItem.path = path
                // Set only for trash queries: marks the item trashed and reads DATE_EXPIRES in
                // seconds. 1000L makes the multiply Long, so 3000000 seconds becomes 3000000000 ms
                // without Int overflow.
                if (isInitializeExpiresData) {
                    videoItem.isTrashed = true
                    val expiresIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_EXPIRES)
                    val dateExpires = cursor.getInt(expiresIndex)
                    videoItem.dateExpires = dateExpires
                    videoItem.expiresTimeMillis = 1000L * dateExpires
                }
                return videoItem
            } catch (e: IllegalStateException) {
                Log.e(
                    "VideoItem",
                    "IllegalStateException " + e.message
                )
            } catch (e: CursorIndexOutOfBoundsException) {
                Log.e(
                    "VideoItem",
                    "CursorIndexOutOfBoundsException  " + e.message
                )
            }
            return null
        }
    }

    companion object {

        @JvmField
        val CREATOR = VideoItemCreator()

        /**
         * Base columns for every video query; PROJECTION_ARRAY appends to this same list.
         */
        @JvmField
        val PROJECTION = mutableListOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA
        )

        /**
         * Evaluated once, when the companion loads. The also blocks append to PROJECTION itself,
         * so afterwards PROJECTION holds the extra columns as well. Scoped storage adds
         * DATE_EXPIRES, which fromCursor reads when isInitializeExpiresData is set, plus an
         * orientation column. Otherwise, below Q, latitude and longitude are added.
         */
        @JvmField
        val PROJECTION_ARRAY: Array<String> = if (StorageHelper.isScopedStorage()) {
            PROJECTION.also {
                it.add(MediaStore.MediaColumns.DATE_EXPIRES)
                it.add(MediaStore.Images.Media.ORIENTATION)
            }.toTypedArray()
        } else {
            PROJECTION.also {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    it.add(MediaStore.Video.Media.LATITUDE)
                    it.add(MediaStore.Video.Media.LONGITUDE)
                }
            }.toTypedArray()
        }
    }
}

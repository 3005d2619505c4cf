/*
 * Maps a row of MediaStore's external images table to a MediaItem and back. fromCursor reads a row
 * queried with PROJECTION into an ImageItem, and toContentValues writes the same columns with the
 * same field-to-column pairing. writeToParcel and the Parcel constructor carry the item between
 * components. Only orientation is stored here; the Parcel and copy constructors handle it after
 * the MediaItem part. getUri, getShareUri and delete choose between the plain file, the
 * recycle-bin path and the MediaStore row using isFromFile, isTrashed and the API level.
 */
package com.fenvaro.photos.gallery.data.bean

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
import androidx.room.Entity
import com.bumptech.glide.signature.MediaStoreSignature
import java.io.File
import kotlin.math.abs
import kotlin.math.pow

/**
 * MediaStore image entry. It parcels the MediaItem fields first, then the orientation; its cursor
 * mapping, uris and content values follow VideoItem's.
 */
@Entity(tableName = "ImageItem")
open class ImageItem : MediaItem {
    /** Clockwise rotation in degrees, as MediaStore's orientation column. */
    @JvmField
    var orientation = 0

    /**
     * Must run after super(parcel) has read every MediaItem field, because writeToParcel writes
     * orientation last.
     */
    constructor(parcel: Parcel) : super(parcel) {
        orientation = parcel.readInt()
    }

    /**
     * A null source leaves every field at its default, so orientation stays 0.
     */
    constructor(item: ImageItem?) : super(item) {
        if (item != null) orientation = item.orientation
    }

    /**
     * Sets both id and mediaId to the MediaStore row id.
     */
    constructor(id: Int) {
        // id names the row in getItemUri, delete and toContentValues; mediaId starts equal to it.
        this.id = id
        mediaId = id
    }

    var rotation: Int
        get() = orientation
        set(value) {
            orientation = value
        }

    override fun getBaseUri(): Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /**
     * Example: id 17 gives the images table uri with /17 appended.
     */
    override fun getItemUri(): Uri =
        Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())

    /**
     * File-backed items point at their file. Trashed items stay addressed by their MediaStore row
     * under scoped storage, otherwise by trashedPath.
     */
    override fun getUri(): Uri? = when {
        // A file item with no sourceFilePath yields null rather than falling back to the
        // MediaStore row.
        isFromFile -> sourceFilePath?.let { Uri.fromFile(File(it)) }
        isTrashed && !isScopedStorage() -> trashedPath?.let { Uri.fromFile(File(it)) }
        else -> getItemUri()
    }

    override fun getShareUri(context: Context?): Uri? {
        // Only file-backed items and, below API 30, trashed items produce a file path; every other
        // case returns the row's content uri unchanged.
        val file = when {
            isFromFile -> sourceFilePath ?: return null
            isTrashed && !isScopedStorage() -> trashedPath ?: return null
            else -> return getItemUri()
        }
        // context must be non-null here or the !! throws, and FileProvider rejects an authority
        // the app does not declare.
        return FileProvider.getUriForFile(context!!, "${context.packageName}.fileprovider", File(file))
    }

    /**
     * Removes the MediaStore row by id, then the file at path; a file that is already gone counts
     * as success.
     */
    override fun delete(resolver: ContentResolver): Boolean {
        try {
            // A failed row removal is only logged, so the file step still runs and alone decides
            // the result.
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(id.toString()))
        } catch (e: Exception) {
            Log.e("ImageItem", "delete failed: ${e.message}")
        }
        val filePath = path ?: return true
        val file = File(filePath)
        // A missing file counts as deleted; only an existing file that File.delete cannot remove
        // returns false.
        if (file.exists() && !file.delete()) {
            Log.e("ImageItem", "File.delete failed : $path")
            return false
        }
        return true
    }

    override fun clone(): Any = ImageItem(this)

    override fun copy(): MediaItem = ImageItem(this)

    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns._ID, id)
        contentValues.put(MediaStore.MediaColumns.TITLE, title)
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // A nonzero bucketId keeps _id and adds BUCKET_ID; a zero bucketId leaves both out, so the
        // values name no row id.
        if (abs(bucketId) > 0) {
            contentValues.put(MediaStore.MediaColumns.BUCKET_ID, bucketId)
        } else {
            contentValues.remove(MediaStore.MediaColumns._ID)
        }
        contentValues.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, bucketName)
        // Uses the pairing fromCursor reads: dateAdded goes back to DATE_TAKEN, dateModified to
        // DATE_ADDED and dateTaken to DATE_MODIFIED, so a read-then-write round trip keeps each
        // column's value.
        contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, dateAdded)
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, dateModified)
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken)
        contentValues.put(MediaStore.MediaColumns.WIDTH, width)
        contentValues.put(MediaStore.MediaColumns.HEIGHT, height)
        contentValues.put(MediaStore.MediaColumns.ORIENTATION, orientation)
        // Same API condition under which fromCursor reads these columns and PROJECTION includes
        // them.
        if (Build.VERSION.SDK_INT < 29) {
            contentValues.put(MediaStore.Images.Media.LATITUDE, latitude)
            contentValues.put(MediaStore.Images.Media.LONGITUDE, longitude)
        }
        contentValues.put(MediaStore.MediaColumns.SIZE, size)
        contentValues.put(MediaStore.MediaColumns.DATA, path)
        return contentValues
    }

    /**
     * dateTaken holds the DATE_MODIFIED value, so the Glide signature changes when the
     * modification time, the rotation or the mime type changes.
     */
    override fun getCacheKey(): MediaStoreSignature = MediaStoreSignature(mimeType, dateTaken, orientation)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // MediaItem's fields go first and orientation last, the order ImageItem(parcel) reads
        // them.
        super.writeToParcel(parcel, flags)
        parcel.writeInt(orientation)
    }

    class ImageItemCreator : Parcelable.Creator<ImageItem> {
        override fun createFromParcel(parcel: Parcel): ImageItem = ImageItem(parcel)

        override fun newArray(size: Int): Array<ImageItem?> = arrayOfNulls(size)

        /**
         * The cursor must be positioned on a row and carry the PROJECTION_ARRAY columns. Returns
         * null when cursor access throws. With isInitializeExpiresData the row is a trashed one
         * and must carry DATE_EXPIRES.
         */
        @JvmOverloads
        fun fromCursor(cursor: Cursor, isInitializeExpiresData: Boolean = false): ImageItem? {
            // Every column is read with getColumnIndexOrThrow, so a column missing from the cursor
            // throws IllegalArgumentException and the row becomes null.
            try {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                var dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN))
                val dateModified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED))
                var dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED))
                var size = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
                // A null DATA path skips both file fallbacks, so a zero DATE_MODIFIED and a
                // negative size are kept as read.
                if (path != null) {
                    val file = File(path)
                    if (dateTaken == 0L && file.exists()) {
                        dateTaken = file.lastModified()
                    }
                    if (size < 0) {
                        size = file.length().toInt()
                    }
                }
                // Without a date taken, scale the modification date up to 13 digits (ms).
                if (dateAdded <= 0L) {
                    // Example: a dateTaken of 1234567890 has 10 digits, so n is 3 and dateAdded
                    // becomes 1234567890000. A dateTaken of 13 or more digits makes n
                    // non-positive, so dateAdded keeps its value. A zero dateTaken gives zero.
                    val n = 13 - dateTaken.toString().length
                    if (n > 0) {
                        dateAdded = dateTaken * 10.0.pow(n).toLong()
                    }
                }
                val item = ImageItem(id)
                item.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE))
                item.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
                item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE))
                item.bucketId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID))
                item.bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                item.dateAdded = dateAdded
                item.dateModified = dateModified
                item.dateTaken = dateTaken
                item.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH))
                item.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))
                item.orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION))
                // Read only on the API levels where PROJECTION carries these columns.
                if (Build.VERSION.SDK_INT < 29) {
                    item.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE))
                    item.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE))
                }
                item.size = size
                item.path = path
                // Only the scoped-storage PROJECTION carries DATE_EXPIRES, so below API 30 this
                // read throws and the row yields null.
                if (isInitializeExpiresData) {
                    item.isTrashed = true
                    val dateExpires = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_EXPIRES))
                    item.dateExpires = dateExpires
                    // Seconds to milliseconds as a Long, so large values cannot overflow Int; 1700
                    // becomes 1700000.
                    item.expiresTimeMillis = 1000L * dateExpires
                }
                return item
            } catch (e: IllegalStateException) {
                Log.e("ImageItem", "IllegalStateException " + e.message)
            } catch (e: IllegalArgumentException) {
                Log.e("ImageItem", "IllegalArgumentException " + e.message)
            } catch (e: CursorIndexOutOfBoundsException) {
                Log.e("ImageItem", "CursorIndexOutOfBoundsException " + e.message)
            }
            return null
        }
    }

    /**
     * The projections are computed once, when the companion is initialised.
     */
    companion object {
        /** Scoped storage (API 30+), where trashed rows stay in MediaStore. */
        private fun isScopedStorage() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

        @JvmField
        val CREATOR = ImageItemCreator()

        private val BASE_PROJECTION = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA
        )

        /**
         * The columns read by fromCursor: the base set plus DATE_EXPIRES under scoped storage
         * (trashed rows), or latitude and longitude below Q.
         */
        @JvmField
        val PROJECTION: Array<String> = when {
            // R is checked first, so API 30 and up add DATE_EXPIRES, API 29 gets the base set, and
            // only below 29 are latitude and longitude added.
            isScopedStorage() -> BASE_PROJECTION + MediaStore.MediaColumns.DATE_EXPIRES
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ->
                BASE_PROJECTION + arrayOf(MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE)
            else -> BASE_PROJECTION
        }

        /**
         * The same array instance as PROJECTION, under a second name.
         */
        @JvmField
        val PROJECTION_ARRAY: Array<String> = PROJECTION
    }
}

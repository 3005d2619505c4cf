/*
 * An album entry that adds a type code, a name, a folder path and two atomic item counters to
 * GroupItem's dates and media item. The type code and the path pick a localized label in
 * getDisplayName. Equality and hashing use the type, the path and the sum of the counters.
 * Parceling writes GroupItem's part first and then these fields, and the private Parcel
 * constructor reads them back in the same order.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.media.model.DatedItem
import app.util3.StorageHelper
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import videoeditor.trimmer.videoeffects.glitch.R

class AlbumItem : GroupItem, Parcelable, Cloneable {

    /**
     * From getDisplayName: 1 all images, 2 video, 3 favorites, 4 recycle bin, 5 more albums, 6
     * recent, 8 private share; any other value uses displayName.
     */
    var albumType = 0

    var displayName: String? = null

    var path: String? = null
    /**
     * Left null by the no-argument constructor, yet the count getters, totalCount, the copy
     * constructor and writeToParcel all use !!, so both counters must be set before any of these
     * runs.
     */
    @JvmField
    var primaryCount: AtomicInteger? = null
    @JvmField
    var secondaryCount: AtomicInteger? = null

    constructor() : super()

    @Keep
    constructor(
        albumType: Int,
        displayName: String?,
        path: String?,
        primaryCount: AtomicInteger?,
        secondaryCount: AtomicInteger?
    ) : super() {
        this.albumType = albumType
        this.displayName = displayName
        this.path = path
        this.primaryCount = primaryCount
        this.secondaryCount = secondaryCount
    }

    /**
     * The field order must match writeToParcel exactly, or the values are read into the wrong
     * fields.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        albumType = parcel.readInt()
        displayName = parcel.readString()
        path = parcel.readString()
        primaryCount = AtomicInteger(parcel.readInt())
        secondaryCount = AtomicInteger(parcel.readInt())
    }

    /**
     * Creates new AtomicIntegers, so a copy's counts change independently of the source, while
     * mediaItem is shared by reference through GroupItem.
     */
    constructor(albumItem: AlbumItem) : super(albumItem) {
        albumType = albumItem.albumType
        displayName = albumItem.displayName
        path = albumItem.path
        primaryCount = AtomicInteger(albumItem.primaryCount!!.toInt())
        secondaryCount = AtomicInteger(albumItem.secondaryCount!!.toInt())
    }

    /**
     * mediaItem must be non-null. The name is the item's folder name and the path the parent
     * folder, e.g. /a/b/c.jpg gives b and /a/b; counts start at 0.
     */
    constructor(mediaItem: MediaItem?) : super(mediaItem) {
        albumType = mediaItem!!.albumType
        displayName = mediaItem?.bucketName
        path = mediaItem?.filePath?.let { File(it).parent }
        primaryCount = AtomicInteger(0)
        secondaryCount = AtomicInteger(0)
    }

    /**
     * Clones through the copy constructor rather than Object.clone, so the clone gets its own
     * counters.
     */
    public override fun clone(): Any {
        return AlbumItem(this)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is AlbumItem) {
            return false
        }
        // the "more albums" entry never equals another item
        if (other.albumType == 5) {
            return false
        }
        // Type, path and total count are compared, so the same folder with 3+2 and 4+1
        // items is equal.
        return other.albumType == this.albumType && other.path == this.path &&
            other.totalCount == this.totalCount
    }

    /**
     * Ties on the dates are broken by type, e.g. type 1 against type 3 gives -2; a non-album tied
     * with this always gives 1, ranking this album above it.
     */
    override fun compareTo(other: DatedItem): Int {
        var result = super.compareTo(other)
        if (result == 0) {
            result = when (other) {
                is AlbumItem -> albumType - other.albumType
                else -> 1
            }
        }
        return result
    }

    fun getDisplayName(context: Context): String? {
        // Types 1, 2, 4 and 5 win over the path, but the screenshot and camera paths win over
        // types 3, 6 and 8, so a type-3 album at the camera path shows the camera label.
        return when (albumType) {
            1 -> context.resources.getString(R.string.cgallery_album_top_all_images)
            2 -> context.resources.getString(R.string.cgallery_album_top_video)
            4 -> context.resources.getString(R.string.cgallery_action_recyclebin)
            5 -> context.resources.getString(R.string.cgallery_album_more_album)
            else -> when {
                path == StorageHelper.screenshotsPath -> context.resources.getString(R.string.cgallery_album_top_screenshot)
                path == StorageHelper.cameraPath -> context.resources.getString(R.string.cgallery_album_top_camera)
                else -> when (albumType) {
                    3 -> context.resources.getString(R.string.cgallery_action_favorites)
                    6 -> context.resources.getString(R.string.fenvaro_recent)
                    8 -> context.resources.getString(R.string.cloud_share_private)
                    else -> displayName
                }
            }
        }
    }

    fun getPrimaryCount(): Int = primaryCount!!.toInt()

    fun getSecondaryCount(): Int = secondaryCount!!.toInt()

    val totalCount: Int
        get() = primaryCount!!.toInt() + secondaryCount!!.toInt()

    override fun hashCode(): Int {
        var result = albumType
        // For type 1, a null path and counts of 3 and 2, the result is (1*31+0)*31+3+2 = 966.
        result = result * 31 + (path?.hashCode() ?: 0)
        // Uses the counter values, as equals does, so a clone hashes the same.
        result = result * 31 + (primaryCount?.get() ?: 0) + (secondaryCount?.get() ?: 0)
        return result
    }

    /**
     * The parent's fields go first, because the Parcel constructor calls super(parcel) before it
     * reads these.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(albumType)
        dest.writeString(displayName)
        dest.writeString(path)
        dest.writeInt(primaryCount!!.toInt())
        dest.writeInt(secondaryCount!!.toInt())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumItem> = object : Parcelable.Creator<AlbumItem> {
            override fun createFromParcel(parcel: Parcel): AlbumItem {
                return AlbumItem(parcel)
            }

            override fun newArray(size: Int): Array<AlbumItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}

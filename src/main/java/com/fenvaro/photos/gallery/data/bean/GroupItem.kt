/*
 * The base for album-like entries, adding an optional MediaItem to DatedItem's dates and defining
 * their shared parcel layout. The layout is a flag and a long for dateAdded, the same for
 * dateModified, a bare long for dateTaken, then a flag and the parcelled MediaItem. Subclasses
 * call this writeToParcel first and read their own fields after the Parcel constructor has run.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import app.media.model.DatedItem

@Keep
abstract class GroupItem : DatedItem, Parcelable, Cloneable {

    constructor() : super()

    @JvmField
    var mediaItem: MediaItem? = null

    constructor (mediaItem: MediaItem?) {
        this.mediaItem = mediaItem
    }

    /**
     * A copy shares the same MediaItem instance as the source.
     */
    constructor(groupItem: GroupItem) : super() {
        dateAdded = groupItem.dateAdded
        dateModified = groupItem.dateModified
        dateTaken = groupItem.dateTaken
        mediaItem = groupItem.mediaItem
    }

    constructor(parcel: Parcel) : super() {
        val flag = parcel.readInt()
        // The writer always writes 1, so a 0 flag appears only in parcels from other writers and
        // leaves the default date in place.
        if (flag > 0) {
            dateAdded = parcel.readLong()
        }
        if (parcel.readInt() > 0) {
            dateModified = parcel.readLong()
        }
        dateTaken = parcel.readLong()
        if (parcel.readInt() > 0) {
            mediaItem = parcel.readParcelable(MediaItem::class.java.classLoader)
        }
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares mediaItem.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    @CallSuper
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
        dest.writeLong(dateAdded)
        dest.writeInt(1)
        dest.writeLong(dateModified)
        dest.writeLong(dateTaken)
        // The flag tells the Parcel constructor whether a MediaItem follows.
        dest.writeInt(if (mediaItem == null) 0 else 1)
        if (mediaItem != null) {
            dest.writeParcelable(mediaItem, flags)
        }
    }
}

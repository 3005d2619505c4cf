/*
 * Extends GroupItem with a group type, position and child count, and takes its recent, month and
 * day keys from the wrapped mediaItem; built from a cover, it also copies that item's three dates.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

class TimeLineGroupItem : GroupItem {
    var groupType = 2

    var position = 0

    var childCount = 0

    /**
     * Null whenever mediaItem is null; monthKey and dayKey behave the same way.
     */
    val recentKey: String?
        get() = mediaItem?.recentKey

    val monthKey: String?
        get() = mediaItem?.monthKey

    val dayKey: String?
        get() = mediaItem?.dayKey

    constructor()

    constructor(parcel: Parcel) : super(parcel)

    constructor(cover: MediaItem) : super(cover) {
        dateAdded = cover.dateAdded
        dateModified = cover.dateModified
        dateTaken = cover.dateTaken
    }

    /**
     * Only the GroupItem copy runs here, so a copy or clone starts with groupType 2, position 0
     * and childCount 0, whatever the source held.
     */
    constructor(item: TimeLineGroupItem) : super(item)

    override fun clone(): Any {
        return TimeLineGroupItem(this)
    }

    class TimeLineGroupItemCreator : Parcelable.Creator<TimeLineGroupItem> {
        override fun createFromParcel(parcel: Parcel): TimeLineGroupItem {
            return TimeLineGroupItem(parcel)
        }

        override fun newArray(size: Int): Array<TimeLineGroupItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = TimeLineGroupItemCreator()
    }
}

/*
 * Groups media under a title, with total, image and video counts, a type, an optional cover
 * MediaItem and a media list. It is parceled field by field, and a 0/1 flag tells the reader
 * whether a cover follows. The media list is left out of the parcel, so a copy read back has an
 * empty list, and equals, which does compare the list, can then differ from the original.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

class TimeLocationItem(
    var title: String? = null,
    var count: Int = 0,
    var imageCount: Int = 0,
    var videoCount: Int = 0,
    var type: Int = 0,
    var cover: MediaItem? = null,
    var mediaList: MutableList<MediaItem> = mutableListOf()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeInt(count)
        dest.writeInt(imageCount)
        dest.writeInt(videoCount)
        dest.writeInt(type)
        // The flag is written even for a null cover, so the reader always knows whether a nested
        // parcelable follows.
        dest.writeInt(if (cover == null) 0 else 1)
        cover?.let {
            dest.writeParcelable(it, flags)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TimeLocationItem) return false

        if (title != other.title) return false
        if (count != other.count) return false
        if (imageCount != other.imageCount) return false
        if (videoCount != other.videoCount) return false
        if (type != other.type) return false
        // Cover and list compare through their own equals; list comparison is order-sensitive.
        if (cover != other.cover) return false
        if (mediaList != other.mediaList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + count
        result = 31 * result + imageCount
        result = 31 * result + videoCount
        result = 31 * result + type
        result = 31 * result + (cover?.hashCode() ?: 0)
        result = 31 * result + mediaList.hashCode()
        return result
    }

    override fun toString(): String {
        return "TimeLocationItem(title=$title, count=$count, imageCount=$imageCount, videoCount=$videoCount, type=$type, cover=$cover, mediaList=$mediaList)"
    }

    class TimeLocationItemCreator : Parcelable.Creator<TimeLocationItem> {
        override fun createFromParcel(parcel: Parcel): TimeLocationItem {
            val item = TimeLocationItem()
            item.title = parcel.readString()
            item.count = parcel.readInt()
            item.imageCount = parcel.readInt()
            item.videoCount = parcel.readInt()
            item.type = parcel.readInt()
            // The flag must be read before the cover, mirroring writeToParcel. Passing MediaItem's
            // class loader lets readParcelable find the nested item's class.
            if (parcel.readInt() == 1) {
                parcel.readParcelable<MediaItem>(MediaItem::class.java.classLoader)
                    ?.let { item.cover = it }
            }
            return item
        }

        override fun newArray(size: Int): Array<TimeLocationItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = TimeLocationItemCreator()
    }
}

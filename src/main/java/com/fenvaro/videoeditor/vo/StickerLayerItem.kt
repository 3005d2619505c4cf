/*
 * Adds an image path and a mirror flag to a layer, appending them to the parcel after the base
 * LayerItem fields.
 */
package com.fenvaro.videoeditor.vo

import android.os.Parcel
import android.os.Parcelable

class StickerLayerItem : LayerItem {
    var stickerPath = ""
    var flip = false

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        // A null string in the parcel falls back to an empty path.
        stickerPath = parcel.readString() ?: ""
        flip = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(stickerPath)
        parcel.writeInt(if (flip) 1 else 0)
    }

    /**
     * This CREATOR hides the base one, so a parcel read through this type rebuilds a
     * StickerLayerItem.
     */
    companion object CREATOR : Parcelable.Creator<StickerLayerItem> {
        override fun createFromParcel(parcel: Parcel): StickerLayerItem {
            return StickerLayerItem(parcel)
        }

        override fun newArray(size: Int): Array<StickerLayerItem?> {
            return arrayOfNulls(size)
        }
    }
}

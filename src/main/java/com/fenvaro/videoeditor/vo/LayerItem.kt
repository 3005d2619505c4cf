/*
 * Base Parcelable for an overlay layer on the timeline, holding position offsets, a start and end
 * time, a maximum duration and a layer index. Subclasses extend the parcel by calling the base
 * writer first and by reading the base fields first in their Parcel constructor.
 */
package com.fenvaro.videoeditor.vo

import android.os.Parcel
import android.os.Parcelable

open class LayerItem() : Parcelable {
    /**
     * Set from the wall clock when an item is created; the Parcel constructor overwrites it, so an
     * unparcelled copy keeps the sender's value.
     */
    var timestamp: Long = System.currentTimeMillis()
    var offsetX = 0f
    var offsetY = 0f

    var startTime: Long = 0
    var endTime: Long = 0

    /**
     * 最长时长
     */
    var maxDuration: Long = 1600000L
    var layerIndex = -1

    constructor(parcel: Parcel) : this() {
        timestamp = parcel.readLong()
        offsetX = parcel.readFloat()
        offsetY = parcel.readFloat()
        startTime = parcel.readLong()
        endTime = parcel.readLong()
        maxDuration = parcel.readLong()
        layerIndex = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(timestamp)
        parcel.writeFloat(offsetX)
        parcel.writeFloat(offsetY)
        parcel.writeLong(startTime)
        parcel.writeLong(endTime)
        parcel.writeLong(maxDuration)
        parcel.writeInt(layerIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android needs.
     */
    companion object CREATOR : Parcelable.Creator<LayerItem> {
        override fun createFromParcel(parcel: Parcel): LayerItem {
            return LayerItem(parcel)
        }

        override fun newArray(size: Int): Array<LayerItem?> {
            return arrayOfNulls(size)
        }
    }
}

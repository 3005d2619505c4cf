package com.fenvaro.videoeditor.ui.editor.volume

import android.os.Parcel
import android.os.Parcelable

/**
 * One clip as the volume panel lists it: its source, trim range (microseconds) and audio volume
 * (1 is the source's own level).
 */
class VolumeItem(
    val path: String,
    val mimeType: String,
    val startPositionUs: Long,
    val endPositionUs: Long,
    var volume: Float
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(path)
        out.writeString(mimeType)
        out.writeLong(startPositionUs)
        out.writeLong(endPositionUs)
        out.writeFloat(volume)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VolumeItem> {
            override fun createFromParcel(parcel: Parcel) = VolumeItem(
                parcel.readString()!!, parcel.readString()!!, parcel.readLong(), parcel.readLong(), parcel.readFloat()
            )

            override fun newArray(size: Int): Array<VolumeItem?> = arrayOfNulls(size)
        }
    }
}

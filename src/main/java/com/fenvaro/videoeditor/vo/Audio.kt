package com.fenvaro.videoeditor.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * A music track for the editor: one of the bundled list (read with Gson from
 * assets/audio/audio_config.json, downloaded on demand) or one of the device's mp3 files.
 * Times are in microseconds: the track is cut to startTime..endTime of the file and starts at
 * startUs of the composition, on audio track `track`, at `volume` (0..1, full by default).
 * `progress` is the 9th place of the device list's call (LocalAudioLoader passes 0f): a list row's
 * progress, which the editor does not read; the volume stays out of the places that call fills.
 */
data class Audio(
    var id: Long = 0L,
    var title: String = "",
    var coverUrl: String = "",
    var duration: Long = 0L,
    var artist: String = "",
    var downloadUrl: String = "",
    var mRemotePath: String? = null,
    var localPath: String = "",
    var progress: Float = 0f,
    var startTime: Long = 0L,
    var track: Int = 0,
    var startUs: Long = 0L,
    var endTime: Long = 0L,
    var position: Int = 0,
    var volume: Float = 1f,
    var coverPath: String = "",
    var md5: String = ""
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(title)
        out.writeString(coverUrl)
        out.writeLong(duration)
        out.writeString(artist)
        out.writeString(downloadUrl)
        out.writeString(mRemotePath)
        out.writeString(localPath)
        out.writeFloat(progress)
        out.writeLong(startTime)
        out.writeInt(track)
        out.writeLong(startUs)
        out.writeLong(endTime)
        out.writeInt(position)
        out.writeFloat(volume)
        out.writeString(coverPath)
        out.writeString(md5)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(src: Parcel): Audio = Audio(
                src.readLong(),
                src.readString() ?: "",
                src.readString() ?: "",
                src.readLong(),
                src.readString() ?: "",
                src.readString() ?: "",
                src.readString(),
                src.readString() ?: "",
                src.readFloat(),
                src.readLong(),
                src.readInt(),
                src.readLong(),
                src.readLong(),
                src.readInt(),
                src.readFloat(),
                src.readString() ?: "",
                src.readString() ?: ""
            )

            override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
        }
    }
}

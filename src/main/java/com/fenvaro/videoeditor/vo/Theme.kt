/*
 * Holds one theme's metadata: its id, names, sort and payment values, a cover, and path/md5 pairs
 * for the color, mask, looped and horizontal clips plus music. Moshi maps each JSON key to a field
 * through the Json annotations. Equality and hashing use only id, so two Themes with the same id
 * are treated as one entry in sets and maps even when other fields differ. Parceling is written by
 * hand, so writeToParcel and CREATOR.createFromParcel must keep the same field order, including
 * the download flag, which survives a parcel round trip.
 */
package com.fenvaro.videoeditor.vo

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

/**
 * The horizontal path and md5 fields default to empty strings, and both loop flags default to
 * true, when a caller leaves them out.
 */
data class Theme(
  @field:Json(name = "id") val id: Long,
  @field:Json(name = "name") val name: String,
  @field:Json(name = "enName") val enName: String,
  @field:Json(name = "lastModified") val lastModified: Long,
  @field:Json(name = "paymentType") val paymentType: Int,
  @field:Json(name = "sortOrder") val sortOrder: Int,
  @field:Json(name = "cover") val cover: String,
  @field:Json(name = "colorPath") val colorPath: String,
  @field:Json(name = "colorMd5") val colorMd5: String,
  @field:Json(name = "colorHorizontalPath") val colorHorizontalPath: String = "",
  @field:Json(name = "colorHorizontalMd5") val colorHorizontalMd5: String = "",
  @field:Json(name = "maskPath") val maskPath: String,
  @field:Json(name = "maskMd5") val maskMd5: String,
  @field:Json(name = "maskHorizontalPath") val maskHorizontalPath: String = "",
  @field:Json(name = "maskHorizontalMd5") val maskHorizontalMd5: String = "",
  @field:Json(name = "colorLoopPath") val colorLoopPath: String,
  @field:Json(name = "colorLoopMd5") val colorLoopMd5: String,
  @field:Json(name = "colorLoopHorizontalPath") val colorLoopHorizontalPath: String = "",
  @field:Json(name = "colorLoopHorizontalMd5") val colorLoopHorizontalMd5: String = "",
  @field:Json(name = "maskLoopPath") val maskLoopPath: String,
  @field:Json(name = "maskLoopMd5") val maskLoopMd5: String,
  @field:Json(name = "maskLoopHorizontalPath") val maskLoopHorizontalPath: String = "",
  @field:Json(name = "maskLoopHorizontalMd5") val maskLoopHorizontalMd5: String = "",
  @field:Json(name = "musicPath") val musicPath: String,
  @field:Json(name = "musicMd5") val musicMd5: String,
  @Json(name = "musicLoop") val isMusicLoop: Boolean = true,
  @Json(name = "videoLoop") val isVideoLoop: Boolean = true,
  @Transient var mResourceDownloaded: Boolean = false
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Only id is compared, so an updated copy with a newer lastModified still equals the older
        // one.
        return other is Theme && other.id == id
    }
    // Folds the 64-bit id into 32 bits, which stays consistent with equals; for example, id 5
    // gives 5 xor 0 = 5, and id 2^32 gives (2^32 xor 1) truncated to 1.
    override fun hashCode(): Int = (id xor (id ushr 32)).toInt()
    override fun toString(): String = "Theme(id=$id, name=$name, enName=$enName, lastModified=$lastModified, paymentType=$paymentType, sortOrder=$sortOrder, cover=$cover, colorPath=$colorPath, colorMd5=$colorMd5, colorHorizontalPath=$colorHorizontalPath, colorHorizontalMd5=$colorHorizontalMd5, maskPath=$maskPath, maskMd5=$maskMd5, maskHorizontalPath=$maskHorizontalPath, maskHorizontalMd5=$maskHorizontalMd5, colorLoopPath=$colorLoopPath, colorLoopMd5=$colorLoopMd5, colorLoopHorizontalPath=$colorLoopHorizontalPath, colorLoopHorizontalMd5=$colorLoopHorizontalMd5, maskLoopPath=$maskLoopPath, maskLoopMd5=$maskLoopMd5, maskLoopHorizontalPath=$maskLoopHorizontalPath, maskLoopHorizontalMd5=$maskLoopHorizontalMd5, musicPath=$musicPath, musicMd5=$musicMd5, isMusicLoop=$isMusicLoop, isVideoLoop=$isVideoLoop, mResourceDownloaded=$mResourceDownloaded)"
    // Returns 0 because no file descriptors are written.
    override fun describeContents(): Int = 0
    // Each field is written in constructor order, so adding, removing or reordering a field means
    // changing createFromParcel in the same way.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeString(enName)
        out.writeLong(lastModified)
        out.writeInt(paymentType)
        out.writeInt(sortOrder)
        out.writeString(cover)
        out.writeString(colorPath)
        out.writeString(colorMd5)
        out.writeString(colorHorizontalPath)
        out.writeString(colorHorizontalMd5)
        out.writeString(maskPath)
        out.writeString(maskMd5)
        out.writeString(maskHorizontalPath)
        out.writeString(maskHorizontalMd5)
        out.writeString(colorLoopPath)
        out.writeString(colorLoopMd5)
        out.writeString(colorLoopHorizontalPath)
        out.writeString(colorLoopHorizontalMd5)
        out.writeString(maskLoopPath)
        out.writeString(maskLoopMd5)
        out.writeString(maskLoopHorizontalPath)
        out.writeString(maskLoopHorizontalMd5)
        out.writeString(musicPath)
        out.writeString(musicMd5)
        // Parcel has no boolean write here, so each flag is stored as 1 or 0 and read back as true
        // for any nonzero value.
        out.writeInt(if (isMusicLoop) 1 else 0)
        out.writeInt(if (isVideoLoop) 1 else 0)
        // mResourceDownloaded is written last and read last, so it keeps its value across parcels.
        out.writeInt(if (mResourceDownloaded) 1 else 0)
    }
    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Theme> {
            // Reads values positionally in the exact order writeToParcel wrote them. Each string
            // read uses !!, so a null in any string slot throws NullPointerException.
            override fun createFromParcel(src: Parcel): Theme = Theme(
                src.readLong(),
                src.readString()!!,
                src.readString()!!,
                src.readLong(),
                src.readInt(),
                src.readInt(),
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readString()!!,
                src.readInt() != 0,
                src.readInt() != 0,
                src.readInt() != 0
            )
            // Returns an array of nulls sized for the platform to fill.
            override fun newArray(size: Int): Array<Theme?> = arrayOfNulls(size)
        }
    }
}

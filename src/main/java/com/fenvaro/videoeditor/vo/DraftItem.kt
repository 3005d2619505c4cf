/*
 * Holds one clip of a video draft: its source path and MIME type, trim positions in microseconds,
 * and its filter, effect list, frame, volume, background, crop, rotation and mirror settings, most
 * of them mutable. The item crosses Android component boundaries as a Parcelable. writeToParcel
 * flattens every field in a fixed order, and DraftItemCreator reads them back in that same order
 * through the primary constructor. The nested Effect list is rebuilt with Effect's own creator.
 * The id defaults to a value from TimeUtils.generateId unless one is passed in.
 */
package com.fenvaro.videoeditor.vo

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.fenvaro.photos.imageprocs.crop.CropRatio
import app.editor2.TimeUtils

/**
 * Two items are equal only when their identification matches; path, trim and edit fields are
 * ignored. A copy rebuilt from a parcel keeps the id and so equals its source.
 */
class DraftItem(
        // 路徑
        val path: String,
        val mimeType: String,

        // 裁剪
        var startPositionUs: Long = 0,
        var endPositionUs: Long = Long.MIN_VALUE,
        var originStartPositionUs: Long = 0,
        var originEndPositionUs: Long = Long.MIN_VALUE,
        // 濾鏡
        var filterType: Int = 0,
        // 特效
        var effectList: MutableList<Effect> = mutableListOf(),
        // 邊框
        var canvasFrame: Int = -1002,
        // 邊框縮放緩存
        var canvasScale: Float = -1f,
        // 音量
        var volume: Float = 1f,
        // 背景顏色
        var backgroundColor: Int = Color.BLACK,
        // 比例編輯
        var cropRatio: CropRatio = CropRatio.Free,
        // 比例最大寬
        var cropMaxWidth: Float = 0f,
        // 比例最大高
        var cropMaxHeight: Float = 0f,
        // 位置
        var cropLeft: Float = 0f,
        var cropTop: Float = 0f,
        var cropRight: Float = 0f,
        var cropBottom: Float = 0f,

        // 旋轉角度
        var rotation: Float = 0f,
        // 鏡像
        var flip: Boolean = false,
        // id
        val identification: Long = TimeUtils.generateId()) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DraftItem> = DraftItemCreator()
    }

    private class DraftItemCreator : Parcelable.Creator<DraftItem> {
        /**
         * Reads fields in exactly the order writeToParcel writes them, so any change on one side
         * must be mirrored on the other, or every later value is read from the wrong offset. A
         * null path, MIME type or crop ratio name throws at the !! operator, and an unknown ratio
         * name makes valueOf throw IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel) = DraftItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                MutableList(parcel.readInt()) { Effect.CREATOR.createFromParcel(parcel) },
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt(),
                CropRatio.valueOf(parcel.readString()!!),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readLong()
        )

        override fun newArray(size: Int): Array<DraftItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A non-DraftItem falls through to Any's identity check, which cannot match this instance, so
     * the result is then false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is DraftItem) {
            super.equals(other)
        } else {
            other.identification == identification
        }
    }

    /**
     * Folds the 64-bit id into 32 bits the same way Long.hashCode does, so it agrees with equals;
     * for example, id 0x100000002 gives 2 xor 1 = 3.
     */
    override fun hashCode(): Int {
        return (identification xor (identification ushr 32)).toInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "DraftItem(" +
                "path=$path, " +
                "mimeType=$mimeType, " +
                "startPositionUs=$startPositionUs, " +
                "endPositionUs=$endPositionUs, " +
                "originStartPositionUs=$originStartPositionUs, " +
                "originEndPositionUs=$originEndPositionUs, " +
                "filterType=$filterType, " +
                "effectList=$effectList, " +
                "canvasFrame=$canvasFrame, " +
                "canvasScale=$canvasScale, " +
                "volume=$volume, " +
                "backgroundColor=$backgroundColor, " +
                "cropRatio=$cropRatio, " +
                "cropMaxWidth=$cropMaxWidth, " +
                "cropMaxHeight=$cropMaxHeight, " +
                "cropLeft=$cropLeft, " +
                "cropTop=$cropTop, " +
                "cropRight=$cropRight, " +
                "cropBottom=$cropBottom, " +
                "rotation=$rotation, " +
                "flip=$flip, " +
                "identification=$identification)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(path)
        out.writeString(mimeType)
        out.writeLong(startPositionUs)
        out.writeLong(endPositionUs)
        out.writeLong(originStartPositionUs)
        out.writeLong(originEndPositionUs)
        out.writeInt(filterType)
        // The effect count is written first so the reader knows how many Effect records follow
        // inline.
        out.writeInt(effectList.size)
        for (item in effectList) {
            item.writeToParcel(out, flags)
        }
        out.writeInt(canvasFrame)
        out.writeFloat(canvasScale)
        out.writeFloat(volume)
        out.writeInt(backgroundColor)
        // The ratio is stored by enum name, so renaming a CropRatio constant breaks reading
        // parcels that carry the old name.
        out.writeString(cropRatio.name)
        out.writeFloat(cropMaxWidth)
        out.writeFloat(cropMaxHeight)
        out.writeFloat(cropLeft)
        out.writeFloat(cropTop)
        out.writeFloat(cropRight)
        out.writeFloat(cropBottom)
        out.writeFloat(rotation)
        // The boolean is encoded as 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(if (flip) 1 else 0)
        out.writeLong(identification)
    }
}

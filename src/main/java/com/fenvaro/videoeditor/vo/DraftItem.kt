package com.fenvaro.videoeditor.vo

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.fenvaro.photos.imageprocs.crop.CropRatio
import app.editor2.TimeUtils

/**
 * Two items are equal only when their mIdentification matches; path, trim and edit fields are
 * ignored. A copy rebuilt from a parcel keeps the id and so equals its source.
 */
class DraftItem(
        // 路徑
        val mPath: String,
        val mMimeType: String,

        // 裁剪
        var mStartPositionUs: Long = 0,
        var mEndPositionUs: Long = Long.MIN_VALUE,
        var mOriginStartPositionUs: Long = 0,
        var mOriginEndPositionUs: Long = Long.MIN_VALUE,
        // 濾鏡
        var mFilterType: Int = 0,
        // 特效
        var mEffectList: List<Effect> = mutableListOf(),
        // 邊框
        var mCanvasFrame: Int = -1002,
        // 邊框縮放緩存
        var mCanvasScale: Float = -1f,
        // 音量
        var mVolume: Float = 1f,
        // 背景顏色
        var mBackgroundColor: Int = Color.BLACK,
        // 比例編輯
        var mCropRatio: CropRatio = CropRatio.Free,
        // 比例最大寬
        var mCropMaxWidth: Float = 0f,
        // 比例最大高
        var mCropMaxHeight: Float = 0f,
        // 位置
        var mCropLeft: Float = 0f,
        var mCropTop: Float = 0f,
        var mCropRight: Float = 0f,
        var mCropBottom: Float = 0f,

        // 旋轉角度
        var mRotation: Float = 0f,
        // 鏡像
        var mFlip: Boolean = false,
        // id
        val mIdentification: Long = TimeUtils.generateId()) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DraftItem> = DraftItemCreator()
    }

    private class DraftItemCreator : Parcelable.Creator<DraftItem> {
        /**
         * Reads must follow writeToParcel field for field. A null path or mime type throws here,
         * and CropRatio.valueOf throws if the stored name is not a current constant.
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
     * Anything that is not a DraftItem goes to identity equality, which is then always false.
     */
    override fun equals(other: Any?): Boolean {
        return if (other !is DraftItem) {
            super.equals(other)
        } else {
            other.mIdentification == mIdentification
        }
    }

    /**
     * The 64-bit id is folded to 32 bits, so hashing stays consistent with id-only equality. For
     * example, 0x1_0000_0001 xor 0x1 gives 0x1_0000_0000, which becomes 0.
     */
    override fun hashCode(): Int {
        return (mIdentification xor (mIdentification ushr 32)).toInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "DraftItem(" +
                "mPath=$mPath, " +
                "mMimeType=$mMimeType, " +
                "mStartPositionUs=$mStartPositionUs, " +
                "mEndPositionUs=$mEndPositionUs, " +
                "mOriginStartPositionUs=$mOriginStartPositionUs, " +
                "mOriginEndPositionUs=$mOriginEndPositionUs, " +
                "mFilterType=$mFilterType, " +
                "mEffectList=$mEffectList, " +
                "mCanvasFrame=$mCanvasFrame, " +
                "mCanvasScale=$mCanvasScale, " +
                "mVolume=$mVolume, " +
                "mBackgroundColor=$mBackgroundColor, " +
                "mCropRatio=$mCropRatio, " +
                "mCropMaxWidth=$mCropMaxWidth, " +
                "mCropMaxHeight=$mCropMaxHeight, " +
                "mCropLeft=$mCropLeft, " +
                "mCropTop=$mCropTop, " +
                "mCropRight=$mCropRight, " +
                "mCropBottom=$mCropBottom, " +
                "mRotation=$mRotation, " +
                "mFlip=$mFlip, " +
                "mIdentification=$mIdentification)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(mPath)
        out.writeString(mMimeType)
        out.writeLong(mStartPositionUs)
        out.writeLong(mEndPositionUs)
        out.writeLong(mOriginStartPositionUs)
        out.writeLong(mOriginEndPositionUs)
        out.writeInt(mFilterType)
        // The reader needs this count to know how many effects follow. An empty list writes 0 and
        // nothing else.
        out.writeInt(mEffectList.size)
        for (item in mEffectList) {
            item.writeToParcel(out, flags)
        }
        out.writeInt(mCanvasFrame)
        out.writeFloat(mCanvasScale)
        out.writeFloat(mVolume)
        out.writeInt(mBackgroundColor)
        // The enum is stored by name, not ordinal. Reordering CropRatio constants is harmless, but
        // renaming one breaks reading older parcels.
        out.writeString(mCropRatio.name)
        out.writeFloat(mCropMaxWidth)
        out.writeFloat(mCropMaxHeight)
        out.writeFloat(mCropLeft)
        out.writeFloat(mCropTop)
        out.writeFloat(mCropRight)
        out.writeFloat(mCropBottom)
        out.writeFloat(mRotation)
        // The reader treats any non-zero value as true.
        out.writeInt(if (mFlip) 1 else 0)
        out.writeLong(mIdentification)
    }
}

/*
 * Describes one effect applied to a clip: a type code plus an original and a displayed time window
 * in microseconds, each starting at 0 and ending at Long.MIN_VALUE by default. Unlike DraftItem,
 * equality and hashing cover all five fields, so two effects with the same values count as the
 * same in sets and list searches. The type code and the four times are parcelled in a fixed order
 * that EffectCreator reads back. DraftItem embeds these records inline in its own parcel.
 */
package com.fenvaro.videoeditor.vo

import android.os.Parcel
import android.os.Parcelable

class Effect(
        val effectType: Int,
        var originStartTimeUs: Long = 0L,
        var originEndTimeUs: Long = Long.MIN_VALUE,
        var displayStartTimeUs: Long = 0L,
        var displayEndTimeUs: Long = Long.MIN_VALUE
) : Parcelable {
    /**
     * 特效类型大于等于 63 时返回 true
     */
    fun isExtendedType(): Boolean {
        return effectType >= 63
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Effect) {
            return false
        }
        if (effectType != other.effectType) {
            return false
        }
        if (originStartTimeUs != other.originStartTimeUs) {
            return false
        }
        if (originEndTimeUs != other.originEndTimeUs) {
            return false
        }
        if (displayStartTimeUs != other.displayStartTimeUs) {
            return false
        }
        if (displayEndTimeUs != other.displayEndTimeUs) {
            return false
        }
        return true
    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme, first folding each Long to an int
     * as Long.hashCode does, so equal effects always hash alike.
     */
    override fun hashCode(): Int {
        var result = effectType
        result = 31 * result + (originStartTimeUs xor (originStartTimeUs ushr 32)).toInt()
        result = 31 * result + (originEndTimeUs xor (originEndTimeUs ushr 32)).toInt()
        result = 31 * result + (displayStartTimeUs xor (displayStartTimeUs ushr 32)).toInt()
        result = 31 * result + (displayEndTimeUs xor (displayEndTimeUs ushr 32)).toInt()
        return result
    }

    override fun toString(): String {
        return "Effect(" +
                "effectType=$effectType, " +
                "originStartTimeUs=$originStartTimeUs, " +
                "originEndTimeUs=$originEndTimeUs, " +
                "displayStartTimeUs=$displayStartTimeUs, " +
                "displayEndTimeUs=$displayEndTimeUs)"
    }

    /**
     * DraftItem calls this directly for each list entry, so this order must match EffectCreator,
     * and no length or header is written.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(effectType)
        out.writeLong(originStartTimeUs)
        out.writeLong(originEndTimeUs)
        out.writeLong(displayStartTimeUs)
        out.writeLong(displayEndTimeUs)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Effect> = EffectCreator()
    }

    private class EffectCreator : Parcelable.Creator<Effect> {
        /**
         * Arguments follow the constructor order, which is also the write order: one int, then
         * four longs.
         */
        override fun createFromParcel(parcel: Parcel) = Effect(
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong()
        )

        override fun newArray(size: Int): Array<Effect?> {
            return arrayOfNulls(size)
        }

    }

}

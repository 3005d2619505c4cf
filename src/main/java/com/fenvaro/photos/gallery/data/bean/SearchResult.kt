/*
 * Holds a year, month, count, list of MediaItem, address parts and several text fields, and
 * supports sorting, equality and Parcel transport. compareTo orders by count, largest first, while
 * equals and hashCode use every field including the list. writeToParcel and
 * SearchResultCreator.createFromParcel must keep the same field order. The list is not part of the
 * parcel, so a copy read back starts with an empty list.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import android.os.Parcelable

class SearchResult(
    var mYear: String? = null,
    var mMonth: String? = null,
    var mCount: Int = 0,
    val mList: MutableList<MediaItem> = mutableListOf(),
    var mAddress: String? = null,
    var mAdmin: String? = null,
    var mLocality: String? = null,
    var mThoroughfare: String? = null,
    var mCountryName: String? = null,
    var mTitle: String? = null,
    var mSearchText: String? = null,
    var mLabel: String? = null,
) : Comparable<SearchResult>, Parcelable {

    /**
     * Compares the other's count against this one, so sorting puts larger counts first: counts 3
     * and 7 sort as 7, 3. Two results with equal counts compare as 0 even when equals returns
     * false.
     */
    override fun compareTo(other: SearchResult): Int {
        return other.mCount.compareTo(mCount)
    }

    /**
     * Writes eleven values in a fixed order that createFromParcel reads back one for one, so a new
     * field must go at the same spot in both. mList is not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(mYear)
            writeString(mMonth)
            writeInt(mCount)
            writeString(mAddress)
            writeString(mAdmin)
            writeString(mLocality)
            writeString(mThoroughfare)
            writeString(mCountryName)
            writeString(mTitle)
            writeString(mSearchText)
            writeString(mLabel)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is SearchResult) return false

        if (mYear != other.mYear) return false
        if (mMonth != other.mMonth) return false
        if (mCount != other.mCount) return false
        // List equality compares items position by position, so the same items in another order
        // make two results unequal.
        if (mList != other.mList) return false
        if (mAddress != other.mAddress) return false
        if (mAdmin != other.mAdmin) return false
        if (mLocality != other.mLocality) return false
        if (mThoroughfare != other.mThoroughfare) return false
        if (mCountryName != other.mCountryName) return false
        if (mTitle != other.mTitle) return false
        if (mSearchText != other.mSearchText) return false
        if (mLabel != other.mLabel) return false

        return true
    }

    /**
     * Null fields add 0. mList is part of the hash, so changing the list while the object is a
     * hash set member or map key leaves it under a stale hash.
     */
    override fun hashCode(): Int {
        var result = mYear?.hashCode() ?: 0
        result = 31 * result + (mMonth?.hashCode() ?: 0)
        result = 31 * result + mCount
        result = 31 * result + mList.hashCode()
        result = 31 * result + (mAddress?.hashCode() ?: 0)
        result = 31 * result + (mAdmin?.hashCode() ?: 0)
        result = 31 * result + (mLocality?.hashCode() ?: 0)
        result = 31 * result + (mThoroughfare?.hashCode() ?: 0)
        result = 31 * result + (mCountryName?.hashCode() ?: 0)
        result = 31 * result + (mTitle?.hashCode() ?: 0)
        result = 31 * result + (mSearchText?.hashCode() ?: 0)
        result = 31 * result + (mLabel?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SearchResult(mYear=$mYear, mMonth=$mMonth, mCount=$mCount, mList=$mList, mAddress=$mAddress, mAdmin=$mAdmin, mLocality=$mLocality, mThoroughfare=$mThoroughfare, mCountryName=$mCountryName, mTitle=$mTitle, mSearchText=$mSearchText, mLabel=$mLabel)"
    }

    class SearchResultCreator : Parcelable.Creator<SearchResult> {
        override fun createFromParcel(source: Parcel): SearchResult {
            // Starts from constructor defaults, so mList stays empty; readString gives back null
            // wherever null was written.
            val result = SearchResult()
            source.run {
                result.mYear = readString()
                result.mMonth = readString()
                result.mCount = readInt()
                result.mAddress = readString()
                result.mAdmin = readString()
                result.mLocality = readString()
                result.mThoroughfare = readString()
                result.mCountryName = readString()
                result.mTitle = readString()
                result.mSearchText = readString()
                result.mLabel = readString()
            }
            return result
        }

        override fun newArray(size: Int): Array<SearchResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for the creator.
         */
        @JvmField
        val CREATOR = SearchResultCreator()
    }
}

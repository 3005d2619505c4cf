/*
 * Holds the results for one search text. Equality and hash cover every property, including the
 * mutable media list.
 */
package app.media.model

import com.fenvaro.photos.gallery.data.bean.MediaItem

data class SearchResultItem(
    var mSearchText: String = "",
    var mTitle: String? = null,
    var mCount: Int = 0,
    var mImageCount: Int = 0,
    var mVideoCount: Int = 0,
    val mMediaList: MutableList<MediaItem> = mutableListOf(),
    var mType: Int = 0
)

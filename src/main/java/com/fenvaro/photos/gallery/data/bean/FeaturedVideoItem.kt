/*
 * A video entity in its own Room table that adds a tag stored in the column featuredYear.
 */
package com.fenvaro.photos.gallery.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
@Entity(tableName = "FeaturedVideoItem")
class FeaturedVideoItem : VideoItem {

    @ColumnInfo(name = "featuredYear")
    var videoFeatureTag: String? = null

    constructor(id: Int) : super(id)

    constructor(videoItem: VideoItem) : super(videoItem)
}

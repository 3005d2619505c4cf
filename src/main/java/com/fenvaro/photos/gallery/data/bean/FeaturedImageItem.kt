/*
 * An image entity in its own Room table that adds a tag stored in the column featuredYear.
 */
package com.fenvaro.photos.gallery.data.bean

import androidx.room.ColumnInfo
import androidx.room.Entity
@Entity(tableName = "FeaturedImageItem")
class FeaturedImageItem : ImageItem {

    @ColumnInfo(name = "featuredYear")
    var imageFeatureTag: String? = null

    constructor(id: Int) : super(id)

    constructor(imageItem: ImageItem?) : super(imageItem)
}

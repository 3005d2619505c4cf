package com.fenvaro.photos.gallery.data.bean

/**
 * ImageItem carrying an optional feature tag, null until set.
 */
class FeaturedImageItem : ImageItem {

    var imageFeatureTag: String? = null

    constructor(id: Int) : super(id)

    /**
     * The tag is not copied from the source and starts null.
     */
    constructor(imageItem: ImageItem?) : super(imageItem)
}

package com.fenvaro.photos.gallery.data.bean

/**
 * VideoItem carrying an optional feature tag, null until set.
 */
class FeaturedVideoItem : VideoItem {

    var videoFeatureTag: String? = null

    constructor(id: Int) : super(id)

    /**
     * The tag is not copied from the source and starts null.
     */
    constructor(videoItem: VideoItem?) : super(videoItem)
}

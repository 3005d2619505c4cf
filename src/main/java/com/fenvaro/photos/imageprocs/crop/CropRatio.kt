package com.fenvaro.photos.imageprocs.crop

/**
 * The crop shapes of the video editor's ratio panel; stored by name in drafts.
 * width:height is the shape's aspect, 0:0 for a free crop; Origin (the photo editor's) keeps the
 * image's own aspect.
 */
enum class CropRatio(val width: Int, val height: Int) {
    Free(0, 0),
    Ratio11(1, 1),
    Ratio12(1, 2),
    Ratio21(2, 1),
    Ratio23(2, 3),
    Ratio32(3, 2),
    Ratio34(3, 4),
    Ratio43(4, 3),
    Ratio916(9, 16),
    Ratio169(16, 9),
    Origin(0, 0)
}

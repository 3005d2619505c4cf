/*
 * An image view whose height is measured under the same constraint as its width, so the parent's
 * height limit is ignored.
 */
package com.fenvaro.photos.gallery.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class AlbumCoverFixedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // Square view: the height follows the width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an exact width spec of, say, 120px, the height also comes out as 120px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}

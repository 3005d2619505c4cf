/*
 * A Glide target that sets a loaded drawable as the TrackItem's icon and redraws the TrackView.
 * onLoadCleared does nothing, so the last icon stays.
 */
package app.editor2

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.fenvaro.videoeditor.widget.view.track.TrackView
import track.TrackItem

class TrackDrawableTarget(
    private val layer: TrackItem,
    private val trackView: TrackView) : CustomTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        layer.icon = resource
        trackView.invalidate() // 牢记 UI 操作要在主线程哦
    }

    override fun onLoadCleared(placeholder: Drawable?) {
    }
}

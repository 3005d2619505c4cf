package app.preview

import android.graphics.Bitmap
import androidx.emoji2.text.e_2
import app.task.ExportRunnable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide listener that passes the load result to the fragment on the UI thread. requireActivity
 * throws if the fragment is detached when the load ends.
 */
class ImageLoadListener(val fragment: ShareFragment, val path: String) :
    RequestListener<Any?> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Any?>?,
        isFirstResource: Boolean
    ): Boolean {
        fragment.requireActivity().runOnUiThread(ExportRunnable(fragment))
        // Returning true marks the failure as handled, so Glide does not pass it on to the target.
        return true
    }

    override fun onResourceReady(
        resource: Any?,
        model: Any?,
        target: Target<Any?>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Assumes the request loads a Bitmap. Any other resource type throws here.
        val bitmap = resource as Bitmap
        fragment.requireActivity().runOnUiThread(
            e_2(
                fragment,
                bitmap,
                path
            )
        )
        // Handled here, so Glide does not also deliver the bitmap to the target.
        return true
    }

}

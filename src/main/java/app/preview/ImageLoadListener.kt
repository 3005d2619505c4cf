/*
 * Glide listener for a bitmap request that places the outcome in the share fragment's extraThree
 * image view on the UI thread: a flat grey colour when loading fails, and the decoded bitmap when
 * it succeeds. Both callbacks return true, so Glide treats the result as handled and does not
 * update the request's own target.
 */
package app.preview

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(val fragment: ShareFragment, val path: String) :
    RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>,
        isFirstResource: Boolean
    ): Boolean {
        // The video's image shows the request's error colour.
        fragment.requireActivity().runOnUiThread {
            (fragment.binding.extraThree as AppCompatImageView).setImageDrawable(ColorDrawable(Color.parseColor("#474747")))
        }
        // Returning true keeps Glide from passing the failure on to the target itself.
        return true
    }

    override fun onResourceReady(
        resource: Bitmap,
        model: Any,
        target: Target<Bitmap>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        val bitmap = resource
        fragment.requireActivity().runOnUiThread {
            (fragment.binding.extraThree as AppCompatImageView).setImageBitmap(bitmap)
        }
        // Returning true here also means the target never receives the bitmap from Glide.
        return true
    }

}

/*
 * Glide DataFetcher that produces a filtered thumbnail bitmap for one ThumbnailInfo. When the
 * info's path contains "video", loadData reads rotation and size metadata and extracts a scaled
 * frame from the file named by the info's name. Otherwise it decodes that file as an image,
 * subsampled toward filter_item_size. Either bitmap goes to BitmapGetFilters with one filter
 * picked by sortIndex, and FrameResultListener passes the output to Glide's callback. A null
 * bitmap is reported as a load failure instead, and cleanup releases the retriever.
 */
package app.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.Build
import app.filters.ShaderFilter
import app.glide.sticker.FrameResultListener
import app.thumbnail.ThumbnailInfo
import effects.LSOProcessorUtil
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.lansosdk.box.BitmapGetFilters
import videoeditor.trimmer.videoeffects.glitch.R

class VideoThumbFetcher(private val context: Context, private val source: ThumbnailInfo) : DataFetcher<Bitmap> {

    private val retriever = MediaMetadataRetriever()
    /**
     * Assigned only after a bitmap has been obtained.
     */
    private lateinit var bitmapFilters: BitmapGetFilters

    override fun getDataClass() : Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun cleanup() {
        retriever.release()
    }

    override fun getDataSource() : DataSource {
        return DataSource.LOCAL
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        var fmpThumb : Bitmap? = null

        if (source.path!!.contains("video")){
            val mediaPath = source.name
            try {
                retriever.setDataSource(mediaPath)
                // Missing metadata falls back to rotation 0 and a 320x180 size.
                val v = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0
                val oW = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 320
                val oH = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 180
                val rotate = v == 270 || v == 90
                var width = if (rotate) 180 else 320
                // Example: a 1920x1080 video with no rotation gives 320x180; rotated 90 degrees it
                // gives width 180 and height 180*1920/1080 = 320.
                var height = if (rotate) (180 * oW / oH) else (320 * oH / oW)
                // getScaledFrameAtTime exists from API 27; older versions take a full frame and
                // scale it with ThumbnailUtils.
                fmpThumb = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height)
                } else {
                    val frame: Bitmap? = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled copy
                    // exists.
                    ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                }
            } catch (ex : Exception) {
                ex.printStackTrace()
                fmpThumb = null
            }
        } else {
            val screenSize = context.resources.getDimensionPixelOffset(R.dimen.filter_item_size)
            val mediaPath = source.name

            // Decode only the bounds first to read the image size
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(mediaPath, options)
            val (height: Int, width: Int) = Pair(options.outHeight, options.outWidth)

            if (height > screenSize || width > screenSize) {
                val halfHeight = height shr 1
                val halfWidth = width shr 1

                var scale = 1
                // Doubles the sample size while both half dimensions still reach screenSize.
                // Example: a 4000x3000 image with screenSize 200 gives halves 2000x1500, and scale
                // goes 2, 4, 8, stopping when 1500/8 = 187 falls below 200.
                while (halfHeight / scale >= screenSize
                    && halfWidth / scale >= screenSize
                ) {
                    scale *= 2
                }
                options.inSampleSize = scale
            } else {
                options.inSampleSize = 1
            }

            options.inJustDecodeBounds = false
            // decodeFile returns null for a file it cannot decode, which is reported as a failure
            // below.
            val bitmap: Bitmap? = BitmapFactory.decodeFile(mediaPath, options)
            fmpThumb = bitmap
        }

        if(fmpThumb == null) {
            callback.onLoadFailed(java.lang.Exception("add filter to video frame thumb failed"))
            return
        }

        bitmapFilters = BitmapGetFilters(fmpThumb, buildFilterList())
        // The filtered result reaches Glide through FrameResultListener wrapping the callback, not
        // through a return value of this method.
        bitmapFilters.setDrawpadOutFrameListener(FrameResultListener(callback, 1))
        bitmapFilters.start()
    }

    override fun cancel() {
    }

    private fun buildFilterList(): ArrayList<ShaderFilter> {
        // The list always holds a single filter, chosen by the info's sortIndex.
        return arrayListOf(
            LSOProcessorUtil.createFilter(context, source.sortIndex))
    }

}

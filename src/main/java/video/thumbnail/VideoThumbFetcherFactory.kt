/*
 * Glide asks the factory for a Loader, whose LoadData keys the cache on the Thumbnail and hands
 * over a Fetcher that does the work. The fetcher opens the video at the thumbnail's path with
 * MediaMetadataRetriever and takes the sync frame closest to its time in microseconds, sized to
 * the thumbnail's width and height. It reports that frame, or the failure, through Glide's
 * callback and releases the retriever either way.
 */
package video.thumbnail

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.os.Build
import app.thumbnail.Thumbnail
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey

/**
 * Glide's loader of a [Thumbnail]: the video frame nearest its time, scaled to its size.
 */
class VideoThumbFetcherFactory : ModelLoaderFactory<Thumbnail, Bitmap> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Thumbnail, Bitmap> = Loader()

    override fun teardown() {
    }

    private class Loader : ModelLoader<Thumbnail, Bitmap> {
        /**
         * The cache key is the Thumbnail object itself, so whether two loads share a cached bitmap
         * depends on how Thumbnail compares itself.
         */
        override fun buildLoadData(model: Thumbnail, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(ObjectKey(model), Fetcher(model))

        override fun handles(model: Thumbnail) = true
    }

    private class Fetcher(private val thumbnail: Thumbnail) : DataFetcher<Bitmap> {
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(thumbnail.path)
                // getScaledFrameAtTime exists only from API 27. Older systems decode the full
                // frame instead, and ThumbnailUtils centre-crops it to the size and recycles the
                // full frame.
                val frame = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    retriever.getScaledFrameAtTime(
                        thumbnail.timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC,
                        thumbnail.width, thumbnail.height
                    )
                } else {
                    ThumbnailUtils.extractThumbnail(
                        retriever.getFrameAtTime(thumbnail.timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC),
                        thumbnail.width, thumbnail.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT
                    )
                }
                if (frame != null) callback.onDataReady(frame)
                else callback.onLoadFailed(Exception("no frame at ${thumbnail.timeUs} us in ${thumbnail.path}"))
            } catch (e: Exception) {
                callback.onLoadFailed(e)
            } finally {
                // This runs after either callback, so the retriever is freed on success, on a
                // missing frame and on an exception alike.
                retriever.release()
            }
        }

        override fun cleanup() {
        }

        override fun cancel() {
        }

        override fun getDataClass(): Class<Bitmap> = Bitmap::class.java

        override fun getDataSource(): DataSource = DataSource.LOCAL
    }
}

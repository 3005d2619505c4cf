/*
 * Decodes the model's drawable resource and runs it through one effect filter built from the
 * model's effect type. The filtered frame reaches Glide through the listener given the callback,
 * not through a return value of loadData. The filter is lateinit and only loadData sets it, so
 * loadData has to run before cleanup, which stops and releases it.
 */
package app.glide.sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.lansosdk.box.BitmapGetFilters
import effects.SpecialEffect
import effects.LSOProcessorUtil

class BitmapFetcher(
    private val context: Context,
    private val model: SpecialEffect
) : DataFetcher<Bitmap> {
    private lateinit var filter : BitmapGetFilters

    override fun cleanup() {
        filter.let {
            it.stop()
            it.release()
        }
    }

    override fun cancel() {}

    override fun getDataSource(): DataSource {
        // The bitmap is decoded from an app resource, so Glide treats it as local data.
        return DataSource.LOCAL
    }

    override fun loadData(
        priority: Priority,
        callback: DataFetcher.DataCallback<in Bitmap>
    ) {
        val bitmap = BitmapFactory.decodeResource(context.resources, model.drawableRes)
        filter = BitmapGetFilters(bitmap, listOf(LSOProcessorUtil.createFilter(model.effectType)))
        // The listener is set before start() so that it is in place for the first output frame.
        filter.setDrawpadOutFrameListener(FrameResultListener(callback, 0))
        filter.start()
    }

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }
}

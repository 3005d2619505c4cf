/*
 * Supplies Glide with a sticker bitmap. loadData parses the asset at stickerPath, draws it into a
 * new ARGB_8888 bitmap sized to the drawable's bounds, and hands that bitmap to the callback.
 */
package sticker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.TextUtils
import android.util.Xml
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.fenvaro.videoeditor.vo.StickerLayerItem
import drawable.DrawableXmlParser

class StickerBitmapFetcher(val context: Context, val stickerItem: StickerLayerItem) : DataFetcher<Bitmap> {

    override fun cleanup() {

    }

    /**
     * Has no effect, so a load that has started runs to completion.
     */
    override fun cancel() {

    }

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        // TextUtils.isEmpty also treats null as empty, so a missing path fails through the
        // callback before any asset is opened.
        if (TextUtils.isEmpty(stickerItem.stickerPath)) {
            callback.onLoadFailed(IllegalArgumentException("Sticker path must not empty"))
            return
        }

        // Stickers are stored as drawable XML in the assets and rendered at their own bounds
        val drawable = context.assets.open(stickerItem.stickerPath).use { inputStream ->
            val parser = Xml.newPullParser()
            parser.setInput(inputStream, "UTF-8")
            DrawableXmlParser.parse(parser, true)
        }
        // Exceptions from opening or parsing leave loadData without reaching onLoadFailed, and use
        // closes the stream either way. createBitmap throws if the bounds have zero width or
        // height.
        val bounds = drawable.copyBounds()
        val bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))

        callback.onDataReady(bitmap)
    }
}

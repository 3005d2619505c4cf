/*
 * Glide data fetcher that turns a TrimItem asset into a Bitmap. It opens the file at assetPath,
 * parses it as XML into a Drawable with DrawableXmlParser, and draws it onto a bitmap the size of
 * the drawable's bounds. Items not flagged isVector fail with IllegalArgumentException, and IO or
 * parse errors go to onLoadFailed. The context is held weakly, and if it is gone, loadData returns
 * without calling either callback.
 */
package app.vector;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import androidx.annotation.NonNull;

import app.media.TrimItem;
import drawable.DrawableXmlParser;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VectorAssetFetcher implements DataFetcher<Bitmap> {
    public final TrimItem model;
    public WeakReference<Context> contextRef;

    public VectorAssetFetcher(WeakReference<Context> contextRef, TrimItem model) {
        this.model = model;
        this.contextRef = contextRef;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super Bitmap> callback) {
        // A missing reference or a cleared context ends the load silently, with neither
        // onDataReady nor onLoadFailed.
        if (contextRef == null) return;
        Context context = contextRef.get();
        if (context == null) return;

        AssetManager assetManager = context.getAssets();
        if (model.isVector) {
            try {
                InputStream svgStream = assetManager.open(model.assetPath);
                Drawable drawable;
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    // A null encoding lets the parser detect the encoding from the stream itself.
                    parser.setInput(svgStream, null);
                    drawable = DrawableXmlParser.parse(parser, true);
                } finally {
                    svgStream.close();
                }
                // The bitmap takes the bounds the parser set; a zero width or height makes
                // createBitmap throw IllegalArgumentException.
                Rect bounds = drawable.copyBounds();
                // ARGB_8888 keeps the alpha channel, so transparent areas of the drawable stay
                // transparent.
                Bitmap target = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(target);
                drawable.draw(canvas);

                callback.onDataReady(target);
            } catch (IOException e) {
                e.printStackTrace();
                callback.onLoadFailed(e);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                callback.onLoadFailed(e);
            }
        } else {
            callback.onLoadFailed(new IllegalArgumentException("Item is not a vector asset"));
        }
    }

    /**
     * Nothing to release: the stream is closed inside loadData and the bitmap goes to Glide.
     */
    @Override
    public void cleanup() {

    }

    /**
     * loadData does all its work in one call, so there is nothing to interrupt.
     */
    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the data came from on-device assets, which shapes its disk-cache
        // decisions.
        return DataSource.LOCAL;
    }
}

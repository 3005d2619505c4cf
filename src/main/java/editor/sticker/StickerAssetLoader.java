/*
 * Turns a sticker into a Drawable. Vector stickers are parsed from an XML file in the app's
 * assets, and other stickers are fetched through Glide at a bounded size.
 */
package editor.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import loader.AsyncLoader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import drawable.DrawableXmlParser;

public class StickerAssetLoader extends AsyncLoader {
    public AssetManager assets;
    public final EditorSticker sticker;
    public Context context;


    public StickerAssetLoader(Context context, EditorSticker sticker) {
        this.sticker = sticker;
        this.context = context;
        // The asset manager is taken once here. load opens SVG stickers through it, so their
        // localPath is an asset-relative path.
        this.assets = context.getAssets();
    }

    @Override
    public Object load() {
        Drawable res = null;
        if(sticker.isSvg) {
            try (InputStream stream = assets.open(sticker.localPath)) {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser detect the encoding from the stream.
                parser.setInput(stream, null);
                res = DrawableXmlParser.parse(parser, true);

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } else {
            RequestOptions options = new RequestOptions().override(450, 450);
            try {
                String pathForSticker = sticker.localPath;
                // submit().get() blocks the calling thread until Glide finishes, with the image
                // scaled to fit within 450 by 450 pixels.
                res = Glide.with(context).asDrawable().load(pathForSticker).apply(options).submit().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }

        // Any caught failure leaves res null, so callers must handle a null drawable.
        return res;
    }


}

/*
 * Loads a sticker's localPath into a Drawable with Glide, blocking until the image arrives. It
 * returns null if the load fails or is interrupted.
 */
package editor.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;

import loader.AsyncLoader;

public class StickerImageLoader extends AsyncLoader {
    public Context context;
    public final EditorSticker sticker;

    /**
     * These fields are public and read only inside load, so a new size must be set before load
     * runs. The default bounds the image to 1000 by 1000.
     */
    public int width = 1000;
    public int height = 1000;
    public StickerImageLoader(Context context, EditorSticker sticker) {
        this.sticker = sticker;
        this.context = context;
    }

    @Override
    public Object load() {
        Drawable res = null;
        RequestOptions options = new RequestOptions().override(width, height);
        try {
            res = Glide.with(context).asDrawable().load(sticker.localPath).apply(options).submit().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return res;
    }
}

/*
 * Glide resource decoder that takes every source, casts it to a Drawable and wraps it in a
 * SizedDrawableResource; a null source gives null.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class DrawableDecoder implements ResourceDecoder {

    /**
     * Returning true makes this decoder claim every input Glide offers it, whatever its type or
     * options.
     */
    @Override
    public boolean handles(@NonNull Object source, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource decode(@NonNull Object rawDrawable, int width, int height,
                                     @NonNull Options options) {
        Drawable drawable = (Drawable) rawDrawable;
        return drawable != null ? new SizedDrawableResource(drawable) : null;
    }
}

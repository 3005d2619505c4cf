/*
 * Base Glide resource around one non-null drawable. initialize warms bitmap-backed drawables ahead
 * of drawing, and get hands each caller a new copy from the constant state so they don't share
 * bounds or alpha.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.Objects;

public abstract class DrawableResource<T extends Drawable> implements Resource, Initializable {

    public final T drawable;

    public DrawableResource(@NonNull T drawable) {
        this.drawable = Objects.requireNonNull(drawable, "Argument must not be null");
    }

    @Override
    public void initialize() {
        // prepareToDraw lets the bitmap be readied before its first draw; for a GIF only the first
        // frame is prepared, and other drawable types get no work.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }

    @NonNull
    @Override
    public Object get() {
        Drawable.ConstantState cs = drawable.getConstantState();
        // Without a constant state the single held drawable is returned itself, so all callers
        // share it.
        return cs != null ? cs.newDrawable() : drawable;
    }
}

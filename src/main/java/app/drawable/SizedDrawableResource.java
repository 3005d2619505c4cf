/*
 * Drawable resource that reports the drawable's runtime class and estimates its memory as four
 * bytes per intrinsic pixel.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public final class SizedDrawableResource extends DrawableResource<Drawable> {

    public SizedDrawableResource(@NonNull Drawable drawable) {
        super(drawable);
    }

    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public int getSize() {
        // A 100x50 drawable gives 100*50*4 = 20000; a zero or negative product is raised to 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
        // nothing to do
    }
}

/*
 * Transition options for Drawable loads, adding nothing to TransitionOptions.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

public final class DrawableTarget extends TransitionOptions<DrawableTarget, Drawable> {
}

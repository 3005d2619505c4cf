/*
 * Declares a single callback that is handed a context and a GlideBuilder.
 */
package app.glide.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

@Deprecated
public interface ComponentRegistrar {
  void registerComponents(Context context, GlideBuilder registry);
}

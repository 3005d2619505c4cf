/*
 * Adds an empty registerComponents to the inherited empty applyOptions, and reports itself enabled
 * unless a subclass overrides isEnabled.
 */
package app.glide.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class BaseRegistrarModule extends BaseConfigModule implements ComponentRegistrar {
  @Override
  public void registerComponents(Context context, GlideBuilder registry) {}

  public boolean isEnabled() {
    return true;
  }
}

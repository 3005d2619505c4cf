/*
 * Supplies an empty applyOptions, so subclasses override it only when they need options.
 */
package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class BaseConfigModule implements ConfigModule {
  @Override
  public void applyOptions(Context context,
           Glide builder,
          Registry options) {}
}

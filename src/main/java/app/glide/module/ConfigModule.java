/*
 * Declares a single callback that is handed a context, a Glide instance and a Registry.
 */
package app.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

@Deprecated
public interface ConfigModule {
  void applyOptions(
          Context context,
          Glide builder,
          Registry options);
}

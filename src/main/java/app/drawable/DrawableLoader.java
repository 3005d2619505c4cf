/*
 * Resolves a drawable resource id. AppCompat is tried first, then ContextCompat when AppCompat
 * rejects a context of another package, and finally the framework Resources lookup with a theme.
 */
package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

public final class DrawableLoader {

    /**
     * Set to false the first time AppCompat classes are missing, for the whole process, so later
     * calls go straight to the framework lookup; volatile so other threads see the change.
     */
    public static volatile boolean appCompatEnabled = true;

    public static Drawable loadDrawable(@NonNull final Context appContext,
            @NonNull Context context,
            @DrawableRes int resId, @Nullable Resources.Theme theme) {

        try {
            if (appCompatEnabled) {
                // Wrapping the context in the given theme makes theme attributes resolve against
                // that theme instead of the context's own.
                return AppCompatResources.getDrawable(
                        theme != null ? new ContextThemeWrapper(context, theme) : context, resId);
            }
        } catch (NoClassDefFoundError e) {
            // AppCompat is not on the classpath, so control falls through to the framework lookup.
            appCompatEnabled = false;
        } catch (IllegalStateException e) {
            // Only drawables of other packages may fall back to ContextCompat
            if (appContext.getPackageName().equals(context.getPackageName())) {
                throw e;
            }

            return ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            // Fall back to the framework lookup below
        }
        // The framework call takes a theme to resolve attributes, so the context's own theme is
        // used when none was passed.
        if (theme == null) {
            theme = context.getTheme();
        }
        return context.getResources().getDrawable(resId, theme);
    }
}

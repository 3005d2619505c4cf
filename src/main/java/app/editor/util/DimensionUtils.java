package app.editor.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import geometry.ImageSize;

/** Sizes and system-bar helpers of the photo editor's screens. */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** Colours the status bar with the colour resource colorRes. */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** light asks for dark status-bar icons (on a light bar), otherwise light icons. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** dp in pixels on this screen, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The file path behind a file or media uri, or null when it has none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** The size of the file at path for reading, such as "2.4 MB"; "0 B" when there is none. */
    public static String getFileSize(String path) {
        double size = new File(path).length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.US, "%d B", (long) size)
                : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** The pixel size stored in the image at uri (read from its header), or null. */
    public static ImageSize getImageSize(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        return options.outWidth > 0 && options.outHeight > 0 ? new ImageSize(options.outWidth, options.outHeight) : null;
    }
}

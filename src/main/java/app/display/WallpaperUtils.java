/*
 * Two static helpers: one builds a Uri for a file path, and the other sets the device wallpaper on
 * a background thread from a resource id or a decoded image file.
 */
package app.display;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;

public class WallpaperUtils {
    public static final int defaultIndex = 0;

    static {
        new Handler(Looper.getMainLooper());
    }

    public static Uri getFileUri(Context context, String fileName, String authority) {
        Uri uri;
        // Below API 24 this returns a plain file Uri; from API 24 on it asks the FileProvider
        // registered under authority for a content Uri.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(new File(fileName));
        } else {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), authority, new File(fileName));
        }
        return uri;
    }

    public static void applyWallpaper(int resourceId, boolean fromAsset, String filePath, WallpaperManager wallpaperManager) {
        // The caller gets no result and no error back, because the work runs on a new thread and
        // failures end there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fromAsset) {
                        // With fromAsset set, a resourceId of -1 skips the call, so the wallpaper
                        // is left unchanged.
                        if (resourceId != -1) {
                            wallpaperManager.setResource(resourceId);
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_8888 takes four bytes per pixel, so a 1080 by 1920 file decodes to
                        // about 8.3 MB.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                        wallpaperManager.setBitmap(bitmap);
                    }

                } catch (Exception e) {
                    // Failures while setting the wallpaper are ignored.
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error and not an Exception, so it needs its own
                    // catch; the thread then ends without setting a wallpaper.
                    System.gc();
                }
            }
        }).start();
    }
}

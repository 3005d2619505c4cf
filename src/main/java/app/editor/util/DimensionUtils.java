package app.editor.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import billing.PurchaseStore;
import geometry.ImageSize;

/** Sizes and system-bar helpers of the photo editor's screens. */
public final class DimensionUtils {
    /** When the last click that went through happened (uptime ms). */
    private static long lastClickTime;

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

    /**
     * True when at least interval ms passed since the last click that went through (which this
     * one then becomes); false for a repeated tap within the interval.
     */
    public static boolean checkClickInterval(int interval) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /** The width of text drawn with paint, in whole pixels. */
    public static int measureTextWidth(TextPaint paint, String text) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    /** sp in pixels on this screen (the user's font scale included), rounded. */
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /** The height of the status bar in pixels, or 0 where the system names none. */
    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The bitmap of the asset at path, or null when it can't be read. */
    public static Bitmap loadAssetBitmap(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Today in the date pattern that a template gives (such as "yyyy.MM.dd"); the pattern itself if it is none. */
    public static String formatDate(String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
        } catch (IllegalArgumentException | NullPointerException e) {
            return pattern;
        }
    }

    /** Today as year, month and day ("2026.12.16"). */
    public static String getDateText() {
        return formatDate("yyyy.MM.dd");
    }

    /** Today as month and day ("12.16"). */
    public static String getShortDateText() {
        return formatDate("MM.dd");
    }

    /** This month's short English name ("Dec"). */
    public static String getMonthText() {
        return new SimpleDateFormat("MMM", Locale.ENGLISH).format(new Date());
    }
    /**
     * Whether the feature named tag is unlocked. It is unlocked only by the store's upgrade; the
     * store answers for this (no purchase, no unlock).
     */
    public static boolean isUnlocked(Activity activity, String tag) {
        return activity != null && !PurchaseStore.INSTANCE.purchases().isEmpty();
    }

    /**
     * Whether the editor may switch to the mode targetType (Free, Poster) from the editor started
     * with these extras: an editor started as "collageSplicing" (whose switch dialog badges those two
     * modes as locked) only when unlocked, any other at once.
     */
    public static boolean canSwitchType(Activity activity, String editorSource, String functionType, String intentUri,
            String intentFrom, String downloadTipTitle, ArrayList<Uri> imageUris, String jumpAppTipTitle, int jumpAppIcon,
            String targetType, String intentAction, boolean fromPhotos) {
        return !"collageSplicing".equals(editorSource) || isUnlocked(activity, functionType);
    }

    /**
     * Whether the sticker or text tool of the editor started with these extras may open here: it may,
     * unless the editor was started with a tip to get the tool from another app (download or jump).
     */
    public static boolean prepareExport(Activity activity, String functionType, String intentUri, String intentFrom,
            String downloadTipTitle, String downloadTipContent, ArrayList<Uri> imageUris, String jumpAppTipTitle,
            int jumpAppIcon, String editorType, String intentAction, boolean fromPhotos) {
        return activity != null && TextUtils.isEmpty(downloadTipTitle) && TextUtils.isEmpty(jumpAppTipTitle);
    }

    /**
     * The long side that a single picture is edited and saved at: its own long side, at most the
     * device level's size (1080, 1920 or 4096); limited, also at most limit (when above 0).
     * keepOriginal keeps the picture's own long side within the level's size.
     */
    public static int computeCropSize(int width, int height, int deviceLevel, boolean keepOriginal, boolean limited,
            int limit) {
        int longSide = Math.max(width, height);
        int levelSize = deviceLevel >= 2 ? 4096 : deviceLevel == 1 ? 1920 : 1080;
        int size = longSide > 0 ? Math.min(longSide, levelSize) : levelSize;
        if (!keepOriginal && limited && limit > 0) {
            size = Math.min(size, limit);
        }
        return size;
    }
}

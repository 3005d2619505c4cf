package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Sizes, angles and the PNG file of the cut-out screens. */
public final class CutoutMath {
    private CutoutMath() {
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Angle in degrees from the ray centre→start to the ray centre→touch, positive clockwise on
     * screen (y grows downwards).
     */
    public static float angleBetween(float centerX, float centerY, float startX, float startY, float touchX, float touchY) {
        double start = Math.atan2(startY - centerY, startX - centerX);
        double touch = Math.atan2(touchY - centerY, touchX - centerX);
        return (float) Math.toDegrees(touch - start);
    }

    /** How far the touch is from the centre, as a multiple of the start point's distance. */
    public static float scaleRatio(float centerX, float centerY, float startX, float startY, float touchX, float touchY) {
        double start = Math.hypot(startX - centerX, startY - centerY);
        if (start == 0) {
            return 1f;
        }
        return (float) (Math.hypot(touchX - centerX, touchY - centerY) / start);
    }

    /**
     * Writes bitmap as a PNG into the folder saveName of the app's pictures folder (the internal
     * files folder when no external storage is there) and returns its path, or null when it can't
     * be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String saveName) {
        if (context == null || bitmap == null) {
            return null;
        }
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, saveName == null || saveName.isEmpty() ? "cutout" : saveName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "cutout_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            Log.e("CutoutMath", "saveBitmap", e);
            return null;
        }
        return file.getPath();
    }
}

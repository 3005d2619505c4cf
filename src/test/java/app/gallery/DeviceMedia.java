package app.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import devicemedia.MediaStoreProvider;
import gallery.repository.GalleryRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The device's media for the gallery tests: storage granted, files on disk and their MediaStore rows. */
public final class DeviceMedia {
    public final Application app = RuntimeEnvironment.getApplication();
    public final File root;

    public DeviceMedia() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        GalleryRepository.Companion.setInstance(null);
        root = app.getExternalFilesDir(null);
    }

    /** A JPEG file in folder and its row; returns its content uri. */
    public Uri photo(String folder, String name, long dateTaken) throws IOException {
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folder, name, "image/jpeg", dateTaken);
    }

    public Uri video(String folder, String name, long dateTaken) throws IOException {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder, name, "video/mp4", dateTaken);
    }

    private Uri add(Uri collection, String folder, String name, String mime, long dateTaken) throws IOException {
        File file = new File(root, folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (mime.startsWith("image/")) {
                android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[16]);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("title", name.substring(0, name.lastIndexOf('.')));
        values.put("mime_type", mime);
        values.put("_size", file.length());
        values.put("bucket_id", file.getParentFile().getPath().hashCode());
        values.put("bucket_display_name", folder.substring(folder.lastIndexOf('/') + 1));
        values.put("relative_path", folder + "/");
        values.put("datetaken", dateTaken);
        values.put("date_added", dateTaken / 1000);
        values.put("date_modified", dateTaken / 1000);
        values.put("width", 8);
        values.put("height", 6);
        if (mime.startsWith("video/")) values.put("duration", 3000);
        return app.getContentResolver().insert(collection, values);
    }

    /** Lets the repository's background loads finish and the main thread deliver their results. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

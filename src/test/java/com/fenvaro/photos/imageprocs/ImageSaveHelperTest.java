/*
 * Exercises ImageSaveHelper directly on the main looper. saveCutout writes a bitmap into an
 * editorCutout folder and reports through the holder's EditableLayer, and buildCollageFilePath
 * places a collage path in the album given to the constructor. Callbacks are posted to the Handler
 * passed in, so each cutout case idles the main looper before reading what the layer heard. The
 * failure case blocks the write by putting a directory where the file would go.
 */
package com.fenvaro.photos.imageprocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import editing.EditableLayer;
import editing.ProcessCallbackHolder;

/** Saving writes a real image file, named for the chosen format, and tells the layer where. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaveHelperTest {

    @Test
    public void cutoutIsWrittenToAFileAndTheLayerToldItsUri() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        final Uri[] saved = new Uri[1];
        ProcessCallbackHolder holder = new ProcessCallbackHolder();
        holder.editableLayer = new EditableLayer() {
            @Override
            public void onImageSaved(Uri uri) {
                saved[0] = uri;
            }

            @Override
            public void onSaveFailed() {
            }
        };
        ImageSaveHelper helper = new ImageSaveHelper(null);
        helper.setCompressFormat("PNG");

        String path = helper.saveCutout(context, System.currentTimeMillis(), image, "",
                new Handler(Looper.getMainLooper()), holder, Bitmap.CompressFormat.PNG);
        // saveCutout reports through the main Handler, so the callback runs only once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        File file = new File(path);
        assertTrue(path, file.getParent().endsWith("editorCutout") && file.getName().startsWith("cutout_"));
        assertTrue(path.endsWith(".png"));
        assertTrue(file.length() > 0);
        assertEquals(Uri.fromFile(file), saved[0]);
    }

    @Test
    public void aCutoutThatCannotBeWrittenIsReportedAsFailed() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        final boolean[] told = new boolean[2];
        ProcessCallbackHolder holder = new ProcessCallbackHolder();
        holder.editableLayer = new EditableLayer() {
            @Override
            public void onImageSaved(Uri uri) {
                told[0] = true;
            }

            @Override
            public void onSaveFailed() {
                told[1] = true;
            }
        };
        ImageSaveHelper helper = new ImageSaveHelper(null);
        helper.setCompressFormat("PNG");
        // Both calls share one timestamp, so the second save targets the same file name as the
        // first.
        long now = System.currentTimeMillis();
        Handler main = new Handler(Looper.getMainLooper());
        // A folder already holds the cutout's name, so the file cannot be opened for writing.
        File taken = new File(helper.saveCutout(context, now, image, "", main, new ProcessCallbackHolder(), Bitmap.CompressFormat.PNG));
        // This swaps the written file for an empty directory of the same name; both steps must
        // succeed or the setup is not what the assertions assume.
        assertTrue(taken.delete() && taken.mkdir());

        // The same name is now a directory, so opening it for writing fails and only onSaveFailed
        // may fire.
        helper.saveCutout(context, now, image, "", main, holder, Bitmap.CompressFormat.PNG);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse("a save that wrote nothing is not reported as saved", told[0]);
        assertTrue(told[1]);
    }

    @Test
    public void collagePathLiesInTheAlbumWithTheFormatsExtension() throws Exception {
        File album = new File(Files.createTempDirectory("album").toFile(), "Edited");
        // The album folder does not exist yet; building the path must create it, as the
        // isDirectory check shows.
        ImageSaveHelper helper = new ImageSaveHelper(album.getPath());
        helper.setCompressFormat("WEBP");

        String path = helper.buildCollageFilePath(System.currentTimeMillis());

        assertTrue(album.isDirectory());
        assertTrue(path, path.startsWith(album.getPath() + File.separator + "COLLAGE_") && path.endsWith(".webp"));
        // Choosing WEBP sets both the path's extension and the mime type the helper reports.
        assertEquals("image/webp", helper.getMimeType());
    }
}

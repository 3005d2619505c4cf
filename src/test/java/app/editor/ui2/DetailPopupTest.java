/*
 * Builds the popup from a bitmap, a uri and an optional file path, then reads its text views and
 * its brightness histogram. The first case gives a real file path and a 4×4 bitmap with one white
 * row, so 12 pixels fall at level 0 and 4 at level 255. The second gives only a content uri whose
 * stream the content resolver serves, and expects the camera model to be read from the EXIF in
 * that stream.
 */
package app.editor.ui2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The detail popup names the photo's file, size and path and counts its brightness levels. */
@RunWith(RobolectricTestRunner.class)
public class DetailPopupTest {

    @Test
    public void showsTheFileAndTheBrightnessCurveOfThePhoto() throws Exception {
        File file = new File(Files.createTempDirectory("photos").toFile(), "IMG_0001.jpg");
        // 2,048 bytes give 2048 / 1024 = 2.0 KB.
        Files.write(file.toPath(), new byte[2048]);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        for (int x = 0; x < 4; x++) {
            bitmap.setPixel(x, 0, Color.WHITE);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DetailPopup popup = new DetailPopup(activity, bitmap, Uri.fromFile(file), file.getPath());

        assertEquals("IMG_0001.jpg", popup.titleText.getText().toString());
        assertEquals("2.0 KB", popup.sizeText.getText().toString());
        assertEquals(file.getPath(), popup.pathText.getText().toString());
        assertEquals(12, popup.energyCurve.getCount(0));
        assertEquals(4, popup.energyCurve.getCount(255));
    }

    /**
     * Native graphics lets compress write a real JPEG that ExifInterface can open and rewrite.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheCameraOfAPhotoSharedWithoutAFilePath() throws Exception {
        File file = new File(Files.createTempDirectory("photos").toFile(), "shared.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MODEL, "Test Camera");
        // Rewrites the file with the model tag, so the stream served below carries it.
        exif.saveAttributes();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A content uri that no provider resolves to a file path; its bytes are the photo.
        Uri uri = Uri.parse("content://photos.example/shared/1");
        // The shadow resolver serves this uri's stream from the file, so the popup reads the EXIF
        // with no path.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });

        DetailPopup popup = new DetailPopup(activity, bitmap, uri, null);

        assertEquals(View.VISIBLE, popup.modelLayout.getVisibility());
        assertEquals("Test Camera", popup.modelText.getText().toString());
    }
}

package app.editor.ui2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The detail popup names the photo's file, size and path and counts its brightness levels. */
@RunWith(RobolectricTestRunner.class)
public class DetailPopupTest {

    @Test
    public void showsTheFileAndTheBrightnessCurveOfThePhoto() throws Exception {
        File file = new File(Files.createTempDirectory("photos").toFile(), "IMG_0001.jpg");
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
}

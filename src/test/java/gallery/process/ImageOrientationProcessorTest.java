/*
 * Checks that ImageOrientationProcessor stores a picture's size as it is seen once its EXIF
 * orientation is applied. A 64×48 JPEG tagged as turned 90 degrees is put in an in-memory Room
 * database, processed, and read back by id 7 with its width and height swapped.
 */
package gallery.process;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.ExifInterface;

import androidx.room.Room;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;

import data.dao.MediaDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery sync fills in the size of a picture that MediaStore left at zero, as the picture is seen. */
@RunWith(RobolectricTestRunner.class)
public class ImageOrientationProcessorTest {

    @Test
    public void aPhotoTakenSidewaysGetsItsSizeTurned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // In-memory, so each run starts empty. Main-thread queries are allowed because the DAO is
        // called straight from the test thread.
        AppMediaDatabase db = Room.inMemoryDatabaseBuilder(context, AppMediaDatabase.class)
                .allowMainThreadQueries().build();
        MediaDao dao = db.getMediaDao();
        File file = new File(context.getCacheDir(), "sideways.jpg");
        // The pixels are blank and unturned. Only the orientation tag written next marks the file
        // as sideways.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ImageItem photo = new ImageItem(7);
        photo.path = file.getPath();
        photo.setRotation(90);
        // The row has to exist before processing, because the asserts read it back through
        // getImage(7).
        dao.hideImages(Collections.singletonList(photo));

        new ImageOrientationProcessor(dao).process(Collections.singletonList(photo));

        // A 90-degree turn makes the 64-wide file a 48-wide picture, so the width takes the file's
        // height and the height takes its width.
        assertEquals(48, dao.getImage(7).width);
        assertEquals(64, dao.getImage(7).height);
        db.close();
    }
}

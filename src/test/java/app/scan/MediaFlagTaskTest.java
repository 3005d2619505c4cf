/*
 * Runs MediaFlagTask against a real in-memory Room database to set and then clear an image's
 * favourite flag. A dynamic proxy stands in for MediaRepository and records the items passed to
 * refreshThumbnails. After each run, the test reads the image back from the DAO and checks the
 * favourite list and the refreshed items.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;

import app.media.data.MediaRepository;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;

import data.dao.MediaDao;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favouriting media stores the flag in the gallery cache and refreshes the changed items. */
@RunWith(RobolectricTestRunner.class)
public class MediaFlagTaskTest {

    @Test
    @SuppressWarnings("unchecked")
    public void favouriteIsStoredAndTakenBack() {
        Context context = RuntimeEnvironment.getApplication();
        // In-memory, so nothing is left on disk, and main-thread queries are allowed because the
        // task is run directly on the test thread.
        AppMediaDatabase db = Room.inMemoryDatabaseBuilder(context, AppMediaDatabase.class)
                .allowMainThreadQueries().build();
        MediaDao dao = db.getMediaDao();
        ImageItem image = new ImageItem(3);
        image.path = "/sdcard/DCIM/Camera/a.jpg";
        // The image must exist in the table so that the task has a row to update.
        dao.insertImage(image);

        List<MediaItem> refreshed = new ArrayList<>();
        // Records the items given to refreshThumbnails and answers every call with null.
        MediaRepository repository = (MediaRepository) Proxy.newProxyInstance(
                MediaRepository.class.getClassLoader(), new Class<?>[]{MediaRepository.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("refreshThumbnails")) {
                        refreshed.addAll((List<MediaItem>) args[0]);
                    }
                    return null;
                });

        // run is called directly, so the flag is in the database when the next line reads it; the
        // true argument sets the favourite.
        new MediaFlagTask(dao, Collections.singletonList(image), true, repository, null).run();
        assertTrue(dao.getImage(3).favorite);
        assertEquals(1, dao.getFavoriteImages().size());
        // The one changed item is passed on for refresh.
        assertEquals(1, refreshed.size());

        // The image is read back from the DAO with its stored flag, and false clears it.
        new MediaFlagTask(dao, Collections.singletonList(dao.getImage(3)), false, repository, null).run();
        assertFalse(dao.getImage(3).favorite);
        assertEquals(0, dao.getFavoriteImages().size());
        db.close();
    }
}

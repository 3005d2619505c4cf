/*
 * Runs `VideoMediaProcessor` against an in-memory Room copy of the gallery database, with
 * `MediaMetadataRetriever` replaced by Robolectric's shadow. The first test syncs one video twice
 * and checks that the second pass updates the row's size while keeping favourite and latitude. The
 * second test registers a read failure for one path and metadata for another, then checks that the
 * failure does not stop the next video from being sized.
 */
package video.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import androidx.room.Room;

import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;

import data.dao.MediaDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The MediaStore sync of videos fills the gallery cache and keeps the user's flags on a change. */
@RunWith(RobolectricTestRunner.class)
public class VideoMediaProcessorTest {
    private AppMediaDatabase db;
    private MediaDao dao;

    @Before
    public void openDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // Main-thread queries are allowed because the tests call the DAO directly on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(context, AppMediaDatabase.class).allowMainThreadQueries().build();
        dao = db.getMediaDao();
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * Builds a row whose path and add date both come from the id, so rows with different ids never
     * collide. For example, id 5 gives /sdcard/Movies/v5.mp4 and date 1_600_000_000_005.
     */
    private static VideoItem video(int id, int size) {
        VideoItem item = new VideoItem(id);
        item.path = "/sdcard/Movies/v" + id + ".mp4";
        item.size = size;
        item.setDateAdded(1_600_000_000_000L + id);
        return item;
    }

    @Test
    public void firstSyncStoresTheRowsAndAChangedRowKeepsItsFavourite() {
        VideoMediaProcessor processor = new VideoMediaProcessor(dao, 0);
        processor.process(Collections.singletonList(video(5, 100)));
        assertEquals(1, dao.getAllVideos().size());

        VideoItem stored = dao.getVideo(5);
        stored.favorite = true;
        stored.latitude = 48.85;
        dao.deleteVideo(stored);

        // The same id synced again with size 200 leaves one row. The new size wins, and the
        // favourite and latitude set earlier survive.
        processor.process(Collections.singletonList(video(5, 200)));
        List<VideoItem> rows = dao.getAllVideos();
        assertEquals(1, rows.size());
        assertEquals(200, rows.get(0).size);
        assertTrue(rows.get(0).favorite);
        assertEquals(48.85, rows.get(0).latitude, 0.0);
    }

    @Test
    public void aVideoThatCannotBeReadLeavesTheNextOneSized() {
        VideoItem broken = video(1, 100);
        VideoItem clip = video(2, 100);
        dao.deleteVideos(Arrays.asList(broken, clip));
        // The shadow throws for the first video's path and returns rotation 0 and 1280×720 for the
        // second.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.path), new IllegalArgumentException());
        DataSource source = DataSource.toDataSource(clip.path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");

        // The failing video comes first in the list, so the width below proves processing went on
        // past it.
        new VideoMediaProcessor(dao, 1).process(Arrays.asList(broken, clip));

        assertEquals(1280, dao.getVideo(2).width);
    }
}

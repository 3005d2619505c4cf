/*
 * These tests check AlbumDataProcessor. The first builds image and video items by hand and groups
 * them by folder, backed by an in-memory Room database; it checks each album's counts, its cover
 * and its media. The second puts two photos in the trash through a DeviceMedia content resolver,
 * one expired and one not yet expired. It then reads the list the test names trash with
 * queryMediaByType.
 */
package gallery.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.room.Room;

import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;

import app.gallery.DeviceMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The albums list has one album per folder, with its counts, its newest item as cover and its media. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDataProcessorTest {

    /**
     * Fills only the fields used for grouping: bucket id and name, a path under the folder, and
     * the add date. The display name is the item's id.
     */
    private static <T extends MediaItem> T inFolder(T item, int bucketId, String folder, long date) {
        item.bucketId = bucketId;
        item.bucketName = folder;
        item.path = "/sdcard/" + folder + "/" + item.id;
        item.displayName = String.valueOf(item.id);
        item.setDateAdded(date);
        return item;
    }

    @Test
    public void groupsTheMediaByFolder() {
        Context context = RuntimeEnvironment.getApplication();
        // allowMainThreadQueries is needed because the test calls the DAO on the test's own
        // thread.
        AppMediaDatabase db = Room.inMemoryDatabaseBuilder(context, AppMediaDatabase.class)
                .allowMainThreadQueries().build();
        // The Camera folder (bucket 10) gets images 1 and 2 and video 4; the Download folder
        // (bucket 20) gets only image 3.
        ImageItem newest = inFolder(new ImageItem(1), 10, "Camera", 3000L);
        List<ImageItem> images = new ArrayList<>(Arrays.asList(
                newest, inFolder(new ImageItem(2), 10, "Camera", 1000L), inFolder(new ImageItem(3), 20, "Download", 2000L)));
        List<VideoItem> videos = new ArrayList<>(Arrays.asList(inFolder(new VideoItem(4), 10, "Camera", 500L)));

        AlbumDataProcessor processor = new AlbumDataProcessor(images, videos, db.getMediaDao(), context.getContentResolver());
        List<AlbumItem> albums = processor.getAlbumItems();

        assertEquals(2, albums.size());
        AlbumItem camera = albums.get(0);
        assertEquals("Camera", camera.getDisplayName());
        // The primary count is Camera's two images and the secondary count is its one video.
        assertEquals(2, camera.getPrimaryCount());
        assertEquals(1, camera.getSecondaryCount());
        // The cover is the item with the latest date, 3000, ahead of 1000 and the video's 500.
        assertSame(newest, camera.mediaItem);
        // The album's media joins both kinds: 2 images + 1 video = 3.
        assertEquals(3, processor.getAlbumMedia(camera).size());
        assertEquals(1, albums.get(1).getPrimaryCount());
        db.close();
    }

    @Test
    public void theTrashLeavesOutAPhotoWhoseExpiryHasPassed() throws Exception {
        DeviceMedia media = new DeviceMedia();
        // is_trashed and date_expires are MediaStore columns, and date_expires is in seconds since
        // the epoch, so the current time is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        // One photo expired an hour ago and the other expires in an hour.
        trash(media, media.photo("DCIM/Camera", "expired.jpg", 1000L), now - 3600);
        trash(media, media.photo("DCIM/Camera", "kept.jpg", 2000L), now + 3600);
        AppMediaDatabase db = Room.inMemoryDatabaseBuilder(media.app, AppMediaDatabase.class)
                .allowMainThreadQueries().build();

        List<MediaItem> trash = new AlbumDataProcessor(new ArrayList<>(), new ArrayList<>(), db.getMediaDao(),
                media.app.getContentResolver()).queryMediaByType(1);

        // Only the photo whose expiry is still ahead is listed.
        assertEquals(1, trash.size());
        assertEquals("kept.jpg", trash.get(0).displayName);
        db.close();
    }

    /**
     * Trashes a photo by updating its row through the content resolver, setting the trashed flag
     * and the given expiry in seconds.
     */
    private static void trash(DeviceMedia media, Uri photo, long expiresSeconds) {
        ContentValues values = new ContentValues();
        values.put("is_trashed", 1);
        values.put("date_expires", expiresSeconds);
        media.app.getContentResolver().update(photo, values, null, null);
    }
}

package com.fenvaro.photos.gallery.ui.libhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import album.ui.AlbumFragment;
import app.gallery.DeviceMedia;
import app.gallery.album.AlbumAdapter2;
import app.gallery.dialog.MediaGridAdapter;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The gallery home as the launcher opens it: the Photos tab, the Albums tab and an opened album. */
@RunWith(RobolectricTestRunner.class)
public class LibHomeActivityTest {

    private static List<MediaItem> media(MediaGridAdapter adapter) {
        List<MediaItem> items = new ArrayList<>();
        for (Object item : adapter.getCurrentMedia()) {
            if (item instanceof MediaItem) items.add((MediaItem) item);
        }
        return items;
    }

    @Test
    public void photosTabShowsTheDeviceMediaNewestFirst() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "old.jpg", 1_600_000_000_000L);
        media.photo("DCIM/Camera", "new.jpg", 1_700_000_000_000L);
        media.video("Movies", "clip.mp4", 1_650_000_000_000L);

        LibHomeActivity activity = DeviceMedia.openHome();

        List<MediaItem> shown = media(activity.homeFragment.photosFragment.getMediaAdapter());
        assertEquals(3, shown.size());
        assertEquals("new.jpg", shown.get(0).displayName);
        assertEquals("clip.mp4", shown.get(1).displayName);
        assertEquals("old.jpg", shown.get(2).displayName);
    }

    @Test
    public void albumsTabListsTheFoldersAndOpensOne() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "a.jpg", 1_600_000_000_000L);
        media.photo("DCIM/Camera", "b.jpg", 1_600_000_100_000L);
        media.photo("Download", "c.jpg", 1_600_000_200_000L);

        LibHomeActivity activity = DeviceMedia.openHome();
        activity.homeFragment.getViewPager().setCurrentItem(1, false);
        DeviceMedia.settle();

        View albumsView = activity.homeFragment.albumFragment.getView();
        RecyclerView albums = albumsView.findViewById(R.id.cgallery_album_recycler_view);
        AlbumAdapter2 adapter = (AlbumAdapter2) albums.getAdapter();
        int camera = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AlbumItem item = adapter.getItem(i);
            if (item != null && "Camera".equals(item.getDisplayName())) camera = i;
        }
        assertTrue("the Camera folder is an album", camera >= 0);
        DeviceMedia.tapTile(albums, camera);

        AlbumFragment album = (AlbumFragment) activity.getSupportFragmentManager().findFragmentByTag("AlbumFragment");
        assertNotNull(album);
        assertEquals(2, media(album.getMediaAdapter()).size());
        // Opened over the albums list, the album hides it and takes the taps.
        assertEquals(0xFF, ((android.graphics.drawable.ColorDrawable) album.getView().getBackground()).getAlpha());
        assertTrue(album.getView().isClickable());
    }
}

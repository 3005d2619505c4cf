/*
 * Opens the standalone albums screen over a device with one photo in Pictures/Trips and checks its
 * adapter: Trips is listed, and select all picks the folders but not the recycle bin tile.
 * albumsWithTrips makes the media, builds the activity and returns its AlbumFragment2 by tag.
 */
package com.fenvaro.photos.gallery.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import album.ui.AlbumFragment2;
import app.gallery.DeviceMedia;
import app.gallery.album.AlbumAdapter2;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The albums screen on its own lists the device's folders. */
@RunWith(RobolectricTestRunner.class)
public class CGalleryAlbumActivityTest {

    @Test
    public void listsTheFolders() throws Exception {
        AlbumFragment2 albums = albumsWithTrips();
        AlbumAdapter2 adapter = (AlbumAdapter2) albums.getView().<RecyclerView>findViewById(R.id.cgallery_album_recycler_view).getAdapter();
        boolean trips = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Null items are skipped before the name is read.
            AlbumItem item = adapter.getItem(i);
            trips |= item != null && "Trips".equals(item.getDisplayName());
        }
        assertTrue(trips);
    }

    @Test
    public void selectAllLeavesTheRecycleBinOut() throws Exception {
        AlbumFragment2 albums = albumsWithTrips();
        AlbumAdapter2 adapter = (AlbumAdapter2) albums.getView().<RecyclerView>findViewById(R.id.cgallery_album_recycler_view).getAdapter();
        boolean bin = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AlbumItem item = adapter.getItem(i);
            // Album type 4 is the tile the assertion below names as the recycle bin.
            bin |= item != null && item.getAlbumType() == 4;
        }
        assertTrue("the recycle bin tile is listed", bin);

        // selectAll is called on the fragment, and the selection is read back from the adapter.
        albums.selectAll();
        boolean trips = false;
        for (AlbumItem item : adapter.getSelectedItems()) {
            assertFalse("the recycle bin tile is selected", item.getAlbumType() == 4);
            trips |= "Trips".equals(item.getDisplayName());
        }
        assertTrue(trips);
    }

    /** The albums screen opened on a device with one photo in Pictures/Trips. */
    private static AlbumFragment2 albumsWithTrips() throws Exception {
        // One photo is enough to make Pictures/Trips a folder.
        new DeviceMedia().photo("Pictures/Trips", "beach.jpg", 1_700_000_000_000L);
        CGalleryAlbumActivity activity = Robolectric.buildActivity(CGalleryAlbumActivity.class).setup().get();
        DeviceMedia.settle();
        // Looked up by the tag AlbumFragment2, so the activity has to add it under that tag.
        return (AlbumFragment2) activity.getSupportFragmentManager().findFragmentByTag("AlbumFragment2");
    }
}

/*
 * Builds the simple-mode activity over two device photos and counts the photos fragment's media
 * items, expecting exactly those two. It then fires the album menu action and checks that the
 * albums fragment exists and is the one now filling the container.
 */
package com.fenvaro.photos.gallery.ui.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import album.ui.AlbumFragment2;
import app.gallery.DeviceMedia;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The simple gallery: it opens on the photos, and its menu switches to the albums. */
@RunWith(RobolectricTestRunner.class)
public class SimpleModeActivityTest {

    @Test
    public void showsThePhotosAndSwitchesToTheAlbums() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "a.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "b.jpg", 1_600_000_000_000L);
        SimpleModeActivity activity = Robolectric.buildActivity(SimpleModeActivity.class).setup().get();
        DeviceMedia.settle();

        int shown = 0;
        // The adapter's list can hold objects other than MediaItem, so only MediaItem entries are
        // counted; two photos give shown == 2.
        for (Object item : activity.getPhotosFragment().getMediaAdapter().getCurrentMedia()) {
            if (item instanceof MediaItem) shown++;
        }
        assertEquals(2, shown);

        activity.toolbar.getMenu().performIdentifierAction(R.id.cgallery_action_album, 0);
        DeviceMedia.settle();
        assertNotNull(activity.getAlbumsFragment());
        // This compares against the fragment now in the container, so an albums fragment that was
        // created but never swapped in fails here.
        assertEquals(activity.getAlbumsFragment(), activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }
}

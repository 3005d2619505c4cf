/*
 * Opens the full-screen viewer from the home screen's Photos tab through DeviceMedia.openViewer
 * and checks what it shows: the tapped photo, the next one after a swipe, and its top bar.
 */
package com.fenvaro.photos.gallery.common.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.detail.GalleryDetailFragment;
import app.gallery.DeviceMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The full-screen viewer as a tap in the Photos tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailActivityTest {

    @Test
    public void opensTheTappedPhotoAndSwipesToTheNext() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "first.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "second.jpg", 1_600_000_000_000L);

        // Grid position 1 opens first.jpg, the newer of the two photos.
        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);

        assertEquals(2, detail.mMediaList.size());
        assertEquals("first.jpg", detail.getCurrentItem().displayName);
        // Switched without animation and then settled, so getCurrentItem reflects the swipe.
        detail.mViewPager.setCurrentItem(1, false);
        DeviceMedia.settle();
        assertEquals("second.jpg", detail.getCurrentItem().displayName);
    }

    @Test
    public void showsItsTopBarAsItOpens() throws Exception {
        new DeviceMedia().photo("DCIM/Camera", "first.jpg", 1_700_000_000_000L);

        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);

        assertTrue(detail.getView().findViewById(R.id.cgallery_detail_toolbar).isShown());
    }
}

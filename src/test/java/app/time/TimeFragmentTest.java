package app.time;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import app.gallery.DeviceMedia;
import app.gallery2.GalleryHomeFragment;
import app.media.model.TimeItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gallery home's Memory tab: the media of the last days come back as a memory. */
@RunWith(RobolectricTestRunner.class)
public class TimeFragmentTest {

    @Test
    public void memoriesHoldTheDeviceMedia() throws Exception {
        DeviceMedia media = new DeviceMedia();
        long now = System.currentTimeMillis();
        media.photo("DCIM/Camera", "spring.jpg", now - 3 * 86_400_000L);
        media.photo("DCIM/Camera", "summer.jpg", now - 86_400_000L);
        GalleryHomeActivity home = Robolectric.buildActivity(GalleryHomeActivity.class).setup().get();
        DeviceMedia.settle();
        GalleryHomeFragment gallery = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryHomeFragment) gallery = (GalleryHomeFragment) fragment;
        }
        gallery.viewPager().setCurrentItem(2, false);
        DeviceMedia.settle();
        TimeFragment memories = null;
        for (Fragment fragment : gallery.getChildFragmentManager().getFragments()) {
            if (fragment instanceof TimeFragment) memories = (TimeFragment) fragment;
        }

        assertFalse(memories.getTimeItems().isEmpty());
        boolean found = false;
        for (TimeItem item : memories.getTimeItems()) {
            for (MediaItem mediaItem : item.getData()) found |= "summer.jpg".equals(mediaItem.displayName);
            for (java.util.List<MediaItem> group : item.getMultipleData()) {
                for (MediaItem mediaItem : group) found |= "summer.jpg".equals(mediaItem.displayName);
            }
        }
        assertTrue("a memory holds the photo", found);
    }
}

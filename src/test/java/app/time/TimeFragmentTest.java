/*
 * Checks the Memory page of the gallery home. memoriesPage lets the home load, finds
 * GalleryHomeFragment among the activity's fragments, turns its pager to page 2 and returns the
 * TimeFragment among the pager's child fragments. The first test expects a recent photo in some
 * memory, searching both the single and the grouped lists of each TimeItem. The second opens a
 * memory tile and expects back to empty the child container.
 */
package app.time;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DeviceMedia;
import app.gallery2.GalleryHomeFragment;
import app.media.model.TimeItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.ui.GalleryHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The gallery home's Memory tab: the media of the last days come back as a memory. */
@RunWith(RobolectricTestRunner.class)
public class TimeFragmentTest {

    @Test
    public void memoriesHoldTheDeviceMedia() throws Exception {
        DeviceMedia media = new DeviceMedia();
        long now = System.currentTimeMillis();
        // The photos are three days and one day old (86,400,000 ms is one day), so they stay
        // recent whenever the test runs.
        media.photo("DCIM/Camera", "spring.jpg", now - 3 * 86_400_000L);
        media.photo("DCIM/Camera", "summer.jpg", now - 86_400_000L);
        GalleryHomeActivity home = Robolectric.buildActivity(GalleryHomeActivity.class).setup().get();
        TimeFragment memories = memoriesPage(home);

        assertFalse(memories.getTimeItems().isEmpty());
        boolean found = false;
        for (TimeItem item : memories.getTimeItems()) {
            // found is built with |=, so a match in either list of any item makes it true.
            for (MediaItem mediaItem : item.getData()) found |= "summer.jpg".equals(mediaItem.displayName);
            for (java.util.List<MediaItem> group : item.getMultipleData()) {
                for (MediaItem mediaItem : group) found |= "summer.jpg".equals(mediaItem.displayName);
            }
        }
        assertTrue("a memory holds the photo", found);
    }

    @Test
    public void backClosesAMemoryOpenedFromTheList() throws Exception {
        new DeviceMedia().photo("DCIM/Camera", "summer.jpg", System.currentTimeMillis() - 86_400_000L);
        GalleryHomeActivity home = Robolectric.buildActivity(GalleryHomeActivity.class).setup().get();
        TimeFragment memories = memoriesPage(home);
        RecyclerView list = memories.getTimeRecyclerView();
        // The list is laid out so view holders exist, since findViewHolderForAdapterPosition gives
        // null for a position with no view.
        DeviceMedia.layOut(list);
        View tile = null;
        for (int i = 0; i < list.getAdapter().getItemCount() && tile == null; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Only TimeItemViewHolder rows are memory tiles; the loop stops at the first one, and
            // tile stays null if there is none, which fails at the click.
            if (holder instanceof TimeAdapter.TimeItemViewHolder) tile = holder.itemView.findViewById(R.id.view_switcher);
        }
        tile.performClick();
        DeviceMedia.settle();
        // The opened memory is expected in the child container, which the back press then has to
        // empty.
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.child_fragment_container));

        home.onBackPressed();
        DeviceMedia.settle();

        assertNull("Back closes the memory", home.getSupportFragmentManager().findFragmentById(R.id.child_fragment_container));
    }

    /** The gallery home's memories page, turned to after the home has loaded. */
    private static TimeFragment memoriesPage(GalleryHomeActivity home) throws Exception {
        DeviceMedia.settle();
        GalleryHomeFragment gallery = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The last match is kept; if there is none, gallery stays null and the pager call
            // throws.
            if (fragment instanceof GalleryHomeFragment) gallery = (GalleryHomeFragment) fragment;
        }
        // Index 2 is the memory page; false moves there without smooth scrolling.
        gallery.viewPager().setCurrentItem(2, false);
        DeviceMedia.settle();
        TimeFragment memories = null;
        for (Fragment fragment : gallery.getChildFragmentManager().getFragments()) {
            if (fragment instanceof TimeFragment) memories = (TimeFragment) fragment;
        }
        return memories;
    }
}

/*
 * Follows a photo through the private album from end to end on a simulated device. The photo moves
 * from the viewer's bottom bar into the private album after a confirm dialog and two PIN entries.
 * The private album is then opened from the Albums tab with the same PIN, and its fragment must
 * show only that photo, stored at its private path. A repository rebuilt after a MediaStore rescan
 * must leave it out. enterPin is the shared helper that fills the PIN screen that is showing, and
 * DeviceMedia.settle runs the pending work after each step.
 */
package app.gallery.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.GalleryDetailFragment;
import app.gallery.DeviceMedia;
import app.gallery.album.AlbumAdapter2;
import com.fenvaro.photos.gallery.common.widget.BottomControlBar;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import com.fenvaro.pinview.fragment.InputLayout;
import com.fenvaro.pinview.fragment.PinFragment;
import devicemedia.MediaStoreProvider;
import gallery.repository.GalleryRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The private album: the viewer moves a photo in behind a new PIN, the Albums tab opens it with that PIN, and after a
 * restart the photo is not among the others.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateAlbumFragmentTest {

    /**
     * Fills the first PinFragment found in the given manager with the PIN and settles, so the
     * fragment's reaction to the input runs before the caller goes on. If no PIN screen is
     * showing, it fails the test.
     */
    private static void enterPin(FragmentManager fragments, String pin) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof PinFragment) {
                // The PIN goes into the EditText held by the screen's InputLayout, the same field
                // that typing would fill.
                EditText input = fragment.getView().<InputLayout>findViewById(R.id.pin_input).input;
                input.setText(pin);
                DeviceMedia.settle();
                return;
            }
        }
        throw new AssertionError("no PIN screen");
    }

    @Test
    public void movesAPhotoInAndShowsItOnlyBehindThePin() throws Exception {
        DeviceMedia media = new DeviceMedia();
        // Two photos in the same folder with different times, so the viewer and the lists hold
        // more than one item.
        media.photo("DCIM/Camera", "secret.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "other.jpg", 1_600_000_000_000L);
        LibHomeActivity home = DeviceMedia.openHome();
        GalleryDetailFragment detail = DeviceMedia.openViewer(home, 1);

        detail.getView().<BottomControlBar>findViewById(R.id.cgallery_detail_bottom)
                .onMenuItemClick(new RoboMenuItem(R.id.cgallery_detail_action_move2Private));
        // The move asks for confirmation first; confirming leads on to the PIN screens.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        DeviceMedia.settle();
        FragmentManager viewerFragments = detail.requireActivity().getSupportFragmentManager();
        // The new PIN is typed twice; each call fills whichever PIN screen is showing at that
        // moment.
        enterPin(viewerFragments, "1234");
        enterPin(viewerFragments, "1234");
        // The system asked the user, who let the app delete the original.
        detail.onActivityResult(9, Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();

        // The original is gone from shared storage, and the viewer's list has shrunk from two
        // items to one.
        assertFalse(new File(media.root, "DCIM/Camera/secret.jpg").exists());
        assertEquals(1, detail.mMediaList.size());

        // Page 1 of the home pager is the Albums tab, and settling lets it load its albums.
        home.homeFragment.getViewPager().setCurrentItem(1, false);
        DeviceMedia.settle();
        RecyclerView albums = home.homeFragment.albumFragment.getView().findViewById(R.id.cgallery_album_recycler_view);
        AlbumAdapter2 adapter = (AlbumAdapter2) albums.getAdapter();
        int privacy = 0;
        while (adapter.getItem(privacy).getAlbumType() != 8) privacy++;
        DeviceMedia.tapTile(albums, privacy);
        // Opening the private album from the home asks for the PIN set earlier in the viewer.
        enterPin(home.getSupportFragmentManager(), "1234");

        PrivateAlbumFragment album = (PrivateAlbumFragment) home.getSupportFragmentManager()
                .findFragmentByTag("PrivateAlbumFragment");
        List<MediaItem> shown = new ArrayList<>();
        // Only MediaItem entries are counted, because the adapter's current list may hold other
        // objects besides media.
        for (Object item : album.getMediaAdapter().getCurrentMedia()) {
            if (item instanceof MediaItem) shown.add((MediaItem) item);
        }
        assertEquals(1, shown.size());
        assertEquals("secret.jpg", shown.get(0).displayName);
        // The photo now lives at its private path.
        assertTrue(new File(shown.get(0).privatePath).exists());

        // After a restart the device's MediaStore scans the storage again, and leaves the album's folder out.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Clearing the repository singleton makes the next openHome build a new one, which reads
        // media from the rescanned store instead of a cache.
        GalleryRepository.Companion.setInstance(null);
        DeviceMedia.openHome();
        // Only the other photo is left in the repository's media.
        assertEquals(1, GalleryRepository.Companion.getInstance(media.app).getDelegate().getCurrentMedia().size());
    }
}

/*
 * Drives a Robolectric-launched LibHomeActivity from its Albums tab into the AlbumFragment3 screen
 * and exercises that screen with real view clicks: selecting and renaming an album, and leaving
 * select mode with back. Each test first calls openMoreAlbums to seed the media and reach the
 * screen. DeviceMedia.settle follows each action so that queued work finishes before the next step
 * reads the views.
 */
package album.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DeviceMedia;
import app.gallery.album.AlbumAdapter2;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import videoeditor.trimmer.videoeffects.glitch.R;

/** "More albums", as the Albums tab's overflow tile opens it: its albums are selected and renamed. */
@RunWith(RobolectricTestRunner.class)
public class AlbumFragment3Test {

    /** Seven folders: more than the Albums tab shows, so it ends with the "more albums" tile. */
    static AlbumFragment3 openMoreAlbums(DeviceMedia media) throws Exception {
        // Each of the seven folders gets one photo, with timestamps one second apart, so their
        // order is fixed.
        for (int i = 0; i < 7; i++) {
            media.photo("Pictures/Album" + i, "photo" + i + ".jpg", 1_700_000_000_000L - i * 1000L);
        }
        LibHomeActivity home = DeviceMedia.openHome();
        // Page 1 of the home pager holds the album recycler; settling lets it load before it is
        // read.
        home.homeFragment.getViewPager().setCurrentItem(1, false);
        DeviceMedia.settle();
        RecyclerView albums = home.homeFragment.albumFragment.getView().findViewById(R.id.cgallery_album_recycler_view);
        AlbumAdapter2 adapter = (AlbumAdapter2) albums.getAdapter();
        // Scans to the first tile whose album type is 5 and taps it; the screen it opens is then
        // found by its fragment tag.
        int more = 0;
        while (adapter.getItem(more).getAlbumType() != 5) more++;
        DeviceMedia.tapTile(albums, more);
        return (AlbumFragment3) home.getSupportFragmentManager().findFragmentByTag("AlbumFragment3");
    }

    @Test
    public void renameGivesTheAlbumItsNewName() throws Exception {
        DeviceMedia media = new DeviceMedia();
        AlbumFragment3 more = openMoreAlbums(media);
        RecyclerView grid = more.getView().findViewById(R.id.cgallery_album_recycler_view);
        DeviceMedia.layOut(grid);
        // A long click enters select mode with the first album selected, and its name is kept for
        // the final check.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        String name = more.mAlbumAdapter.getSelectedItems().get(0).getDisplayName();

        more.getView().findViewById(R.id.cgallery_selected_bottom_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cgallery_dialog_rename_edit)).setText("Renamed");
        dialog.findViewById(R.id.cgallery_input_name_confirm).performClick();
        DeviceMedia.settle();
        // The system asked the user, who let the app write the album's photos.
        more.onActivityResult(2185, Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();

        // Each album holds one photo, so the renamed folder must list exactly one file, and the
        // old folder must be gone or empty.
        assertTrue(new File(media.root, "Pictures/Renamed").list().length == 1);
        assertFalse(new File(media.root, "Pictures/" + name).exists() && new File(media.root, "Pictures/" + name).list().length > 0);
    }

    @Test
    public void backLeavesSelectModeAfterAnOpenedAlbumWasClosed() throws Exception {
        AlbumFragment3 more = openMoreAlbums(new DeviceMedia());
        LibHomeActivity home = (LibHomeActivity) more.requireActivity();
        RecyclerView grid = more.getView().findViewById(R.id.cgallery_album_recycler_view);
        // An album is opened and then closed with back first, so the later back press is checked
        // after a child screen has been popped.
        DeviceMedia.tapTile(grid, 0);
        home.getOnBackPressedDispatcher().onBackPressed();
        DeviceMedia.settle();

        DeviceMedia.layOut(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        home.getOnBackPressedDispatcher().onBackPressed();
        DeviceMedia.settle();

        // The second back press must only leave select mode; the fragment stays added.
        assertFalse(more.mAlbumAdapter.getSelectMode());
        assertTrue(more.isAdded());
    }
}

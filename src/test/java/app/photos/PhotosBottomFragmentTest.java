/*
 * Exercises the Photos tab's select mode against a simulated device built with DeviceMedia. A long
 * press on a grid tile starts select mode and shows the select bar. The bar's favourite button
 * stores the flag in the repository's cache. Its move-to-album action runs through the picker
 * activity and a system write grant, and ends with the file in the picked folder. A last test
 * checks that the photos fragment, given the contain-bottom argument, ends its grid with a bottom
 * row.
 */
package app.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DeviceMedia;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import gallery.repository.GalleryRepository;

import java.io.File;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import app.dialog2.MediaPickerFragment;
import com.fenvaro.photos.gallery.common.ui.picker.CGalleryPickerActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The Photos tab's select mode: a long press selects a photo and the select bar acts on the selection. */
@RunWith(RobolectricTestRunner.class)
public class PhotosBottomFragmentTest {

    @Test
    public void longPressSelectsAndTheSelectBarFavourites() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "liked.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "other.jpg", 1_600_000_000_000L);
        LibHomeActivity home = DeviceMedia.openHome();
        PhotosBottomFragment photos = home.homeFragment.photosFragment;
        RecyclerView grid = photos.getView().findViewById(R.id.recycler_view);
        // The grid is laid out by hand so that findViewHolderForAdapterPosition finds a holder at
        // position 1.
        DeviceMedia.layOut(grid);

        // Long-pressing the tile at position 1 enters select mode and selects that photo,
        // liked.jpg, as the favourite check below shows.
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        DeviceMedia.settle();
        assertTrue(photos.isSelectModeActive());
        // Select mode shows the select layout in the activity as well as the select bar in the
        // fragment.
        assertEquals(View.VISIBLE, home.findViewById(R.id.select_layout).getVisibility());
        View selectBar = photos.getView().findViewById(R.id.selected_controller_view);
        assertEquals(View.VISIBLE, selectBar.getVisibility());

        selectBar.findViewById(R.id.cgallery_selected_bottom_favorite).performClick();
        DeviceMedia.settle();

        // The favourite is read back from the repository's cache DAO, so the click must have
        // reached storage, not only the view.
        List<ImageItem> favourites = GalleryRepository.Companion.getInstance(media.app).getCacheDao().getFavoriteImages();
        assertEquals(1, favourites.size());
        assertEquals("liked.jpg", favourites.get(0).displayName);
    }

    @Test
    public void moveToAnAlbumPutsThePhotoInThePickedFolder() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "moved.jpg", 1_700_000_000_000L);
        // The second photo lies in Pictures/Trips, so a Trips album exists for the picker to
        // offer.
        media.photo("Pictures/Trips", "other.jpg", 1_600_000_000_000L);
        LibHomeActivity home = DeviceMedia.openHome();
        PhotosBottomFragment photos = home.homeFragment.photosFragment;
        RecyclerView grid = photos.getView().findViewById(R.id.recycler_view);
        DeviceMedia.layOut(grid);
        grid.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        DeviceMedia.settle();

        // The select bar's "more" menu, as its popup hands the tapped item on.
        View more = photos.getView().findViewById(R.id.cgallery_selected_botttom_more);
        // The listener is called directly with the move-to-album item, as the popup would pass it
        // on.
        new app.gallery.dialog.AlbumMenuItemClickListener(photos, home, more)
                .onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.cgallery_action_move2Album));
        // The move starts the picker for a result; its intent is captured to build the picker
        // activity and later to match the result.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        CGalleryPickerActivity picker = Robolectric.buildActivity(CGalleryPickerActivity.class, request.intent).setup().get();
        DeviceMedia.settle();
        MediaPickerFragment albums = (MediaPickerFragment) picker.getSupportFragmentManager()
                .findFragmentByTag(MediaPickerFragment.class.getSimpleName());
        int trips = 0;
        while (!"Trips".equals(albums.getAlbumItems().get(trips).getDisplayName())) trips++;
        DeviceMedia.tapTile(albums.getView().findViewById(R.id.rv_media_list), trips);
        // Hands the picker's result code and intent back to the home, as the system would after
        // the picker finishes.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        DeviceMedia.settle();
        // The system asked the user, who let the app write the photo.
        photos.onActivityResult(19, Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();

        // The file now sits in the picked folder, and the original path is gone.
        assertTrue(new File(media.root, "Pictures/Trips/moved.jpg").exists());
        assertFalse(new File(media.root, "DCIM/Camera/moved.jpg").exists());
    }

    @Test
    public void theBottomRowFollowsThePhotosWhenAsked() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "only.jpg", 1_700_000_000_000L);
        LibHomeActivity home = DeviceMedia.openHome();
        // A new fragment, not the one in the home, so it can be given the contain-bottom argument
        // before it is added.
        PhotosBottomFragment photos = new PhotosBottomFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("args-photos-contain-bottom", true);
        photos.setArguments(args);
        // commitNow adds the fragment at once, so its view exists when the grid is looked up.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, photos).commitNow();
        DeviceMedia.settle();
        RecyclerView grid = photos.getView().findViewById(R.id.recycler_view);
        DeviceMedia.layOut(grid);

        int last = grid.getAdapter().getItemCount() - 1;
        // The last adapter position holds the bottom row's holder after the photo items.
        assertTrue(grid.findViewHolderForAdapterPosition(last) instanceof BottomAdapter.BottomViewHolder);
    }
}

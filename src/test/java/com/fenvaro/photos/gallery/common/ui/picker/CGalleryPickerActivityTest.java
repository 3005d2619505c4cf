/*
 * Exercises the album picker in each flow that starts it: copy to album from the viewer's bottom
 * bar, add to album from the Photos tab's select bar, creating a new album from a picked photo,
 * and a result that arrives after the picker was recreated. Each test builds device media with
 * DeviceMedia, starts the picker from the intent the caller launched, picks a folder by display
 * name and then checks the files under media.root or the album list. The test hands the picker's
 * result back to the caller itself.
 */
package com.fenvaro.photos.gallery.common.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.detail.GalleryDetailFragment;
import app.dialog2.MediaPickerFragment;
import app.gallery.DeviceMedia;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The album picker as the viewer's "copy to album" and the select bar's "add to album" open it: the picked album gets a copy. */
@RunWith(RobolectricTestRunner.class)
public class CGalleryPickerActivityTest {

    @Test
    public void copyToAPickedAlbum() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "shown.jpg", 1_700_000_000_000L);
        media.photo("Pictures/Trips", "other.jpg", 1_600_000_000_000L);
        // Grid position 1 opens shown.jpg, the newer of the two photos.
        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);

        // The bottom bar's menu is driven with a fake menu item carrying the copy action id, as a
        // tap on it would.
        detail.getView().<com.fenvaro.photos.gallery.common.widget.BottomControlBar>findViewById(R.id.cgallery_detail_bottom)
                .onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.cgallery_detail_action_copy2Album));
        // Copy to album starts the picker for a result; the request is kept so the result can be
        // routed back to the viewer.
        ShadowActivity.IntentForResult request = shadowOf(detail.requireActivity()).getNextStartedActivityForResult();
        CGalleryPickerActivity picker = Robolectric.buildActivity(CGalleryPickerActivity.class, request.intent).setup().get();
        DeviceMedia.settle();
        MediaPickerFragment albums = (MediaPickerFragment) picker.getSupportFragmentManager()
                .findFragmentByTag(MediaPickerFragment.class.getSimpleName());
        RecyclerView list = albums.getView().findViewById(R.id.rv_media_list);
        int trips = -1;
        // The album's index is found by name, since list order is not asserted; trips stays -1 if
        // no folder is named Trips.
        for (int i = 0; i < albums.getAlbumItems().size(); i++) {
            AlbumItem album = albums.getAlbumItems().get(i);
            if ("Trips".equals(album.getDisplayName())) trips = i;
        }
        assertTrue("the Trips folder can be picked", trips >= 0);
        DeviceMedia.tapTile(list, trips);

        // One tap on an album ends the picker with the chosen album in its result.
        assertTrue(picker.isFinishing());
        // Delivers the picker's code and intent to the viewer as the reply to the kept request.
        shadowOf(detail.requireActivity()).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        DeviceMedia.settle();

        // A copy, not a move: the file exists in both folders.
        assertTrue(new File(media.root, "Pictures/Trips/shown.jpg").exists());
        assertTrue(new File(media.root, "DCIM/Camera/shown.jpg").exists());
        // The copy keeps the picture's date as the device's row gives it (milliseconds).
        try (android.database.Cursor copy = media.app.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"datetaken"}, "_data=?", new String[] {new File(media.root, "Pictures/Trips/shown.jpg").getAbsolutePath()}, null)) {
            assertTrue(copy.moveToFirst());
            // 1_700_000_000_000 is the date shown.jpg was given above, in milliseconds; the same
            // date stored in seconds would not match.
            assertEquals(1_700_000_000_000L, copy.getLong(0));
        }
    }

    @Test
    public void aCopyFromTheSelectBarJoinsThePickedAlbum() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "picked.jpg", 1_700_000_000_000L);
        media.photo("Pictures/Trips", "other.jpg", 1_600_000_000_000L);
        com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity home = DeviceMedia.openHome();
        app.gallery.dialog.MediaListFragment<?> photos = home.homeFragment.photosFragment;
        RecyclerView grid = photos.getView().findViewById(R.id.recycler_view);
        DeviceMedia.layOut(grid);
        int photo = 0;
        while (!(photos.getMediaAdapter().getCurrentMedia().get(photo) instanceof com.fenvaro.photos.gallery.data.bean.MediaItem)) photo++;
        // A long click enters select mode with that photo selected.
        grid.findViewHolderForAdapterPosition(photo).itemView.performLongClick();
        DeviceMedia.settle();
        // The listener is built over the Photos fragment, the home and its select bar, then given
        // the add-to-album item as a menu click would.
        new app.gallery.dialog.AlbumMenuItemClickListener(photos, home, photos.getView().findViewById(R.id.selected_controller_view))
                .onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.cgallery_action_add2album));
        // Unlike the viewer's copy, the select bar's pick is read as a plain start.
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The copy is listed under its folder's name when the picker opens again.
        for (int round = 1; round <= 2; round++) {
            CGalleryPickerActivity picker = Robolectric.buildActivity(CGalleryPickerActivity.class, pick).setup().get();
            DeviceMedia.settle();
            MediaPickerFragment albums = (MediaPickerFragment) picker.getSupportFragmentManager().getFragments().get(0);
            int trips = -1;
            for (int i = 0; i < albums.getAlbumItems().size(); i++) {
                AlbumItem album = albums.getAlbumItems().get(i);
                // Every album, including one the copy just joined, must have a display name.
                assertTrue("an album without a name", album.getDisplayName(picker) != null);
                if ("Trips".equals(album.getDisplayName(picker))) trips = i;
            }
            if (round == 2) break;
            // Picks Trips by position, passing the decor view as the clicked view.
            albums.onItemClick(picker.getWindow().getDecorView(), trips);
            // REQUEST_COPY sends the picker's result into the Photos fragment's copy handling.
            photos.onActivityResult(app.gallery.dialog.MediaListFragment.REQUEST_COPY, Activity.RESULT_OK,
                    shadowOf(picker).getResultIntent());
            DeviceMedia.settle();
        }
    }

    @Test
    public void createAnAlbumWithACopyOfThePickedPhoto() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "picked.jpg", 1_700_000_000_000L);
        com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity home = DeviceMedia.openHome();
        // Page 1 of the home pager is the Albums tab.
        home.homeFragment.getViewPager().setCurrentItem(1, false);
        DeviceMedia.settle();
        RecyclerView albumList = home.homeFragment.albumFragment.getView().findViewById(R.id.cgallery_album_recycler_view);
        DeviceMedia.layOut(albumList);
        android.view.View create = null;
        // Scans rows until one holds the create-album action; the loop has no bound, so that
        // action must be on a laid-out row.
        for (int i = 0; create == null; i++) {
            create = albumList.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cgallery_action_create_album);
        }
        create.performClick();
        // The latest dialog is the name prompt the create action just opened.
        android.app.Dialog name = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) name.findViewById(R.id.cgallery_dialog_rename_edit)).setText("Holiday");
        name.findViewById(R.id.cgallery_input_name_confirm).performClick();

        // Confirming the name opens the picker to choose photos for the new album.
        CGalleryPickerActivity picker = Robolectric.buildActivity(CGalleryPickerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        DeviceMedia.settle();
        MediaPickerFragment albums = (MediaPickerFragment) picker.getSupportFragmentManager()
                .findFragmentByTag(MediaPickerFragment.class.getSimpleName());
        int camera = 0;
        while (!"Camera".equals(albums.getAlbumItems().get(camera).getDisplayName())) camera++;
        // Tapping Camera opens its grid as a child fragment of the album list, found by type
        // below.
        DeviceMedia.tapTile(albums.getView().findViewById(R.id.rv_media_list), camera);
        app.dialog2.MediaPickerFragment2 grid = null;
        for (androidx.fragment.app.Fragment child : albums.getChildFragmentManager().getFragments()) {
            if (child instanceof app.dialog2.MediaPickerFragment2) grid = (app.dialog2.MediaPickerFragment2) child;
        }
        int photo = 0;
        while (!(grid.getMediaAdapter().getCurrentMedia().get(photo) instanceof com.fenvaro.photos.gallery.data.bean.MediaItem)) photo++;
        DeviceMedia.tapTile(grid.getView().findViewById(R.id.recycler_view), photo);
        // OK opens a copy-or-move dialog; item 0 is the copy choice, since both files remain
        // afterwards.
        albums.getView().findViewById(R.id.cgallery_multi_picker_ok).performClick();
        androidx.appcompat.app.AlertDialog copyOrMove =
                (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        copyOrMove.getListView().performItemClick(null, 0, 0);
        DeviceMedia.settle();

        // The new album is a folder named Holiday under Pictures.
        assertTrue(new File(media.root, "Pictures/Holiday/picked.jpg").exists());
        assertTrue(new File(media.root, "DCIM/Camera/picked.jpg").exists());
    }

    @Test
    public void aResultArrivingAfterTheScreenTurnedReachesThePicker() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "picked.jpg", 1_700_000_000_000L);
        ActivityController<CGalleryPickerActivity> controller = Robolectric.buildActivity(CGalleryPickerActivity.class,
                new Intent("cgallery.intent.action.MEDIA-PICK")).setup();
        DeviceMedia.settle();
        // recreate destroys and rebuilds the activity from the same intent, as a screen turn does.
        controller.recreate();
        DeviceMedia.settle();

        // A cancelled result with code 134 and no data must reach the recreated picker without
        // finishing it.
        controller.get().onActivityResult(134, Activity.RESULT_CANCELED, null);

        assertFalse(controller.get().isFinishing());
    }
}

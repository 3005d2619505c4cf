/*
 * Opens the recycle bin from the Albums tab of a Robolectric LibHomeActivity and checks how
 * trashed media are listed, restored and permanently deleted. Helpers seed the device media, find
 * the bin tile and select items by long click. Each action that needs the system's consent is
 * completed by calling onActivityResult with the fragment's request code and RESULT_OK.
 * DeviceMedia.settle then runs, so the bin, the photos timeline and the album tiles have refreshed
 * before they are asserted.
 */
package album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.detail.GalleryDetailFragment;
import app.gallery.DeviceMedia;
import app.gallery.album.AlbumAdapter2;
import app.gallery.dialog.MediaListFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The recycle bin as the Albums tab opens it: it lists the trashed media and restores them. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinFragmentTest {

    /**
     * Keeps only the MediaItem entries of the adapter's current list and drops any other entries,
     * so counts reflect media alone.
     */
    private static List<MediaItem> media(MediaListFragment<?> fragment) {
        List<MediaItem> items = new ArrayList<>();
        for (Object item : fragment.getMediaAdapter().getCurrentMedia()) {
            if (item instanceof MediaItem) items.add((MediaItem) item);
        }
        return items;
    }

    private static RecycleBinFragment openBin(LibHomeActivity home) {
        home.homeFragment.getViewPager().setCurrentItem(1, false);
        DeviceMedia.settle();
        RecyclerView albums = home.homeFragment.albumFragment.getView().findViewById(R.id.cgallery_album_recycler_view);
        AlbumAdapter2 adapter = (AlbumAdapter2) albums.getAdapter();
        int recycleBin = 0;
        while (adapter.getItem(recycleBin).getAlbumType() != 4) recycleBin++;
        DeviceMedia.tapTile(albums, recycleBin);

        return (RecycleBinFragment) home.getSupportFragmentManager().findFragmentByTag("RecycleBinFragment");
    }

    private static DeviceMedia mediaWithTrashedPhoto() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "kept.jpg", 1_700_000_000_000L);
        // Two camera photos are created and the older one is sent to the device trash, so the bin
        // should list one item and the timeline one.
        Uri trashed = media.photo("DCIM/Camera", "trashed.jpg", 1_600_000_000_000L);
        MediaStore.createTrashRequest(media.app.getContentResolver(), Collections.singletonList(trashed), true);
        return media;
    }

    private static void select(RecycleBinFragment bin, MediaItem item) {
        RecyclerView grid = bin.getView().findViewById(R.id.recycler_view);
        // The item's index in the full current list, which may include non-media entries, serves
        // as the adapter position. The long click enters select mode with that item selected.
        grid.findViewHolderForAdapterPosition(bin.getMediaAdapter().getCurrentMedia().indexOf(item))
                .itemView.performLongClick();
    }

    @Test
    public void listsTheTrashedPhotoAndRestoresIt() throws Exception {
        mediaWithTrashedPhoto();
        LibHomeActivity home = DeviceMedia.openHome();
        RecycleBinFragment bin = openBin(home);
        List<MediaItem> shown = media(bin);
        assertEquals(1, shown.size());
        assertEquals("trashed.jpg", shown.get(0).displayName);

        select(bin, shown.get(0));
        bin.getView().findViewById(R.id.layout_cgallery_recycleBin_recover).performClick();
        // The system asked the user, who agreed: the photo is out of the device's trash.
        bin.onActivityResult(MediaListFragment.REQUEST_RESTORE, Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();

        assertEquals(0, media(bin).size());
        // After the restore, the bin is empty and the timeline shows both photos again.
        assertEquals(2, media(home.homeFragment.photosFragment).size());
    }

    @Test
    public void restoreOfWhatTheViewerDeletedRefreshesTheTimelineAndAlbums() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "kept.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "deleted.jpg", 1_600_000_000_000L);
        LibHomeActivity home = DeviceMedia.openHome();
        // The photo is deleted from the full-screen viewer instead of seeding the trash, so the
        // restore must also refresh screens that were loaded before the deletion.
        GalleryDetailFragment viewer = DeviceMedia.openViewer(home, 3);
        viewer.getView().findViewById(R.id.layout_cgallery_detail_delete).performClick();
        DeviceMedia.settle();
        viewer.onActivityResult(7, Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();
        RecycleBinFragment bin = openBin(home);

        select(bin, media(bin).get(0));
        bin.getView().findViewById(R.id.layout_cgallery_recycleBin_recover).performClick();
        bin.onActivityResult(MediaListFragment.REQUEST_RESTORE, Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();

        assertEquals(2, media(home.homeFragment.photosFragment).size());
        RecyclerView albums = home.homeFragment.albumFragment.getView().findViewById(R.id.cgallery_album_recycler_view);
        // The first album tile must count both camera photos again.
        assertEquals(2, ((AlbumAdapter2) albums.getAdapter()).getItem(0).getPrimaryCount());
    }

    @Test
    public void deleteForGoodRemovesTheTrashedPhoto() throws Exception {
        DeviceMedia media = mediaWithTrashedPhoto();
        LibHomeActivity home = DeviceMedia.openHome();
        RecycleBinFragment bin = openBin(home);
        select(bin, media(bin).get(0));

        bin.getView().findViewById(R.id.layout_cgallery_recycleBin_delete).performClick();
        // The system asked the user, who agreed: the photo is gone from the device.
        bin.onActivityResult(MediaListFragment.REQUEST_DELETE, Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();

        assertEquals(0, media(bin).size());
        // The file is removed from disk, and the timeline keeps only kept.jpg.
        assertFalse(new File(media.root, "DCIM/Camera/trashed.jpg").exists());
        assertEquals(1, media(home.homeFragment.photosFragment).size());
    }

    /** A finger's tap on the view, at its middle on screen, through its activity's window. */
    private static void tap(View view) {
        // Finds the view's centre in screen coordinates and sends a down event, then an up event
        // 50 ms later, to the window's decor view. Touch dispatch therefore decides which view
        // gets the tap, and a disabled or unclickable view does not run its click listener, which
        // performClick would.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View decor = ((Activity) view.getContext()).getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        DeviceMedia.settle();
    }

    /** Select mode with nothing selected: the greyed Restore and Delete take no finger (they ran on an empty list). */
    @Test
    public void withNothingSelectedRestoreAndDeleteTakeNoTap() throws Exception {
        DeviceMedia media = mediaWithTrashedPhoto();
        // A second trashed photo makes select-all differ from the single long-clicked item.
        Uri second = media.photo("DCIM/Camera", "trashed2.jpg", 1_500_000_000_000L);
        MediaStore.createTrashRequest(media.app.getContentResolver(), Collections.singletonList(second), true);
        LibHomeActivity home = DeviceMedia.openHome();
        RecycleBinFragment bin = openBin(home);
        select(bin, media(bin).get(0));
        DeviceMedia.settle();
        // select all, then its second tap clears
        View selectAll = bin.getView().findViewById(R.id.select_all);
        tap(selectAll);
        tap(selectAll);
        assertEquals(0, bin.getSelectedItems().size());

        // Both taps go through real touch dispatch, so the greyed buttons are tested as a user
        // meets them.
        tap(bin.getView().findViewById(R.id.layout_cgallery_recycleBin_recover));
        tap(bin.getView().findViewById(R.id.layout_cgallery_recycleBin_delete));

        // Nothing was restored or deleted: both items stay listed, the bottom bar is still shown,
        // and the first file is still on disk.
        assertEquals(2, media(bin).size());
        assertEquals(View.VISIBLE, bin.getView().findViewById(R.id.cgallery_recycleBin_bottomBar).getVisibility());
        assertTrue(new File(media.root, "DCIM/Camera/trashed.jpg").exists());
    }
}

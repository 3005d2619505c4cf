/*
 * Opens the gallery home through DeviceMedia.openHome and checks the Photos tab's order and
 * thumbnails, the Albums tab's folder list, an album opened from it, and back from an album's
 * select mode. media filters the adapter's list down to MediaItem entries so positions count only
 * photos and videos; openAlbum switches the pager to Albums and taps a folder by name; tileColor
 * draws a tile's drawable into a small bitmap to read its colour. The thumbnail test runs under
 * native graphics so JPEG pixels are decoded.
 */
package com.fenvaro.photos.gallery.ui.libhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import album.ui.AlbumFragment;
import app.gallery.DeviceMedia;
import app.gallery.album.AlbumAdapter2;
import app.gallery.dialog.MediaGridAdapter;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The gallery home as the launcher opens it: the Photos tab, the Albums tab and an opened album. */
@RunWith(RobolectricTestRunner.class)
public class LibHomeActivityTest {

    /**
     * The adapter's list mixes MediaItem with other entries; only the MediaItems are kept, in
     * adapter order.
     */
    private static List<MediaItem> media(MediaGridAdapter adapter) {
        List<MediaItem> items = new ArrayList<>();
        for (Object item : adapter.getCurrentMedia()) {
            if (item instanceof MediaItem) items.add((MediaItem) item);
        }
        return items;
    }

    @Test
    public void photosTabShowsTheDeviceMediaNewestFirst() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "old.jpg", 1_600_000_000_000L);
        media.photo("DCIM/Camera", "new.jpg", 1_700_000_000_000L);
        media.video("Movies", "clip.mp4", 1_650_000_000_000L);

        LibHomeActivity activity = DeviceMedia.openHome();

        List<MediaItem> shown = media(activity.homeFragment.photosFragment.getMediaAdapter());
        // Photos and video share one list, newest first by date: 1.70e12 new.jpg, 1.65e12
        // clip.mp4, 1.60e12 old.jpg.
        assertEquals(3, shown.size());
        assertEquals("new.jpg", shown.get(0).displayName);
        assertEquals("clip.mp4", shown.get(1).displayName);
        assertEquals("old.jpg", shown.get(2).displayName);
    }

    /** Opens the Albums tab and taps the album of that name. */
    private static AlbumFragment openAlbum(LibHomeActivity activity, String name) {
        // Pager page 1 is the Albums tab; settled so its list is built before it is read.
        activity.homeFragment.getViewPager().setCurrentItem(1, false);
        DeviceMedia.settle();

        View albumsView = activity.homeFragment.albumFragment.getView();
        RecyclerView albums = albumsView.findViewById(R.id.cgallery_album_recycler_view);
        AlbumAdapter2 adapter = (AlbumAdapter2) albums.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AlbumItem item = adapter.getItem(i);
            // If two folders share a name the last one wins.
            if (item != null && name.equals(item.getDisplayName())) position = i;
        }
        assertTrue("the " + name + " folder is an album", position >= 0);
        DeviceMedia.tapTile(albums, position);

        // The opened album is looked up by tag on the activity's fragment manager.
        AlbumFragment album = (AlbumFragment) activity.getSupportFragmentManager().findFragmentByTag("AlbumFragment");
        assertNotNull(album);
        return album;
    }

    @Test
    public void albumsTabListsTheFoldersAndOpensOne() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "a.jpg", 1_600_000_000_000L);
        media.photo("DCIM/Camera", "b.jpg", 1_600_000_100_000L);
        media.photo("Download", "c.jpg", 1_600_000_200_000L);

        LibHomeActivity activity = DeviceMedia.openHome();
        AlbumFragment album = openAlbum(activity, "Camera");

        // Only the two Camera photos; c.jpg is in the Download album.
        assertEquals(2, media(album.getMediaAdapter()).size());
        // Opened over the albums list, the album hides it and takes the taps.
        assertEquals(0xFF, ((android.graphics.drawable.ColorDrawable) album.getView().getBackground()).getAlpha());
        assertTrue(album.getView().isClickable());
    }

    @Test
    public void backInAnAlbumsSelectModeLeavesItAndTheHomeStaysUsable() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("Pictures/Trips", "a.jpg", 1_600_000_000_000L);
        media.photo("Pictures/Trips", "b.jpg", 1_600_000_100_000L);
        LibHomeActivity activity = DeviceMedia.openHome();
        AlbumFragment album = openAlbum(activity, "Trips");
        RecyclerView grid = album.getView().findViewById(R.id.recycler_view);
        // Laid out first so a view holder exists at position 0 to long-click.
        DeviceMedia.layOut(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        DeviceMedia.settle();

        // Back ends select mode; the checks then show the home's toolbar restored and its select
        // bar hidden.
        activity.onBackPressed();
        DeviceMedia.settle();

        assertFalse(album.isSelectModeActive());
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.selectLayout.getVisibility());
    }

    /** The colour at the middle of the picture that the grid's tile for item shows. */
    private static int tileColor(RecyclerView grid, MediaGridAdapter adapter, MediaItem item) {
        // indexOf runs on the full list, since holder positions also count entries that are not
        // media.
        int tile = adapter.getCurrentMedia().indexOf(item);
        ImageView thumb = grid.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.iv_thumb);
        Drawable shown = thumb.getDrawable();
        assertNotNull(item.displayName + "'s tile shows a picture", shown);
        // The drawable is scaled into an 8 by 8 bitmap and the centre pixel (4, 4) is read.
        Bitmap pixels = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 8, 8);
        shown.draw(new Canvas(pixels));
        return pixels.getPixel(4, 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosTabShowsTheMediaThumbnails() throws Exception {
        DeviceMedia media = new DeviceMedia();
        Uri red = media.photo("DCIM/Camera", "red.jpg", 1_600_000_000_000L);
        // The picture's pixels: a red frame, as a camera would have written it.
        try (OutputStream out = media.app.getContentResolver().openOutputStream(red)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A video whose frames the host reads as blue.
        media.video("Movies", "blue.mp4", 1_500_000_000_000L);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // Registers the blue frame for the video's file path with ShadowMediaMetadataRetriever, so
        // frames read from that file come out blue.
        ShadowMediaMetadataRetriever.addFrame(new File(media.root, "Movies/blue.mp4").getPath(), -1, frame);

        LibHomeActivity activity = DeviceMedia.openHome();
        RecyclerView grid = activity.homeFragment.photosFragment.getView().findViewById(R.id.recycler_view);
        DeviceMedia.layOut(grid);
        DeviceMedia.settle();
        // Laid out again after settling so the tiles show the thumbnails that loaded in between.
        DeviceMedia.layOut(grid);

        MediaGridAdapter adapter = activity.homeFragment.photosFragment.getMediaAdapter();
        // get(0) is red.jpg at 1.6e12 and get(1) the video at 1.5e12, newest first.
        int photo = tileColor(grid, adapter, media(adapter).get(0));
        // The thresholds leave room for JPEG colour loss instead of requiring exact red or blue.
        assertTrue("red tile: " + Integer.toHexString(photo), Color.red(photo) > 200 && Color.blue(photo) < 60);
        int video = tileColor(grid, adapter, media(adapter).get(1));
        assertTrue("blue tile: " + Integer.toHexString(video), Color.blue(video) > 200 && Color.red(video) < 60);
    }
}

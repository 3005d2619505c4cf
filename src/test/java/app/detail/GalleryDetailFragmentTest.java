/*
 * Runs the photo viewer over a simulated device library and checks each action it offers:
 * favourite, share, delete, the gallery shortcut, rename, label, wallpaper, video playback and the
 * slideshow. DeviceMedia writes the files and opens the home screen, then the viewer at a
 * position; settle lets queued work finish. Actions that need the user's consent are completed by
 * calling onActivityResult with the request code the viewer used. Results are read back from the
 * cache DAO, the repository, the files under media.root and the started intents. The video tests
 * register frames and durations with Robolectric's media shadows and give video views surfaces by
 * hand.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;

import com.fenvaro.photos.gallery.common.widget.CompatVideoView;

import java.io.File;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import android.net.Uri;

import app.gallery.DeviceMedia;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import gallery.repository.GalleryRepository;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The viewer's actions on the photo it shows, as its bottom bar and menus start them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailFragmentTest {

    /**
     * Writes two photos into the camera folder, shown.jpg with the later timestamp, and opens the
     * viewer at position 1; the tests below expect that page to be shown.jpg.
     */
    private GalleryDetailFragment viewer(DeviceMedia media) throws Exception {
        media.photo("DCIM/Camera", "shown.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "other.jpg", 1_600_000_000_000L);
        return DeviceMedia.openViewer(DeviceMedia.openHome(), 1);
    }

    @Test
    public void heartMakesThePhotoAFavourite() throws Exception {
        DeviceMedia media = new DeviceMedia();
        GalleryDetailFragment detail = viewer(media);

        // Settling lets the favourite write finish before the DAO is read; the single favourite
        // must be the photo on screen.
        detail.getView().findViewById(R.id.layout_cgallery_detail_favorite).performClick();
        DeviceMedia.settle();

        List<ImageItem> favourites = GalleryRepository.Companion.getInstance(media.app).getCacheDao().getFavoriteImages();
        assertEquals(1, favourites.size());
        assertEquals("shown.jpg", favourites.get(0).displayName);
    }

    @Test
    public void heartShowsWhetherThePhotoIsAFavourite() throws Exception {
        GalleryDetailFragment detail = viewer(new DeviceMedia());
        android.view.View heart = detail.getView().findViewById(R.id.layout_cgallery_detail_favorite);
        android.widget.TextView label = detail.getView().findViewById(R.id.cgallery_detail_favorite);
        // The label colour shows the state: the selected colour after one tap, and the default
        // colour after a second tap takes the mark off.
        int marked = label.getContext().getColor(R.color.select_controll_txt_select);

        heart.performClick();
        DeviceMedia.settle();
        assertEquals(marked, label.getCurrentTextColor());

        heart.performClick();
        DeviceMedia.settle();
        assertEquals(label.getContext().getColor(R.color.select_controll_txt_default), label.getCurrentTextColor());
    }

    @Test
    public void shareSendsThePhoto() throws Exception {
        DeviceMedia media = new DeviceMedia();
        GalleryDetailFragment detail = viewer(media);

        // No settle is needed, because the chooser is started during the click; its wrapped
        // ACTION_SEND must carry the JPEG type and a stream URI.
        detail.getView().findViewById(R.id.layout_cgallery_detail_share).performClick();

        Intent chooser = shadowOf(detail.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteMovesThePhotoToTheRecycleBin() throws Exception {
        DeviceMedia media = new DeviceMedia();
        GalleryDetailFragment detail = viewer(media);

        detail.getView().findViewById(R.id.layout_cgallery_detail_delete).performClick();
        // The tap only asks the system; nothing is removed until the result for request 7 comes
        // back as RESULT_OK.
        DeviceMedia.settle();
        // The system asked the user, who agreed: the photo is in the device's trash.
        detail.onActivityResult(7, android.app.Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();

        // Two photos become one: the viewer's list and the repository's current media both lose
        // the photo, and the page moves to other.jpg.
        assertEquals(1, detail.mMediaList.size());
        assertEquals("other.jpg", detail.getCurrentItem().displayName);
        assertEquals(1, GalleryRepository.Companion.getInstance(media.app).getDelegate().getCurrentMedia().size());
    }

    @Test
    public void galleryActionOpensTheHome() throws Exception {
        GalleryDetailFragment detail = viewer(new DeviceMedia());
        androidx.appcompat.widget.Toolbar bar = detail.getView().findViewById(R.id.cgallery_detail_toolbar);

        // Performing the toolbar's menu action by id runs the same handler a tap would; the
        // started intent is then checked against the manifest below.
        bar.getMenu().performIdentifierAction(R.id.cgallery_detail_action_main, 0);

        Intent gallery = shadowOf(detail.requireActivity()).getNextStartedActivity();
        // Found as a device finds it: by the intent filters the manifest declares.
        android.content.pm.ResolveInfo found = detail.requireActivity().getPackageManager()
                .resolveActivity(gallery, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull(gallery.getAction() + " is declared", found);
        // The activity the intent resolves to must be the library home.
        assertEquals(com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity.class.getName(), found.activityInfo.name);
    }

    /**
     * Hands the bottom bar's menu handler a fake item with the given id, the path a menu tap
     * takes, then settles.
     */
    private static void menu(GalleryDetailFragment detail, int id) {
        com.fenvaro.photos.gallery.common.widget.BottomControlBar bar =
                detail.getView().findViewById(R.id.cgallery_detail_bottom);
        bar.onMenuItemClick(new RoboMenuItem(id));
        DeviceMedia.settle();
    }

    @Test
    public void renameGivesThePhotoItsNewName() throws Exception {
        DeviceMedia media = new DeviceMedia();
        GalleryDetailFragment detail = viewer(media);

        // Picks rename, fills the newest dialog's field and confirms; the rename itself waits for
        // the consent result for request 17.
        menu(detail, R.id.cgallery_detail_action_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cgallery_dialog_rename_edit)).setText("renamed");
        dialog.findViewById(R.id.cgallery_input_name_confirm).performClick();
        DeviceMedia.settle();
        // The system asked the user, who let the app write the photo.
        detail.onActivityResult(17, Activity.RESULT_OK, new Intent());
        DeviceMedia.settle();

        // The file on disk must carry the new name and the old file must be gone, while the
        // viewer's item shows the new name too.
        assertTrue(new File(media.root, "DCIM/Camera/renamed.jpg").exists());
        assertFalse(new File(media.root, "DCIM/Camera/shown.jpg").exists());
        assertEquals("renamed.jpg", detail.getCurrentItem().displayName);
        // Its MediaStore row leads to the renamed file: the photo still opens.
        media.app.getContentResolver().openInputStream(detail.getCurrentItem().getUri()).close();
    }

    @Test
    public void labelIsStoredWithThePhoto() throws Exception {
        DeviceMedia media = new DeviceMedia();
        GalleryDetailFragment detail = viewer(media);

        menu(detail, R.id.cgallery_detail_action_add_label);
        // The label dialog is a child fragment of the viewer, looked up by its tag.
        AddLabelDialogFragment labelDialog = (AddLabelDialogFragment) detail.getChildFragmentManager()
                .findFragmentByTag("AddLabelDialogFragment");
        ((EditText) labelDialog.getView().findViewById(R.id.detail_add_label_input)).setText("holiday");
        labelDialog.getView().findViewById(R.id.detail_add_label_confirm).performClick();
        DeviceMedia.settle();

        // The label is read back from the cache row whose id is the current item's id, cast to int
        // for the DAO.
        ImageItem stored = GalleryRepository.Companion.getInstance(media.app).getCacheDao()
                .getImage((int) detail.getCurrentItem().id);
        assertEquals("holiday", stored.label);
    }

    @Test
    public void setAsWallpaperHandsThePhotoToTheSystem() throws Exception {
        DeviceMedia media = new DeviceMedia();
        GalleryDetailFragment detail = viewer(media);

        menu(detail, R.id.cgallery_detail_action_setAsWallpaper);

        // The wallpaper action starts a chooser around ACTION_ATTACH_DATA carrying the photo's own
        // URI and the JPEG type; this is checked without settling.
        Intent chooser = shadowOf(detail.requireActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(detail.getCurrentItem().getUri(), attach.getData());
        assertEquals("image/jpeg", attach.getType());
    }

    @Test
    public void playButtonOpensTheVideoInThePlayer() throws Exception {
        DeviceMedia media = new DeviceMedia();
        Uri clip = media.video("DCIM/Camera", "clip.mp4", 1_700_000_000_000L);
        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);

        detail.getView().findViewById(R.id.cgallery_detail_video_playVideo).performClick();

        Intent play = shadowOf(detail.requireActivity()).getNextStartedActivity();
        // The play button starts the player by explicit class, with the clip's URI as data and its
        // file name under extra_title.
        assertEquals(com.fenvaro.simplevideoplayer.SimpleVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip, play.getData());
        assertEquals("clip.mp4", play.getStringExtra("extra_title"));
    }

    /**
     * The host's retriever knows a described video by its path; the viewer's preview reads the
     * video through its file descriptor, as a device's retriever can.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class DescriptorRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Reads the descriptor number from FileDescriptor's private fd field and resolves
         * /proc/self/fd/N to the file it points at. It then calls the path-based setDataSource, so
         * frames registered with addFrame under the file's path are found. This needs a host with
         * /proc; an IOException there becomes an IllegalArgumentException.
         */
        @Implementation
        protected void setDataSource(java.io.FileDescriptor fd, long offset, long length) {
            int descriptor = ReflectionHelpers.getField(fd, "fd");
            try {
                setDataSource(new File("/proc/self/fd/" + descriptor).getCanonicalPath());
            } catch (java.io.IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Test
    @Config(shadows = DescriptorRetriever.class)
    public void videoPageGetsItsSourceOnceThePreviewComes() throws Exception {
        DeviceMedia media = new DeviceMedia();
        Uri clip = media.video("DCIM/Camera", "clip.mp4", 1_700_000_000_000L);
        // Registers an 8 x 6 frame under the clip's file path at time -1; DescriptorRetriever
        // turns the viewer's descriptor read into this path.
        ShadowMediaMetadataRetriever.addFrame(new File(media.root, "DCIM/Camera/clip.mp4").getPath(), -1,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        // The player knows the clip as 3000 ms long with no preparation delay, keyed by the same
        // URI the viewer opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.app, clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);

        CompatVideoView video = detail.getView().findViewById(R.id.cgallery_detail_video);
        // The surface that a device's hardware-drawn window gives the view.
        video.onSurfaceTextureAvailable(new SurfaceTexture(0), 8, 6);
        // Settling after the surface arrives lets preparation run, after which the view must
        // report itself prepared.
        DeviceMedia.settle();

        assertTrue(video.isPrepared());
    }

    @Test
    @Config(shadows = DescriptorRetriever.class)
    public void slideshowMovesOnPastAVideoWhosePageItMade() throws Exception {
        DeviceMedia media = new DeviceMedia();
        // Timestamps fall from a.jpg to c.jpg with the clip third, and the viewer opens at
        // position 1.
        media.photo("DCIM/Camera", "a.jpg", 1_700_000_300_000L);
        media.photo("DCIM/Camera", "b.jpg", 1_700_000_200_000L);
        Uri clip = media.video("DCIM/Camera", "clip.mp4", 1_700_000_100_000L);
        media.photo("DCIM/Camera", "c.jpg", 1_700_000_000_000L);
        ShadowMediaMetadataRetriever.addFrame(new File(media.root, "DCIM/Camera/clip.mp4").getPath(), -1,
                Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.app, clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);

        menu(detail, R.id.cgallery_detail_action_slideShow);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(R.id.cgallery_slide_show_time_input)).setText("2");
        // Sets a 2 s step and starts the show.
        settings.findViewById(R.id.cgallery_slide_show_confirm).performClick();
        // The video's page is made once the show is on the second photo; a 3 s video ends within the 30 s.
        for (int step = 0; step < 10 && detail.mCurrentIndex < 3; step++) {
            // Each round gives a surface to every video page that lacks one, as a device window
            // would when the page is made, then settles. The loop ends early once index 3 is
            // reached.
            for (androidx.fragment.app.Fragment page : detail.getChildFragmentManager().getFragments()) {
                if (page instanceof DetailFragment && ((DetailFragment) page).videoView.getSavedSurfaceTexture() == null) {
                    ((DetailFragment) page).videoView.onSurfaceTextureAvailable(new SurfaceTexture(0), 8, 6);
                }
            }
            DeviceMedia.settle();
        }
        // Index 3 shows that the show went on past the video page rather than stalling on it.
        assertEquals(3, detail.mCurrentIndex);
    }

    @Test
    @Config(shadows = DescriptorRetriever.class)
    public void slideshowLeavesTheNextPagesVideoUntilTheShowReachesIt() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "beach.jpg", 1_700_000_100_000L);
        Uri clip = media.video("DCIM/Camera", "clip.mp4", 1_700_000_000_000L);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.app, clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);
        // ViewPager2's fragment adapter tags each page f plus its item id, so this finds the video
        // page next to the shown photo before the show starts.
        DetailFragment next = (DetailFragment) detail.getChildFragmentManager().findFragmentByTag("f" + detail.mAdapter.getItemId(1));

        menu(detail, R.id.cgallery_detail_action_slideShow);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(R.id.cgallery_slide_show_time_input)).setText("2");
        settings.findViewById(R.id.cgallery_slide_show_confirm).performClick();
        // The next page gets its surface while the show still sits on the photo, and only one
        // second passes, less than the 2 s step.
        next.videoView.onSurfaceTextureAvailable(new SurfaceTexture(0), 8, 6);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        // The show has not moved, and the neighbouring video has not started just because its
        // surface came.
        assertEquals(0, detail.mCurrentIndex);
        assertFalse(next.videoView.isPlaying());
    }
}

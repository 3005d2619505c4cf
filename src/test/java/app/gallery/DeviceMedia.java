/*
 * Prepares device media for gallery tests: building one grants storage permissions, empties the
 * folder above the DCIM directory, points the media store provider at it and clears the gallery
 * repository's shared instance. photo and video write a file under that folder and insert a
 * matching row into the Images or Video collection, returning the new uri. The static helpers open
 * the gallery home through its launcher, lay out and tap grid tiles, find the picker's grid, open
 * the viewer from a tile and pump the main looper so background loads can land. Build a
 * DeviceMedia before opening any screen, since the provider setup and the repository reset happen
 * in its constructor.
 */
package app.gallery;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.detail.GalleryDetailFragment;
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;
import app.util3.StorageHelper;
import devicemedia.MediaStoreProvider;
import gallery.repository.GalleryRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The device's media for the gallery tests: storage granted, files on disk and their MediaStore rows. */
public final class DeviceMedia {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder above DCIM; every file that add writes lives below it.
     */
    public final File root;

    public DeviceMedia() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shared storage's root, as the gallery's folder rules see it (DCIM, Download, ... below it),
        // emptied of earlier tests' files; the MediaStore stand-in puts the files it is given there.
        root = new File(StorageHelper.INSTANCE.getDcimDir()).getParentFile();
        // Emptying first keeps counts in one test from growing with files earlier tests left.
        delete(root);
        root.mkdirs();
        // Set before setupContentProvider so the provider created there sees it.
        System.setProperty("mediastore.folder", root.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Cleared so no repository built in an earlier test is reused.
        GalleryRepository.Companion.setInstance(null);
    }

    /**
     * Depth-first: children go before their folder, because File.delete fails on a non-empty
     * directory.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles is null for plain files and missing paths, which ends the recursion.
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /** A JPEG file in folder and its row; returns its content uri. */
    public Uri photo(String folder, String name, long dateTaken) throws IOException {
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folder, name, "image/jpeg", dateTaken);
    }

    public Uri video(String folder, String name, long dateTaken) throws IOException {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder, name, "video/mp4", dateTaken);
    }

    private Uri add(Uri collection, String folder, String name, String mime, long dateTaken) throws IOException {
        // folder may hold several levels, such as DCIM/Camera; mkdirs creates them all.
        File file = new File(root, folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (mime.startsWith("image/")) {
                // Images get an 8×6 JPEG matching the width and height put in the row; videos get
                // 16 zero bytes.
                android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[16]);
            }
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        // title drops the extension: IMG_1.jpg gives IMG_1; a name with no dot makes lastIndexOf
        // return -1 and substring throw.
        values.put("title", name.substring(0, name.lastIndexOf('.')));
        values.put("mime_type", mime);
        values.put("_size", file.length());
        // The hash of the parent path gives every file in one folder the same bucket id.
        values.put("bucket_id", file.getParentFile().getPath().hashCode());
        // The bucket name is the last path part: DCIM/Camera gives Camera, and a folder with no
        // slash is used whole.
        values.put("bucket_display_name", folder.substring(folder.lastIndexOf('/') + 1));
        values.put("relative_path", folder + "/");
        values.put("datetaken", dateTaken);
        // dateTaken is in milliseconds and these columns in seconds, so 5,000 becomes 5.
        values.put("date_added", dateTaken / 1000);
        values.put("date_modified", dateTaken / 1000);
        values.put("width", 8);
        values.put("height", 6);
        // Each video row gets the same duration of 3,000.
        if (mime.startsWith("video/")) values.put("duration", 3000);
        return app.getContentResolver().insert(collection, values);
    }

    /** The gallery home as the app's gallery button opens it, with the media loaded. */
    public static LibHomeActivity openHome() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the launcher's activity is not really started; its intent is taken
        // from the caller's shadow and used to build the home.
        GalleryLauncher.Companion.startMainIfPermitted(caller, false);
        LibHomeActivity activity = Robolectric.buildActivity(LibHomeActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        settle();
        return activity;
    }

    /** Lays the grid out and taps its tile at position. */
    public static void tapTile(RecyclerView grid, int position) {
        layOut(grid);
        // Only positions inside the 1080×1920 layout have a holder to tap.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** The picker's grid of media (its select screen's picker page). */
    public static RecyclerView pickerGrid(com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity picker) {
        // The select fragment is found among the picker's fragments, then the grid among its
        // children; the last match of each type is used.
        app.dialog2.SelectFragment select = null;
        for (androidx.fragment.app.Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof app.dialog2.SelectFragment) select = (app.dialog2.SelectFragment) fragment;
        }
        app.dialog2.MediaPickerFragment2 grid = null;
        for (androidx.fragment.app.Fragment fragment : select.getChildFragmentManager().getFragments()) {
            if (fragment instanceof app.dialog2.MediaPickerFragment2) grid = (app.dialog2.MediaPickerFragment2) fragment;
        }
        return grid.getView().findViewById(R.id.recycler_view);
    }

    public static void layOut(RecyclerView grid) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    /** Taps the Photos tab's tile at position and opens the viewer that the tap starts. */
    public static GalleryDetailFragment openViewer(LibHomeActivity home, int position) {
        // The Photos tab's grid is reached through the home fragment's fields; a tap on a tile
        // starts the viewer.
        tapTile(home.homeFragment.photosFragment.getView().findViewById(R.id.recycler_view), position);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("a tap opens the viewer", next);
        // The recorded intent is replayed into a real viewer activity, as in openHome.
        GalleryDetailActivity viewer = Robolectric.buildActivity(GalleryDetailActivity.class, next).setup().get();
        settle();
        return (GalleryDetailFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    /** Lets the repository's background loads finish and the main thread deliver their results. */
    public static void settle() {
        // Thirty rounds of 100 ms looper time plus a 50 ms real sleep give background threads
        // about 1.5 s of wall time to post results.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the final sleep let background work post.
        ShadowLooper.idleMainLooper();
    }
}

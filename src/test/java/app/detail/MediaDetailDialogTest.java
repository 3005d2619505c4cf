/*
 * Shows the details sheet over a bare activity for image items and checks the rows it fills from
 * the item and its file. These are the name, the width x height line, a short size with a unit
 * letter, and the path, or the encrypted text for a private item. Rows with no data are hidden.
 * When the file is missing, a disk error toast appears and the sheet removes itself.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.photos.gallery.data.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The viewer's details sheet: name, resolution, size and path of the file; a gone file closes it. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailDialogTest {

    /**
     * Passes the item under the media_item argument key, then runs the main looper so the show
     * transaction commits and the views are bound before they are read.
     */
    private MediaDetailDialog show(AppCompatActivity activity, ImageItem item) {
        MediaDetailDialog dialog = new MediaDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("media_item", item);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "details");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** An image item of a 40 x 30 JPEG written to the cache under name. */
    private static ImageItem photo(AppCompatActivity activity, String name, int id) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem(id);
        item.path = file.getAbsolutePath();
        // Width and height are set on the item as well, and the sheet's resolution line must read
        // 40 x 30.
        item.width = 40;
        item.height = 30;
        return item;
    }

    @Test
    public void showsTheFileAndHidesRowsWithNothingToShow() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageItem item = photo(activity, "IMG_1.jpg", 1);
        // 3 * 1024 = 3072 bytes shows as 3k.
        item.size = 3 * 1024;

        MediaDetailDialog dialog = show(activity, item);
        assertEquals("IMG_1.jpg", dialog.nameText.getText().toString());
        assertEquals("40 x 30", dialog.resolutionText.getText().toString());
        assertEquals("3k", dialog.sizeText.getText().toString());
        assertEquals(item.path, dialog.pathText.getText().toString());
        // The item has no duration or location, so both rows are gone.
        assertEquals(View.GONE, dialog.durationLayout.getVisibility());
        assertEquals(View.GONE, dialog.locationLayout.getVisibility());
        dialog.dismiss();

        // The same item marked private shows the encrypted text in place of its path.
        item.isPrivate = true;
        MediaDetailDialog privateDialog = show(activity, item);
        assertEquals(activity.getString(R.string.cgallery_encrypted), privateDialog.pathText.getText().toString());
    }

    @Test
    public void aSizeOfOneAndAHalfGigabytesShowsAsOnePointFive() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageItem item = photo(activity, "IMG_2.jpg", 3);
        // 1536 * 1024 * 1024 = 1,610,612,736 bytes, which still fits in an int; divided by 1024
        // three times it is 1.5, shown as 1.5g.
        item.size = 1536 * 1024 * 1024;

        MediaDetailDialog dialog = show(activity, item);
        assertEquals("1.5g", dialog.sizeText.getText().toString());
    }

    @Test
    public void aMissingFileIsReportedAndTheSheetCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No file is written at this path, so opening the sheet reports a disk error and the
        // dialog is no longer added.
        ImageItem item = new ImageItem(2);
        item.path = new File(activity.getCacheDir(), "gone.jpg").getAbsolutePath();

        MediaDetailDialog dialog = show(activity, item);
        assertEquals(activity.getString(R.string.disk_io_error), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
    }
}

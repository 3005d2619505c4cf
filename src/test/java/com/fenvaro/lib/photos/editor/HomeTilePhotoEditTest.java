/*
 * Robolectric test of the whole path from the home screen to a saved picture. It writes an 800x600
 * PNG into the device folder that the media store provider serves, and taps the home's photo-edit
 * tile, which starts the picker for a result. It picks the first tile, hands the picker's result
 * back to the home, builds the editor that the home then starts, and saves. The saved file must
 * keep the PNG's size and its two coloured halves.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;


import app.gallery.DeviceMedia;
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import videoeditor.trimmer.videoeffects.glitch.R;
import videoeditor.trimmer.videoeffects.glitch.ui.MainActivity;

/** The home's photo-edit tile: the photo picked in the picker opens the editor, and its save is that photo. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilePhotoEditTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pngPickedThroughTheHomeTileIsSavedAtItsOwnSize() throws Exception {
        // An 800x600 PNG on the device (a PNG's Exif holds no size): red on the left, blue on the right.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device/DCIM/Camera/halves.png");
        // The device folder is the one PhotoEditorActivityTest.setUp hands to the media store
        // through a system property, so the picker can list the file; mkdirs creates DCIM/Camera
        // under it first, or the FileOutputStream would fail.
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(400, 0, 800, 600, blue);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setUp resets the tap gate, sets the media store folder and binds the processing service;
        // the read permissions are then granted so the picker may query the device's images.
        new PhotoEditorActivityTest().setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.layout_photo_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next started intent off the plain queue, so that the later
        // getNextStartedActivity, the one that builds the editor, reads the intent started after
        // the pick.
        shadowOf(home).getNextStartedActivity();
        ShadowActivity.IntentForResult picking = shadowOf(home).getNextStartedActivityForResult();
        CGallerySelectActivity picker = Robolectric.buildActivity(CGallerySelectActivity.class, picking.intent).setup().get();
        DeviceMedia.settle();
        // Tile 0 is the only photo on the device, the PNG written above.
        DeviceMedia.tapTile(DeviceMedia.pickerGrid(picker), 0);
        // receiveResult calls the home's onActivityResult with the picker's result intent, and
        // that result is what starts the editor.
        shadowOf(home).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        PhotoEditorActivityTest.settle(60);

        // One second on the clock lets the Save tap pass the tap gate; the loop then waits up to
        // 200 rounds of about 50 ms for the saved URI, as PhotoEditorActivityTest.save does.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        editor.toolbar.getMenu().performIdentifierAction(R.id.editor_toolbarMenuSave, 0);
        for (int i = 0; i < 200 && (editor.saveFragment == null || editor.saveFragment.savedUri == null); i++) {
            PhotoEditorActivityTest.settle(1);
        }
        Bitmap saved;
        try (Cursor cursor = editor.getContentResolver().query(editor.saveFragment.savedUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            saved = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
        }

        // The size must be the PNG's own 800x600; x 390 and 410 lie 10 px either side of the
        // halves' border at 400, so a shifted or scaled picture would fail one of the four probes.
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        PhotoEditorActivityTest.assertColor(Color.RED, saved.getPixel(10, 300));
        PhotoEditorActivityTest.assertColor(Color.RED, saved.getPixel(390, 590));
        PhotoEditorActivityTest.assertColor(Color.BLUE, saved.getPixel(410, 10));
        PhotoEditorActivityTest.assertColor(Color.BLUE, saved.getPixel(790, 590));
    }
}

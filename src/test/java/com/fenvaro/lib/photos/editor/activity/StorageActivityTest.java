/*
 * Robolectric tests that drive the storage picker through its folder list, back button and confirm
 * dialog. Each test first creates real folders under the emulated external storage root and then
 * starts the screen. It forces a layout so rows exist, then clicks rows or checkboxes by their
 * text. The tests check the path the screen hands back and how back moves up a level.
 */
package com.fenvaro.lib.photos.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The storage screen lists the folders of the storage root and hands back the one picked. */
@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    @Test
    public void checkingAFolderAndConfirmingReturnsItsPath() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // mkdirs returns false when the folder already exists, so isDirectory keeps the test
        // passing when the folder is already there.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class,
                new Intent().putExtra("key_style_type", "DEFAULT")).setup().get();
        RecyclerView list = activity.findViewById(R.id.storage_list);
        // A RecyclerView creates its child rows only during measure and layout, so without this
        // getChildAt(0) would be null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Pictures", ((TextView) list.getChildAt(0).findViewById(R.id.storage_list_item_text)).getText().toString());

        ((CheckBox) list.getChildAt(0).findViewById(R.id.storage_list_item_checkbox)).performClick();
        // With a folder checked, back opens a confirm dialog instead of leaving at once, and its
        // OK button hands the result back.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_tip_ok).performClick();
        // Runs the main looper's pending work so the finish and result set after OK take effect
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(folder.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("storagePath"));
    }

    @Test
    public void backFromASubfolderReturnsToItsParent() {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File camera = new File(dcim, "Camera");
        assertTrue(camera.mkdirs() || camera.isDirectory());
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class,
                new Intent().putExtra("key_style_type", "DEFAULT")).setup().get();
        RecyclerView list = activity.findViewById(R.id.storage_list);
        clickRow(list, "DCIM");
        clickRow(list, "Camera");
        assertEquals(camera.getAbsolutePath(), activity.rootPath);
        // rootPath holds the absolute path, while the label shows the same folder under "/sdcard".
        assertEquals("/sdcard/DCIM/Camera", activity.currentPathView.getText().toString());

        // Inside a subfolder, back moves up one level and leaves the screen open.
        activity.onBackPressed();

        assertEquals(dcim.getAbsolutePath(), activity.rootPath);
        assertEquals("/sdcard/DCIM", activity.currentPathView.getText().toString());
        assertFalse(activity.isFinishing());
    }

    /**
     * Lays the list out again on each call because opening a folder replaces the rows. Only rows
     * that fit the 1080 by 1920 layout are searched.
     */
    private static void clickRow(RecyclerView list, String name) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.storage_list_item_text)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no laid-out row has the given name.
        throw new AssertionError("no row " + name);
    }
}

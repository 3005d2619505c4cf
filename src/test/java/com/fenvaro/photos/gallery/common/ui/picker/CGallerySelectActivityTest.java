package com.fenvaro.photos.gallery.common.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.DeviceMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The picker as another app starts it with ACTION_PICK: a tap on a photo hands its uri back. */
@RunWith(RobolectricTestRunner.class)
public class CGallerySelectActivityTest {

    @Test
    public void pickAPhotoForTheCaller() throws Exception {
        DeviceMedia media = new DeviceMedia();
        Uri newest = media.photo("DCIM/Camera", "newest.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "older.jpg", 1_600_000_000_000L);
        // The video's date falls between the two photos, so a count of 2 shows it was filtered out
        // and not just sorted last.
        media.video("DCIM/Camera", "clip.mp4", 1_650_000_000_000L);

        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        CGallerySelectActivity picker = Robolectric.buildActivity(CGallerySelectActivity.class, pick).setup().get();
        DeviceMedia.settle();
        RecyclerView list = DeviceMedia.pickerGrid(picker);
        assertEquals("only the photos are offered", 2, list.getAdapter().getItemCount());
        // Tile 0 is newest.jpg, since the list is newest first.
        DeviceMedia.tapTile(list, 0);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(newest, shadowOf(picker).getResultIntent().getData());
    }
}

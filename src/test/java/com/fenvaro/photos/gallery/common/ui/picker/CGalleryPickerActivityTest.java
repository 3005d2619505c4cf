package com.fenvaro.photos.gallery.common.ui.picker;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The album picker as the viewer's "copy to album" opens it: the picked album gets a copy of the photo. */
@RunWith(RobolectricTestRunner.class)
public class CGalleryPickerActivityTest {

    @Test
    public void copyToAPickedAlbum() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "shown.jpg", 1_700_000_000_000L);
        media.photo("Pictures/Trips", "other.jpg", 1_600_000_000_000L);
        GalleryDetailFragment detail = DeviceMedia.openViewer(DeviceMedia.openHome(), 1);

        detail.getView().<com.fenvaro.photos.gallery.common.widget.BottomControlBar>findViewById(R.id.cgallery_detail_bottom)
                .onMenuItemClick(new org.robolectric.fakes.RoboMenuItem(R.id.cgallery_detail_action_copy2Album));
        ShadowActivity.IntentForResult request = shadowOf(detail.requireActivity()).getNextStartedActivityForResult();
        CGalleryPickerActivity picker = Robolectric.buildActivity(CGalleryPickerActivity.class, request.intent).setup().get();
        DeviceMedia.settle();
        MediaPickerFragment albums = (MediaPickerFragment) picker.getSupportFragmentManager()
                .findFragmentByTag(MediaPickerFragment.class.getSimpleName());
        RecyclerView list = albums.getView().findViewById(R.id.rv_media_list);
        int trips = -1;
        for (int i = 0; i < albums.getAlbumItems().size(); i++) {
            AlbumItem album = albums.getAlbumItems().get(i);
            if ("Trips".equals(album.getDisplayName())) trips = i;
        }
        assertTrue("the Trips folder can be picked", trips >= 0);
        DeviceMedia.tapTile(list, trips);

        assertTrue(picker.isFinishing());
        shadowOf(detail.requireActivity()).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        DeviceMedia.settle();

        assertTrue(new File(media.root, "Pictures/Trips/shown.jpg").exists());
        assertTrue(new File(media.root, "DCIM/Camera/shown.jpg").exists());
    }
}

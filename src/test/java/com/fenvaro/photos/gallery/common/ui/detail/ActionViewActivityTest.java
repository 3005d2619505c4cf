/*
 * Checks the viewer that other apps reach with ACTION_VIEW: one test sends a photo made by
 * DeviceMedia, checks that it is decoded, and checks that share builds a chooser around an
 * image/jpeg ACTION_SEND; the other asks the package manager which activities accept a video or a
 * photo.
 */
package com.fenvaro.photos.gallery.common.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.gallery.DeviceMedia;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videoeditor.trimmer.videoeffects.glitch.R;

/** A photo that another app sends with ACTION_VIEW is shown, and can be shared on. */
@RunWith(RobolectricTestRunner.class)
public class ActionViewActivityTest {

    @Test
    public void showsAndSharesTheSentPhoto() throws Exception {
        DeviceMedia media = new DeviceMedia();
        Uri photo = media.photo("DCIM/Camera", "sent.jpg", 1_700_000_000_000L);

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(photo, "image/jpeg");
        ActionViewActivity activity = Robolectric.buildActivity(ActionViewActivity.class, view).setup().get();
        // The assertions below read the loaded picture, so pending work is settled first.
        DeviceMedia.settle();

        SubsamplingScaleImageView picture = activity.findViewById(R.id.iv_pager_image);
        // 8 is the source width the scale view reports for the photo DeviceMedia writes.
        assertEquals(8, picture.getSWidth());
        activity.findViewById(R.id.layout_cgallery_detail_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
    }

    /** A video sent to view goes elsewhere: the screen shows pictures only. */
    @Test
    public void takesPicturesButNotVideos() {
        Uri sent = Uri.parse("content://media/external/file/1");
        android.content.pm.PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent video = new Intent(Intent.ACTION_VIEW).setDataAndType(sent, "video/mp4");
        // An empty match means no activity here takes video/mp4, so a sent video goes to other
        // apps.
        assertTrue(packages.queryIntentActivities(video, 0).isEmpty());
        Intent photo = new Intent(Intent.ACTION_VIEW).setDataAndType(sent, "image/jpeg");
        assertEquals(ActionViewActivity.class.getName(), packages.resolveActivity(photo, 0).activityInfo.name);
    }
}

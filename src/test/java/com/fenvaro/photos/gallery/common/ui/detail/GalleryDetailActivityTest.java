package com.fenvaro.photos.gallery.common.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.detail.GalleryDetailFragment;
import app.gallery.DeviceMedia;
import app.gallery.GalleryLauncher;
import com.fenvaro.photos.gallery.ui.libhome.LibHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The full-screen viewer as a tap in the Photos tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailActivityTest {

    static LibHomeActivity home() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryLauncher.Companion.startMainIfPermitted(caller, false);
        LibHomeActivity activity = Robolectric.buildActivity(LibHomeActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        DeviceMedia.settle();
        return activity;
    }

    /** Taps the grid's tile at position and opens the viewer that the tap starts. */
    static GalleryDetailFragment tap(LibHomeActivity home, int position) {
        RecyclerView grid = home.homeFragment.photosFragment.getView().findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        DeviceMedia.settle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("a tap opens the viewer", next);
        GalleryDetailActivity viewer = Robolectric.buildActivity(GalleryDetailActivity.class, next).setup().get();
        DeviceMedia.settle();
        return (GalleryDetailFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.detail_container);
    }

    @Test
    public void opensTheTappedPhotoAndSwipesToTheNext() throws Exception {
        DeviceMedia media = new DeviceMedia();
        media.photo("DCIM/Camera", "first.jpg", 1_700_000_000_000L);
        media.photo("DCIM/Camera", "second.jpg", 1_600_000_000_000L);

        GalleryDetailFragment detail = tap(home(), 1);

        assertEquals(2, detail.mMediaList.size());
        assertEquals("first.jpg", detail.getCurrentItem().displayName);
        detail.mViewPager.setCurrentItem(1, false);
        DeviceMedia.settle();
        assertEquals("second.jpg", detail.getCurrentItem().displayName);
    }
}

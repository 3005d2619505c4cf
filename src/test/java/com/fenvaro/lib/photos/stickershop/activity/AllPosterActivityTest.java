/*
 * Starts the poster shop on a fresh WorkManager and checks that its recycler fills with the 18
 * posters of the shipped catalogue. A second test checks that recreating the activity leaves
 * exactly two fragments, with the poster shop container still holding posterFragment. tearDown
 * resets the process-wide WorkManager, the view-model factory and the CoverLoaderProvider
 * singleton, so the next test does not reuse objects bound to this test's application.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.sticker.viewmodel.CoverLoaderProvider;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The poster shop opens on the posters of the catalogue that ships with the app. */
@RunWith(RobolectricTestRunner.class)
public class AllPosterActivityTest {

    @After
    public void tearDown() throws Exception {
        StickerShopActivityTest.forgetWorkManager();
        StickerShopActivityTest.forgetViewModelFactory();
        // The singleton sits in a private static field named instance, reached by reflection; it
        // is closed before being nulled so that its resources are released.
        Field instance = CoverLoaderProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        CoverLoaderProvider db = (CoverLoaderProvider) instance.get(null);
        if (db != null) {
            db.close();
            instance.set(null, null);
        }
    }

    @Test
    public void listsTheBundledPosters() throws Exception {
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        Activity activity = Robolectric.buildActivity(AllPosterActivity.class).setup().get();
        RecyclerView posters = activity.findViewById(R.id.poster_shop_recycler);
        // Polls at most 200 times at 10 ms each while the adapter is missing or empty, draining
        // the main looper so that posted results get delivered.
        for (int i = 0; i < 200 && (posters.getAdapter() == null || posters.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each group's bundled poster and the shop's.
        assertEquals(18, posters.getAdapter().getItemCount());
    }

    @Test
    public void recreatingKeepsOneCopyOfEachShopFragment() throws Exception {
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        ActivityController<AllPosterActivity> controller = Robolectric.buildActivity(AllPosterActivity.class).setup();

        // recreate() destroys and rebuilds the activity; if restored fragments were added again on
        // top of the old ones, the count of 2 below would be exceeded.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        AllPosterActivity activity = controller.get();
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        // assertSame checks that the field points at the fragment that actually sits in the
        // container after recreation, not at a stale copy.
        assertSame(activity.getSupportFragmentManager().findFragmentById(R.id.poster_shop_fragment), activity.posterFragment);
    }
}

package com.fenvaro.lib.photos.stickershop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.sticker.viewmodel.CoverLoaderProvider;
import sticker.shop.StickerDetailFragment;
import videoeditor.trimmer.videoeffects.glitch.R;
import videoeditor.trimmer.videoeffects.glitch.ui.MainActivity;

/** The home's sticker row opens the shop, which lists the catalogue's groups; a tap shows that group's stickers in place. */
@RunWith(RobolectricTestRunner.class)
public class StickerShopActivityTest {

    /**
     * A fresh WorkManager for this test's app (its instance outlives the app that made it), on a
     * device whose Wi-Fi is connected and validated, as the downloads' network constraint asks.
     */
    public static void startWorkManager() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        forgetWorkManager();
        WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
    }

    /** Drops the process's WorkManager, which holds the app of the test that made it. */
    static void forgetWorkManager() throws Exception {
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Drops the process's view-model factory, which keeps the application of the test that made it:
     * the shop's view model would open that test's sticker database (with its downloads) again.
     */
    public static void forgetViewModelFactory() throws Exception {
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        forgetWorkManager();
        forgetViewModelFactory();
        Field instance = CoverLoaderProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        CoverLoaderProvider db = (CoverLoaderProvider) instance.get(null);
        if (db != null) {
            db.close();
            instance.set(null, null);
        }
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheGroupsAndATapShowsTheGroupsStickers() throws Exception {
        startWorkManager();
        // The home's sticker row lists the groups; a tile opens the shop.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView homeRow = home.findViewById(R.id.sticker_layout);
        await(() -> homeRow.getAdapter().getItemCount() == 2);
        row(homeRow, 0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerShopActivity.class.getName(), open.getComponent().getClassName());

        StickerShopActivity activity = Robolectric.buildActivity(StickerShopActivity.class, open).setup().get();
        RecyclerView groups = activity.findViewById(R.id.sticker_shop_list);
        await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);
        assertEquals("Shapes", ((TextView) row(groups, 1).findViewById(R.id.sticker_adapter_shop_name)).getText().toString());

        row(groups, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StickerDetailFragment detail = (StickerDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.sticker_shop_fragment);
        assertEquals("shapes", detail.groupName);
        await(() -> detail.adapter.getItemCount() == 3);
        TextView introduction = detail.requireView().findViewById(R.id.sticker_detail_introduction);
        assertEquals(activity.getString(R.string.sticker_detail_introduction, 3), introduction.getText().toString());
        assertEquals(View.VISIBLE, detail.downloadButton.getVisibility());

        // The close button goes back to the list.
        detail.requireView().findViewById(R.id.sticker_detail_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}

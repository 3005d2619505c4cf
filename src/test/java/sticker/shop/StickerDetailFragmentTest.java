/*
 * Drives the sticker group detail screen through `StickerShowActivity` and the sticker shop. The
 * tests check three things: what a broken download does to its buttons, that no work is queued
 * while offline, and that "use" hands the group back to the caller. The download test points
 * `BaseAddress` at a local socket that the test controls, so it can hold the request open and then
 * cut it. `downloadState` is read as it moves 0 → 1 → 2 → 3 while the connection is made, held and
 * dropped.
 */
package sticker.shop;

import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest;
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;

import http.BaseAddress;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The group detail's download and "use" rules: failure, no network, and the host it answers. */
@RunWith(RobolectricTestRunner.class)
public class StickerDetailFragmentTest {
    @After
    public void tearDown() throws Exception {
        // Reuses the shop tests' cleanup so both classes leave the same shared state behind.
        new StickerShopActivityTest().tearDown();
        // The first test points the base address at its own short-lived socket, so the property
        // must not reach later tests.
        System.clearProperty(BaseAddress.PROPERTY);
    }

    /**
     * Opens the detail the way the editor does: the group is named in the "key-group-name" extra
     * and the fragment is found in `show_container`.
     */
    private static StickerDetailFragment show(String groupName) throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StickerShowActivity.class)
                .putExtra("key-group-name", groupName);
        StickerShowActivity activity = Robolectric.buildActivity(StickerShowActivity.class, start).setup().get();
        StickerDetailFragment detail = (StickerDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.show_container);
        // Returns only once the detail's list holds three items, the count the tests rely on for
        // "shapes".
        await(() -> detail.adapter.getItemCount() == 3);
        return detail;
    }

    @Test
    public void aDownloadThatBreaksOffBringsTheDownloadButtonBack() throws Exception {
        // A server that takes the first request and drops it once the test says so.
        ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Port 0 lets the system pick a free loopback port, and the backlog is 1. The ten-second
        // timeout makes `accept` fail the test instead of hanging if no request ever comes.
        broken.setSoTimeout(10000);
        System.setProperty(BaseAddress.PROPERTY, "http://127.0.0.1:" + broken.getLocalPort() + "/");
        // The download runs through WorkManager, so it must be started before the fragment can
        // enqueue anything.
        StickerShopActivityTest.startWorkManager();
        StickerDetailFragment detail = show("shapes");

        detail.downloadButton.performClick();
        // The state is 1 straight after the click, before the server has seen any connection.
        assertEquals(1, detail.downloadState);
        // Blocks until the download connects, then holds the request open without ever answering
        // it.
        Socket request = broken.accept();
        // State 2 is reached only while the connection is open, and the progress view shows
        // meanwhile.
        await(() -> detail.downloadState == 2);
        assertEquals(View.VISIBLE, detail.progressView.getVisibility());
        // Closing the request with no response breaks the download. Closing the server as well
        // means a retry finds nothing to connect to.
        request.close();
        broken.close();
        // State 3 puts the screen back as it was before the download: download button shown,
        // progress and use hidden.
        await(() -> detail.downloadState == 3);
        assertEquals(View.VISIBLE, detail.downloadButton.getVisibility());
        assertEquals(View.GONE, detail.progressView.getVisibility());
        assertEquals(View.GONE, detail.useButton.getVisibility());
    }

    @Test
    public void withoutANetworkNoDownloadStarts() throws Exception {
        StickerShopActivityTest.startWorkManager();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Both calls are needed so that neither the default network nor the active network info
        // reports a connection.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StickerDetailFragment detail = show("shapes");

        detail.downloadButton.performClick();
        // Offline, the click leaves the state at 0 and only shows the network toast.
        assertEquals(0, detail.downloadState);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sticker_network_tips), ShadowToast.getTextOfLatestToast());
        // No work was enqueued under the group's name as its tag.
        assertTrue(WorkManager.getInstance(detail.requireContext()).getWorkInfosByTag("shapes").get().isEmpty());
    }

    @Test
    public void aGroupThatTheTableLacksOpensUnderItsName() throws Exception {
        StickerShopActivityTest.startWorkManager();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StickerShowActivity.class)
                .putExtra("key-group-name", "hearts");
        StickerShowActivity activity = Robolectric.buildActivity(StickerShowActivity.class, start).setup().get();
        // `show` cannot be used here because it waits for three list items. This loop drains the
        // main looper for about 500 ms (50 × 10 ms) instead.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The title falls back to the name from the intent.
        assertEquals("hearts", ((android.widget.TextView) activity.findViewById(R.id.sticker_detail_title)).getText().toString());
    }

    @Test
    public void inTheShopUseHandsTheGroupBackToTheEditorPanel() throws Exception {
        StickerShopActivityTest.startWorkManager();
        StickerShopActivity shop = Robolectric.buildActivity(StickerShopActivity.class).setup().get();
        // The double-brace initializer sets `groupName` on the item after construction.
        shop.onGroupSelected(new app.media.EffectItem(2L, "sticker", "shapes") {{ groupName = "shapes"; }});
        // Lets the fragment transaction commit so the detail can be found in the shop's container.
        shadowOf(Looper.getMainLooper()).idle();
        StickerDetailFragment detail = (StickerDetailFragment) shop.getSupportFragmentManager()
                .findFragmentById(R.id.sticker_shop_fragment);

        // "Use" finishes the shop with `RESULT_OK` and returns the group under "key-group-name",
        // the extra `StickerFragment.onActivityResult` reads in the panel tests.
        detail.useButton.performClick();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("shapes", shadowOf(shop).getResultIntent().getStringExtra("key-group-name"));
    }
}

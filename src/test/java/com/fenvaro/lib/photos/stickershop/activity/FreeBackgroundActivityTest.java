/*
 * Serves the content folder from a local ContentServer, points BaseAddress at it through a system
 * property, and starts WorkManager on a device reported as being on connected Wi-Fi. The test
 * waits for two background rows and taps the download icon of row 1 until its status becomes 2 and
 * its file exists. A tap on that row should then finish the activity with RESULT_OK, the
 * downloaded path and a position. tearDown reuses the shared reset, clears the property and closes
 * the server.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.await;
import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;
import http.BaseAddress;
import sticker.shop.FreeStickerShopFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The free collage's background shop: the download icon fetches a background, and a tap on it hands it to the editor. */
@RunWith(RobolectricTestRunner.class)
public class FreeBackgroundActivityTest {
    private ContentServer server;

    @After
    public void tearDown() throws Exception {
        new StickerShopActivityTest().tearDown();
        System.clearProperty(BaseAddress.PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void downloadsABackgroundThenHandsItToTheEditor() throws Exception {
        // The folder is looked up relative to the working directory, which differs depending on
        // whether tests run from the module or from the project root.
        File content = new File("../stubs/content");
        if (!content.isDirectory()) {
            content = new File("stubs/content");
        }
        server = new ContentServer(content, 0);
        // The property has to be set before the activity starts, so that the shop's requests go to
        // this server.
        System.setProperty(BaseAddress.PROPERTY, server.address());
        StickerShopActivityTest.startWorkManager();
        // As the editor's free background panel opens it (request 33).
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FreeBackgroundActivity.class).putExtra("selectPosition", 0);
        FreeBackgroundActivity activity = Robolectric.buildActivity(FreeBackgroundActivity.class, start).setup().get();
        FreeStickerShopFragment backgrounds = activity.stickerFragment;
        // await polls up to 1000 times at 10 ms each, about ten seconds, before failing the test.
        await(() -> backgrounds.adapter.getItemCount() == 2);

        // The tap goes to the row's download icon, not to the row itself, which starts the
        // download.
        row(backgrounds.recyclerView, 1).findViewById(R.id.iv_free_shop_download).performClick();
        await(() -> backgrounds.adapter.items.get(1).status == 2);
        String path = backgrounds.adapter.items.get(1).path;
        assertTrue(new File(path).isFile());

        // Once the background is downloaded, a tap on the row returns it instead of downloading it
        // again.
        row(backgrounds.recyclerView, 1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("freePath"));
        // The result carries position 2 for row 1, even though the activity was started with
        // selectPosition 0.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("freePosition", 0));
    }
}

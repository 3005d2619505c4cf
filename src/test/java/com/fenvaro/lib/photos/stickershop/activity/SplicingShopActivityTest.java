/*
 * Serves the content folder from a local ContentServer, points BaseAddress at it, and opens the
 * filmstrip shop for group splicingCollage3 with "old.png" as the previous selection, on a
 * WorkManager with Wi-Fi reported as connected. The test waits for two rows, the first of them
 * already at status 0. A first tap on row 1 downloads its template until the status becomes 2 and
 * its file exists. A second tap should finish the activity with RESULT_OK and the template's local
 * path. tearDown resets the shared singletons, clears the property and closes the server.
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

import app.media.SlideItem;
import contentserver.ContentServer;
import http.BaseAddress;
import sticker.shop.SplicingShopFragment;

/** The filmstrip panel's shop: a tap downloads the template, and a tap on a downloaded one hands its file to the editor. */
@RunWith(RobolectricTestRunner.class)
public class SplicingShopActivityTest {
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
    public void downloadsATemplateThenHandsItToTheEditor() throws Exception {
        // The folder is resolved from either the module or the project root, whichever working
        // directory the test runs in.
        File content = new File("../stubs/content");
        if (!content.isDirectory()) {
            content = new File("stubs/content");
        }
        server = new ContentServer(content, 0);
        // The property must be set before the activity is built, so that its requests reach this
        // server.
        System.setProperty(BaseAddress.PROPERTY, server.address());
        StickerShopActivityTest.startWorkManager();
        // As the editor's filmstrip panel opens it (request 33).
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SplicingShopActivity.class)
                .putExtra("selectPosition", 0).putExtra("groupName", "splicingCollage3").putExtra("selectPath", "old.png");
        SplicingShopActivity activity = Robolectric.buildActivity(SplicingShopActivity.class, start).setup().get();
        // The filmstrip fragment sits in the container with id poster_shop_fragment and is cast to
        // SplicingShopFragment.
        SplicingShopFragment templates = (SplicingShopFragment) activity.getSupportFragmentManager().findFragmentById(videoeditor.trimmer.videoeffects.glitch.R.id.poster_shop_fragment);
        // The group's bundled template (ready, status 0), then the shop's.
        await(() -> templates.adapter.getItemCount() == 2);
        assertEquals(0, templates.adapter.items.get(0).status);

        // A first tap on a row that is not yet downloaded starts the download; the test waits for
        // status 2, which marks it as done.
        row(templates.recyclerView, 1).performClick();
        await(() -> templates.adapter.items.get(1).status == 2);
        SlideItem template = templates.adapter.items.get(1);
        assertTrue(new File(template.localPath).isFile());

        // The same row tapped again, now downloaded, finishes the activity with the template
        // instead of downloading it again.
        row(templates.recyclerView, 1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned selectPath replaces the "old.png" passed in at start.
        assertEquals(template.localPath, shadowOf(activity).getResultIntent().getStringExtra("selectPath"));
    }
}

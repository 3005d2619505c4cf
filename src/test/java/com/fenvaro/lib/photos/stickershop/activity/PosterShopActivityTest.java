/*
 * Serves the content folder from a local ContentServer and points BaseAddress at it. It opens the
 * poster shop for group posterCollage2 with a previous selection, "old.png", on a WorkManager with
 * Wi-Fi reported as connected. A first tap on the shop's poster row downloads it until its state
 * becomes 2 and its file exists. A second tap should then finish the activity with RESULT_OK and
 * the poster's local path. tearDown resets the shared singletons, clears the property and closes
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

import app.media.AlbumItem2;
import contentserver.ContentServer;
import http.BaseAddress;
import sticker.shop.PosterShopFragment;

/** The poster panel's shop: a tap downloads the poster, and a tap on a downloaded one hands its file to the editor. */
@RunWith(RobolectricTestRunner.class)
public class PosterShopActivityTest {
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
    public void downloadsAPosterThenHandsItToTheEditor() throws Exception {
        // The folder is resolved from either the module or the project root, whichever working
        // directory the test runs in.
        File content = new File("../stubs/content");
        if (!content.isDirectory()) {
            content = new File("stubs/content");
        }
        server = new ContentServer(content, 0);
        // The shop reads its base address from this property, so it must be set before the
        // activity is built.
        System.setProperty(BaseAddress.PROPERTY, server.address());
        StickerShopActivityTest.startWorkManager();
        // As the editor's poster panel opens it (request 33).
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PosterShopActivity.class)
                .putExtra("selectPosition", 0).putExtra("groupName", "posterCollage2").putExtra("selectPath", "old.png");
        PosterShopActivity activity = Robolectric.buildActivity(PosterShopActivity.class, start).setup().get();
        PosterShopFragment posters = activity.posterFragment;
        // The group's bundled poster (ready, state 0), then the shop's.
        await(() -> posters.adapter.getItemCount() == 2);
        assertEquals(0, posters.adapter.stickers.get(0).state);

        // A first tap on a row that is not yet downloaded starts the download; the test then waits
        // for state 2, which marks it as done.
        row(posters.recyclerView, 1).performClick();
        await(() -> posters.adapter.stickers.get(1).state == 2);
        AlbumItem2 poster = posters.adapter.stickers.get(1);
        // The downloaded file must exist on disk before the row can hand it back.
        assertTrue(new File(poster.localPath).isFile());

        // The same row tapped again, now downloaded, returns its file instead of downloading it
        // again.
        row(posters.recyclerView, 1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned selectPath replaces the "old.png" passed in at start.
        assertEquals(poster.localPath, shadowOf(activity).getResultIntent().getStringExtra("selectPath"));
    }
}

/*
 * Opens the detail activity for the shop poster of the three-photo group, first against the
 * content folder and then against an empty folder, so that the download either succeeds or fails.
 * On success, the download button hides once downloadPercent reaches 100, the progress view shows
 * the apply label, and the file lands under the app's files directory. On failure, a "Download
 * failed " toast appears, the button comes back, the progress view hides and the percentage
 * returns to 0. Both tests share tearDown, which resets the singletons, clears the base address
 * property and closes the server.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;


import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import contentserver.ContentServer;
import http.BaseAddress;
import sticker.shop.ShopDetailFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

/** A poster's detail page downloads that one poster and then offers to apply it; a failed download can be tried again. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest {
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
    public void downloadsThePosterAndOffersToApplyIt() throws Exception {
        // The folder is resolved from either the module or the project root, whichever working
        // directory the test runs in.
        File content = new File("../stubs/content");
        if (!content.isDirectory()) {
            content = new File("stubs/content");
        }
        server = new ContentServer(content, 0);
        System.setProperty(BaseAddress.PROPERTY, server.address());
        StickerShopActivityTest.startWorkManager();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("shop_editor_type", "Poster").putExtra("shop_image_size", 3)
                .putExtra("shop_select_position", 1); // the group's shop poster, after its bundled one
        ShopDetailActivity activity = Robolectric.buildActivity(ShopDetailActivity.class, start).setup().get();
        ShopDetailFragment detail = activity.shopFragment;
        // posterItem is loaded asynchronously, so the test waits for it before inspecting the UI.
        await(() -> detail.posterItem != null);
        assertEquals("posterCollage3", detail.posterItem.groupName);
        // Before any download, the button is shown so the user can start one.
        assertEquals(View.VISIBLE, detail.downloadButton.getVisibility());

        detail.downloadButton.performClick();
        String apply = activity.getString(R.string.fenvaro_apply);
        // Both conditions are polled together, so the wait does not end at 100 percent before the
        // label has changed to the apply text.
        await(() -> detail.downloadPercent == 100 && apply.equals(detail.progressView.getText().toString()));
        assertEquals(View.GONE, detail.downloadButton.getVisibility());
        assertEquals(View.VISIBLE, detail.progressView.getVisibility());
        // The downloaded file is checked at its fixed path under the group's folder in the app's
        // files directory.
        assertTrue(new File(activity.getFilesDir(), "sticker/posterCollage3/poster_3_2.png").isFile());
    }

    @Test
    public void aFailedDownloadBringsTheDownloadButtonBack() throws Exception {
        // Serving an empty directory leaves the request with nothing to fetch, so the download
        // fails.
        server = new ContentServer(Files.createTempDirectory("empty").toFile(), 0);
        System.setProperty(BaseAddress.PROPERTY, server.address());
        StickerShopActivityTest.startWorkManager();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class)
                .putExtra("shop_editor_type", "Poster").putExtra("shop_image_size", 3)
                .putExtra("shop_select_position", 1); // the group's shop poster, after its bundled one
        ShopDetailActivity activity = Robolectric.buildActivity(ShopDetailActivity.class, start).setup().get();
        ShopDetailFragment detail = activity.shopFragment;
        await(() -> detail.posterItem != null);

        detail.downloadButton.performClick();
        // The progress view appears as soon as the button is clicked, before the download has
        // settled.
        assertEquals(View.VISIBLE, detail.progressView.getVisibility());
        // The expected toast text includes a trailing space and must match it exactly.
        await(() -> "Download failed ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.downloadButton.getVisibility());
        assertEquals(View.GONE, detail.progressView.getVisibility());
        // After a failure the percentage is back at 0, so a retry starts from the beginning.
        assertEquals(0, detail.downloadPercent);
    }
}

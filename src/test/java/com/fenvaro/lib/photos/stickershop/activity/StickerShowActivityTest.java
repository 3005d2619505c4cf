package com.fenvaro.lib.photos.stickershop.activity;

import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import contentserver.ContentServer;
import http.BaseAddress;
import sticker.shop.StickerDetailFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * A sticker group's screen: the download button fetches the group from the content server, and
 * "use" then picks a photo and opens the editor on it with the group at hand.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShowActivityTest {
    private ContentServer server;

    @After
    public void tearDown() throws Exception {
        new StickerShopActivityTest().tearDown();
        System.clearProperty(BaseAddress.PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    static void serveContent(StickerShowActivityTest test) throws Exception {
        File content = new File("../stubs/content");
        if (!content.isDirectory()) {
            content = new File("stubs/content");
        }
        test.server = new ContentServer(content, 0);
        System.setProperty(BaseAddress.PROPERTY, test.server.address());
    }

    @Test
    public void downloadsTheGroupThenUsesItInTheEditor() throws Exception {
        serveContent(this);
        StickerShopActivityTest.startWorkManager();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StickerShowActivity.class)
                .putExtra("key-group-name", "emoji");
        StickerShowActivity activity = Robolectric.buildActivity(StickerShowActivity.class, start).setup().get();
        StickerDetailFragment detail = (StickerDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.show_container);
        await(() -> detail.adapter.getItemCount() == 3);
        assertEquals(View.GONE, detail.useButton.getVisibility());

        detail.downloadButton.performClick();
        await(() -> detail.downloadState == 4);
        assertEquals(View.VISIBLE, detail.useButton.getVisibility());
        assertEquals(View.GONE, detail.downloadButton.getVisibility());
        assertTrue(new File(activity.getFilesDir(), "sticker/emoji/emoji_3.png").isFile());

        // "use" opens the photo picker; the picked photo opens the editor with this group.
        detail.useButton.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("cgallery.intent.action.SELECT", picker.getAction());
        Uri photo = Uri.fromFile(new File(activity.getFilesDir(), "photo.jpg"));
        detail.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Collections.singletonList(photo))));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("emoji", editor.getStringExtra("key_sticker_group_name"));
        assertEquals(photo, editor.<Uri>getParcelableArrayListExtra("extra-image-uris").get(0));
    }
}

/*
 * Drives a sticker group's screen end to end against a local content server. It opens the group by
 * name, waits for its three stickers to list and downloads them. It then follows "use" through the
 * photo picker into the photo editor and checks that a sticker tap adds a layer pointing at the
 * downloaded file. serveContent starts the server on the stubs folder and publishes its address as
 * a system property, so it has to run before the activity is built; tearDown undoes both and also
 * runs the shop test's teardown.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imageprocs.ProcessingService;

import contentserver.ContentServer;
import layer.StickerLayer;
import http.BaseAddress;
import sticker.shop.StickerDetailFragment;
import sticker.shop.StickerFragment;
import sticker.shop.StickerGroupFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * A sticker group's screen: the download button fetches the group from the content server, and
 * "use" then picks a photo and opens the editor on it with the group at hand.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerShowActivityTest {
    /**
     * Set by serveContent and closed in tearDown; it stays null in a test that never serves
     * content, hence the null check there.
     */
    private ContentServer server;

    @After
    public void tearDown() throws Exception {
        // Runs the shop test's teardown as well, since this test also uses that class's helpers
        // such as startWorkManager and await.
        new StickerShopActivityTest().tearDown();
        // Cleared so a later test does not read this test's server address.
        System.clearProperty(BaseAddress.PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    /**
     * Stores the server on the given test, so that test's tearDown is the one that closes it.
     */
    static void serveContent(StickerShowActivityTest test) throws Exception {
        // The stubs folder is tried one level up first and then under the working directory, so
        // the test finds it from either of the two directories it may run in.
        File content = new File("../stubs/content");
        if (!content.isDirectory()) {
            content = new File("stubs/content");
        }
        // The address is read back from the server rather than built from the port passed here.
        test.server = new ContentServer(content, 0);
        // Published before the activity is built, since the screen starts loading the group as
        // soon as it is set up.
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
        // The list fills asynchronously, so the test polls with await; use stays hidden until the
        // group is downloaded.
        await(() -> detail.adapter.getItemCount() == 3);
        assertEquals(View.GONE, detail.useButton.getVisibility());

        detail.downloadButton.performClick();
        // Waits for downloadState to reach 4, after which the buttons swap and the third sticker's
        // file is on disk.
        await(() -> detail.downloadState == 4);
        assertEquals(View.VISIBLE, detail.useButton.getVisibility());
        assertEquals(View.GONE, detail.downloadButton.getVisibility());
        assertTrue(new File(activity.getFilesDir(), "sticker/emoji/emoji_3.png").isFile());

        // "use" opens the photo picker; the picked photo opens the editor with this group.
        detail.useButton.performClick();
        // The picker is started for a result, so it is read from the for-result queue and answered
        // by hand below.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("cgallery.intent.action.SELECT", picker.getAction());
        // A real 400 by 300 JPEG is written so the editor gets a photo it can decode.
        File picked = new File(activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Uri photo = Uri.fromFile(picked);
        // Feeds the fragment the picker's answer directly: request code 1, RESULT_OK and the
        // picked uri under key-select-uris.
        detail.onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Collections.singletonList(photo))));
        // The editor intent carries the group name and the photo uri under the editor's own keys,
        // which differ from the picker's.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("emoji", editor.getStringExtra("key_sticker_group_name"));
        assertEquals(photo, editor.<Uri>getParcelableArrayListExtra("extra-image-uris").get(0));

        // The editor opens on the photo with the sticker panel on this group; a sticker's tap
        // puts it on the photo.
        ProcessingService service = Robolectric.buildService(ProcessingService.class).create().get();
        // Routes the editor's bind to ProcessingService to this service instance, so the binding
        // returns a working binder under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProcessingService.class), service.onBind(null));
        PhotoEditorActivity editing = Robolectric.buildActivity(PhotoEditorActivity.class, editor).setup().get();
        // Waits both for the sticker panel to exist and for its groups to load, since the panel
        // can be present while stickerGroups is still null.
        await(() -> editing.getSupportFragmentManager().findFragmentById(R.id.editor_sticker_fragment_layout) instanceof StickerFragment
                && ((StickerFragment) editing.getSupportFragmentManager().findFragmentById(R.id.editor_sticker_fragment_layout)).stickerGroups != null);
        StickerFragment panel = (StickerFragment) editing.getSupportFragmentManager().findFragmentById(R.id.editor_sticker_fragment_layout);
        // The pager's current page is the group named in the intent.
        assertEquals("emoji", panel.stickerGroups.get(panel.pager.getCurrentItem()).groupName);
        // The page is found among the panel's child fragments by type.
        StickerGroupFragment page = (StickerGroupFragment) panel.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StickerGroupFragment).findFirst().get();
        RecyclerView stickers = page.requireView().findViewById(R.id.sticker_show_list);
        await(() -> stickers.getAdapter().getItemCount() == 3);
        // Row 2 is the third sticker, emoji_3, the file the download saved.
        StickerShopActivityTest.row(stickers, 2).performClick();
        StickerLayer layer = null;
        // Keeps the last StickerLayer in the model, so the most recently added layer is the one
        // checked.
        for (int i = 0; i < editing.editorModel.size(); i++) {
            if (editing.editorModel.getItem(i) instanceof StickerLayer) {
                layer = (StickerLayer) editing.editorModel.getItem(i);
            }
        }
        // The layer's image points at the downloaded local file, not at the server.
        assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "sticker/emoji/emoji_3.png")), layer.images.get(0).uri);
    }
}

/*
 * Exercises the editor's sticker panel against the shared sticker database. `downloaded` writes,
 * on a background thread, the rows and files a finished download would leave, so the panel has
 * something to list. Each test adds a `StickerFragment` to a host activity, waits for its groups
 * to load, and then checks the tab count, the selected page and what a tap hands the host. The
 * shop round trip is simulated: the test takes the started intent and calls `onActivityResult`
 * itself with the chosen group.
 */
package sticker.shop;

import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.await;
import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomSQLiteQuery;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest;

import app.media.EffectItem;
import app.media.TrimItem;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoaderImpl;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The editor's sticker panel: a tab per downloaded group after the custom tab, a tap hands the
 * sticker's file to the editor, and the shop button opens the shop, whose chosen group the panel
 * then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {
    /**
     * A single worker keeps the database writes off the main thread. The test blocks on `get()`
     * for each batch.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() throws Exception {
        new StickerShopActivityTest().tearDown();
        // Stops the worker so no write outlives the test.
        background.shutdownNow();
    }

    /** The state a finished download leaves: the stickers' files are local and the group downloaded. */
    private void downloaded(Activity activity, String groupName) throws Exception {
        background.submit(() -> {
            MediaCoverLoaderImpl loader = (MediaCoverLoaderImpl) CoverLoaderProvider.getInstance(activity).getCoverLoader();
            RoomSQLiteQuery stickers = RoomSQLiteQuery.acquire("SELECT * FROM Sticker WHERE groupName = ?", 1);
            stickers.bindString(1, groupName);
            for (TrimItem sticker : loader.query(stickers, TrimItem.class)) {
                // Each file is created empty under filesDir/sticker/<group>/<fileName>, the path
                // that the first test later expects back from a tap.
                File file = new File(activity.getFilesDir(), "sticker/" + groupName + "/" + sticker.fileName);
                file.getParentFile().mkdirs();
                file.createNewFile();
                sticker.localPath = file.getPath();
                sticker.path = file.getPath();
                sticker.type = 0;
                sticker.downloaded = true;
                loader.updateSticker(sticker);
            }
            RoomSQLiteQuery group = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
            group.bindString(1, groupName);
            EffectItem item = loader.query(group, EffectItem.class).get(0);
            item.downloaded = true;
            loader.updateStickerGroup(item);
            // Returning a value makes the lambda a `Callable`, so an exception inside reaches the
            // test through `get()`.
            return null;
        }).get();
    }

    @Test
    public void listsDownloadedGroupsHandsAStickerToTheEditorAndOpensTheShop() throws Exception {
        // The host records what the panel picks in `picked`.
        StickerCustomFragmentTest.Host host = Robolectric.buildActivity(StickerCustomFragmentTest.Host.class).setup().get();
        // The group is marked downloaded before the panel exists, so the panel's first load
        // already includes it.
        downloaded(host, "shapes");
        StickerFragment panel = new StickerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        // Two pages: the custom tab at index 0 and "shapes" at index 1. The panel opens on the
        // first downloaded group.
        await(() -> panel.stickerGroups != null && panel.pager.getAdapter().getCount() == 2);
        assertEquals("shapes", panel.stickerGroups.get(1).groupName);
        assertEquals(1, panel.pager.getCurrentItem());

        StickerGroupFragment page = (StickerGroupFragment) panel.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StickerGroupFragment).findFirst().get();
        RecyclerView stickers = page.requireView().findViewById(R.id.sticker_show_list);
        // "shapes" has three stickers, matching the three files written by `downloaded`.
        await(() -> stickers.getAdapter().getItemCount() == 3);
        // Row 1 is the second sticker, whose file is shapes_2.png.
        row(stickers, 1).performClick();
        assertEquals(1, host.picked.size());
        assertEquals(new File(host.getFilesDir(), "sticker/shapes/shapes_2.png").getPath(), host.picked.get(0).localPath);

        // The shop opens for a result; the group it hands back is selected once it is downloaded.
        panel.shopButton.performClick();
        // The shop is started for a result, so the intent sits on the for-result list.
        Intent shop = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(StickerShopActivity.class.getName(), shop.getComponent().getClassName());
        // "emoji" must be downloaded before the result arrives, because the panel reloads and
        // selects only downloaded groups.
        downloaded(host, "emoji");
        // Request code 2 is passed directly since the test delivers the result itself.
        panel.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("key-group-name", "emoji"));
        // `indexOf(null)` is −1 while "emoji" is absent, so the wait continues until the reloaded
        // list holds it and the pager is on it.
        await(() -> panel.stickerGroups.size() == 3 && panel.pager.getCurrentItem() == panel.stickerGroups.indexOf(
                panel.stickerGroups.stream().filter(g -> "emoji".equals(g.groupName)).findFirst().orElse(null)));
        // The tab adapter's selection follows the pager only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(panel.pager.getCurrentItem(), panel.tabAdapter.selectedPosition);
    }

    @Test
    public void opensOnTheGroupTheEditorNamesAndOnTheFirstForAnUnknownOne() throws Exception {
        StickerCustomFragmentTest.Host host = Robolectric.buildActivity(StickerCustomFragmentTest.Host.class).setup().get();
        // With two groups downloaded the panel has three tabs. "shapes" expects page 2, so "emoji"
        // sits at index 1.
        downloaded(host, "emoji");
        downloaded(host, "shapes");
        for (String name : new String[]{"shapes", "hearts"}) {
            StickerFragment panel = new StickerFragment();
            android.os.Bundle args = new android.os.Bundle();
            args.putString("key-group-name", name);
            panel.setArguments(args);
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, panel).commitNow();
            await(() -> panel.stickerGroups != null && panel.stickerGroups.size() == 3);
            // An unknown name such as "hearts" falls back to index 1, the first group after the
            // custom tab.
            int expected = "shapes".equals(name) ? 2 : 1;
            assertEquals(expected, panel.pager.getCurrentItem());
            assertEquals(expected, panel.tabAdapter.selectedPosition);
            // The name is used once: a later reload keeps the tab the user is on.
            assertEquals(null, panel.groupName);
            List<EffectItem> shown = panel.stickerGroups;
            // Rewriting "emoji" triggers a reload. The wait compares list identity, so it ends
            // when a new list is delivered.
            downloaded(host, "emoji");
            await(() -> panel.stickerGroups != shown);
            assertEquals(expected, panel.pager.getCurrentItem());
        }
    }
}

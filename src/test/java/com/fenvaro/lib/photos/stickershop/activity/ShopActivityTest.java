/*
 * Opens the shop activity, takes the ShopFragment from its frame, and checks that it has four tabs
 * whose titles, in order, are poster, filmstrip, background and sticker. On the poster page, a
 * poster from the full list should start an activity carrying its group's photo count and position
 * 0. Picking a category narrows the list, and a poster there starts ShopDetailActivity with size 3
 * and position 1. On the sticker tab, tapping a group starts StickerShowActivity for "emoji".
 * Every wait goes through await, which drains the main looper between checks.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.await;
import static com.fenvaro.lib.photos.stickershop.activity.StickerShopActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sticker.model.PosterTemplate;
import sticker.shop.PosterShopFragment;
import sticker.shop.ShopFragment;
import sticker.shop.StickerShopFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

/** The shop's four tabs: posters, filmstrips, backgrounds and sticker groups; a group opens its own screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    @After
    public void tearDown() throws Exception {
        new StickerShopActivityTest().tearDown();
    }

    @Test
    public void browsesTheTabsAndAStickerGroupOpensItsScreen() throws Exception {
        StickerShopActivityTest.startWorkManager();
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // Idling lets the fragment transaction commit, so that findFragmentById can find the
        // ShopFragment.
        shadowOf(Looper.getMainLooper()).idle();
        ShopFragment shop = (ShopFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_shop_frame_layout);

        TabLayout tabs = shop.tabLayout;
        assertEquals(4, tabs.getTabCount());
        String[] titles = {activity.getString(R.string.intl_function_name_poster),
                activity.getString(R.string.intl_function_name_filmstrip),
                activity.getString(R.string.store_background), activity.getString(R.string.sticker_text)};
        for (int i = 0; i < 4; i++) {
            // Each tab uses a custom view, so its title is read from that view's text field rather
            // than from the tab's own text.
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.edit_tab_item_tx)).getText());
        }
        // The poster category row holds one entry per PosterTemplate the catalogue returns.
        assertEquals(PosterTemplate.getAll().size(), shop.posterAdapter.getItemCount());

        // The poster page lists the catalogue's posters, the bundled ones and the shop's.
        PosterShopFragment posters = (PosterShopFragment) shop.pagerAdapter.getItem(0);
        // The adapter is created asynchronously, so it is null-checked before its count is read.
        await(() -> posters.adapter != null && posters.adapter.getItemCount() == 18);
        // A poster of the whole list opens the detail of its own group.
        String group = posters.adapter.stickers.get(4).groupName;
        row(posters.recyclerView, 4).performClick();
        Intent any = shadowOf(activity).getNextStartedActivity();
        // The group name is "posterCollage" followed by the photo count, so the extra must rebuild
        // it: for example, group posterCollage3 needs shop_image_size 3.
        assertEquals(group, "posterCollage" + any.getIntExtra("shop_image_size", 0));
        assertEquals(0, any.getIntExtra("shop_select_position", -1));
        // A category of the poster row narrows the page to the posters for that many photos; a
        // poster opens its detail page.
        row(shop.posterRecycler, 3).findViewById(R.id.poster_item_layout).performClick();
        await(() -> posters.adapter.getItemCount() == 2);
        assertEquals("posterCollage3", posters.adapter.stickers.get(1).groupName);
        row(posters.recyclerView, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("shop_image_size", 0));
        // Position 1 is the shop's poster after the group's bundled one, the same value
        // ShopDetailActivityTest starts with.
        assertEquals(1, detail.getIntExtra("shop_select_position", -1));

        // The sticker tab lists the groups; a tap opens the group's screen.
        tabs.getTabAt(3).select();
        // Idling after select lets the tab change settle before the sticker page's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        StickerShopFragment groups = (StickerShopFragment) shop.pagerAdapter.getItem(3);
        RecyclerView list = groups.requireView().findViewById(R.id.sticker_shop_list);
        // The sticker list fills asynchronously; it should end up with two groups, of which row 0
        // is "emoji".
        await(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerShowActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("emoji", next.getStringExtra("key-group-name"));
    }
}

/*
 * Supplies the pages of a sticker tab pager, one for each entry in items, with the entry's key as
 * the tab title. Page 0 gets a custom-sticker fragment carrying the panel style, and later pages
 * get a group fragment named by their entry's group. items must be set before the pager asks for
 * pages.
 */
package app.sticker;

import android.graphics.Color;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.media.EffectItem;
import sticker.shop.StickerCustomFragment;
import sticker.shop.StickerGroupFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These three values are copied into page 0's arguments when it is created, so changes reach
     * only pages built afterwards.
     */
    public String filterTag = "DEFAULT";

    public int textColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public List<EffectItem> items;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Page 0 is the custom tab (stickers cut out of the user's photos), styled like the panel;
     * every other page shows the stickers of its group.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        if (position == 0) {
            StickerCustomFragment custom = new StickerCustomFragment();
            args.putString("key_type_style", filterTag);
            args.putInt("key_dark_color", textColor);
            args.putInt("key_bright_color", backgroundColor);
            custom.setArguments(args);
            return custom;
        }
        StickerGroupFragment group = new StickerGroupFragment();
        // Page n uses items[n], so items[0] supplies only page 0's tab title.
        args.putString("groupName", items.get(position).groupName);
        group.setArguments(args);
        return group;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    // -2 marks the page as changed, -1 as unchanged
    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged the group pages are rebuilt while the custom page is kept.
        if (object instanceof StickerGroupFragment)
            return -2;
        return -1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (items != null) {
            return items.get(position).key;
        }
        return null;
    }
}

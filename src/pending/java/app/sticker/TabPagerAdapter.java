package app.sticker;

import android.graphics.Color;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.c0_2;

import app.media.EffectItem;
import sticker.shop.StickerGroupFragment;

import java.util.List;

/**
 * Pages and titles both come from items, and a null list means no pages.
 */
public class TabPagerAdapter extends c0_2 {

    public String filterTag = "DEFAULT";

    public int textColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public List<EffectItem> items;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int c() {
        return items != null ? items.size() : 0;
    }

    // -2 marks the page as changed, -1 as unchanged
    @Override
    public int d(Object object) {
        if (object instanceof StickerGroupFragment)
            return -2;
        return -1;
    }

    @Override
    public CharSequence e(int position) {
        if (items != null) {
            // The title is the item's key, so position must be within items.
            return items.get(position).key;
        }
        return null;
    }
}

/*
 * Serves a fixed list of fragments to a ViewPager, one page for each fragment. The list is kept by
 * reference, so later changes to it change the page count.
 */
package app.sticker;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter for sticker fragment
 */
public class StickerPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public StickerPagerAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Prevent the destruction of fragment views
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An empty list yields null; getCount is 0 in that case, so the pager has no page to ask
        // for.
        return fragments.isEmpty() ? null : fragments.get(position);
    }
}

/*
 * Top-level sticker shop screen. A TabLayout is linked to a VerticalViewPager of four pages
 * (poster, filmstrip, background and text), and two horizontal template rows sit above them.
 * Selecting a page shows or hides the rows according to the tab's type, using height animations.
 * measureHeights caches the row heights and posts a TabVisibilityTask that hides the rows of the
 * current tab. currentTab, posterHeight, splicingHeight and the list of running hide animators are
 * shared between this class and that task.
 */
package sticker.shop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.common.ItemSpacingDecoration;
import app.sticker.PosterStickerAdapter;
import app.sticker.SplicingStickerAdapter;
import app.sticker.StickerPagerAdapter;
import app.sticker.model.PosterTemplate;
import app.sticker.model.SplicingTemplate;
import app.sticker.model.TabItem;

import com.fenvaro.lib.photos.stickershop.view.VerticalViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShopFragment extends Fragment implements PosterStickerAdapter.PosterSelectListener, SplicingStickerAdapter.SplicingSelectListener, VerticalViewPager.SlideCallback, ViewPager.OnPageChangeListener {
    public TabLayout tabLayout;
    public RecyclerView posterRecycler;
    public RecyclerView splicingRecycler;
    public VerticalViewPager viewPager;
    public PosterStickerAdapter posterAdapter;
    public SplicingStickerAdapter splicingAdapter;
    public StickerPagerAdapter pagerAdapter;
    public List<TabItem> tabItems;
    /**
     * Index into tabItems, updated in onPageSelected and read by TabVisibilityTask.
     */
    public int currentTab;
    /**
     * Captured by measureHeights the first time it reads 0. While this is still 0, the animations
     * run from 0 to 0, the update listener skips every value, and the row's height is left as it
     * was.
     */
    public int posterHeight;
    public int splicingHeight;
    /**
     * Running hide animations. Each one removes itself when it ends, and onPageSelected ends any
     * that are still running.
     */
    private final List<ValueAnimator> hideAnimators = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(videoeditor.trimmer.videoeffects.glitch.R.layout.sticker_fragment_shop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ConstraintLayout go = (ConstraintLayout) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.main_layout);
        this.posterRecycler = (RecyclerView) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.edit_poster_recycle_view);
        requireActivity();
        // 0 is LinearLayoutManager.HORIZONTAL, so the templates scroll sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 0, false);
        int dimension = (int) getContext().getResources().getDimension(videoeditor.trimmer.videoeffects.glitch.R.dimen.sticer_poster_decoration);
        this.posterRecycler.addItemDecoration(new ItemSpacingDecoration(dimension, -1));
        this.posterRecycler.setLayoutManager(linearLayoutManager);
        this.posterAdapter = new PosterStickerAdapter(getContext(), PosterTemplate.getAll(), this);
        this.posterRecycler.setAdapter(this.posterAdapter);
        this.splicingRecycler = (RecyclerView) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.edit_splicing_recycle_view);
        requireActivity();
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext(), 0, false);
        int dimension2 = (int) getContext().getResources().getDimension(videoeditor.trimmer.videoeffects.glitch.R.dimen.sticer_poster_decoration);
        this.splicingRecycler.addItemDecoration(new ItemSpacingDecoration(dimension2, -1));
        this.splicingRecycler.setLayoutManager(linearLayoutManager2);
        this.splicingAdapter = new SplicingStickerAdapter(getContext(), SplicingTemplate.getAll(), this);
        this.splicingRecycler.setAdapter(this.splicingAdapter);
        this.tabLayout = (TabLayout) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.edit_center_tab_layout);
        this.viewPager = (VerticalViewPager) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.edit_view_page);
        this.tabItems = new ArrayList<>();
        // The order must match fragmentList below: tab i is titled from tabItems.get(i). The types
        // 1 and 3 drive row visibility in onPageSelected and TabVisibilityTask.
        this.tabItems.add(new TabItem(videoeditor.trimmer.videoeffects.glitch.R.string.intl_function_name_poster, 1));
        this.tabItems.add(new TabItem(videoeditor.trimmer.videoeffects.glitch.R.string.intl_function_name_filmstrip, 3));
        this.tabItems.add(new TabItem(videoeditor.trimmer.videoeffects.glitch.R.string.store_background, 2));
        this.tabItems.add(new TabItem(videoeditor.trimmer.videoeffects.glitch.R.string.sticker_text, 4));
        List<Fragment> fragmentList = new ArrayList<>();
        List<SplicingTemplate> splicingTemplateList = SplicingTemplate.getAll();
        // The splicing adapter's selected index picks the template whose key names the splicing
        // page, e.g. a key "k" gives "splicingCollage" + "k". The index must lie within
        // SplicingTemplate.getAll().
        int posterSelect = this.splicingAdapter.selected;
        fragmentList.add(PosterShopFragment.newInstance(1, false, requireContext().getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.sticker_page_background_color), "DEFAULT", 4, false, true, true));
        fragmentList.add(SplicingShopFragment.newInstance(1, "splicingCollage" + splicingTemplateList.get(posterSelect).key, false, requireContext().getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.sticker_page_background_color), splicingTemplateList.get(posterSelect).key, "DEFAULT", 6, true));
        fragmentList.add(FreeStickerShopFragment.newInstance(1, -1, false, requireContext().getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.sticker_page_background_color), 2, "DEFAULT", 5, true));
        fragmentList.add(StickerShopFragment.newInstance(0, false));
        this.pagerAdapter = new StickerPagerAdapter(getChildFragmentManager(), 1, fragmentList);
        this.viewPager.setAdapter(this.pagerAdapter);
        // reverseDrawingOrder is true, and PagerListener converts the horizontal slide into a
        // vertical one.
        this.viewPager.setPageTransformer(true, new PagerListener());
        this.viewPager.addOnPageChangeListener(this);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Replaces each tab with an inflated custom view titled from tabItems.get(i). 0 is a
        // transparent background, so only the custom view is seen.
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            View root = LayoutInflater.from(getContext()).inflate(videoeditor.trimmer.videoeffects.glitch.R.layout.sticker_edit_center_tab_item_view, null);
            TextView textView = root.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.edit_tab_item_tx);
            textView.setText(this.tabItems.get(i).titleRes);
            TabLayout.Tab currentTab = this.tabLayout.getTabAt(i);
            Objects.requireNonNull(currentTab);
            currentTab.setCustomView(root);
            currentTab.view.setBackgroundColor(0);
        }
    }

    /**
     * Acts only when the row's visibility differs from the requested one. It sets the visibility
     * first and then grows the height from 0 to height. For example, a GONE poster row asked for 0
     * (VISIBLE) becomes visible and expands to posterHeight, while an already visible row is left
     * untouched. 4 (INVISIBLE) also runs the growth, so the row keeps its space while hidden.
     */
    public final void animateRecyclerHeight(RecyclerView recyclerView, int height, int visibility) {
        if (recyclerView.getVisibility() != visibility) {
            recyclerView.setVisibility(visibility);
            ValueAnimator animator = ValueAnimator.ofInt(0, height);
            animator.addUpdateListener(new HeightUpdateListener(recyclerView));
            animator.start();
        }
    }

    /**
     * Heights are cached only while they are 0, so a row that measured 0 because it was not laid
     * out yet is measured again on a later call. The hide is posted to the UI thread because it
     * starts animators and changes views.
     */
    public void measureHeights() {
        if (this.posterHeight == 0) {
            this.posterHeight = this.posterRecycler.getHeight();
        }
        if (this.splicingHeight == 0) {
            this.splicingHeight = this.splicingRecycler.getHeight();
        }
        getActivity().runOnUiThread(new TabVisibilityTask(this, 0));
    }

    /**
     * Shrinks the given row from its height to 0 and makes it GONE when the animation ends. The
     * final 0 is skipped by the update listener, so the last positive height stays in the layout
     * params until the next show. Nothing happens if the row is already GONE.
     */
    public final void animateRecyclerHide(RecyclerView splicingRecycler, int splicingHeight) {
        if (splicingRecycler.getVisibility() != View.GONE) {
            ValueAnimator animator = ValueAnimator.ofInt(splicingHeight, 0);
            animator.addUpdateListener(new HeightUpdateListener(splicingRecycler));
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideAnimators.remove(animation);
                    splicingRecycler.setVisibility(View.GONE);
                }
            });
            // Registered before start so that onPageSelected can end the hide early.
            hideAnimators.add(animator);
            animator.start();
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.viewPager.resetTouchState();
        this.currentTab = position;
        // clearAnimation only affects View animations, so the ValueAnimator hides are ended
        // separately below.
        this.posterRecycler.clearAnimation();
        this.splicingRecycler.clearAnimation();
        // Iterates over a copy because ending an animator runs onAnimationEnd, which removes it
        // from hideAnimators during the loop. Ending it also sets the row to GONE, so the
        // visibility comparison in animateRecyclerHeight below sees the final state.
        for (ValueAnimator hideAnimator : new ArrayList<>(this.hideAnimators)) {
            hideAnimator.end();
        }
        // Type 1 shows the poster row and drops the splicing row at once. Type 3 keeps the poster
        // row's space invisible and grows the splicing row. For example, moving from tab 0 to tab
        // 1 turns the poster row from VISIBLE to INVISIBLE and the splicing row from GONE to
        // VISIBLE. Any other type hides both rows at once.
        if (this.tabItems.get(position).type == 1) {
            animateRecyclerHeight(this.posterRecycler, this.posterHeight, 0);
            this.splicingRecycler.setVisibility(View.GONE);
        } else if (this.tabItems.get(position).type == 3) {
            animateRecyclerHeight(this.posterRecycler, this.posterHeight, 4);
            animateRecyclerHeight(this.splicingRecycler, this.splicingHeight, 0);
        } else {
            this.posterRecycler.setVisibility(View.GONE);
            this.splicingRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Lays the pages out one above the other: each page is moved back over the horizontal slide
     * and down by its offset, so changing pages scrolls them vertically.
     */
    public class PagerListener implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // position runs from -1 to 1 around the current page. At 0.5 the page is shifted left
            // by half its width, which cancels the pager's own slide, and moved down by half its
            // height.
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        }
    }

    /**
     * Writes each animated integer as the view's layout height.
     */
    public static class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        public RecyclerView recyclerView;

        public HeightUpdateListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int newValue = (Integer) animation.getAnimatedValue();
            // Values of 0 are skipped, so this listener never writes a height of 0.
            if (newValue > 0) {
                ViewGroup.LayoutParams layoutReference = this.recyclerView.getLayoutParams();
                layoutReference.height = newValue;
                // setLayoutParams requests a new layout, so each frame's height takes effect.
                this.recyclerView.setLayoutParams(layoutReference);
            }
        }
    }
}

/*
 * Shows a sticker picker panel: a ViewPager of sticker groups with a horizontal tab strip, both
 * fed by a Room query over downloaded StickerGroup rows that reruns whenever that table changes.
 * Each load inserts a "custom" entry at index 0, so real groups start at index 1, which is why 1
 * is the default selection throughout. Page swipes, tab taps and selectGroup keep the pager's
 * current item and the tab adapter's selectedPosition in step. The stretch button and tab taps
 * slide the pager and tab layout down by the pager's height or back, tracked in panelExpanded.
 * Shop results (request 2) reselect a group by name, and a returned path (request 1) is handed to
 * the host as a TrimItem.
 */
package sticker.shop;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.RoomSQLiteQuery;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import http.BaseAddress;
import androidx.viewpager.widget.ViewPager;

import callbacks.Collapsible;
import app.editor.callbacks.FragmentCallback;
import app.media.EffectItem;
import app.media.TrimItem;
import app.sticker.TabPagerAdapter;
import viewmodel.LoadGroupsCallable;
import app.sticker.viewmodel.MediaCoverLoader;
import app.sticker.viewmodel.StickerViewModel;

import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;
import com.fenvaro.lib.photos.stickershop.view.StickerRecyclerView;

import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class StickerFragment extends Fragment implements View.OnClickListener, Collapsible {

    public static final int INITIAL_TAB = 0;

    public RelativeLayout tabLayout;
    public ViewPager pager;
    public RecyclerView tabRecycler;
    public AppCompatImageButton shopButton;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton confirmButton;
    public AppCompatImageView stretchImage;
    public AppCompatTextView titleView;
    public ConstraintLayout bottomTabLayout;
    public FragmentCallback listener;
    public TabAdapter tabAdapter;
    public TabPagerAdapter stickerPagerAdapter;
    public List<EffectItem> stickerGroups;
    /**
     * Read from the arguments in onCreate; false hides the stretch button in onViewCreated.
     */
    public boolean stretchVisible = true;
    /**
     * True while the pager and tab layout sit at translation 0; hidePanel and showPanel flip it as
     * soon as their animation starts.
     */
    public boolean panelExpanded = true;
    /**
     * Group to select once groups have loaded; the observer clears it after use, and a null or
     * empty value lets the first load pick index 1.
     */
    public String groupName;
    /**
     * styleName "DEFAULT" skips all recolouring; any other value tints icons and text with
     * primaryColor and fills backgrounds with secondaryColor. These are only read in onViewCreated
     * and in each TabViewHolder constructor, so they must be set before the view is created.
     */
    public int primaryColor = Color.BLACK;
    public int secondaryColor = Color.WHITE;
    public String styleName = "DEFAULT";
    /**
     * Makes the fallback jump to index 1 happen once, on the first non-null load that has no
     * pending group name.
     */
    public boolean firstLaunch = true;

    /**
     * Only successful results carrying an Intent are handled; cancelled returns fall through with
     * no effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                List<String> paths = data.getStringArrayListExtra("key-select-paths");
                if (paths != null && !paths.isEmpty()) {
                    // Only the first returned path is used; the TrimItem gets mediaType 2 and is
                    // dropped when no host listener is attached.
                    String path = paths.get(0);
                    TrimItem item = new TrimItem(0L, "sticker", path);
                    item.mediaType = 2;
                    item.path = path;
                    if (listener != null) {
                        listener.onResult(item);
                    }
                }
            } else if (requestCode == 2) {
                // Request 2 is the shop started in onClick. If groups have not loaded yet,
                // selectGroup does nothing and the observer applies the stored name on its next
                // run; otherwise the name stays stored and a later reload selects it again.
                groupName = data.getStringExtra("key-group-name");
                selectGroup(groupName);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments keep the stretch button visible and leave no pending group.
            stretchVisible = args.getBoolean("key-stretch-image-visible", true);
            groupName = args.getString("key-group-name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_layout, container, false);
    }

    /**
     * Binds the views, then starts observing the database. The pager adapter is created before the
     * observer is registered because the observer writes its items. Style colours are applied
     * last.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        shopButton = view.findViewById(R.id.sticker_shop);
        shopButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.sticker_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.sticker_confirm);
        confirmButton.setOnClickListener(this);
        tabLayout = view.findViewById(R.id.sticker_tab_layout);
        titleView = view.findViewById(R.id.editor_sticker_title);
        bottomTabLayout = view.findViewById(R.id.editor_sticker_bottom_tab);
        tabRecycler = view.findViewById(R.id.sticker_tab_list);
        stretchImage = view.findViewById(R.id.sticker_stretch);
        stretchImage.setOnClickListener(this);
        final StickerRecyclerView recyclerView = view.findViewById(R.id.sticker_custom_recycler);

        if (!stretchVisible) {
            stretchImage.setVisibility(View.GONE);
        }

        pager = view.findViewById(R.id.sticker_view_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the tab strip in step with swipes by scrolling it to the page and moving the
            // highlight.
            @Override
            public void onPageSelected(int position) {
                if (tabRecycler != null) {
                    tabRecycler.smoothScrollToPosition(position);
                }
                if (tabAdapter != null) {
                    tabAdapter.setSelectedPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        stickerPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pager.setAdapter(stickerPagerAdapter);

        // Change animations are disabled so that the notifyItemChanged calls used for selection
        // redraw tabs without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = tabRecycler.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tabRecycler.setLayoutManager(linearLayoutManager);

        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof FragmentCallback) {
                listener = (FragmentCallback) activity;
            }
            // The DAO comes from a StickerViewModel built directly by the application factory's
            // create, not fetched from a ViewModelStore.
            MediaCoverLoader dao = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(StickerViewModel.class).getDatabase();
            // Only downloaded groups, ordered by type, then position, then most recent download
            // first; the query takes 0 bind arguments.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE downloaded = 1 ORDER BY type , position, downloadTime DESC",
                    0);
            // The LiveData reruns LoadGroupsCallable whenever the StickerGroup table is
            // invalidated, and observing with the view lifecycle owner stops updates once the view
            // is destroyed.
            dao.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, new LoadGroupsCallable(dao, query)).observe(getViewLifecycleOwner(), new Observer<List<EffectItem>>() {

                @Override
                public void onChanged(List<EffectItem> datas) {
                    if (datas != null) {
                        // Index 0 is this "custom" entry, matching the tab at position 0 that
                        // shows only photoButton. It is inserted into the loaded list itself,
                        // which the pager adapter and tab adapter then share.
                        EffectItem onLoad = new EffectItem(-1L, null, "custom");
                        stickerGroups = datas;
                        stickerGroups.add(0, onLoad);
                        // hand the groups to the pager and notify its observers
                        stickerPagerAdapter.items = stickerGroups;
                        stickerPagerAdapter.notifyDataSetChanged();
                        Context context = getContext();
                        // The first load creates the tab adapter with Glide tied to this fragment;
                        // later loads only swap its list and rebind.
                        if (tabAdapter == null) {
                            tabAdapter = new TabAdapter(context, com.bumptech.glide.Glide.with(StickerFragment.this), stickerGroups);
                            tabRecycler.setAdapter(tabAdapter);
                        } else {
                            tabAdapter.groups = stickerGroups;
                            tabAdapter.notifyDataSetChanged();
                        }
                        // Example: opened with no group name, the first load shows index 1, the
                        // first real group, without animation; with a name, selectGroup picks its
                        // index or falls back to 1.
                        if (firstLaunch && TextUtils.isEmpty(groupName)) {
                            firstLaunch = false;
                            pager.setCurrentItem(1, false);
                            tabAdapter.setSelectedPosition(1);
                        } else if (groupName != null) {
                            selectGroup(groupName);
                            groupName = null;
                            firstLaunch = false;
                        }
                    }
                }
            });
        }

        // Non-default styles recolour the chrome; the white background colour comes from resources
        // rather than secondaryColor.
        if (!"DEFAULT".equals(styleName)) {
            int whiteColor = getResources().getColor(R.color.sticker_default_white_bg);
            confirmButton.setColorFilter(primaryColor);
            cancelButton.setColorFilter(primaryColor);
            shopButton.setColorFilter(primaryColor);
            shopButton.setBackgroundColor(secondaryColor);
            titleView.setTextColor(primaryColor);
            stretchImage.setBackgroundColor(secondaryColor);
            stretchImage.setColorFilter(primaryColor);
            tabLayout.setBackgroundColor(whiteColor);
            pager.setBackgroundColor(whiteColor);
            bottomTabLayout.setBackgroundColor(whiteColor);
            tabRecycler.setBackgroundColor(whiteColor);
        }
        stickerPagerAdapter.filterTag = this.styleName;
        stickerPagerAdapter.textColor = primaryColor;
        stickerPagerAdapter.backgroundColor = secondaryColor;
    }

    /**
     * Acts only when expanded. The flag is cleared before updateStretchIcon so the icon already
     * shows the collapsed state while hidePanel runs.
     */
    @Override
    public void collapsePanel() {
        if (panelExpanded) {
            panelExpanded = false;
            updateStretchIcon();
            hidePanel();
        }
    }

    /**
     * Linear search on groupName where the first match wins; with no match the index stays 1. It
     * relies on tabAdapter being set whenever stickerGroups is, which the observer does in the
     * same call.
     */
    public final void selectGroup(String groupName) {
        if (stickerGroups != null && groupName != null) {
            int selectIndex = 1;
            for (int i = 0; i < stickerGroups.size(); i++) {
                EffectItem group = stickerGroups.get(i);
                String name = group.groupName;
                if (groupName.equals(name)) {
                    selectIndex = i;
                    break;
                }
            }
            pager.setCurrentItem(selectIndex, false);
            tabAdapter.setSelectedPosition(selectIndex);
        }
    }

    /**
     * The shop uses request code 2 to match onActivityResult. The stretch branch toggles the panel
     * first so updateStretchIcon sees the new flag. Cancel calls onReady and confirm calls
     * onRetry, each then passing this fragment to showFragment.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sticker_shop) {
            Context context = getContext();
            if (context != null) {
                startActivityForResult(new Intent(context, StickerShopActivity.class), 2, null);
            }
        } else if (id == R.id.sticker_stretch) {
            if (panelExpanded) {
                hidePanel();
            } else {
                showPanel();
            }
            updateStretchIcon();
        } else if (id == R.id.sticker_cancel) {
            if (listener != null) {
                listener.onReady();
                listener.showFragment(this);
            }
        } else if (id == R.id.sticker_confirm) {
            if (listener != null) {
                listener.onRetry();
                listener.showFragment(this);
            }
        }
    }

    /**
     * Picks the icon from panelExpanded at call time, so callers change the flag first.
     */
    public final void updateStretchIcon() {
        if (stretchImage != null) {
            stretchImage.setImageResource(panelExpanded ? R.mipmap.sticker_ic_1 : R.mipmap.editor_ic_2);
        }
    }

    /**
     * Animates translationY of both pager and tab layout from 0 to the pager's height over 500 ms;
     * a 600 px pager moves both from 0 down to 600. It always starts at 0, whatever the current
     * offset, and does nothing, including to the flag, when the pager is null.
     */
    public final void hidePanel() {
        if (pager != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F * (float) pager.getHeight()});
            animator.setDuration(500L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    pager.setTranslationY(value);
                    tabLayout.setTranslationY(value);
                }
            });
            animator.start();
            panelExpanded = false;
        }
    }

    /**
     * Mirror of hidePanel, animating from the pager's height back to 0 and setting the flag to
     * true immediately.
     */
    public final void showPanel() {
        if (pager != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0F * (float) pager.getHeight(), 0.0F});
            animator.setDuration(500L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    pager.setTranslationY(value);
                    tabLayout.setTranslationY(value);
                }
            });
            animator.start();
            panelExpanded = true;
        }
    }

    /**
     * Inner class that reads the fragment's styleName, colours, tabRecycler, pager and panel state
     * directly.
     */
    public class TabAdapter extends RecyclerView.Adapter {

        public Context context;
        public LayoutInflater inflater;
        public List<EffectItem> groups;
        public com.bumptech.glide.RequestBuilder glideRequests;
        public int selectedPosition;

        public TabAdapter(Context context, com.bumptech.glide.RequestManager glideRequests, List<EffectItem> groups) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.groups = groups;
            // One RequestBuilder is configured once for bitmap loading, error image, automatic
            // disk caching and fit-center, then reused on every bind with a new load.
            this.glideRequests = glideRequests.asBitmap().error(R.mipmap.icon_photo6).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(RequestOptions.fitCenterTransform());
            // Starts at 1 to match the default page chosen by the observer.
            selectedPosition = 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sticker_tab_item, parent, false);
            return new TabViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 shows only the photo button and loads no thumbnail; other positions hide
            // it and load by group type.
            if (position != -1 && groups != null) {
                TabViewHolder viewHolder = (TabViewHolder) holder;
                if (position == 0) {
                    viewHolder.photoButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.photoButton.setVisibility(View.GONE);
                    EffectItem group = groups.get(position);
                    if (group != null) {
                        int type = group.type;
                        // Type 1 thumbnails are loaded from the remote bucket by relative name.
                        // Type 0 thumbnails are loaded from group.thumbPath as given. Any other type loads
                        // nothing.
                        if (type == 1) {
                            glideRequests
                                    .load(BaseAddress.resolve("https://bucket.example/photolib/" + group.thumbPath))
                                    .into(viewHolder.thumbnail);
                        } else if (type == 0) {
                            glideRequests.load(group.thumbPath).into(viewHolder.thumbnail);
                        }
                    }
                }
                // Highlight colours depend on the style: selection and non-selection colours for
                // "DEFAULT", white background versus navigation-bar white otherwise.
                if ("DEFAULT".equals(styleName)) {
                    if (selectedPosition == position) {
                        viewHolder.photoButton.setBackgroundColor(getResources().getColor(R.color.sticker_color_tab_select_bg));
                        viewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_color_tab_select_bg));
                    } else {
                        viewHolder.photoButton.setBackgroundColor(getResources().getColor(R.color.sticker_color_tab_no_select_bg));
                        viewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_color_tab_no_select_bg));
                    }
                } else {
                    if (selectedPosition == position) {
                        viewHolder.photoButton.setBackgroundColor(getResources().getColor(R.color.sticker_default_white_bg));
                        viewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_default_white_bg));
                    } else {
                        viewHolder.photoButton.setBackgroundColor(getResources().getColor(R.color.sticker_navigation_bar_color_white));
                        viewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_navigation_bar_color_white));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reports 0 when no list has been set.
            return groups != null ? groups.size() : 0;
        }

        /**
         * Rebinds the old and new positions. It runs when the position changes, or whenever the
         * position is below the last index; with 5 items, reselecting 2 still rebinds, while
         * reselecting 4 is skipped.
         */
        public void setSelectedPosition(int position) {
            if (selectedPosition != position || position < getItemCount() - 1) {
                int oldPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedPosition);
            }
        }

        /**
         * The whole item and its photo button share one click handler.
         */
        public class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public static final int DEFAULT_POSITION = 0;
            public AppCompatImageView thumbnail;
            public RelativeLayout itemLayout;
            public AppCompatImageButton photoButton;

            public TabViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.sticker_tab_item_img);
                itemLayout = itemView.findViewById(R.id.sticker_tab_item_layout);
                photoButton = itemView.findViewById(R.id.sticker_tab_item_photo);
                itemView.setOnClickListener(this);
                photoButton.setOnClickListener(this);
                // The photo button tint persists, but the itemLayout background set here is
                // replaced by onBindViewHolder on every bind.
                if (!"DEFAULT".equals(styleName)) {
                    photoButton.setColorFilter(primaryColor);
                    itemLayout.setBackgroundColor(secondaryColor);
                }
            }

            @Override
            public void onClick(View v) {
                // The holder can report NO_POSITION during a layout pass, so selection changes
                // only happen for a real index.
                int index = getBindingAdapterPosition();
                tabRecycler.scrollToPosition(index);
                if (index != RecyclerView.NO_POSITION) {
                    // A tap on the tab already selected leaves the page alone; otherwise the
                    // smooth page change fires onPageSelected, which calls setSelectedPosition
                    // with the index already set here.
                    if (selectedPosition != index) {
                        int oldPosition = selectedPosition;
                        selectedPosition = index;
                        TabAdapter.this.notifyItemChanged(oldPosition);

                        TabAdapter.this.notifyItemChanged(selectedPosition);

                        ViewPager pager = StickerFragment.this.pager;
                        if (pager != null) {
                            pager.setCurrentItem(index, true);
                        }
                    }
                    // Any tap on a tab reopens a collapsed panel and restores the expanded icon.
                    if (!panelExpanded) {
                        panelExpanded = true;
                        updateStretchIcon();
                        showPanel();
                    }
                }
            }
        }
    }
}

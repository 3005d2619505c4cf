/*
 * Builds a two-level filter picker: a horizontal strip of categories made from the FilterConfig
 * arrays, and a detail list that shows one category's entries over the strip with a fade and scale
 * animation. Picking an entry either runs a sketch or art filter, when its value names one of
 * FilterConfig.allFilters, or builds an ImageFilterFx look. The single result goes to the host
 * through setOutputListener, and several results go through setEffects. Cancel, or a pause without
 * confirmation, restores the host's filter data items with setEffectList, while OK commits them
 * with setFilters. onCreate must run before onViewCreated, because it sets host, theme and
 * editMode, which the layout code reads.
 */
package app.editor.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imagefilters.FilterConfig;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterArt;
import com.fenvaro.photos.imagefilters.ImageFilterFx;
import com.fenvaro.photos.imagefilters.ImageFilterSketch;

import app.editor.EditorCallback;
import app.editor.FilterData;
import app.editor.FilterFxListener;
import app.editor.MenuPanel;
import app.editor.adapter.CategoryAdapter;
import app.editor.adapter.FxDetailAdapter;

import l8.Adjustment;
import i8.FilterResult;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import model.FilterCategory;
import model.FxItem;
import androidx.core.util.Pair;
import videoeditor.trimmer.videoeffects.glitch.R;

public class FilterEditorFragment extends Fragment implements View.OnClickListener, CategoryAdapter.CategoryListener, FxDetailAdapter.FxDetailListener, FilterFxListener {

    /**
     * The activity, when it implements EditorCallback; otherwise null, and the calls that go
     * through it are skipped.
     */
    public EditorCallback host = null;
    /**
     * Stays DEFAULT without a host; WHITE swaps the colors in onCreate, and any non-DEFAULT value
     * recolors the views in onViewCreated.
     */
    public EditorCallback.BackgroundColor theme = EditorCallback.BackgroundColor.DEFAULT;


    /**
     * Whether the panel was closed with the cancel or OK button.
     */
    public boolean confirmed;

    public ConstraintLayout rootLayout;
    public ImageButton cancelButton;
    public ImageButton okButton;
    public RecyclerView filterRecycler;
    public TextView titleText;

    /**
     * Set by the sketch and fx paths, passed as the third flag of showFilterPanel, and copied to
     * the activity's indicatorFlag by applyArtFilter.
     */
    public boolean fxApplied;
    /**
     * One instance each, reused: every apply overwrites their fields before building filters.
     */
    public ImageFilterSketch.SketchParams sketchParams;
    public ImageFilterArt.ArtParams artParams;

    public FxDetailAdapter filterItemAdapter;
    public RecyclerView coverRecycler;
    public CategoryAdapter categoryAdapter;


    public RelativeLayout detailLayout;
    /**
     * Filled in onViewCreated; the art category is only present in Single crop mode, so positions
     * here need not match FilterConfig indices.
     */
    public List<FilterCategory> categories = new ArrayList<>();
    public List<FxItem> subItems;
    public List<ImageFilter.FilterInfo> filterItems;

    public ImageView detailBack;
    public ImageFilter.FilterInfo selectedFilter = null;

    public int pendingIndex = -1;
    /**
     * Position last opened by onCategorySelected; the back button moves the strip's selection back
     * to it.
     */
    public int currentCategory = 0;
    /**
     * -1 means no entry; index 0 is the blank default entry, which applyStrength also ignores.
     */
    public int selectedSubIndex = -1;
    /**
     * Strength from 0 to 1: sketch and art params get it times 100 (0.35 gives 35), while FxParams
     * gets it unscaled.
     */
    public float intensity = 1.0f;
    public boolean adjusted = false;
    /**
     * Black and white by default; onCreate swaps both for the white-mode resources when the theme
     * is WHITE.
     */
    public int accentColor;
    public int backgroundColor;
    public boolean detailOpened = false;

    /**
     * Menu panel taken from the host in onViewCreated, null before that and after onDestroy; every
     * use checks for null.
     */
    public MenuPanel editorCallback;
    public EditorCallback.CropMode editMode;
    /**
     * True only while the hide animation runs; toggleDetail skips new animations meanwhile.
     */
    public boolean animating;

    /**
     * Sets the default colors and creates the reusable sketch and art parameter objects.
     */
    public FilterEditorFragment() {
        accentColor = Color.BLACK;
        backgroundColor = Color.WHITE;
        this.fxApplied = false;
        this.sketchParams = new ImageFilterSketch.SketchParams();
        this.artParams = new ImageFilterArt.ArtParams();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Host, theme and crop mode are fixed here, before the views are built.
        Activity activity = getActivity();
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
        }
        if (host != null) {
            theme = host.getBackgroundColor();
            editMode = host.getCropMode();
        }
        // Without a host the theme is still DEFAULT, so the constructor's colors stay.
        if (theme == EditorCallback.BackgroundColor.WHITE) {
            accentColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_fx, container, false);
    }


    @Override
    public void onDestroy() {
        // Drops the menu panel reference so the fragment keeps no hold on it.
        super.onDestroy();
        if (editorCallback != null) {
            editorCallback = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu panel is cast to PhotoEditorActivity.MenuPanelHandler to hide its tools.
        if (editorCallback != null) {
            ((PhotoEditorActivity.MenuPanelHandler) editorCallback).setToolsVisible(false);
        }
        // Leaving without OK or cancel, for example when the app goes to the background, reverts
        // the preview to the filter data's own items.
        if (!confirmed && host != null) {
            FilterData filterData = host.getFilterData();
            if (filterData != null) {
                List<Adjustment> filterItemList = filterData.getFilterItems();
                host.setEffectList(filterItemList);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        rootLayout = view.findViewById(R.id.editor_fx_main);
        cancelButton = view.findViewById(R.id.editor_fxCancel);
        okButton = view.findViewById(R.id.editor_fxOk);
        filterRecycler = view.findViewById(R.id.editor_fxRecyclerView);
        titleText = view.findViewById(R.id.editor_fxTitle);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        filterRecycler.setLayoutManager(layoutManager);
        // All filters.
        filterItems = FilterConfig.allFilters;

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        coverRecycler = view.findViewById(R.id.editor_fxRecyclerView_cover);
        detailLayout = view.findViewById(R.id.editor_rl_detail);
        detailBack = view.findViewById(R.id.editor_detail_back);
        detailBack.setOnClickListener(this);

        // Parallel arrays: index i is a category and [i][j] is its j-th entry, so all of them must
        // match categoryIcons in length.
        int[] categoryIcons = FilterConfig.categoryIcons;
        int[][] itemIcons = FilterConfig.itemIcons;
        int[] categoryTitles = FilterConfig.categoryTitles;
        int[] categoryColors = FilterConfig.categoryColors;
        String[] namePrefixes = FilterConfig.itemNamePrefixes;
        String[][] filterNames = FilterConfig.itemValues;

        // Each category gets a leading default item.
        int count = categoryIcons.length;
        for (int i = 0; i < count; i++) {
            FilterCategory category = new FilterCategory();
            category.iconRes = categoryIcons[i];
            category.titleRes = categoryTitles[i];
            category.color = categoryColors[i];

            ArrayList<FxItem> filterItems = new ArrayList<>();
            for (int j = 0; j < itemIcons[i].length; j++) {
                FxItem item = new FxItem();
                item.iconRes = itemIcons[i][j];

                // Names are the prefix plus 100 + (j + 1): j = 0 gives "101", j = 8 gives "109",
                // and j = 9 gives "1" + "10" = "110".
                if (j < 9) {
                    item.name = namePrefixes[i] + "10" + (j + 1);
                } else {
                    item.name = namePrefixes[i] + "1" + (j + 1);
                }

                item.value = filterNames[i][j];
                item.color = categoryColors[i];
                item.enabled = true;
                filterItems.add(item);
            }
            // The blank default entry is inserted after the loop, so detail position p maps to
            // itemIcons[i][p - 1].
            filterItems.add(0, new FxItem(R.mipmap.fx_default, " ", categoryColors[i], true));
            category.items = filterItems;
            int[] categoryItemIcons = itemIcons[i];

            // The art category is kept only in Single crop mode, and the categories after it shift
            // down one position.
            if (categoryTitles[i] == R.string.filter_origin_art) {
                // Single editor.
                if (editMode == EditorCallback.CropMode.Single) {
                    categories.add(category);
                }
            } else {
                categories.add(category);
            }
        }
        // Filter list
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        coverRecycler.setLayoutManager(layoutManager1);
        Context context = getContext();
        categoryAdapter = new CategoryAdapter(context, categories);
        coverRecycler.setAdapter(categoryAdapter);
        categoryAdapter.listener = this;

        // The detail list starts with the first category's entries; onCategorySelected later
        // replaces its contents.
        filterItemAdapter = new FxDetailAdapter(getActivity(), categories.get(0).items);
        filterItemAdapter.colorMode = theme;
        filterItemAdapter.textColor = accentColor;
        filterRecycler.setAdapter(filterItemAdapter);
        filterItemAdapter.listener = this;

        if (host != null) {
            // The menu panel is fetched here, once the views exist, rather than in onCreate.
            editorCallback = host.getMenuPanel();
        }
        if (editorCallback != null) {
            ((PhotoEditorActivity.MenuPanelHandler) editorCallback).showFilterPanel(selectedSubIndex != -1, false, fxApplied);
            adjusted = true;
            ((PhotoEditorActivity.MenuPanelHandler) editorCallback).setProgressState(true, 100);
        }

        // Any theme other than DEFAULT recolors the root, the buttons, the title and the back
        // icon.
        if (theme != EditorCallback.BackgroundColor.DEFAULT) {
            rootLayout.setBackgroundColor(backgroundColor);
            cancelButton.setColorFilter(accentColor);
            okButton.setColorFilter(accentColor);
            titleText.setTextColor(accentColor);
            detailBack.setImageResource(R.mipmap.ic_style_default_filter_back_white);
        }
    }

    // Return FilterInfo based on name passed in.
    public final ImageFilter.FilterInfo findFilterByName(String name) {
        // Linear scan; a null name or no match returns null, and onFxSelected then treats the
        // entry as a plain fx look.
        for (ImageFilter.FilterInfo item : filterItems) {
            if (name != null && name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Records the filter and dispatches on its name: ART_1 and ART_2 are sketches with and without
     * color, and ART_3 to ART_5 are art styles 3, 2 and 1. Only ART_5 hides the tools bar. Any
     * other name is recorded and nothing else happens.
     */
    public final void onFilterSelected(ImageFilter.FilterInfo filter) {
        selectedFilter = filter;
        switch (filter.getName()) {
            case "ART_1":
                applySketchFilter(true, true);
                break;
            case "ART_2":
                applySketchFilter(false, true);
                break;
            case "ART_3":
                applyArtFilter(3, true);
                break;
            case "ART_4":
                applyArtFilter(2, true);
                break;
            case "ART_5":
                applyArtFilter(1, false);
                break;
        }
    }

    /**
     * Marks an effect as applied and shows the panel, then builds a one-entry sketch request, e.g.
     * intensity 0.6 gives sketchValue 60. One result goes to setOutputListener, several go to
     * setEffects, and an empty list does nothing.
     */
    public final void applySketchFilter(boolean showColor, boolean toolsVisible) {
        fxApplied = true;
        if (editorCallback != null) {
            ((PhotoEditorActivity.MenuPanelHandler) editorCallback).showFilterPanel(toolsVisible, false, true);
        }
        if (host != null) {
            FilterData filterData = host.getFilterData();
            if (filterData != null) {
                sketchParams.sketchValue = intensity * 100;
                sketchParams.showColor = showColor;
                List<FilterResult> filterList = filterData.buildFilters(Collections.singletonList(new Pair<>(ImageFilterSketch.class, sketchParams)), false);
                if (filterList.size() == 1) {
                    host.setOutputListener(filterList.get(0));
                } else if (filterList.size() > 1) {
                    host.setEffects(filterList);
                }
            }
        }
    }

    /**
     * Unlike the sketch path, this leaves fxApplied as it is. It copies the flag to the activity
     * and shows or hides the bottom bar directly, then builds the art request with intensity times
     * 100 and dispatches the results the same way.
     */
    public final void applyArtFilter(int artStyle, boolean toolsVisible) {
        if (editorCallback != null) {
            // host is non-null here, since editorCallback only ever comes from
            // host.getMenuPanel().
            PhotoEditorActivity activity = (PhotoEditorActivity) host;
            activity.indicatorFlag = fxApplied;
            activity.bottomBar.setVisibility(toolsVisible ? View.VISIBLE : View.GONE);
        }
        if (host != null) {
            FilterData filterData = host.getFilterData();
            if (filterData != null) {
                artParams.intensity = intensity * 100;
                artParams.artStyle = artStyle;
                List<FilterResult> filterList = filterData.buildFilters(Collections.singletonList(new Pair<>(ImageFilterArt.class, artParams)), false);
                if (filterList.size() == 1) {
                    host.setOutputListener(filterList.get(0));
                } else if (filterList.size() > 1) {
                    host.setEffects(filterList);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_fxCancel) {
            // Both buttons set confirmed first, so the onPause that follows does not revert the
            // preview again.
            confirmed = true;
            if (host != null) {
                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    List<Adjustment> filterItemList = filterData.getFilterItems();
                    host.setEffectList(filterItemList);
                }
                // Hands this fragment back to the host after the preview is reverted.
                host.showFragment(this);
            }
        } else if (id == R.id.editor_fxOk) {
            confirmed = true;
            if (host != null) {
                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    List<Adjustment> filterItemList = filterData.getFilterItems();
                    // OK commits the filter data's items, where cancel only restores them.
                    host.setFilters(filterItemList);
                }
                host.showFragment(this);
            }
        } else if (id == R.id.editor_detail_back) {
            // If the strip's highlight moved away from the opened category, it is moved back, and
            // both the old row and the new row are refreshed.
            if (categoryAdapter != null && categoryAdapter.selected != currentCategory) {
                categoryAdapter.previousSelected = categoryAdapter.selected;
                categoryAdapter.selected = currentCategory;
                // Refresh item
                categoryAdapter.refreshItem(currentCategory);
                categoryAdapter.refreshItem(categoryAdapter.previousSelected);
            }
            titleText.setText(getResources().getString(R.string.fenvaro_filters));
            // Cancel all Fxs.
            if (currentCategory == 0 && selectedSubIndex == -1) {
                if (host != null) {
                    FilterData filterData = host.getFilterData();
                    if (filterData != null) {
                        List<Adjustment> filterItemList = filterData.getFilterItems();
                        host.setEffectList(filterItemList);
                    }
                }
            }
            // Hides the detail layout and shows the tools again.
            toggleDetail(250, false, true);
        }
    }

    /**
     * Tools visibility is updated before the animating check, so it takes effect even when the
     * animation is skipped. Showing fades in and scales the width from 0.3 to 1 about the center.
     * Hiding fades out and scales the width to 0, then brings the strip back and removes the
     * detail layout.
     */
    public final void toggleDetail(int duration, boolean isShowDetail, boolean toolsVisible) {
        if (editorCallback != null) {
            ((PhotoEditorActivity.MenuPanelHandler) editorCallback).setToolsVisible(toolsVisible);
        }
        // Only the hide animation sets animating, so a show can still start during a show.
        if (animating) return;
        AnimationSet animationSet = new AnimationSet(true);
        if (isShowDetail) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(duration);
            animationSet.addAnimation(alphaAnimation);
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.0f, 1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(duration);
            //两者动画加入集合
            animationSet.addAnimation(scaleAnimation);
            //设置动画效果
            detailLayout.startAnimation(animationSet);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(duration);
            animationSet.addAnimation(alphaAnimation);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            scaleAnimation.setDuration(duration);
            //两者动画加入集合
            animationSet.addAnimation(scaleAnimation);

            // The hide animation's listener does the layout swap only when the animation ends, so
            // the detail stays visible while it fades out.
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    coverRecycler.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.GONE);
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            //设置动画效果
            detailLayout.startAnimation(animationSet);
        }
    }

    /** Opens a category: its entries fill the detail list, which is shown over the strip. */
    @Override
    public void onCategorySelected(int position) {
        // The strip is hidden at once and the detail layout is made visible before its fade-in
        // starts; selected = -1 clears the entry highlight.
        currentCategory = position;
        subItems = categories.get(position).items;
        // The adapter's own list is refilled in place, and notifyDataSetChanged then redraws every
        // row.
        filterItemAdapter.items.clear();
        filterItemAdapter.items.addAll(subItems);
        filterItemAdapter.selected = -1;
        filterItemAdapter.notifyDataSetChanged();
        titleText.setText(categories.get(position).titleRes);
        coverRecycler.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        toggleDetail(250, true, false);
    }

    /**
     * Applies an entry of the detail list: an art entry goes to its art filter, any other is an
     * ImageFilterFx look at the current intensity.
     */
    @Override
    public void onFxSelected(FxItem item) {
        ImageFilter.FilterInfo art = findFilterByName(item.value);
        // A value that matches an art filter's name goes to onFilterSelected instead of the fx
        // path.
        if (art != null) {
            onFilterSelected(art);
            return;
        }
        // Here showFilterPanel is called through the MenuPanel interface without the cast used
        // elsewhere.
        fxApplied = true;
        if (editorCallback != null) {
            editorCallback.showFilterPanel(true, false, true);
        }
        if (host != null) {
            FilterData filterData = host.getFilterData();
            if (filterData != null) {
                // The intensity is passed raw (0..1); the results are dispatched as in the sketch
                // path.
                List<FilterResult> filterList = filterData.buildFilters(Collections.singletonList(
                        new Pair<>(ImageFilterFx.class, new ImageFilterFx.FxParams(item.value, intensity))), false);
                if (filterList.size() == 1) {
                    host.setOutputListener(filterList.get(0));
                } else if (filterList.size() > 1) {
                    host.setEffects(filterList);
                }
            }
        }
    }

    /**
     * The strength bar moved (0..1, the editor's seek bar over 100): the chosen entry is applied
     * again at that strength; at 0 the filter data's own items are shown again.
     */
    public final void applyStrength(float strength) {
        // The intensity is stored before the guard, so the next apply uses it even when nothing is
        // re-applied now.
        intensity = strength;
        // No host, no adapter, the default entry (0), no entry (-1) or an out-of-range index ends
        // here.
        if (host == null || filterItemAdapter == null || selectedSubIndex <= 0
                || selectedSubIndex >= filterItemAdapter.items.size()) {
            return;
        }
        // At strength 0 the host's own items are restored rather than building a filter at zero.
        if (strength == 0.0f) {
            FilterData filterData = host.getFilterData();
            if (filterData != null) {
                host.setEffectList(filterData.getFilterItems());
            }
            return;
        }
        // Re-applies the chosen entry, so art entries pass through onFilterSelected with the new
        // intensity times 100.
        onFxSelected(filterItemAdapter.items.get(selectedSubIndex));
    }
}

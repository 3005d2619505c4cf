/*
 * Runs a bottom sheet that styles the text layer being edited: the font list, a four-tab color
 * panel (fill, stroke, shadow, background), a size, spacing and alignment panel, and a copy
 * action. Every control handler stores its value in a field of this fragment and then applies it,
 * either through the frame panel cast to ActivityCallback or directly on the current TextItem's
 * TextLayerView, and ends with updateLayout and/or refresh. Those fields also act as one style
 * record: applyStyle loads a TextStyle into them and into the controls, while snapshotStyle and
 * the copy button read them back out. The lifecycle order matters: onAttach creates the lists and
 * the color adapter, onCreate resolves the host and the theme colors, and onViewCreated binds the
 * views, builds the tabs and starts the background font load.
 */
package app.editor.ui2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.FramePanel;
import app.editor.adapter.BackgroundAdapter2;
import app.editor.adapter.ColorAdapter;
import app.editor.adapter.FontAdapter;
import app.editor.layer.TextItem;
import app.editor.model.CustomColor;
import textstyle.TextStyle;
import app.editor.sticker.TextLayerView;
import app.editor.util.DimensionUtils;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity.ActivityCallback;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.TextProgressView;
import com.google.android.material.tabs.TabLayout;

import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The fragment implements every listener itself, so one instance receives button clicks, seek-bar
 * changes, color-tab switches, picks from the color, font and background adapters, and values from
 * both shadow-offset progress views; the handlers tell sources apart by identity or by view id.
 */
public class TextEditorFragment
        extends Fragment
        implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        TabLayout.OnTabSelectedListener,
        ColorAdapter.ColorListener,
        FontAdapter.FontSelectListener,
        BackgroundAdapter2.BackgroundCallback,
        TextProgressView.OnSeekBarProgressClickListener {

    /**
     * Views that showPanel switches between. onViewCreated adds the font list, the color layout
     * and the adjust layout, in that order; showPanel makes the one whose id matches visible and
     * hides the rest.
     */
    public List<View>                 panels;
    /**
     * The host activity as an EditorCallback. It is set in onCreate only when the activity
     * implements that interface and is cleared in onDestroy; while it is null, cancel and confirm
     * skip showFragment.
     */
    public EditorCallback             editorHost;
    /**
     * Frame panel taken from the host. Every edit path casts it to ActivityCallback, so whenever
     * it is non-null it must be of that type or the cast throws; while it is null, edits only
     * update the fields and labels.
     */
    public FramePanel    editorListener;
    public FontAdapter                fontAdapter;
    /**
     * Selector drawables for the background-style list, copied into bgIds in onAttach. Their order
     * fixes the style numbers, because onSelected sends adapter position plus one.
     */
    public int[]                      bgDrawables = {
            R.drawable.editor_text_bg_one_selector,
            R.drawable.editor_text_bg_two_selector,
            R.drawable.editor_text_bg_three_selector,
            R.drawable.editor_text_bg_four_selector,
            R.drawable.editor_text_bg_five_selector
    };
    public BackgroundAdapter2         bgAdapter;
    /**
     * Backing list handed to BackgroundAdapter2 in onViewCreated; it holds the drawable ids from
     * bgDrawables in the same order.
     */
    public List<Integer>              bgIds       = new ArrayList<>();
    /**
     * Background style sent to the layer. A pick at adapter position p gives p + 1, so the first
     * drawable is style 1; the disable button in tab 3 sets 0 and clears the adapter selection.
     */
    public int                        pointPosition = 0;

    public android.widget.LinearLayout       mainLayout;
    public android.widget.LinearLayout       operateTab;
    public AppCompatImageButton        cancelButton;
    public AppCompatImageButton        confirmButton;
    public AppCompatImageButton        keyboardButton;
    public AppCompatRadioButton        fontRadio;
    public AppCompatRadioButton        colorRadio;
    public AppCompatRadioButton        spacingRadio;
    public AppCompatRadioButton        copyRadio;
    public RecyclerView           fontList;
    public android.widget.LinearLayout       colorLayout;
    public TextView               offsetText;
    public SeekBar                shadowXSeek;
    public SeekBar                shadowYSeek;
    public TextView               shadowXValue;
    public TextView               shadowYValue;
    public TextView               seekTitle;
    public SeekBar                seekBar;
    public TextView               seekValue;
    public android.widget.LinearLayout       shadowLayout;
    public AppCompatImageView          colorDisable;
    public RecyclerView           bgRecycler;
    public TextProgressView       shadowXProgress;
    public TextProgressView       shadowYProgress;
    public SeekBar                spacingSeek;
    public TextView               spacingValue;
    public SeekBar                lineSpacingSeek;
    public TextView               lineSpacingValue;
    public SeekBar                transparencySeek;
    public TextView               transparencyValue;
    public AppCompatImageButton        alignLeftButton;
    public AppCompatImageButton        alignCenterButton;
    public AppCompatImageButton        alignRightButton;
    public AppCompatImageButton        alignHorizontalButton;
    public AppCompatImageButton        alignVerticalButton;
    public android.widget.LinearLayout       adjustLayout;
    public TextView               spacingText;
    public TextView               lineText;
    public AppCompatImageView          customColorView;
    public AppCompatImageView          customColorSelectView;
    public AppCompatTextView           customColorBorderView;
    public AppCompatImageButton        selectedAlignButton;

    public AssetManager               assets;
    /**
     * The theme fields default to black on white. onCreate replaces all four from resources only
     * for the WHITE background; any non-DEFAULT mode turns on the tinting in onViewCreated, which
     * uses whatever values these fields hold.
     */
    public EditorCallback.BackgroundColor themeMode  = EditorCallback.BackgroundColor.DEFAULT;
    public int                        themeColor = Color.BLACK;
    public int                        whiteColor = Color.WHITE;
    public int                        thumbColor = Color.BLACK;
    public int                        barColor   = Color.BLACK;

    /**
     * Color tab now being edited; it equals TabItem2.index: 0 fill, 1 stroke, 2 shadow, 3
     * background. It starts at 0 to match the first tab, and it routes the shared color list, the
     * shared seek bar, the disable button and the custom picker.
     */
    public int     editMode;
    /**
     * Shadow offsets in the signed units of the offset progress views. The layer receives twice
     * these values as shadowOffsetX/Y, as the copy and disable paths show; for example 3 becomes
     * 6.
     */
    public int     shadowX      = 0;
    public int     shadowY      = 0;
    /**
     * Fill alpha, 0 to 255, shown on the shared seek bar while tab 0 is active; the default 255 is
     * fully opaque.
     */
    public int     fontAlpha    = 255;
    /**
     * Stroke width in seek-bar steps, 0 to widthMax. The copy path turns the stroke off only when
     * this is 0.
     */
    public int     widthValue   = 0;
    /**
     * Background alpha, 0 to 255, shown on the shared seek bar in tab 3.
     */
    public int     alphaValue   = 150;
    /**
     * Shadow blur in seek-bar steps. The layer's shadowRadius is this plus one, so 0 gives radius
     * 1.
     */
    public int     shadowBlur   = 0;
    public int     textColor    = Color.WHITE;
    public int     strokeColor  = Color.BLACK;
    public int     bgColor      = -15536129;
    public int     shadowColor  = Color.WHITE;
    /**
     * Text orientation sent through setOrientation: 1 for the horizontal button, 2 for the
     * vertical one.
     */
    public int     alignMode    = 1;
    /**
     * Upper bound of the shared seek bar while it edits stroke width (tab 1) or shadow blur (tab
     * 2).
     */
    public int     widthMax     = 25;
    /**
     * Raw progress of transparencySeek, which drives text size, not alpha. The size offset is
     * spacing − spacingOffset: the defaults 50 and 50 give offset 0, and a progress of 70 gives
     * baseTextSize + 20.
     */
    public int     spacing      = 50;
    public int     spacingOffset = 50;

    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public String    fontName   = "default";
    /**
     * Read only in onViewCreated to pick the initially selected align button; any value other than
     * "center" or "left" selects right.
     */
    public String    alignName  = "center";
    /**
     * Raw letter-spacing progress. The layer receives progress / 500 as its paint letter spacing,
     * so 50 becomes 0.1.
     */
    public int       letterSpacing = 0;
    public int       lineSpacing   = 0;

    /**
     * Filled on the background thread by FontLoadTask: "default" first, then the names from the
     * font JSON asset.
     */
    public List<String> fontNames = new ArrayList<>();
    public ColorAdapter colorAdapter;
    public RecyclerView colorRecycler;
    /**
     * Icons for the color tabs. onViewCreated builds one tab per entry, and the array index
     * becomes TabItem2.index and therefore editMode.
     */
    public int[]        colorIcons = {
            R.drawable.editor_ic_text_text,
            R.drawable.editor_ic_text_stroke,
            R.drawable.editor_ic_text_shadow,
            R.drawable.editor_ic_text_bg
    };
    /**
     * One entry per color tab, built in onViewCreated; onTabSelected matches the tab's custom view
     * against these to find the mode.
     */
    public List<TabItem2> tabItems;
    public TabLayout    colorTab;

    /**
     * True when that tab's current color came from the custom picker rather than from the preset
     * list. Revisiting the tab then shows the selected custom swatch and clears the list
     * selection; a preset pick sets the flag back to false.
     */
    public boolean       pendingTextColor   = false;
    public boolean       pendingStrokeColor = false;
    public boolean       pendingBgColor     = false;
    public boolean       pendingShadowColor = false;
    /**
     * Last picker state for each tab, passed back to ColorPopup so it reopens at that color. Each
     * stays null until the picker has been used on its tab.
     */
    public CustomColor  savedTextColor;
    public CustomColor  savedStrokeColor;
    public CustomColor  savedBgColor;
    public CustomColor  savedShadowColor;
    /** The text of the layer being styled (setText). */
    public CharSequence text;

    /* ==================== Inner class ==================== */
    public class TabItem2 {
        /**
         * Custom view given to the TabLayout tab; onTabSelected finds the item by comparing this
         * reference, not by position.
         */
        public View tabView;
        public int     index;
        /**
         * Dot shown under the active tab. onTabSelected makes exactly one of these visible and
         * hides the others without removing them from layout.
         */
        public View indicatorView;

        public TabItem2(int index, View tabView, ImageView iconView, View indicatorView) {
            this.index         = index;
            this.tabView       = tabView;
            this.indicatorView = indicatorView;
        }
    }

    /* ==================== Lifecycle ==================== */

    @Override
    public void onAttach(Context context) {
        // Lists and the color adapter are created here, before onCreate and onViewCreated, because
        // onViewCreated adds to panels and tabItems and binds colorAdapter.
        super.onAttach(context);
        tabItems     = new ArrayList<>();
        panels       = new ArrayList<>();
        colorAdapter = new ColorAdapter(context);
        colorAdapter.listener = this;
        getResources().getDimensionPixelSize(R.dimen.editor_text_color_top_size);
        // Clearing first means attaching the same instance again does not append the drawables a
        // second time.
        bgIds.clear();
        for (int i = 0; i < bgDrawables.length; i++) {
            bgIds.add(bgDrawables[i]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the host before anything reads editorListener. With an activity that is not an
        // EditorCallback, both stay null and every edit path degrades to updating labels only.
        FragmentActivity host = getActivity();
        if (host instanceof EditorCallback) {
            editorHost     = (EditorCallback) host;
            editorListener = editorHost.getFramePanel();
        }
        // Text set before attachment could not reach the input field while editorListener was
        // null. Now that it is resolved, setText runs again and forwards it.
        if (text != null) {
            setText(text);
        }
        if (editorHost != null) {
            themeMode = editorHost.getBackgroundColor();
        }
        // Only the WHITE mode loads resource colors; DEFAULT keeps the black and white field
        // defaults and skips tinting later.
        if (themeMode == EditorCallback.BackgroundColor.WHITE) {
            themeColor = getResources().getColor(R.color.editor_white_mode_color);
            whiteColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            barColor   = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, as a Fragment must, since the
        // fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.editor_text_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mainLayout   = view.findViewById(R.id.ll_text_main);
        operateTab   = view.findViewById(R.id.ll_text_operate_tab);
        cancelButton = view.findViewById(R.id.editor_text_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = view.findViewById(R.id.editor_text_confirm);
        confirmButton.setOnClickListener(this);
        keyboardButton = view.findViewById(R.id.editor_text_keyboard);
        keyboardButton.setOnClickListener(this);
        fontRadio = view.findViewById(R.id.editor_text_font);
        fontRadio.setOnClickListener(this);
        colorRadio = view.findViewById(R.id.editor_text_color);
        colorRadio.setOnClickListener(this);
        spacingRadio = view.findViewById(R.id.editor_text_spacing);
        spacingRadio.setOnClickListener(this);
        copyRadio = view.findViewById(R.id.editor_text_copy);
        copyRadio.setOnClickListener(this);
        fontList = view.findViewById(R.id.editor_text_font_list);
        // The font list goes into panels first; colorLayout and adjustLayout follow below, and
        // showPanel depends only on the view ids, not on this order.
        panels.add(fontList);
        colorLayout = view.findViewById(R.id.editor_text_color_layout);
        colorTab = view.findViewById(R.id.editor_text_color_tab);
        colorTab.addOnTabSelectedListener(this);
        colorRecycler = view.findViewById(R.id.editor_text_color_recycler_view);
        offsetText = view.findViewById(R.id.tv_offset);
        shadowXSeek = view.findViewById(R.id.editor_text_shadowx_seek);
        shadowXSeek.setOnSeekBarChangeListener(this);
        shadowYSeek = view.findViewById(R.id.editor_text_shadowy_seek);
        shadowYSeek.setOnSeekBarChangeListener(this);
        shadowXValue  = view.findViewById(R.id.tv_text_shadow_x_value);
        shadowYValue  = view.findViewById(R.id.tv_text_shadow_y_value);
        seekTitle = view.findViewById(R.id.editor_text_seek_title);
        seekBar   = view.findViewById(R.id.editor_text_color_seek);
        seekBar.setOnSeekBarChangeListener(this);
        seekValue = view.findViewById(R.id.editor_text_seek_value);
        shadowLayout = view.findViewById(R.id.ll_shadow);
        LinearLayout colorPanel = view.findViewById(R.id.ll_text_color);
        colorDisable = view.findViewById(R.id.editor_text_color_disable);
        colorDisable.setOnClickListener(this);
        bgRecycler = view.findViewById(R.id.editor_text_bg_recycler);
        shadowXProgress = view.findViewById(R.id.text_shadowx_seek);
        shadowXProgress.setSeekBarProgressClickListener(this);
        shadowYProgress = view.findViewById(R.id.text_shadowy_seek);
        shadowYProgress.setSeekBarProgressClickListener(this);

        panels.add(colorLayout);

        LinearLayout spacingLayout = view.findViewById(R.id.editor_text_spacing_linear);
        spacingSeek = view.findViewById(R.id.editor_text_spacing_seekbar);
        spacingSeek.setOnSeekBarChangeListener(this);
        spacingValue = view.findViewById(R.id.tv_text_spacing_value);
        lineSpacingSeek = view.findViewById(R.id.editor_text_line_spacing_seekbar);
        lineSpacingSeek.setOnSeekBarChangeListener(this);
        lineSpacingValue = view.findViewById(R.id.tv_text_line_spacing_value);
        transparencySeek = view.findViewById(R.id.editor_text_transparency_seekbar);
        transparencySeek.setOnSeekBarChangeListener(this);
        transparencyValue = view.findViewById(R.id.tv_text_transparency_value);
        alignLeftButton   = view.findViewById(R.id.editor_text_align_left);
        alignLeftButton.setOnClickListener(this);
        alignCenterButton = view.findViewById(R.id.editor_text_align_center);
        alignCenterButton.setOnClickListener(this);
        alignRightButton  = view.findViewById(R.id.editor_text_align_right);
        alignRightButton.setOnClickListener(this);
        alignHorizontalButton = view.findViewById(R.id.editor_text_align_horizontal);
        alignHorizontalButton.setOnClickListener(this);
        alignVerticalButton = view.findViewById(R.id.editor_text_align_vertical);
        alignVerticalButton.setOnClickListener(this);
        RelativeLayout adjustTopLayout = view.findViewById(R.id.ll_adjust_top);
        LinearLayout adjustBottomLayout = view.findViewById(R.id.ll_adjust_bottom);
        adjustLayout = view.findViewById(R.id.ll_adjust);
        panels.add(adjustLayout);
        spacingText = view.findViewById(R.id.editor_text_spacing_text);
        lineText = view.findViewById(R.id.tv_text_line);

        customColorView         = view.findViewById(R.id.editor_text_custom_color);
        customColorSelectView   = view.findViewById(R.id.editor_text_custom_color_select);
        customColorBorderView   = view.findViewById(R.id.editor_text_custom_color_select_border);
        customColorView.setOnClickListener(this);
        customColorBorderView.setOnClickListener(this);

        // Assigned before FontLoadTask starts, since doInBackground opens the font JSON through
        // it; if it were null the task would return only "default".
        assets = getActivity().getAssets();

        // The font adapter needs the assets to load typefaces; its listener is this fragment, so a
        // font tap reaches onFontSelected.
        fontAdapter = new FontAdapter(getActivity(), assets);
        fontAdapter.fontSelectListener = this;

        // Builds one custom tab per color icon. In a non-DEFAULT theme the icon drawable is tinted
        // with themeColor and set as the image; otherwise the raw resource becomes the background.
        // Only the first icon starts selected.
        for (int i = 0; i < colorIcons.length; i++) {
            TabLayout.Tab tab = colorTab.newTab();
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.editor_new_text_tab_color_item, null);
            ImageView iconView = tabView.findViewById(R.id.editor_text_tab_img);
            if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
                Drawable drawable = getResources().getDrawable(colorIcons[i]);
                if (drawable != null) {
                    drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                    iconView.setImageDrawable(drawable);
                }
            } else {
                iconView.setBackgroundResource(colorIcons[i]);
            }
            if (i == 0) {
                iconView.setSelected(true);
            }
            View indicatorView = tabView.findViewById(R.id.editor_new_text_tab_point);
            // The item is stored before addTab, because TabLayout selects the first tab added to
            // an empty layout and calls onTabSelected, which looks the tab up in tabItems.
            TabItem2 tabItem = new TabItem2(i, tabView, iconView, indicatorView);
            tabItems.add(tabItem);
            tab.setCustomView(tabView);
            // Adding the first tab triggers onTabSelected with editMode 0, so the seek bar and
            // color list are set for fill before the settings below run.
            colorTab.addTab(tab);
        }

        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setNestedScrollingEnabled(false);
        // Runs after the tab loop, so this preset index replaces any list selection made while the
        // first tab was being selected.
        colorAdapter.setSelectedColorIndex(1);

        LinearLayoutManager fontLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        fontList.setLayoutManager(fontLayoutManager);
        fontList.setAdapter(fontAdapter);

        LinearLayoutManager bgLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        bgRecycler.setLayoutManager(bgLayoutManager);
        // The adapter receives the theme and normal color so its items can match the sheet; picks
        // come back through onSelected.
        bgAdapter = new BackgroundAdapter2(getActivity(), bgIds);
        bgAdapter.theme = themeMode;
        bgAdapter.normalColor = themeColor;
        bgRecycler.setAdapter(bgAdapter);
        bgAdapter.listener = this;

        // The shadow seek bars span 0 to 20. onProgressChanged labels them with progress minus 10,
        // so a drag to 15 reads 5.
        shadowXSeek.setMax(20);
        shadowXSeek.setProgress(shadowX);
        shadowXValue.setText(shadowX + "");
        shadowYSeek.setMax(20);
        shadowYSeek.setProgress(shadowY);
        shadowYValue.setText(shadowY + "");
        // The shared seek bar opens at 255, which matches the default fill alpha shown for tab 0.
        seekBar.setMax(255);
        seekBar.setProgress(seekBar.getMax());
        // With the defaults the size bar sits at 50, and its label reads 50 − 50 = 0.
        transparencySeek.setProgress(spacing);
        transparencyValue.setText((spacing - spacingOffset) + "");
        // Exactly one align button ends up selected and remembered in selectedAlignButton, which
        // selectAlignButton needs later in order to deselect it.
        if (alignName.equals("center")) {
            alignCenterButton.setSelected(true);
            selectedAlignButton = alignCenterButton;
        } else if (alignName.equals("left")) {
            alignLeftButton.setSelected(true);
            selectedAlignButton = alignLeftButton;
        } else {
            alignRightButton.setSelected(true);
            selectedAlignButton = alignRightButton;
        }
        // Horizontal orientation is marked selected at start, matching alignMode's default of 1.
        alignVerticalButton.setSelected(false);
        alignHorizontalButton.setSelected(true);

        // The TextProgressView offsets run from -10 to 10 around zero and show the raw value,
        // unlike the 0 to 20 SeekBars above.
        shadowXProgress.setMax(10);
        shadowXProgress.setProgress(shadowX);
        shadowYProgress.setMax(10);
        shadowYProgress.setProgress(shadowY);

        // The font adapter gets the theme so its rows can be tinted the same way as the rest of
        // the sheet.
        fontAdapter.themeMode = themeMode;
        fontAdapter.themeColor = themeColor;
        // Theme tinting is done once, here; all controls in the sheet are recolored with
        // themeColor, thumbColor and barColor except the icons handled by the tab callbacks.
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(whiteColor);
            cancelButton.setColorFilter(themeColor);
            confirmButton.setColorFilter(themeColor);
            keyboardButton.setColorFilter(themeColor);
            tintRadioIcon(fontRadio);
            tintRadioIcon(spacingRadio);
            tintRadioIcon(copyRadio);
            fontRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);
            spacingRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);
            colorRadio.setBackgroundResource(R.drawable.editor_text_adjust_white_bg_selector);
            colorDisable.setColorFilter(themeColor);
            offsetText.setTextColor(themeColor);
            shadowXValue.setTextColor(themeColor);
            shadowYValue.setTextColor(themeColor);
            tintProgressView(shadowXProgress);
            tintProgressView(shadowYProgress);
            seekTitle.setTextColor(themeColor);
            seekValue.setTextColor(themeColor);
            tintSeekBar(seekBar);
            alignHorizontalButton.setColorFilter(themeColor);
            spacingText.setTextColor(themeColor);
            alignCenterButton.setColorFilter(themeColor);
            alignLeftButton.setColorFilter(themeColor);
            alignRightButton.setColorFilter(themeColor);
            tintSeekBar(spacingSeek);
            tintSeekBar(lineSpacingSeek);
            lineText.setTextColor(themeColor);
            spacingValue.setTextColor(themeColor);
            lineSpacingValue.setTextColor(themeColor);
            // Gives the center button the selection tint; the lines above left every align button
            // with plain themeColor.
            tintAlignButton(alignCenterButton, true);
        }
        // Started last, once fontAdapter and assets exist. The result arrives on the main thread
        // in onPostExecute.
        new FontLoadTask().execute();
    }

    /**
     * Reads the bundled font name list off the main thread and hands it to fontAdapter. It writes
     * the fragment's shared fontNames list from the background thread.
     */
    public class FontLoadTask extends AsyncTask<String, Void, List<String>> {
        @Override
        public List<String> doInBackground(String... strings) {
            List<String> resultList = null;
            // Without a font adapter the task returns null, and onPostExecute then changes
            // nothing.
            if (fontAdapter != null) {
                fontNames.clear();
                fontNames.add("default");
                if (assets != null) {
                    // The path resolves to editor_font/font.json inside the app's assets;
                    // File.separatorChar is '/' on Android.
                    String fontRelPath = "editor_font" + File.separatorChar + "font" + ".json";
                    // The try-with-resources closes the asset stream whether parsing succeeds or
                    // throws.
                    try (InputStream fontJsonStream = assets.open(fontRelPath)) {
                        String fontJsonStr = org.apache.commons.io.IOUtils.toString(fontJsonStream, "UTF-8");
                        com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(fontJsonStr);
                        if (json != null) {
                            // Keys are read as font1, font2, and so on up to the object's size. An
                            // object with the keys font1, font2 and one other key has size 3:
                            // font1 and font2 are added, and font3 is looked up and skipped as
                            // null.
                            for (int i = 1; i < json.size() + 1; i++) {
                                String fontName = json.getString("font" + i);
                                if (fontName != null) {
                                    fontNames.add(fontName);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // On a read failure the task returns null, so the adapter keeps its old
                        // list even though fontNames may already hold "default".
                        return null;
                    }
                }
                // Returns the shared fontNames list itself; onPostExecute copies its contents into
                // the adapter's own list.
                resultList = fontNames;
            }
            return resultList;
        }

        @Override
        public void onPostExecute(List<String> list) {
            super.onPostExecute(list);
            // Clearing and re-adding keeps the adapter's list instance, so notifyDataSetChanged
            // redraws it with the new names.
            if (fontAdapter != null && list != null) {
                fontAdapter.fonts.clear();
                fontAdapter.fonts.addAll(list);
                fontAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSelected(int position) {
        if (editorListener != null) {
            pointPosition = position + 1;
            ((ActivityCallback) editorListener).setBackgroundStyle(pointPosition);
        }
    }

    @Override
    public void onColorSelected(int color, int position) {
        if (editMode == 0) {
            if (editorListener != null) {
                pendingTextColor = false;
                textColor = color;
                ((ActivityCallback) editorListener).setTextColor(color);
            }
        } else if (editMode == 1) {
            if (editorListener != null) {
                pendingStrokeColor = false;
                strokeColor = color;
                ((ActivityCallback) editorListener).setStrokeColor(color);
            }
        } else if (editMode == 3) {
            if (editorListener != null) {
                pendingBgColor = false;
                bgColor = color;
                ((ActivityCallback) editorListener).setTextBackgroundColor(color);
            }
        } else if (editMode == 2) {
            if (editorListener != null) {
                pendingShadowColor = false;
                shadowColor = color;
                ((ActivityCallback) editorListener).setShadowColor(color);
            }
        }
        updateCustomColorView(false);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View tabItemView = tab.getCustomView();
        if (tabItemView == null) {
            return;
        }
        // In a non-DEFAULT theme the selected icon is tinted with the accent color;
        // onTabUnselected sets it back to themeColor.
        ImageView iconView = tabItemView.findViewById(R.id.editor_text_tab_img);
        if (iconView != null && themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            iconView.setColorFilter(getResources().getColor(R.color.editor_theme_color));
        }
        // The first item whose view is this tab's custom view wins; the loop then breaks, so at
        // most one item is processed.
        for (TabItem2 tabItem : tabItems) {
            if (tabItemView != tabItem.tabView) {
                continue;
            }
            editMode = tabItem.index;
            int selectIndex;
            if (editMode == 0) {
                // A color of 0 is not looked up in the list, so the previous list selection stays.
                if (textColor != 0) {
                    colorAdapter.selectColorFromHex(textColor);
                }
                seekBar.setMax(255);
                seekBar.setProgress(fontAlpha);
                seekValue.setText(fontAlpha + "");
                seekTitle.setText(R.string.font_alpha);
                shadowLayout.setVisibility(View.GONE);
                offsetText.setVisibility(View.GONE);
                colorDisable.setVisibility(View.GONE);
                bgRecycler.setVisibility(View.GONE);
                updateCustomColorView(pendingTextColor);
                if (pendingTextColor) {
                    colorAdapter.setSelectedColorIndex(-1);
                }
            } else if (editMode == 1) {
                if (strokeColor != 0) {
                    // For stroke, -1 selects list index 0 directly instead of looking it up by
                    // hex; 0 again leaves the selection unchanged.
                    if (strokeColor == -1) {
                        colorAdapter.setSelectedColorIndex(0);
                    } else {
                        colorAdapter.selectColorFromHex(strokeColor);
                    }
                }
                // The stroke width and shadow blur tabs share the bound widthMax (25), while the
                // alpha tabs use 255.
                seekBar.setMax(widthMax);
                seekBar.setProgress(widthValue);
                seekValue.setText(widthValue + "");
                seekTitle.setText(R.string.width);
                shadowLayout.setVisibility(View.GONE);
                offsetText.setVisibility(View.GONE);
                bgRecycler.setVisibility(View.GONE);
                colorDisable.setVisibility(View.VISIBLE);
                updateCustomColorView(pendingStrokeColor);
                if (pendingStrokeColor) {
                    colorAdapter.setSelectedColorIndex(-1);
                }
            } else if (editMode == 3) {
                // Unlike the other tabs, background looks up its color even when it is 0. This is
                // also the only tab that shows the background style list.
                colorAdapter.selectColorFromHex(bgColor);
                seekBar.setMax(255);
                seekBar.setProgress(alphaValue);
                seekValue.setText(alphaValue + "");
                seekTitle.setText(R.string.font_alpha);
                shadowLayout.setVisibility(View.GONE);
                offsetText.setVisibility(View.GONE);
                colorDisable.setVisibility(View.VISIBLE);
                bgRecycler.setVisibility(View.VISIBLE);
                updateCustomColorView(pendingBgColor);
                if (pendingBgColor) {
                    colorAdapter.setSelectedColorIndex(-1);
                }
            } else if (editMode == 2) {
                if (shadowColor != 0) {
                    colorAdapter.selectColorFromHex(shadowColor);
                }
                // Shadow is the only mode that shows the offset views and their label; every other
                // branch hides them.
                seekTitle.setText(R.string.editor_text_shadow_seek_title);
                seekBar.setMax(widthMax);
                seekBar.setProgress(shadowBlur);
                seekValue.setText(shadowBlur + "");
                shadowLayout.setVisibility(View.VISIBLE);
                offsetText.setVisibility(View.VISIBLE);
                colorDisable.setVisibility(View.VISIBLE);
                bgRecycler.setVisibility(View.GONE);
                updateCustomColorView(pendingShadowColor);
                if (pendingShadowColor) {
                    colorAdapter.setSelectedColorIndex(-1);
                }
            }
            // Only the indicator under the selected tab is shown; the others become INVISIBLE, so
            // the tab row keeps its height.
            selectIndex = tabItem.index;
            for (TabItem2 item : tabItems) {
                if (item.index == selectIndex) {
                    item.indicatorView.setVisibility(View.VISIBLE);
                } else {
                    item.indicatorView.setVisibility(View.INVISIBLE);
                }
            }
            break;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabItem) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView == null) {
            return;
        }
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            ImageView iconView = tabView.findViewById(R.id.editor_text_tab_img);
            if (iconView != null) {
                iconView.setColorFilter(themeColor);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar2, int progress, boolean fromUser) {
        if (seekBar2 == spacingSeek && fromUser) {
            letterSpacing = progress;
            if (editorListener != null) {
                // The raw progress is kept in textStyle. Both paints get progress / 500, and
                // letterSpacingOffset gets progress / 350; for example, 50 gives 0.1 and about
                // 0.143.
                float value = progress;
                Object currentLayer = ((ActivityCallback) editorListener).activity.editorModel.currentItem;
                if (currentLayer instanceof TextItem) {
                    TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                    if (sticker != null) {
                        sticker.textStyle.letterSpacing = value;
                        float spacingValueF = sticker.letterSpacing = value / 500.0F;
                        sticker.letterSpacingOffset = value / 350.0F;
                        sticker.fillPaint.setLetterSpacing(spacingValueF);
                        sticker.strokePaint.setLetterSpacing(sticker.letterSpacing);
                        // updateLayout runs before refresh because spacing changes line widths,
                        // which must be measured again before the layer redraws.
                        sticker.updateLayout();
                        sticker.refresh();
                    }
                }
            }
            spacingValue.setText(progress + "");
        } else if (seekBar2 == lineSpacingSeek && fromUser) {
            // Line spacing is passed through unscaled, both to textStyle and to the sticker.
            lineSpacing = progress;
            if (editorListener != null) {
                float value = progress;
                Object currentLayer = ((ActivityCallback) editorListener).activity.editorModel.currentItem;
                if (currentLayer instanceof TextItem) {
                    TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                    if (sticker != null) {
                        sticker.textStyle.lineSpacing = value;
                        sticker.lineSpacing = value;
                        sticker.updateLayout();
                        sticker.refresh();
                    }
                }
            }
            lineSpacingValue.setText(progress + "");
        } else if (seekBar2 == transparencySeek && fromUser) {
            if (editorListener != null) {
                // spacing keeps the raw progress. The layer size is baseTextSize + progress −
                // spacingOffset, so with an offset of 50 a progress of 30 shrinks the text by 10
                // and 80 enlarges it by 30. The offset goes into textStyle so a copy can rebuild
                // the size.
                spacing = progress;
                int sizeOffset = progress - spacingOffset;
                Object currentLayer = ((ActivityCallback) editorListener).activity.editorModel.currentItem;
                if (currentLayer instanceof TextItem) {
                    TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                    if (sticker != null) {
                        float offset = sizeOffset;
                        float textSize = sticker.textSize = sticker.baseTextSize + offset;
                        sticker.textStyle.textSizeOffset = offset;
                        sticker.fillPaint.setTextSize(textSize);
                        // Both paints need the same size, or the stroke outline would no longer
                        // line up with the fill.
                        sticker.strokePaint.setTextSize(sticker.textSize);
                        sticker.updateLayout();
                        sticker.refresh();
                    }
                }
            }
            transparencyValue.setText((progress - spacingOffset) + "");
        } else if (seekBar2 == seekBar && fromUser) {
            // Tab 0 sets fill alpha on textStyle, on opacity and on the fill paint only; the
            // stroke paint's alpha is not touched here.
            if (editMode == 0) {
                if (editorListener != null) {
                    fontAlpha = progress;
                    Object currentLayer = ((ActivityCallback) editorListener).activity.editorModel.currentItem;
                    if (currentLayer instanceof TextItem) {
                        TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                        if (sticker != null) {
                            TextStyle stickerStyle = sticker.textStyle;
                            stickerStyle.alpha = progress;
                            sticker.opacity = progress;
                            stickerStyle.alpha = progress;
                            sticker.fillPaint.setAlpha(progress);
                            sticker.refresh();
                        }
                    }
                }
                seekValue.setText(fontAlpha + "");
            } else if (editMode == 1) {
                if (editorListener != null) {
                    // Stroke width goes through the host callback, not straight to the sticker,
                    // and the label follows widthValue.
                    widthValue = progress;
                    ((ActivityCallback) editorListener).setStrokeWidth(progress);
                }
                seekValue.setText(widthValue + "");
            } else if (editMode == 3) {
                if (editorListener != null) {
                    alphaValue = progress;
                    Object currentLayer = ((ActivityCallback) editorListener).activity.editorModel.currentItem;
                    if (currentLayer instanceof TextItem) {
                        TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                        if (sticker != null) {
                            // The alpha is stored in textStyle even when the sticker has no text
                            // yet.
                            sticker.textStyle.backgroundAlpha = progress;
                            // The background alpha is only applied once the sticker has text
                            if (sticker.textContent.length() > 0) {
                                sticker.outlineEnabled = true;
                                sticker.outlineAlpha = progress;
                                sticker.outlinePaint.setAlpha(progress);
                                sticker.refresh();
                            }
                        }
                    }
                }
                seekValue.setText(alphaValue + "");
            } else if (editMode == 2) {
                if (editorListener != null) {
                    // textStyle keeps the raw blur, while the paint gets progress + 1 (0 gives 1),
                    // so setShadowLayer never receives radius 0, which would clear the shadow. Any
                    // drag here also turns on shadowEnabled.
                    shadowBlur = progress;
                    Object currentLayer = ((ActivityCallback) editorListener).activity.editorModel.currentItem;
                    if (currentLayer instanceof TextItem) {
                        TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                        if (sticker != null) {
                            float blur = progress;
                            sticker.textStyle.shadowRadius = blur;
                            sticker.shadowEnabled = true;
                            float radius = sticker.shadowRadius = blur + 1.0F;
                            sticker.fillPaint.setShadowLayer(radius, sticker.shadowOffsetX, sticker.shadowOffsetY, sticker.shadowColorValue);
                            sticker.refresh();
                        }
                    }
                }
                seekValue.setText(shadowBlur + "");
            }
        } else if (seekBar2 == shadowXSeek && fromUser) {
            // The host receives the raw progress 0 to 20, while the label shows progress − 10, so
            // 13 reads 3; the shadowX field is not updated on this path.
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setShadowX(progress);
            }
            shadowXValue.setText((progress - 10) + "");
        } else if (seekBar2 == shadowYSeek && fromUser) {
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setShadowY(progress);
            }
            shadowYValue.setText((progress - 10) + "");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onFontSelected(String fontName) {
        this.fontName = fontName;
        if (editorListener != null) {
            Object currentLayer = ((ActivityCallback) editorListener).activity.editorModel.currentItem;
            if (currentLayer instanceof TextItem) {
                TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                if (sticker != null) {
                    sticker.textStyle.fontName = fontName;
                    sticker.fontPath = fontName;
                    String text = sticker.textContent.toString();
                    sticker.updateText(text);
                    // minCharWidth is lowered to the measured width when that is smaller, so
                    // widthDiff below is never negative; the scale factors are above 1.
                    int charWidth = DimensionUtils.measureTextWidth(sticker.fillPaint, text);
                    if (charWidth < sticker.minCharWidth) {
                        sticker.minCharWidth = charWidth;
                    }
                    // Some fonts draw wider than measured
                    if ("editor_font/RubikMonoOne-Regular.ttf".equals(sticker.fontPath)) {
                        charWidth = (int) (charWidth * 2.5F);
                    } else if ("editor_font/PoiretOne-Regular.ttf".equals(sticker.fontPath)) {
                        charWidth = (int) (charWidth * 1.3F);
                    }
                    int widthDiff = charWidth - sticker.minCharWidth;
                    // For example, 3 characters with a width of 120, scaled by 2.5 to 300, and a
                    // minCharWidth of 100 give extraWidth 3 × 200 = 600.
                    sticker.extraWidth = text.length() * widthDiff;
                    // The same typeface goes on both paints so that fill and stroke draw with the
                    // same glyphs.
                    Typeface typeface = sticker.loadTypeface(fontName);
                    sticker.fillPaint.setTypeface(typeface);
                    sticker.strokePaint.setTypeface(typeface);
                    sticker.updateLayout();
                    sticker.refresh();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(TextProgressView seekBarProgress, int message) {
        if (seekBarProgress == shadowXProgress) {
            shadowX = message;
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setShadowX(message);
            }
            shadowXValue.setText(message + "");
        } else if (seekBarProgress == shadowYProgress) {
            shadowY = message;
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setShadowY(message);
            }
            shadowYValue.setText(message + "");
        }
    }

    @Override
    public void onStartTrackingTouch(TextProgressView seekBarProgress, int message) {
    }

    @Override
    public void onStopTrackingTouch(TextProgressView seekBarProgress, int message) {
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.editor_text_cancel) {
            // Cancel and confirm run the same steps. Edits were already applied live as they were
            // made, so neither button writes any style here.
            if (editorHost != null) {
                editorHost.showFragment(this);
            }
            if (editorListener != null) {
                ActivityCallback callback = (ActivityCallback) editorListener;
                PhotoEditorActivity activity = callback.activity;
                activity.textEditing = false;
                activity.textItem = null;
                if (activity.editMode == EditorCallback.CropMode.Splicing) {
                    EditorScrollView scrollView = activity.scrollView;
                    // In Splicing mode, leaving text editing re-enables scrolling unless the
                    // scroll view is locked.
                    if (!scrollView.scrollLocked) {
                        scrollView.setCanScroll(true);
                    }
                }
                Object currentLayer = callback.activity.editorModel.currentItem;
                if (currentLayer instanceof TextItem) {
                    TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                    if (sticker != null) {
                        sticker.setState(16);
                    }
                }
            }
        } else if (viewId == R.id.editor_text_confirm) {
            if (editorHost != null) {
                editorHost.showFragment(this);
            }
            if (editorListener != null) {
                ActivityCallback callback = (ActivityCallback) editorListener;
                PhotoEditorActivity activity = callback.activity;
                activity.textEditing = false;
                activity.textItem = null;
                if (activity.editMode == EditorCallback.CropMode.Splicing) {
                    EditorScrollView scrollView = activity.scrollView;
                    if (!scrollView.scrollLocked) {
                        scrollView.setCanScroll(true);
                    }
                }
                Object currentLayer = callback.activity.editorModel.currentItem;
                if (currentLayer instanceof TextItem) {
                    TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                    if (sticker != null) {
                        sticker.setState(16);
                    }
                }
            }
        } else if (viewId == R.id.editor_text_keyboard) {
            // Loads the current sticker text into the activity's input field, puts the cursor at
            // its end, then focuses the field and asks the input method manager to show the soft
            // keyboard.
            if (editorListener != null) {
                ActivityCallback callback = (ActivityCallback) editorListener;
                PhotoEditorActivity activity = callback.activity;
                activity.isKeyboardShown = true;
                Object currentLayer = activity.editorModel.currentItem;
                if (currentLayer instanceof TextItem) {
                    TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                    if (sticker != null) {
                        String text = sticker.textContent.toString();
                        callback.activity.textInput.setText(text);
                        // Setting the cursor is wrapped so that an out-of-range index is only
                        // logged and the keyboard still opens.
                        try {
                            callback.activity.textInput.setSelection(text.length());
                        } catch (IndexOutOfBoundsException e) {
                            Log.e("PhotoEditorActivity", "onKeyBordClick e=" + e.getMessage());
                        }
                    }
                }
                callback.activity.textInput.setFocusable(true);
                callback.activity.textInput.setFocusableInTouchMode(true);
                callback.activity.textInput.requestFocus();
                PhotoEditorActivity inputActivity = callback.activity;
                inputActivity.inputMethodManager.showSoftInput(inputActivity.textInput, 0);
            }
        } else if (viewId == R.id.editor_text_font) {
            // The three radios are kept mutually exclusive by hand, with each branch checking one
            // and clearing the other two before showPanel.
            fontRadio.setChecked(true);
            colorRadio.setChecked(false);
            spacingRadio.setChecked(false);
            showPanel(fontList);
        } else if (viewId == R.id.editor_text_color) {
            colorRadio.setChecked(true);
            spacingRadio.setChecked(false);
            fontRadio.setChecked(false);
            showPanel(colorLayout);
            // Reopening the color panel on tab 0 resyncs the shared seek bar to the stored fill
            // alpha.
            if (editMode == 0) {
                seekBar.setMax(255);
                seekBar.setProgress(fontAlpha);
            }
        } else if (viewId == R.id.editor_text_spacing) {
            spacingRadio.setChecked(true);
            fontRadio.setChecked(false);
            colorRadio.setChecked(false);
            showPanel(adjustLayout);
            // Reopening the adjust panel puts the size bar back to the stored progress.
            transparencySeek.setProgress(spacing);
        } else if (viewId == R.id.editor_text_copy) {
            // Builds a TextStyle from the fields (the same values snapshotStyle returns) and
            // creates a new text layer that carries the current sticker's text with that style.
            if (editorListener != null) {
                TextStyle style = new TextStyle();
                style.fontName = fontName;
                style.shadowX = shadowX;
                style.shadowY = shadowY;
                style.alpha = fontAlpha;
                style.strokeWidth = widthValue;
                style.backgroundAlpha = alphaValue;
                style.shadowRadius = shadowBlur;
                style.fillColor = textColor;
                style.strokeColor = strokeColor;
                style.outlineColor = bgColor;
                style.shadowColor = shadowColor;
                style.orientation = alignMode;
                style.alignment = alignment;
                style.lineSpacing     = lineSpacing;
                style.letterSpacing = letterSpacing;
                style.textSizeOffset = spacing - spacingOffset;
                style.backgroundStyle = pointPosition;
                ActivityCallback callback = (ActivityCallback) editorListener;
                Object currentLayer = callback.activity.editorModel.currentItem;
                if (currentLayer instanceof TextItem) {
                    TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                    if (sticker != null) {
                        // The original sticker gets state 16 and is redrawn before the copy is
                        // built.
                        sticker.setState(16);
                        SpannableStringBuilder text = sticker.textContent;
                        sticker.refresh();
                        // Copy the selected text into a new layer with the current style
                        PhotoEditorActivity activity = callback.activity;
                        // The new layer is added to the model before any text is set, and it uses
                        // the activity's touch listener.
                        TextItem layer = new TextItem(activity, activity.bitmapSource);
                        layer.setListener(activity.touchListener);
                        activity.editorModel.addItem(layer);
                        TextLayerView copy = new TextLayerView(layer);
                        copy.hasOverlay = activity.collageLayer != null;
                        copy.host = activity;
                        // For empty text the new layer is still added to the model, but no sticker
                        // is attached to it.
                        if (!TextUtils.isEmpty(text)) {
                            copy.append(text);
                            copy.updateLayout();
                            // The copy keeps the style object itself as its textStyle, so later
                            // edits to the copy's textStyle change this same instance.
                            copy.textStyle = style;
                            Typeface typeface = copy.loadTypeface(copy.fontPath = style.fontName);
                            copy.fillPaint.setTypeface(typeface);
                            copy.strokePaint.setTypeface(typeface);
                            copy.shadowEnabled = true;
                            // Offsets are doubled as on the live path, so a style offset of 3
                            // draws 6.
                            copy.shadowOffsetX = style.shadowX * 2.0F;
                            copy.shadowOffsetY = style.shadowY * 2.0F;
                            // As with the blur slider, the radius is the stored blur plus one, so
                            // 0 gives 1.
                            copy.shadowRadius = style.shadowRadius + 1.0F;
                            int copyAlpha = copy.opacity = style.alpha;
                            copy.fillPaint.setAlpha(copyAlpha);
                            float copyStrokeWidth = copy.strokeWidthValue = style.strokeWidth;
                            copy.strokePaint.setStrokeWidth(copyStrokeWidth);
                            copy.outlineEnabled = true;
                            int copyBgColor = copy.outlineColorValue = style.outlineColor;
                            copy.outlinePaint.setColor(copyBgColor);
                            int copyBgAlpha = copy.outlineAlpha = style.backgroundAlpha;
                            copy.outlinePaint.setAlpha(copyBgAlpha);
                            int copyTextColor = copy.fillColorValue = style.fillColor;
                            copy.fillPaint.setColor(copyTextColor);
                            // The size is rebuilt from the copy's own baseTextSize plus the stored
                            // offset; an offset of −10 on a base of 60 gives 50.
                            float copyTextSize = copy.textSize = copy.baseTextSize + style.textSizeOffset;
                            copy.fillPaint.setTextSize(copyTextSize);
                            copy.strokePaint.setTextSize(copy.textSize);
                            // The stroke is drawn only when the width is non-zero.
                            if (copy.strokeWidthValue == 0.0F) {
                                copy.strokeEnabled = false;
                            } else {
                                copy.strokeEnabled = true;
                            }
                            int copyStrokeColor = copy.strokeColorValue = style.strokeColor;
                            copy.strokePaint.setColor(copyStrokeColor);
                            copy.shadowColorValue = style.shadowColor;
                            copy.orientation = style.orientation;
                            // Letter spacing uses the same /500 scale as the slider path, so 50
                            // gives 0.1.
                            float copyLetterSpacing = copy.letterSpacing = style.letterSpacing / 500.0F;
                            copy.lineSpacing = style.lineSpacing;
                            copy.fillPaint.setLetterSpacing(copyLetterSpacing);
                            copy.strokePaint.setLetterSpacing(copy.letterSpacing);
                            copy.fillPaint.setShadowLayer(copy.shadowRadius, copy.shadowOffsetX, copy.shadowOffsetY, copy.shadowColorValue);
                            Layout.Alignment copyAlignment = copy.alignmentValue = style.alignment;
                            // Any alignment other than these three leaves alignName unchanged.
                            switch (copyAlignment) {
                                case ALIGN_NORMAL:
                                    copy.alignName = "left";
                                    break;
                                case ALIGN_CENTER:
                                    copy.alignName = "center";
                                    break;
                                case ALIGN_OPPOSITE:
                                    copy.alignName = "right";
                                    break;
                                default:
                                    break;
                            }
                            // The background style is written to textStyle and to the copy's
                            // field, then applied to the copy.
                            int backgroundStyle = style.backgroundStyle;
                            copy.textStyle.backgroundStyle = backgroundStyle;
                            copy.backgroundStyle = backgroundStyle;
                            copy.applyBackgroundStyle(backgroundStyle);
                            copy.refresh();
                            // In Splicing mode the copy starts at a quarter of the editor width
                            // across and 2.5 times that plus the scroll offset down; a width of
                            // 800 gives x 200 and y 500 + scrollY.
                            if (activity.editMode == EditorCallback.CropMode.Splicing) {
                                float startX = activity.editorView.getEditorWidth() / 4;
                                float startY = 2.5F * startX + activity.scrollView.getScrollY();
                                layer.useDefaultPosition = false;
                                layer.initialX = startX;
                                layer.initialY = startY;
                            }
                            // The sticker is attached only after it is fully styled, then the
                            // apply button is shown.
                            layer.addSticker(copy);
                            activity.applyButton.setVisibility(View.VISIBLE);
                            activity.flagF = true;
                            // Shift the copy randomly so it does not cover the original
                            Random random = copy.random;
                            // Each axis moves by 0 to 99 pixels with a random sign, then
                            // scale(1.0F, 1.1F) is applied. All of this is skipped when the copy
                            // has no Random.
                            if (random != null) {
                                copy.moveBy(random.nextInt(100) * (copy.random.nextInt(2) == 1 ? 1 : -1),
                                        copy.random.nextInt(100) * (copy.random.nextInt(2) != 1 ? -1 : 1));
                                copy.scale(1.0F, 1.1F);
                            }
                        }
                    }
                }
            }
        } else if (viewId == R.id.editor_text_align_horizontal) {
            // Orientation is stored and sent, and the two orientation buttons are kept mutually
            // exclusive.
            alignMode = 1;
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setOrientation(1);
            }
            alignVerticalButton.setSelected(false);
            alignHorizontalButton.setSelected(true);
        } else if (viewId == R.id.editor_text_align_vertical) {
            alignMode = 2;
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setOrientation(2);
            }
            alignVerticalButton.setSelected(true);
            alignHorizontalButton.setSelected(false);
        } else if (viewId == R.id.editor_text_align_left) {
            // Each align button stores the alignment, sends it, retints all three (only in
            // non-DEFAULT themes; see tintAlignButton) and moves the selected state.
            alignment = Layout.Alignment.ALIGN_NORMAL;
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setAlignment(Layout.Alignment.ALIGN_NORMAL);
            }
            tintAlignButton(alignLeftButton, true);
            tintAlignButton(alignRightButton, false);
            tintAlignButton(alignCenterButton, false);
            selectAlignButton(alignLeftButton);
        } else if (viewId == R.id.editor_text_align_center) {
            alignment = Layout.Alignment.ALIGN_CENTER;
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setAlignment(Layout.Alignment.ALIGN_CENTER);
            }
            tintAlignButton(alignLeftButton, false);
            tintAlignButton(alignRightButton, false);
            tintAlignButton(alignCenterButton, true);
            selectAlignButton(alignCenterButton);
        } else if (viewId == R.id.editor_text_align_right) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
            if (editorListener != null) {
                ((ActivityCallback) editorListener).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            }
            tintAlignButton(alignLeftButton, false);
            tintAlignButton(alignRightButton, true);
            tintAlignButton(alignCenterButton, false);
            selectAlignButton(alignRightButton);
        } else if (viewId == R.id.iv_text_keyboard_ok) {
            operateTab.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
            colorRadio.setChecked(true);
        } else if (viewId == R.id.editor_text_color_disable) {
            if (editMode == 0) {
                seekValue.setText(fontAlpha + "");
            } else if (editMode == 1) {
                widthValue = 0;
                seekBar.setProgress(0);
                seekValue.setText(widthValue + "");
                if (editorListener != null) {
                    ((ActivityCallback) editorListener).setStrokeWidth(widthValue);
                }
            } else if (editMode == 2) {
                shadowBlur = 0;
                shadowX = 0;
                shadowY = 0;
                seekBar.setProgress(0);
                seekValue.setText(shadowBlur + "");
                shadowXProgress.setProgress(shadowX);
                shadowYProgress.setProgress(shadowY);
                shadowYValue.setText(shadowX + "");
                shadowXValue.setText(shadowY + "");
                if (editorListener != null) {
                    int offsetX = shadowX;
                    int offsetY = shadowY;
                    int blur = shadowBlur;
                    Object currentLayer = ((ActivityCallback) editorListener).activity.editorModel.currentItem;
                    if (currentLayer instanceof TextItem) {
                        TextLayerView sticker = ((TextItem) currentLayer).getTextLayer();
                        if (sticker != null) {
                            // With zeroed values the offsets become 0. shadowRadius records 1, but
                            // the fill paint gets radius 0, which removes its shadow layer.
                            float dx = sticker.shadowOffsetX = offsetX * 2;
                            float dy = sticker.shadowOffsetY = offsetY * 2;
                            float radius = blur;
                            sticker.shadowRadius = 1.0F + radius;
                            TextStyle stickerStyle = sticker.textStyle;
                            stickerStyle.shadowX = 0.0F;
                            stickerStyle.shadowY = 0.0F;
                            stickerStyle.shadowRadius = radius;
                            sticker.fillPaint.setShadowLayer(radius, dx, dy, sticker.shadowColorValue);
                            sticker.refresh();
                        }
                    }
                }
            } else if (editMode == 3) {
                // Style 0 means no background; position −1 leaves no item selected in the list.
                pointPosition = 0;
                bgAdapter.setSelectedPosition(-1);
                if (editorListener != null) {
                    ((ActivityCallback) editorListener).setBackgroundStyle(pointPosition);
                }
            }
        } else if (viewId == R.id.editor_text_custom_color || viewId == R.id.editor_text_custom_color_select_border) {
            // Picks the saved picker state for the current tab so the popup opens at that tab's
            // last custom color, or with null if none has been chosen yet.
            CustomColor currentColor = null;
            if (editMode == 0) {
                currentColor = savedTextColor;
            } else if (editMode == 1) {
                currentColor = savedStrokeColor;
            } else if (editMode == 3) {
                currentColor = savedBgColor;
            } else if (editMode == 2) {
                currentColor = savedShadowColor;
            }
            // The popup is themed to match the sheet. Only onColorChanged acts; confirming adds
            // nothing further.
            ColorPopup colorPopup = new ColorPopup(getActivity(), currentColor, themeMode);
            colorPopup.callback = new ColorPopup.ColorCallback() {
                @Override
                public void onColorConfirmed(int color) {
                }

                @Override
                public void onColorChanged(int color, CustomColor ce) {
                    if (editMode == 0) {
                        if (editorListener != null) {
                            pendingTextColor = true;
                            savedTextColor   = ce;
                            textColor        = color;
                            ((ActivityCallback) editorListener).setTextColor(color);
                        }
                    } else if (editMode == 1) {
                        if (editorListener != null) {
                            pendingStrokeColor = true;
                            savedStrokeColor   = ce;
                            strokeColor        = color;
                            ((ActivityCallback) editorListener).setStrokeColor(color);
                        }
                    } else if (editMode == 3) {
                        if (editorListener != null) {
                            pendingBgColor = true;
                            savedBgColor   = ce;
                            bgColor        = color;
                            ((ActivityCallback) editorListener).setTextBackgroundColor(color);
                        }
                    } else if (editMode == 2) {
                        if (editorListener != null) {
                            pendingShadowColor = true;
                            savedShadowColor   = ce;
                            shadowColor        = color;
                            ((ActivityCallback) editorListener).setShadowColor(color);
                        }
                    }
                    updateCustomColorView(true);
                    colorAdapter.setSelectedColorIndex(-1);
                }
            };
            // The callback is assigned before show, so the first change already reaches it.
            colorPopup.show();
        }
    }

    /**
     * The text of the layer that the sheet styles. The editor's input field takes it, so that the
     * keyboard opens on it; set before the sheet is attached, it is handed on in onCreate.
     */
    public void setText(CharSequence text) {
        this.text = text;
        // The instanceof test also rejects null, so a call made before onCreate only stores the
        // text.
        if (editorListener instanceof ActivityCallback) {
            ((ActivityCallback) editorListener).activity.textInput.setText(text);
        }
    }

    /**
     * Loads a TextStyle into the fields and the controls without touching the layer; all
     * setProgress calls here are programmatic, so onProgressChanged ignores them. It must run
     * after onViewCreated, because it uses bgAdapter and the views.
     */
    public void applyStyle(TextStyle style) {
        fontName   = style.fontName;
        shadowX    = (int) style.shadowX;
        shadowY    = (int) style.shadowY;
        fontAlpha  = style.alpha;
        widthValue = (int) style.strokeWidth;
        alphaValue = style.backgroundAlpha;
        shadowBlur = (int) style.shadowRadius;
        textColor  = style.fillColor;
        strokeColor = style.strokeColor;
        bgColor    = style.outlineColor;
        shadowColor = style.shadowColor;
        alignMode   = style.orientation;
        alignment    = style.alignment;
        lineSpacing = (int) style.lineSpacing;
        letterSpacing = (int) style.letterSpacing;
        // The size progress is rebuilt as offset plus the stored size offset, so −5 gives 45; a
        // fractional offset is truncated toward zero, so −5.7 also gives 45.
        spacing = spacingOffset + ((int) style.textSizeOffset);
        pointPosition = style.backgroundStyle;

        // Style numbers run one above adapter positions: style 0 gives −1 (no selection), and
        // style 3 gives position 2.
        bgAdapter.setSelectedPosition(pointPosition - 1);

        shadowXProgress.setProgress(shadowX);
        shadowYProgress.setProgress(shadowY);
        shadowXValue.setText(shadowX + "");
        shadowYValue.setText(shadowY + "");
        spacingValue.setText(letterSpacing + "");
        lineSpacingValue.setText(lineSpacing + "");
        transparencyValue.setText(fontAlpha + "");
        // Only the active tab's value is pushed into the shared seek bar and color list; the other
        // tabs read their fields when next selected.
        if (editMode == 0) {
            seekBar.setProgress(fontAlpha);
            colorAdapter.selectColorFromHex(textColor);
            seekValue.setText(fontAlpha + "");
        } else if (editMode == 1) {
            seekBar.setProgress(widthValue);
            colorAdapter.selectColorFromHex(strokeColor);
            seekValue.setText(widthValue + "");
        } else if (editMode == 3) {
            seekBar.setProgress(alphaValue);
            colorAdapter.selectColorFromHex(bgColor);
            seekValue.setText(alphaValue + "");
        } else if (editMode == 2) {
            seekBar.setProgress(shadowBlur);
            colorAdapter.selectColorFromHex(shadowColor);
            seekValue.setText(shadowBlur + "");
        }
        // selectAlignButton moves the selected state from the previous button. The assignment
        // after it also records the button when none was remembered, in which case no selected
        // state changes.
        if (alignment == Layout.Alignment.ALIGN_NORMAL) {
            selectAlignButton(alignLeftButton);
            selectedAlignButton = alignLeftButton;
        } else if (alignment == Layout.Alignment.ALIGN_CENTER) {
            selectAlignButton(alignCenterButton);
            selectedAlignButton = alignCenterButton;
        } else {
            selectAlignButton(alignRightButton);
            selectedAlignButton = alignRightButton;
        }

        spacingSeek.setProgress(letterSpacing);
        lineSpacingSeek.setProgress(lineSpacing);
        transparencySeek.setProgress(spacing);
        transparencyValue.setText((spacing - spacingOffset) + "");

        // alignMode 1 selects horizontal; any other value selects vertical.
        if (alignMode == 1) {
            alignVerticalButton.setSelected(false);
            alignHorizontalButton.setSelected(true);
        } else {
            alignVerticalButton.setSelected(true);
            alignHorizontalButton.setSelected(false);
        }
    }

    /**
     * Mirrors applyStyle over the same fields, with the size offset taken as spacing −
     * spacingOffset, so applyStyle(snapshotStyle()) restores the same integer field values.
     */
    public TextStyle snapshotStyle() {
        TextStyle style = new TextStyle();
        style.fontName = fontName;
        style.shadowX = shadowX;
        style.shadowY = shadowY;
        style.alpha = fontAlpha;
        style.strokeWidth = widthValue;
        style.backgroundAlpha = alphaValue;
        style.shadowRadius = shadowBlur;
        style.fillColor = textColor;
        style.strokeColor = strokeColor;
        style.outlineColor = bgColor;
        style.shadowColor = shadowColor;
        style.orientation = alignMode;
        style.alignment = alignment;
        style.lineSpacing     = lineSpacing;
        style.letterSpacing = letterSpacing;
        style.textSizeOffset = spacing - spacingOffset;
        style.backgroundStyle = pointPosition;
        return style;
    }

    /**
     * Panels are matched by view id. A null view leaves every panel as it is, and a view with no
     * matching id hides all of them.
     */
    public final void showPanel(View view) {
        if (view == null) {
            return;
        }
        for (View panel : panels) {
            if (panel.getId() == view.getId()) {
                panel.setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right, bottom;
     * a radio button without a top icon is left untouched.
     */
    public final void tintRadioIcon(AppCompatRadioButton radioButton) {
        Drawable[] drawables = radioButton.getCompoundDrawables();
        Drawable topDrawable = drawables[1];
        if (topDrawable != null) {
            topDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Thumb and track are tinted separately, each only when the seek bar has that drawable.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(barColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Progress and thumb use the accent color, and the track background uses themeColor.
     */
    public final void tintProgressView(TextProgressView progressView) {
        progressView.setProgressColor(getResources().getColor(R.color.editor_theme_color));
        progressView.setBgColor(themeColor);
        progressView.setThumbColor(getResources().getColor(R.color.editor_theme_color));
    }

    /**
     * Does nothing in the DEFAULT theme. Otherwise the selected button gets the highlight color
     * and the others get themeColor.
     */
    public final void tintAlignButton(AppCompatImageButton imageButton, boolean isSelected) {
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            if (isSelected) {
                imageButton.setColorFilter(getResources().getColor(R.color.editor_text_top_icon_select_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Returns at once when the button is already current. With no remembered button it changes
     * nothing, so selectedAlignButton must be set in onViewCreated first.
     */
    public final void selectAlignButton(AppCompatImageButton imageButton) {
        if (selectedAlignButton == imageButton) {
            return;
        }
        if (selectedAlignButton != null) {
            selectedAlignButton.setSelected(false);
            imageButton.setSelected(true);
            selectedAlignButton = imageButton;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editorHost     = null;
    }

    /**
     * true shows the selected custom swatch with its border and hides the plain button; false does
     * the reverse.
     */
    public final void updateCustomColorView(boolean showCustom) {
        if (showCustom) {
            customColorView.setVisibility(View.GONE);
            customColorSelectView.setVisibility(View.VISIBLE);
            customColorBorderView.setVisibility(View.VISIBLE);
        } else {
            customColorView.setVisibility(View.VISIBLE);
            customColorSelectView.setVisibility(View.GONE);
            customColorBorderView.setVisibility(View.GONE);
        }
    }
}

/*
 * Runs the editor's background panel, which has a tab strip, a per-tab list of backgrounds, a
 * color strip with a custom-color popup, and a blur slider. Selection state lives in fields: tab
 * (selectPosition), item (pageSelectPosition), color (colorPosition, selectedColor) and the mode
 * flags customImage, showColor and customColorSelected2. Those fields are seeded from the
 * arguments in onViewCreated and then changed by the click, slider and adapter callbacks. Each
 * change is reported to the host activity through EditorCallback (setCanvasSize, scrollTo,
 * setPanelIndex, applyOperation). Host interfaces are looked up in onCreate, so they exist before
 * the views are wired. Leaving by cancel, by confirm or by destroying the view all go through
 * showFragment and the crop view.
 */
package app.editor.ui2;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.editor.EditorCallback;
import app.editor.EditorCallback3;
import app.editor.VisibilityListener;
import app.editor.adapter.BackgroundAdapter;
import app.editor.adapter.ColorAdapter;
import app.editor.adapter.HeadAdapter;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import app.editor.model.ImagePickerHost;
import app.media.MediaItem2;
import app.media.ImageItem2;
import app.editor.viewmodel.BackgroundViewModel;
import model.ColorItem;
import app.editor.model.CustomColor;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Receives clicks, slider moves, and tab, item and color picks from its three adapters, plus
 * setVisible calls through VisibilityListener, and turns each into field updates, view visibility
 * changes and host calls.
 */
public class BackgroundFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        HeadAdapter.HeadItemListener, BackgroundAdapter.BackgroundItemListener, VisibilityListener, ColorAdapter.ColorListener {

    public AppCompatImageView blurButton;
    public LinearLayout blurLayout;
    public RecyclerView backgroundRecycler;
    public EditorCallback editorHost;
    /**
     * Index of the selected tab. Blur mode and color mode set it to -1 so that no tab stays
     * highlighted, and it is always the first argument of setCanvasSize.
     */
    public int selectPosition = 0;
    /**
     * Set by cancel and confirm before they notify the host, so that onDestroyView does not send a
     * second cancel afterwards.
     */
    public boolean finished = false;
    public ImageView cancelButton;
    public ImageView confirmButton;
    public AppCompatImageView customButton;
    public AppCompatImageView colorButton;
    public AppCompatTextView hintText;
    public AppCompatTextView titleText;
    public RelativeLayout mainLayout;
    public List<BackgroundGroup> tabItems;
    public HeadAdapter tabAdapter;
    public BackgroundAdapter backgroundAdapter;
    /**
     * True while blur mode is active; every path that shows the blur slider sets it, and picking a
     * color, tab or item clears it.
     */
    public boolean customImage = false;
    public AppCompatSeekBar blurSeekBar;
    public AppCompatTextView valueText;
    public BackgroundViewModel viewModel;
    /**
     * Mirrors the slider's progress. The host receives it only when a drag ends or when the blur
     * button is clicked, not on every step.
     */
    public int blurRadius = 5;
    /**
     * One center-crop Glide request builder, shared by the background adapter and the tab adapter.
     */
    public com.bumptech.glide.RequestBuilder glideManager;
    public RecyclerView tabRecycler;
    public boolean showColor = false;
    public ColorAdapter colorAdapter;
    public LinearLayout colorLayout;

    public RecyclerView colorRecycler;
    /**
     * Remembers the selected item for each tab. An entry is matched by comparing its key with
     * selectedKey, so each loop over this list affects only the current tab's entry.
     */
    public List<ColorItem> colorItems = new ArrayList<>();
    /**
     * Name of the current tab, taken from tabItems in onTabSelected; it is null until then.
     */
    public String selectedKey;
    /**
     * Index of the selected item in the background list; -1 means no item is selected.
     */
    public int pageSelectPosition = -1;
    /**
     * Index of the selected swatch in the color strip; -1 means the custom color is the active
     * one.
     */
    public int colorPosition = 1;
    public int selectedColor = -1;

    public AppCompatImageView customColorButton;
    public AppCompatImageView customColorSelect;
    public AppCompatTextView customColorBorder;
    /**
     * Hue and pad position of the custom color. It is only created when arguments are present,
     * otherwise it stays null until the popup reports a color.
     */
    public CustomColor customColorSelected;
    public ImagePickerHost imagePickerHost;

    /**
     * Theme of the host. Any value other than DEFAULT switches on the recoloring in onViewCreated
     * and in tintIcon.
     */
    public EditorCallback.BackgroundColor backgroundStyle = EditorCallback.BackgroundColor.DEFAULT;
    /**
     * Icon and text tint for a non-default theme; it stays black unless the theme is WHITE.
     */
    public int filterColor = Color.BLACK;
    public int whiteColor = Color.WHITE;

    /**
     * Handles the image picker result: only the first path in "key-select-paths" is used, wrapped
     * as an ImageItem2 and passed to the picker host as a selected page. Any further paths are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("key-select-paths");
        if (stringArrayListExtra == null || stringArrayListExtra.isEmpty()) {
            return;
        }
        String path = stringArrayListExtra.get(0);
        MediaItem2 mediaItem2 = new ImageItem2(0, "photo", path);
        mediaItem2.path = path;
        if (imagePickerHost != null) imagePickerHost.onPageSelected(mediaItem2);
    }

    /**
     * Picking a preset swatch ends custom-image and custom-color mode. It tells the host to scroll
     * to the color, clears the current tab's remembered item, and brings back the add-custom-color
     * button.
     */
    @Override public void onColorSelected(int color, int position) {
        colorPosition = position;
        selectedColor = color;
        customImage = false;
        customColorSelected2 = false;
        if (editorHost != null) editorHost.scrollTo(color, position);
        updateSelectedColor(-1);
        setCustomColorVisible(false);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Each host interface is set only when the object from getActivity() implements it; otherwise it stays
     * null.
     */
    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        androidx.fragment.app.FragmentActivity parent = getActivity();
        if (parent instanceof EditorCallback) editorHost = (EditorCallback) parent;
        if (parent instanceof ImagePickerHost) imagePickerHost = (ImagePickerHost) parent;

        // With no EditorCallback host, the style stays DEFAULT and no recoloring happens.
        if (editorHost != null) {
            backgroundStyle = editorHost.getBackgroundColor();
        }

        // Only WHITE loads resource colors. Other non-default styles still take the themed path
        // but keep the black and white defaults.
        if (backgroundStyle == EditorCallback.BackgroundColor.WHITE) {
            filterColor = getResources().getColor(R.color.editor_white_mode_color);
            whiteColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.editor_fragment_background, container, false);
    }

    /**
     * Acts as an implicit cancel when the view goes away without a button press.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        // Closes the panel when neither cancel nor confirm was pressed.
        if (!finished) {
            if (editorHost != null) {
                editorHost.showFragment(this);
                EditorCallback3 cropView = editorHost.getCropView();
                if (cropView != null) cropView.onCancel();
            }
        }
    }

    /**
     * Order matters here: views are bound and listeners attached first, then the arguments are
     * read, then the adapters are built, and only after that is the initial mode applied using the
     * restored fields.
     */
    @Override public void onViewCreated(View view, Bundle bundle) {

        cancelButton = view.findViewById(R.id.editor_bg_cancel);
        confirmButton = view.findViewById(R.id.editor_bg_confirm);
        colorButton = view.findViewById(R.id.editor_background_color);

        tabRecycler = view.findViewById(R.id.editor_backgroundTab);
        backgroundRecycler = view.findViewById(R.id.editor_background_recycler);
        colorRecycler = view.findViewById(R.id.editor_background_color_recycler);

        customButton = view.findViewById(R.id.editor_background_custom);
        mainLayout = view.findViewById(R.id.editor_collage_background_main);
        titleText = view.findViewById(R.id.editor_collage_background_title);
        blurSeekBar = view.findViewById(R.id.editor_background_seekBar);
        valueText = view.findViewById(R.id.editor_background_value);
        blurLayout = view.findViewById(R.id.ll_background_blur);
        hintText = view.findViewById(R.id.editor_background_text);
        blurButton = view.findViewById(R.id.editor_background_blur);

        colorLayout = view.findViewById(R.id.editor_background_color_layout);
        customColorButton = view.findViewById(R.id.editor_background_custom_color);
        customColorSelect = view.findViewById(R.id.editor_background_custom_color_select);
        customColorBorder = view.findViewById(R.id.editor_background_custom_color_select_border);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        blurButton.setOnClickListener(this);
        customColorButton.setOnClickListener(this);
        customColorBorder.setOnClickListener(this);

        Bundle argBundle = getArguments();
        if (argBundle != null) {

            // Defaults when a key is absent: radius 5, no tab (-1), no item (-1), swatch 1, color
            // -1, and a custom color of hue 360 at moveX 0, moveY 1. Without any arguments,
            // selectPosition instead keeps its field value 0.
            blurRadius = argBundle.getInt("blurRadius", 5);
            customImage = argBundle.getBoolean("isCustomImage");
            selectPosition = argBundle.getInt("selectPosition", -1);
            showColor = argBundle.getBoolean("isShowColor");
            pageSelectPosition = argBundle.getInt("pageSelectPosition", -1);
            colorPosition = argBundle.getInt("colorPosition", 1);
            selectedColor = argBundle.getInt("selectColor", -1);

            customColorSelected2 = argBundle.getBoolean("isCustomColor", false);
            float moveX = argBundle.getFloat("moveX", 0f);
            float moveY = argBundle.getFloat("moveY", 1f);
            float hue = argBundle.getFloat("hue", 360f);

            customColorSelected = new CustomColor();
            customColorSelected.hue = hue;
            customColorSelected.moveY = moveY;
            customColorSelected.moveX = moveX;
        }

        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(BackgroundViewModel.class);
        // The seek bar listener is already attached at this point, so setProgress calls
        // onProgressChanged when the value changes. That only rewrites blurRadius and the label
        // and does not notify the host.
        blurSeekBar.setProgress(blurRadius);
        valueText.setText(blurRadius + "");
        glideManager = com.bumptech.glide.Glide.with(getActivity()).asDrawable().apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());

        androidx.fragment.app.FragmentActivity activity = getActivity();
        colorAdapter = new ColorAdapter(activity);
        // requireContext throws IllegalStateException if the fragment is detached; its result is
        // discarded, so it only guards the getContext call that follows.
        requireContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(linearLayoutManager);
        ((androidx.recyclerview.widget.SimpleItemAnimator) colorRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.listener = this;
        requireContext();
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        androidx.fragment.app.FragmentActivity activity2 = getActivity();
        com.bumptech.glide.RequestBuilder glideManager = this.glideManager;
        backgroundAdapter = new BackgroundAdapter(activity2, glideManager);
        backgroundRecycler.setLayoutManager(linearLayoutManager2);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.listener = this;
        requireContext();
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        androidx.fragment.app.FragmentActivity activity3 = getActivity();
        com.bumptech.glide.RequestBuilder glideManager2 = this.glideManager;
        tabAdapter = new HeadAdapter(activity3, glideManager2);
        tabRecycler.setLayoutManager(linearLayoutManager3);
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.listener = this;
        // The ViewModelProvider returns the same fragment-scoped view model as above. Background
        // data is delivered to EffectListObserver only while the view lifecycle is active.
        new androidx.lifecycle.ViewModelProvider(this).get(BackgroundViewModel.class).getBackgroundData().observe(getViewLifecycleOwner(), new EffectListObserver(this));

        androidx.fragment.app.FragmentActivity activity4 = getActivity();
        // Gives the background adapter the host that handles image picking, but only when the
        // activity implements ImagePickerHost.
        if (activity4 instanceof ImagePickerHost) backgroundAdapter.imagePickerHost = (ImagePickerHost) activity4;

        // Initial mode: without a custom image the background list is shown; with one the blur
        // slider is shown, the list is hidden and the color strip is hidden.
        if (!customImage) {
            tabAdapter.setSelectedPosition(selectPosition);
            backgroundRecycler.setVisibility(View.VISIBLE);
            blurLayout.setVisibility(View.GONE);
            blurButton.setSelected(false);
        } else {
            backgroundRecycler.setVisibility(View.GONE);
            blurLayout.setVisibility(View.VISIBLE);
            blurButton.setSelected(true);
            tabAdapter.setSelectedPosition(selectPosition);
            backgroundAdapter.setSelectedPosition(pageSelectPosition);
            colorLayout.setVisibility(View.GONE);
        }

        // Recolors the panel background, text, buttons, and the slider thumb and track for any
        // non-default theme.
        if (backgroundStyle != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(whiteColor);
            cancelButton.setColorFilter(filterColor);
            confirmButton.setColorFilter(filterColor);
            titleText.setTextColor(filterColor);
            colorLayout.setBackgroundColor(whiteColor);
            hintText.setTextColor(filterColor);
            valueText.setTextColor(filterColor);
            colorButton.setColorFilter(filterColor);
            Drawable thumb = blurSeekBar.getThumb();
            if (thumb != null) {
                thumb.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            }

            Drawable progressDrawable = blurSeekBar.getProgressDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            }
            // The blur button is drawn in the highlight color when custom-image mode was restored,
            // and in filterColor otherwise.
            tintIcon(blurButton, this.customImage);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_origin);
            if (drawable != null) {
                drawable.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
                customButton.setImageDrawable(drawable);
            }
        }

       // Restores color mode. toggleVisibility shows colorLayout only if it is not already
       // visible, so this relies on the layout's inflated state.
       if (showColor) {
            toggleVisibility(colorLayout);
            backgroundRecycler.setVisibility(View.GONE);
            colorButton.setSelected(true);
            colorButton.setVisibility(View.VISIBLE);
            tintIcon(colorButton, true);
            // When the custom color was active, no preset swatch is highlighted, because
            // colorPosition becomes -1.
            if (customColorSelected2) {
                colorPosition = -1;
            }
            colorAdapter.setSelectedColorIndex(colorPosition);
            setCustomColorVisible(customColorSelected2);

        }


    }

    /**
     * Picking an item clears color, blur and custom-color modes. It reports the tab and item to
     * the host, and records the item as the current tab's remembered selection while setting every
     * other tab's entry to -1. Example: picking item 3 on tab B gives B=3 and A=-1.
     */
    @Override public void onPageSelected(int pagePosition) {
        showColor = false;
        customImage = false;
        customColorSelected2 = false;
        pageSelectPosition = pagePosition;
        if (editorHost != null) {
            editorHost.setCanvasSize(selectPosition, pagePosition);
        }
        // The picked background is loaded onto the background layer.
        if (editorHost instanceof PhotoEditorActivity && ((PhotoEditorActivity) editorHost).cutoutTool != null
                && pagePosition < backgroundAdapter.items.size()) {
            PhotoEditorActivity activity = (PhotoEditorActivity) editorHost;
            activity.cutoutTool.showColor = false;
            activity.setOutputListener(activity.cutoutTool.loadMedia(backgroundAdapter.items.get(pagePosition)));
        }
        for (ColorItem item : colorItems) {
            if (item.key.equals(selectedKey)) {
                item.selectedPosition = pagePosition;
            } else item.selectedPosition = -1;
        }
    }

    /**
     * Switching tabs hides the color panel and reports the new tab together with the previous item
     * index. It then reloads the list with that tab's colors and its remembered item. tabPosition
     * must be below tabItems.size(), or get throws.
     */
    @Override public void onTabSelected(int tabPosition) {
        customImage = false;
        this.showColor = false;
        this.selectPosition = tabPosition;
        if (tabAdapter != null) {
            tabAdapter.setSelectedPosition(tabPosition);
        }
        showColorPanel(false);
        if (editorHost != null) editorHost.setCanvasSize(selectPosition, pageSelectPosition);

        if (tabItems != null && tabItems.size() > 0) {
            this.selectedKey = tabItems.get(tabPosition).name;
            for (ColorItem item : colorItems) {
                if (item.key.equals(selectedKey)) {
                    backgroundAdapter.setData(item.colors, item.selectedPosition);
                    break;
                }
            }
        }
    }


    /**
     * Always hides the blur slider first. When showing, colorLayout is toggled rather than forced,
     * so calling this while the strip is already visible hides it. The custom swatch is shown only
     * if customColorSelected2 is set.
     */
    public final void showColorPanel(boolean showColor) {
        blurLayout.setVisibility(View.GONE);
        blurButton.setSelected(false);
        tintIcon(blurButton, false);

        if (showColor) {
            if (customColorSelected2) setCustomColorVisible(true);
            else setCustomColorVisible(false);
            toggleVisibility(colorLayout);
            backgroundRecycler.setVisibility(View.GONE);
            colorButton.setSelected(true);
            tintIcon(colorButton, true);
            colorAdapter.setSelectedColorIndex(colorPosition);
        } else {
            colorLayout.setVisibility(View.GONE);
            backgroundRecycler.setVisibility(View.VISIBLE);
            tintIcon(colorButton, false);
              colorButton.setSelected(false);
            setCustomColorVisible(false);
        }
    }

    /**
     * Cancel and confirm differ only in calling onCancel or onConfirm on the crop view. Both set
     * finished first so that onDestroyView stays silent.
     */
    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_bg_cancel) {
            finished = true;
            if (editorHost != null) {
                editorHost.showFragment(this);
                EditorCallback3 cropView = editorHost.getCropView();
                if (cropView != null) cropView.onCancel();
            }
        } else if (id == R.id.editor_bg_confirm) {
            finished = true;
            if (editorHost != null) {
                editorHost.showFragment(this);
                EditorCallback3 cropView = editorHost.getCropView();
                if (cropView != null) cropView.onConfirm();
            }
        } else if (id == R.id.editor_background_color) {
            showColor = true;
            customImage = false;
            // A colorPosition of -1 means the custom color was chosen last, so the custom swatch
            // flag is restored before the panel is drawn.
            if (colorPosition == -1) customColorSelected2 = true;
            showColorPanel(true);
            this.selectPosition = -1;
            if (editorHost != null) {
                editorHost.setCanvasSize(selectPosition, pageSelectPosition);

            }
            tabAdapter.setSelectedPosition(this.selectPosition);
            // Re-applies the remembered color, then clears the current tab's remembered item,
            // since color now replaces any item.
            editorHost.scrollTo(selectedColor, colorPosition);
            updateSelectedColor(-1);

        } else if (id == R.id.editor_background_custom) {
            // Resets the host and hides both lists. It highlights the blur button but does not
            // show the blur slider and does not change customImage.
            if (this.editorHost != null) this.editorHost.reset();
            this.backgroundRecycler.setVisibility(View.GONE);
            this.colorLayout.setVisibility(View.GONE);
            if (this.colorAdapter != null) {
                this.colorAdapter.setSelectedColorIndex(-1);
            }
            this.blurButton.setSelected(true);
            tintIcon(this.blurButton, true);
            this.colorButton.setSelected(false);
            tintIcon(this.colorButton, false);
            if (this.editorHost != null) {
                editorHost.setCanvasSize(selectPosition, pageSelectPosition);
            }

        } else if (id == R.id.editor_background_blur) {
            // The blur button toggles the slider. Both branches clear the tab, send the current
            // radius, and set customImage to true.
            showColor = false;
            selectPosition = -1;
            if (blurButton.isSelected()) {
                blurButton.setSelected(false);
                blurLayout.setVisibility(View.GONE);
                tintIcon(blurButton, false);
            } else {
                blurButton.setSelected(true);
                blurLayout.setVisibility(View.VISIBLE);
                backgroundRecycler.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                colorButton.setSelected(false);
                tintIcon(colorButton, false);
                tintIcon(blurButton, true);
            }
            if (editorHost != null) {
                editorHost.setCanvasSize(selectPosition, pageSelectPosition);
                editorHost.setPanelIndex(blurRadius);
            }
            tabAdapter.setSelectedPosition(selectPosition);
            customImage = true;
            updateSelectedColor(-1);
        } else if (id == R.id.editor_background_custom_color || id == R.id.editor_background_custom_color_select_border) {

            // The popup opens at the last custom color (null if none was ever set). Each change
            // marks the custom color as active with colorPosition -1 and applies it through the
            // host; confirmation does nothing extra.
            ColorPopup popup = new ColorPopup(getActivity(),customColorSelected,backgroundStyle);
            popup.callback = new ColorPopup.ColorCallback() {
                @Override public void onColorChanged(int position, CustomColor color) {
                    // Changes are kept only when a host exists, so without one the popup alters
                    // nothing in this fragment.
                    if (editorHost != null) {
                        customColorSelected = color;
                        colorPosition = -1;
                        selectedColor = position;
                        customImage = false;
                        editorHost.applyOperation(selectedColor, colorPosition, customColorSelected);
                        updateSelectedColor(-1);
                        colorAdapter.setSelectedColorIndex(colorPosition);
                        customColorSelected2 = true;
                        setCustomColorVisible(true);
                    }


                }

                @Override public void onColorConfirmed(int position) {
                }
            };
            popup.show();

        }


    }

    /**
     * Updates only the field and the label; the host hears about the final value in
     * onStopTracking.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        blurRadius = progress;
        valueText.setText(progress + "");
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        if (editorHost != null) editorHost.setPanelIndex(blurRadius);
    }

    /**
     * Does nothing in the DEFAULT theme. Otherwise a selected icon gets the theme color and an
     * unselected one gets filterColor.
     */
    public final void tintIcon(AppCompatImageView imageView, boolean isSelected) {
        if (backgroundStyle != EditorCallback.BackgroundColor.DEFAULT) {
            if (isSelected) {
                imageView.setColorFilter(getResources().getColor(R.color.editor_theme_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    public final void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Swaps the add-custom-color button with the selected custom swatch and its border, which both
     * stay visible or hidden together.
     */
    public final void setCustomColorVisible(boolean isCustomColor) {
        if (isCustomColor) {
            customColorButton.setVisibility(View.GONE);
            customColorSelect.setVisibility(View.VISIBLE);
            customColorBorder.setVisibility(View.VISIBLE);
        } else {
            customColorButton.setVisibility(View.VISIBLE);
            customColorSelect.setVisibility(View.GONE);
            customColorBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Truth table: true turns custom-image mode on; false leaves it unchanged, so it stays on if
     * on and off if off. The else branch therefore runs only when the mode was already off.
     */
    @Override public void setVisible(boolean visible) {
        // Once the custom image mode is on, a false value does not turn it off.
        if (visible || !customImage) customImage = visible;
        if (customImage) {
            showColor = false;
            blurLayout.setVisibility(View.VISIBLE);
            blurButton.setSelected(true);
            tintIcon(blurButton, true);
            selectPosition = -1;
            if (tabAdapter != null) {
                tabAdapter.setSelectedPosition(selectPosition);
            }
            updateSelectedColor(-1);

        } else {

            // With custom-image mode off, this restores either the color strip or the background
            // list with its tab and item highlight, and then hides the blur slider.
            if (showColor) {
                toggleVisibility(colorLayout);
                backgroundRecycler.setVisibility(View.GONE);
                colorButton.setSelected(true);
                tintIcon(colorButton, true);
                colorAdapter.setSelectedColorIndex(colorPosition);
            } else {
                backgroundAdapter.setSelectedPosition(pageSelectPosition);
                backgroundRecycler.setVisibility(View.VISIBLE);
                tabAdapter.setSelectedPosition(selectPosition);
            }
            blurLayout.setVisibility(View.GONE);
            blurButton.setSelected(false);
            tintIcon(blurButton, false);

        }

    }

    /**
     * True while the custom color is the active color. The popup and the "isCustomColor" argument
     * set it; picking a swatch or an item clears it.
     */
    public boolean customColorSelected2 = false;

    /**
     * Writes pos into the current tab's remembered item. Callers pass -1 after choosing a color or
     * blur, so returning to that tab shows no highlight.
     */
    public final void updateSelectedColor(int pos) {
        for (ColorItem item : colorItems) {
            if (item.key.equals(selectedKey)) {
                item.selectedPosition = pos;

            }
        }
    }

}

/*
 * Runs a two-stage cutout panel for a photo editor. In the first stage (editorState 0) the user
 * marks a region in one of four drawing modes (modeIndex 0 to 3) and can undo, redo, preview or
 * reset it. OK then commits the mask as a filter and moves to the second stage (editorState 1),
 * where the cut-out gets a transparent, blurred, solid-color or image background. Clicks, seek
 * bars and adapter callbacks become calls on the host's EditorCallback and
 * PhotoEditorActivity.CutoutController, and many handlers also read and write the activity's
 * cutoutLayer, cutoutTool, cropTool and gestureLayout directly. onCreate must resolve the
 * callbacks and theme before onViewCreated binds views, and a ShapeLoadTask fills the shape list
 * in the background.
 */
package app.editor.ui2;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.PathParser;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.ImageFilterCutout;

import app.editor.adapter.BackgroundAdapter;
import app.editor.adapter.ColorAdapter;
import app.editor.adapter.CutoutAdapter;
import app.editor.adapter.HeadAdapter;
import pen.ColorSelectionListener;
import app.editor.util.DimensionUtils;
import app.editor.EditorCallback;
import app.editor.EditorActions;
import app.editor.FilterData;
import app.editor.VisibilityListener;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import app.cutout.CutoutEditor;
import app.editor.model.ImagePickerHost;
import l8.Adjustment;
import i8.FilterResult;
import app.action.ActivityLauncher;
import app.util.AndroidUtils;
import model.ColorItem;
import app.editor.model.CustomColor;
import model.CutoutShape;
import app.editor.cutout.CutoutOperation;
import app.action.ActionHandler;
import app.action.ActionProvider;
import app.editor.layer.SingleImageView;
import app.editor.layer.CutoutTool;
import app.editor.layer.CutoutLayer;
import util.CutoutMath;
import app.editor.viewmodel.BackgroundViewModel;
import app.editor.sticker.CutoutView2;

import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CutoutFragment extends Fragment implements View.OnClickListener, CutoutAdapter.CutoutListener, ColorAdapter.ColorListener, ColorSelectionListener, SeekBar.OnSeekBarChangeListener, BackgroundAdapter.BackgroundItemListener, HeadAdapter.HeadItemListener, VisibilityListener {

    /**
     * Obtained in onViewCreated; the later lookup with the same owner and class returns this same
     * instance, whose background data is observed there.
     */
    public BackgroundViewModel viewModel;
    public CutoutAdapter shapeAdapter;
    /**
     * Written by ShapeLoadTask off the main thread and read by the shape-mode click; until the
     * task finishes it is empty, so that click skips pushing a shape path.
     */
    public List<CutoutShape> shapes = new ArrayList<>();
    public ColorAdapter colorAdapter;
    public RecyclerView cutoutRecycler;
    public RecyclerView colorRecycler;
    public RecyclerView headRecycler;
    public RecyclerView backgroundRecycler;
    public AppCompatTextView cutoutSize;
    public AppCompatTextView offsetValue;
    public AppCompatSeekBar cutoutSeekBar;
    public AppCompatSeekBar offsetSeekBar;
    public AppCompatTextView bgValue;
    public AppCompatTextView bgText;
    public AppCompatTextView bgTitle;
    public AppCompatSeekBar bgSeekBar;
    public AppCompatImageButton cancelButton;
    public AppCompatImageView shutButton;
    public AppCompatImageView smearButton;
    public AppCompatImageView shapeButton;
    public AppCompatImageView rubberButton;
    public AppCompatImageButton okButton;
    public AppCompatImageView colorButton;
    public AppCompatImageView customButton;
    public AppCompatImageView blurButton;
    public AppCompatImageView previewButton;
    public AppCompatImageView transparentButton;
    public AppCompatImageView resetButton;
    public AppCompatImageView lastButton;
    public AppCompatImageView nextButton;
    public ConstraintLayout constraintLayout;
    public LinearLayout adjustLayout;
    public LinearLayout offsetLayout;
    public RelativeLayout operateLayout;
    public LinearLayout editLayout;
    public LinearLayout blurLayout;
    public LinearLayout colorLayout;
    public AppCompatImageView customColorButton;
    public AppCompatImageView customColorSelect;
    public AppCompatTextView customColorBorder;
    /**
     * Parallel to the R.array.cutout_shape strings: entry i of that array takes icon i, so the
     * array can hold at most these twelve entries before the load loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] shapeResIds = new int[]{R.drawable.ic_cutout_shape1, R.drawable.ic_cutout_shape2, R.drawable.ic_cutout_shape3, R.drawable.ic_cutout_shape4, R.drawable.ic_cutout_shape5, R.drawable.ic_cutout_shape6, R.drawable.ic_cutout_shape7, R.drawable.ic_cutout_shape8, R.drawable.ic_cutout_shape9, R.drawable.ic_cutout_shape10, R.drawable.ic_cutout_shape11, R.drawable.ic_cutout_shape12};
    public EditorCallback editorCallback;
    public EditorActions editorActions;
    /**
     * Anything other than DEFAULT switches icon state from setSelected to color tinting in
     * setVisibility and setIconStatus.
     */
    public EditorCallback.BackgroundColor themeMode = EditorCallback.BackgroundColor.DEFAULT;
    /**
     * These four colors keep their black and white defaults unless onCreate loads the WHITE theme
     * resources.
     */
    public int primaryColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int trackColor = Color.BLACK;
    /**
     * Sent with every preview toggle; replaced by the cutout view's own params once OK commits a
     * selection.
     */
    public ImageFilterCutout.Params config = new ImageFilterCutout.Params();
    /**
     * Index into shapes used when shape mode opens; it also picks the highlighted item in
     * shapeAdapter.
     */
    public int shapeIndex = 0;
    /**
     * Position of the selected background group tab, or -1 while the color, blur or transparent
     * choice is active; setCanvasSize receives it together with colorValue.
     */
    public int colorIndex = 0;
    /**
     * Position picked inside a background group through onPageSelected; -1 until one is picked.
     */
    public int colorValue = -1;
    /**
     * The chosen swatch color and its ColorAdapter position; the custom color popup sets the index
     * to -1 so no preset stays highlighted.
     */
    public int pathColor = -1;
    public int pathIndex = 1;
    /**
     * True while the solid color panel is the initial background choice; onViewCreated opens that
     * panel when it is set.
     */
    public boolean isFirst = true;
    /**
     * One entry per background group; the entry whose key equals selectedKey remembers the picked
     * position in selectedPosition, -1 meaning none.
     */
    public List<ColorItem> data = new ArrayList<>();
    /**
     * Blur strength shown by bgSeekBar and its label; applied to the controller only when tracking
     * stops or blur is toggled.
     */
    public int progress = 5;
    /**
     * 0 to 3 are the drawing modes (shut, smear, shape, rubber); 4 blur or custom image, 5 color,
     * 6 and 7 transparent are second-stage choices read by updateLayoutVisibility.
     */
    public int modeIndex = 0;
    public boolean previewing = false;
    /**
     * 0 while drawing the selection, 1 after OK has committed it; the OK button and
     * updateLayoutVisibility branch on it.
     */
    public int editorState = 0;
    /**
     * Brush size; the size bar shows it shifted down by 10, so the default 30 sits at bar position
     * 20.
     */
    public int maskLimit = 30;
    /**
     * Mode number sent to setCutoutMode or setPanelMode when a drawing tool is chosen.
     */
    public int panelOperate = 1;
    /**
     * Drawing mode saved when OK enters the second stage, so resetEditMode can return to it.
     */
    public int previousMode = 0;
    public CustomColor colorCustom;
    public RequestBuilder mRequest;
    public HeadAdapter headAdapter;
    public BackgroundAdapter backgroundAdapter;
    public String selectedKey;
    public List<BackgroundGroup> bgItems;
    /**
     * Undo/redo code read by updateUndoRedoButtons; filled from the drawing view's getUndoState or
     * onHistoryStateChanged, and set to 3 by reset.
     */
    public int cutoutState;

    /**
     * No-op; locking does not change this panel.
     */
    @Override
    public void setInteractive(boolean isLock) {

    }

    @Override
    public void onKeyboardStateChanged(boolean isLocking) {

    }


    /**
     * A preset swatch was picked: its color and index are stored and passed to scrollTo, the
     * current group's remembered selection is cleared, transparent is deselected and the custom
     * color preview is swapped back for the plus button.
     */
    @Override
    public void onColorSelected(int color, int index) {
        pathIndex = index;
        pathColor = color;
        if (editorCallback != null) {
            editorCallback.scrollTo(color, index);
        }
        // With -1 stored, the current group shows no selection when onTabSelected refills the
        // background list.
        setColorChange(-1);
        if (transparentButton.isSelected()) {
            transparentButton.setSelected(false);
            setVisibility(transparentButton, false);
        }
        // Preset and custom colors exclude each other, so the custom preview and its border are
        // hidden again.
        setCustomUi(false);
    }


    /**
     * Runs before onViewCreated, so the theme colors and callbacks are ready when views are bound
     * and tinted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity a = getActivity();
        // callback and actions are present only when the host activity implements
        // EditorCallback. Every use of editorActions below casts it to
        // PhotoEditorActivity.CutoutController, so any other implementation fails with
        // ClassCastException.
        if (a instanceof EditorCallback) {
            editorCallback = (EditorCallback) a;
        }
        if (editorCallback != null) {
            // getPreviewState supplies the controller object the rest of the fragment drives.
            editorActions = editorCallback.getPreviewState();
        }
        if (editorCallback != null) {
            themeMode = editorCallback.getBackgroundColor();
        }
        // Only the WHITE theme loads resource colors; any other non-DEFAULT theme still tints, but
        // with the black and white defaults.
        if (themeMode == EditorCallback.BackgroundColor.WHITE) {
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            trackColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.editor_fragment_cutout, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every view reference is taken here once; the handlers below dereference these fields
        // without null checks, so they expect the layout to contain all of these ids.
        cutoutRecycler = (RecyclerView) view.findViewById(R.id.editor_cutout_recycler);
        cutoutSize = (AppCompatTextView) view.findViewById(R.id.editor_cutout_size);
        cutoutSeekBar = (AppCompatSeekBar) view.findViewById(R.id.editor_cutout_seekBar);
        cancelButton = (AppCompatImageButton) view.findViewById(R.id.editor_cutoutCancel);
        shutButton = (AppCompatImageView) view.findViewById(R.id.cutout_smear_shut);
        smearButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_smear);
        shapeButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_shape);
        rubberButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_rubber);
        okButton = (AppCompatImageButton) view.findViewById(R.id.editor_cutoutOk);
        adjustLayout = (LinearLayout) view.findViewById(R.id.ll_cutout_adjust);
        bgTitle = (AppCompatTextView) view.findViewById(R.id.editor_cutout_bg_title);
        operateLayout = (RelativeLayout) view.findViewById(R.id.rl_cutout_operate);
        resetButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_reset);
        constraintLayout = (ConstraintLayout) view.findViewById(R.id.editor_cutout_constraint);
        lastButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_last);
        nextButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_next);
        previewButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_preview);
        transparentButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_transparent);
        editLayout = (LinearLayout) view.findViewById(R.id.ll_cutout_edit);
        colorRecycler = (RecyclerView) view.findViewById(R.id.editor_cutout_color_recycler);
        headRecycler = (RecyclerView) view.findViewById(R.id.editor_cutout_head_recycler);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_cutout_bg);
        blurLayout = (LinearLayout) view.findViewById(R.id.ll_cutout_blur);
        bgText = (AppCompatTextView) view.findViewById(R.id.editor_cutout_bg_text);
        bgSeekBar = (AppCompatSeekBar) view.findViewById(R.id.editor_cutout_bg_seekBar);
        bgValue = (AppCompatTextView) view.findViewById(R.id.editor_cutout_bg_value);
        colorButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_color);
        customButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_custom);
        blurButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_blur);
        backgroundRecycler = (RecyclerView) view.findViewById(R.id.editor_cutout_background_recycler);
        offsetLayout = (LinearLayout) view.findViewById(R.id.ll_cutout_offset);
        offsetSeekBar = (AppCompatSeekBar) view.findViewById(R.id.cutout_offset_seekBar);
        offsetValue = (AppCompatTextView) view.findViewById(R.id.editor_cutout_offset_size);
        colorLayout = (LinearLayout) view.findViewById(R.id.editor_cutout_color_layout);
        customColorButton = (AppCompatImageView) view.findViewById(R.id.editor_cutout_custom_color);
        customColorSelect = (AppCompatImageView) view.findViewById(R.id.editor_cutout_custom_color_select);
        customColorBorder = (AppCompatTextView) view.findViewById(R.id.editor_cutout_custom_color_select_border);

        // One onClick method serves all buttons and dispatches on the view id.
        shutButton.setOnClickListener(this);
        rubberButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        smearButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        transparentButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        // The size listener is attached before the setProgress call further down, so that call can
        // already reach onProgressChanged.
        cutoutSeekBar.setOnSeekBarChangeListener(this);
        colorButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        bgSeekBar.setOnSeekBarChangeListener(this);
        offsetSeekBar.setOnSeekBarChangeListener(this);
        customColorButton.setOnClickListener(this);
        customColorBorder.setOnClickListener(this);

        // The host can pass the starting brush size under "cutoutPaintSize"; without arguments, or
        // without that key, 30 is used.
        Bundle bundle = getArguments();
        if (bundle != null) {
            maskLimit = bundle.getInt("cutoutPaintSize", 30);
        }

        viewModel = new ViewModelProvider(this).get(BackgroundViewModel.class);

        // Shape thumbnails are center-cropped with 20 px rounded corners; the head and background
        // adapters share mRequest, a plain center-crop request bound to the activity.
        com.bumptech.glide.request.RequestOptions shapeOptions = new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20)));
        RequestBuilder<Drawable> shapeRequest = Glide.with(this).asDrawable().apply(shapeOptions);
        mRequest = Glide.with(getActivity()).asDrawable().apply(com.bumptech.glide.request.RequestOptions.centerCropTransform());
        shapeAdapter = new CutoutAdapter(getActivity(), shapeRequest);

        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so each of the four lists scrolls
        // sideways.
        LinearLayoutManager shapeLayoutManager = new LinearLayoutManager(getActivity(), 0, false);
        cutoutRecycler.setLayoutManager(shapeLayoutManager);
        cutoutRecycler.setAdapter(shapeAdapter);
        shapeAdapter.listener = this;
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getActivity(), 0, false);
        colorRecycler.setLayoutManager(colorLayoutManager);
        ColorAdapter colorAdapter1 = new ColorAdapter(getActivity());
        colorAdapter = colorAdapter1;
        colorAdapter1.listener = this;
        colorRecycler.setAdapter(colorAdapter1);
        LinearLayoutManager headLayoutManager = new LinearLayoutManager(requireContext(), 0, false);
        headRecycler.setLayoutManager(headLayoutManager);
        HeadAdapter headAdapter1 = new HeadAdapter(getActivity(), mRequest);
        headAdapter = headAdapter1;
        headRecycler.setAdapter(headAdapter1);
        headAdapter.listener = this;
        LinearLayoutManager backgroundLayoutManager = new LinearLayoutManager(requireContext(), 0, false);
        backgroundAdapter = new BackgroundAdapter(getActivity(), mRequest);
        backgroundRecycler.setLayoutManager(backgroundLayoutManager);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.listener = this;
        // The background adapter gets a picker host only when the activity implements
        // ImagePickerHost; otherwise that field is left unset.
        FragmentActivity activity = getActivity();
        if (activity instanceof ImagePickerHost) {
            backgroundAdapter.imagePickerHost = (ImagePickerHost) activity;
        }
        // Sets the same button states as the click handlers but sends nothing to the controller;
        // setCutoutMode(0, 0) below does that. A fresh fragment has modeIndex 0, so the shut
        // layout is the normal start.
        int mode = modeIndex;
        if (mode == 0) {
            setMargin(offsetLayout, 17.5f);
            setVisibility(shutButton, true);
            setVisibility(smearButton, false);
            setVisibility(shapeButton, false);
            setVisibility(rubberButton, false);
            cutoutRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.GONE);
        } else if (mode == 1) {
            setVisibility(shutButton, false);
            setVisibility(smearButton, true);
            setVisibility(shapeButton, false);
            setVisibility(rubberButton, false);
            cutoutRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            setVisibility(shutButton, false);
            setVisibility(smearButton, false);
            setVisibility(shapeButton, true);
            setVisibility(rubberButton, false);
            cutoutRecycler.setVisibility(View.VISIBLE);
            adjustLayout.setVisibility(View.GONE);
        } else if (mode == 3) {
            setVisibility(shutButton, false);
            setVisibility(smearButton, false);
            setVisibility(shapeButton, false);
            setVisibility(rubberButton, true);
            cutoutRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.VISIBLE);
        }
        // Converts the size to a bar position, for example 30 to 20. If this changes the position,
        // SeekBar reports it through onProgressChanged with fromUser false, which sends the size
        // to the controller.
        cutoutSeekBar.setProgress(maskLimit - 10);
        // Undo and redo stay disabled until a history state arrives through onHistoryStateChanged
        // or an undo/redo/reset click.
        nextButton.setEnabled(false);
        lastButton.setEnabled(false);
        bgSeekBar.setProgress(progress);
        bgValue.setText(progress + "");
        // -1 leaves every background group tab unselected, matching the initial color panel.
        headAdapter.setSelectedPosition(-1);
        // Puts the controller into mode 0 with operate value 0, the same shut mode the layout
        // shows.
        if (editorActions != null) {
            ((PhotoEditorActivity.CutoutController) editorActions).setCutoutMode(0, 0);
        }
        // The observer is tied to the view lifecycle owner, so it stops receiving background data
        // once the view is destroyed.
        new ViewModelProvider(this).get(BackgroundViewModel.class).getBackgroundData().observe(getViewLifecycleOwner(), new ItemListObserver(this));
        // Starts parsing the shape paths in the background; onPostExecute hands them to
        // shapeAdapter on the main thread.
        new ShapeLoadTask().execute(new String[0]);
        // In themed modes setVisibility tints rather than hides, so the preview and reset icons
        // get the plain unselected tint here and stay visible.
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            cancelButton.setColorFilter(primaryColor);
            okButton.setColorFilter(primaryColor);
            constraintLayout.setBackgroundColor(backgroundColor);
            setVisibility(previewButton, false);
            setVisibility(resetButton, false);
            cutoutSize.setTextColor(primaryColor);
            offsetValue.setTextColor(primaryColor);
            setSeekBarUI(offsetSeekBar);
            setSeekBarUI(cutoutSeekBar);
            setSeekBarUI(bgSeekBar);
            customButton.setColorFilter(primaryColor);
            transparentButton.setColorFilter(primaryColor);
            blurButton.setColorFilter(primaryColor);
            bgTitle.setTextColor(primaryColor);
            bgText.setTextColor(primaryColor);
            bgValue.setTextColor(primaryColor);
            colorButton.setColorFilter(primaryColor);
        }
        // isFirst is still true on first creation, so the solid color panel opens as the active
        // background choice.
        if (isFirst) {
            colorButton.setSelected(true);
            setVisibility(colorButton, true);
            colorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A color was picked inside the current background group: the canvas gets the group index with
     * this color, for example setCanvasSize(2, 5) for tab 2 and color 5, and transparent is turned
     * off.
     */
    @Override
    public void onPageSelected(int color) {
        if (transparentButton.isSelected()) {
            transparentButton.setSelected(false);
            setVisibility(transparentButton, false);
        }
        isFirst = false;
        colorValue = color;
        if (editorCallback != null) {
            editorCallback.setCanvasSize(colorIndex, color);
        }
        // only the item of the selected background keeps the color
        for (ColorItem item : data) {
            if (item.key.equals(selectedKey)) {
                item.selectedPosition = color;
            } else {
                item.selectedPosition = -1;
            }
        }
    }

    /**
     * A background group tab was chosen: the list switches from swatches to background items, the
     * tab is highlighted and the canvas is applied with the stored colorValue.
     */
    @Override
    public void onTabSelected(int position) {
        isFirst = false;
        colorIndex = position;
        switchColorPanel(false);
        if (headAdapter != null) {
            headAdapter.setSelectedPosition(position);
        }
        if (editorCallback != null) {
            editorCallback.setCanvasSize(colorIndex, colorValue);
        }
        // position indexes bgItems directly, so it must be below bgItems.size(). The matching
        // ColorItem refills the adapter with its colors and remembered selection; if no key
        // matches, the adapter keeps its old data.
        if (bgItems != null && bgItems.size() > 0) {
            selectedKey = bgItems.get(position).name;
            for (ColorItem item : data) {
                if (item.key.equals(selectedKey)) {
                    backgroundAdapter.setData(item.colors, item.selectedPosition);
                    break;
                }
            }
        }
    }

    /**
     * Leaves the panel without keeping the cutout: the activity's editing state is undone, the
     * cutout layer is removed, the effect list is rebuilt from the filter data and showFragment
     * closes the panel.
     */
    public void cancelCutout() {
        if (editorCallback != null) {
            if (editorActions != null) {
                PhotoEditorActivity.CutoutController controller = (PhotoEditorActivity.CutoutController) editorActions;
                PhotoEditorActivity activity = controller.activity;
                // transparentBackground records the choice from an earlier confirmed cutout, so
                // the tool is put back into transparent mode.
                if (activity.transparentBackground) {
                    CutoutTool tool = activity.cutoutTool;
                    if (tool != null) {
                        tool.setTransparent(true);
                    }
                }
                // White-balance mode, crop tool operation and gestures are turned off or locked
                // while cutting, so each is restored here.
                controller.activity.editorView.setWBalanceMode(false);
                SingleImageView cropTool = controller.activity.cropTool;
                if (cropTool != null) {
                    cropTool.setOperable(true);
                }
                controller.activity.gestureLayout.setCanOperate(true);
                PhotoEditorActivity activity1 = controller.activity;
                CutoutLayer layer = activity1.cutoutLayer;
                if (layer != null && activity1.editorModel != null) {
                    layer.initialized = true;
                    layer.enabled = false;
                    CutoutView2 cutView = layer.selected;
                    if (cutView != null) {
                        cutView.reset();
                    }
                    PhotoEditorActivity activity2 = controller.activity;
                    activity2.editorModel.removeLayer(activity2.cutoutLayer);
                    controller.activity.cutoutLayer = null;
                }
                // Clears the activity's reference to this panel; the panel itself closes through
                // showFragment below.
                controller.activity.cutoutFragment = null;
            }
            if (editorCallback != null) {
                FilterData filterData = editorCallback.getFilterData();
                if (filterData != null) {
                    List<Adjustment> filterItems = filterData.getFilterItems();
                    editorCallback.setEffectList(filterItems);
                }
            }
            editorCallback.showFragment(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // OK runs in two stages chosen by editorState: stage 0 commits the drawn selection as a
        // filter, stage 1 finishes the background choice and closes the panel.
        if (id == R.id.editor_cutoutOk) {
            if (editorState == 0) {
                // Preview is switched off first, so the view no longer shows the preview when the
                // mask is rendered.
                if (previewing) {
                    resetPreview();
                }
                ImageFilterCutout.Params params = null;
                if (editorActions != null) {
                    PhotoEditorActivity.CutoutController controller = (PhotoEditorActivity.CutoutController) editorActions;
                    PhotoEditorActivity activity = controller.activity;
                    if (activity.cutoutLayer != null) {
                        activity.editorView.setCutoutEditing(true);
                        CutoutView2 cutView = controller.activity.cutoutLayer.selected;
                        if (cutView != null) {
                            // In shape mode (mode 2) a placed shape still lies in originalPath and
                            // is committed as an operation before the count is checked.
                            if (!cutView.originalPath.isEmpty() && cutView.mode == 2) {
                                cutView.commitPath();
                            }
                            List<CutoutOperation> operations = cutView.operations;
                            // A selection exists only with at least one operation and no path
                            // still pending; for example, three operations with pathPending false
                            // give true.
                            boolean hasSelection = operations != null && operations.size() > 0 && !cutView.pathPending;
                            // params is the view's own filter object; it is changed in place and
                            // later kept in config.
                            params = cutView.cutoutFilter;
                            params.hasCutout = hasSelection;
                            if (hasSelection) {
                                // The pan and zoom transform is reset and gestures are locked so
                                // the committed cutout is shown untransformed and cannot be moved.
                                controller.activity.gestureLayout.resetTransform();
                                controller.activity.gestureLayout.setCanOperate(false);
                                PhotoEditorActivity activity1 = controller.activity;
                                activity1.historyChanged = true;
                                SingleImageView cropTool = activity1.cropTool;
                                if (cropTool != null) {
                                    // The crop tool's history is replaced with the committed
                                    // operations so both hold the same list.
                                    List<CutoutOperation> history = cutView.operations;
                                    cropTool.historyList.clear();
                                    cropTool.historyList.addAll(history);
                                }
                                cutView.showBackground = false;
                                cutView.setPreviewMode(true);
                                cutView.touchEnabled = false;
                                // Mode 1 plus the copied operations and the two rendered bitmaps
                                // form the filter input; buildFilters gets a single cutout entry,
                                // so index 0 is the cutout result.
                                params.mode = 1;
                                List<CutoutOperation> current = cutView.operations;
                                if (current != null && current.size() > 0) {
                                    params.operations.clear();
                                    params.operations.addAll(current);
                                }
                                params.maskBitmap = cutView.renderMaskBitmap();
                                params.colorBitmap = cutView.renderColorBitmap();
                                List<FilterResult> results = controller.activity.getFilterData()
                                        .buildFilters(Collections.singletonList(new Pair<>(ImageFilterCutout.class, params)), false);
                                // The result is made non-editable before it becomes the activity's
                                // output.
                                results.get(0).editable = false;
                                controller.activity.setOutputListener(results.get(0));
                                PhotoEditorActivity activity2 = controller.activity;
                                if (activity2.editorModel != null) {
                                    // Moves the layer to state 4 after the filter output is set.
                                    activity2.cutoutLayer.state = 4;
                                }
                            }
                        }
                    }
                    // A committed selection opens the background stage with transparent
                    // preselected and no color, blur or group tab chosen; otherwise a toast
                    // reports that nothing is selected.
                    if (params != null && params.hasCutout) {
                        config = params;
                        isFirst = false;
                        previousMode = modeIndex;
                        // modeIndex 7 is the transparent choice; the drawing mode is saved first
                        // so resetEditMode can return to it.
                        modeIndex = 7;
                        transparentButton.setSelected(true);
                        setVisibility(transparentButton, true);
                        colorButton.setSelected(false);
                        setVisibility(colorButton, false);
                        colorIndex = -1;
                        setColorChange(-1);
                        blurButton.setSelected(false);
                        setVisibility(blurButton, false);
                        blurLayout.setVisibility(View.GONE);
                        backgroundRecycler.setVisibility(View.GONE);
                        colorLayout.setVisibility(View.GONE);
                        headAdapter.setSelectedPosition(colorIndex);
                        editorState = 1;
                        PhotoEditorActivity.CutoutController controller2 = (PhotoEditorActivity.CutoutController) editorActions;
                        EditorView editorView = controller2.activity.editorView;
                        if (editorView != null) {
                            editorView.setWBalanceMode(true);
                        }
                        PhotoEditorActivity activity1 = controller2.activity;
                        CutoutTool tool = activity1.cutoutTool;
                        // An existing cutout tool is reused and set transparent; otherwise a new
                        // one is built from the activity's bitmapSource, given tintColor 4, added
                        // to the editor model and selected at index 0 before its loader is taken.
                        CutoutEditor loader;
                        if (tool != null) {
                            loader = tool.createLoader();
                            controller2.activity.cutoutTool.setTransparent(true);
                        } else {
                            activity1.cutoutTool = new CutoutTool(activity1, activity1.bitmapSource);
                            loader = controller2.activity.cutoutTool.createLoader();
                            PhotoEditorActivity activity2 = controller2.activity;
                            CutoutTool newTool = activity2.cutoutTool;
                            newTool.tintColor = 4;
                            activity2.editorModel.addItem(newTool);
                            controller2.activity.editorModel.select(0);
                        }
                        controller2.activity.setOutputListener(loader);
                        // editorState is already 1, so this hides the drawing controls and shows
                        // the background controls for mode 7.
                        updateLayoutVisibility();
                    } else {
                        // Duration 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(getActivity(), getResources().getString(R.string.editor_cutout_no_select), 0).show();
                    }
                }
            } else {
                // Second-stage OK: compare is turned off, gestures and white-balance mode are
                // restored and the crop tool leaves operate mode before forwardUpdate.
                if (editorActions != null) {
                    PhotoEditorActivity.CutoutController controller = (PhotoEditorActivity.CutoutController) editorActions;
                    new RectF();
                    PhotoEditorActivity activity = controller.activity;
                    activity.compareEnabled = false;
                    activity.gestureLayout.setCanOperate(true);
                    controller.activity.editorView.setWBalanceMode(false);
                    SingleImageView cropTool = controller.activity.cropTool;
                    if (cropTool != null) {
                        cropTool.operateMode = false;
                        cropTool.operateDragging = false;
                        cropTool.forwardUpdate();
                    }
                    PhotoEditorActivity activity1 = controller.activity;
                    CutoutLayer layer = activity1.cutoutLayer;
                    // The drawing layer is marked laid out and disabled and its view is reset. Only then
                    // is it removed and the reference cleared, so later handlers see null and skip
                    // their drawing work.
                    if (layer != null && activity1.editorModel != null) {
                        layer.initialized = true;
                        layer.enabled = false;
                        CutoutView2 cutView = layer.selected;
                        if (cutView != null) {
                            cutView.reset();
                        }
                        PhotoEditorActivity activity2 = controller.activity;
                        activity2.editorModel.removeLayer(activity2.cutoutLayer);
                        controller.activity.cutoutLayer = null;
                    }
                }
                // The filter items are sent back through setFilters so the edit chain includes the
                // confirmed cutout.
                if (editorCallback != null) {
                    FilterData filterData = editorCallback.getFilterData();
                    if (filterData != null) {
                        List<Adjustment> filterItems = filterData.getFilterItems();
                        filterItems.get(0);
                        editorCallback.setFilters(filterItems);
                    }
                }
                if (editorActions != null) {
                    PhotoEditorActivity.CutoutController controller = (PhotoEditorActivity.CutoutController) editorActions;
                    controller.activity.adContainerB.setVisibility(View.VISIBLE);
                    PhotoEditorActivity activity = controller.activity;
                    CutoutTool tool = activity.cutoutTool;
                    // The tool's transparency is copied to the activity, where a later
                    // cancelCutout reads it to restore transparent mode.
                    if (tool != null) {
                        activity.transparentBackground = tool.transparent;
                    }
                    // When cropping is enabled on the activity, its cutout mode is switched off.
                    if (activity.cropEnabled) {
                        PhotoEditorActivity.updateCutoutMode(activity, false);
                    }
                }
                // The cut-out is placed on the photo: the panel closes, as its cancel closes it.
                if (editorCallback != null) {
                    editorCallback.showFragment(this);
                }
            }
        } else if (id == R.id.editor_cutoutCancel) {
            cancelCutout();
        } else if (id == R.id.cutout_smear_shut) {
            setMargin(offsetLayout, 17.5f);
            resetPreview();
            offsetLayout.setVisibility(View.VISIBLE);
            panelOperate = 0;
            modeIndex = 0;
            setVisibility(shutButton, true);
            setVisibility(smearButton, false);
            setVisibility(shapeButton, false);
            setVisibility(rubberButton, false);
            cutoutRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.GONE);
            if (editorActions != null) {
                ((PhotoEditorActivity.CutoutController) editorActions).setCutoutMode(0, panelOperate);
            }
        } else if (id == R.id.editor_cutout_smear) {
            setMargin(offsetLayout, 0.0f);
            resetPreview();
            offsetLayout.setVisibility(View.VISIBLE);
            panelOperate = 1;
            modeIndex = 1;
            setVisibility(shutButton, false);
            setVisibility(smearButton, true);
            setVisibility(shapeButton, false);
            setVisibility(rubberButton, false);
            cutoutRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.VISIBLE);
            if (editorActions != null) {
                ((PhotoEditorActivity.CutoutController) editorActions).setCutoutMode(0, panelOperate);
            }
        } else if (id == R.id.editor_cutout_shape) {
            resetPreview();
            offsetLayout.setVisibility(View.GONE);
            panelOperate = 2;
            modeIndex = 2;
            setVisibility(shutButton, false);
            setVisibility(smearButton, false);
            setVisibility(shapeButton, true);
            setVisibility(rubberButton, false);
            cutoutRecycler.setVisibility(View.VISIBLE);
            adjustLayout.setVisibility(View.GONE);
            if (editorActions != null) {
                ((PhotoEditorActivity.CutoutController) editorActions).setPanelMode(panelOperate);
                if (shapes != null && shapes.size() > 0) {
                    // shapeIndex must stay below shapes.size(); name holds the raw path string
                    // from the resource array.
                    CutoutShape shapeItem = shapes.get(shapeIndex);
                    ((PhotoEditorActivity.CutoutController) editorActions).setShapePath(shapeItem.path, shapeIndex, shapeItem.name);
                    shapeAdapter.setSelectedPosition(shapeIndex);
                }
            }
        } else if (id == R.id.editor_cutout_rubber) {
            setMargin(offsetLayout, 0.0f);
            resetPreview();
            offsetLayout.setVisibility(View.VISIBLE);
            panelOperate = 3;
            modeIndex = 3;
            setVisibility(shutButton, false);
            setVisibility(smearButton, false);
            setVisibility(shapeButton, false);
            setVisibility(rubberButton, true);
            cutoutRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.VISIBLE);
            if (editorActions != null) {
                ((PhotoEditorActivity.CutoutController) editorActions).setPanelMode(panelOperate);
            }
        } else if (id == R.id.editor_cutout_last) {
            resetPreview();
            if (previewing) {
                return;
            }
            if (editorActions != null) {
                int undoState = 0;
                CutoutLayer layer = ((PhotoEditorActivity.CutoutController) editorActions).activity.cutoutLayer;
                if (layer != null) {
                    CutoutView2 cutView = layer.selected;
                    if (cutView != null) {
                        if (--cutView.historyCount <= 0) {
                            cutView.historyCount = 0;
                        }
                        cutView.operations.clear();
                        for (int i = 0; i < cutView.historyCount; i++) {
                            cutView.operations.add(cutView.historySnapshot.get(i));
                        }
                        cutView.refresh();
                        undoState = cutView.getUndoState();
                    }
                }
                // Without a layer or view the state stays 0, which enables both buttons.
                cutoutState = undoState;
            }
            updateUndoRedoButtons();
        } else if (id == R.id.editor_cutout_next) {
            resetPreview();
            if (previewing) {
                return;
            }
            if (editorActions != null) {
                int undoState = 0;
                CutoutLayer layer = ((PhotoEditorActivity.CutoutController) editorActions).activity.cutoutLayer;
                if (layer != null) {
                    CutoutView2 cutView = layer.selected;
                    if (cutView != null) {
                        if (++cutView.historyCount >= cutView.historySnapshot.size()) {
                            cutView.historyCount = cutView.historySnapshot.size();
                        }
                        cutView.operations.clear();
                        for (int i = 0; i < cutView.historyCount; i++) {
                            cutView.operations.add(cutView.historySnapshot.get(i));
                        }
                        cutView.refresh();
                        undoState = cutView.getUndoState();
                    }
                }
                cutoutState = undoState;
            }
            updateUndoRedoButtons();
        } else if (id == R.id.editor_cutout_preview) {
            if (previewButton.isSelected()) {
                previewing = false;
                previewButton.setSelected(false);
                setVisibility(previewButton, false);
            } else {
                previewing = true;
                previewButton.setSelected(true);
                setVisibility(previewButton, true);
            }
            if (editorActions != null) {
                ((PhotoEditorActivity.CutoutController) editorActions).setPreview(config, previewing);
            }
        } else if (id == R.id.editor_cutout_color) {
            resetPreview();
            setVisibility(transparentButton, false);
            isFirst = true;
            modeIndex = 5;
            switchColorPanel(true);
            colorIndex = -1;
            if (editorCallback != null) {
                editorCallback.setCanvasSize(-1, colorValue);
            }
            headAdapter.setSelectedPosition(colorIndex);
            editorCallback.scrollTo(pathColor, pathIndex);
            setColorChange(-1);
        } else if (id == R.id.editor_cutout_custom) {
            modeIndex = 4;
            if (editorActions != null) {
                PhotoEditorActivity.CutoutController controller = (PhotoEditorActivity.CutoutController) editorActions;
                ActionProvider provider = AndroidUtils.newStickerShopCallback();
                if (provider != null) {
                    ActionHandler picker = provider.getActionHandler();
                    if (picker != null) {
                        PhotoEditorActivity activity = controller.activity;
                        ((ActivityLauncher) picker).launch(activity, null, 5, 1);
                    }
                }
            }
        } else if (id == R.id.editor_cutout_blur) {
            transparentButton.setSelected(false);
            setVisibility(transparentButton, false);
            modeIndex = 4;
            isFirst = false;
            colorIndex = -1;
            if (blurButton.isSelected()) {
                blurButton.setSelected(false);
                blurLayout.setVisibility(View.GONE);
                setVisibility(blurButton, false);
            } else {
                blurButton.setSelected(true);
                blurLayout.setVisibility(View.VISIBLE);
                backgroundRecycler.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                setVisibility(blurButton, true);
            }
            colorButton.setSelected(false);
            setVisibility(colorButton, false);
            if (editorActions != null) {
                PhotoEditorActivity.CutoutController controller = (PhotoEditorActivity.CutoutController) editorActions;
                // The tool's offsets carry the current group index, now -1, and colorValue; the
                // stored blur strength is sent with setBackgroundProgress.
                CutoutTool tool = controller.activity.cutoutTool;
                if (tool != null) {
                    tool.offsetX = colorIndex;
                    tool.offsetY = colorValue;
                }
                controller.setBackgroundProgress(progress);
            }
            headAdapter.setSelectedPosition(colorIndex);
            setColorChange(-1);
        } else if (id == R.id.editor_cutout_transparent) {
            transparentButton.setSelected(true);
            setVisibility(transparentButton, true);
            isFirst = false;
            modeIndex = 7;
            colorButton.setSelected(false);
            setVisibility(colorButton, false);
            colorIndex = -1;
            setColorChange(-1);
            blurButton.setSelected(false);
            setVisibility(blurButton, false);
            blurLayout.setVisibility(View.GONE);
            backgroundRecycler.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            headAdapter.setSelectedPosition(colorIndex);
            if (editorActions != null) {
                CutoutTool tool = ((PhotoEditorActivity.CutoutController) editorActions).activity.cutoutTool;
                if (tool != null) {
                    tool.setTransparent(true);
                }
            }
        } else if (id == R.id.editor_cutout_reset) {
            if (editorActions != null) {
                PhotoEditorActivity.CutoutController controller = (PhotoEditorActivity.CutoutController) editorActions;
                CutoutLayer layer = controller.activity.cutoutLayer;
                if (layer != null) {
                    CutoutView2 cutView = layer.selected;
                    if (cutView != null) {
                        cutView.reset();
                    }
                    EditorGestureFrameLayout gestureLayout = controller.activity.gestureLayout;
                    if (gestureLayout != null) {
                        gestureLayout.resetTransform();
                        controller.activity.gestureLayout.setCanOperate(false);
                    }
                }
            }
            previewing = false;
            previewButton.setSelected(false);
            setVisibility(previewButton, false);
            cutoutState = 3;
            updateUndoRedoButtons();
        } else if (id == R.id.editor_cutout_custom_color || id == R.id.editor_cutout_custom_color_select_border) {
            ColorPopup colorPopup = new ColorPopup(getActivity(), colorCustom, themeMode);
            colorPopup.callback = new ColorPopup.ColorCallback() {
                @Override
                public void onColorChanged(int color, CustomColor customColor) {
                    CutoutFragment fragment = CutoutFragment.this;
                    fragment.colorCustom = customColor;
                    fragment.pathIndex = -1;
                    fragment.pathColor = color;
                    EditorCallback callback = fragment.editorCallback;
                    if (callback != null) {
                        callback.scrollTo(color, fragment.pathIndex);
                    }
                    CutoutFragment.this.setColorChange(-1);
                    if (CutoutFragment.this.transparentButton.isSelected()) {
                        CutoutFragment.this.transparentButton.setSelected(false);
                        CutoutFragment.this.setVisibility(CutoutFragment.this.transparentButton, false);
                    }
                    CutoutFragment.this.setCustomUi(true);
                    CutoutFragment.this.colorAdapter.setSelectedColorIndex(-1);
                }

                // No-op; each change is already applied in onColorChanged.
                @Override
                public void onColorConfirmed(int color) {
                }
            };
            colorPopup.show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        int id = seekBar.getId();
        // During a drag the size is sent with true; onStopTrackingTouch sends the final size with
        // false.
        if (id == R.id.editor_cutout_seekBar) {
            // the paint size is offset by 10 from the bar position
            int size = maskLimit = value + 10;
            if (editorActions != null) {
                ((PhotoEditorActivity.CutoutController) editorActions).setCutoutSize(size, true);
            }
        } else if (id == R.id.editor_cutout_bg_seekBar) {
            // Only the label follows the drag here; the blur strength goes to the controller when
            // tracking stops.
            progress = value;
            bgValue.setText(progress + " ");
        } else if (id == R.id.cutout_offset_seekBar && editorActions != null) {
            // The bar value is negated and converted from dp to pixels, so progress 10 gives the
            // pixel value of -10 dp. showCursor stays true until the finger lifts.
            int offset = DimensionUtils.dpToPx(getActivity(), -seekBar.getProgress());
            // The cursor stays visible while dragging so the shifted touch point can be seen.
            CutoutLayer layer = ((PhotoEditorActivity.CutoutController) editorActions).activity.cutoutLayer;
            if (layer != null) {
                CutoutView2 cutView = layer.selected;
                if (cutView != null) {
                    cutView.showCursor = true;
                    cutView.scrollOffset = offset;
                    cutView.refresh();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the final value for each bar once the finger lifts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        if (id == R.id.editor_cutout_seekBar) {
            if (editorActions != null) {
                ((PhotoEditorActivity.CutoutController) editorActions).setCutoutSize(maskLimit, false);
            }
        } else if (id == R.id.editor_cutout_bg_seekBar) {
            if (editorActions != null) {
                ((PhotoEditorActivity.CutoutController) editorActions).setBackgroundProgress(progress);
            }
        } else if (id == R.id.cutout_offset_seekBar && editorActions != null) {
            int offset = DimensionUtils.dpToPx(getActivity(), -seekBar.getProgress());
            CutoutLayer layer = ((PhotoEditorActivity.CutoutController) editorActions).activity.cutoutLayer;
            if (layer != null) {
                CutoutView2 cutView = layer.selected;
                if (cutView != null) {
                    cutView.showCursor = false;
                    cutView.scrollOffset = offset;
                    cutView.refresh();
                }
            }
        }
    }

    /**
     * The blur panel always closes. true shows the swatch grid and restores the pathIndex
     * highlight, false shows the background list.
     */
    public final void switchColorPanel(boolean isColor) {
        blurLayout.setVisibility(View.GONE);
        blurButton.setSelected(false);
        if (isColor) {
            backgroundRecycler.setVisibility(View.GONE);
            colorLayout.setVisibility(View.VISIBLE);
            colorButton.setSelected(true);
            setVisibility(colorButton, true);
            colorAdapter.setSelectedColorIndex(pathIndex);
        } else {
            colorLayout.setVisibility(View.GONE);
            backgroundRecycler.setVisibility(View.VISIBLE);
            colorButton.setSelected(false);
            setVisibility(colorButton, false);
        }
    }

    /**
     * Turns preview off in the fields, the icon and the controller; drawing-mode switches and
     * undo/redo call it before changing anything.
     */
    public final void resetPreview() {
        previewing = false;
        previewButton.setSelected(false);
        setVisibility(previewButton, false);
        if (editorActions != null) {
            ((PhotoEditorActivity.CutoutController) editorActions).setPreview(config, previewing);
        }
    }

    // Themed modes tint the icon instead of toggling its selected state.
    public final void setVisibility(AppCompatImageView v, boolean isS) {
        // For example, in themed mode a selected icon takes editor_theme_color and an unselected
        // one primaryColor.
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            if (isS) {
                v.setColorFilter(getResources().getColor(R.color.editor_theme_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            v.setSelected(isS);
        }
    }

    /**
     * Only true has an effect: the blur panel opens and the transparent, color, background list
     * and tab selections are cleared.
     */
    @Override
    public void setVisible(boolean isB) {
        if (isB) {
            setVisibility(transparentButton, false);
            blurLayout.setVisibility(View.VISIBLE);
            blurButton.setSelected(true);
            setVisibility(blurButton, true);
            colorLayout.setVisibility(View.GONE);
            colorButton.setSelected(false);
            setVisibility(colorButton, false);
            backgroundRecycler.setVisibility(View.GONE);
            headAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * In DEFAULT theme the icon is left unchanged and only the enabled flag set by the caller
     * differs.
     */
    public final void setIconStatus(AppCompatImageView v, boolean isS) {
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            if (isS) {
                v.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                v.setColorFilter(getResources().getColor(R.color.editor_point_seek_bar_point_color), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * The drawing view pushes its undo/redo state here and the buttons follow it.
     */
    @Override
    public void onHistoryStateChanged(int state) {
        cutoutState = state;
        updateUndoRedoButtons();
    }

    /**
     * The thumb and track take thumbColor and trackColor, which only the WHITE theme changes from their
     * defaults.
     */
    public final void setSeekBarUI(SeekBar v) {
        // Thumb and progress drawables may be absent, so each is tinted only if present.
        Drawable thumb = v.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = v.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // state 2: only undo possible, 1: only redo possible, 3: neither, otherwise both
    public final void updateUndoRedoButtons() {
        // For example, after a reset cutoutState is 3, so both buttons are disabled and, in themed
        // mode, tinted with the point color.
        int state = cutoutState;
        if (state == 2) {
            nextButton.setEnabled(false);
            lastButton.setEnabled(true);
            setIconStatus(nextButton, false);
            setIconStatus(lastButton, true);
        } else if (state == 1) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(false);
            setIconStatus(nextButton, true);
            setIconStatus(lastButton, false);
        } else if (state == 3) {
            lastButton.setEnabled(false);
            nextButton.setEnabled(false);
            setIconStatus(lastButton, false);
            setIconStatus(nextButton, false);
        } else {
            lastButton.setEnabled(true);
            nextButton.setEnabled(true);
            setIconStatus(lastButton, true);
            setIconStatus(nextButton, true);
        }
    }

    public final void setMargin(View target, float margin) {
        // The cast needs the target's layout params to be ConstraintLayout.LayoutParams, so it
        // must sit directly in a ConstraintLayout, or ClassCastException follows; the margin is
        // converted from dp to pixels, for example 17.5 dp.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) target.getLayoutParams();
        layoutParams.bottomMargin = CutoutMath.dpToPx(getActivity(), margin);
        target.setLayoutParams(layoutParams);
    }

    public final void setCustomUi(boolean isS) {
        // true swaps the plus button for the selected custom color and its border; false swaps
        // back.
        if (isS) {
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
     * Shows the drawing controls or the background controls depending on editorState; within each
     * stage modeIndex picks which sub-panel is visible.
     */
    public final void updateLayoutVisibility() {
        if (editorState == 0) {
            editLayout.setVisibility(View.GONE);
            shutButton.setVisibility(View.VISIBLE);
            smearButton.setVisibility(View.VISIBLE);
            shapeButton.setVisibility(View.VISIBLE);
            rubberButton.setVisibility(View.VISIBLE);
            bgTitle.setVisibility(View.GONE);
            operateLayout.setVisibility(View.VISIBLE);
            if (modeIndex == 2) {
                cutoutRecycler.setVisibility(View.VISIBLE);
                adjustLayout.setVisibility(View.GONE);
            } else if (modeIndex == 0) {
                adjustLayout.setVisibility(View.GONE);
                cutoutRecycler.setVisibility(View.INVISIBLE);
                offsetLayout.setVisibility(View.VISIBLE);
            } else if (modeIndex == 1 || modeIndex == 3) {
                adjustLayout.setVisibility(View.VISIBLE);
                cutoutRecycler.setVisibility(View.INVISIBLE);
                offsetLayout.setVisibility(View.GONE);
            }
        } else {
            offsetLayout.setVisibility(View.GONE);
            operateLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            adjustLayout.setVisibility(View.GONE);
            shutButton.setVisibility(View.GONE);
            cutoutRecycler.setVisibility(View.INVISIBLE);
            smearButton.setVisibility(View.GONE);
            shapeButton.setVisibility(View.GONE);
            rubberButton.setVisibility(View.GONE);
            bgTitle.setVisibility(View.VISIBLE);
            // Modes 4, 5 and 6 set both the color and blur panels; mode 7 leaves the blur panel as
            // it is and only clears the color choice.
            if (modeIndex == 4) {
                colorLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.VISIBLE);
            } else if (modeIndex == 5) {
                colorLayout.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.GONE);
            } else if (modeIndex == 6) {
                colorLayout.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
            } else if (modeIndex == 7) {
                colorLayout.setVisibility(View.GONE);
                colorButton.setSelected(false);
                setVisibility(colorButton, false);
            }
        }
    }

    /**
     * Returns from the background stage to the drawing stage: the saved drawing mode is restored,
     * the shape highlight cleared, the layout rebuilt and the effect list refreshed from the
     * filter data.
     */
    public void resetEditMode() {
        modeIndex = previousMode;
        editorState = 0;
        shapeAdapter.setSelectedPosition(-1);
        updateLayoutVisibility();
        if (editorCallback != null) {
            FilterData filterData = editorCallback.getFilterData();
            if (filterData != null) {
                List<Adjustment> filterItems = filterData.getFilterItems();
                editorCallback.setEffectList(filterItems);
            }
        }
    }

    /**
     * Sets the remembered selection of the current group only; every caller in this file passes -1
     * to clear it.
     */
    public final void setColorChange(int alpha) {
        for (ColorItem item : data) {
            if (item.key.equals(selectedKey)) {
                item.selectedPosition = alpha;
            }
        }
    }

    /**
     * doInBackground rebuilds the shape list on a worker thread; onPostExecute then copies it into
     * shapeAdapter on the main thread and refreshes it.
     */
    public class ShapeLoadTask extends AsyncTask<String, Object, Object> {
        @Override
        public Object doInBackground(String[] params) {
            // Each string is vector path data; PathParser turns it into a Path, and the raw string
            // is kept as the shape's name.
            String[] dataS = CutoutFragment.this.getActivity().getResources().getStringArray(R.array.cutout_shape);
            // Clearing first keeps the list from doubling if the task runs again.
            shapes.clear();

            for (int shapeIndex = 0; shapeIndex < dataS.length; ++shapeIndex) {
                Path path = PathParser.createPathFromPathData(dataS[shapeIndex]);
                CutoutShape item = new CutoutShape();

                item.name = dataS[shapeIndex];
                item.path = path;
                item.iconResId = shapeResIds[shapeIndex];
                shapes.add(item);
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute((String) result);
            CutoutAdapter adapter = shapeAdapter;
            List<CutoutShape> items = shapes;
            if (items != null) {
                // The adapter gets its own copy of the items, so later changes to shapes do not
                // reach it until this runs again.
                adapter.shapes.clear();
                adapter.shapes.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
    }
}

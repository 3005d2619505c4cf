package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import action.ActionHandler;
import action.ActionProvider;
import adjust.Adjustment;
import adjust.Binder2;
import adjust.BinderFactory;
import canvas.FilterRequest;
import canvas.ImageTask;
import canvas.Layer;
import canvas.LayerModel;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterFx;
import com.fenvaro.photos.imagefilters.ToneCurve;
import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.OutputSize;
import com.fenvaro.photos.imageprocs.ProcessingService;
import dialog.EditorDialogFragment;
import editorapi.BrushCallback;
import app.editor.CheckedState;
import app.editor.CropState;
import editorapi.EditorActions;
import app.editor.EditorCallback;
import app.editor.EditorHost;
import editorapi.EditorListener;
import editorapi.EditorStateListener;
import editorapi.EffectCallback;
import app.editor.FilterData;
import editorapi.FilterFxCallback;
import app.editor.FilterFxListener;
import editorapi.FrameCallback;
import app.editor.ImageSelectListener;
import app.editor.LayoutSelectListener;
import app.editor.OperateHost;
import editorapi.PaintCallback;
import editorapi.ShapeCallback;
import app.editor.ToolController;
import app.editor.ValueSlider;
import filters.FilterItem;
import frames.FrameItem;
import item.DrawItem;
import item.ImageItem;
import app.editor.sticker.StickerItem;
import app.editor.layer.TextItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import app.editor.layer.CanvasLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.CutoutTool;
import layer.DoodleLayer;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.ImageOverlay;
import app.editor.layer.PosterLayer;
import layer.SingleImageLayer;
import layer.SplicingLayer;
import layer.StickerLayer;
import layer.TextLayer;
import loader.DataLoader;
import app.editor.ui2.BorderFragment;
import panel.BottomMenuFragment;
import app.editor.ui2.CategoryMainFragment;
import app.editor.ui2.CropFragment;
import app.editor.ui2.EditorLayoutFragment;
import app.editor.ui2.EditorOperateFragment;
import panel.EffectFragment;
import app.editor.ui2.FilterEditorFragment;
import app.editor.ui2.RatioFragment;
import app.editor.ui2.TextEditorFragment;
import picker.ImagePickerHost;
import picker.ImageRequest;
import picker.MediaItem2;
import picker.MediaLoader;
import render.Renderer;
import render.RenderSurface;
import request.RenderRequest;
import sdk.EditorSdk;
import seekbar.OnImageReadyListener;
import seekbar.SeekParams;
import share.ShareHandler;
import sticker.shop.StickerFragment;
import stickers.StickerGroup;
import util.Pair;
import videoeditor.trimmer.videoeffects.glitch.R;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, MediaLoader.Callback, ImagePickerHost,
        View.OnClickListener, View.OnLayoutChangeListener, EditorActions, ImageSelectListener, EditorHost,
        OnImageReadyListener {
    public FrameLayout bgFrameLayout;
    public FrameLayout bottomFrameLayout;
    public CutoutTool cutoutTool;
    public String savePath;
    public String folderName;
    public AppCompatImageView titleIcon;
    public ImageItem imageItem;
    public FragmentManager fragmentManager;
    public StickerItem stickerItem;
    public EditorView editorView;
    public DataLoader<FilterItem> filterLoader;
    public DataLoader<FrameItem> frameLoader;
    public DataLoader<StickerGroup> stickerLoader;
    public FrameLayout editorContainer;
    public StickerGroup stickerGroup;
    public FreeBackgroundLayer freeLayer;
    public EditorGestureFrameLayout gestureLayout;
    public CanvasLayer canvasLayer;
    public Renderer renderer;
    public RenderSurface renderSurface;
    public ImageOverlay imageOverlay;
    public LayerModel editorModel;
    public PosterLayer posterLayer;
    public ImageButton expandButton;
    public ImageButton undoButton;
    public SplicingLayer splicingLayer;
    public EditorDialogFragment currentDialog;
    public ImageButton redoButton;
    public AppCompatImageView applyButton;
    public CollageLayer activeOverlay;
    public CurveView curveView;
    public SingleImageLayer cropTool;
    public CropControllerView cropView;
    public ProcessingService processingService;
    public EditorListener editorListener;
    public ImageView closeIcon;
    public ImageView compareIcon;
    public Handler uiHandler;
    public CropFragment cropFragment;
    public AppCompatTextView textSizeView;
    public EditText textInput;
    public AppCompatImageView cancelIcon;
    public LinearLayout bottomPanel;
    public LinearLayout bottomBar;
    public EditorScrollView scrollView;
    public TextEditorFragment bottomSheet;
    public CategoryMainFragment categoryFragment;
    public InputMethodManager inputMethodManager;
    public RatioFragment categoryRatioFragment;
    public DrawItem drawItem;
    public BorderFragment borderFragment;
    public EditorLayoutFragment collageLayoutFragment;
    public EffectFragment effectTool;
    public EditorOperateFragment activeDialog;
    public ArrayList<Uri> imageUris;
    public FrameLayout adContainer;
    public SharedPreferences preferences;
    public FrameLayout adContainerB;
    public FilterFxListener filterListener;
    public FrameLayout adContainerC;
    public FrameLayout adContainerD;
    public TextItem textItem;
    public BottomMenuFragment bottomMenuFragment;
    public ConstraintLayout rootLayout;
    public int layoutMode;
    public Toolbar toolbar;
    public Fragment currentFragment2;
    public boolean isLoaded = false;
    public Fragment currentFragment = null;
    public EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    public EditorCallback.BackgroundColor themeStyle = EditorCallback.BackgroundColor.DEFAULT;
    public int selectedIndex = -1;
    public boolean isSaving = false;
    public long lastTouchTime = -1L;
    public boolean fullscreenMode = false;
    /**
     * True only after the bottom bar has finished sliding in; gates showTextEditor.
     */
    public boolean hasPendingSave = false;
    public boolean isEditing = false;
    public boolean isAttached = false;
    public int saveImageSize = 1920;
    public String outputFormat = "JPEG";
    public int saveImageQuality = 100;
    public boolean hasUnsavedChanges = false;
    public int historyIndex = 0;
    public int ratioType = 0;
    /**
     * Holds the toolbar height cached by animateToolbar.
     */
    public int exportBitmapCount = 0;
    /**
     * Starts true so the first dispatched render does not show the apply button.
     */
    public boolean autoSaveEnabled = true;
    public boolean compareSuppressed = false;
    public boolean hasEdits = false;
    public boolean isTextEditing = false;
    public boolean filterEnabled = false;
    public int backgroundColor = Color.BLACK;
    public int backgroundColor2 = Color.WHITE;
    public int maxSize = 1080;
    public boolean touchEnabled = true;
    public boolean compareEnabled = true;
    public LayoutSelectListener stateListener = new LayoutSelectListener() {};
    public EditorStateListener editorState = new EditorStateListener() {};
    public OperateHost stickerListener = new OperateHost() {};

    /**
     * Entering white-balance mode undoes any zoom or pan on the gesture layer and disables
     * gestures there, so picks map to untransformed image coordinates.
     */
    @Override
    public void setDrawingEnabled(boolean enabled) {
        EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(enabled);
        }
        if (enabled) {
            EditorGestureFrameLayout layout = gestureLayout;
            if (layout.transformed) {
                layout.resetTransform();
                gestureLayout.setCanOperate(false);
            }
        }
        // The apply button is hidden while the mode is active, and hasUnsavedChanges records that
        // it was visible. Nothing here clears the flag, so every later call with false shows the
        // button again.
        if (enabled && applyButton.getVisibility() == View.VISIBLE) {
            applyButton.setVisibility(View.GONE);
            hasUnsavedChanges = true;
        } else if (hasUnsavedChanges) {
            applyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setHistoryEnabled(boolean enabled) {
        // With the mode on, children may draw outside the container's padding and bounds.
        editorContainer.setClipToPadding(!enabled);
        editorContainer.setClipChildren(!enabled);
    }

    /**
     * A non-default theme tints the toolbar, panels, text and icons. The default branch only
     * clears the icon color filters and leaves the other colors as they are.
     */
    public final void applyThemeColors() {
        if (EditorCallback.BackgroundColor.DEFAULT != themeStyle) {
            int bg = getResources().getColor(R.color.editor_black_five);
            toolbar.setTitleTextColor(backgroundColor);
            titleIcon.setColorFilter(backgroundColor);
            rootLayout.setBackgroundColor(backgroundColor2);
            toolbar.setBackgroundColor(backgroundColor2);
            editorContainer.setBackgroundColor(bg);
            bgFrameLayout.setBackgroundColor(backgroundColor2);
            bottomFrameLayout.setBackgroundColor(bg);
            adContainerC.setBackgroundColor(backgroundColor2);
            adContainerB.setBackgroundColor(backgroundColor2);
            textSizeView.setTextColor(backgroundColor);
            adContainer.setBackgroundColor(backgroundColor2);
            curveView.setTypeStyle(themeStyle);
            bottomPanel.setBackgroundColor(backgroundColor2);
            cancelIcon.setColorFilter(backgroundColor);
            compareIcon.setColorFilter(backgroundColor);
            textInput.setHintTextColor(getResources().getColor(R.color.editor_black_ten));
            textInput.setTextColor(backgroundColor);
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (toolbar.getMenu() != null) {
                // The menu is fetched again on each pass and each item is null-checked before its
                // icon is tinted.
                for (int index = 0; index < toolbar.getMenu().size(); index++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(index) != null) {
                        Drawable drawable = menu.getItem(index).getIcon();
                        if (drawable != null) {
                            drawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
            applyButton.setImageResource(R.mipmap.ic_contrast_white);
            redoButton.setImageResource(R.drawable.editor_btn_redo_white);
            undoButton.setImageResource(R.drawable.editor_btn_undo_white);
        } else {
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.clearColorFilter();
            }
            if (toolbar.getMenu() != null) {
                for (int index = 0; index < toolbar.getMenu().size(); index++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(index) != null) {
                        Drawable drawable = menu.getItem(index).getIcon();
                        if (drawable != null) {
                            drawable.clearColorFilter();
                        }
                    }
                }
            }
        }
    }

    /**
     * This applies filter strength live while the seek bar moves. It only does so when the
     * fragment is not in apply-on-release mode, which onSeekBarChanged handles instead.
     */
    @Override
    public void onSeekValueChanged(SeekParams seekParams) {
        FilterFxListener listener = filterListener;
        if (listener != null) {
            int progress = seekParams.progress;
            FilterEditorFragment fragment = (FilterEditorFragment) listener;
            // Progress is a 0 to 100 scale, so progress 75 gives a strength of 0.75. Progress 0
            // takes the restore branch below.
            fragment.strength = progress / 100.0F;
            if (!fragment.applyOnRelease) {
                // This locks the fragment so the selection and strength are read together while
                // the filter requests are built.
                synchronized (fragment) {
                    EditorCallback callback = fragment.editorCallback;
                    if (callback != null && fragment.selectedPosition != -1 && fragment.selectedItem != null) {
                        FilterData filterData = callback.getFilterData();
                        if (filterData != null) {
                            if (fragment.strength == 0.0F) {
                                // A strength of zero drops the effect and restores the previous adjustments
                                List<Adjustment> adjustments = filterData.getAdjustments();
                                fragment.editorCallback.restoreAdjustments(adjustments);
                                FilterFxCallback fxCallback = fragment.fxCallback;
                                if (fxCallback != null) {
                                    if (!isDestroyed()) {
                                        applyButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                ImageFilter.Builder builder = fragment.createBuilder(fragment.selectedItem.getFilterType());
                                ((ImageFilterFx.Builder) builder).intensity = fragment.strength;
                                List<FilterRequest> requests = filterData.createRequests(
                                        Collections.singletonList(new Pair<>(ImageFilterFx.class, builder.build())), false);
                                // One request goes through the single-dispatch path, and several
                                // are submitted together. An empty list changes nothing.
                                if (requests.size() == 1) {
                                    fragment.editorCallback.setOutputListener(requests.get(0));
                                } else if (requests.size() > 1) {
                                    fragment.editorCallback.submitRequests(requests);
                                }
                            }
                        }
                    }
                }
            }
            // The listener is notified even in apply-on-release mode. skipNotify silences one
            // notification and is reset after every seek change.
            FilterFxCallback fxCallback = fragment.fxCallback;
            if (fxCallback != null && !fragment.skipNotify) {
                boolean hasSelection = fragment.selectedPosition != -1;
                boolean locked = fragment.isLocked;
                fxCallback.onStateChanged(hasSelection, true, locked);
            }
            fragment.skipNotify = false;
        }
    }

    /**
     * The view's layout params must be FrameLayout.LayoutParams, or the cast throws.
     */
    public final void matchParent(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Showing the buttons again defers to updateNavButtons rather than making all three visible.
     */
    public final void hideHistoryButtons(boolean hidden) {
        if (hidden) {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
        } else {
            updateNavButtons();
        }
    }

    /**
     * A text editor opens only when none is open yet and the bottom bar has finished sliding in.
     * Any open panel is force-closed first, so only one bottom fragment exists at a time.
     */
    public final void showTextEditor(TextItem textItem) {
        BottomMenuFragment menuFragment = bottomMenuFragment;
        if (menuFragment != null) {
            menuFragment.collapse(200, true);
        }
        if (!isTextEditing && hasPendingSave) {
            this.textItem = textItem;
            closeCurrentFragment(true);
            TextEditorFragment fragment = new TextEditorFragment();
            bottomSheet = fragment;
            isTextEditing = true;
            currentFragment = fragment;
            addBottomFragment(fragment);
            // The text is set after the fragment is added.
            bottomSheet.setText(textItem.getText());
        }
    }

    /**
     * On release, the selected item is applied with the final strength. This only happens in
     * apply-on-release mode; otherwise the live path has already applied it.
     */
    @Override
    public void onSeekBarChanged(IndicatorSeekBar indicatorSeekBar) {
        FilterFxListener listener = filterListener;
        if (listener != null) {
            int progress = indicatorSeekBar.getProgress();
            FilterEditorFragment fragment = (FilterEditorFragment) listener;
            fragment.strength = progress / 100.0F;
            if (fragment.applyOnRelease) {
                fragment.applyItem(fragment.selectedItem);
            }
        }
    }

    /**
     * Only sticker, text and doodle layers are toggled. Image layers are left visible. Shown
     * layers are invalidated so they redraw.
     */
    public final void setLayersHidden(boolean hidden) {
        ListIterator<Layer> iterator = editorModel.layers.listIterator();
        while (iterator.hasNext()) {
            Layer layer = iterator.next();
            if (!(layer instanceof StickerLayer) && !(layer instanceof TextLayer) && !(layer instanceof DoodleLayer)) {
                continue;
            }
            layer.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            if (!hidden) {
                layer.invalidate();
            }
        }
    }

    @Override
    public BrushCallback getBrushCallback() {
        return brushCallback;
    }

    /**
     * forceClose removes whatever panel is open. Without it, a panel is removed only while a
     * drawing item is selected. In both cases the panel-specific fields are cleared so stale
     * fragments are not reused.
     */
    public final void closeCurrentFragment(boolean forceClose) {
        if (activeDialog != null) {
            // An open operate dialog is always dismissed and the overlay selection is cleared,
            // whether or not forceClose is set.
            showFragment2(activeDialog);
            if (activeOverlay != null) {
                activeOverlay.clearSelection();
            }
            activeDialog = null;
        }
        if (forceClose) {
            if (currentFragment != null) {
                removeFragment(currentFragment);
                currentFragment = null;
                categoryRatioFragment = null;
                collageLayoutFragment = null;
                borderFragment = null;
                effectTool = null;
                if (categoryFragment != null) {
                    categoryFragment.resetSelection();
                }
            }
            return;
        }
        if (drawItem != null) {
            // Text and sticker panels stay open while a drawing item is selected
            if (currentFragment != null && !(currentFragment instanceof TextEditorFragment) && !(currentFragment instanceof StickerFragment)) {
                removeFragment(currentFragment);
                currentFragment = null;
                categoryRatioFragment = null;
                collageLayoutFragment = null;
                borderFragment = null;
                effectTool = null;
                if (categoryFragment != null) {
                    categoryFragment.resetSelection();
                }
            }
        }
    }

    /**
     * Both animators run together for 400 ms: one moves the toolbar up by its height and the other
     * shrinks its layout height to match, or the reverse when showing.
     */
    public final void animateToolbar(boolean visible) {
        // The toolbar height is cached on the first hide because after hiding, its height is 0.
        // For example, with a 168 px toolbar, hiding runs translation 0 to -168 and height 168 to
        // 0. If it is shown before it was ever hidden, the cached value is 0 and nothing moves.
        if (!visible && exportBitmapCount == 0) {
            exportBitmapCount = toolbar.getHeight();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(visible ? -1.0F * exportBitmapCount : 0.0F, !visible ? -1.0F * exportBitmapCount : 0.0F);
        animator.setDuration(400L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                toolbar.setTranslationY(value);
            }
        });
        ValueAnimator valueAnimator = ValueAnimator.ofInt(visible ? 0 : exportBitmapCount, visible ? exportBitmapCount : 0);
        valueAnimator.setDuration(400L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                params.height = value;
                toolbar.setLayoutParams(params);
            }
        });
        animator.start();
        valueAnimator.start();
    }

    /**
     * Nothing happens without a renderer. An existing tool is switched to manual mode with the
     * other modes off; the brush size is set after the refresh.
     */
    @Override
    public void startManualCutout(int brushType, int brushSize) {
        if (renderer != null) {
            CutoutTool tool = cutoutTool;
            if (tool != null) {
                tool.manualMode = true;
                tool.autoMode = false;
                tool.restoreMode = false;
                tool.segmentMode = false;
                tool.brushType = brushType;
                tool.refresh();
                cutoutTool.brushSize = brushSize;
            } else {
                createCutoutTool();
            }
        }
    }

    @Override
    public LayoutSelectListener getFilterList() {
        return stateListener;
    }

    @Override
    public CheckedState getCheckedState() {
        return curveView;
    }

    /**
     * The adjustment lists for every loaded image are emptied in the cache before leaving. Each
     * URI in imageUris is expected to have a cache entry.
     */
    @Override
    public void loadImage(Uri uri) {
        ProcessingService service = processingService;
        if (service != null) {
            BinderFactory imageCache = service.bitmapCache;
            for (Uri item : imageUris) {
                List<Adjustment> effects = imageCache.get(item).adjustments;
                if (effects != null) {
                    effects.clear();
                }
            }
        }
        // A result is returned only for a non-null URI. With null, the activity finishes without
        // setting a result.
        if (uri != null) {
            ActionProvider provider = EditorSdk.getActionProvider();
            if (provider != null) {
                provider.getHandler();
            }
            Intent intent = new Intent();
            intent.putExtra("key_go_home", true);
            intent.putExtra("key_go_home_type", "saveBack");
            intent.setData(uri);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void setCutoutOffset(int offsetX, int offsetY) {
        CutoutTool tool = cutoutTool;
        if (tool != null) {
            tool.offsetX = offsetX;
            tool.offsetY = offsetY;
        }
    }

    @Override
    public Binder2 getBinder(Uri uri) {
        ProcessingService service = processingService;
        if (service != null) {
            return service.bitmapCache.get(uri);
        }
        return null;
    }

    @Override
    public CropState getCropState() {
        return cropView;
    }

    /**
     * This switches the cutout tool to segment mode and loads its source. With no earlier mask id
     * (null or empty), it loads the first picked image, so imageUris must not be empty. Otherwise
     * the existing mask is reused.
     */
    @Override
    public void setPanelIndex(int subType) {
        CutoutTool tool = cutoutTool;
        if (tool != null) {
            String lastMaskMediaId = tool.maskMediaId;
            tool.manualMode = false;
            tool.panelIndex = subType;
            tool.segmentMode = true;
            ImageRequest newEffect;
            if (TextUtils.isEmpty(lastMaskMediaId)) {
                Uri uri = imageUris.get(0);
                newEffect = cutoutTool.loadFromUri(uri);
            } else {
                newEffect = cutoutTool.loadFromMask(lastMaskMediaId);
            }
            setOutputListener(newEffect);
        }
    }

    @Override
    public EditorCallback.BackgroundColor getTextPanel() {
        return themeStyle;
    }

    @Override
    public FrameCallback getFrameCallback() {
        return frameCallback;
    }

    @Override
    public ToolController getMosaicPanel() {
        return cropTool;
    }

    @Override
    public EffectCallback getEffectCallback() {
        return effectCallback;
    }

    @Override
    public ValueSlider getValueSlider() {
        return activeOverlay;
    }

    @Override
    public ImageSelectListener getOverlayPanel() {
        return editorView;
    }

    /**
     * The processing limit is set before each dispatch, so every request renders with the current
     * maxSize.
     */
    @Override
    public void setOutputListener(RenderRequest task) {
        ProcessingService service = processingService;
        if (service != null) {
            service.maxDimension = maxSize;
            service.dispatch(task);
        }
        // autoSaveEnabled starts true and is cleared after every call, so the first dispatch never
        // shows the apply button. compareSuppressed blocks it for one call only.
        if (!autoSaveEnabled) {
            ImageView view = applyButton;
            if (view != null && !compareSuppressed && filterEnabled) {
                view.setVisibility(View.VISIBLE);
            }
        }
        autoSaveEnabled = false;
        compareSuppressed = false;
    }

    @Override
    public FilterFxCallback getFilterFxCallback() {
        return filterFxCallback;
    }

    /**
     * The first call creates the cutout tool, adds it to the model as a layer and changes the
     * model mode. Later calls reuse the same tool.
     */
    @Override
    public void addLayer(MediaItem2 media) {
        Renderer currentRenderer = renderer;
        if (currentRenderer != null) {
            CutoutTool tool = cutoutTool;
            ImageRequest newEffect;
            if (tool != null) {
                tool.manualMode = false;
                newEffect = tool.loadMedia(media);
            } else {
                CutoutTool newTool = new CutoutTool(this, currentRenderer);
                cutoutTool = newTool;
                newTool.manualMode = false;
                newEffect = newTool.loadMedia(media);
                editorModel.addLayer(cutoutTool);
                editorModel.setMode(1);
            }
            setOutputListener(newEffect);
        }
    }

    @Override
    public OperateHost getOperateHost() {
        return stickerListener;
    }

    @Override
    public void showFragment(Fragment fragment) {
        editorView.setCanScale(true);
        if (editMode == EditorCallback.CropMode.Single) {
            if (hasSelectedItem()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }
        if (hasEdits) {
            applyButton.setVisibility(View.VISIBLE);
        }
        currentFragment2 = null;
        preferences = null;
        currentFragment = null;
        currentDialog = null;
        animateToolbar(true);
        // Cleared here so no text editor can open while the panel is sliding out and the main bar
        // is sliding back in.
        hasPendingSave = false;
        // Slide the panel out, hide the fragment, then slide the main bar back in
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, adContainerD.getHeight() * 1.0F);
        animator.setDuration(400L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                adContainerD.setTranslationY(value);
                // The fragment is hidden only on the frame where the slide-out reaches the full
                // container height; the final animated value equals the end value, so this runs
                // once at the end.
                if (value == adContainerD.getHeight() * 1.0F) {
                    FragmentManager manager = fragmentManager;
                    androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
                    transaction.k(fragment);
                    transaction.f();
                    ValueAnimator slideIn = ValueAnimator.ofFloat(adContainerB.getHeight() * 1.0F, 0.0F);
                    // The slide-in duration is the container height in milliseconds, so a 150 px
                    // bar slides back in over 150 ms.
                    slideIn.setDuration(adContainerB.getHeight());
                    slideIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float value = (Float) valueAnimator.getAnimatedValue();
                            adContainerB.setTranslationY(value);
                            // hasPendingSave turns true only when the bar is fully back in place,
                            // so showTextEditor ignores requests made during the animation.
                            if (value == 0.0F) {
                                hasPendingSave = true;
                            }
                        }
                    });
                    slideIn.start();
                }
            }
        });
        animator.start();
        // This runs at once, before the animations finish.
        updateNavButtons();
    }

    @Override
    public ShapeCallback getShapeCallback() {
        return shapeCallback;
    }

    @Override
    public PaintCallback getPaintCallback() {
        return paintCallback;
    }

    @Override
    public void reset() {
        ActionProvider provider = EditorSdk.getActionProvider();
        if (provider != null) {
            ActionHandler actionHandler = provider.getHandler();
            if (actionHandler != null) {
                ((ShareHandler) actionHandler).openShareBoxPosition(this, null, 5, 1);
            }
        }
    }

    /**
     * While touch is disabled, every event is consumed here and no view receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!touchEnabled) {
            return true;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            // The time of the last finger lift is recorded on every ACTION_UP.
            lastTouchTime = System.currentTimeMillis();
            if (fullscreenMode && uiHandler != null) {
                // Keep the screen on again and restart the delayed message
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessageDelayed(3, 1000L);
                fullscreenMode = false;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * A null or empty list does nothing. The tone-curve spline is reset before the adjustments are
     * attached.
     */
    @Override
    public void setFilters(List<Adjustment> params) {
        if (params != null && params.size() > 0) {
            CurveView view = curveView;
            if (view != null) {
                ToneCurve.Spline spline = view.spline;
                if (spline != null) {
                    spline.reset();
                }
            }
            int size = params.size();
            // The adjustments are copied to an array so they are iterated as a snapshot.
            Adjustment[] tasks = new Adjustment[size];
            params.toArray(tasks);
            ProcessingService service = processingService;
            for (int index = 0; index < size; index++) {
                Adjustment adjustment = tasks[index];
                // Adjustments already applied are skipped. processingService is used without a
                // null check, so it must exist when this runs.
                if (adjustment != null && !adjustment.applied) {
                    ImageTask task = service.findTask(adjustment.source);
                    Binder2 binder = task.binder;
                    if (binder != null) {
                        binder.add(adjustment);
                    }
                }
            }
            // New edits always enable undo. Redo is disabled only when the history position is not
            // zero.
            undoButton.setEnabled(true);
            if (historyIndex != 0) {
                redoButton.setEnabled(false);
            }
            if (compareEnabled) {
                hasEdits = true;
                applyButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each crop mode has its own filter target. CropMode.None returns null.
     */
    @Override
    public FilterData getFilterData() {
        EditorCallback.CropMode mode = editMode;
        if (mode == EditorCallback.CropMode.Single) {
            return cropTool;
        }
        if (mode == EditorCallback.CropMode.Collage) {
            return activeOverlay;
        }
        if (mode == EditorCallback.CropMode.Free) {
            return freeLayer;
        }
        if (mode == EditorCallback.CropMode.Poster) {
            return posterLayer;
        }
        if (mode == EditorCallback.CropMode.Splicing) {
            return splicingLayer;
        }
        return null;
    }

    /**
     * The cutout scale maps editor pixels to the 1920 output preset for the current ratio, falling
     * back to 1:1 when none is set. For example, a 1920×1080 output over a 960×720 editor gives
     * max(2.0, 1.5) = 2.0.
     */
    @Override
    public void onRatioChanged(int type, AspectRatio aspectRatio) {
        ratioType = type;
        EditorView view = editorView;
        if (view != null) {
            AspectRatio ratio = view.getRatio();
            AspectRatio target = ratio == null ? AspectRatio.OneToOne : ratio;
            Pair size = OutputSize.Preset.P1920.convert(target);
            if (cutoutTool != null) {
                float max = Math.max(((Integer) size.first).intValue() * 1.0F / editorView.getEditorWidth(),
                        ((Integer) size.second).intValue() * 1.0F / editorView.getEditorHeight());
                cutoutTool.scale = max;
            }
        }
    }

    @Override
    public EditorStateListener getEditorState() {
        return editorState;
    }
}

package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ProcessingService;

import app.editor.adapter.ColorAdapter;
import app.editor.adapter.EditorFreeAdapter;
import app.editor.EditorCallback;
import app.editor.EditorHost;
import app.editor.ImageSelectListener;
import callback.SelectionListener;
import app.editor.ShareItemListener;
import callback.ToolListener;
import app.editor.VisibilityListener;
import collage.LayoutPage;
import editor.CropEditorView;
import core.EditorContainer;
import data.PageList;
import effect.EffectSplicer;
import effect.ImageRequest;
import history.Adjustment;
import history.Binder2;
import history.BinderFactory;
import app.editor.layer.CollageLayer;
import app.editor.layer.CropOverlay;
import app.editor.layer.CutoutTool;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.ImageOverlay;
import app.editor.layer.SingleImageView;
import listener.OnImageReadyListener;
import picker.ColorPicker;
import picker.CutoutEditor;
import picker.ImagePickerHost;
import poster.PosterLayout;
import render.EditableLayer;
import render.FilterResult;
import render.ImageRequestHolder;
import render.LayerContext;
import render.ProcessGroup;
import request.RenderRequest;
import request.SaveListener;
import app.editor.sticker.ImageElement;
import app.editor.sticker.ImageLayer;
import app.editor.sticker.ImageLayer2;
import app.editor.sticker.ImageSticker;
import app.editor.ui2.CropFragment;
import app.editor.ui2.CutoutFragment;
import app.editor.ui2.DetailPopup;
import app.editor.ui2.DualExposureFragment;
import app.editor.ui2.EditorOperateFragment;
import app.editor.ui2.FreeBackgroundFragment;
import app.editor.ui2.TextEditorFragment;
import viewmodel.PickViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements
        EditorCallback, ColorPicker.Listener, ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener,
        ToolListener, ImageSelectListener, EditorHost, OnImageReadyListener {

    public CutoutTool activeEditor;
    //创意编辑保存路径
    public String savePath;
    public String jumpAppTipTitle;
    public ImageLayer activeTextPanel;
    public FragmentManager fragmentManager;
    public ImageSticker activeCropPanel;
    public EditorView editorView;
    public PageList<EffectSplicer> categoryListB;
    public ImageLayer2 activeFilterPanel;
    public RecyclerView recyclerView;
    public PageList<PosterLayout> categoryListC;
    public FrameLayout bottomContainer;
    public FreeSplicingLayer categoryAdapter;
    public EditorGestureFrameLayout gestureLayout;
    public FreeBackgroundLayer activeSelection;
    public CropEditorView bitmapSource;
    public ImageElement currentImageItem;
    public EditorContainer editorContainer;
    public ImageRequestHolder editorModel;
    public CropOverlay cropController;
    public ImageOverlay blurTool;
    public AppCompatImageView applyButton;
    public CollageLayer activeOverlay;
    public SingleImageView cropTool;
    public CropControllerView cropView;
    public ProcessingService processingService;
    public VisibilityListener bottomBarListener;
    public ShareItemListener historyManager;
    public Handler uiHandler;
    public EditorOperateFragment activeDialog;
    public DetailPopup detailPopup;
    public boolean isLoading;
    public boolean canProcess;
    public CropFragment effectTool;
    public TextEditorFragment bottomSheet;
    public ArrayList<Uri> imageUris;
    public FrameLayout bannerAdContainer;
    public int imageCount;
    public FreeBackgroundFragment cacheManager;
    public SharedPreferences preferences;
    public FrameLayout adContainerB;
    public FrameLayout adContainerC;
    public Toolbar toolbar;
    public Fragment currentFragment2;
    public EditorCallback.EditMode editMode = EditorCallback.EditMode.None;
    /**
     * -1 until a time is recorded.
     */
    public long lastTouchTime = -1L;
    public boolean fullscreenMode = false;
    public boolean hasPendingSave = false;
    public boolean isEditing = false;
    /**
     * Defaults for saving, replaced by the extras returned for request 6.
     */
    public int saveImageSize = 1920;
    public String outputFormat = "JPEG";
    public int saveImageQuality = 100;
    public boolean hasUnsavedChanges = false;
    public boolean autoSaveEnabled = true;
    public boolean cropEnabled = false;
    public boolean collageEnabled = false;
    public boolean isPaused = false;

    @Override
    public void onRequestsReady(List<FilterResult> list) {
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                ProcessGroup group = new ProcessGroup<>(ProcessType.Preview);
                group.listener = new SaveListener() {
                    @Override
                    public void onSaved(RenderRequest request, int state) {}
                };
                // A tracker is created only if the group does not already have one.
                if (group.tracker == null) {
                    group.tracker = new RenderRequest.Tracker(group);
                }
                group.addResults(list);
                processingService.dispatch(group);
            } else {
                processingService.dispatch(list.get(0));
            }
            ImageView view = applyButton;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showFragment2(Fragment fragment) {
        editorView.setCanScale(true);
        if (editMode == EditorCallback.EditMode.Single) {
            if (hasSelectedItem()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        } else {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetGesture();
        }
        boolean isCrop = fragment instanceof CropFragment;
        // Entering crop while editing ends the edit and brings back the apply button.
        if (isCrop && isEditing) {
            isEditing = false;
            applyButton.setVisibility(View.VISIBLE);
        }
        // Stays false until the bottom container has fully slid back in at the end of the second
        // animation.
        hasPendingSave = false;

        currentFragment2 = null;

        animateToolbar(true);

        // Slides adContainerC down by its own height. The duration in milliseconds is taken from
        // adContainerB's height in pixels: a 150 px container gives 150 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, adContainerC.getHeight() * 1f);
        animator.setDuration(adContainerB.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ty = (Float) animation.getAnimatedValue();
                adContainerC.setTranslationY(ty);
                // ValueAnimator delivers the exact end value on its last frame, so this runs when
                // the slide-out finishes. The fragment transaction happens only then.
                if (ty == adContainerC.getHeight() * 1f) {

                    androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                    transaction.k(fragment);
                    transaction.f();

                    // Second stage: adContainerB moves from its full height back to 0.
                    ValueAnimator adAnimator = ValueAnimator.ofFloat(adContainerB.getHeight() * 1f, 0f);
                    adAnimator.setDuration(adContainerB.getHeight());
                    adAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float ty = (Float) animation.getAnimatedValue();
                            adContainerB.setTranslationY(ty);
                            if (ty == 0f) {
                                hasPendingSave = true;
                            }
                        }
                    });
                    adAnimator.start();
                }
            }
        });
        animator.start();

        // Runs at once and does not wait for the animations above.
        updateNavButtons();
        if (isCrop || fragment instanceof DualExposureFragment) {
            setIndicatorBarsHidden(false);
            if (fragment instanceof DualExposureFragment) {
                // Dual exposure marks the source layer for a refresh; crop does not.
                LayerContext layerContext = bitmapSource;
                if (layerContext != null) {
                    layerContext.refreshNeeded = true;
                }
            }
        }
        if (fragment instanceof CutoutFragment) {
            editorView.refresh(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data are handled. A cancel without data from request 7 or 5
        // hides the bottom bar again; the success paths of both requests show it.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                // Only the first picked URI is kept, and it replaces the whole list before message
                // 1 is posted.
                ArrayList<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                if (uriList != null && !uriList.isEmpty()) {
                    Uri imageUri = uriList.get(0);
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(imageUri);
                    imageUris = uris;
                    uiHandler.obtainMessage(1).sendToTarget();
                }
            } else if (requestCode == 2) {
                // The list is replaced even when it is null or has a single entry. Layouts are
                // only loaded for two or more images.
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");
                if (imageUris != null && imageUris.size() > 1) {
                    PickViewModel model = new ViewModelProvider(PhotoEditorActivity.this).get(PickViewModel.class);
                    model.loadLayouts(imageUris.size()).observe(PhotoEditorActivity.this, new Observer() {
                        @Override
                        public void onChanged(Object value) {
                            r.i_2 localCategoryPage = (PageList) value;
                            if (localCategoryPage != null && localCategoryPage.size() > 0) {
                                // The first layout page is used as the collage shape.
                                LayoutPage page = (LayoutPage) localCategoryPage.w(0);
                                CollageLayer layer = new CollageLayer(PhotoEditorActivity.this, bitmapSource);
                                layer.setShape(page);
                                editorModel.add(layer);
                            }
                        }
                    });
                }
            } else if (requestCode == 3) {
                // The crop preset arrives as a JSON string. It is parsed into CropFilter params
                // and applied as a level 2 preview on cropTool's current image.
                String params = data.getStringExtra("CropPreset");

                FilterResult info = new FilterResult(ProcessType.Preview, 2);
                SingleImageView tool = cropTool;
                info.target = tool;
                info.source = tool.imageUri;

                JSONObject node = JSON.parseObject(params);
                CropFilter.Params crop = new CropFilter.Params();
                crop.parse(node);

                info.setFilters(Collections.singletonList(new Pair<>(CropFilter.class, crop)));
                setOutputListener(info);
            } else if (requestCode == 4) {
                // Cleared as soon as the picker returns, before any other check.
                isPaused = false;
                List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                if (uriList != null && uriList.size() > 0) {
                    Uri originalUri = uriList.get(0);
                    if (activeOverlay != null && activeTextPanel != null && processingService != null) {

                        // A URI already in the set is rejected with a toast, so no image appears
                        // in two slots.
                        boolean isSelectedSame = imageUris.contains(originalUri);

                        if (!isSelectedSame) {
                            // With no break, every entry whose path matches the active panel's
                            // image is replaced, not only the first.
                            for (int i = 0; i < imageUris.size(); i++) {
                                String path = activeTextPanel.imageUri.getPath();
                                if (path.equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, originalUri);
                                }
                            }
                            int size;
                            CollageLayer editor = activeOverlay;
                            BinderFactory imageLoader = processingService.bitmapCache;
                            if (editor.selected != null) {
                                editor.flipped = true;

                                for (size = 0; size < editor.uris.size(); size++) {
                                    if (editor.selected.imageUri.equals(editor.uris.get(size))) {
                                        editor.uris.set(size, originalUri);

                                        // Both holders must be looked up while editor.selected
                                        // still carries the old URI. The old URI's adjustments are
                                        // the history replayed below, and selected.imageUri is
                                        // only reassigned after the replay group is built.
                                        Binder2 originalHolder = imageLoader.get(editor.selected.imageUri);
                                        Binder2 replacementHolder = imageLoader.get(originalUri);

                                        // Any history already cached under the new URI is dropped,
                                        // so only the replayed adjustments apply to it.
                                        if (replacementHolder.adjustments.size() > 0) {
                                            replacementHolder.adjustments.clear();
                                        }
                                        FilterResult originalInfo = new FilterResult(ProcessType.Preview, 1);
                                        originalInfo.source = originalUri;
                                        originalInfo.target = editor.selected;
                                        SelectionListener outputListener = editor.listener;
                                        if (outputListener != null) {
                                            outputListener.dispatchRequest(originalInfo);
                                        }

                                        ProcessGroup replacementInfo = new ProcessGroup<>(ProcessType.Preview);
                                        List<Adjustment> originalAdjustments = originalHolder.adjustments;
                                        // Counts every stored adjustment, including the level 1
                                        // entries and non-FilterResult entries that are not
                                        // replayed.
                                        editor.elementsCount = originalAdjustments.size();

                                        if (originalAdjustments.size() > 0) {
                                            // Earlier adjustments are replayed onto the new image
                                            // from the newest entry back to the oldest. Level 1
                                            // entries are skipped, because the level 1 request
                                            // dispatched above has already loaded the base image.
                                            for (int j = originalAdjustments.size() - 1; j >= 0; j--) {
                                                Adjustment adjustmentTemp = originalAdjustments.get(j);
                                                RenderRequest request = adjustmentTemp.request;
                                                if (request instanceof FilterResult){
                                                    FilterResult info = (FilterResult) request;
                                                    int currentMode = info.level;
                                                    FilterResult newReqInfoReplacement = new FilterResult(ProcessType.Preview, currentMode);
                                                    newReqInfoReplacement.source = originalUri;
                                                    newReqInfoReplacement.setFilters(info.filters);
                                                    // Each replayed request keeps the original and runs
                                                    // on its own. Its target is the selected layer, not
                                                    // the collage.
                                                    newReqInfoReplacement.keepOriginal = true;
                                                    newReqInfoReplacement.target = editor.selected;
                                                    newReqInfoReplacement.autoRun=true;
                                                    if (currentMode != 1){
                                                        replacementInfo.addResult(newReqInfoReplacement);
                                                    }
                                                }
                                            }
                                            SelectionListener outputListener2 = editor.listener;
                                            if (outputListener2 != null) {
                                                outputListener2.dispatchRequest(replacementInfo);
                                            }
                                        }

                                        ImageLayer selectedItem = editor.selected;
                                        selectedItem.imageUri = originalUri;
                                        editor.elements.set(size,selectedItem);

                                        // Only the first slot holding the selected URI is swapped.
                                        // previousSelected is cleared afterwards whether or not a
                                        // match was found.
                                        break;
                                    }
                                }
                                editor.previousSelected = null;
                            }
                        }else {
                            Toast.makeText(getApplication(), getResources().getString(videoeditor.trimmer.videoeffects.glitch.R.string.editor_not_select_same_image)
                                    , Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // Shown when the collage overlay, its text panel or the processing service
                        // is missing.
                        Toast.makeText(getApplication(), "gms error"
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 10) {
                isPaused = false;
                List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                if (uriList != null && uriList.size() > 0) {
                    Uri originalUri = uriList.get(0);
                    if (cropController != null && activeCropPanel != null) {
                        boolean isSelectedSame = imageUris.contains(originalUri);

                        if (!isSelectedSame) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                String path = activeCropPanel.imageUri.getPath();
                                if (path.equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, originalUri);
                                }
                            }
                            int size;
                            CropOverlay editor = cropController;
                            if (editor.selected != null) {

                                for (size = 0; size < editor.elements.size(); size++) {

                                    if (editor.selected.imageUri.equals(editor.elements.get(size))) {

                                        editor.elements.set(size, originalUri);

                                        // Same swap as request 4, but holders come from
                                        // decodeImage. The selected layer's URI is compared
                                        // against the URIs in elements, while layers receives the
                                        // updated layer at the same index.
                                        Binder2 originalHolder = this.decodeImage(editor.selected.imageUri);
                                        Binder2 replacementHolder = this.decodeImage(originalUri);

                                        if (replacementHolder.adjustments.size() > 0) {
                                            replacementHolder.adjustments.clear();
                                        }
                                        FilterResult originalInfo = new FilterResult(ProcessType.Preview, 1);
                                        originalInfo.source = originalUri;
                                        originalInfo.target = editor.selected;
                                        this.setOutputListener(originalInfo);

                                        ProcessGroup replacementInfo = new ProcessGroup<>(ProcessType.Preview);
                                        List<Adjustment> originalAdjustments = originalHolder.adjustments;
                                        int originalAdjustmentSize = originalAdjustments.size();
                                        if (originalAdjustments.size() > 0) {
                                            for (int j = originalAdjustments.size() - 1; j >= 0; j--) {
                                                Adjustment adjustmentTemp = originalAdjustments.get(j);
                                                RenderRequest request = adjustmentTemp.request;
                                                if (request instanceof FilterResult){
                                                    FilterResult info = (FilterResult) request;
                                                    int currentMode = info.level;
                                                    FilterResult newReqInfoReplacement = new FilterResult(ProcessType.Preview, currentMode);
                                                    newReqInfoReplacement.source = originalUri;
                                                    newReqInfoReplacement.setFilters(info.filters);
                                                    newReqInfoReplacement.keepOriginal = true;
                                                    newReqInfoReplacement.target = editor.selected;
                                                    newReqInfoReplacement.autoRun=true;
                                                    if (currentMode != 1){
                                                        replacementInfo.addResult(newReqInfoReplacement);
                                                    }
                                                }
                                            }
                                            this.setOutputListener(replacementInfo);
                                        }

                                        ImageSticker selectedItem = editor.selected;
                                        selectedItem.imageUri = originalUri;
                                        editor.layers.set(size,selectedItem);

                                        break;
                                    }
                                }
                                editor.previousSelected = null;
                            }
                        }else {
                            Toast.makeText(getApplication(), getResources().getString(videoeditor.trimmer.videoeffects.glitch.R.string.editor_not_select_same_image)
                                    , Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getApplication(), "gms error"
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 11) {
                isPaused = false;
                List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                if (uriList != null && uriList.size() > 0) {
                    Uri originalUri = uriList.get(0);
                    if (blurTool != null && activeFilterPanel != null) {
                        boolean isSelectedSame = imageUris.contains(originalUri);

                        if (!isSelectedSame) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                String path = activeFilterPanel.imageUri.getPath();
                                if (path.equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, originalUri);
                                }
                            }
                            int size;
                            ImageOverlay editor = blurTool;
                            if (editor.selected != null) {
                                editor.locked = true;

                                for (size = 0; size < editor.elements.size(); size++) {

                                    if (editor.selected.imageUri.equals(editor.elements.get(size))) {

                                        editor.elements.set(size, originalUri);

                                        // Same swap as request 10. It also sets locked on the
                                        // overlay before any slot is searched.
                                        Binder2 originalHolder = this.decodeImage(editor.selected.imageUri);
                                        Binder2 replacementHolder = this.decodeImage(originalUri);

                                        if (replacementHolder.adjustments.size() > 0) {
                                            replacementHolder.adjustments.clear();
                                        }
                                        FilterResult originalInfo = new FilterResult(ProcessType.Preview, 1);
                                        originalInfo.source = originalUri;
                                        originalInfo.target = editor.selected;
                                        this.setOutputListener(originalInfo);

                                        ProcessGroup replacementInfo = new ProcessGroup<>(ProcessType.Preview);
                                        List<Adjustment> originalAdjustments = originalHolder.adjustments;
                                        int originalAdjustmentSize = originalAdjustments.size();
                                        if (originalAdjustments.size() > 0) {
                                            for (int j = originalAdjustments.size() - 1; j >= 0; j--) {
                                                Adjustment adjustmentTemp = originalAdjustments.get(j);
                                                RenderRequest request = adjustmentTemp.request;
                                                if (request instanceof FilterResult){
                                                    FilterResult info = (FilterResult) request;
                                                    int currentMode = info.level;
                                                    FilterResult newReqInfoReplacement = new FilterResult(ProcessType.Preview, currentMode);
                                                    newReqInfoReplacement.source = originalUri;
                                                    newReqInfoReplacement.setFilters(info.filters);
                                                    newReqInfoReplacement.keepOriginal = true;
                                                    newReqInfoReplacement.target = editor.selected;
                                                    newReqInfoReplacement.autoRun=true;
                                                    if (currentMode != 1){
                                                        replacementInfo.addResult(newReqInfoReplacement);
                                                    }
                                                }
                                            }
                                            this.setOutputListener(replacementInfo);
                                        }

                                        ImageLayer2 selectedItem = editor.selected;
                                        selectedItem.imageUri = originalUri;
                                        editor.layers.set(size,selectedItem);

                                        break;
                                    }
                                }
                                editor.previousSelected = null;
                            }
                        }else {
                            Toast.makeText(getApplication(), getResources().getString(videoeditor.trimmer.videoeffects.glitch.R.string.editor_not_select_same_image)
                                    , Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getApplication(), "gms error"
                                , Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 5) {
                List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");

                if (uriList != null && uriList.size() > 0) {

                    Uri uri = uriList.get(0);
                    if (editorView != null) {

                        CutoutEditor request;
                        // An existing cutout tool is reused. A new one starts with blur 0 and is
                        // added at index 1.
                        if (activeEditor != null) {

                            activeEditor.showColor = false;
                            activeEditor.blurRadius = activeEditor.blurRadius;
                            request = activeEditor.loadFromUri(uri);
                        } else {

                            activeEditor = new CutoutTool(PhotoEditorActivity.this, bitmapSource);
                            activeEditor.showColor = false;
                            activeEditor.blurRadius = 0;
                            request = activeEditor.loadFromUri(uri);
                            editorModel.add(activeEditor);
                            editorModel.setIndex(1);
                        }
                        if (bottomBarListener != null) {
                            bottomBarListener.setVisible(true);
                        }
                        setOutputListener(request);
                    }
                    // The stored background flag is cleared whenever a URI came back, even when
                    // editorView is null.
                    SharedPreferences prefs = preferences;
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            editor.putBoolean("is_background_color", false);
                            editor.apply();
                        }
                    }
                }
            } else if (requestCode == 6) {
                // Settings are only copied when the caller reports a change. The int extras fall
                // back to 100 and 1920. getStringExtra gives null for missing path or format
                // extras.
                boolean isSave = data.getBooleanExtra("isChange", false);
                if (isSave) {
                    savePath = data.getStringExtra("save_path");
                    outputFormat = data.getStringExtra("save_image_format");
                    saveImageQuality = data.getIntExtra("save_image_quality", 100);
                    saveImageSize = data.getIntExtra("save_image_size", 1920);
                }
            } else if (requestCode == 7) {

                List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                if (uriList != null && uriList.size() > 0) {

                    Uri uri = uriList.get(0);
                    if (editorView != null) {

                        ImageRequest request;
                        if (activeSelection!= null) {
                            activeSelection.setShowColor(false);
                            // Marks the background as a custom image from the given URI. An
                            // existing layer is reused; otherwise a new one is added at index 1.
                            activeSelection.customImage = true;
                            activeSelection.setPath(uri.toString());
                            request = activeSelection.createUriRequest(uri);
                        } else {
                            activeSelection = new FreeBackgroundLayer(PhotoEditorActivity.this, bitmapSource);
                            activeSelection.setShowColor(false);
                            activeSelection.customImage = true;
                            activeSelection.setPath(uri.toString());
                            request = activeSelection.createUriRequest(uri);
                            this.editorModel.add(activeSelection);
                            this.editorModel.setIndex(1);
                        }
                        if (bottomBarListener != null) {
                            bottomBarListener.setVisible(true);
                        }
                        FreeBackgroundFragment backgroundFragment = cacheManager;
                        if (backgroundFragment != null) {
                            backgroundFragment.showColor = false;
                            ColorAdapter colorAdapter = backgroundFragment.colorAdapter;
                            if (colorAdapter != null) {
                                // -1 leaves no colour swatch selected, because an image is now the
                                // background.
                                colorAdapter.selectedPosition = -1;
                                colorAdapter.previousPosition = -1;
                                colorAdapter.notifyDataSetChanged();
                            }
                            EditorFreeAdapter backgroundAdapter = backgroundFragment.backgroundAdapter;
                            if (backgroundAdapter != null) {
                                // The background list is reselected at the fragment's stored
                                // position.
                                backgroundAdapter.setSelection(backgroundFragment.selectedPosition);
                            }
                            backgroundFragment.updateColorState(backgroundFragment.showColor);
                        }
                        setOutputListener(request);
                    }
                }
            } else if (requestCode == 8) {
                if (categoryAdapter != null) {

                    List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                    if (uriList != null && uriList.size() > 0) {

                        Uri originalUri = uriList.get(0);
                        boolean isSelectedSame = imageUris.contains(originalUri);

                        // The same-image toast is shown whenever this condition fails.
                        if (!isSelectedSame && currentImageItem != null) {

                            // Unlike requests 4, 10 and 11, only the first path match is replaced.
                            for (int i = 0; i < imageUris.size(); i++) {
                                String path = currentImageItem.imageUri.getPath();
                                if (path.equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, originalUri);
                                    break;
                                }
                            }

                            FreeSplicingLayer editor = categoryAdapter;
                            ImageElement selectedItem = editor.element;

                            // Bounds are cleared and the mirror reset, so the new image is laid
                            // out again from scratch.
                            selectedItem.bounds = null;

                            Uri uri = selectedItem.imageUri;
                            int i = 0;
                            while (i < editor.uris.size()) {
                                if (uri.equals(editor.uris.get(i))) {

                                    // The holder is fetched before imageUri is reassigned two
                                    // lines below. After that it could only be found under the new
                                    // URI.
                                    Binder2 originalHolder = this.decodeImage(selectedItem.imageUri);

                                    selectedItem.imageUri = originalUri;
                                    selectedItem.resetMirror = true;

                                    editor.uris.set(i, originalUri);
                                    editor.layers.set(i, selectedItem);

                                    Binder2 replacementHolder = this.decodeImage(originalUri);
                                    if (replacementHolder.adjustments.size() > 0) {
                                        replacementHolder.adjustments.clear();
                                    }
                                    FilterResult originalInfo = new FilterResult(ProcessType.Preview, 1);
                                    originalInfo.source = originalUri;
                                    originalInfo.target = selectedItem;
                                    this.setOutputListener(originalInfo);

                                    ProcessGroup replacementInfo = new ProcessGroup<>(ProcessType.Preview);
                                    List<Adjustment> originalAdjustments = originalHolder.adjustments;
                                    if (originalAdjustments.size() > 0) {
                                        for (int j = originalAdjustments.size() - 1; j >= 0; j--) {
                                            Adjustment adjustmentTemp = originalAdjustments.get(j);
                                            RenderRequest request = adjustmentTemp.request;
                                            if (request instanceof FilterResult){
                                                FilterResult info = (FilterResult) request;
                                                int currentMode = info.level;
                                                FilterResult newReqInfoReplacement = new FilterResult(ProcessType.Preview, currentMode);
                                                newReqInfoReplacement.source = originalUri;
                                                newReqInfoReplacement.setFilters(info.filters);
                                                newReqInfoReplacement.keepOriginal = true;
                                                // The target is the splicing element itself, cast to
                                                // EditableLayer.
                                                newReqInfoReplacement.target = (EditableLayer) editor.element;
                                                newReqInfoReplacement.autoRun=true;
                                                if (currentMode != 1){
                                                    replacementInfo.addResult(newReqInfoReplacement);
                                                }
                                            }
                                        }
                                        setOutputListener(replacementInfo);
                                    }

                                    break;
                                }
                                i++;
                            }
                        }else {
                            Toast.makeText(getApplication(), getResources().getString(videoeditor.trimmer.videoeffects.glitch.R.string.editor_not_select_same_image)
                                    , Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if (resultCode == RESULT_CANCELED && data == null
                && (requestCode == 7 || requestCode == 5)) {
            if (bottomBarListener != null) {
                bottomBarListener.setVisible(false);
            }
        }
    }
}

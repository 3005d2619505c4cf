package com.fenvaro.lib.photos.editor;

import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import app.editor.EditorCallback;
import host.EditorEventListener;
import app.editor.EditorHost;
import app.editor.FilterData;
import app.editor.ImageSelectListener;
import app.editor.ShareItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.OnImageReadyListener;

import app.editor.layer.BaseLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.CropOverlay;
import app.editor.layer.CutoutLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.ImageOverlay;
import app.editor.layer.PosterLayer;
import app.editor.layer.SingleImageView;
import app.editor.layer.SplicingCoverLayer;
import app.editor.layer.TextItem;

import sticker.CutoutView;
import sticker.FrameLayer;
import app.editor.sticker.ImageLayer;
import app.editor.sticker.ImageSticker;
import app.editor.sticker.TextLayerView;

import ui.AdjustPanelFragment;
import app.editor.ui2.BorderFragment;
import app.editor.ui2.CategoryMainFragment;
import app.editor.ui2.CutoutFragment;
import app.editor.ui2.DetailPopup;
import app.editor.ui2.EditorLayoutFragment;
import app.editor.ui2.EditorOperateFragment;
import app.editor.ui2.LayoutsFragment;
import app.editor.ui2.OperateFragment;
import app.editor.ui2.OperateFragment2;
import app.editor.ui2.OperateFragment3;
import app.editor.ui2.PosterCoverFragment;
import app.editor.ui2.SaveFragment;
import app.editor.ui2.SplicingCoverFragment;
import app.editor.ui2.TextEditorFragment;
import app.editor.ui2.TuneFragment;
import app.editor.ui2.TypeSwitchDialog;

import adapter.HistoryAdapter;
import adapter.ToolAdapter;
import picker.ImageAdapter;
import picker.ImagePickerHost;
import sticker.shop.StickerFragment;
import pipeline.EditableLayer;
import pipeline.EditorItem;
import pipeline.ImageRequestHolder;
import pipeline.ProcessorHolder;
import history.Adjustment;
import history.HistoryStack;
import history.HistoryStore;
import render.RenderRequest;
import textstyle.TextStyle;
import videoeditor.trimmer.videoeffects.glitch.R;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ImageAdapter.OnItemClickListener,
        ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener, EditorEventListener, ImageSelectListener,
        EditorHost, OnImageReadyListener {
    public String folderName;
    public String albumName;
    public String intentAction;
    public String downloadTipTitle;
    public String downloadTipContent;
    public String jumpAppTipTitle;
    public AppCompatImageView previewImage;
    public ImageLayer imageLayer;
    public FragmentManager fragmentManager;
    public ImageSticker imageSticker;
    public EditorView editorView;
    public FrameLayer frameLayer;
    public RecyclerView recyclerView;
    public CropOverlay cropController;
    public ToolAdapter toolAdapter;
    public HistoryAdapter historyAdapter;
    public PosterLayer maskTool;
    public ImageRequestHolder editorModel;
    public CutoutLayer drawController;
    public ImageButton historyExpandButton;
    public SplicingCoverLayer brushTool;
    public ImageButton undoButton;
    public ImageOverlay blurTool;
    public ImageButton redoButton;
    public AppCompatImageView applyButton;
    public CollageLayer activeOverlay;
    public CurveView curveView;
    public SingleImageView cropTool;
    public ProcessingService processingService;
    public FreeSplicingLayer categoryAdapter;
    public ShareItemListener shareListener;
    public SaveFragment saveFragment;
    public DetailPopup detailPopup;
    public EditText textInput;
    public LinearLayout bottomBar;
    public ConstraintLayout constraintRoot;
    public EditorScrollView scrollView;
    public TextEditorFragment bottomSheet;
    public CategoryMainFragment categoryFragment;
    public InputMethodManager inputMethodManager;
    public SplicingCoverFragment splicingCoverFragment;
    public BorderFragment borderFragment;
    public EditorLayoutFragment collageLayoutFragment;
    public EditorOperateFragment activeDialog;
    public ArrayList<Uri> imageUris;
    public LayoutsFragment layoutsFragment;
    public FrameLayout adContainer;
    public AdView adView;
    public CutoutFragment curveFragment;
    public OperateFragment3 adapterHolder;
    public PosterCoverFragment posterCoverFragment;
    public OperateFragment collageFragment;
    public FrameLayout secondaryContainer;
    public TextLayerView editingTextLayer;
    public AdjustPanelFragment adjustPanelFragment;
    public OperateFragment2 filterPanel;
    public int toolIndex;
    public Fragment activeFragment;
    public Fragment currentFragment = null;
    public EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    public EditorCallback.BackgroundColor themeStyle = EditorCallback.BackgroundColor.DEFAULT;
    public String defaultName = "photoEditor";
    public int selectedIndex = -1;
    public boolean isCropped = false;
    public String outputFormat = "JPEG";
    public boolean hasUnsavedChanges = false;
    /**
     * Counts steps undone and not yet redone. Undo raises it, capped at the record count, and redo
     * lowers it, floored at 0. Redo stays enabled only while it is above 0.
     */
    public int historyIndex = 0;
    public int exportBitmapCount = 0;
    public boolean autoSaveEnabled = true;
    public boolean cropEnabled = false;
    public boolean flagF = false;
    public boolean flagH = false;
    public boolean colorFilterEnabled = false;
    public boolean collageEnabled = false;
    public boolean historyChanged = false;
    public boolean isBlocking = false;
    public boolean flagT = false;
    public boolean flagU = false;
    public boolean filterEnabled = false;

    @Override
    public void onBackPressed() {
        // The save screen is closed first. The field is nulled so that the next press reaches the
        // next layer.
        SaveFragment saveFragment = this.saveFragment;
        TextStyle style = null;
        if (saveFragment != null) {
            FragmentManager manager = fragmentManager;
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
            transaction.k(this.saveFragment);
            transaction.f();
            this.saveFragment = null;
        } else if (constraintRoot.getVisibility() == View.VISIBLE) {
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
            constraintRoot.setAlpha(0.0F);
            constraintRoot.setVisibility(View.GONE);
            // inputMethodManager may be null here, so hiding the keyboard is skipped in that case.
            InputMethodManager inputMethodManager = this.inputMethodManager;
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // When collageEnabled is set, the text sheet is reopened and collageEnabled is
            // cleared, so a later close takes the other branch. Otherwise the text layer being
            // typed is removed from the current TextItem.
            boolean collageEnabled = this.collageEnabled;
            if (collageEnabled) {
                TextEditorFragment bottomSheet = this.bottomSheet;
                if (bottomSheet != null && collageEnabled) {
                    // Style is captured only from an existing sheet. A sheet created just below
                    // keeps its own defaults.
                    style = bottomSheet.snapshotStyle();
                }
                if (this.bottomSheet == null) {
                    showEditorFragment(this.bottomSheet = new TextEditorFragment());
                }
                if (style != null) {
                    this.bottomSheet.applyStyle(style);
                }
                flagH = true;
                this.collageEnabled = false;
            } else {
                ImageRequestHolder holder = editorModel;
                if (holder != null) {
                    EditorItem item = holder.currentItem;
                    if (item instanceof TextItem) {
                        TextItem textItem = (TextItem) item;
                        textItem.removeLayer(textItem.getTextLayer());
                        textItem.refresh();
                    }
                }
                setToolsVisible(false);
            }
            // Both flags are reset whichever branch ran.
            isCropped = false;
            isBlocking = false;
        } else {
            OperateFragment3 adapterHolder = this.adapterHolder;
            if (adapterHolder != null) {
                removeFragment(adapterHolder);
                CropOverlay cropController = this.cropController;
                if (cropController != null) {
                    cropController.reset();
                }
                // The image layer reference and the holder field are dropped so the next back
                // press falls through to the next panel.
                imageLayer = null;
                this.adapterHolder = null;
            } else {
                OperateFragment collageFragment = this.collageFragment;
                if (collageFragment != null) {
                    removeFragment(collageFragment);
                    CutoutLayer drawController = this.drawController;
                    if (drawController != null) {
                        drawController.reset();
                    }
                    this.collageFragment = null;
                    imageSticker = null;
                } else {
                    OperateFragment2 filterPanel = this.filterPanel;
                    if (filterPanel != null) {
                        removeFragment(filterPanel);
                        ImageOverlay blurTool = this.blurTool;
                        if (blurTool != null) {
                            blurTool.reset();
                        }
                        this.filterPanel = null;
                        frameLayer = null;
                        // Scrolling is re-enabled on leaving the filter panel.
                        scrollView.setCanScroll(true);
                    } else {
                        CutoutFragment curveFragment = this.curveFragment;
                        if (curveFragment != null) {
                            // mode 1: white-balance picking is active and is left first
                            if (curveFragment.mode == 1) {
                                // Leaving white-balance picking undoes every piece of its state:
                                // balance mode off, crop editing back on, colour picking off, and
                                // the cutout view switched off and marked for refresh.
                                EditorView view = editorView;
                                if (view != null) {
                                    view.setWBalanceMode(false);
                                }
                                SingleImageView cropTool = this.cropTool;
                                if (cropTool != null) {
                                    cropTool.setEditEnabled(true);
                                }
                                this.curveFragment.exitWhiteBalance();
                                editorView.setColorPickEnabled(false);
                                BaseLayer layer = categoryAdapter;
                                if (layer != null && editorModel != null) {
                                    layer.mode = 8;
                                    // layer.target must be a CutoutView here; any other type
                                    // throws ClassCastException.
                                    CutoutView cutoutView = (CutoutView) layer.target;
                                    if (cutoutView != null) {
                                        cutoutView.cutoutMode = false;
                                        cutoutView.setCutoutEnabled(false);
                                        cutoutView.needsRefresh = true;
                                    }
                                }
                                applyButton.setVisibility(View.GONE);
                                setIndicatorBarsHidden(true);
                            } else {
                                // In any other mode the fragment handles back itself.
                                curveFragment.handleBack();
                            }
                        } else {
                            Fragment active = this.activeFragment;
                            // CategoryMainFragment is the base panel and is never closed here.
                            // Back on it falls through to the layout panels or exitEditor.
                            if (active != null && !(active instanceof CategoryMainFragment)) {
                                flagH = false;
                                // StickerFragment goes through onFragmentBack, and TuneFragment
                                // handles its own back.
                                if (active instanceof StickerFragment) {
                                    onFragmentBack(active);
                                } else if (active instanceof TuneFragment) {
                                    ((TuneFragment) active).handleBack();
                                } else {
                                    removeFragment(active);
                                    CollageLayer overlay = activeOverlay;
                                    // The overlay is reset and the dialog cleared only when both
                                    // are present.
                                    if (overlay != null && activeDialog != null) {
                                        overlay.reset();
                                        activeDialog = null;
                                    }
                                }
                            } else {
                                EditorLayoutFragment layoutFragment = collageLayoutFragment;
                                // When none of the six layout panels is open, an open dialog is
                                // closed first. Only after that does back leave the editor.
                                if (layoutFragment == null && borderFragment == null && splicingCoverFragment == null
                                        && layoutsFragment == null && posterCoverFragment == null
                                        && adjustPanelFragment == null) {
                                    EditorOperateFragment dialog = activeDialog;
                                    if (dialog != null) {
                                        removeFragment(dialog);
                                        CollageLayer overlay = activeOverlay;
                                        if (overlay != null) {
                                            overlay.reset();
                                        }
                                        activeDialog = null;
                                    } else {
                                        exitEditor();
                                    }
                                } else {
                                    // Unlike the other levels, every open layout panel is hidden
                                    // in this single press.
                                    if (layoutFragment != null) {
                                        hideFragment(layoutFragment);
                                        collageLayoutFragment = null;
                                    }
                                    BorderFragment border = borderFragment;
                                    if (border != null) {
                                        hideFragment(border);
                                        borderFragment = null;
                                    }
                                    SplicingCoverFragment splicingCover = splicingCoverFragment;
                                    if (splicingCover != null) {
                                        hideFragment(splicingCover);
                                        splicingCoverFragment = null;
                                    }
                                    LayoutsFragment layouts = layoutsFragment;
                                    if (layouts != null) {
                                        hideFragment(layouts);
                                        layoutsFragment = null;
                                    }
                                    // Closing the poster cover or adjust panel also hides the
                                    // tools.
                                    if (posterCoverFragment != null) {
                                        setToolsVisible(false);
                                        hideFragment(posterCoverFragment);
                                        posterCoverFragment = null;
                                    }
                                    if (adjustPanelFragment != null) {
                                        setToolsVisible(false);
                                        hideFragment(adjustPanelFragment);
                                        adjustPanelFragment = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Selected means the history list is collapsed: selecting sets it GONE (8), deselecting
        // sets it VISIBLE (0).
        if (id == R.id.editor_historyExpandBtn) {
            if (historyExpandButton.isSelected()) {
                historyExpandButton.setSelected(false);
                recyclerView.setVisibility(0);
            } else {
                historyExpandButton.setSelected(true);
                recyclerView.setVisibility(8);
            }
        } else if (id == R.id.editor_historyUndoBtn) {
            // Undo steps every image's stack, but count and position are taken from the last uri
            // in the list only. With 5 records, last is 4: historyIndex 2 becomes 3, and undo is
            // disabled once position reaches 4. With no uris, count stays 0, historyIndex is
            // clamped to 0 and undo is disabled.
            FilterData filterData = getFilterData();
            if (filterData != null && processingService != null) {
                List<Uri> uris = filterData.getUris();
                HistoryStore historyStore = processingService.bitmapCache;
                if (historyStore != null) {
                    int count = 0;
                    int position = 0;
                    for (Uri uri : uris) {
                        HistoryStack stack = historyStore.get(uri);
                        stack.undo();
                        count = stack.size();
                        position = stack.position;
                    }
                    int index = historyIndex;
                    int last = count - 1;
                    if (index < last) {
                        historyIndex = index + 1;
                    }
                    if (historyIndex > count) {
                        historyIndex = count;
                    }
                    redoButton.setEnabled(true);
                    if (position >= last) {
                        undoButton.setEnabled(false);
                    }
                }
            }
        } else if (id == R.id.editor_historyRedoBtn) {
            // Redo moves each stack's position one step toward 0, clamped at 0. It then reapplies
            // that step's adjustment to its layer, skipping silently when the adjustment, request
            // or layer is null.
            FilterData filterData = getFilterData();
            if (filterData != null && processingService != null) {
                List<Uri> uris = filterData.getUris();
                HistoryStore historyStore = processingService.bitmapCache;
                if (historyStore != null) {
                    for (Uri uri : uris) {
                        HistoryStack stack = historyStore.get(uri);
                        if (--stack.position < 0) {
                            stack.position = 0;
                        }
                        Adjustment adjustment = stack.current();
                        if (adjustment != null) {
                            RenderRequest request = adjustment.request;
                            if (request != null) {
                                EditableLayer layer = request.layer;
                                if (layer != null) {
                                    layer.apply(adjustment);
                                }
                            }
                        }
                    }
                    // historyIndex 1 becomes 0 here, which disables redo on the next line.
                    if (--historyIndex < 0) {
                        historyIndex = 0;
                    }
                    redoButton.setEnabled(historyIndex != 0);
                    undoButton.setEnabled(true);
                }
            }
        } else if (id == R.id.iv_text_clear) {
            textInput.setText("");
        } else {
            TextStyle style = null;
            // Confirm closes the overlay and keyboard, then routes the typed text by edit mode.
            if (id == R.id.iv_text_keyboard_ok) {
                adContainer.setVisibility(0);
                constraintRoot.setAlpha(0.0F);
                constraintRoot.setVisibility(8);
                this.inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                Editable text = textInput.getText();
                EditorCallback.CropMode editMode = this.editMode;
                // In Poster mode the text replaces the selected poster text, and the field is
                // emptied for the next entry.
                if (editMode == EditorCallback.CropMode.Poster) {
                    PosterLayer maskTool = this.maskTool;
                    if (maskTool != null) {
                        maskTool.setSelectedText(text.toString());
                    }
                    textInput.setText("");
                } else if (editMode == EditorCallback.CropMode.Splicing && !isCropped && !this.collageEnabled) {
                    SplicingCoverLayer brushTool = this.brushTool;
                    if (brushTool != null) {
                        brushTool.updateSelectedText(text.toString());
                    }
                    textInput.setText("");
                } else {
                    flagF = true;
                    applyButton.setVisibility(0);
                    TextEditorFragment bottomSheet = this.bottomSheet;
                    if (bottomSheet != null && this.collageEnabled) {
                        style = bottomSheet.snapshotStyle();
                    }
                    currentFragment = this.bottomSheet;
                    TextEditorFragment current = this.bottomSheet;
                    this.flagH = true;
                    if (current == null) {
                        showEditorFragment(this.bottomSheet = new TextEditorFragment());
                    }
                    // Blank or whitespace-only input is replaced by the placeholder string
                    // resource.
                    if (TextUtils.isEmpty(text.toString().trim())) {
                        text = new SpannableStringBuilder(getResources()
                                .getString(R.string.fenvaro_type_something));
                    }
                    EditorItem item = editorModel.currentItem;
                    if (item instanceof TextItem) {
                        TextItem textItem = (TextItem) item;
                        TextLayerView textLayer = textItem.getTextLayer();
                        textItem.setTouchListener(touchListener);
                        // Only text layers of type 8 are rewritten. clear followed by append
                        // replaces their content rather than adding to it.
                        if (textLayer != null && textLayer.type == 8) {
                            // The layer records whether an overlay was active when the text was
                            // confirmed.
                            textLayer.hasOverlay = activeOverlay != null;
                            textLayer.clear();
                            if (!TextUtils.isEmpty(text)) {
                                textLayer.append(text);
                            }
                        }
                    }
                    if (style != null) {
                        this.bottomSheet.applyStyle(style);
                    }
                    this.flagH = true;
                    this.collageEnabled = false;
                }
                // isCropped is reset after confirm in every mode.
                isCropped = false;
            } else if (id == R.id.iv_text_keyboard_cancel) {
                // Cancel closes the overlay the same way back does. Without collageEnabled, it
                // returns to the category panel and discards the unconfirmed text layer.
                isCropped = false;
                adContainer.setVisibility(0);
                constraintRoot.setAlpha(0.0F);
                constraintRoot.setVisibility(8);
                InputMethodManager inputMethodManager = this.inputMethodManager;
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                }
                boolean collageEnabled = this.collageEnabled;
                if (collageEnabled) {
                    TextEditorFragment bottomSheet = this.bottomSheet;
                    if (bottomSheet != null && collageEnabled) {
                        style = bottomSheet.snapshotStyle();
                    }
                    if (this.bottomSheet == null) {
                        showEditorFragment(this.bottomSheet = new TextEditorFragment());
                    }
                    if (style != null) {
                        this.bottomSheet.applyStyle(style);
                    }
                    this.flagH = true;
                    this.collageEnabled = false;
                } else {
                    CategoryMainFragment categoryFragment = this.categoryFragment;
                    if (categoryFragment != null) {
                        showEditorFragment(categoryFragment);
                    }
                    // Cleared so that back is handled by the category and layout checks.
                    activeFragment = null;
                    ImageRequestHolder holder = editorModel;
                    if (holder != null) {
                        EditorItem item = holder.currentItem;
                        if (item instanceof TextItem) {
                            TextItem textItem = (TextItem) item;
                            if (textItem != null) {
                                TextLayerView textLayer = textItem.getTextLayer();
                                if (textLayer != null) {
                                    textItem.removeLayer(textLayer);
                                    textItem.refresh();
                                }
                            }
                        }
                    }
                }
            } else if (id == R.id.editor_toolbar_title || id == R.id.editor_toolbar) {
                // Tapping the toolbar or its title opens the type switch dialog with the current
                // editor state.
                flagU = true;
                TypeSwitchDialog dialog = new TypeSwitchDialog(this, imageUris, this.editMode, previewImage, themeStyle,
                        defaultName, folderName, albumName, downloadTipTitle, downloadTipContent, jumpAppTipTitle,
                        selectedIndex, intentAction, flagT);
                dialog.show();
                dialog.listener = new TypeSwitchDialog.TypeSwitchListener() {
                    @Override
                    public void onTypeSwitched() {
                        // Switching type hides the undo, redo and apply buttons. It then clears
                        // every image's records and stops all processors.
                        PhotoEditorActivity.this.redoButton.setVisibility(8);
                        PhotoEditorActivity.this.undoButton.setVisibility(8);
                        PhotoEditorActivity.this.applyButton.setVisibility(8);
                        PhotoEditorActivity activity = PhotoEditorActivity.this;
                        ProcessingService service = activity.processingService;
                        if (service != null) {
                            // drop the edit history of every image and stop its processors
                            HistoryStore historyStore = service.bitmapCache;
                            // Every uri in imageUris is expected to have a history stack in the
                            // store.
                            for (Uri uri : activity.imageUris) {
                                List<Adjustment> records = historyStore.get(uri).records;
                                if (records != null) {
                                    records.clear();
                                }
                            }
                            // Each processor thread is quit before the lists are cleared, because
                            // clearing first would drop the only references to those threads.
                            ProcessingService currentService = PhotoEditorActivity.this.processingService;
                            List<ProcessorHolder> processors = currentService.processors;
                            if (processors != null) {
                                for (ProcessorHolder holder : processors) {
                                    holder.processor.thread.quit();
                                }
                            }
                            Map<Uri, ProcessorHolder> processorsByUri = currentService.processorsByUri;
                            if (processorsByUri != null) {
                                processorsByUri.clear();
                            }
                            List<ProcessorHolder> remaining = currentService.processors;
                            if (remaining != null) {
                                remaining.clear();
                            }
                        }
                    }
                };
                previewImage.setRotation(180.0F);
            }
        }
    }
}

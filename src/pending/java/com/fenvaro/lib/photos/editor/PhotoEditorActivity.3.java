package com.fenvaro.lib.photos.editor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import helpers.EditorAssistant;
import imageload.OnImageReadyListener;
import app.editor.layer.CollageLayer;
import app.editor.layer.CropOverlay;
import layers.EffectOverlay;
import app.editor.layer.ImageOverlay;
import app.editor.layer.SplicingCoverLayer;
import app.editor.EditorCallback;
import app.editor.EditorHost;
import app.editor.ImageSelectListener;
import listeners.IndexChangeListener;
import listeners.MaskListener;
import app.editor.SelectionListener;
import listeners.TextListener;
import app.editor.ui2.CategoryMainFragment;
import app.editor.ui2.DetailPopup;
import app.editor.ui2.EditorOperateFragment;
import app.editor.ui2.FilterEditorFragment;
import app.editor.ui2.OperateFragment;
import app.editor.ui2.OperateFragment2;
import app.editor.ui2.PosterCoverFragment;
import app.editor.ui2.SplicingCoverFragment;
import app.editor.ui2.TextEditorFragment;
import app.editor.ui2.TuneFragment;
import picker.ImagePickerCallback;
import picker.ImagePickerHost;
import requests.ImageRequestHolder;
import app.editor.sticker.ImageLayer;
import app.editor.sticker.ImageLayer2;
import app.editor.sticker.ImageSticker;
import app.editor.sticker.StickerItem;
import sticker.shop.StickerFragment;
import templates.LayoutTemplate;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor screen. It reacts to selection, deselection and long press on three kinds of layers,
 * opening, reusing or closing a matching operate panel for each.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ImagePickerCallback.PickListener, ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener, IndexChangeListener, ImageSelectListener, EditorHost, OnImageReadyListener {
    public ImageLayer activeTextPanel;
    public FragmentManager fragmentManager;
    public ImageSticker activeCropPanel;
    public EditorView editorView;
    public ImageLayer2 activeFilterPanel;
    public RecyclerView recyclerView;
    /**
     * Overwritten on every selection with the selected layer's angle.
     */
    public float lastRotation;
    public ShapeView shapeView;
    public LayoutTemplate currentCategory;
    public FrameLayout bottomContainer;
    public StickerItem selectedItem;
    public EditorGestureFrameLayout gestureLayout;
    public ImageRequestHolder editorModel;
    public EditorAssistant editorAssistant;
    public CropOverlay cropController;
    public SplicingCoverLayer brushTool;
    public ImageOverlay blurTool;
    public ImageButton redoButton;
    public EffectOverlay effectPanel;
    public AppCompatImageView applyButton;
    public CollageLayer activeOverlay;
    public CurveView curveView;
    public ProcessingService processingService;
    public int offsetL;
    public DetailPopup decorationState;
    public EditorScrollView scrollView;
    public CategoryMainFragment categoryFragment;
    public EditorOperateFragment activeDialog;
    /**
     * Its size is passed to the operate panels as "layoutSize".
     */
    public ArrayList<Uri> imageUris;
    public int imageCount;
    public FrameLayout containerLayout;
    public PosterCoverFragment adjustFragment;
    public OperateFragment collageFragment;
    public SplicingCoverFragment curveFragment2;
    public OperateFragment2 filterPanel;
    public int currentIndex;
    public Toolbar toolbar;
    public Fragment currentFragment2;
    /**
     * While true, long presses start no drag preview.
     */
    public boolean isBusy = false;
    public boolean isEditing = false;
    public boolean hasPendingSave = false;
    public boolean isSaving = false;
    public String outputFormat = "JPEG";
    public boolean hasTouched = false;
    /**
     * Set on every long press that starts a drag preview, from the layer bounds and the touch
     * position.
     */
    public float touchOffsetY = 0.0F;
    /**
     * When set, selections in all three listeners open no operate panel; only deselection closes
     * one.
     */
    public boolean flagC = false;
    public boolean isInitialized = false;
    public boolean flagH = false;
    public boolean applyTopMargin = false;
    /**
     * Checked only by the image layer listener; it behaves like flagC there.
     */
    public boolean flagJ = false;
    public boolean isExiting = false;
    public SelectionListener stickerListener3 = new SelectionListener() {
        @Override
        public void onLayerSelected(ImageLayer panel, boolean hasActivePanel) {
            selectedItem = null;
            activeTextPanel = panel;
            panel.strokeColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder);
            panel.invalidateEditor();
            lastRotation = activeTextPanel.degree;

            // With neither flagC nor flagJ set, a selection opens or reuses the operate panel. In
            // either mode, the only panel change here is closing the panel on deselection.
            if (!flagC && !flagJ) {
                if (hasActivePanel) {
                    if (categoryFragment != null) {
                        categoryFragment.resetSelection();
                    }
                    PhotoEditorActivity.releaseTools(PhotoEditorActivity.this);
                    // Only one EditorOperateFragment is kept. A repeat selection reuses it and
                    // makes it the current fragment instead of building another.
                    if (activeDialog == null) {
                        activeDialog = new EditorOperateFragment();
                        showEditorFragment(activeDialog);
                    } else {
                        currentFragment2 = activeDialog;
                    }
                    if (activeOverlay != null && activeOverlay.swapMode) {
                        if (processingService != null && activeOverlay.swapSelected(processingService.bitmapCache)) {
                            applyButton.setVisibility(View.VISIBLE);
                        }
                    }
                    applyButton.setVisibility(View.GONE);
                } else if (activeDialog != null) {
                    showFragment2(activeDialog);
                    if (activeOverlay != null) {
                        activeOverlay.clearSelection();
                    }
                    // Dropping the reference means the next selection builds a new operate panel.
                    activeDialog = null;
                }
            } else {
                if (!hasActivePanel && activeDialog != null) {
                    showFragment2(activeDialog);
                    if (activeOverlay != null) {
                        activeOverlay.clearSelection();
                    }
                    activeDialog = null;
                }

                // In flagJ mode a new selection only clears the overlay's selection; no panel is
                // opened.
                if (flagJ && hasActivePanel && activeOverlay != null) {
                    activeOverlay.clearSelection();
                }
            }
        }

        @Override
        public void onLayerLongPress(MotionEvent e) {
            float x = e.getRawX();
            float y = e.getRawY();
            hasTouched = true;
            // Only one drag preview at a time. A long press is ignored while a ShapeView exists,
            // while isBusy is set, or when no layer is selected.
            if (activeTextPanel != null && shapeView == null && !isBusy) {
                RectF bounds = activeTextPanel.viewBounds;
                if (editorView != null) {
                    // delta is the distance from the touch point up to the layer's bottom edge, in
                    // the editor's local coordinates. Example: bounds top 100, bottom 300 (height
                    // 200). A touch at local y 150 gives delta 150, which is over half, so
                    // touchOffsetY = editorTop + offsetL + 50. A touch at y 250 gives delta 50, so
                    // touchOffsetY = editorTop + offsetL + 50 as well.
                    float delta = bounds.bottom - e.getY();
                    if (delta > bounds.height() / 2.0f) {
                        touchOffsetY = editorView.getTop() + offsetL + delta - bounds.height() / 2.0f;
                    } else {
                        touchOffsetY = editorView.getTop() + offsetL + delta;
                    }
                    // Raw minus local y gives the view's screen origin, and adding bounds.top
                    // moves to the layer's top in screen coordinates. Example: rawY 500 and getY
                    // 150 give origin 350. With bounds.top 100 the top is 450, and a height of 200
                    // puts centerY at 550.
                    float top = y - e.getY() + bounds.top;
                    float centerY = top + bounds.height() / 2.0f;
                    float left = x - e.getX() + bounds.left;
                    float centerX = left + bounds.width() / 2.0f;
                    shapeView = new ShapeView(PhotoEditorActivity.this, bounds, centerX, centerY, offsetL, 1.0F);
                    shapeView.setBitmap(activeTextPanel.loadedImage.bitmap);
                    shapeView.initLayout();
                    shapeView.show();
                }
            }
        }
    };
    public TextListener textListener = new TextListener() {
        @Override
        public void onLayerDeselected() {
            if (collageFragment != null) {
                PhotoEditorActivity.this.showFragment2(collageFragment);
                if (cropController != null) {
                    cropController.clearSelection();
                }
                collageFragment = null;
            }
        }

        @Override
        public void onLayerSelected(ImageSticker panel, boolean hasActivePanel) {
            // The poster cover panel is removed and the tools hidden before the selected sticker
            // takes over.
            if (adjustFragment != null) {
                setToolsVisible(false);
                removeFragment(adjustFragment);
                adjustFragment = null;
            }
            activeCropPanel = panel;
            activeCropPanel.strokeColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder);
            activeCropPanel.invalidateHost();
            lastRotation = activeCropPanel.rotation;

            if (flagC) {
                if (!hasActivePanel && collageFragment != null) {
                    PhotoEditorActivity.this.showFragment2(collageFragment);
                    if (cropController != null) {
                        cropController.clearSelection();
                    }
                    collageFragment = null;
                }

                if (hasActivePanel && cropController != null) {
                    cropController.clearSelection();
                }
            } else {
                if (categoryFragment != null) {
                    categoryFragment.resetSelection();
                }

                if (hasActivePanel) {
                    // A filter or tune fragment is removed and currentFragment2 cleared before the
                    // collage operate panel is shown.
                    if (currentFragment2 instanceof FilterEditorFragment || currentFragment2 instanceof TuneFragment) {
                        PhotoEditorActivity.this.removeFragment(currentFragment2);
                        currentFragment2 = null;
                    }

                    if (collageFragment == null) {
                        collageFragment = new OperateFragment();
                        // The "layoutSize" argument is set only when image URIs exist; otherwise
                        // the fragment gets no arguments.
                        if (imageUris != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("layoutSize", imageUris.size());
                            collageFragment.setArguments(bundle);
                        }
                        // flagH is reset each time a fresh operate panel is created.
                        flagH = false;
                        showEditorFragment(collageFragment);
                    } else {
                        currentFragment2 = collageFragment;
                    }

                    if (cropController != null && cropController.active && cropController.checkReady(PhotoEditorActivity.this)) {
                        applyButton.setVisibility(View.VISIBLE);
                    }
                    applyButton.setVisibility(View.GONE);
                } else if (collageFragment != null) {
                    PhotoEditorActivity.this.showFragment2(collageFragment);
                    if (cropController != null) {
                        cropController.clearSelection();
                    }
                    collageFragment = null;
                }
            }
        }

        @Override
        public void onLayerLongPress(MotionEvent e) {
            float x = e.getRawX();
            float y = e.getRawY();
            hasTouched = true;
            if (activeCropPanel != null && shapeView == null && !isBusy) {
                RectF bounds = activeCropPanel.frameBounds;
                if (editorView != null) {
                    float delta = bounds.bottom - e.getY();
                    if (delta > bounds.height() / 2.0f) {
                        touchOffsetY = editorView.getTop() + offsetL + delta - bounds.height() / 2.0f;
                    } else {
                        touchOffsetY = editorView.getTop() + offsetL + delta;
                    }
                    float top = y - e.getY() + bounds.top;
                    float centerY = top + bounds.height() / 2.0f;
                    float left = x - e.getX() + bounds.left;
                    float centerX = left + bounds.width() / 2.0f;
                    shapeView = new ShapeView(PhotoEditorActivity.this, bounds, centerX, centerY, offsetL, 1.0F);
                    shapeView.setBitmap(activeCropPanel.currentSource.bitmap);
                    shapeView.initLayout();
                    shapeView.show();
                }
            }
        }
    };
    public MaskListener maskListener = new MaskListener() {
        @Override
        public void onLayerDeselected() {
            if (filterPanel != null) {
                // Scrolling is re-enabled whenever the mask operate panel closes.
                scrollView.setCanScroll(true);
                showFragment2(filterPanel);
                if (blurTool != null) {
                    blurTool.clearSelection();
                }
                filterPanel = null;
            }
        }

        @Override
        public void onLayerSelected(ImageLayer2 panel, boolean hasActivePanel) {
            selectedItem = null;
            // The splicing cover panel is removed and the tools hidden before the selected layer
            // takes over.
            if (curveFragment2 != null) {
                setToolsVisible(false);
                removeFragment(curveFragment2);
                curveFragment2 = null;
            }
            activeFilterPanel = panel;
            activeFilterPanel.borderColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder);
            activeFilterPanel.notifyEditor();
            lastRotation = activeFilterPanel.degree;

            if (flagC) {
                scrollView.setCanScroll(true);
                if (!hasActivePanel && filterPanel != null) {
                    PhotoEditorActivity.this.showFragment2(filterPanel);
                    if (blurTool != null) {
                        blurTool.clearSelection();
                    }
                    filterPanel = null;
                }

                if (hasActivePanel && blurTool != null) {
                    blurTool.clearSelection();
                }
            } else {
                if (categoryFragment != null) {
                    categoryFragment.resetSelection();
                }
                if (hasActivePanel) {
                    if (currentFragment2 instanceof FilterEditorFragment
                            || currentFragment2 instanceof TuneFragment
                            || currentFragment2 instanceof StickerFragment
                            || currentFragment2 instanceof TextEditorFragment) {
                        PhotoEditorActivity.this.removeFragment(currentFragment2);
                        currentFragment2 = null;
                    }
                    if (filterPanel == null) {
                        filterPanel = new OperateFragment2();
                        if (imageUris != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("layoutSize", imageUris.size());
                            // currentCategory is dereferenced here, so it must be set whenever
                            // imageUris is non-null.
                            bundle.putBoolean("isUseTemplates", currentCategory.useTemplate);
                            filterPanel.setArguments(bundle);
                        }
                        flagH = false;
                        // Template layers lock the scroll view while their operate panel is open.
                        // Closing the panel turns scrolling back on.
                        if (panel.useTemplate) {
                            scrollView.setCanScroll(false);
                        }
                        showEditorFragment(filterPanel);
                    } else {
                        currentFragment2 = filterPanel;
                    }
                    if (blurTool != null && blurTool.active && blurTool.checkReady(PhotoEditorActivity.this)) {
                        applyButton.setVisibility(View.VISIBLE);
                    }
                    applyButton.setVisibility(View.GONE);
                } else if (filterPanel != null) {
                    scrollView.setCanScroll(true);
                    showFragment2(filterPanel);
                    if (blurTool != null) {
                        blurTool.clearSelection();
                    }
                    filterPanel = null;
                }
            }
        }

        @Override
        public void onLayerLongPress(MotionEvent e) {
            float x = e.getRawX();
            float y = e.getRawY();
            hasTouched = true;
            // Scrolling is turned off as soon as the long press arrives. onRelease below turns it
            // back on when the drag preview is let go.
            scrollView.setCanScroll(false);
            if (activeFilterPanel != null && shapeView == null && !isBusy) {
                RectF bounds = activeFilterPanel.clipBounds;
                if (editorView != null) {
                    // Outside templates the drag preview is shown at half size around the layer's center.
                    if (!activeFilterPanel.useTemplate) {
                        RectF scaledBounds = new RectF();
                        Matrix scaleMatrix = new Matrix();
                        // Scaling by 0.5 about the center keeps the center fixed. Example: bounds
                        // (0,0,200,100) map to (50,25,150,75).
                        scaleMatrix.setScale(0.5f, 0.5f, bounds.centerX(), bounds.centerY());
                        scaleMatrix.mapRect(scaledBounds, bounds);
                        bounds = scaledBounds;
                    }
                    // Unlike the other long-press handlers, the preview here is centered on the
                    // raw touch point, not on the layer's computed screen center.
                    shapeView = new ShapeView(PhotoEditorActivity.this, bounds, x, y, offsetL, 1.0F);
                    shapeView.setBitmap(activeFilterPanel.currentSource.bitmap);
                    shapeView.setShapeViewListener(new ShapeView.ShapeCallback() {
                        @Override
                        public void onRelease() {
                            scrollView.setCanScroll(true);
                            if (shapeView != null && shapeView.isShown()) {
                                shapeView.dismiss();
                            }
                        }
                    });
                    shapeView.initLayout();
                    shapeView.show();
                }
            }
        }

        @Override
        public void onRatioChanged(float ratio, float height, List<ImageLayer2> list) {
            if (editorView != null) {
                // The value passed is ratio divided by height. Example: ratio 3 and height 4 give
                // 0.75.
                editorView.setRadio(ratio * 1.0F / height);
            }

            if (effectPanel != null && blurTool != null) {
                // The effect panel keeps a snapshot of the blur tool's current border highlight.
                effectPanel.savedValue = blurTool.getBorderHighlight();
            }
            if (brushTool != null) {
                // The list is assigned by reference, so later changes to it are seen by brushTool.
                brushTool.elements = list;
            }
        }
    };
    public SplicingCoverLayer.EditCallback shapeListener2 = new SplicingCoverLayer.EditCallback() {

    };
}

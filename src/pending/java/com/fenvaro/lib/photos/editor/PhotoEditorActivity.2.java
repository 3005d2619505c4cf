package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.ImageFilterCutout;
import callback.CategoryListener;
import callback.DataListener;
import app.editor.EditorActions;
import app.editor.EditorCallback;
import app.editor.EditorCallback4;
import app.editor.EditorHost;
import callback.EditorResultListener;
import callback.EditorStateListener;
import app.editor.ImageSelectListener;
import app.editor.LayoutSelectListener;
import callback.StickerSelectListener;
import dialog.DialogCallback;
import effect.EffectGroup;
import effect.EffectItem;
import app.editor.sticker.CutoutView2;
import app.editor.sticker.DrawableElement;
import element.FrameElement;
import app.editor.sticker.ImageLayer;
import app.editor.sticker.ScaleAnimatorListener;
import app.editor.sticker.ScaleUpdateListener;
import app.editor.sticker.StickerItem;
import element.ToolPanel;
import image.ImageProcessor;
import image.ImageSource;
import app.editor.layer.CollageLayer;
import app.editor.layer.CutoutLayer;
import app.editor.layer.CutoutTool;
import layer.EffectLayer;
import layer.FrameLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.ImageStore;
import layer.LayerGroup;
import layer.MaskProcessor;
import app.editor.layer.PosterLayer;
import app.editor.layer.SingleImageView;
import layer.SplicingLayer;
import loader.OnImageReadyListener;
import math.MathUtils;
import page.LayoutPage;
import app.editor.ui2.BrushFragment;
import panel.CategoryFragment;
import app.editor.ui2.CropFragment;
import panel.DetailFragment;
import panel.FilterFragment;
import panel.OperateFragment;
import app.editor.ui2.PosterCoverFragment;
import app.editor.ui2.SaveFragment;
import app.editor.ui2.SplicingCoverFragment;
import app.editor.ui2.TextEditorFragment;
import picker.CutoutEditor;
import picker.ImagePickerHost;
import picker.ImageSourceListener;
import poster.PosterLayout;
import render.EditorFrameView;
import render.FilterResult;
import template.LayoutTemplate;
import util.DimensionUtils;
import util.PageList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        ImageSourceListener.Callback, ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener,
        EditorResultListener, ImageSelectListener, EditorHost, OnImageReadyListener {

    public FrameLayout bgFrameLayout;
    public CutoutTool activeEditor;
    public String imagePath;
    public AppCompatImageView cancelIcon;
    public ImageLayer imageLayer;
    public FragmentManager fragmentManager;
    public PageList<LayoutPage> layoutPages;
    public EditorView editorView;
    public PageList<EffectGroup> effectGroups;
    public RecyclerView recyclerView;
    public PageList<PosterLayout> posterLayouts;
    public ProgressBar progressBar;
    public PageList<LayoutTemplate> layoutTemplates;
    public FrameLayout editorContainer;
    public LayoutTemplate currentCategory;
    public FrameLayout overlayContainer;
    public FrameLayer frameLayer;
    public StickerItem selectedItem;
    public EditorGestureFrameLayout gestureLayout;
    public EffectLayer effectLayer;
    public ImageSource bitmapSource;
    public FrameElement frameElement;
    public ImageProcessor imageProcessor;
    public EditorFrameView frameView;
    public PosterLayer posterLayer;
    public FreeSplicingLayer splicingLayer;
    public DialogCallback currentDialog;
    public ImageButton redoButton;
    public SplicingLayer backgroundLayer;
    public AppCompatImageView applyButton;
    public CollageLayer activeOverlay;
    public int imageWidth;
    public SingleImageView cropTool;
    public String savePath;
    public CropControllerView cropView;
    public CutoutLayer drawController;
    public EditorStateListener stateCallback;
    public CategoryFragment categoryFragment;
    public Handler uiHandler;
    public DetailFragment detailFragment;
    public EditText textInput;
    public AppCompatImageView previewImage;
    public AppCompatTextView titleView;
    public LinearLayout bottomBar;
    public ConstraintLayout constraintRoot;
    public EditorScrollView scrollView;
    public TextEditorFragment bottomSheet;
    public OperateFragment operateFragment;
    public InputMethodManager inputMethodManager;
    public boolean isLoading;
    public DrawableElement drawItem;
    public boolean canProcess;
    public BrushFragment brushFragment;
    public CropFragment cropFragment;
    public ArrayList<Uri> imageUris;
    public FilterFragment filterFragment;
    public FrameLayout bottomContainer;
    public int imageHeight;
    public FrameLayout panelContainer;
    public SharedPreferences preferences;
    public FrameLayout extraContainer;
    public PosterCoverFragment adjustFragment;
    public SplicingCoverFragment splicingFragment;
    public ConstraintLayout rootLayout;
    public SaveFragment saveFragment;
    public int currentPosition;
    public Toolbar toolbar;
    public Fragment currentFragment;
    public CropMode editMode = CropMode.None;
    public boolean isSaving = false;
    public boolean hasPendingSave = false;
    public boolean isEditing = false;
    public boolean isAttached = false;
    public boolean applyTopMargin = false;
    public boolean fullscreenMode = false;
    public boolean hasUnsavedChanges = false;
    public int maxSize = 1920;
    public String outputFormat = "JPEG";
    public int saveImageQuality = 100;
    public boolean colorFilterEnabled = false;
    public boolean layoutChanged = false;
    public int layoutSelectPosition = 0;
    public int activeLayerIndex = 0;
    public int exportBitmapCount = 0;
    public boolean autoSaveEnabled = true;
    public boolean filterApplied = false;
    public boolean cropEnabled = false;
    public boolean cropReadOnly = false;
    public boolean textEditing = false;
    public long lastTapTime = 0L;
    public boolean matrixPending = false;
    public boolean touchSkipped = false;
    public boolean isBlocking = false;
    public boolean cropLocked = false;
    public int cropRatioIndex = 0;
    public boolean saveInProgress = false;
    public int selectedFrameIndex = 0;
    public boolean skipPopAnimation = false;
    public int previewWidth = 0;
    public int previewHeight = 0;
    public int saveImageSize = 1080;
    public boolean imageAvailable = true;
    public boolean networkAvailable = true;
    public boolean compareEnabled = true;
    public boolean historyChanged = false;

    public ImageStore touchListener = new ImageStore() {
        @Override
        public void onTouch(MotionEvent event, DrawableElement element, boolean fromTouch) {
            // Java binds && tighter than ||, so the selection clears in two cases. One is when the
            // touched element is the selected sticker in Single mode and its state is not 8. The
            // other is whenever the element is a ToolPanel, in any mode.
            if (element != null && editMode == CropMode.Single && element == selectedItem && ((StickerItem) element).state != 8 || element != null && element instanceof ToolPanel) {
                selectedItem = null;
            }
            // While the text editor sheet is open, the next selection gets no pop animation.
            if (textEditing && bottomSheet != null) {
                skipPopAnimation = true;
            }
            if (element instanceof StickerItem) {
                StickerItem layerData = (StickerItem) element;
                if (editMode == CropMode.Splicing) {
                    // Scrolling is disabled only when a guide, center cross, rotate handle or
                    // touch origin is active and the state is 8; every other combination leaves
                    // the scroll view scrollable.
                    if (layerData.showCenterCross || layerData.rotateHandlePressed || fromTouch || layerData.showGuides) {
                        if (layerData.state == 8) {
                            scrollView.setCanScroll(false);
                        } else {
                            scrollView.setCanScroll(true);
                        }
                    } else if (!layerData.showCenterCross && !layerData.rotateHandlePressed && layerData.state == 8 && !fromTouch) {
                        scrollView.setCanScroll(true);
                    } else {
                        scrollView.setCanScroll(true);
                    }
                    // Action 1 is ACTION_UP, so scrolling is always re-enabled when the finger
                    // lifts, whatever the branches above decided.
                    if (event.getAction() == 1) {
                        scrollView.setCanScroll(true);
                    }
                    autoScroll(event);
                }
            }
            if (element != null) {
                // This cast requires every non-null element delivered to this listener to be a
                // StickerItem; any other DrawableElement type throws ClassCastException here.
                StickerItem layerData = (StickerItem) element;
                if (layerData.state == 8 && event.getAction() == 1) {
                    int layerId = layerData.defaultLayerId;
                    if (layerId == 1 || layerId == 2) {
                        // Re-tapping the already selected sticker, or releasing while a guide or
                        // handle is active, neither reselects nor animates.
                        if (layerData != selectedItem && !layerData.showGuides && !layerData.showCenterCross && !layerData.rotateHandlePressed) {
                            selectedItem = layerData;
                            // The animating guard keeps a second pop from starting while one is
                            // still running on the same sticker.
                            if (!skipPopAnimation && !layerData.animating) {
                                // Keyframes run up one step and back to the start value over 300
                                // ms. The overshoot interpolator pushes past the keyframes before
                                // settling, giving a bounce.
                                layerData.animator = ValueAnimator.ofInt(10, 11, 10);
                                layerData.animator.setDuration(300L);
                                layerData.animator.setInterpolator(new OvershootInterpolator());
                                layerData.animator.addUpdateListener(new ScaleUpdateListener(layerData));
                                layerData.animator.addListener(new ScaleAnimatorListener(layerData));
                                layerData.animator.start();
                            }
                            // The skip flag suppresses exactly one pop and is cleared only when a
                            // different sticker becomes selected; re-tapping the current selection
                            // leaves it set.
                            skipPopAnimation = false;
                        }
                    }
                }
            }
        }
    };
    public LayoutSelectListener stateListener = new LayoutSelectListener() {
    };
    public DataListener dataListener = new DataListener() {
    };

    public StickerSelectListener stickerListener2 = new StickerSelectListener() {
        @Override
        public void onStickerSelected(String s, int i) {
            EffectLayer layer = effectLayer;
            EffectItem effect;
            if (layer != null) {
                // Each callback sets color mode and opacityMode together, so the sticker, opacity
                // and color modes stay mutually exclusive on the layer.
                layer.setColorMode(false);
                effectLayer.opacityMode = false;
                effectLayer.selectedName = s;
                effectLayer.selectedPosition = i;
                effect = effectLayer.createEffect(s);
            } else {
                effect = null;
            }
            // A null effect layer or a null effect means nothing is forwarded.
            if (effect != null) {
                setOutputListener(effect);
            }
        }

        @Override
        public void onOpacityChanged(int i) {
            EffectLayer layer = effectLayer;
            if (layer != null) {
                String path = layer.sourcePath;
                layer.setColorMode(false);
                effectLayer.opacityMode = true;
                effectLayer.opacity = i;
                EffectItem effect;
                // Without a source path the effect is built from the first picked image, so
                // imageUris must be non-empty here.
                if (TextUtils.isEmpty(path)) {
                    effect = effectLayer.createEffectFromUri(imageUris.get(0));
                } else {
                    effect = effectLayer.createEffect(effectLayer.sourcePath);
                }
                setOutputListener(effect);
            }
        }

        @Override
        public void onColorChanged(int i, int i1) {
            EffectLayer layer = effectLayer;
            if (layer != null) {
                layer.setColorMode(true);
                effectLayer.opacityMode = false;
                effectLayer.color = i;
                effectLayer.refresh();
                effectLayer.useDefaultColor = false;
                effectLayer.colorPosition = i1;
            }
        }
    };

    public CategoryListener categoryListener2 = new CategoryListener() {
        @Override
        public void onClose(boolean flag) {
            FragmentManager manager = fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            if (adjustFragment != null) {
                // Enter animation 0 means none; only the exit animation plays as the panel leaves.
                transaction.setCustomAnimations(0, videoeditor.trimmer.videoeffects.glitch.R.anim.editor_anim_category_float_exit);
                transaction.remove(adjustFragment);
                // Nulling the field makes a repeated close a no-op; the transaction is committed
                // only when there was a fragment to remove.
                adjustFragment = null;
                transaction.commit();
            }
        }

        @Override
        public void onPosterSelected(PosterLayout poster, String s, int i) {
            if (posterLayer != null) {
                layoutSelectPosition = i;
                int width = poster.width;
                int height = poster.height;
                EditorView view = editorView;
                if (view != null) {
                    // Float division; for example, 1080 by 1920 gives 0.5625. A zero height gives
                    // Infinity or NaN.
                    view.setRadio(width * 1.0F / height);
                }
                posterLayer.applyPoster(poster);
                PhotoEditorActivity.startMaskTool(PhotoEditorActivity.this, s, width, height, poster);
            }
        }
    };
    public MaskProcessor.Callback maskCallback = new MaskProcessor.Callback() {
    };

    public EditorCallback4 layoutListener = new EditorCallback4() {
        @Override
        public void onClose(boolean flag) {
            FragmentManager manager = fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            if (splicingFragment != null) {
                transaction.setCustomAnimations(0, videoeditor.trimmer.videoeffects.glitch.R.anim.editor_anim_category_float_exit);
                transaction.remove(splicingFragment);
                splicingFragment = null;
                transaction.commit();
            }
        }

        @Override
        public void onLayoutSelected(LayoutTemplate layout, String s, int i, boolean flag) {
            FreeSplicingLayer freeLayer = splicingLayer;
            // Selections arriving while the splicing layer is busy are dropped entirely, including
            // the position and category updates.
            if (freeLayer != null && !freeLayer.busy) {
                layoutChanged = true;
                if (flag) {
                    scrollView.setScrollY(0);
                }
                layoutSelectPosition = i;
                currentCategory = layout;
                int width = layout.width;
                int height = layout.height;
                EditorView view = editorView;
                // The aspect ratio is pushed to the view only for fixed-ratio layouts; free
                // layouts keep the current one.
                if (view != null && layout.ratioFixed) {
                    view.setRadio(width * 1.0F / height);
                }
                splicingLayer.applyTemplate(layout, true);
                SplicingLayer background = backgroundLayer;
                if (background != null) {
                    String layoutName = layout.layoutFile;
                    background.showBorder = layout.ratioFixed;
                    // Read after applyTemplate, so the background picks up the matrix of the newly
                    // applied template.
                    background.savedMatrix = splicingLayer.getMatrix();
                    FreeSplicingLayer splicing = splicingLayer;
                    RectF bounds = splicing.bounds;
                    float scaleRatio;
                    if (bounds != null && splicing.template != null) {
                        // This converts the template scale into on-screen units. For example,
                        // bounds 540 wide over a template 1080 wide at scale 1.0 gives 0.5.
                        // Without bounds or a template, the raw scale is used.
                        float factor = bounds.width() / splicing.template.width;
                        scaleRatio = splicing.scale * factor;
                    } else {
                        scaleRatio = splicing.scale;
                    }
                    backgroundLayer.scaleRatio = scaleRatio;
                    // A non-empty layout file selects an image background loaded from the splicing
                    // asset folder; otherwise the layout's solid color is used.
                    if (!TextUtils.isEmpty(layoutName)) {
                        SplicingLayer splicingBackground = backgroundLayer;
                        splicingBackground.colorMode = false;
                        String fullPath = new StringBuilder("editor_splicing/layouts2/").append(layout.layoutFile).toString();
                        splicingBackground.layoutPath = fullPath;
                        if (!TextUtils.isEmpty(fullPath)) {
                            splicingBackground.layoutBitmap = DimensionUtils.loadBitmap(splicingBackground.layoutContext, fullPath);
                        }
                        splicingBackground.refresh();
                    } else {
                        SplicingLayer splicingBackground = backgroundLayer;
                        splicingBackground.colorMode = true;
                        String colorHex = layout.color;
                        splicingBackground.imageEnabled = false;
                        // layout.color must be a string Color.parseColor accepts, such as
                        // "#RRGGBB", or this throws IllegalArgumentException.
                        splicingBackground.color = Color.parseColor(colorHex);
                        splicingBackground.refresh();
                    }
                }
                PhotoEditorActivity.startTextTool(PhotoEditorActivity.this, s, width, height, layout);
            }
        }
    };

    public EditorActions cutoutListener = new EditorActions() {
        @Override
        public void onCutoutStart(int i, int i2) {
            EditorGestureFrameLayout editorGestureFrameLayout = gestureLayout;
            // Any gesture in progress is ended, and gestures are blocked while the cutout brush is
            // active.
            if (editorGestureFrameLayout.operating) {
                editorGestureFrameLayout.reset();
                gestureLayout.setCanOperate(false);
            }
            LayerGroup group = drawController;
            // The first call builds the cutout layer and its single view. Later calls only switch
            // the draw mode of the selected view.
            if (group == null) {
                SingleImageView imageView = cropTool;
                // Without a crop tool nothing is created and cropEnabled stays false, yet the bars
                // and apply button below are still hidden.
                if (imageView != null) {
                    imageView.resetOperate(true);
                    drawController = new CutoutLayer(PhotoEditorActivity.this, bitmapSource);
                    CutoutLayer cutoutLayer = drawController;
                    Bitmap bitmap = cropTool.sourceBitmap;
                    boolean hasCollage = activeOverlay != null;
                    int editorWidth = editorView.getEditorWidth();
                    int editorHeight = editorView.getEditorHeight();
                    CutoutView2 cutoutView = new CutoutView2(cutoutLayer);
                    cutoutView.viewWidth = editorWidth;
                    cutoutView.viewHeight = editorHeight;
                    // Content size is editor size times the view's scale factors. For example, a
                    // 1000 by 800 editor at scale 1.0 gives 1000 by 800, centered at 500, 400.
                    float contentWidth = editorWidth * cutoutView.widthScale;
                    cutoutView.contentWidth = contentWidth;
                    float contentHeight = editorHeight * cutoutView.heightScale;
                    cutoutView.contentHeight = contentHeight;
                    cutoutView.drawWidth = contentWidth;
                    cutoutView.drawHeight = contentHeight;
                    cutoutView.contentRect.set(0.0F, 0.0F, contentWidth, contentHeight);
                    cutoutView.offsetX = 0.0F;
                    cutoutView.offsetY = 0.0F;
                    cutoutView.centerX = cutoutView.contentWidth / 2.0F;
                    cutoutView.centerY = cutoutView.contentHeight / 2.0F;
                    cutoutView.selectable = true;
                    cutoutView.locked = false;
                    cutoutView.editable = true;
                    cutoutView.setFlipped(false);
                    cutoutView.maskApplied = false;
                    cutoutView.rotatable = false;
                    cutoutView.scalable = false;
                    cutoutView.hasCollage = hasCollage;
                    cutoutLayer.initElement(cutoutView);
                    cutoutView.bitmap = bitmap;
                    if (bitmap != null) {
                        // The bitmap rect spans the view size, not the bitmap's pixel size, and
                        // stays unset when there is no bitmap.
                        cutoutView.bitmapRect = new RectF(0.0F, 0.0F, cutoutView.viewWidth, cutoutView.viewHeight);
                    }
                    cutoutLayer.cutoutViews.add(cutoutView);
                    frameView.register(drawController);
                    LayerGroup cutoutGroup = drawController;
                    DialogCallback dialog = currentDialog;
                    for (Iterator<?> iterator = cutoutGroup.elements.iterator(); iterator.hasNext(); ) {
                        CutoutView2 element = (CutoutView2) iterator.next();
                        new WeakReference<>(dialog);
                    }
                    drawController.setTouchListener(touchListener);
                    CutoutView2 selected = (CutoutView2) drawController.selectedElement;
                    if (selected != null) {
                        // The crop tool's display bounds and matrix are copied so the brush
                        // strokes line up with the image as shown.
                        RectF bounds = cropTool.displayBounds;
                        selected.imageBounds.set(bounds);
                        selected.boundsValid = cropTool.hasDisplayBounds;
                        int currentMode = selected.drawMode;
                        // leaving the shape mode drops the pending shape path
                        if (currentMode == 2 && i2 != currentMode) {
                            selected.resetPath();
                        }
                        selected.drawMode = i2;
                        selected.cutoutListener = colorSeekListener;
                        Matrix matrix = cropTool.displayMatrix;
                        selected.imageMatrix.set(matrix);
                        selected.redraw();
                    }
                    cropEnabled = true;
                }
            } else {
                CutoutView2 selected = (CutoutView2) group.selectedElement;
                if (selected != null) {
                    int currentMode = selected.drawMode;
                    if (currentMode == 2 && i2 != currentMode) {
                        selected.resetPath();
                    }
                    selected.drawMode = i2;
                }
            }
            // Runs on every call, including plain mode switches on an existing cutout layer.
            setIndicatorBarsHidden(true);
            applyButton.setVisibility(View.GONE);
        }

        @Override
        public void onCutoutOffset(int i) {
            CutoutTool tool = activeEditor;
            if (tool != null) {
                String s = tool.sourceUri;
                tool.eraseMode = false;
                tool.overlayAlpha = i;
                tool.overlayVisible = true;
                CutoutEditor cutoutEditor;
                // Same fallback as for opacity: with no source URI the first picked image is used,
                // so imageUris must be non-empty.
                if (TextUtils.isEmpty(s)) {
                    Uri imageUri = imageUris.get(0);
                    cutoutEditor = activeEditor.loadCutout(imageUri);
                } else {
                    cutoutEditor = activeEditor.loadImage(s);
                }
                setOutputListener(cutoutEditor);
            }
        }

        @Override
        public void onCutoutMode(int i2) {
            LayerGroup group = drawController;
            if (group != null) {
                CutoutView2 selected = (CutoutView2) group.selectedElement;
                if (selected != null) {
                    int currentMode = selected.drawMode;
                    if (currentMode == 2 && i2 != currentMode) {
                        selected.resetPath();
                    }
                    selected.drawMode = i2;
                }
            }
        }

        @Override
        public void onCutoutStroke(int i, boolean flag) {
            LayerGroup group = drawController;
            if (group != null) {
                CutoutView2 selected = (CutoutView2) group.selectedElement;
                if (selected != null) {
                    selected.eraser = flag;
                    selected.strokeSize = i;
                    // The size arrives in dp and is converted to pixels. The inner stroke is 60
                    // percent, truncated; for example, 20 dp at density 2.0 gives 40 px and 24 px.
                    float strokeWidth = selected.strokeWidth = DimensionUtils.dpToPx(selected.owner.context, i);
                    selected.innerStrokeWidth = (int) (0.6F * strokeWidth);
                    selected.strokePaint.setStrokeWidth(strokeWidth);
                    selected.eraserPaint.setStrokeWidth(selected.strokeWidth);
                    selected.outlinePaint.setStrokeWidth(selected.strokeWidth);
                    selected.redraw();
                }
            }
        }

        @Override
        public void onCutoutFilter(ImageFilterCutout.CutoutParams params, boolean flag) {
            LayerGroup group = drawController;
            // A null params object is ignored, leaving the cutout untouched.
            if (group != null && params != null) {
                CutoutView2 selected = (CutoutView2) group.selectedElement;
                if (selected != null) {
                    selected.previewEnabled = flag;
                    if (!flag) {
                        selected.redraw();
                    }
                    selected.maskApplied = true;
                    // The mask counts as applied and the state becomes 8 in both preview and
                    // non-preview cases.
                    selected.setState(8);
                    // In preview, the mask and color bitmaps feed a single cutout filter. Its
                    // result is disabled before being forwarded, and the params are kept on the
                    // view.
                    if (flag) {
                        gestureLayout.setCanOperate(true);
                        params.mode = 0;
                        params.maskBitmap = selected.renderMaskBitmap();
                        params.colorBitmap = selected.renderColorBitmap();
                        List<FilterResult> results = getFilterData()
                                .buildFilters(Collections.singletonList(new Pair<>(ImageFilterCutout.class, params)), false);
                        // buildFilters must return at least one result for the single pair passed
                        // in.
                        results.get(0).enabled = false;
                        setOutputListener(results.get(0));
                        selected.cutoutParams = params;
                    } else {
                        // Leaving preview ends any gesture and blocks further gestures.
                        gestureLayout.reset();
                        gestureLayout.setCanOperate(false);
                    }
                }
            }
        }

        @Override
        public void onCutoutPath(Path path, int i, String s) {
            LayerGroup group = drawController;
            if (group != null) {
                CutoutView2 selected = (CutoutView2) group.selectedElement;
                if (selected != null) {
                    // A new shape resets rotation, translation and index, and forces shape mode 2,
                    // discarding both the previous shape and the drawn path.
                    selected.shapeName = s;
                    selected.shapeRotation = 0.0F;
                    selected.shapeTranslateX = 0.0F;
                    selected.shapeTranslateY = 0.0F;
                    selected.shapeApplied = true;
                    selected.shapeIndex = 0;
                    selected.drawMode = 2;
                    selected.shapePath.reset();
                    selected.drawPath.reset();
                    // The bounds scale is recomputed only when the display rect has non-zero size
                    // and the bounds are valid. Otherwise the values from the previous shape stay
                    // in use.
                    if (selected.displayRect.width() != 0.0F && selected.displayRect.height() != 0.0F && selected.boundsValid) {
                        selected.boundsScaleX = selected.imageBounds.width() / selected.displayRect.width();
                        selected.boundsScaleY = selected.imageBounds.height() / selected.displayRect.height();
                    }
                    // These ratios are bitmap pixels per view unit; for example, a 2000 px wide
                    // bitmap in a 1000 wide view gives 2.0. The bitmap must be non-null, and a
                    // zero view size yields Infinity.
                    float scaleX = selected.bitmap.getWidth() * 1.0F / selected.viewWidth;
                    float scaleY = selected.bitmap.getHeight() * 1.0F / selected.viewHeight;
                    selected.bitmapScaleX = scaleX;
                    selected.bitmapScaleY = scaleY;
                    selected.shapePath.addPath(path);
                    selected.shapePath.computeBounds(selected.shapeBounds, true);
                    selected.clipPath.reset();
                    selected.clipPath.addPath(selected.shapePath);
                    float baseSize = selected.baseSize;
                    // For example, baseSize 100, layoutWidth 200, scaleX 2.0 and boundsScaleX 1.0
                    // give a shape width of 1.0.
                    selected.shapeWidth = baseSize / selected.layoutWidth * scaleX * selected.boundsScaleX;
                    selected.shapeHeight = baseSize / selected.layoutHeight * scaleY * selected.boundsScaleY;
                    // The division is done in int before widening, so odd widths lose the half
                    // pixel: 1001 gives 500.
                    float halfWidth = selected.bitmap.getWidth() / 2;
                    selected.shapeLeft = MathUtils.center(selected.shapeBounds.width() + selected.shapeBounds.left, selected.shapeWidth, 2.0F, halfWidth);
                    float halfHeight = selected.bitmap.getHeight() / 2;
                    selected.shapeTop = MathUtils.center(selected.shapeBounds.height() + selected.shapeBounds.top, selected.shapeHeight, 2.0F, halfHeight);
                    float centerX = selected.contentWidth / 2.0F;
                    selected.centerX = centerX;
                    float centerY = selected.contentHeight / 2.0F;
                    selected.centerY = centerY;
                    selected.lastCenterX = centerX;
                    selected.touchX = centerX;
                    selected.lastCenterY = centerY;
                    selected.touchY = centerY;
                    // The start and end points are captured only on the first shape, so later
                    // shapes keep the original pair.
                    if (selected.savedStartPoint == null) {
                        selected.savedStartPoint = selected.startPoint;
                        selected.savedEndPoint = selected.endPoint;
                    }
                    // The center is truncated to whole pixels for the move.
                    selected.moveTo((int) centerX, (int) centerY);
                    selected.redraw();
                }
            }
        }
    };
}

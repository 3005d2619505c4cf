package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Layout;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.FocusFilter;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Objects;

import torbelia.TorbeLia;
import element.CutoutElement;
import element.StickerElement;
import app.editor.sticker.TextLayerView;
import app.editor.layer.CanvasLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.CutoutTool;
import layer.EffectPanelLayer;
import layer.FocusAnimatorListener;
import layer.FocusUpdateListener;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.ImageOverlay;
import layer.OverlayLayer;
import app.editor.layer.PosterLayer;
import app.editor.layer.SingleImageView;
import app.editor.layer.SplicingCoverLayer;
import app.editor.layer.TextItem;
import layout.LayoutPage;
import listener.ActionListener;
import app.editor.BlurController;
import app.editor.EditCallback;
import listener.EditorActions;
import app.editor.EditorCallback;
import app.editor.EditorHost;
import listener.ImageFilterListener;
import app.editor.ImageSelectListener;
import listener.IndicatorBarListener;
import listener.SettingsListener;
import listener.TextStyleListener;
import listener.ToolOpenListener;
import app.editor.ValueListener;
import loader.OnImageReadyListener;
import model.EditorItem;
import model.ImageRequestHolder;
import paging.PageList;
import app.editor.ui2.BrushFragment;
import panel.CategoryFragment;
import app.editor.ui2.CropFragment;
import panel.DetailFragment;
import app.editor.ui2.EditorOperateFragment;
import app.editor.ui2.FreeBackgroundFragment;
import app.editor.ui2.LayoutsFragment;
import panel.OperateFragment;
import app.editor.ui2.PosterCoverFragment;
import app.editor.ui2.SaveFragment;
import app.editor.ui2.TextEditorFragment;
import picker.CutoutEditor;
import picker.ImagePickerCallbacks;
import picker.ImagePickerHost;
import poster.PosterLayout;
import source.ImageSource;
import source.ImageSourceInfo;
import splice.EffectSplicer;
import stroke.StrokePath;
import template.LayoutTemplate;

/**
 * The activity implements the editor, picker, layout and image callbacks itself, so it is handed
 * to those components directly as their listener and host. The listener fields below are anonymous
 * implementations that act on editorModel.currentItem.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ImagePickerCallbacks.Listener, ImagePickerHost, View.OnClickListener,
        View.OnLayoutChangeListener, SettingsListener, ImageSelectListener, EditorHost, OnImageReadyListener {
    public CutoutTool activeEditor;
    public String folderName;
    public String downloadTipTitle;
    public String savePath;
    public AppCompatImageView previewImage;
    public PageList<LayoutPage> layoutPages;
    public EditorView editorView;
    public PageList<EffectSplicer> splicerList;
    public StickerElement stickerElement;
    public PageList<PosterLayout> posterLayouts;
    public PageList<LayoutTemplate> templateList;
    public FrameLayout editorContainer;
    public LayoutTemplate currentTemplate;
    public FrameLayout bottomContainer;
    public CollageLayer collageLayer;
    public EditorGestureFrameLayout gestureLayout;
    public PosterLayer posterLayer;
    public ImageSource bitmapSource;
    public CutoutElement cutoutElement;
    public ImageSourceInfo sourceInfo;
    public FreeSplicingLayer freeSplicingLayer;
    public ImageRequestHolder editorModel;
    public FreeBackgroundLayer freeBackgroundLayer;
    public ImageOverlay imageOverlay;
    public EffectPanelLayer effectPanelLayer;
    public SplicingCoverLayer splicingCoverLayer;
    public AppCompatImageView applyButton;
    public OverlayLayer activeOverlay;
    public CurveView curveView;
    public SingleImageView cropTool;
    public BlurController dialogListener;
    public CropControllerView cropView;
    public ProcessingService processingService;
    public ImageView textPreview;
    public ActionListener actionListener;
    public ImageView overlayImage;
    public SaveFragment saveFragment;
    public Handler uiHandler;
    public FreeBackgroundFragment freeBackgroundFragment;
    public EditText textInput;
    public IndicatorSeekBar seekBar;
    public AppCompatTextView fxTextView;
    public LinearLayout toolLayout;
    public LinearLayout bottomBar;
    public ConstraintLayout contentLayout;
    public EditorScrollView scrollView;
    public EditorOperateFragment editorOperateFragment;
    public TextEditorFragment textEditorFragment;
    public InputMethodManager inputMethodManager;
    public boolean keyboardShown;
    public boolean textEditing;
    public CropFragment cropFragment;
    public DetailFragment detailFragment;
    public int keyboardHeight;
    public BrushFragment brushFragment;
    public OperateFragment operateFragment;
    public LayoutsFragment layoutsFragment;
    public AdView adView;
    public CategoryFragment categoryFragment;
    public PosterCoverFragment posterCoverFragment;
    public FrameLayout adContainer;
    public ConstraintLayout rootLayout;
    public Toolbar toolbar;
    public EditorCallback.EditorType editMode = EditorCallback.EditorType.None;
    public EditorCallback.BackgroundColor themeStyle = EditorCallback.BackgroundColor.DEFAULT;
    public boolean loading = false;
    public boolean saving = false;
    public long lastTouchTime = -1L;
    public boolean adLoaded = false;
    public boolean imageChanged = false;
    public boolean fullscreen = false;
    public boolean hasDraft = false;
    public int selectedIndex = 0;
    public int activeLayerIndex = 0;
    public boolean layoutChanged = false;
    public boolean exitRequested = false;
    public boolean showingDialog = false;
    public boolean filterEnabled = false;
    public boolean canOperate = true;
    public int lastUiMode = -1;
    public boolean indicatorFlag = false;

    /**
     * Each callback acts only when the current item is a TextItem whose text layer is non-null;
     * otherwise the change is dropped. The value is written both to textStyle and to the layer's
     * own fields or paints, then the layer is refreshed.
     */
    public TextStyleListener paintListener = new TextStyleListener() {

        @Override
        public void onOpacityChanged(int progress) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.alpha = progress;
                    textLayer.opacity = progress;
                    textLayer.applyOpacity(progress);
                    textLayer.refresh();
                }
            }
        }

        @Override
        public void onStrokeColorChanged(int color) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.strokeColor = color;
                    // A color change alone never turns the stroke on: with width 0 the stroke
                    // stays disabled and only the stored color changes.
                    if (textLayer.strokeWidthValue == 0) {
                        textLayer.strokeEnabled = false;
                    } else {
                        textLayer.strokeEnabled = true;
                    }
                    textLayer.strokeColorValue = color;
                    textLayer.strokePaint.setColor(color);
                    textLayer.refresh();
                }
            }
        }

        @Override
        public void onStrokeWidthChanged(int progress) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.strokeWidth = progress;
                    textLayer.strokeWidthValue = progress;
                    textLayer.strokePaint.setStrokeWidth(progress);
                    // Width 0 turns the stroke off and any other width turns it on. The stroke
                    // color is kept either way, so raising the width again brings back the last
                    // chosen color.
                    if (textLayer.strokeWidthValue == 0) {
                        textLayer.strokeEnabled = false;
                    } else {
                        textLayer.strokeEnabled = true;
                    }
                    textLayer.refresh();
                }

            }
        }

        @Override
        public void onFillColorChanged(int color) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.fillColor = color;
                    textLayer.fillColorValue = color;
                    textLayer.fillPaint.setColor(color);
                    textLayer.refresh();
                }
            }
        }

        @Override
        public void onOutlineColorChanged(int color) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    // Stored in textStyle before the length check, so the chosen color is kept
                    // even while the text is empty and nothing is drawn.
                    textLayer.textStyle.outlineColor = color;
                    // the outline is only applied once there is text
                    if (textLayer.textContent.length() > 0) {
                        textLayer.outlineEnabled = true;
                        textLayer.outlineColorValue = color;
                        textLayer.outlinePaint.setColor(color);
                        // Paint.setColor also replaces the paint's alpha with the color's alpha,
                        // so outlineAlpha has to be set again after it.
                        textLayer.outlinePaint.setAlpha(textLayer.outlineAlpha);
                        textLayer.refresh();
                    }
                }
            }
        }

        @Override
        public void onAlignmentChanged(Layout.Alignment alignment) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.alignment = alignment;
                    textLayer.alignmentValue = alignment;
                    // Alignments other than the three listed leave alignName as it was.
                    switch (alignment) {
                        case ALIGN_NORMAL:
                            textLayer.alignName = "left";
                            break;
                        case ALIGN_CENTER:
                            textLayer.alignName = "center";
                            break;
                        case ALIGN_OPPOSITE:
                            textLayer.alignName = "right";
                            break;
                        default:
                            break;
                    }
                    textLayer.refresh();
                }
            }
        }

        @Override
        public void onWeightChanged(int weight) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.weight = weight;
                    textLayer.fontWeight = weight;
                    // Both dirty flags are raised, so a weight change marks the layout as well as
                    // the style for rebuilding.
                    textLayer.layoutDirty.set(true);
                    textLayer.styleDirty.set(true);
                    textLayer.refresh();
                }
            }
        }

        @Override
        public void onShadowColorChanged(int color) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.shadowColor = color;
                    textLayer.shadowChanged = true;
                    textLayer.shadowColorValue = color;
                    // setShadowLayer takes radius, offsets and color together, so the stored
                    // radius and offsets are passed again and only the color changes.
                    textLayer.fillPaint.setShadowLayer(textLayer.shadowRadius, textLayer.shadowOffsetX, textLayer.shadowOffsetY, color);
                    textLayer.refresh();
                }
            }
        }

        @Override
        public void onShadowOffsetXChanged(int progress) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.shadowX = progress;
                    textLayer.shadowChanged = true;
                    // textStyle keeps the raw progress while the drawn offset is twice that value:
                    // progress 5 gives an offset of 10.
                    textLayer.shadowOffsetX = (float) progress * 2;
                    textLayer.fillPaint.setShadowLayer(textLayer.shadowRadius, textLayer.shadowOffsetX, textLayer.shadowOffsetY, textLayer.shadowColorValue);
                    textLayer.updateShadow();
                    textLayer.refresh();
                }
            }
        }

        @Override
        public void onShadowOffsetYChanged(int progress) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.shadowY = progress;
                    textLayer.shadowChanged = true;
                    textLayer.shadowOffsetY = (float) progress * 2;
                    textLayer.fillPaint.setShadowLayer(textLayer.shadowRadius, textLayer.shadowOffsetX, textLayer.shadowOffsetY, textLayer.shadowColorValue);
                    textLayer.updateShadow();
                    textLayer.refresh();
                }
            }
        }
    };

    /**
     * Brush callbacks act only when the current item is a CanvasLayer.
     */
    public EditCallback brushEditCallback = new EditCallback() {

        @Override
        public void onBrushChanged(int color, int shapeType, int strokeSize) {
            EditorItem currentItem = editorModel.currentItem;
            if (currentItem instanceof CanvasLayer) {
                CanvasLayer canvasLayer = (CanvasLayer) currentItem;
                TorbeLia torbeLia2 = canvasLayer.activeShape;
                if (torbeLia2 != null) {
                    torbeLia2.setState(16);
                }
                for (TorbeLia torbeLia3 : canvasLayer.shapes) {
                    Objects.requireNonNull(torbeLia3);
                }

                // The active brush is reconfigured in place. Without one, a new TorbeLia is
                // created on activeLayerIndex, configured the same way and added to the layer.
                if (torbeLia2 != null) {
                    torbeLia2.shapeType = shapeType;
                    torbeLia2.setBrushColor(color);
                    torbeLia2.reset(false);
                    torbeLia2.drawingEnabled = true;
                    torbeLia2.setStrokeSize(strokeSize);
                } else {
                    // no active brush yet: create one on the current layer
                    canvasLayer.pendingIndex = activeLayerIndex;
                    TorbeLia newSelection = new TorbeLia(canvasLayer, canvasLayer.pendingIndex);
                    newSelection.shapeType = shapeType;
                    newSelection.setBrushColor(color);
                    newSelection.reset(false);
                    newSelection.drawingEnabled = true;
                    newSelection.setStrokeSize(strokeSize);
                    canvasLayer.addShape(newSelection);
                }
            }
            // The delayed message is sent only while the text preview is visible and a handler
            // exists.
            if (textPreview.getVisibility() == View.VISIBLE) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(4, 100);
                }
            }
        }

        @Override
        public void onTextBrushChanged(String sText, int color, int shapeType, int strokeSize) {
            EditorItem currentItem = editorModel.currentItem;
            if (currentItem instanceof CanvasLayer) {
                CanvasLayer canvasLayer = (CanvasLayer) currentItem;
                TorbeLia torbeLia2 = canvasLayer.activeShape;
                if (torbeLia2 != null) {
                    torbeLia2.setState(16);
                }
                for (TorbeLia torbeLia3 : canvasLayer.shapes) {
                    Objects.requireNonNull(torbeLia3);
                }
                if (torbeLia2 != null) {
                    torbeLia2.shapeType = shapeType;
                    torbeLia2.setBrushColor(color);
                    torbeLia2.reset(false);
                    torbeLia2.setStrokeSize(strokeSize);
                    torbeLia2.defaultText = sText;
                } else {
                    canvasLayer.pendingIndex = activeLayerIndex;
                    TorbeLia newSelection = new TorbeLia(canvasLayer, canvasLayer.pendingIndex);
                    newSelection.shapeType = shapeType;
                    newSelection.setBrushColor(color);
                    newSelection.reset(false);
                    newSelection.setStrokeSize(strokeSize);
                    newSelection.defaultText = sText;
                    canvasLayer.addShape(newSelection);
                }
            }
        }

        // Leaves brush editing: the layer is hidden, loses its active shape and every shape on it
        // is committed and disabled.
        @Override
        public void onBrushEditFinished() {
            EditorItem currentItem = editorModel.currentItem;
            if (currentItem instanceof CanvasLayer) {
                CanvasLayer canvasLayer = (CanvasLayer) currentItem;
                canvasLayer.visibility = View.GONE;
                canvasLayer.setEditing(false);
                canvasLayer.activeShape = null;
                if (activeOverlay != null) {
                    editorModel.setDisplayMode(1);
                }
                for (TorbeLia torbeLia2 : canvasLayer.shapes) {
                    torbeLia2.setState(8);
                    torbeLia2.committed = true;
                    // A shape whose first position is still 0 has its bounds recomputed before it
                    // is committed.
                    if (torbeLia2.positions[0] == 0.0f) {
                        torbeLia2.refreshBounds();
                    }
                    torbeLia2.drawingEnabled = false;
                    torbeLia2.ensureSelected(canvasLayer);
                    torbeLia2.enabled = false;
                    torbeLia2.refresh();
                }
            }
            // The apply button is only shown here, and only when the model holds more than two
            // items. It is never hidden here.
            if (editorModel.items.size() > 2) {
                applyButton.setVisibility(View.VISIBLE);
            }
            if (editMode == EditorCallback.EditorType.Splicing) {
                ScrollView scroll = scrollView;
                if (scroll != null) {
                    // Centers the editor in the scroll view: an editor height of 2000 and a scroll
                    // view height of 800 give scrollY 600.
                    scroll.setScrollY((editorView.getEditorHeight() / 2) - (scrollView.getHeight() / 2));
                }
            }
        }

        // When z is true, every shape is removed, and the view refreshes only if something was
        // removed. When z is false, the shapes are rebuilt from history.
        @Override
        public void onBrushClear(boolean z) {
            EditorItem currentItem = editorModel.currentItem;
            if (currentItem instanceof CanvasLayer) {
                CanvasLayer canvasLayer = (CanvasLayer) currentItem;
                TorbeLia torbeLia2 = canvasLayer.activeShape;
                if (torbeLia2 != null) {
                    torbeLia2.setState(16);
                    if (z) {
                        if (torbeLia2.shapes.size() > 0) {
                            torbeLia2.shapes.clear();
                            torbeLia2.refresh();
                        }
                    } else {
                        // rebuild the visible shapes from the history up to the current index
                        torbeLia2.shapes.clear();
                        if (torbeLia2.shapeHistory != null) {
                            // Takes the entries before historyIndex, so historyIndex 3 restores
                            // history entries 0 to 2. A null history leaves the list empty.
                            for (int i = 0; i < torbeLia2.historyIndex; i++) {
                                torbeLia2.shapes.add(torbeLia2.shapeHistory.get(i));
                            }
                        }
                        torbeLia2.refresh();
                    }
                }
            }
        }

        @Override
        public void onPreviewScale(float scale, boolean reset) {
            // Scaling touches only the scale. A reset makes the preview visible and zeroes its
            // translation but leaves its scale unchanged.
            if (!reset) {
                textPreview.setScaleX(scale);
                textPreview.setScaleY(scale);
            } else {
                textPreview.setVisibility(View.VISIBLE);
                textPreview.setTranslationX(0.0f);
                textPreview.setTranslationY(0.0f);
            }
        }
    };

    public EditorActions emptyListener = new EditorActions() {
    };

    public ToolOpenListener toolOpenListener = new ToolOpenListener() {

        @Override
        public void onOpen() {
            if (editorView != null) {
                CutoutEditor loader;
                // The CutoutTool is created and added to the model only on the first open. Later
                // opens reuse it and only ask it for a new loader.
                if (activeEditor != null) {
                    loader = activeEditor.createLoader();
                } else {
                    activeEditor = new CutoutTool(PhotoEditorActivity.this, bitmapSource);
                    loader = activeEditor.createLoader();
                    activeEditor.tintColor = 4;
                    // The tool is added to the model before the active layer is switched, so the
                    // layer index refers to a list that already holds it.
                    editorModel.addItem(activeEditor);
                    editorModel.setActiveLayer(1);
                }
                setOutputListener(loader);
            }
            // The apply button is hidden whenever filtering is off.
            if (!filterEnabled) {
                applyButton.setVisibility(View.GONE);
                filterEnabled = false;
            }
        }
    };

    public ValueListener vignetteListener = new ValueListener() {

        @Override
        public void onValueChanged(int progress, boolean state) {
            if (cropTool != null) {
                cropTool.setVignetteProgress(progress);
            }
        }
    };

    public ImageFilterListener filterListener = new ImageFilterListener() {

        @Override
        public void onFocusFilterSelected(FocusFilter.Params params) {
            if (cropTool != null) {
                if (cropView != null) {
                    // The mirror state is taken from the crop view before the filter is applied,
                    // so the focus effect matches the displayed orientation.
                    cropTool.mirror = cropView.getMirror();
                }
                cropTool.focusFilter = params;
                cropTool.operateMode = false;
                cropTool.currentPath = null;
                RectF contentRect = cropTool.contentRect;
                if (contentRect != null) {
                    // The focus point starts at the center of the content: a 1080 x 720 content
                    // rect puts it at (540, 360). Without a content rect, the previous touch point
                    // is kept.
                    cropTool.touchX = contentRect.width() / 2.0f;
                    cropTool.touchY = cropTool.contentRect.height() / 2.0f;
                }
                cropTool.focusMode = params.mode;
                // Rotation, base angle and slope are cleared so each newly selected focus filter
                // starts unrotated.
                cropTool.rotateAngle = 0.0f;
                cropTool.baseAngle = 0.0f;
                cropTool.focusSlope = 0.0f;
                cropTool.applyFocusFilter(true);
                ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
                // The 720 ms accelerating animation starts only when cropTool reports no animation
                // in progress.
                if (!cropTool.animationRunning && !anim.isRunning()) {
                    anim.setDuration(720L);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.addUpdateListener(new FocusUpdateListener(cropTool));
                    anim.addListener(new FocusAnimatorListener(cropTool));
                    anim.start();
                }
            }
        }

        @Override
        public void onReset() {
            canOperate = true;
            setIndicatorBarsHidden(false);
            if (cropTool != null) {
                cropTool.resetStrokes();
            }
        }

        @Override
        public void onWhiteBalanceModeChanged(boolean b) {
            if (editorView != null) {
                editorView.setWBalanceMode(b);
            }
            if (cropTool != null) {
                cropTool.whiteBalanceMode = b;
            }
            // Other operations are blocked for as long as white balance mode is on.
            if (b) {
                canOperate = false;
            } else {
                canOperate = true;
            }
        }

        @Override
        public void onBlurFilterSelected(ImageFilterBlurry.Params params, int progress, boolean b) {
            if (cropTool != null) {
                cropTool.recycleBlur = false;
                cropTool.blurFilter = params;
                cropTool.focusMode = 2;
                cropTool.operateMode = false;
                cropTool.blurLevel = progress;
                List<StrokePath> strokePaths = cropTool.strokePaths;
                // Existing strokes, the draw path and the undo list are cleared only when b is
                // true and strokes exist. pathIndex returns to 0 with them, so undo and redo start
                // empty.
                if (strokePaths != null && strokePaths.size() > 0 && b) {
                    cropTool.pathIndex = 0;
                    cropTool.strokePaths.clear();
                    cropTool.drawPath.reset();
                    cropTool.undoPaths.clear();
                }
                if (cropTool.blurFilter != null) {
                    cropTool.blurFilter.changed = true;
                }
                EditorHost host = cropTool.editorHost;
                if (host != null) {
                    int strokeState = cropTool.getStrokeState();
                    // This cast requires the crop tool's host to be a PhotoEditorActivity.
                    BlurController controller = ((PhotoEditorActivity) host).dialogListener;
                    if (controller != null) {
                        controller.setBlurLevel(strokeState);
                    }
                }
                cropTool.applyBlurFilter();
            }
            // At progress 0 or 1, an active gesture is reset and further gesture operations are
            // blocked.
            if (progress <= 1) {
                if (gestureLayout.gestureActive) {
                    gestureLayout.resetGesture();
                    gestureLayout.setCanOperate(false);
                }
            }
        }

        // Steps pathIndex back by one, never below 0, and rebuilds the visible strokes from the
        // first pathIndex undo paths. A pathIndex of 3 becomes 2 and leaves undo paths 0 and 1.
        // Returns the stroke state, or 0 when there is no crop tool.
        @Override
        public int undo() {
            if (cropTool != null) {
                cropTool.pathIndex = cropTool.pathIndex - 1;
                if (cropTool.pathIndex <= 0) {
                    cropTool.pathIndex = 0;
                }
                cropTool.strokePaths.clear();
                for (int i = 0; i < cropTool.pathIndex; i++) {
                    cropTool.strokePaths.add(cropTool.undoPaths.get(i));
                }
                cropTool.forwardUpdate();
                return cropTool.getStrokeState();
            }
            return 0;
        }

        // Steps pathIndex forward by one, never past the number of undo paths, and rebuilds the
        // visible strokes the same way as undo.
        @Override
        public int redo() {
            if (cropTool != null) {
                cropTool.pathIndex = cropTool.pathIndex + 1;
                if (cropTool.pathIndex >= cropTool.undoPaths.size()) {
                    cropTool.pathIndex = cropTool.undoPaths.size();
                }
                cropTool.strokePaths.clear();
                for (int i = 0; i < cropTool.pathIndex; i++) {
                    cropTool.strokePaths.add(cropTool.undoPaths.get(i));
                }
                cropTool.forwardUpdate();
                return cropTool.getStrokeState();
            }
            return 0;
        }

        @Override
        public void onBlurPanelClosed(boolean b) {
            canOperate = true;
            if (cropTool != null) {
                cropTool.recycleBlur = b;
                // The filter is applied before overlayBitmap is dropped, so the result is rendered
                // while the overlay still exists.
                if (b) {
                    cropTool.applyBlurFilter();
                    cropTool.overlayBitmap = null;
                }
            }
            setIndicatorBarsHidden(false);
        }

        @Override
        public void onFocusAdjusted(int progress, int index) {
            if (cropTool != null) {
                cropTool.focusProgress = progress;
                // The filter is flagged as changed before it is applied. The circle index is
                // stored afterwards.
                cropTool.blurFilter.changed = true;
                cropTool.applyBlurFilter();
                cropTool.circleIndex = index;
            }
        }

        @Override
        public void onBrushSizeChanged(float brushSize) {
            if (cropTool != null) {
                // The erase and point paints always get the same width, truncated to an int: 12.7
                // becomes 12.
                int size = cropTool.brushSize = (int) brushSize;
                cropTool.erasePaint.setStrokeWidth(size);
                cropTool.pointPaint.setStrokeWidth(cropTool.brushSize);
            }
        }
    };

    public IndicatorBarListener progressListener = new IndicatorBarListener() {

        @Override
        public void onIndicatorVisibilityChanged(boolean z) {
            // Nothing is done once the activity is finishing or destroyed, so views are not
            // touched during teardown.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            // The apply button is only ever turned on here, never hidden.
            if (applyButton.getVisibility() == View.GONE) {
                if (z) {
                    applyButton.setVisibility(View.VISIBLE);
                }
            }
            seekBar.setVisibility(z ? View.VISIBLE : View.GONE);
            fxTextView.setVisibility(z ? View.VISIBLE : View.GONE);
            if (z) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            // The bar is transparent when the indicator is hidden or the theme is DEFAULT.
            // Otherwise it takes the dark editor color.
            if (!z || themeStyle == EditorCallback.BackgroundColor.DEFAULT) {
                bottomBar.setBackgroundColor(0);
            } else {
                bottomBar.setBackgroundColor(getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_black_five));
            }
        }

        @Override
        public void onProgressChanged(boolean z, int i) {
            // Progress is pushed to the seek bar only when z is true.
            if (!z || isDestroyed()) {
                return;
            }
            seekBar.setProgress(i);
        }

        @Override
        public void onIndicatorStateChanged(boolean canSeek, boolean showToast, boolean flag) {
            // The flag is recorded before the lifecycle check, so it is updated even while the
            // activity is finishing.
            indicatorFlag = flag;
            if (isDestroyed() || isFinishing()) {
                return;
            }
            seekBar.setEnabled(canSeek);
            if (bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            // The toast appears only when seeking is disabled and the caller asks for it.
            if (!canSeek && showToast) {
                Toast.makeText(getApplication(), "no selected", Toast.LENGTH_SHORT).show();
            }
        }
    };
}

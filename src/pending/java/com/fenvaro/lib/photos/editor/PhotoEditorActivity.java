package com.fenvaro.lib.photos.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;

import adapter.CategoryAdapter;
import adapter.ToolAdapter;
import brush.BrushHelper;
import torbelia.TorbeLia;
import callback.BottomBarListener;
import app.editor.EditorCallback;
import app.editor.EditorCategoryListener;
import callback.EditorController;
import app.editor.EditorHost;
import app.editor.FilterFxListener;
import app.editor.ImageSelectListener;
import app.editor.ShareItemListener;
import app.editor.VisibilityListener;
import dialog.EditorDialog;
import image.ImageRequestHolder;
import app.editor.layer.BaseLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.CropOverlay;
import app.editor.layer.CutoutLayer;
import app.editor.layer.CutoutTool;
import layer.EffectOverlay;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.ImageOverlay;
import app.editor.layer.PosterLayer;
import app.editor.layer.SplicingCoverLayer;
import layout.LayoutPage;
import listener.OnImageReadyListener;
import picker.ImagePickerHost;
import picker.PickerActions;
import poster.PosterLayout;
import poster.PosterText;
import shape.ShapeAdapter;
import splicing.EffectSplicer;
import sticker.BaseElement;
import sticker.CutoutView;
import app.editor.sticker.DrawableElement;
import app.editor.sticker.ImageElement;
import app.editor.sticker.ImageLayer;
import app.editor.sticker.ImageSticker;
import app.editor.sticker.StickerItem;
import sticker.TextElement;
import template.LayoutTemplate;
import app.editor.ui2.BorderFragment;
import app.editor.ui2.BrushFragment;
import app.editor.ui2.CategoryMainFragment;
import app.editor.ui2.CropFragment;
import ui.CurveFragment;
import app.editor.ui2.CutoutFragment;
import app.editor.ui2.DetailPopup;
import app.editor.ui2.EditorLayoutFragment;
import app.editor.ui2.EditorOperateFragment;
import ui.FilterFragment;
import app.editor.ui2.FreeBackgroundFragment;
import app.editor.ui2.LayoutsFragment;
import app.editor.ui2.OperateFragment;
import app.editor.ui2.PosterCoverFragment;
import app.editor.ui2.RatioFragment;
import app.editor.ui2.SaveFragment;
import app.editor.ui2.SplicingCoverFragment;
import app.editor.ui2.TextEditorFragment;
import util.PageList;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.ArrayList;

/**
 * Editor screen that holds the photo canvas, its floating category panels and the bound processing
 * service. Most panel fields double as "is shown" flags: non-null means the panel was added and
 * has not yet been removed or destroyed.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, PickerActions.Listener,
        ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener, BottomBarListener,
        ImageSelectListener, EditorHost, OnImageReadyListener {
    public static final int DEFAULT_VALUE;
    public String editorStyle;
    public FrameLayout bgFrameLayout;
    public FrameLayout bottomFrameLayout;
    public String intentAction;
    public CollageLayer collageLayer;
    public String downloadTipContent;
    public String folderName;
    public String albumName;
    public String downloadTipTitle;
    public String jumpAppTipTitle;
    public String savePath;
    public AppCompatImageView previewImage;
    public ImageLayer imageLayer;
    public FragmentManager fragmentManager;
    public PageList<LayoutPage> layoutPages;
    public DrawableElement drawableElement;
    public EditorView editorView;
    public PageList<LayoutTemplate> layoutTemplates;
    public ImageSticker imageSticker;
    public RecyclerView recyclerView;
    public PageList<PosterLayout> posterLayouts;
    public float lastRotation;
    public ProgressBar progressBar;
    public PageList<EffectSplicer> effectSplicers;
    public ShapeView shapeView;
    public FrameLayout editorContainer;
    public EffectSplicer currentSplicer;
    public String highlightSource;
    public FrameLayout bottomContainer;
    public SplicingCoverLayer splicingCoverLayer;
    public BaseElement baseElement;
    public EditorGestureFrameLayout gestureLayout;
    public CropOverlay cropOverlay;
    public CategoryAdapter categoryAdapter;
    public TextElement textElement;
    public ToolAdapter toolAdapter;
    public CutoutLayer cutoutLayer;
    public String pendingAction;
    public ImageRequestHolder editorModel;
    public CutoutTool cutoutTool;
    public ImageButton undoButton;
    public FreeSplicingLayer freeSplicingLayer;
    public ImageButton redoButton;
    public PosterLayer posterLayer;
    public EditorDialog currentDialog;
    public int imageWidth;
    public ImageButton historyExpandButton;
    public FreeBackgroundLayer freeBackgroundLayer;
    public int imageHeight;
    public AppCompatImageView compareIcon;
    public ImageOverlay activeOverlay;
    public BrushHelper borderHelper;
    public int sampleSize;
    public CurveView curveView;
    public EffectOverlay effectOverlay;
    public ShareItemListener shareItemListener;
    public String savedImagePath;
    public CropControllerView cropView;
    public ProcessingService processingService;
    public FilterFxListener filterFxListener;
    public BaseLayer currentLayer;
    public ImageView indicatorImageView;
    public EditorController editorController;
    public int topOffset;
    public ImageView overlayImageView;
    public DetailPopup detailPopup;
    public ImageView hintImageView;
    public Handler uiHandler;
    public FilterFragment filterFragment;
    public AppCompatTextView fxTextView;
    public EditText editText;
    public IndicatorSeekBar seekBar;
    public AppCompatImageView applyButton;
    public AppCompatTextView textSizeView;
    public LinearLayout toolLayout;
    public LinearLayout bottomBar;
    public ConstraintLayout contentLayout;
    public EditorScrollView scrollView;
    public TextEditorFragment bottomSheet;
    public CategoryMainFragment categoryFragment;
    public InputMethodManager inputMethodManager;
    public RatioFragment categoryRatioFragment;
    public boolean isInitialized;
    public StickerItem stickerItem;
    public BorderFragment borderFragment;
    public boolean isViewCreated;
    public EditorLayoutFragment collageLayoutFragment;
    public CropFragment effectTool;
    public CutoutFragment cutoutFragment;
    public int currentIndex;
    public ArrayList<Uri> imageUris;
    public BrushFragment adjustHelper;
    public FrameLayout bannerAdContainer;
    public int imageCount;
    public LayoutsFragment blurTool2;
    public FrameLayout adContainer;
    public FreeBackgroundFragment freeBackgroundFragment;
    public AdView adView;
    public CurveFragment curveFragment;
    public SharedPreferences preferences;
    public SaveFragment saveFragment;
    public FrameLayout adContainerB;
    public VisibilityListener visibilityListener;
    public PosterCoverFragment adjustFragment;
    public FrameLayout adContainerC;
    public PosterText posterText;
    public OperateFragment operateFragment;
    public FrameLayout adContainerD;
    public ImageElement imageElement;
    public SplicingCoverFragment curveFragment2;
    public FrameLayout adContainerE;
    public ConstraintLayout rootLayout;
    public EditorOperateFragment editorOperateFragment;
    public int screenWidth;
    public Toolbar toolbar;
    public Fragment currentFragment2;
    public boolean isBusy = false;
    public Fragment currentFragment = null;
    public EditorCallback.EditMode editMode = EditorCallback.EditMode.None;
    public EditorCallback.BackgroundColor themeStyle = EditorCallback.BackgroundColor.DEFAULT;
    public String defaultName = "photoEditor";
    public int selectedIndex = -1;
    public boolean isEditing = false;
    public boolean hasPendingSave = false;
    public boolean isAttached = false;
    public boolean hasUnsavedChanges = false;
    public long lastTapTime = -1L;
    public boolean adsHidden = false;
    public boolean cropEnabled = false;
    public boolean collageEnabled = false;
    public boolean filterEnabled = false;
    public int saveImageSize = 1920;
    public String outputFormat = "JPEG";
    public int saveImageQuality = 100;
    public boolean hasTouched = false;
    public boolean isCropped = false;
    public float touchOffsetY = 0.0F;
    public int exportBitmapCount = 0;
    public boolean autoOrient = false;
    public boolean historyChanged = false;
    public int layoutSelectPosition = 0;
    public boolean isSaving = false;
    public int historyIndex = 0;
    public int previewRatioLevel = 0;
    public int itemOffset = 0;
    public int scrollOffset = 0;
    public boolean autoSaveEnabled = true;
    public boolean isSharing = false;
    public boolean isLoading = false;
    public boolean isLoaded = false;
    public boolean isCollageMode = false;
    public long lastBackPressedTime = 0L;
    public boolean isPosterMode = false;
    public int orientation = 1;
    public boolean isSplicingMode = false;
    public boolean isFreeMode = false;
    public boolean isPaused = false;
    public boolean isResultPending = false;
    public boolean canOperate = true;
    public boolean isTextEditing = false;
    public boolean isStickerMode = false;
    public boolean isBlocking = false;
    /**
     * -16777216 is 0xFF000000 as a signed ARGB int, which is opaque black.
     */
    public int backgroundColor = -16777216;
    public int colorPosition = -1;
    public int colorIndex = 0;
    public boolean compareEnabled = true;
    public boolean isImageChanged = false;
    public int textureIndex = 0;
    public boolean isBackgroundChanged = false;
    public boolean isFilterApplied = false;
    public boolean isKeyboardShown = false;
    public int deviceLevel = 3;
    public boolean isMultiImage = false;
    public boolean layoutInitLoad = true;
    public boolean isFirstLoad = true;
    public boolean isRestored = false;
    public int startIndex = 0;
    public int endIndex = 0;
    public int maxSize = 1080;
    public boolean showTips = true;
    public boolean enableGesture = true;
    public boolean enableHistory = true;
    public boolean isExiting = false;

    public ServiceConnection processingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the ServiceBinder of ProcessingService; binding this
            // connection to any other service throws ClassCastException here.
            ProcessingService.ServiceBinder serviceBinder = (ProcessingService.ServiceBinder) service;
            processingService = serviceBinder.service;
            // Message 1 is posted only while not paused, so a connection that completes in the
            // background posts nothing.
            if (!isPaused) {
                uiHandler.obtainMessage(1).sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // processingService is null both before binding completes and after the service drops,
            // so every reader has to check for null.
            processingService = null;
        }
    };

    /**
     * Runs for every fragment the manager reports, not only the panels. Each type branch drops the
     * field holding that fragment, so the toggles below treat the panel as gone and build a new
     * instance on their next call.
     */
    public FragmentManager.k_2 fragmentLifecycleCallbacks = new
            FragmentManager.k_2() {
                @Override
                public void a(FragmentManager fm, Fragment f) {
                    // Any TextEditorFragment causes the one held in bottomSheet to be removed,
                    // whether or not it is the same instance.
                    if (f instanceof TextEditorFragment) {
                        if (bottomSheet != null) {
                            removeFragment(bottomSheet);
                            bottomSheet = null;
                        }
                    } else if (f instanceof RatioFragment) {
                        categoryRatioFragment = null;
                    } else if (f instanceof BorderFragment) {
                        borderFragment = null;
                    } else if (f instanceof CropFragment) {
                        effectTool = null;
                    } else if (f instanceof BrushFragment) {
                        // The brush panel is held in two fields, so both are cleared together.
                        adjustHelper = null;
                        borderHelper = null;
                    } else if (f instanceof EditorLayoutFragment) {
                        collageLayoutFragment = null;
                    }
                    // These identity checks run regardless of the type branch above, so one
                    // fragment can clear several fields at once.
                    if (currentFragment2 == f) {
                        currentFragment2 = null;
                    }
                    if (currentFragment == f) {
                        currentFragment = null;
                    }
                    if (currentDialog == f) {
                        currentDialog = null;
                    }
                }
            };

    // Each call shows the matching floating category panel, or removes it when it is already shown
    public EditorCategoryListener categoryListener = new EditorCategoryListener() {
        @Override
        public void toggleBorderPanel() {
            // Whether the field is null alone decides between removing and adding. It is nulled on
            // removal so the next call creates a fresh panel rather than reusing a detached one.
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            a_2 transaction = new a_2(fragmentManager);
            if (borderFragment != null) {
                transaction.m(0, R.anim.editor_anim_category_float_exit);
                transaction.k(borderFragment);
                borderFragment = null;
            } else {
                borderFragment = new BorderFragment();
                currentFragment = borderFragment;
                // Without an active overlay no border values are passed, and the panel is created
                // with no arguments at all.
                if (activeOverlay != null) {
                    Bundle args = new Bundle();
                    args.putInt("outerBorderWidth", activeOverlay.outerBorderSize);
                    args.putInt("innerBorderWidth", activeOverlay.innerBorderSize);
                    args.putInt("filletBorderWidth", activeOverlay.filletBorderSize);
                    args.putBoolean("isRegular", activeOverlay.editable);
                    borderFragment.c2(args);
                }
                transaction.m(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.l(R.id.editor_categoryFloatFragment, borderFragment, "BorderPageFragment");
            }
            transaction.f();
            // Called after both paths so the toolbar follows currentFragment, which the add path
            // has just set and the remove path leaves unchanged.
            PhotoEditorActivity.updateToolbarVisibility(PhotoEditorActivity.this, currentFragment);
        }

        @Override
        public void toggleLayoutsPanel() {
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            a_2 transaction = new a_2(fragmentManager);
            if (blurTool2 != null) {
                transaction.m(0, R.anim.editor_anim_category_float_exit);
                transaction.k(blurTool2);
                blurTool2 = null;
            } else {
                blurTool2 = new LayoutsFragment();
                currentFragment = blurTool2;
                Bundle args = new Bundle();
                // The panel gets the selection as it is at creation time. The bundle is not
                // refreshed while the panel stays open.
                args.putInt("layoutSelectPosition", layoutSelectPosition);
                blurTool2.c2(args);
                transaction.m(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.l(R.id.editor_categoryFloatFragment, blurTool2, null);
            }
            transaction.f();
        }

        @Override
        public void toggleCollageLayoutPanel() {
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            a_2 transaction = new a_2(fragmentManager);
            if (collageLayoutFragment != null) {
                transaction.m(0, R.anim.editor_anim_category_float_exit);
                transaction.k(collageLayoutFragment);
                collageLayoutFragment = null;
            } else {
                collageLayoutFragment = new EditorLayoutFragment();
                currentFragment = collageLayoutFragment;
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", layoutSelectPosition);
                collageLayoutFragment.c2(args);
                transaction.m(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.l(R.id.editor_categoryFloatFragment, collageLayoutFragment, "CollageLayoutPageFragment");
            }
            transaction.f();
            PhotoEditorActivity.updateToolbarVisibility(PhotoEditorActivity.this, currentFragment);
        }

        @Override
        public void togglePosterPanel(boolean isExit) {
            // While blocked, retry later through the handler
            if (isBlocking && uiHandler != null) {
                // Removing before re-posting keeps at most one pending retry. Repeated calls while
                // blocked collapse into a single attempt 500 ms after the last one.
                uiHandler.removeMessages(5);
                uiHandler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            a_2 transaction = new a_2(fragmentManager);
            // An existing panel is never removed here. isExit only chooses which of its two calls
            // runs and whether the tools are shown.
            if (adjustFragment != null) {
                if (isExit) {
                    adjustFragment.togglePanel(200);
                    setToolsVisible(true);
                } else {
                    setToolsVisible(false);
                    adjustFragment.animatePanel(200, true);
                }
            } else {
                setToolsVisible(true);
                adjustFragment = new PosterCoverFragment();
                currentFragment = adjustFragment;
                // Colour 0 is fully transparent in ARGB, so this clears the frame's background.
                bgFrameLayout.setBackgroundColor(0);
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", layoutSelectPosition);
                // With no image list the size key is left out of the bundle altogether, which is
                // not the same as passing zero.
                if (imageUris != null) {
                    args.putInt("posterImageSize", imageUris.size());
                }
                // Only the first poster panel created in this activity gets true, because the flag
                // is cleared right after it is passed.
                args.putBoolean("layoutInitLoad", layoutInitLoad);
                layoutInitLoad = false;
                adjustFragment.c2(args);
                transaction.m(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.l(R.id.editor_categoryFloatFragment, adjustFragment, null);
            }
            transaction.f();
        }

        @Override
        public void toggleRatioPanel() {
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            a_2 transaction = new a_2(fragmentManager);
            if (categoryRatioFragment != null) {
                transaction.m(0, R.anim.editor_anim_category_float_exit);
                transaction.k(categoryRatioFragment);
                categoryRatioFragment = null;
                // Closing the ratio panel also clears both current-fragment fields, so the toolbar
                // update below sees null.
                currentFragment = null;
                currentFragment2 = null;
            } else {
                categoryRatioFragment = new RatioFragment();
                Bundle arg = new Bundle();
                arg.putInt("radioSelectPosition", previewRatioLevel);
                categoryRatioFragment.c2(arg);
                currentFragment = categoryRatioFragment;
                transaction.m(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.l(R.id.editor_categoryFloatFragment, categoryRatioFragment, "CategoryRatioFragment");
            }
            transaction.f();
            PhotoEditorActivity.updateToolbarVisibility(PhotoEditorActivity.this, currentFragment);
        }

        @Override
        public void toggleSplicingPanel(boolean isExit) {
            // While blocked, retry later through the handler
            if (isBlocking && uiHandler != null) {
                // This shares message 5 with the poster toggle, so removing it here also cancels
                // any poster retry still pending.
                uiHandler.removeMessages(5);
                uiHandler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            a_2 transaction = new a_2(fragmentManager);
            if (curveFragment2 != null) {
                if (isExit) {
                    curveFragment2.showCover(200);
                    setToolsVisible(true);
                } else {
                    setToolsVisible(false);
                    curveFragment2.hideCover(200, true);
                }
            } else {
                setToolsVisible(true);
                curveFragment2 = new SplicingCoverFragment();
                currentFragment = curveFragment2;
                bgFrameLayout.setBackgroundColor(0);
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", layoutSelectPosition);
                if (imageUris != null) {
                    // As with the poster panel, the key is absent rather than zero when there is
                    // no image list.
                    args.putInt("splicingImageSize", imageUris.size());
                }
                curveFragment2.c2(args);
                transaction.m(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.l(R.id.editor_categoryFloatFragment, curveFragment2, null);
            }
            transaction.f();
        }
    };

    // Moves the indicator so that it follows the touch point, relative to the editor view's centre
    public TorbeLia.BrushCallback indicatorListener = new
            TorbeLia.BrushCallback() {
                @Override
                public void onMove(float x, float y, boolean isVertical) {
                    // The indicator is only ever made visible in this callback; nothing here hides
                    // it again.
                    if (indicatorImageView.getVisibility() == View.GONE) {
                        indicatorImageView.setVisibility(View.VISIBLE);
                    }
                    float indicatorX;
                    float indicatorY;
                    if (bannerAdContainer.getHeight() == 0) {
                        // The translation is measured from the editor view's centre, so a touch at
                        // the centre gives 0. Example: x 600, editor left 20, width 1080, gesture
                        // left 0 gives 600 - 20 - 540 - 0 = 40, which places it 40 px right of
                        // centre. getWidth() / 2 is integer division, so a width of 1081 also
                        // halves to 540.
                        indicatorX = x - editorView.getLeft() - editorView.getWidth() / 2 - gestureLayout.getLeft();
                        indicatorY = y - editorView.getTop() - gestureLayout.getTop() - topOffset
                                - editorView.getHeight() / 2;
                    } else {
                        indicatorX = x - editorView.getLeft() - editorView.getWidth() / 2 - gestureLayout.getLeft();
                        // The only difference from the branch above is the banner height, which is
                        // subtracted from y. x never depends on the banner.
                        indicatorY = y - editorView.getTop() - gestureLayout.getTop() - topOffset
                                - bannerAdContainer.getHeight() - editorView.getHeight() / 2;
                    }
                    indicatorImageView.setTranslationX(indicatorX);
                    indicatorImageView.setTranslationY(indicatorY);
                }
            };

    public CutoutView.CutoutListener colorSeekListener = new CutoutView.CutoutListener() {
        @Override
        public void onPositionSelected(int position) {
            // Copied to a local so the null check and the uses below all see the same fragment.
            CurveFragment curveTool = curveFragment;
            if (curveTool != null) {
                ShapeAdapter adapter = curveTool.shapeAdapter;
                if (adapter != null) {
                    // previousPosition must be saved before selectedPosition is overwritten so
                    // that both the old row and the new row get redrawn. Picking the row that is
                    // already selected notifies it twice.
                    adapter.previousPosition = adapter.selectedPosition;
                    adapter.selectedPosition = position;
                    adapter.notifyItemChanged(adapter.previousPosition);
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    curveTool.backgroundRecycler.T0(0);
                }
            }
        }
    };
}

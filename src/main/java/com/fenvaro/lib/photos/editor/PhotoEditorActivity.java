/*
 * Hosts the photo editor for five edit modes: Single, Collage, Free, Poster and Splicing. onCreate
 * picks the mode from the intent's image list and editor type. Every panel fragment reaches the
 * canvas layers through inner callback objects that the EditorHost and EditorCallback getters hand
 * out. Start-up runs in two halves that meet on uiHandler: onCreate binds ProcessingService and
 * starts SettingsLoadTask, and whichever of the service connection or the task's onPostExecute
 * finishes second posts message 1 (unless isPaused), which runs loadImages to build the mode's
 * layers. Every load, edit and save becomes a RenderRequest passed to setOutputListener for the
 * bound service, while per-image history in the service's binders drives the undo, redo and apply
 * buttons. Saving writes the project to JSON and dispatches a SyncCallback whose progress and
 * result land in SaveCallback.
 */
package com.fenvaro.lib.photos.editor;

import app.util.AndroidUtils;

import app.action.ActionHandler;
import app.action.ActionProvider;
import l8.Adjustment;
import l8.Binder2;
import l8.BinderFactory;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.arch.core.executor.ArchTaskExecutor;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import app.editor.BlurController;
import app.editor.CheckedState;
import app.editor.CropState;
import app.editor.EditorCallback3;
import app.editor.AdjustState;
import app.editor.BrushPanel;
import app.editor.EditCallback;
import app.editor.EditorAction;
import app.editor.EditorActions;
import app.editor.EditorCallback4;
import app.editor.EditorCallback;
import app.editor.EditorCategoryListener;
import app.editor.EditorHost;
import app.editor.EditorState;
import app.editor.FramePanel;
import app.editor.FilterData;
import app.editor.FilterFxListener;
import app.editor.ImageSelectListener;
import app.editor.LayoutSelectListener;
import app.editor.MenuPanel;
import app.editor.OperateHost;
import app.editor.SelectionListener;
import app.editor.ShareItemListener;
import app.editor.StickerPanel;
import app.editor.TextEditor;
import app.editor.ToolController;
import app.editor.ValueListener;
import app.editor.ValueSlider;
import app.editor.VisibilityListener;
import app.editor.adapter.BackgroundCallback;
import app.editor.adapter.ColorAdapter;
import app.editor.adapter.EditorFreeAdapter;
import app.editor.layer.BaseLayer;
import app.editor.layer.CanvasLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.CropFreeLayer;
import app.editor.layer.CropOverlay;
import app.editor.layer.CutoutLayer;
import app.editor.layer.CutoutTool;
import app.editor.layer.DualExposureLayer;
import app.editor.layer.EditorContext;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.ImageOverlay;
import app.editor.layer.ImageStore;
import app.editor.layer.PosterLayer;
import app.editor.layer.SingleImageView;
import app.editor.layer.SplicingCoverLayer;
import app.editor.layer.TextItem;
import app.editor.sticker.BlankElement;
import app.editor.sticker.CutoutView2;
import app.editor.sticker.DrawableElement;
import app.editor.sticker.DualExposureElement;
import app.editor.sticker.ImageElement;
import app.editor.sticker.ImageLayer2;
import app.editor.sticker.ImageLayer;
import app.editor.sticker.ImageSticker;
import app.editor.sticker.ScaleAnimatorListener;
import app.editor.sticker.ScaleUpdateListener;
import app.editor.sticker.StickerItem;
import app.media.TrimItem;
import app.editor.sticker.TextLayerView;
import app.editor.ui2.BorderFragment;
import app.editor.ui2.BrushFragment;
import app.editor.ui2.CategoryMainFragment;
import app.editor.ui2.CropFragment;
import app.editor.ui2.CutoutFragment;
import app.editor.ui2.DetailPopup;
import app.editor.ui2.DualExposureFragment;
import app.editor.ui2.EditorLayoutFragment;
import app.editor.ui2.EditorOperateFragment;
import app.editor.ui2.ExitDialog;
import app.editor.ui2.FilterEditorFragment;
import app.editor.ui2.FreeBackgroundFragment;
import app.editor.ui2.LayoutsFragment;
import app.editor.ui2.OperateFragment2;
import app.editor.ui2.FreeOperateFragment;
import app.editor.ui2.OperateFragment;
import app.editor.ui2.PosterCoverFragment;
import app.editor.ui2.RatioFragment;
import app.editor.ui2.SaveFragment;
import app.editor.ui2.SplicingCoverFragment;
import app.editor.ui2.TextEditorFragment;
import app.editor.ui2.TuneFragment;
import app.editor.ui2.TypeSwitchDialog;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.background.BackgroundItem;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import pen.ColorSelectionListener;
import collage.CollageViewModel;
import collage.FreeConsumer;
import collage.FreeLoader;
import collage.PosterConsumer;
import collage.PosterLoader;
import collage.SplicingConsumer;
import collage.SplicingLoader;
import app.editor.model.CustomColor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imagefilters.ImageFilterFocus;
import com.fenvaro.photos.imagefilters.DualExposureFilter;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterCutout;
import com.fenvaro.photos.imagefilters.ImageFilterFx;
import com.fenvaro.photos.imagefilters.ToneCurve;
import com.fenvaro.photos.imageprocs.CropRatio;
import com.fenvaro.photos.imageprocs.ImageSaveHelper;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import compat.ColorUtils;
import core.ImageLoader;
import androidx.collection.SparseArrayCompat;
import dao.BackgroundDao;
import dao.BackgroundDao_Impl;
import app.editor.viewmodel.BackgroundViewModel;
import device.DeviceInfo;
import editor.BannerAdCallback;
import editor.CollageSelectObserver;
import editor.CropEditorView;
import editor.EditTextWatcher;
import editor.EditorClickListener;
import editor.EditorTouchListener;
import editor.FreeCollageObserver;
import editor.KeyboardHeightListener;
import editor.LayerHistoryAdapter;
import editor.LayerTouchCallback;
import editor.PanelSlideListener;
import editor.PosterSelectObserver;
import editor.ProjectSerializer;
import editor.FinalBitmapProvider;
import editor.ScrollViewListener;
import editor.SplicingSelectObserver;
import editor.TextSubmitListener;
import editor.ToolbarMenuListener;
import editorapi.ProgressListener;
import element.StickerElement;
import element.ToolPanel;
import app.editor.model.FilterItem;
import host.LayerCallback;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import layer.FocusAnimatorListener;
import layer.FocusUpdateListener;
import layer.SplicingLayer;
import layer.StickerLayer;
import layout.LayoutPage;
import app.editor.ImageFilterListener;
import listener.ToolOpenListener;
import util.MathUtils;
import app.editor.base.EditorItem;
import net.fenvaro.android.xmlparser.ads.AdsHelper;
import app.editor.ui2.BackgroundFragment;
import app.cutout.CutoutEditor;
import app.editor.model.ImagePickerHost;
import app.media.MediaItem2;
import i8.EditorOwner;
import poster.PosterLayout;
import poster.PosterText;
import editing.EditableLayer;
import i8.FilterResult;
import app.editor.base.ImageRequestHolder;
import app.editor.base.LayerContext;
import i8.ProcessGroup;
import n8.RenderRequest;
import i8.SyncCallback;
import n8.SaveListener;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekParams;
import app.editor.adapter.CutoutAdapter;
import share.ShareHandler;
import splicing.EffectSplicer;
import sticker.shop.StickerFragment;
import callbacks.Collapsible;
import stickerop.AddStickerRequest;
import stickerop.StickerImage;
import stroke.StrokePath;
import template.ImageLoadRequest;
import template.LayoutTemplate;
import textstyle.TextStyle;
import torbelia.TorbeLia;
import app.editor.util.DimensionUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The activity is its own EditorCallback, EditorHost and listener for clicks, layout changes and
 * seek bars, so it is passed directly as host to layers and fragments. Its public fields are
 * shared state: many are set in one callback and read in another, so clearing a panel field in one
 * place changes what a later toggle or back press does.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, BackgroundLoader.BackgroundLoadCallback,
        ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener, OnSeekChangeListener,
        ImageSelectListener, EditorHost {

    /**
     * Assigned 0 in the static initializer that follows the field list.
     */
    public static final int DEFAULT_VALUE;

    /**
     * Style name from the key_editor_style extra. applyTheme reads it once, forced, in onCreate
     * and again in every onResume, where it only acts after a night-mode change.
     */
    public String editorStyle;

    /**
     * The editor_categoryFloatFragment container that holds the floating panels: border, layouts,
     * ratio, and the poster and splicing covers. Opening a poster or splicing cover makes its
     * background transparent, and applyThemeColors repaints it in non-default themes.
     */
    public FrameLayout bgFrameLayout;

    /**
     * The editor_categoryPanel view; only applyThemeColors touches it, giving it the darker panel
     * colour in non-default themes.
     */
    public FrameLayout bottomFrameLayout;

    /**
     * Extra key_intent_action, passed unchanged to TypeSwitchDialog.
     */
    public String intentAction;

    /**
     * The Collage mode layer, made by the collage observer or by request 2. Whether it is null
     * also serves as the in-collage flag given to new cut-out views, blank elements, stickers and
     * text layers, and it gates the Collage branches of touch and selection handling.
     */
    public CollageLayer collageLayer;

    /**
     * Extra key_down_load_tip_content. onCreate replaces it with the editor_go_shop_tip string
     * when it is empty, and it is passed to TypeSwitchDialog and to the editor relaunched after a
     * save.
     */
    public String downloadTipContent;

    /**
     * Extra key_intent_from, passed to TypeSwitchDialog and to the relaunched editor as its
     * source.
     */
    public String folderName;

    /**
     * Extra key_intent_uri, with a fixed fallback when empty; passed to TypeSwitchDialog and as
     * the relaunch's intent uri.
     */
    public String albumName;

    public String downloadTipTitle;

    public String jumpAppTipTitle;

    /**
     * Destination for saves, given to ImageSaveHelper's constructor. Its sources in order: the
     * key-save-path extra, then SettingsLoadTask's save_path preference (with the extra as
     * default), then the settings screen's result (request 6). While it is empty on API 25 and
     * later, SettingsLoadTask reads Exif through the content resolver instead of a file path.
     */
    public String savePath;

    /**
     * The toolbar title view (editor_toolbar_title), also held as titleIcon. A click opens
     * TypeSwitchDialog and turns it 180 degrees. It is hidden in Single mode and in Poster mode
     * with one image, where the toolbar is also made unclickable.
     */
    public AppCompatImageView previewImage;

    /**
     * Cleared when back closes the free operate panel (adapterHolder).
     */
    public ImageLayer imageLayer;

    /**
     * The support fragment manager, set in onCreate before the first transaction; removeFragment
     * and hideFragment do nothing while it is null.
     */
    public FragmentManager fragmentManager;


    public DrawableElement drawableElement;

    /**
     * The canvas view. Its ratio (setRadio), its scale gate (setCanScale) and its max sizes steer
     * the layout and the save sizes. It is bound in onCreate, and almost every method here reads
     * it without a null check.
     */
    public EditorView editorView;

    public SparseArrayCompat<LayoutTemplate> layoutTemplates;

    public ImageSticker imageSticker;

    public RecyclerView recyclerView;

    public SparseArrayCompat<PosterLayout> posterLayouts;

    /**
     * Rotation (degree) of the collage, poster or splicing cell that was selected last.
     */
    public float lastRotation;

    /**
     * Loading spinner shown in onCreate. In the code here only the Single branch of loadImages
     * hides it, after the image tool is added.
     */
    public ProgressBar progressBar;


    /**
     * Drag preview built on a long press. While it is non-null, another long press makes no new
     * one. onTouchEvent feeds it every move during a drag and drops it on the ACTION_UP that ends
     * the drag.
     */
    public ShapeView shapeView;

    /**
     * The editor_container parent of the canvas. onLayoutChange re-centres the canvas inside it
     * when its top goes negative, setHistoryEnabled toggles its clipping, and autoScroll compares
     * touches with its bottom edge.
     */
    public FrameLayout editorContainer;


    public String highlightSource;

    /**
     * The editor_categoryFragment container that holds CategoryMainFragment. Its height sets how
     * far and how long panels slide in, and it marks the bottom edge of the tap-outside zone in
     * onTouchEvent.
     */
    public FrameLayout bottomContainer;

    /**
     * Splicing cover layer, created by startTextTool the first time and then reused for each
     * layout picked.
     */
    public SplicingCoverLayer splicingCoverLayer;


    /**
     * Gesture frame around the canvas: setCanOperate gates pinch and pan, transformed reports a
     * zoom or pan in effect, and resetTransform undoes it. Most tools reset and lock it before
     * they start.
     */
    public EditorGestureFrameLayout gestureLayout;

    /**
     * Poster mode layer. getFilterData returns it, and drag-to-swap, cell replacement (request 10)
     * and the poster operate panel act on its stickers.
     */
    public CropOverlay cropOverlay;




    /**
     * Cut-out layer, built on the first setCutoutMode call once cropTool exists; later calls only
     * change the mode of its selected view.
     */
    public CutoutLayer cutoutLayer;

    public String pendingAction;

    /**
     * The renderer's item holder. items is the layer stack in order and currentItem is the layer
     * that panels act on; addItem, select and removeLayer change them.
     */
    public ImageRequestHolder editorModel;

    /**
     * Background layer drawn behind cut-outs and collages. ensureZoomTool, onPageSelected,
     * toolOpenListener and request 5 each create it when it is missing and add it to editorModel;
     * once it exists, every one of them reuses it.
     */
    public CutoutTool cutoutTool;

    public ImageButton undoButton;

    /**
     * Free mode layer. getFilterData returns it, and request 8 swaps the image of its selected
     * element.
     */
    public FreeSplicingLayer freeSplicingLayer;

    public ImageButton redoButton;

    /**
     * Poster layer, created by startMaskTool on first use and reused after that.
     */
    public PosterLayer posterLayer;

    /**
     * A fragment slot cleared by showFragment and when that fragment detaches.
     */
    public Fragment currentDialog;

    /**
     * Pixel width of the Single mode source. SettingsLoadTask reads it from Exif, else from the
     * image header, else uses the shorter display side. With imageHeight it sizes the Single save
     * through computeCropSize.
     */
    public int imageWidth = 0;

    /**
     * Clicking it flips its selected state and the history list's visibility together.
     */
    public ImageButton historyExpandButton;

    /**
     * Free mode background layer. onPostExecute makes it white with the first image as its path,
     * or request 7 makes it with a picked image; FreeBackgroundCallback then edits it.
     */
    public FreeBackgroundLayer freeBackgroundLayer;

    /**
     * Pixel height counterpart of imageWidth, set in the same steps.
     */
    public int imageHeight = 0;

    /**
     * Bound to the keyboard OK view (iv_text_keyboard_ok), so its clicks reach onClick's OK
     * branch; applyThemeColors tints it.
     */
    public AppCompatImageView compareIcon;

    /**
     * Splicing mode layer. getFilterData returns it, and its layers take part in drag-to-swap and
     * in cell replacement (request 11).
     */
    public ImageOverlay imageOverlay;

    /**
     * Brush colour listener, dropped when BrushFragment detaches and in onDestroy.
     */
    public ColorSelectionListener colorListener;

    public int sampleSize;

    /**
     * Curve view, also returned as the CheckedState. setFilters and setEffectList reset its spline
     * before they apply new adjustments, and non-default themes pass it the theme style.
     */
    public CurveView curveView;


    /**
     * Cleared in onDestroy.
     */
    public ShareItemListener shareItemListener;

    public String savedImagePath;

    /**
     * Crop overlay view, returned as the CropState. loadImages registers cropTool for its crop
     * changes, and applyFocus copies its mirror flag.
     */
    public CropControllerView cropView;

    /**
     * The bound ProcessingService, null until onServiceConnected and again after a disconnect.
     * While it is null, setOutputListener dispatches nothing and several other paths skip their
     * work.
     */
    public ProcessingService processingService;

    /**
     * The effect panel's listener for the strength seek bar. Both seek callbacks cast it to
     * FilterEditorFragment, so only that fragment may be set here.
     */
    public FilterFxListener filterFxListener;

    public BaseLayer currentLayer;

    /**
     * Touch point marker (editor_touch_point), also held as textPreview. BrushListener places it
     * under the finger and message 4 hides it.
     */
    public ImageView indicatorImageView;


    /**
     * Vertical offset that BrushListener subtracts from the touch y before it places the marker.
     */
    public int topOffset;

    public ImageView overlayImageView;

    /**
     * Popup dismissed in onDestroy while it still shows.
     */
    public DetailPopup detailPopup;

    public ImageView hintImageView;

    /**
     * Main-looper ActivityHandler with the what-codes 1 (load images), 2 (add a blank element), 3
     * (screen idle check), 4 (hide the marker), 5 (clear isBlocking) and 7 (save without the
     * progress panel).
     */
    public Handler uiHandler;


    /**
     * Label beside the strength seek bar; MenuPanelHandler shows and hides it together with the
     * bar.
     */
    public AppCompatTextView fxTextView;

    /**
     * Text entry field for text layers. onCreate binds its OK, clear and cancel buttons;
     * onPostExecute adds the keyboard height listener, text watcher and action listener.
     */
    public EditText textInput;

    /**
     * Effect strength seek bar. Its progress is divided by 100 to give the panel's intensity, and
     * the activity listens to both live changes and release.
     */
    public IndicatorSeekBar seekBar;

    /**
     * The editor_original_comparsion button, whose touches go to EditorTouchListener. Many paths
     * show or hide it; setOutputListener, setFilters, setEffects, setEffectList and
     * updateNavButtons are the main ones.
     */
    public AppCompatImageView applyButton;

    /**
     * Tinted with the theme text colour by applyThemeColors.
     */
    public AppCompatTextView textSizeView;

    public LinearLayout toolLayout;

    /**
     * Row around the strength seek bar (editor_fx_linear). MenuPanelHandler shows it and sets its
     * background by theme.
     */
    public LinearLayout bottomBar;

    public ConstraintLayout contentLayout;

    /**
     * Scroll view around the canvas. Every mode except Splicing locks it in onPostExecute. In
     * Splicing, setCanScroll locks it while a cell is dragged or edited, and autoScroll moves it
     * when a drag nears an edge.
     */
    public EditorScrollView scrollView;

    /**
     * Text style panel. The detach callback, onDestroy and a tap outside the canvas drop it.
     */
    public TextEditorFragment textEditorFragment;

    /**
     * The CategoryMainFragment added in onCreate. Its resetSelection is called whenever a floating
     * or operate panel closes.
     */
    public CategoryMainFragment categoryFragment;

    /**
     * Keyboard service, used to hide the keyboard when text input closes and in onPause.
     */
    public InputMethodManager inputMethodManager;

    /**
     * Ratio panel toggled by openAspectRatio; the detach callback and closeCurrentFragment also
     * drop it.
     */
    public RatioFragment categoryRatioFragment;

    public boolean isInitialized = false;

    public StickerItem stickerItem;

    /** In splicing mode, once the panel has slid in, the strip scrolls to show stickerItem. */
    public boolean flagO;

    /**
     * Border panel toggled by openBorder. Back, closeCurrentFragment and releaseTools also close
     * it.
     */
    public BorderFragment borderFragment;

    public boolean isViewCreated;

    /**
     * Collage layout panel toggled by openLayout.
     */
    public EditorLayoutFragment collageLayoutFragment;

    /**
     * Crop panel reference, cleared on detach, by closeCurrentFragment and in onDestroy.
     */
    public CropFragment cropFragment;

    /**
     * Cut-out panel. Back with it open runs one of two exits, chosen by its editorState, and
     * CutoutCallback moves its shape list selection.
     */
    public CutoutFragment cutoutFragment;

    public int currentIndex;

    /**
     * Picked images. onCreate takes the extra-image-uris list or, failing that, a one-item list
     * made from the intent's data; the list's size and the editor type choose editMode. Picker
     * results replace single entries in place (requests 4, 8, 10 and 11) or the whole list
     * (requests 1 and 2).
     */
    public ArrayList<Uri> imageUris;

    public BrushFragment brushFragment;

    /**
     * The editor_bannerAd view. When it has height, BrushListener and the tap-outside test in
     * onTouchEvent shift by that height.
     */
    public FrameLayout bannerAdContainer;

    /**
     * Holds the editor_defaultFreeImageSize dimension in pixels. Message 2 uses it for both sides
     * of each new BlankElement.
     */
    public int imageCount;

    /**
     * Free layout panel toggled by openFreeLayout.
     */
    public LayoutsFragment layoutsFragment;

    /**
     * The editor_bannerAdBottom view that receives the banner. It is shown again whenever text
     * input closes, and emptied and dropped in onDestroy.
     */
    public FrameLayout adContainer;

    public FreeBackgroundFragment freeBackgroundFragment;

    /**
     * The banner ad, created in onPostExecute unless adsHidden is set, and destroyed in onDestroy.
     */
    public AdView adView;


    /**
     * Default shared preferences, holding the save settings, the backgrounds-loaded marker and
     * is_background_color.
     */
    public SharedPreferences preferences;

    /**
     * The save progress panel added by saveImage. SaveCallback writes into it, and back removes it
     * before anything else.
     */
    public SaveFragment saveFragment;

    /**
     * The same editor_categoryFragment view as bottomContainer. After a panel slides out,
     * showFragment and showFragment2 slide it back in, taking its height in pixels as the duration
     * in milliseconds.
     */
    public FrameLayout adContainerB;

    public VisibilityListener visibilityListener;

    /**
     * Poster layout panel, opened by openPoster and removed when a poster cell is selected or back
     * closes it.
     */
    public PosterCoverFragment posterCoverFragment;

    /**
     * The editor_category_content container, also held as categoryContainer. showCategoryFragment
     * adds panels here, and showFragment2 slides it down by its height before it removes one.
     */
    public FrameLayout adContainerC;

    public PosterText selectedPosterText;

    /**
     * Poster cell panel, opened when a poster cell is selected; the Poster branches of
     * onTouchEvent and back close it.
     */
    public OperateFragment operateFragment;

    /**
     * The editor_sticker_fragment_layout view, also held as stickerContainer. The sticker panel is
     * added here, and showFragment slides it down before it removes a panel.
     */
    public FrameLayout adContainerD;

    public ImageElement imageElement;

    /**
     * Splicing layout panel, opened by openSplicing and removed when a splicing cell is selected.
     */
    public SplicingCoverFragment splicingCoverFragment;

    /**
     * The editor_free_fragment_layout view.
     */
    public FrameLayout adContainerE;

    /**
     * Root layout. applyThemeColors themes it, and in immersive mode onPostExecute gives it a top
     * margin as tall as the status bar.
     */
    public ConstraintLayout rootLayout;

    /**
     * Collage cell panel. While it is non-null, removeFragment commits nothing, so fragments then
     * leave only through showFragment, showFragment2, hideFragment or their own transactions.
     */
    public EditorOperateFragment editorOperateFragment;

    public int screenWidth;

    /**
     * The toolbar. setToolsVisible slides it away and back by animating its translation and
     * height.
     */
    public Toolbar toolbar;

    /**
     * The panel currently in the category container. showCategoryFragment and showStickerFragment
     * set it; back handling and cell selection read it.
     */
    public Fragment currentFragment2;

    /**
     * While it is set, long presses make no drag preview and onTouchEvent skips its drag and drop
     * handling; onStart clears it after a pending reload.
     */
    public boolean isBusy = false;

    /**
     * The main open panel. Most panel openers set it, the detach callback and the close paths
     * clear it, and updateToolbarVisibility hides undo and redo while it is set.
     */
    public Fragment currentFragment = null;

    /**
     * Edit mode, set once in onCreate. It stays None when no rule matches, for example with no
     * images, or with more than nine images and no Poster or Splicing type; getFilterData then
     * returns null.
     */
    public EditorCallback.CropMode editMode = EditorCallback.CropMode.None;

    /**
     * DEFAULT or WHITE, chosen by applyTheme.
     */
    public EditorCallback.BackgroundColor themeStyle = EditorCallback.BackgroundColor.DEFAULT;

    /**
     * Extra key_function_type, defaulting to photoEditor when empty; passed to TypeSwitchDialog
     * and to the relaunch.
     */
    public String defaultName = "photoEditor";

    /**
     * Extra key_jump_app_icon, -1 when absent; passed to TypeSwitchDialog and to the relaunch.
     */
    public int selectedIndex = -1;

    /**
     * If the crop panel leaves through showFragment2 while this is set, it is cleared and the
     * apply button shows.
     */
    public boolean isEditing = false;

    /**
     * False while a panel slides out. The slide-in animator sets it true once the main bar is
     * fully back at translation 0, and showTextEditor opens only then.
     */
    public boolean hasPendingSave = false;

    /**
     * While set, onPause pauses cropTool and clears it.
     */
    public boolean isAttached = false;

    /**
     * Remembers that setDrawingEnabled hid a visible apply button, so turning drawing off shows it
     * again. onStart clears it on a pending reload.
     */
    public boolean hasUnsavedChanges = false;

    public long lastTapTime = -1L;

    /**
     * Extra key_remove_promotion; when true, no banner is created.
     */
    public boolean adsHidden = false;

    /**
     * Set by the first setCutoutMode build. updateCutoutMode sets it and turns cropTool's editing
     * off while it is on.
     */
    public boolean cropEnabled = false;

    /**
     * While set, closing text input with cancel or back reopens the text panel with its style
     * snapshot instead of taking the text layer off, and OK carries the snapshot over too; each of
     * those closes clears it.
     */
    public boolean collageEnabled = false;

    /**
     * setOutputListener shows the apply button only while this holds, and toolOpenListener hides
     * the button while it does not.
     */
    public boolean filterEnabled = false;

    /**
     * Long side of saved images in pixels. applyRatioSize maps 720, 1024, 1080, 1660, 1920, 2048,
     * 3200 and 4096 to presets. It is set from preferences in SettingsLoadTask and by request 6,
     * and saveImage lowers it for tall splicing strips.
     */
    public int saveImageSize = 1920;

    /**
     * Compression format name, JPEG by default, set from preferences or by request 6. In Single
     * mode loadImages runs after SettingsLoadTask and always replaces it with png, webp or jpeg
     * from the source's MIME type, so its choice wins.
     */
    public String outputFormat = "JPEG";

    /**
     * Quality handed to ImageSaveHelper; 100 unless preferences or request 6 say otherwise.
     */
    public int saveImageQuality = 100;

    /**
     * Set by every long press on a cell.
     */
    public boolean hasTouched = false;

    /**
     * While set, text OK in Splicing mode takes the general text path instead of updating the
     * cover text. Every close of text input clears it.
     */
    public boolean isCropped = false;

    /**
     * Vertical shift between the touch and the dragged cell. It is computed at the long press and
     * subtracted from each move's y in onTouchEvent.
     */
    public float touchOffsetY = 0.0F;

    /**
     * Holds the toolbar's full height, captured by the first setToolsVisible(false). 0 means not
     * yet captured, and while it is 0, showing the toolbar does nothing.
     */
    public int exportBitmapCount = 0;

    /**
     * Passed to computeCropSize for Single mode.
     */
    public boolean autoOrient = false;

    public boolean historyChanged = false;

    /**
     * Position of the chosen layout or poster, from key_select_position. It is passed to each
     * layout panel and updated when a poster or a splicing layout is applied.
     */
    public int layoutSelectPosition = 0;

    /**
     * Set when saveImage starts.
     */
    public boolean isSaving = false;

    /**
     * How many steps the history buttons have gone back. Undo raises it up to one below the
     * history length, redo lowers it towards 0, and redo is enabled only while it is not 0.
     */
    public int historyIndex = 0;

    /**
     * Ratio choice passed to the ratio panel as radioSelectPosition.
     */
    public int previewRatioLevel = 0;

    public int itemOffset = 0;

    /**
     * The editor_scroll_value dimension in pixels.
     */
    public int scrollOffset = 0;

    /**
     * True only until the first setOutputListener call, which then skips showing the apply button,
     * so the first request ever dispatched leaves the button as it was.
     */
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

    /**
     * While set, neither the service connection nor SettingsLoadTask posts the load message. The
     * picker results for requests 4, 10 and 11 clear it.
     */
    public boolean isPaused = false;

    public boolean isResultPending = false;

    /**
     * False while white-balance paint mode is on; the effect panel's cancel and save set it back.
     */
    public boolean canOperate = true;

    /**
     * Set by showTextEditor, which refuses to open a second text panel while it holds.
     */
    public boolean isTextEditing = false;

    public boolean isStickerMode = false;

    /**
     * While set, openPoster and openSplicing only arm message 5, which clears it after 500 ms.
     * Closing text input also clears it.
     */
    public boolean isBlocking = false;

    /**
     * Theme text colour, Color.BLACK until applyTheme runs. applyThemeColors tints the title,
     * icons and input text with it, and the sticker panel receives it as its primary colour.
     */
    public int backgroundColor = -16777216;

    public int colorPosition = -1;

    public int colorIndex = 0;

    /**
     * setFilters shows the apply button and sets hasEdits only while this holds.
     */
    public boolean compareEnabled = true;

    public boolean isImageChanged = false;

    public int textureIndex = 0;

    public boolean isBackgroundChanged = false;

    public boolean isFilterApplied = false;

    public boolean isKeyboardShown = false;

    /**
     * DeviceInfo level, 3 until onCreate reads it. A level of 0 or below gives Single mode a fixed
     * 3000 pixel cap, levels 1 and 2 enlarge maxSize in the collage-style modes, and
     * SettingsLoadTask picks the import size and the save preference key from it.
     */
    public int deviceLevel = 3;

    public boolean isMultiImage = false;

    /**
     * True only for the first poster panel: openPoster passes it in the arguments and then clears
     * it.
     */
    public boolean layoutInitLoad = true;

    public boolean isFirstLoad = true;

    public boolean isRestored = false;

    public int startIndex = 0;

    public int endIndex = 0;

    /**
     * Sent to the service as maxDimension with every request. onCreate starts it at the shorter
     * display side and, outside Single and Free, scales it by 1.5 at level 2 or 1.2 at level 1; a
     * 1080 by 2340 display at level 2 in Collage gives 1620. SettingsLoadTask replaces it in
     * Single mode.
     */
    public int maxSize = 1080;

    public boolean showTips = true;

    public boolean enableGesture = true;

    public boolean enableHistory = true;

    public boolean isExiting = false;

    /** Set on the main thread once SettingsLoadTask has finished; images load only after it. */
    private boolean settingsLoaded = false;


    /**
     * Connection for the bindService call in onCreate. Both callbacks run on the main thread, as
     * does SettingsLoadTask's onPostExecute, so on the first connection only the later of the two
     * posts message 1, and neither does while isPaused is set.
     */
    public ServiceConnection processingServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's own ServiceBinder, which hands back the service instance
            // directly.
            ProcessingService.ServiceBinder serviceBinder = (ProcessingService.ServiceBinder) service;
            processingService = serviceBinder.getService();
            if (!isPaused && settingsLoaded) {
                uiHandler.obtainMessage(1).sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, setOutputListener stops dispatching and getBinder returns null,
            // so updateNavButtons finds no history.
            processingService = null;
        }
    };


    /**
     * Registered recursively in onCreate and removed in onDestroy. The toggle openers test the
     * panel fields, so a field left pointing at a detached panel would make the next tap remove a
     * fragment that is already gone instead of opening a new one.
     */
    public FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new
            FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDetached(FragmentManager fm, Fragment f) {
                    // Any TextEditorFragment causes the one held in textEditorFragment to be removed,
                    // whether or not it is the same instance.
                    if (f instanceof TextEditorFragment) {
                        if (textEditorFragment != null) {
                            removeFragment(textEditorFragment);
                            textEditorFragment = null;
                        }
                    } else if (f instanceof RatioFragment) {
                        categoryRatioFragment = null;
                    } else if (f instanceof BorderFragment) {
                        borderFragment = null;
                    } else if (f instanceof CropFragment) {
                        cropFragment = null;
                    } else if (f instanceof BrushFragment) {
                        brushFragment = null;
                        colorListener = null;
                    } else if (f instanceof EditorLayoutFragment) {
                        collageLayoutFragment = null;
                    }
                    // Any detached fragment also leaves the three generic slots, so later checks
                    // against them see null.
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
    public CategoryCallback categoryListener = new CategoryCallback();

    /**
     * Each opener toggles one floating panel. With the field set, it removes that fragment with an
     * exit animation only and clears the field; otherwise it makes a new one and replaces whatever
     * sits in editor_categoryFloatFragment, with enter and exit animations.
     */
    public class CategoryCallback implements EditorCategoryListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        /**
         * Border panel toggle. A new panel opens on the splicing overlay's outer, inner and fillet
         * widths and its regular flag.
         */
        @Override
        public void openBorder() {
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (borderFragment != null) {
                transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit);
                transaction.remove(borderFragment);
                borderFragment = null;
            } else {
                borderFragment = new BorderFragment();
                currentFragment = borderFragment;
                // The widths come only from the splicing overlay; without it, the panel gets no
                // arguments.
                if (imageOverlay != null) {
                    Bundle args = new Bundle();
                    args.putInt("outerBorderWidth", imageOverlay.outerBorderSize);
                    args.putInt("innerBorderWidth", imageOverlay.innerBorderSize);
                    args.putInt("filletBorderWidth", imageOverlay.filletBorderSize);
                    args.putBoolean("isRegular", imageOverlay.editable);
                    borderFragment.setArguments(args);
                }
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.replace(R.id.editor_categoryFloatFragment, borderFragment, "BorderPageFragment");
            }
            transaction.commit();
            // Undo and redo hide while currentFragment is set; otherwise updateNavButtons decides.
            PhotoEditorActivity.updateToolbarVisibility(PhotoEditorActivity.this, currentFragment);
        }

        /**
         * Free layout panel toggle, opened on the current layout position.
         */
        @Override
        public void openFreeLayout() {
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (layoutsFragment != null) {
                transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit);
                transaction.remove(layoutsFragment);
                layoutsFragment = null;
            } else {
                layoutsFragment = new LayoutsFragment();
                currentFragment = layoutsFragment;
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", layoutSelectPosition);
                layoutsFragment.setArguments(args);
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.replace(R.id.editor_categoryFloatFragment, layoutsFragment, null);
            }
            // Unlike openBorder and openLayout, this leaves the undo and redo buttons as they are.
            transaction.commit();
        }

        /**
         * Collage layout panel toggle, opened on the current layout position.
         */
        @Override
        public void openLayout() {
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (collageLayoutFragment != null) {
                transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit);
                transaction.remove(collageLayoutFragment);
                collageLayoutFragment = null;
            } else {
                collageLayoutFragment = new EditorLayoutFragment();
                currentFragment = collageLayoutFragment;
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", layoutSelectPosition);
                collageLayoutFragment.setArguments(args);
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.replace(R.id.editor_categoryFloatFragment, collageLayoutFragment, "CollageLayoutPageFragment");
            }
            transaction.commit();
            PhotoEditorActivity.updateToolbarVisibility(PhotoEditorActivity.this, currentFragment);
        }

        /**
         * Poster panel. isExit matters only when the panel already exists: true plays togglePanel
         * and brings the toolbar back, false hides the toolbar and animates the panel. A new panel
         * gets the layout position, the image count and the one-time layoutInitLoad flag, and the
         * float container turns transparent.
         */
        @Override
        public void openPoster(boolean isExit) {
            // While blocked, retry later through the handler
            if (isBlocking && uiHandler != null) {
                // Message 5 clears isBlocking after 500 ms. Removing any queued one first keeps
                // only the newest timer, and this call does nothing more.
                uiHandler.removeMessages(5);
                uiHandler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (posterCoverFragment != null) {
                if (isExit) {
                    posterCoverFragment.togglePanel(200);
                    setToolsVisible(true);
                } else {
                    setToolsVisible(false);
                    posterCoverFragment.animatePanel(200, true);
                }
            } else {
                setToolsVisible(true);
                posterCoverFragment = new PosterCoverFragment();
                currentFragment = posterCoverFragment;
                bgFrameLayout.setBackgroundColor(0);
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", layoutSelectPosition);
                if (imageUris != null) {
                    args.putInt("posterImageSize", imageUris.size());
                }
                args.putBoolean("layoutInitLoad", layoutInitLoad);
                layoutInitLoad = false;
                posterCoverFragment.setArguments(args);
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.replace(R.id.editor_categoryFloatFragment, posterCoverFragment, null);
            }
            transaction.commit();
        }

        /**
         * Ratio panel toggle, opened on previewRatioLevel.
         */
        @Override
        public void openAspectRatio() {
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (categoryRatioFragment != null) {
                transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit);
                transaction.remove(categoryRatioFragment);
                categoryRatioFragment = null;
                // Closing also clears both generic slots, so the toolbar update below restores
                // undo and redo.
                currentFragment = null;
                currentFragment2 = null;
            } else {
                categoryRatioFragment = new RatioFragment();
                Bundle arg = new Bundle();
                arg.putInt("radioSelectPosition", previewRatioLevel);
                categoryRatioFragment.setArguments(arg);
                currentFragment = categoryRatioFragment;
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.replace(R.id.editor_categoryFloatFragment, categoryRatioFragment, "CategoryRatioFragment");
            }
            transaction.commit();
            PhotoEditorActivity.updateToolbarVisibility(PhotoEditorActivity.this, currentFragment);
        }

        /**
         * Same shape as openPoster for the splicing cover: on an existing panel, isExit chooses
         * showCover with the toolbar back or hideCover with the toolbar hidden.
         */
        @Override
        public void openSplicing(boolean isExit) {
            // While blocked, retry later through the handler
            if (isBlocking && uiHandler != null) {
                uiHandler.removeMessages(5);
                uiHandler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            FragmentManager fragmentManager = PhotoEditorActivity.this.fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (splicingCoverFragment != null) {
                if (isExit) {
                    splicingCoverFragment.showCover(200);
                    setToolsVisible(true);
                } else {
                    setToolsVisible(false);
                    splicingCoverFragment.hideCover(200, true);
                }
            } else {
                setToolsVisible(true);
                splicingCoverFragment = new SplicingCoverFragment();
                currentFragment = splicingCoverFragment;
                bgFrameLayout.setBackgroundColor(0);
                Bundle args = new Bundle();
                args.putInt("layoutSelectPosition", layoutSelectPosition);
                if (imageUris != null) {
                    args.putInt("splicingImageSize", imageUris.size());
                }
                splicingCoverFragment.setArguments(args);
                transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit);
                transaction.replace(R.id.editor_categoryFloatFragment, splicingCoverFragment, null);
            }
            transaction.commit();
        }
    }


    // Moves the indicator so that it follows the touch point, relative to the editor view's centre
    public BrushListener indicatorListener = new BrushListener();

    /**
     * Brush touch callback from TorbeLia. It shows the marker and translates it to the touch point
     * measured from the canvas centre, net of the canvas and gesture frame offsets and topOffset,
     * and net of the banner's height while the banner has one.
     */
    public class BrushListener implements TorbeLia.BrushCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

                public void onBrushTouch(float x, float y, boolean isVertical) {
                    if (indicatorImageView.getVisibility() == View.GONE) {
                        indicatorImageView.setVisibility(View.VISIBLE);
                    }
                    float indicatorX;
                    float indicatorY;
                    if (bannerAdContainer.getHeight() == 0) {
                        // Example: x 700, with the canvas at left 20 and width 1000 and the
                        // gesture frame at left 0, gives 700 - 20 - 500 - 0 = 180, so the marker
                        // sits 180 px right of centre. getWidth() / 2 is integer division.
                        indicatorX = x - editorView.getLeft() - editorView.getWidth() / 2 - gestureLayout.getLeft();
                        indicatorY = y - editorView.getTop() - gestureLayout.getTop() - topOffset
                                - editorView.getHeight() / 2;
                    } else {
                        indicatorX = x - editorView.getLeft() - editorView.getWidth() / 2 - gestureLayout.getLeft();
                        indicatorY = y - editorView.getTop() - gestureLayout.getTop() - topOffset
                                - bannerAdContainer.getHeight() - editorView.getHeight() / 2;
                    }
                    indicatorImageView.setTranslationX(indicatorX);
                    indicatorImageView.setTranslationY(indicatorY);
                }
            }


    public CutoutCallback colorSeekListener = new CutoutCallback();

    /**
     * Cut-out state callback. It moves the cut-out panel's shape list selection to the reported
     * position and scrolls the panel's background list back to the start.
     */
    public class CutoutCallback implements CutoutView2.CutoutListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        public void onStateChanged(int position) {
            CutoutFragment curveTool = cutoutFragment;
            if (curveTool != null) {
                CutoutAdapter adapter = curveTool.shapeAdapter;
                if (adapter != null) {
                    // The old position is saved first so both the old and the new rows redraw.
                    adapter.previousPosition = adapter.selectedPosition;
                    adapter.selectedPosition = position;
                    adapter.notifyItemChanged(adapter.previousPosition);
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    curveTool.backgroundRecycler.smoothScrollToPosition(0);
                }
            }
        }
    }

    public String imagePath;

    public AppCompatImageView cancelIcon;


    public LayoutTemplate currentCategory;

    public FrameLayout overlayContainer;

    public ImageLayer2 frameLayer;

    public StickerItem selectedItem;


    public CropEditorView bitmapSource;




    public SplicingLayer splicingLayer;

    public SingleImageView cropTool;



    public AppCompatTextView titleView;

    public ConstraintLayout constraintRoot;

    public DrawableElement drawItem;

    public boolean canProcess;

    public FrameLayout panelContainer;

    public FrameLayout extraContainer;

    public int currentPosition;

    public boolean applyTopMargin = false;

    public boolean fullscreenMode = false;

    public boolean colorFilterEnabled = false;

    public boolean layoutChanged = false;

    public int activeLayerIndex = 0;

    public boolean filterApplied = false;

    public boolean cropReadOnly = false;

    public boolean textEditing = false;

    public boolean matrixPending = false;

    public boolean touchSkipped = false;

    public boolean cropLocked = false;

    public int cropRatioIndex = 0;

    public boolean saveInProgress = false;

    public int selectedFrameIndex = 0;

    public boolean skipPopAnimation = false;

    public int previewWidth = 0;

    public int previewHeight = 0;

    public boolean imageAvailable = true;

    public boolean networkAvailable = true;


    public ImageStore touchListener = new LayerTapCallback();

    /**
     * Touch hook shared by cut-out, text and blank-element layers. It may clear or set
     * selectedItem, keeps the splicing strip's scroll lock in step with the touched element, and
     * plays a small pop when an element with default layer id 1 or 2 becomes selected on finger
     * lift.
     */
    public class LayerTapCallback implements ImageStore {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        @Override
        public void onTouch(MotionEvent event, DrawableElement element, boolean fromTouch) {
            // Java groups this test as (A && B && C && D) || (E && F): touching the selected
            // sticker again in Single mode while it is not in state 8, or touching any ToolPanel,
            // clears selectedItem.
            if (element != null && editMode == EditorCallback.CropMode.Single && element == selectedItem && ((StickerItem) element).state != 8 || element != null && element instanceof ToolPanel) {
                selectedItem = null;
            }
            // An open text panel suppresses the pop on the next selection below.
            if (textEditing && textEditorFragment != null) {
                skipPopAnimation = true;
            }
            if (element instanceof StickerItem) {
                StickerItem layerData = (StickerItem) element;
                if (editMode == EditorCallback.CropMode.Splicing) {
                    // In Splicing mode the strip is locked only while a state 8 element is moved,
                    // rotated, guided or touched. Every other case, and any ACTION_UP (action 1),
                    // lets it scroll again.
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
                    if (event.getAction() == 1) {
                        scrollView.setCanScroll(true);
                    }
                    // A drag near the top or the bottom scrolls the strip.
                    autoScroll(event);
                }
            }
            if (element != null) {
                StickerItem layerData = (StickerItem) element;
                // On finger lift, a state 8 element with default layer id 1 or 2 that is not
                // already selected, and is not being guided, centred or rotated, becomes
                // selectedItem.
                if (layerData.state == 8 && event.getAction() == 1) {
                    int layerId = layerData.defaultLayerId;
                    if (layerId == 1 || layerId == 2) {
                        if (layerData != selectedItem && !layerData.showGuides && !layerData.showCenterCross && !layerData.rotateHandlePressed) {
                            selectedItem = layerData;
                            if (!skipPopAnimation && !layerData.animating) {
                                // The pop runs animator values 10, 11, 10 over 300 ms with
                                // overshoot, applied by ScaleUpdateListener. It is skipped while
                                // the element is animating or when skipPopAnimation is set.
                                layerData.animator = ValueAnimator.ofInt(10, 11, 10);
                                layerData.animator.setDuration(300L);
                                layerData.animator.setInterpolator(new OvershootInterpolator());
                                layerData.animator.addUpdateListener(new ScaleUpdateListener(layerData));
                                layerData.animator.addListener(new ScaleAnimatorListener(layerData));
                                layerData.animator.start();
                            }
                            // The suppression lasts for one selection.
                            skipPopAnimation = false;
                        }
                    }
                }
            }
        }
    }

    public LayoutSelectHandler stateListener = new LayoutSelectHandler();

    /**
     * Returned by getFilterList; its body adds only the outer reference.
     */
    public class LayoutSelectHandler implements LayoutSelectListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

    }



    public EditorListenerImpl categoryListener2 = new EditorListenerImpl();

    /**
     * Poster callbacks, returned by getTextEditor.
     */
    public class EditorListenerImpl implements TextEditor {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        /**
         * Closes the poster cover panel with its exit animation when one is open.
         */
        @Override
        public void onPanelChanged(boolean flag) {
            FragmentManager manager = fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            if (posterCoverFragment != null) {
                transaction.setCustomAnimations(0, videoeditor.trimmer.videoeffects.glitch.R.anim.editor_anim_category_float_exit);
                transaction.remove(posterCoverFragment);
                posterCoverFragment = null;
                transaction.commit();
            }
        }

        /**
         * A poster choice. The canvas ratio becomes width over height (1080 by 1920 gives 0.5625),
         * the layer takes the layout, and startMaskTool loads image s into it. Nothing happens
         * while posterLayer is null.
         */
        @Override
        public void onPosterSelected(PosterLayout poster, String s, int i) {
            if (posterLayer != null) {
                layoutSelectPosition = i;
                int width = poster.width;
                int height = poster.height;
                EditorView view = editorView;
                if (view != null) {
                    view.setRadio(width * 1.0F / height);
                }
                posterLayer.setPoster(poster);
                PhotoEditorActivity.startMaskTool(PhotoEditorActivity.this, s, width, height, poster);
            }
        }
    }



    public EditorCallback4 layoutListener = new SplicingLayoutCallback();

    /**
     * Splicing callbacks, returned by getPaintPanel.
     */
    public class SplicingLayoutCallback implements EditorCallback4 {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        /**
         * Closes the splicing cover panel with its exit animation when one is open.
         */
        @Override
        public void onClose(boolean flag) {
            FragmentManager manager = fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            if (splicingCoverFragment != null) {
                transaction.setCustomAnimations(0, videoeditor.trimmer.videoeffects.glitch.R.anim.editor_anim_category_float_exit);
                transaction.remove(splicingCoverFragment);
                splicingCoverFragment = null;
                transaction.commit();
            }
        }

        /**
         * Applies a splicing layout, ignored while the overlay is still loading. flag sends the
         * strip back to the top, and a template layout sets the canvas ratio. The overlay takes
         * the layout, the background layer takes the overlay's matrix and scale plus either the
         * layout's asset image or its colour, and startTextTool loads the cover image s.
         */
        @Override
        public void applyLayout(LayoutTemplate layout, String s, int i, boolean flag) {
            ImageOverlay freeLayer = imageOverlay;
            if (freeLayer != null && !freeLayer.pendingLoad) {
                layoutChanged = true;
                if (flag) {
                    scrollView.setScrollY(0);
                }
                layoutSelectPosition = i;
                currentCategory = layout;
                int width = layout.layoutWidth;
                int height = layout.parentHeight;
                EditorView view = editorView;
                if (view != null && layout.useTemplates) {
                    view.setRadio(width * 1.0F / height);
                }
                imageOverlay.setTemplate(layout, true);
                SplicingLayer background = splicingLayer;
                if (background != null) {
                    String layoutName = layout.backgroundImage;
                    background.showBorder = layout.useTemplates;
                    background.savedMatrix = imageOverlay.getMatrix();
                    ImageOverlay splicing = imageOverlay;
                    RectF bounds = splicing.bounds;
                    float scaleRatio;
                    if (bounds != null && splicing.template != null) {
                        // scaleRatio is the overlay scale times the drawn width over the template
                        // width. Bounds 1080 wide on a 720 template with scale 0.5 give 0.5 * 1.5
                        // = 0.75.
                        float factor = bounds.width() / splicing.template.layoutWidth;
                        scaleRatio = splicing.scale * factor;
                    } else {
                        scaleRatio = splicing.scale;
                    }
                    splicingLayer.scaleRatio = scaleRatio;
                    if (!TextUtils.isEmpty(layoutName)) {
                        SplicingLayer splicingBackground = splicingLayer;
                        splicingBackground.colorMode = false;
                        // Background images are assets under editor_splicing/layouts2/.
                        String fullPath = new StringBuilder("editor_splicing/layouts2/").append(layout.backgroundImage).toString();
                        splicingBackground.layoutPath = fullPath;
                        if (!TextUtils.isEmpty(fullPath)) {
                            splicingBackground.layoutBitmap = DimensionUtils.loadAssetBitmap(splicingBackground.layoutContext.getAssets(), fullPath);
                        }
                        splicingBackground.refresh();
                    } else {
                        SplicingLayer splicingBackground = splicingLayer;
                        splicingBackground.colorMode = true;
                        String colorHex = layout.backgroundColor;
                        splicingBackground.imageEnabled = false;
                        // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few colour names; any
                        // other string throws IllegalArgumentException.
                        splicingBackground.color = Color.parseColor(colorHex);
                        splicingBackground.refresh();
                    }
                }
                PhotoEditorActivity.startTextTool(PhotoEditorActivity.this, s, width, height, layout);
            }
        }
    }


    public CutoutController cutoutListener = new CutoutController();

    /**
     * Cut-out tool callbacks, returned by getPreviewState. Each acts on the selected view of the
     * cut-out layer, and only setCutoutMode creates that layer.
     */
    public class CutoutController implements EditorActions {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        /**
         * The first call, with no cut-out layer yet, needs cropTool: it builds a layer holding one
         * CutoutView2 sized to the canvas around cropTool's bitmap, copies cropTool's display
         * bounds and matrix, and sets the mode. Later calls only switch the mode. Both end with
         * undo, redo and apply hidden.
         */
        @Override
        public void setCutoutMode(int mode, int operate) {
            EditorGestureFrameLayout editorGestureFrameLayout = gestureLayout;
            // A zoomed or panned canvas is reset and locked first.
            if (editorGestureFrameLayout.transformed) {
                editorGestureFrameLayout.resetTransform();
                gestureLayout.setCanOperate(false);
            }
            CutoutLayer group = cutoutLayer;
            if (group == null) {
                SingleImageView imageView = cropTool;
                if (imageView != null) {
                    imageView.resetOperate(true);
                    cutoutLayer = new CutoutLayer(PhotoEditorActivity.this, bitmapSource);
                    CutoutLayer cutoutLayer = PhotoEditorActivity.this.cutoutLayer;
                    Bitmap bitmap = cropTool.sourceBitmap;
                    boolean hasCollage = collageLayer != null;
                    int editorWidth = editorView.getEditorWidth();
                    int editorHeight = editorView.getEditorHeight();
                    CutoutView2 cutoutView = new CutoutView2(cutoutLayer);
                    cutoutView.viewWidth = editorWidth;
                    cutoutView.viewHeight = editorHeight;
                    // The content size is the canvas size times the view's scale. The drawn size
                    // and the content rect start equal to it, with the touch anchor at the centre.
                    float contentWidth = editorWidth * cutoutView.scaleX;
                    cutoutView.contentWidth = contentWidth;
                    float contentHeight = editorHeight * cutoutView.scaleY;
                    cutoutView.contentHeight = contentHeight;
                    cutoutView.drawWidth = contentWidth;
                    cutoutView.drawHeight = contentHeight;
                    cutoutView.contentRect.set(0.0F, 0.0F, contentWidth, contentHeight);
                    cutoutView.offsetX = 0.0F;
                    cutoutView.offsetY = 0.0F;
                    cutoutView.downX = cutoutView.contentWidth / 2.0F;
                    cutoutView.downY = cutoutView.contentHeight / 2.0F;
                    cutoutView.selectable = true;
                    cutoutView.tapLocked = false;
                    cutoutView.touchEnabled = true;
                    cutoutView.setFlipped(false);
                    cutoutView.maskApplied = false;
                    cutoutView.rotateEnabled = false;
                    cutoutView.scalable = false;
                    cutoutView.collage = hasCollage;
                    cutoutLayer.addElement(cutoutView);
                    cutoutView.sourceBitmap = bitmap;
                    if (bitmap != null) {
                        // With a bitmap, the image rect spans the whole canvas.
                        cutoutView.imageRect = new RectF(0.0F, 0.0F, cutoutView.viewWidth, cutoutView.viewHeight);
                    }
                    cutoutLayer.elements.add(cutoutView);
                    editorModel.addItem(cutoutLayer);
                    CutoutLayer cutoutGroup = cutoutLayer;
                    Fragment dialog = currentDialog;
                    for (Iterator<?> iterator = cutoutGroup.elements.iterator(); iterator.hasNext(); ) {
                        CutoutView2 element = (CutoutView2) iterator.next();
                        new WeakReference<>(dialog);
                    }
                    cutoutLayer.setTouchListener(touchListener);
                    CutoutView2 selected = cutoutLayer.selected;
                    if (selected != null) {
                        // The crop tool's display bounds and matrix are copied so the brush
                        // strokes line up with the image as shown: the strokes stay in the
                        // picture's pixels (the mask and the matrix's drawing read them so), not
                        // mapped on into the display bounds, which are in view pixels.
                        RectF bounds = cropTool.displayBounds;
                        selected.fitRect.set(bounds);
                        selected.fitToBounds = false;
                        int currentMode = selected.mode;
                        // leaving the shape mode drops the pending shape path
                        if (currentMode == 2 && operate != currentMode) {
                            selected.resetPath();
                        }
                        selected.mode = operate;
                        // State changes from this view go to CutoutCallback, which updates the
                        // panel's shape list.
                        selected.listener = colorSeekListener;
                        Matrix matrix = cropTool.displayMatrix;
                        selected.imageMatrix.set(matrix);
                        selected.refresh();
                    }
                    // Marks cut-out mode as on; updateCutoutMode turns it off.
                    cropEnabled = true;
                }
            } else {
                CutoutView2 selected = group.selected;
                if (selected != null) {
                    int currentMode = selected.mode;
                    if (currentMode == 2 && operate != currentMode) {
                        selected.resetPath();
                    }
                    selected.mode = operate;
                }
            }
            // The history and apply buttons stay hidden while cutting.
            setIndicatorBarsHidden(true);
            applyButton.setVisibility(View.GONE);
        }

        /**
         * Background blur, with the same steps as setPanelIndex: with no earlier source it loads
         * the first picked image, so imageUris must not be empty then.
         */
        @Override
        public void setBackgroundProgress(int progress) {
            CutoutTool tool = cutoutTool;
            if (tool != null) {
                String s = tool.sourceUri;
                tool.showColor = false;
                tool.blurRadius = progress;
                tool.customImage = true;
                CutoutEditor cutoutEditor;
                if (TextUtils.isEmpty(s)) {
                    Uri imageUri = imageUris.get(0);
                    cutoutEditor = cutoutTool.loadFromUri(imageUri);
                } else {
                    cutoutEditor = cutoutTool.loadFromPath(s);
                }
                setOutputListener(cutoutEditor);
            }
        }

        /**
         * Switches the selected view's mode; leaving mode 2 drops its pending path, as in
         * setCutoutMode.
         */
        @Override
        public void setPanelMode(int mode) {
            CutoutLayer group = cutoutLayer;
            if (group != null) {
                CutoutView2 selected = group.selected;
                if (selected != null) {
                    int currentMode = selected.mode;
                    if (currentMode == 2 && mode != currentMode) {
                        selected.resetPath();
                    }
                    selected.mode = mode;
                }
            }
        }

        /**
         * Brush size arrives in dp and becomes pixels, and the cursor radius is 60 percent of it:
         * at density 2, size 20 gives a 40 px stroke and a 24 px cursor. flag chooses the eraser,
         * and all three paints take the new width.
         */
        @Override
        public void setCutoutSize(int size, boolean flag) {
            CutoutLayer group = cutoutLayer;
            if (group != null) {
                CutoutView2 selected = group.selected;
                if (selected != null) {
                    selected.eraser = flag;
                    selected.defaultBrushWidth = size;
                    float strokeWidth = selected.brushWidth = DimensionUtils.dpToPx(selected.host.context, size);
                    selected.cursorRadius = (int) (0.6F * strokeWidth);
                    selected.strokePaint.setStrokeWidth(strokeWidth);
                    selected.eraserPaint.setStrokeWidth(selected.brushWidth);
                    selected.linePaint.setStrokeWidth(selected.brushWidth);
                    selected.refresh();
                }
            }
        }

        /**
         * flag true previews the cut-out: the mask and colour are rendered to bitmaps, built into
         * an ImageFilterCutout request through getFilterData and dispatched, and the canvas may
         * zoom. flag false leaves preview, redraws, and resets and locks the zoom. Either way the
         * view is marked masked and set to state 8. Null params do nothing.
         */
        @Override
        public void setPreview(ImageFilterCutout.Params params, boolean flag) {
            CutoutLayer group = cutoutLayer;
            if (group != null && params != null) {
                CutoutView2 selected = group.selected;
                if (selected != null) {
                    selected.setPreviewMode(flag);
                    if (!flag) {
                        selected.refresh();
                    }
                    selected.maskApplied = true;
                    selected.setState(8);
                    if (flag) {
                        gestureLayout.setCanOperate(true);
                        params.mode = 0;
                        params.maskBitmap = selected.renderMaskBitmap();
                        params.colorBitmap = selected.renderColorBitmap();
                        List<FilterResult> results = getFilterData()
                                .buildFilters(Collections.singletonList(new Pair<>(ImageFilterCutout.class, params)), false);
                        results.get(0).enabled = false;
                        setOutputListener(results.get(0));
                        selected.cutoutFilter = params;
                    } else {
                        gestureLayout.resetTransform();
                        gestureLayout.setCanOperate(false);
                    }
                }
            }
        }

        /**
         * Loads the shape path with path string s into the selected view. Rotation, offsets and
         * the active handle are reset and the mode becomes 2, and the scale from view pixels to
         * bitmap pixels is computed: a 3000 px wide bitmap in a 1000 px view gives scaleX 3.
         */
        @Override
        public void setShapePath(Path path, int i, String s) {
            CutoutLayer group = cutoutLayer;
            if (group != null) {
                CutoutView2 selected = group.selected;
                if (selected != null) {
                    selected.shapePathString = s;
                    selected.shapeRotate = 0.0F;
                    selected.offsetX = 0.0F;
                    selected.offsetY = 0.0F;
                    selected.showHandles = true;
                    selected.activeHandle = 0;
                    selected.mode = 2;
                    selected.originalPath.reset();
                    selected.shapePath.reset();
                    // The fit scale is taken only while the view fits its bounds and its content
                    // has both sides; the test keeps a zero width or height out of the division.
                    if (selected.contentRect.width() != 0.0F && selected.contentRect.height() != 0.0F && selected.fitToBounds) {
                        selected.shapeTranScaleX = selected.fitRect.width() / selected.contentRect.width();
                        selected.shapeTranScaleY = selected.fitRect.height() / selected.contentRect.height();
                    }
                    float scaleX = selected.sourceBitmap.getWidth() * 1.0F / selected.viewWidth;
                    float scaleY = selected.sourceBitmap.getHeight() * 1.0F / selected.viewHeight;
                    selected.scaleX2 = scaleX;
                    selected.scaleY2 = scaleY;
                    selected.originalPath.addPath(path);
                    selected.originalPath.computeBounds(selected.selectionRect, true);
                    selected.workingPath.reset();
                    selected.workingPath.addPath(selected.originalPath);
                    float baseSize = selected.pinchFactor;
                    // The shape scale combines pinchFactor, the flip scale, the bitmap-per-view
                    // scale and the fit scale.
                    selected.shapeScaleX = baseSize / selected.flipScaleX * scaleX * selected.shapeTranScaleX;
                    selected.shapeScaleY = baseSize / selected.flipScaleY * scaleY * selected.shapeTranScaleY;
                    float halfWidth = selected.sourceBitmap.getWidth() / 2;
                    selected.shapeOffsetX = MathUtils.centerOffset(selected.selectionRect.width() + selected.selectionRect.left, selected.shapeScaleX, 2.0F, halfWidth);
                    float halfHeight = selected.sourceBitmap.getHeight() / 2;
                    selected.shapeOffsetY = MathUtils.centerOffset(selected.selectionRect.height() + selected.selectionRect.top, selected.shapeScaleY, 2.0F, halfHeight);
                    // The touch anchor and the start centre go to the middle of the content.
                    float centerX = selected.contentWidth / 2.0F;
                    selected.downX = centerX;
                    float centerY = selected.contentHeight / 2.0F;
                    selected.downY = centerY;
                    selected.startCenterX = centerX;
                    selected.touchX = centerX;
                    selected.startCenterY = centerY;
                    selected.touchY = centerY;
                    // The first shape's start and end points are kept, and later shapes do not
                    // overwrite them.
                    if (selected.savedStartPoint == null) {
                        selected.savedStartPoint = selected.startPoint;
                        selected.savedEndPoint = selected.endPoint;
                    }
                    selected.updateHandles((int) centerX, (int) centerY);
                    selected.refresh();
                }
            }
        }
    }

    /**
     * Collage cell selected last through LayerSelectionListener; request 4 finds its image by
     * path.
     */
    public ImageLayer activeTextPanel;

    /**
     * Poster cell selected last; request 10 finds its image by path.
     */
    public ImageSticker activeCropPanel;

    /**
     * Splicing cell selected last; request 11 finds its image by path.
     */
    public ImageLayer2 activeFilterPanel;



    /**
     * Passed to every ShapeView and added to touchOffsetY.
     */
    public int offsetL;

    public FrameLayout containerLayout;

    /**
     * Splicing cell panel, opened when a splicing cell is selected.
     */
    public OperateFragment2 filterPanel;

    /**
     * When set, selecting a collage, poster or splicing cell opens no operate panel; only
     * deselection closes one.
     */
    public boolean flagC = false;

    /**
     * Cleared before a poster or splicing operate panel opens, and set when the text panel comes
     * back after text input.
     */
    public boolean flagH = false;

    /**
     * Like flagC, keeps collage selection from opening the operate panel, and a collage selection
     * made while it is set is cleared at once.
     */
    public boolean flagJ = false;

    public LayerSelectionListener stickerListener3 = new LayerSelectionListener();

    /**
     * Collage cell callbacks: requests, selection and long press.
     */
    public class LayerSelectionListener implements SelectionListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        /**
         * Collage requests go through setOutputListener, so they reach the service with the same
         * apply button handling as every other request.
         */
        @Override
        public void dispatchRequest(RenderRequest request) {
            setOutputListener(request);
        }

        /**
         * hasActivePanel true closes the floating panels and opens the collage operate panel, or
         * reuses it when it is already open. False slides the panel out and clears the collage
         * selection. The cell takes the highlight colour and its rotation is recorded in both
         * cases.
         */
        @Override
        public void onElementSelected(ImageLayer panel, boolean hasActivePanel) {
            selectedItem = null;
            activeTextPanel = panel;
            panel.strokeColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder);
            panel.invalidateEditor();
            lastRotation = activeTextPanel.degree;

            if (!flagC && !flagJ) {
                if (hasActivePanel) {
                    if (categoryFragment != null) {
                        categoryFragment.resetSelection();
                    }
                    PhotoEditorActivity.releaseTools(PhotoEditorActivity.this);
                    if (editorOperateFragment == null) {
                        editorOperateFragment = new EditorOperateFragment();
                        showCategoryFragment(editorOperateFragment);
                    } else {
                        currentFragment2 = editorOperateFragment;
                    }
                    if (collageLayer != null && collageLayer.swapMode) {
                        // A pending swap is carried out through the service's bitmap cache.
                        if (processingService != null && collageLayer.swapSelected(processingService.bitmapCache)) {
                            applyButton.setVisibility(View.VISIBLE);
                        }
                    }
                    applyButton.setVisibility(View.GONE);
                } else if (editorOperateFragment != null) {
                    showFragment2(editorOperateFragment);
                    if (collageLayer != null) {
                        collageLayer.clearSelection();
                    }
                    editorOperateFragment = null;
                }
            } else {
                if (!hasActivePanel && editorOperateFragment != null) {
                    showFragment2(editorOperateFragment);
                    if (collageLayer != null) {
                        collageLayer.clearSelection();
                    }
                    editorOperateFragment = null;
                }

                if (flagJ && hasActivePanel && collageLayer != null) {
                    collageLayer.clearSelection();
                }
            }
        }

        /**
         * A long press starts a drag: a ShapeView showing the cell's image is centred on the
         * cell's screen position. touchOffsetY keeps the drag under the finger: for a cell 400 px
         * high touched 300 px above its bottom (more than half its height), the offset is canvas
         * top + offsetL + 300 - 200.
         */
        @Override
        public void onElementLongPress(MotionEvent e) {
            float x = e.getRawX();
            float y = e.getRawY();
            hasTouched = true;
            if (activeTextPanel != null && shapeView == null && !isBusy) {
                RectF bounds = activeTextPanel.viewBounds;
                if (editorView != null) {
                    float delta = bounds.bottom - e.getY();
                    if (delta > bounds.height() / 2.0f) {
                        touchOffsetY = editorView.getTop() + offsetL + delta - bounds.height() / 2.0f;
                    } else {
                        touchOffsetY = editorView.getTop() + offsetL + delta;
                    }
                    // Raw minus local coordinates give the cell's origin on screen.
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
    }

    public PosterSelectionListener textListener = new PosterSelectionListener();

    /**
     * Poster cell callbacks.
     */
    public class PosterSelectionListener implements PosterLayer.SelectionListener {
        public final PhotoEditorActivity owner = PhotoEditorActivity.this;

        /**
         * Slides the poster operate panel out and clears the poster selection.
         */
        public void onLayerDeselected() {
            if (operateFragment != null) {
                PhotoEditorActivity.this.showFragment(operateFragment);
                if (cropOverlay != null) {
                    cropOverlay.clearSelection();
                }
                operateFragment = null;
            }
        }
        /**
         * Selecting a poster cell first removes the poster layout panel, then follows the collage
         * flow. The operate panel opens, after a filter or tune panel in the same container is
         * removed, or it slides out.
         */
        public void onLayerSelected(ImageSticker panel, boolean hasActivePanel) {
            if (posterCoverFragment != null) {
                setToolsVisible(false);
                removeFragment(posterCoverFragment);
                posterCoverFragment = null;
            }
            activeCropPanel = panel;
            activeCropPanel.borderColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder);
            activeCropPanel.invalidateHost();
            lastRotation = activeCropPanel.degree;

            if (flagC) {
                if (!hasActivePanel && operateFragment != null) {
                    PhotoEditorActivity.this.showFragment(operateFragment);
                    if (cropOverlay != null) {
                        cropOverlay.clearSelection();
                    }
                    operateFragment = null;
                }

                if (hasActivePanel && cropOverlay != null) {
                    cropOverlay.clearSelection();
                }
            } else {
                if (categoryFragment != null) {
                    categoryFragment.resetSelection();
                }

                if (hasActivePanel) {
                    if (currentFragment2 instanceof FilterEditorFragment || currentFragment2 instanceof TuneFragment) {
                        PhotoEditorActivity.this.removeFragment(currentFragment2);
                        currentFragment2 = null;
                    }

                    if (operateFragment == null) {
                        operateFragment = new OperateFragment();
                        if (imageUris != null) {
                            Bundle bundle = new Bundle();
                            // The panel learns how many images the poster holds.
                            bundle.putInt("layoutSize", imageUris.size());
                            operateFragment.setArguments(bundle);
                        }
                        flagH = false;
                        showCategoryFragment(operateFragment);
                    } else {
                        currentFragment2 = operateFragment;
                    }

                    if (cropOverlay != null && cropOverlay.active && cropOverlay.checkReady(PhotoEditorActivity.this)) {
                        applyButton.setVisibility(View.VISIBLE);
                    }
                    applyButton.setVisibility(View.GONE);
                } else if (operateFragment != null) {
                    PhotoEditorActivity.this.showFragment(operateFragment);
                    if (cropOverlay != null) {
                        cropOverlay.clearSelection();
                    }
                    operateFragment = null;
                }
            }
        }
        /**
         * Same as the collage long press, using the cell's frame bounds and current source bitmap.
         */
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
    }

    public SplicingCallback maskListener = new SplicingCallback();

    /**
     * Splicing cell callbacks; they also manage the strip's scroll lock.
     */
    public class SplicingCallback implements ImageLayer2.Listener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        /**
         * Slides the splicing operate panel out, unlocks the strip and clears the selection.
         */
        public void onLayerDeselected() {
            if (filterPanel != null) {
                scrollView.setCanScroll(true);
                showFragment2(filterPanel);
                if (imageOverlay != null) {
                    imageOverlay.clearSelection();
                }
                filterPanel = null;
            }
        }
        /**
         * Follows the poster flow: the splicing layout panel is removed first, and an effect,
         * tune, sticker or text panel leaves the container before the cell panel opens.
         */
        public void onLayerSelected(ImageLayer2 panel, boolean hasActivePanel) {
            selectedItem = null;
            if (splicingCoverFragment != null) {
                setToolsVisible(false);
                removeFragment(splicingCoverFragment);
                splicingCoverFragment = null;
            }
            activeFilterPanel = panel;
            activeFilterPanel.borderColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_color_bolder);
            activeFilterPanel.notifyEditor();
            lastRotation = activeFilterPanel.degree;

            if (flagC) {
                scrollView.setCanScroll(true);
                if (!hasActivePanel && filterPanel != null) {
                    PhotoEditorActivity.this.showFragment(filterPanel);
                    if (imageOverlay != null) {
                        imageOverlay.clearSelection();
                    }
                    filterPanel = null;
                }

                if (hasActivePanel && imageOverlay != null) {
                    imageOverlay.clearSelection();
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
                            bundle.putBoolean("isUseTemplates", currentCategory.useTemplates);
                            filterPanel.setArguments(bundle);
                        }
                        flagH = false;
                        // A template cell locks the strip while its panel is open.
                        if (panel.useTemplate) {
                            scrollView.setCanScroll(false);
                        }
                        showCategoryFragment(filterPanel);
                    } else {
                        currentFragment2 = filterPanel;
                    }
                    if (imageOverlay != null && imageOverlay.active && imageOverlay.checkReady(PhotoEditorActivity.this)) {
                        applyButton.setVisibility(View.VISIBLE);
                    }
                    applyButton.setVisibility(View.GONE);
                } else if (filterPanel != null) {
                    scrollView.setCanScroll(true);
                    showFragment2(filterPanel);
                    if (imageOverlay != null) {
                        imageOverlay.clearSelection();
                    }
                    filterPanel = null;
                }
            }
        }
        /**
         * Unlike the other long presses, the preview is placed at the raw touch point, and the
         * strip stays locked until the preview is released.
         */
        public void onLayerLongPress(MotionEvent e) {
            float x = e.getRawX();
            float y = e.getRawY();
            hasTouched = true;
            scrollView.setCanScroll(false);
            if (activeFilterPanel != null && shapeView == null && !isBusy) {
                RectF bounds = activeFilterPanel.clipBounds;
                if (editorView != null) {
                    // Outside templates the drag preview is shown at half size around the layer's center.
                    if (!activeFilterPanel.useTemplate) {
                        // Halving around the centre turns bounds 0, 0, 400, 200 into 100, 50, 300,
                        // 150.
                        RectF scaledBounds = new RectF();
                        Matrix scaleMatrix = new Matrix();
                        scaleMatrix.setScale(0.5f, 0.5f, bounds.centerX(), bounds.centerY());
                        scaleMatrix.mapRect(scaledBounds, bounds);
                        bounds = scaledBounds;
                    }
                    shapeView = new ShapeView(PhotoEditorActivity.this, bounds, x, y, offsetL, 1.0F);
                    shapeView.setBitmap(activeFilterPanel.currentSource.bitmap);
                    // Releasing the preview unlocks the strip and dismisses the preview.
                    shapeView.setShapeViewListener(new ShapeView.ShapeCallback() {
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
        /**
         * Once the cells are loaded the canvas ratio becomes ratio over height, so 1080 and 4320
         * give 0.25, and the background's border highlight follows the overlay.
         */
        public void onImagesReady(float ratio, float height, List<ImageLayer2> list) {
            if (editorView != null) {
                editorView.setRadio(ratio * 1.0F / height);
            }

            if (splicingLayer != null && imageOverlay != null) {
                splicingLayer.showBorder = imageOverlay.getBorderHighlight();
            }
            if (splicingCoverLayer != null) {
                // The list is assigned by reference, so later changes to it are seen by splicingCoverLayer.
                splicingCoverLayer.elements = list;
            }
        }
    }

    public SplicingCoverCallback shapeListener2 = new SplicingCoverCallback();

    /**
     * Set as the callback of each new splicing cover layer; its body adds only the outer
     * reference.
     */
    public class SplicingCoverCallback implements SplicingCoverLayer.EditCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;


    }



    public SparseArrayCompat<LayoutTemplate> templateList;

    public LayoutTemplate currentTemplate;





    /**
     * Blur panel controller; applyBlurry reaches it through cropTool's host to update stroke
     * navigation.
     */
    public BlurController dialogListener;

    /**
     * The same view as indicatorImageView, under this name for the brush text preview.
     */
    public ImageView textPreview;


    public ImageView overlayImage;

    public boolean keyboardShown;

    public int keyboardHeight;

    public boolean loading = false;

    public boolean saving = false;

    /**
     * Time of the last ACTION_UP, or of onResume's timeout check; message 3 measures idle time
     * from it.
     */
    public long lastTouchTime = -1L;

    public boolean adLoaded = false;

    public boolean imageChanged = false;

    public boolean fullscreen = false;

    public boolean hasDraft = false;

    public boolean exitRequested = false;

    public boolean showingDialog = false;

    /**
     * Night-mode bits of the configuration when applyTheme last acted, -1 before that.
     */
    public int lastUiMode = -1;

    /**
     * The last locked flag given to showFilterPanel.
     */
    public boolean indicatorFlag = false;


    public ActivityCallback paintListener = new ActivityCallback();

    /**
     * Text style callbacks, returned by getFramePanel. Each acts only when the current item is a
     * TextItem with a text layer: it writes the value into textStyle and into the layer's drawing
     * state, then refreshes.
     */
    public class ActivityCallback implements FramePanel {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;


        /**
         * Opacity goes into the style, the layer and its paints at once.
         */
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

        /**
         * Stroke colour; a colour alone leaves the stroke as its width decides.
         */
        @Override
        public void setStrokeColor(int color) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.strokeColor = color;
                    // The stroke turns on only when its width is not 0.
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

        /**
         * Stroke width in pixels: 0 turns the stroke off, any other width turns it on.
         */
        @Override
        public void setStrokeWidth(int progress) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.strokeWidth = progress;
                    textLayer.strokeWidthValue = progress;
                    textLayer.strokePaint.setStrokeWidth(progress);
                    if (textLayer.strokeWidthValue == 0) {
                        textLayer.strokeEnabled = false;
                    } else {
                        textLayer.strokeEnabled = true;
                    }
                    textLayer.refresh();
                }

            }
        }

        /**
         * Fill colour for the text paint.
         */
        @Override
        public void setTextColor(int color) {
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

        /**
         * Outline colour behind the text.
         */
        @Override
        public void setTextBackgroundColor(int color) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    // The style keeps the colour even while there is no text yet.
                    textLayer.textStyle.outlineColor = color;
                    // the outline is only applied once there is text
                    if (textLayer.textContent.length() > 0) {
                        textLayer.outlineEnabled = true;
                        textLayer.outlineColorValue = color;
                        textLayer.outlinePaint.setColor(color);
                        textLayer.outlinePaint.setAlpha(textLayer.outlineAlpha);
                        textLayer.refresh();
                    }
                }
            }
        }

        /**
         * Alignment, also stored by name for the layer.
         */
        @Override
        public void setAlignment(Layout.Alignment alignment) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.alignment = alignment;
                    textLayer.alignmentValue = alignment;
                    // Only the three named alignments set a name; any other keeps the previous
                    // one.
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

        /**
         * Font weight.
         */
        @Override
        public void onWeightChanged(int weight) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.weight = weight;
                    textLayer.fontWeight = weight;
                    // Weight changes the layout as well as the look, so both dirty flags are set.
                    textLayer.layoutDirty.set(true);
                    textLayer.styleDirty.set(true);
                    textLayer.refresh();
                }
            }
        }

        /** The text panel's box behind the text: 0 none, 1 to 5 its box styles. */
        public void setBackgroundStyle(int style) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.backgroundStyle = style;
                    textLayer.applyBackgroundStyle(style);
                    textLayer.refresh();
                }
            }
        }

        /** The text panel's direction: 1 in rows, 2 in a column. */
        public void setOrientation(int orientation) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.orientation = orientation;
                    textLayer.orientation = orientation;
                    textLayer.refresh();
                }
            }
        }

        /**
         * Shadow colour.
         */
        @Override
        public void setShadowColor(int color) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.shadowColor = color;
                    textLayer.shadowChanged = true;
                    textLayer.shadowColorValue = color;
                    // The shadow is the fill paint's shadow layer, so radius, offsets and colour
                    // are always passed together.
                    textLayer.fillPaint.setShadowLayer(textLayer.shadowRadius, textLayer.shadowOffsetX, textLayer.shadowOffsetY, color);
                    textLayer.refresh();
                }
            }
        }

        /**
         * Horizontal shadow offset.
         */
        @Override
        public void setShadowX(int progress) {
            EditorItem editorItem = editorModel.currentItem;
            if (editorItem instanceof TextItem) {
                TextLayerView textLayer = ((TextItem) editorItem).getTextLayer();
                if (textLayer != null) {
                    textLayer.textStyle.shadowX = progress;
                    textLayer.shadowChanged = true;
                    // The offset is twice the slider value: 5 gives 10 px.
                    textLayer.shadowOffsetX = (float) progress * 2;
                    textLayer.fillPaint.setShadowLayer(textLayer.shadowRadius, textLayer.shadowOffsetX, textLayer.shadowOffsetY, textLayer.shadowColorValue);
                    textLayer.updateShadow();
                    textLayer.refresh();
                }
            }
        }

        /**
         * Vertical shadow offset, doubled the same way as setShadowX.
         */
        @Override
        public void setShadowY(int progress) {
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
    }


    public EditCallbackImpl brushEditCallback = new EditCallbackImpl();

    /**
     * Brush callbacks for the canvas layer, returned by getAdjustPanel. Each acts only when the
     * current item is a CanvasLayer.
     */
    public class EditCallbackImpl implements EditCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;


        /**
         * Sets colour, shape and stroke for drawing, on the selected brush or on a new one.
         */
        @Override
        public void applyBrush(int color, int shapeType, int strokeSize) {
            EditorItem currentItem = editorModel.currentItem;
            if (currentItem instanceof CanvasLayer) {
                CanvasLayer canvasLayer = (CanvasLayer) currentItem;
                TorbeLia torbeLia2 = canvasLayer.selected;
                if (torbeLia2 != null) {
                    // The selected brush goes to state 16 before it is changed.
                    torbeLia2.setState(16);
                }
                // requireNonNull throws at the first null entry in targets.
                for (TorbeLia torbeLia3 : canvasLayer.targets) {
                    Objects.requireNonNull(torbeLia3);
                }

                // The active brush is reconfigured in place. Without one, a new TorbeLia is
                // created on activeLayerIndex, configured the same way and added to the layer.
                if (torbeLia2 != null) {
                    torbeLia2.shapeType = shapeType;
                    torbeLia2.setColor2(color);
                    torbeLia2.reset(false);
                    torbeLia2.drawingEnabled = true;
                    torbeLia2.setStrokeSize(strokeSize);
                } else {
                    // no active brush yet: create one on the current layer
                    canvasLayer.pendingIndex = activeLayerIndex;
                    TorbeLia newSelection = new TorbeLia(canvasLayer, canvasLayer.pendingIndex);
                    newSelection.shapeType = shapeType;
                    newSelection.setColor2(color);
                    newSelection.reset(false);
                    newSelection.drawingEnabled = true;
                    newSelection.setStrokeSize(strokeSize);
                    canvasLayer.addElement(newSelection);
                }
            }
            // While the marker shows, message 4 hides it 100 ms later.
            if (textPreview.getVisibility() == View.VISIBLE) {
                if (uiHandler != null) {
                    uiHandler.sendEmptyMessageDelayed(4, 100);
                }
            }
        }

        /**
         * As applyBrush, but the brush gets default text and drawing is not switched on.
         */
        @Override
        public void showTextInput(String sText, int color, int shapeType, int strokeSize) {
            EditorItem currentItem = editorModel.currentItem;
            if (currentItem instanceof CanvasLayer) {
                CanvasLayer canvasLayer = (CanvasLayer) currentItem;
                TorbeLia torbeLia2 = canvasLayer.selected;
                if (torbeLia2 != null) {
                    torbeLia2.setState(16);
                }
                for (TorbeLia torbeLia3 : canvasLayer.targets) {
                    Objects.requireNonNull(torbeLia3);
                }
                if (torbeLia2 != null) {
                    torbeLia2.shapeType = shapeType;
                    torbeLia2.setColor2(color);
                    torbeLia2.reset(false);
                    torbeLia2.setStrokeSize(strokeSize);
                    torbeLia2.defaultText = sText;
                } else {
                    canvasLayer.pendingIndex = activeLayerIndex;
                    TorbeLia newSelection = new TorbeLia(canvasLayer, canvasLayer.pendingIndex);
                    newSelection.shapeType = shapeType;
                    newSelection.setColor2(color);
                    newSelection.reset(false);
                    newSelection.setStrokeSize(strokeSize);
                    newSelection.defaultText = sText;
                    canvasLayer.addElement(newSelection);
                }
            }
        }

        /**
         * Ends canvas editing. The layer's state becomes View.GONE's value, it is deselected, and
         * every target is committed: it gets a transform if its first rect point is still 0, stops
         * drawing and is disabled.
         */
        @Override
        public void finishEditing() {
            EditorItem currentItem = editorModel.currentItem;
            if (currentItem instanceof CanvasLayer) {
                CanvasLayer canvasLayer = (CanvasLayer) currentItem;
                canvasLayer.state = View.GONE;
                canvasLayer.setEditing(false);
                canvasLayer.selected = null;
                for (TorbeLia torbeLia2 : canvasLayer.targets) {
                    torbeLia2.setState(8);
                    torbeLia2.committed = true;
                    if (torbeLia2.rectPoints[0] == 0.0f) {
                        torbeLia2.initTransform();
                    }
                    torbeLia2.drawingEnabled = false;
                    torbeLia2.ensureSelected(canvasLayer);
                    torbeLia2.enabled = false;
                    torbeLia2.refresh();
                }
            }
            // The apply button shows once there are more than two layers.
            if (editorModel.items.size() > 2) {
                applyButton.setVisibility(View.VISIBLE);
            }
            if (editMode == EditorCallback.CropMode.Splicing) {
                ScrollView scroll = scrollView;
                if (scroll != null) {
                    // The strip scrolls so the canvas middle sits mid-screen: a 4000 px canvas in
                    // a 1600 px view gives 1200.
                    scroll.setScrollY((editorView.getEditorHeight() / 2) - (scrollView.getHeight() / 2));
                }
            }
        }

        // When pressed is true, every shape is removed, and the view refreshes only if something
        // was removed. When pressed is false, the shapes are rebuilt from history.
        @Override
        public void onPressChanged(boolean pressed) {
            EditorItem currentItem = editorModel.currentItem;
            if (currentItem instanceof CanvasLayer) {
                CanvasLayer canvasLayer = (CanvasLayer) currentItem;
                TorbeLia torbeLia2 = canvasLayer.selected;
                if (torbeLia2 != null) {
                    torbeLia2.setState(16);
                    if (pressed) {
                        if (torbeLia2.shapes.size() > 0) {
                            torbeLia2.shapes.clear();
                            torbeLia2.refresh();
                        }
                    } else {
                        // rebuild the visible shapes from the history up to the current index
                        torbeLia2.shapes.clear();
                        if (torbeLia2.shapeHistory != null) {
                            for (int i = 0; i < torbeLia2.historyIndex; i++) {
                                torbeLia2.shapes.add(torbeLia2.shapeHistory.get(i));
                            }
                        }
                        torbeLia2.refresh();
                    }
                }
            }
        }

        /**
         * reset false scales the marker; reset true shows it again at its base position without
         * changing its scale.
         */
        @Override
        public void setScale(float scale, boolean reset) {
            if (!reset) {
                textPreview.setScaleX(scale);
                textPreview.setScaleY(scale);
            } else {
                textPreview.setVisibility(View.VISIBLE);
                textPreview.setTranslationX(0.0f);
                textPreview.setTranslationY(0.0f);
            }
        }
    }




    /**
     * Opens the background tool: on first use it creates the tool, adds it and selects layer 1,
     * then dispatches the tool's loader.
     */
    public ToolOpenListener toolOpenListener = new ToolOpenListener() {

        @Override
        public void onOpen() {
            if (editorView != null) {
                CutoutEditor loader;
                if (cutoutTool != null) {
                    loader = cutoutTool.createLoader();
                } else {
                    cutoutTool = new CutoutTool(PhotoEditorActivity.this, bitmapSource);
                    loader = cutoutTool.createLoader();
                    cutoutTool.tintColor = 4;
                    editorModel.addItem(cutoutTool);
                    editorModel.select(1);
                }
                setOutputListener(loader);
            }
            // While filterEnabled is off, the apply button is hidden.
            if (!filterEnabled) {
                applyButton.setVisibility(View.GONE);
                filterEnabled = false;
            }
        }
    };


    public PhotoEditorValueListener vignetteListener = new PhotoEditorValueListener();

    /**
     * Vignette slider, returned by getBeautyPanel, forwarding progress to cropTool.
     */
    public class PhotoEditorValueListener implements ValueListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;


        @Override
        public void onValueChanged(int progress, boolean state) {
            if (cropTool != null) {
                cropTool.setVignetteProgress(progress);
            }
        }
    }


    public EditorCallbackImpl filterListener = new EditorCallbackImpl();

    /**
     * Focus and blur callbacks for the Single image tool, returned by getEditorCallback.
     */
    public class EditorCallbackImpl implements ImageFilterListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;


        /**
         * Starts a focus effect. The mirror comes from the crop view, the touch point goes to the
         * content centre, angles and slope are zeroed, and a 720 ms accelerating animation runs.
         */
        @Override
        public void applyFocus(ImageFilterFocus.Params params) {
            if (cropTool != null) {
                if (cropView != null) {
                    cropTool.mirror = cropView.getMirror();
                }
                cropTool.focusFilter = params;
                cropTool.operateMode = false;
                cropTool.currentPath = null;
                RectF contentRect = cropTool.contentRect;
                if (contentRect != null) {
                    cropTool.touchX = contentRect.width() / 2.0f;
                    cropTool.touchY = cropTool.contentRect.height() / 2.0f;
                }
                cropTool.focusMode = params.shape;
                cropTool.rotateAngle = 0.0f;
                cropTool.baseAngle = 0.0f;
                cropTool.focusSlope = 0.0f;
                cropTool.applyFocusFilter(true);
                ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
                // anim was just made, so only cropTool.animationRunning can skip the start.
                if (!cropTool.animationRunning && !anim.isRunning()) {
                    anim.setDuration(720L);
                    anim.setInterpolator(new AccelerateInterpolator());
                    anim.addUpdateListener(new FocusUpdateListener(cropTool));
                    anim.addListener(new FocusAnimatorListener(cropTool));
                    anim.start();
                }
            }
        }

        /**
         * Leaving the panel restores operation and the history buttons and drops the strokes.
         */
        @Override
        public void cancel() {
            canOperate = true;
            setIndicatorBarsHidden(false);
            if (cropTool != null) {
                cropTool.resetStrokes();
                // The focus ends with its panel: a later touch on the picture draws it no more.
                cropTool.focusFilter = null;
                cropTool.blurFilter = null;
            }
        }

        /**
         * canOperate stays false while white-balance picking is on.
         */
        @Override
        public void setPaintMode(boolean b) {
            if (editorView != null) {
                editorView.setWBalanceMode(b);
            }
            if (cropTool != null) {
                cropTool.whiteBalanceMode = b;
            }
            if (b) {
                canOperate = false;
            } else {
                canOperate = true;
            }
        }

        /**
         * Blur with progress. When b is set, existing strokes (index, paths, draw path and undo
         * list) are cleared first. The blur is marked changed and the panel's navigation is
         * updated from the stroke state. Progress of 1 or less resets and locks the zoom.
         */
        @Override
        public void applyBlurry(ImageFilterBlurry.Params params, int progress, boolean b) {
            if (cropTool != null) {
                cropTool.recycleBlur = false;
                cropTool.blurFilter = params;
                cropTool.focusMode = 2;
                cropTool.operateMode = false;
                cropTool.blurLevel = progress;
                List<StrokePath> strokePaths = cropTool.strokePaths;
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
                    // The host is cast to this activity to reach dialogListener.
                    BlurController controller = ((PhotoEditorActivity) host).dialogListener;
                    if (controller != null) {
                        controller.setNavigationIndex(strokeState);
                    }
                }
                cropTool.applyBlurFilter();
            }
            if (progress <= 1) {
                if (gestureLayout.transformed) {
                    gestureLayout.resetTransform();
                    gestureLayout.setCanOperate(false);
                }
            }
        }

        /**
         * Steps back one stroke: the index drops by one, not below 0, and strokePaths is rebuilt
         * from the first index undo paths. From index 3 with 5 paths, paths 0 and 1 remain.
         * Returns the stroke state, or 0 without a tool.
         */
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

        /**
         * Steps forward: the index rises by one up to the undo list's size, and the paths are
         * rebuilt the same way.
         */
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

        /**
         * Closing the panel: b commits the blur and drops the overlay bitmap.
         */
        @Override
        public void save(boolean b) {
            canOperate = true;
            if (cropTool != null) {
                cropTool.recycleBlur = b;
                if (b) {
                    cropTool.applyBlurFilter();
                    cropTool.overlayBitmap = null;
                }
            }
            setIndicatorBarsHidden(false);
        }

        /**
         * Smoothness change; expects blurFilter to be set already, as applyBlurry does.
         */
        @Override
        public void setSmoothValue(int progress, int index) {
            if (cropTool != null) {
                cropTool.focusProgress = progress;
                cropTool.blurFilter.changed = true;
                cropTool.applyBlurFilter();
                cropTool.circleIndex = index;
            }
        }

        /**
         * The brush size is truncated to an int for both paints.
         */
        @Override
        public void setPaintSize(float brushSize) {
            if (cropTool != null) {
                int size = cropTool.brushSize = (int) brushSize;
                cropTool.erasePaint.setStrokeWidth(size);
                cropTool.pointPaint.setStrokeWidth(cropTool.brushSize);
            }
        }
    }


    public MenuPanelHandler progressListener = new MenuPanelHandler();

    /**
     * Strength bar callbacks, returned by getMenuPanel.
     */
    public class MenuPanelHandler implements MenuPanel {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;


        /**
         * Unlike the activity's own setToolsVisible, which slides the toolbar, this shows or hides
         * the strength row. It may show the apply button but never hides it.
         */
        @Override
        public void setToolsVisible(boolean visible) {
            if (isDestroyed() || isFinishing()) {
                return;
            }
            if (applyButton.getVisibility() == View.GONE) {
                if (visible) {
                    applyButton.setVisibility(View.VISIBLE);
                }
            }
            seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            fxTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            // The row's background is transparent when hidden or in the default theme.
            if (!visible || themeStyle == EditorCallback.BackgroundColor.DEFAULT) {
                bottomBar.setBackgroundColor(0);
            } else {
                bottomBar.setBackgroundColor(getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_black_five));
            }
        }

        @Override
        public void setProgressState(boolean canSeek, int progress) {
            // Progress is pushed to the seek bar only when canSeek is true.
            if (!canSeek || isDestroyed()) {
                return;
            }
            seekBar.setProgress(progress);
        }

        /**
         * flag is stored before the lifecycle check. canSeek enables the bar, and with showToast a
         * missing selection shows a toast.
         */
        @Override
        public void showFilterPanel(boolean canSeek, boolean showToast, boolean flag) {
            indicatorFlag = flag;
            if (isDestroyed() || isFinishing()) {
                return;
            }
            seekBar.setEnabled(canSeek);
            if (bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            if (!canSeek && showToast) {
                Toast.makeText(getApplication(), "no selected", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String jumpAppTipContent;


    public FrameLayout saveContainer;

    /**
     * Made anew by each save.
     */
    public ProjectSerializer projectSerializer;

    /**
     * Sticker group from key_sticker_group_name; loadImages opens the sticker panel on it once the
     * Single image is set up.
     */
    public String pendingFilter;

    /**
     * Limit passed to computeCropSize when saving in Single mode.
     */
    public int sizeLimit;

    /**
     * Source size used to scale the background tool in Single saves: 4000 over a canvas long side
     * of 1000 gives 4.
     */
    public int sourceImageSize;



    public StickerFragment stickerFragment;

    public RatioFragment ratioFragment;

    public int displayWidth;

    public BackgroundFragment backgroundFragment;

    public Fragment shapeFragment;

    public boolean exportStarted = false;

    /**
     * Passed to ImageSaveHelper.keepOriginal in Single saves.
     */
    public boolean replaceOriginal = false;

    public boolean useOriginalSize = false;

    /**
     * Set by saveImage from its argument.
     */
    public boolean showSaveProgress = true;

    /**
     * PNG choice. loadImages sets it from the source's MIME type, and it makes Single saves PNG
     * and ensureZoomTool's background transparent.
     */
    public boolean saveAsPng = true;

    /**
     * Listener given to each new poster layer.
     */
    public PosterLayer.SelectionListener fontListener = new PosterLayer.SelectionListener() {};

    public EditorActionsImpl stickerCallback = new EditorActionsImpl();

    /**
     * Sticker panel handle, returned by getStickerPanel; its body adds only the outer reference.
     */
    public class EditorActionsImpl implements StickerPanel {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
}

    /**
     * Double exposure callbacks, returned by getAdjustState. Each acts only when the current item
     * is a DualExposureLayer.
     */
    public AdjustState filterListener2 = new AdjustState() {

        // enabled also redraws the canvas; the layer enters dual mode and its selected element is
        // selected again.
        @Override
        public void setBusy(boolean enabled) {
            CropEditorView view = bitmapSource;
            if (view != null && enabled) {
                view.invalidateEditor();
            }
            EditorItem item = editorModel.currentItem;
            if (item instanceof DualExposureLayer) {
                DualExposureLayer exposure = (DualExposureLayer) item;
                exposure.setDualMode(true);
                if (exposure.selected != null) {
                    DualExposureElement element = exposure.selected;
                    exposure.select(element);
                    exposure.forwardUpdate();
                }
            }
        }

        // Opacity of the selected element, with touch on it turned off; Paint alpha runs from 0 to
        // 255.
        @Override
        public void setStrength(int alpha) {
            EditorItem item = editorModel.currentItem;
            if (item instanceof DualExposureLayer) {
                DualExposureLayer exposure = (DualExposureLayer) item;
                exposure.setDualMode(false);
                if (exposure.selected != null) {
                    exposure.selected.touchEnabled = false;
                    exposure.selected.paintAlpha = alpha;
                    exposure.selected.paint.setAlpha(alpha);
                    exposure.selected.refresh();
                }
            }
        }

        // Blend mode taken from the element's blendModes array at the item's blendIndex, with
        // touch on the element turned off.
        @Override
        public void applyFilterItem(FilterItem item, DualExposureFilter.Params params) {
            EditorItem current = editorModel.currentItem;
            if (current instanceof DualExposureLayer) {
                DualExposureLayer exposure = (DualExposureLayer) current;
                exposure.setDualMode(false);
                if (exposure.selected != null) {
                    exposure.selected.touchEnabled = false;
                    exposure.selected.blendModeIndex = item.blendIndex;
                    Xfermode xfermode = exposure.selected.blendModes[item.blendIndex];
                    exposure.selected.paint.setXfermode(xfermode);
                    exposure.selected.refresh();
                }
            }
        }
    };

    /**
     * Empty marker implementations handed to layers.
     */
    public DualExposureLayer.Marker brushListener = new DualExposureLayer.Marker() {};

    public CutoutLayer.Marker shapeListener = new CutoutLayer.Marker() {};

    public LayerCallback layerCallback = new LayerCallback() {};

    public FreeBackgroundCallback backgroundCallback = new FreeBackgroundCallback();

    /**
     * The free background panel's choices, applied to the free collage's background layer. The
     * layer keeps its image as a uri string; a new image or blur is loaded through a request.
     */
    public class FreeBackgroundCallback implements BackgroundCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        /**
         * Colour background; the layer stops showing its image.
         */
        @Override
        public void onBackgroundChanged(int color, int colorIndex) {
            FreeBackgroundLayer layer = freeBackgroundLayer;
            if (layer != null) {
                layer.setShowColor(true);
                layer.setColor(color);
                // the panel opens again on this preset
                layer.sourceType = colorIndex;
            }
        }

        /**
         * A file path becomes a file: uri that is stored as the layer's path and loaded. Null
         * paths are ignored.
         */
        @Override
        public void onPathChanged(String path, int position) {
            FreeBackgroundLayer layer = freeBackgroundLayer;
            if (layer != null && path != null) {
                Uri uri = Uri.fromFile(new File(path));
                layer.setShowColor(false);
                layer.customImage = false;
                layer.setPath(uri.toString());
                setOutputListener(layer.createUriRequest(uri));
            }
        }

        /**
         * Blur applies only while an image is shown; the stored path is reloaded at the new
         * radius.
         */
        @Override
        public void onBlurChanged(int radius) {
            FreeBackgroundLayer layer = freeBackgroundLayer;
            if (layer != null && !layer.showColor && layer.path != null) {
                layer.radius = radius;
                setOutputListener(layer.createUriRequest(Uri.parse(layer.path)));
            }
        }
    }


    public SaveCallback saveCallback = new SaveCallback();

    /**
     * The same view as previewImage, tinted in non-default themes.
     */
    public AppCompatImageView titleIcon;






    public CanvasLayer canvasLayer;



    public ImageButton expandButton;


    public ImageView closeIcon;

    public LinearLayout bottomPanel;


    /**
     * Text item last opened in showTextEditor.
     */
    public TextItem textItem;


    public int layoutMode;

    /**
     * Set by onImageSelected.
     */
    public int ratioType = 0;

    /**
     * When set, the next setOutputListener call skips showing the apply button; every call clears
     * it.
     */
    public boolean compareSuppressed = false;

    /**
     * Set when setFilters records an edit while compareEnabled holds; showFragment then shows the
     * apply button.
     */
    public boolean hasEdits = false;

    /**
     * Surface colour, white by default. Non-default themes use it for the root, toolbar, panels
     * and system bars, and the sticker panel receives it.
     */
    public int backgroundColor2 = Color.WHITE;

    /**
     * While false, dispatchTouchEvent consumes every touch.
     */
    public boolean touchEnabled = true;

    public LayoutStateListener editorState = new LayoutStateListener();

    /**
     * Returned by getEditorState; its body adds only the outer reference.
     */
    public class LayoutStateListener implements EditorState {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
}

    /**
     * Returned by getTransformPanel.
     */
    public OperateHost stickerListener = new OperateHost() {};

    public SparseArrayCompat<EffectSplicer> layoutSource;

    public SparseArrayCompat<PosterLayout> categoryListC;

    /**
     * Free mode image element that request 8 replaces.
     */
    public ImageElement currentImageItem;

    /**
     * Shown after a background image is picked (requests 5 and 7), hidden when such a pick is
     * cancelled.
     */
    public VisibilityListener bottomBarListener;

    /**
     * The free background panel; request 7 clears its colour selection.
     */
    public FreeBackgroundFragment cacheManager;


    /**
     * Free operate panel; back and a tap outside slide it out.
     */
    public FreeOperateFragment adapterHolder;

    public FrameLayout secondaryContainer;

    public TextLayerView editingTextLayer;

    /**
     * Adjustment panel, closed by back with the toolbar hidden.
     */
    public Fragment adjustPanelFragment;

    public int toolIndex;

    public Fragment activeFragment;

    /**
     * Set by text OK on the general text path.
     */
    public boolean flagF = false;

    /**
     * Passed to TypeSwitchDialog.
     */
    public boolean flagT = false;

    /**
     * Set by any touch that reaches onTouchEvent and by title clicks; once set, exitEditor asks
     * before leaving.
     */
    public boolean userTouched = false;

    public ImageView textClearView;

    /**
     * Extra key_follow_system.
     */
    public boolean followSystem = false;

    public boolean loadAds = true;

    public boolean keepExif = false;

    public boolean privateDirectory = false;

    public int displayHeight;




    public boolean containsEraser;

    /**
     * Extra key_show_setting; false hides the toolbar's settings item.
     */
    public boolean showSetting = true;

    /**
     * Extra key_select_path.
     */
    public String pendingPath;


    /**
     * Extra isTransparentBackground, forced false for Poster, Splicing and collages of 2 to 9
     * images; passed to the relaunch.
     */
    public boolean transparentBackground = true;



    public String extraText;

    /**
     * Free element layer. On finger lift with the free operate panel open, it goes to state 8 when
     * any of its targets is in state 8.
     */
    public EditorContext<?, ?> elementLayer;

    /**
     * autoScroll scrolls up when a touch is less than 300 px below this.
     */
    public int scrollAreaTop;


    public LinearLayout inputBar;

    public boolean keyboardVisible;

    public boolean layoutReady;



    public FrameLayout headerContainer;



    /**
     * Visible window height last seen by onResume, 0 until then.
     */
    public int visibleFrameHeight;

    /**
     * When set, applyTheme picks DEFAULT at night and WHITE otherwise, in place of the given
     * style.
     */
    public boolean followSystemTheme = false;

    public boolean pendingSave = false;

    public boolean contentChanged = false;

    public boolean indicatorBarsHidden = false;

    /**
     * True while a cell is being dragged; onTouchEvent ends the drag on ACTION_UP.
     */
    public boolean isDragging = false;

    /**
     * Pixels autoScroll moves per touch event.
     */
    public int scrollStep = 0;

    /**
     * Whether the last drag move was over another cell; a drop target keeps the operate panels
     * open on finger lift.
     */
    public boolean hasDropTarget = false;

    public boolean firstResume = true;

    public boolean editorReady = false;

    /**
     * Set by setEffectList once some image has more than one history entry; from then on
     * updateNavButtons keeps the apply button shown.
     */
    public boolean hasHistory = false;

    /**
     * When set, onStart resumes cropTool, restores collage bitmaps and clears isBusy.
     */
    public boolean pendingReload = false;

    /**
     * A tap outside removes the text panel only while this is set.
     */
    public boolean textEditorShown = false;

    public boolean adShown = false;

    /**
     * Theme primary colour chosen by applyTheme.
     */
    public int primaryColor = -1;

    /**
     * System screen-off timeout in ms, read by onResume; 0 when unreadable.
     */
    public int screenOffTimeout = 0;

    /**
     * Guard set while onResume reads the timeout.
     */
    public boolean readingTimeout = false;



    /**
     * The open sticker panel as a Collapsible. Sticker layers get it as their event listener, and
     * showTextEditor collapses it.
     */
    public Collapsible stickerEventListener;

    /**
     * Single mode crop size from computeCropSize.
     */
    public int cropSize;

    /**
     * Status bar height read in onPostExecute.
     */
    public int statusBarHeight;


    public FrameLayout categoryContainer;

    public FrameLayout stickerContainer;

    public FrameLayout toolContainer;

    public int currentTool;

    /**
     * Set when a sticker is added.
     */
    public boolean hasStickerChanges = false;
    /** The sticker layers added since the sticker panel opened or was confirmed: its cancel takes them off. */
    final List<StickerLayer> panelStickers = new ArrayList<>();

    public boolean isLayerEditing = false;

    /**
     * Set in Poster and Splicing modes.
     */
    public boolean fixedCanvasMode = false;

    /**
     * Passed to computeCropSize in SettingsLoadTask.
     */
    public boolean limitBySize = true;

    /**
     * Forwards progress to cropTool while it exists.
     */
    public ProgressListener cropProgressListener = new ProgressListener() {
        @Override
        public void onProgressChanged(int progress, boolean fromUser) {
            SingleImageView imageView = PhotoEditorActivity.this.cropTool;
            if (imageView != null) {
                imageView.onValueChanged(progress);
            }
        }
    };


    public boolean flagN = false;

    /**
     * Milliseconds taken off message 3's three-minute idle limit.
     */
    public int offsetF = 0;

    /**
     * While true, a finished save fills the save panel. While false, the saved image opens in a
     * new editor and this becomes true again.
     */
    public boolean flagX = true;

    public SparseArrayCompat<LayoutPage> pages;


    static {
        DEFAULT_VALUE = 0;
    }


    /**
     * Runs on the main thread from message 1. Poster, Splicing and Free build their layouts in a
     * Single on the io scheduler and hand the result to LiveData on the main thread; Collage
     * observes the view model's load; Single builds the image tool right here. Nothing happens
     * while imageUris is null.
     */
    public static void loadImages(PhotoEditorActivity ctx) {
        if (ctx.imageUris != null) {
            if (ctx.editMode == EditorCallback.CropMode.Poster) {
                CollageViewModel model = new ViewModelProvider(ctx).get(CollageViewModel.class);
                int size = ctx.imageUris.size();
                MutableLiveData liveData = new MutableLiveData<>();
                PosterLoader loader = new PosterLoader(model, size);
                Single source = Single.fromCallable(loader).subscribeOn(Schedulers.io());
                Executor executor = ArchTaskExecutor.getMainThreadExecutor();
                // Observing on the main-thread executor lets the consumer set LiveData from the
                // main thread.
                source.observeOn(Schedulers.from(executor)).subscribe(new PosterConsumer(model, liveData));
                // The observer is bound to the activity's lifecycle.
                liveData.observe(ctx, new PosterSelectObserver(ctx));
            } else if (ctx.editMode == EditorCallback.CropMode.Splicing) {
                CollageViewModel model = new ViewModelProvider(ctx).get(CollageViewModel.class);
                int size = ctx.imageUris.size();
                MutableLiveData liveData = new MutableLiveData<>();
                SplicingLoader loader = new SplicingLoader(model, size);
                Single source = Single.fromCallable(loader).subscribeOn(Schedulers.io());
                Executor executor = ArchTaskExecutor.getMainThreadExecutor();
                source.observeOn(Schedulers.from(executor)).subscribe(new SplicingConsumer(model, liveData));
                liveData.observe(ctx, new SplicingSelectObserver(ctx));
            } else {
                if (ctx.imageUris.size() == 1) {
                    Uri uri = ctx.imageUris.get(0);
                    if (!TextUtils.isEmpty(ctx.imagePath)) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // inJustDecodeBounds reads only the header, so outMimeType is known
                        // without decoding pixels. It is null for an unreadable file, which falls
                        // through to jpeg.
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(ctx.imagePath, opt);
                        String mime = opt.outMimeType;
                        if ("image/png".equals(mime)) {
                            ctx.saveAsPng = true;
                            ctx.outputFormat = "png";
                        } else if ("image/webp".equals(mime)) {
                            ctx.outputFormat = "webp";
                            ctx.saveAsPng = false;
                        } else if ("image/jpeg".equals(mime)) {
                            ctx.outputFormat = "jpeg";
                            ctx.saveAsPng = false;
                        } else {
                            ctx.outputFormat = "jpeg";
                            ctx.saveAsPng = false;
                        }
                    } else {
                        ctx.outputFormat = "jpeg";
                        ctx.saveAsPng = false;
                    }
                    SingleImageView tool = ctx.cropTool = new SingleImageView(ctx, ctx.bitmapSource);

                    // Devices at level 0 or below get a fixed 3000 by 3000 limit; the others use
                    // the canvas view's max size.
                    if (ctx.deviceLevel <= 0) {
                        tool.maxWidth = 3000;
                        tool.maxHeight = 3000;
                    } else {
                        int width = ctx.editorView.getMaxWidth();
                        int height = ctx.editorView.getMaxHeight();
                        tool.maxWidth = width;
                        tool.maxHeight = height;
                    }

                    tool.curveView = ctx.curveView;
                    tool.imageUri = uri;
                    tool.editorHost = ctx;
                    ctx.editorModel.addItem(tool);
                    if (ctx.cropView != null) {
                        // Crop changes go straight to the image tool.
                        ctx.cropView.setOnCropParamsChangeListener(ctx.cropTool);
                    }
                    if (ctx.pendingFilter != null) {
                        ctx.showStickerFragment(ctx.pendingFilter);
                    }
                    ctx.progressBar.setVisibility(View.GONE);

                } else if (ctx.imageUris.size() > 1) {
                    // With several images, only Collage and Free load here; Poster and Splicing
                    // were handled above.
                    if (ctx.editMode == EditorCallback.CropMode.Collage) {
                        new ViewModelProvider(ctx).get(CollageViewModel.class).load(ctx.imageUris.size())
                                .observe(ctx, new CollageSelectObserver(ctx));
                    } else if (ctx.editMode == EditorCallback.CropMode.Free) {
                        CollageViewModel model = new ViewModelProvider(ctx).get(CollageViewModel.class);
                        int size = ctx.imageUris.size();
                        MutableLiveData liveData = new MutableLiveData<>();
                        FreeLoader loader = new FreeLoader(model, size);
                        Single source = Single.fromCallable(loader).subscribeOn(Schedulers.io());
                        Executor executor = ArchTaskExecutor.getMainThreadExecutor();
                        source.observeOn(Schedulers.from(executor)).subscribe(new FreeConsumer(model, liveData));
                        liveData.observe(ctx, new FreeCollageObserver(ctx));
                    }
                }
            }
        }

    }


    /**
     * Loads a poster. On first use the layer is created with fontListener and added to
     * editorModel; either way it is sized to the editor container and given the layout and image
     * uri, and an ImageLoadRequest at level 0 targeting it is dispatched.
     */
    public static void startMaskTool(PhotoEditorActivity ctx, String uri, int padding, int w,
                                     PosterLayout layout) {
        FilterResult request;
        if (ctx.posterLayer != null) {
            PosterLayer layer = ctx.posterLayer;
            if (ctx.editorContainer != null) {
                int width = ctx.editorContainer.getWidth();
                int height = ctx.editorContainer.getHeight();
                RectF rectF = layer.displayRect;
                if (rectF != null) {
                    rectF.set(0.0F, 0.0F, width, height);
                }
            }
            layer.customImage = false;
            layer.imageUri = uri;
            layer.setPoster(layout);
            request = new ImageLoadRequest(layer.context, uri, 0);
            request.target = layer;
        } else {
            PosterLayer layer = ctx.posterLayer = new PosterLayer(ctx, ctx.bitmapSource);
            if (ctx.editorContainer != null) {
                int width = ctx.editorContainer.getWidth();
                int height = ctx.editorContainer.getHeight();
                RectF rectF = layer.displayRect;
                if (rectF != null) {
                    rectF.set(0.0F, 0.0F, width, height);
                }
            }
            layer.customImage = false;
            layer.imageUri = uri;
            layer.setPoster(layout);
            layer.listener = ctx.fontListener;
            request = new ImageLoadRequest(layer.context, uri, 0);
            request.target = layer;
            ctx.editorModel.addItem(layer);
        }
        ctx.setOutputListener(request);
    }


    /**
     * Splicing cover counterpart of startMaskTool. On first use it creates the cover layer with
     * the canvas's max height and shapeListener2 as its callback; either way it binds the layout
     * and dispatches the layer's own request for the image.
     */
    public static void startTextTool(PhotoEditorActivity ctx, String uri, int padding, int w,
                                     LayoutTemplate layout) {
        ImageLoadRequest request;
        if (ctx.splicingCoverLayer != null) {
            SplicingCoverLayer tool = ctx.splicingCoverLayer;
            if (ctx.editorContainer != null) {
                int width = ctx.editorContainer.getWidth();
                int height = ctx.editorContainer.getHeight();
                RectF rectF = tool.originRect;
                if (rectF != null) {
                    rectF.set(0.0F, 0.0F, width, height);
                }
            }
            tool.customImage = false;
            tool.uri = uri;
            tool.bindLayout(layout);
            request = tool.createTextItem(uri);
        } else {
            SplicingCoverLayer tool = ctx.splicingCoverLayer = new SplicingCoverLayer(ctx, ctx.bitmapSource);
            if (ctx.editorContainer != null) {
                int width = ctx.editorContainer.getWidth();
                int height = ctx.editorContainer.getHeight();
                RectF rectF = tool.originRect;
                if (rectF != null) {
                    rectF.set(0.0F, 0.0F, width, height);
                }
            }
            ctx.editorView.getMaxWidth();
            tool.maxHeight = ctx.editorView.getMaxHeight();
            tool.customImage = false;
            tool.uri = uri;
            tool.bindLayout(layout);
            tool.callback = ctx.shapeListener2;
            request = tool.createTextItem(uri);
            ctx.editorModel.addItem(ctx.splicingCoverLayer);
        }
        ctx.setOutputListener(request);
    }


    /**
     * Any open panel hides undo and redo; with none, updateNavButtons decides.
     */
    public static void updateToolbarVisibility(PhotoEditorActivity activity, Fragment fragment) {
        if (fragment != null) {
            activity.redoButton.setVisibility(View.GONE);
            activity.undoButton.setVisibility(View.GONE);
        } else {
            activity.updateNavButtons();
        }
    }


    /**
     * Starts a save. With showProgress, a SaveFragment with save_type 0 is added. An
     * ImageSaveHelper is set up for format, source and output size by mode, the project is written
     * to JSON, and a SyncCallback carrying both is dispatched, with saveCallback receiving
     * progress and result.
     */
    public static void saveImage(PhotoEditorActivity activity, boolean showProgress) {
        activity.showSaveProgress = showProgress;
        boolean singleMode = true;
        activity.isSaving = true;
        if (showProgress) {
            activity.saveContainer.setVisibility(View.VISIBLE);
            SaveFragment fragment = new SaveFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("save_type", 0);
            fragment.setArguments(bundle);
            activity.saveFragment = fragment;
            FragmentManager manager = activity.fragmentManager;
            if (manager != null) {
                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(videoeditor.trimmer.videoeffects.glitch.R.id.editor_save_content, activity.saveFragment);
                transaction.commit();
            }
        }
        ImageSaveHelper helper = new ImageSaveHelper(activity.savePath);
        EditorCallback.CropMode mode = activity.editMode;
        EditorCallback.CropMode single = EditorCallback.CropMode.Single;
        if (mode != single) {
            // A square preset comes first; the sizing by mode below replaces it.
            activity.applyRatioSize(helper, CropRatio.OneToOne);
        }
        // preferExternal (copy the source's metadata) is true only in Single mode.
        helper.preferExternal = activity.editMode != single ? false : singleMode;
        EditorView view = activity.editorView;
        // A collage with a background tool and no ratio scales the tool to cover a 1920 square: a
        // 960 by 1200 canvas gives max(2.0, 1.6) = 2.0.
        if (view != null && view.getRatio() == null && activity.cutoutTool != null && activity.collageLayer != null) {
            androidx.core.util.Pair<Integer, Integer> size = ImageSaveHelper.SizePreset.P1920.convert(CropRatio.OneToOne);
            float scale = Math.max(size.first * 1.0F / activity.editorView.getEditorWidth(),
                    size.second * 1.0F / activity.editorView.getEditorHeight());
            activity.cutoutTool.scale = scale;
        }
        EditorView editorView = activity.editorView;
        // Single mode without a ratio scales the tool by source size over the canvas's long side.
        if (editorView != null && editorView.getRatio() == null && activity.cutoutTool != null && activity.cropTool != null) {
            float longSide = Math.max(activity.editorView.getEditorWidth(), activity.editorView.getEditorHeight());
            activity.cutoutTool.scale = activity.sourceImageSize / longSide;
        }
        try {
            helper.quality = activity.saveImageQuality;
            // PNG only for Single sources detected as PNG.
            if (activity.saveAsPng && activity.editMode == single) {
                helper.setCompressFormat("PNG");
            } else {
                helper.setCompressFormat(activity.outputFormat);
            }
            if (activity.editMode == single) {
                ArrayList<Uri> uris = activity.imageUris;
                // Single saves carry the source uri, replaceOriginal, and whether the default
                // directory is used.
                if (uris != null && uris.get(0) != null) {
                    helper.sourceUri = activity.imageUris.get(0);
                    helper.keepOriginal = activity.replaceOriginal;
                    helper.useDefaultDir = showProgress;
                }
            }
            EditorView currentView = activity.editorView;
            if (currentView != null) {
                CropRatio ratio = currentView.getRatio();
                EditorCallback.CropMode currentMode = activity.editMode;
                // Free saves use a 2:3 preset; Collage and the remaining non-strip modes use the
                // canvas ratio, or 1:1 without one.
                if (currentMode == EditorCallback.CropMode.Free) {
                    activity.applyRatioSize(helper, CropRatio.TwoToThree);
                } else if (currentMode != EditorCallback.CropMode.Poster && currentMode != EditorCallback.CropMode.Splicing) {
                    if (currentMode == single) {
                        // Single size: computeCropSize gives the long side. Aspect 1.5 with 3000
                        // gives 3000 by 2000; aspect 0.75 gives 2250 by 3000.
                        float aspect = activity.editorView.getEditorWidth() * 1.0F / activity.editorView.getEditorHeight();
                        int width = DimensionUtils.computeCropSize(activity.imageWidth, activity.imageHeight, activity.deviceLevel,
                                activity.useOriginalSize, showProgress, activity.sizeLimit);
                        int height;
                        if (aspect >= 1.0F) {
                            height = (int) (width / aspect);
                        } else {
                            height = width;
                            width = (int) (width * aspect);
                        }
                        SingleImageView tool = activity.cropTool;
                        if (tool != null) {
                            tool.outputWidth = width;
                            tool.outputHeight = height;
                        }
                        helper.sizePreset.setPhotoSize(width, height);
                    } else {
                        activity.applyRatioSize(helper, ratio == null ? CropRatio.OneToOne : ratio);
                    }
                } else {
                    // Poster and Splicing follow the canvas aspect: wide ones keep saveImageSize
                    // as height (1920 at 1.25 gives 2400 by 1920), tall ones keep it as width.
                    float aspect = activity.editorView.getEditorWidth() * 1.0F / activity.editorView.getEditorHeight();
                    if (aspect >= 1.0F) {
                        int size = activity.saveImageSize;
                        helper.sizePreset.setPhotoSize((int) (size * aspect), size);
                    } else {
                        if (activity.editMode == EditorCallback.CropMode.Splicing) {
                            // A tall splicing image that exceeds the editor's pixel limit is saved smaller
                            float maxPixels = activity.editorView.getMaxWidth() * activity.editorView.getMaxHeight();
                            int size = activity.saveImageSize;
                            if (size * size / aspect > maxPixels) {
                                // 1166400 is 1080 squared. At aspect 0.25 and size 1920 the strip
                                // needs 14,745,600 pixels; with an 8,000,000 limit it drops to
                                // 1080 (4,665,600 fits), with a 4,000,000 limit to 720. The
                                // lowered value stays in saveImageSize for later saves.
                                activity.saveImageSize = size > 1080 && !(1166400 / aspect > maxPixels) ? 1080 : 720;
                                Toast.makeText(activity,
                                        activity.getResources()
                                        .getString(videoeditor.trimmer.videoeffects.glitch.R.string.editor_over_max_size_tip),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        int size = activity.saveImageSize;
                        helper.sizePreset.setPhotoSize(size, (int) (size / aspect));
                    }
                }
            }
            // The project state is written to JSON before the request is built, and that JSON
            // travels inside the SyncCallback.
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            CropEditorView source = activity.bitmapSource;
            if (source != null) {
                ((ProjectSerializer) source).serialize(jsonWriter);
            }
            jsonWriter.close();
            String json = stringWriter.toString();
            stringWriter.close();
            // The full JSON goes to the debug log.
            Log.d("PhotoEditorActivity", "Save : " + json);
            activity.projectSerializer = new ProjectSerializer(activity.getApplication(), activity);
            FinalBitmapProvider config = new FinalBitmapProvider(helper);
            int maxWidth = activity.editorView.getMaxWidth();
            int maxHeight = activity.editorView.getMaxHeight();
            config.maxWidth = maxWidth;
            config.maxHeight = maxHeight;
            // The new serializer is both the config's editorView and the SyncCallback's
            // serializer.
            ProjectSerializer serializer = (ProjectSerializer) (config.editorView = activity.projectSerializer);
            RenderRequest request = new SyncCallback(json, serializer, config, helper);
            // saveCallback receives both the progress updates and the final result.
            request.setProgressListener(activity.saveCallback);
            request.editableLayer = activity.saveCallback;
            activity.setOutputListener(request);
        } catch (IOException e) {
        }
    }


    /**
     * Ends (or starts) the cut-out mode that the cut-out layer's first build turns on (cropEnabled);
     * the single image takes edits again once it ends.
     */
    public static void updateCutoutMode(PhotoEditorActivity activity, boolean enabled) {
        activity.cropEnabled = enabled;
        if (activity.cropTool != null) {
            activity.cropTool.setEditEnabled(!enabled);
        }
    }


    /**
     * Removes the generic, ratio, border, layouts, background and shape panels and clears their
     * fields; removeFragment decides whether each removal commits.
     */
    public static void releaseTools(PhotoEditorActivity activity) {
        activity.removeFragment(activity.currentFragment);
        activity.removeFragment(activity.ratioFragment);
        activity.removeFragment(activity.borderFragment);
        activity.removeFragment(activity.layoutsFragment);
        activity.removeFragment(activity.backgroundFragment);
        activity.removeFragment(activity.shapeFragment);
        activity.currentFragment = null;
        activity.ratioFragment = null;
        activity.borderFragment = null;
        activity.layoutsFragment = null;
        activity.backgroundFragment = null;
        activity.shapeFragment = null;
    }




    /**
     * The sticker panel's handle on the editor.
     */
    @Override
    public StickerPanel getStickerPanel() {
        return stickerCallback;
    }


    /**
     * Commits a plain removal only when the fragment manager exists and no collage operate panel
     * is open; otherwise it does nothing, and callers clear their fields anyway.
     */
    public final void removeFragment(Fragment fragment) {
        if (fragment != null && fragmentManager != null && editorOperateFragment == null) {
            androidx.fragment.app.FragmentTransaction tr = fragmentManager.beginTransaction();
            tr.remove(fragment);
            tr.commit();
        }
    }


    /**
     * The floating category panels' handle.
     */
    @Override
    public EditorCategoryListener getEffectPanel() {
        return categoryListener;
    }


    /**
     * The canvas brush panel's handle.
     */
    @Override
    public EditCallback getAdjustPanel() {
        return brushEditCallback;
    }


    @Override
    public ValueListener getBeautyPanel() {
        return vignetteListener;
    }


    /**
     * The poster panel's handle.
     */
    @Override
    public TextEditor getTextEditor() {
        return categoryListener2;
    }


    @Override
    public MenuPanel getMenuPanel() {
        return progressListener;
    }


    /**
     * The focus and blur panel's handle.
     */
    @Override
    public ImageFilterListener getEditorCallback() {
        return filterListener;
    }


    /**
     * The splicing cell operations' handle.
     */
    @Override
    public EditorAction getPreviewView() {
        return previewView;
    }


    /**
     * The cut-out panel's handle.
     */
    @Override
    public EditorActions getPreviewState() {
        return cutoutListener;
    }


    public OperateHandler brushCallback = new OperateHandler();

    /**
     * The poster cell operations' handle on the editor (OperateFragment).
     */
    public class OperateHandler implements BrushPanel {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    public EditorHostImpl previewView = new EditorHostImpl();

    /**
     * The splicing cell operations' handle on the editor (OperateFragment2).
     */
    public class EditorHostImpl implements EditorAction {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    @Override
    public EditorCallback.CropMode getCropMode() {
        return editMode;
    }


    /**
     * Creates the background tool once, white, transparent when saving as PNG, and selects layer
     * 0. Needs the renderer and its holder.
     */
    public final void ensureZoomTool() {
        if (bitmapSource != null) {
            if (editorModel != null) {
                if (cutoutTool == null) {
                    cutoutTool = new CutoutTool(this, bitmapSource);
                    if (saveAsPng) {
                        cutoutTool.showColor = false;
                        cutoutTool.setColor(Color.WHITE);
                        cutoutTool.setTransparent(saveAsPng);
                    } else {
                        cutoutTool.setTransparent(false);
                        cutoutTool.showColor = true;
                        cutoutTool.setColor(Color.WHITE);
                    }
                    editorModel.addItem(cutoutTool);
                    editorModel.select(0);
                }
            }
        }
    }




    @Override
    public BackgroundCallback getBackgroundCallback() {
        return backgroundCallback;
    }


    /**
     * Picks the preset matching saveImageSize (any other size keeps the helper's current preset),
     * sets it to a square of that size, then reshapes it to the ratio through convert.
     */
    public final void applyRatioSize(ImageSaveHelper helper, CropRatio ratio) {
        switch (saveImageSize) {
            case 720:
                helper.sizePreset = ImageSaveHelper.SizePreset.P720;
                break;
            case 1024:
                helper.sizePreset = ImageSaveHelper.SizePreset.P1024;
                break;
            case 1080:
                helper.sizePreset = ImageSaveHelper.SizePreset.P1080;
                break;
            case 1660:
                helper.sizePreset = ImageSaveHelper.SizePreset.P1660;
                break;
            case 1920:
                helper.sizePreset = ImageSaveHelper.SizePreset.P1920;
                break;
            case 2048:
                helper.sizePreset = ImageSaveHelper.SizePreset.P2048;
                break;
            case 3200:
                helper.sizePreset = ImageSaveHelper.SizePreset.P3200;
                break;
            case 4096:
                helper.sizePreset = ImageSaveHelper.SizePreset.P4096;
                break;
            default:
                break;
        }
        int size = saveImageSize;
        helper.sizePreset.setPhotoSize(size, size);

        androidx.core.util.Pair<Integer, Integer> pair = helper.sizePreset.convert(ratio);
        helper.sizePreset.setPhotoSize(pair.first, pair.second);
    }


    /**
     * Drawing on enters white-balance mode, resets and locks the zoom, and hides a visible apply
     * button, with hasUnsavedChanges remembering it. Otherwise, while hasUnsavedChanges holds, the
     * button shows again.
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
        if (enabled && applyButton.getVisibility() == View.VISIBLE) {
            applyButton.setVisibility(View.GONE);
            hasUnsavedChanges = true;
        } else if (hasUnsavedChanges) {
            applyButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * While enabled, the container draws its children outside its padding and bounds.
     */
    @Override
    public void setHistoryEnabled(boolean enabled) {
        editorContainer.setClipToPadding(!enabled);
        editorContainer.setClipChildren(!enabled);
    }


    /**
     * Non-default themes recolour the toolbar, panels, input and icons with the two theme colours
     * and switch to white undo, redo and compare icons; the default theme only clears the icon
     * tints.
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
            // Menu icons are tinted one at a time.
            if (toolbar.getMenu() != null) {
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
     * Live strength change. In Single mode the chosen effect is rebuilt at progress / 100 (35
     * gives 0.35) and dispatched, or at 0 the earlier adjustments come back; other modes wait for
     * onSeekBarChanged. The panel is then told whether an effect is selected and whether it is
     * locked.
     */
    @Override
    public void onSeekValueChanged(SeekParams seekParams) {
        FilterFxListener listener = filterFxListener;
        if (listener != null) {
            int progress = seekParams.progress;
            FilterEditorFragment fragment = (FilterEditorFragment) listener;
            fragment.intensity = progress / 100.0F;
            if (fragment.editMode == EditorCallback.CropMode.Single) {
                synchronized (fragment) {
                    EditorCallback callback = fragment.host;
                    if (callback != null && fragment.selectedSubIndex != -1 && fragment.filterItemAdapter != null) {
                        FilterData filterData = callback.getFilterData();
                        if (filterData != null) {
                            if (fragment.intensity == 0.0F) {
                                // A strength of zero drops the effect and restores the previous adjustments
                                List<Adjustment> adjustments = filterData.getFilterItems();
                                callback.setEffectList(adjustments);
                                MenuPanel fxCallback = fragment.editorCallback;
                                if (fxCallback != null) {
                                    if (!isDestroyed()) {
                                        applyButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                ImageFilterFx.FxParams builder = new ImageFilterFx.FxParams(fragment.filterItemAdapter.items.get(fragment.selectedSubIndex).value, 1.0F);
                                builder.intensity = fragment.intensity;
                                List<FilterResult> requests = filterData.buildFilters(
                                        Collections.singletonList(new Pair<>(ImageFilterFx.class, builder)), false);
                                // One request is dispatched directly; several go through
                                // setEffects as a group.
                                if (requests.size() == 1) {
                                    callback.setOutputListener(requests.get(0));
                                } else if (requests.size() > 1) {
                                    callback.setEffects(requests);
                                }
                            }
                        }
                    }
                }
            }
            // The listener is notified even in apply-on-release mode.
            MenuPanel fxCallback = fragment.editorCallback;
            if (fxCallback != null) {
                boolean hasSelection = fragment.selectedSubIndex != -1;
                boolean locked = fragment.fxApplied;
                fxCallback.showFilterPanel(hasSelection, true, locked);
            }
        }
    }


    /**
     * The view must sit in a FrameLayout, as the cast requires.
     */
    public final void matchParent(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }


    /**
     * Hiding clears undo, redo and apply; showing lets updateNavButtons decide.
     */
    public final void setIndicatorBarsHidden(boolean hidden) {
        if (hidden) {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
        } else {
            updateNavButtons();
        }
    }


    /**
     * Opens the text panel for an item only when none is open and the main bar has finished
     * sliding in. The sticker panel collapses, and any open panel is force-closed first.
     */
    public final void showTextEditor(TextItem textItem) {
        Collapsible menuFragment = stickerEventListener;
        if (menuFragment != null) {
            menuFragment.collapsePanel();
        }
        if (!isTextEditing && hasPendingSave) {
            this.textItem = textItem;
            closeCurrentFragment(true);
            TextEditorFragment fragment = new TextEditorFragment();
            textEditorFragment = fragment;
            isTextEditing = true;
            currentFragment = fragment;
            showCategoryFragment(fragment);
            textEditorFragment.setText(textItem.getText());
        }
    }


    /**
     * Strength on release: modes other than Single apply it here, while Single applies it live in
     * onSeekValueChanged.
     */
    @Override
    public void onSeekBarChanged(IndicatorSeekBar indicatorSeekBar) {
        FilterFxListener listener = filterFxListener;
        if (listener != null) {
            int progress = indicatorSeekBar.getProgress();
            FilterEditorFragment fragment = (FilterEditorFragment) listener;
            fragment.intensity = progress / 100.0F;
            if (fragment.editMode != EditorCallback.CropMode.Single) {
                fragment.applyStrength(fragment.intensity);
            }
        }
    }


    /**
     * Hides or shows sticker, text and canvas layers by alpha (0 or 255), redrawing those that are
     * shown again.
     */
    public final void setLayersHidden(boolean hidden) {
        ListIterator<EditorItem> iterator = editorModel.items.listIterator();
        while (iterator.hasNext()) {
            EditorItem layer = iterator.next();
            if (!(layer instanceof StickerLayer) && !(layer instanceof TextItem) && !(layer instanceof CanvasLayer)) {
                continue;
            }
            layer.setAlphaLevel(hidden ? 0 : 255);
            if (!hidden) {
                layer.forwardUpdate();
            }
        }
    }


    /**
     * The poster cell operations' handle.
     */
    @Override
    public BrushPanel getBrushPanel() {
        return brushCallback;
    }


    /**
     * First closes the collage operate panel. Then forceClose removes the current panel and clears
     * the panel fields and the category highlight; without it, the same happens only while a
     * drawing item exists.
     */
    public final void closeCurrentFragment(boolean forceClose) {
        if (editorOperateFragment != null) {
            showFragment2(editorOperateFragment);
            if (collageLayer != null) {
                collageLayer.clearSelection();
            }
            editorOperateFragment = null;
        }
        if (forceClose) {
            if (currentFragment != null) {
                removeFragment(currentFragment);
                currentFragment = null;
                categoryRatioFragment = null;
                collageLayoutFragment = null;
                borderFragment = null;
                cropFragment = null;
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
                cropFragment = null;
                if (categoryFragment != null) {
                    categoryFragment.resetSelection();
                }
            }
        }
    }


    /**
     * Slides the toolbar up and out, or back in, over 400 ms by animating both translation and
     * height. With a 168 px toolbar, hiding runs translation 0 to -168 and height 168 to 0, and
     * showing runs the reverse.
     */
    public final void setToolsVisible(boolean visible) {
        if (!visible && exportBitmapCount == 0) {
            exportBitmapCount = toolbar.getHeight();
        } else if (exportBitmapCount == 0) {
            return;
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
     * Nothing happens without a renderer. An existing background layer is filled with the colour
     * (brushType) as applyOperation does; its colour position (brushSize) is set after the refresh.
     */
    public void startManualCutout(int brushType, int brushSize) {
        if (bitmapSource != null) {
            CutoutTool tool = cutoutTool;
            if (tool != null) {
                tool.showColor = true;
                tool.transparent = false;
                tool.usingCustomUri = false;
                tool.customImage = false;
                tool.color = brushType;
                tool.forwardUpdate();
                cutoutTool.tileMode = brushSize;
            } else {
                createCutoutTool();
            }
        }
    }


    /**
     * Returns the empty layout-select handler.
     */
    @Override
    public LayoutSelectListener getFilterList() {
        return stateListener;
    }


    /**
     * The curve view serves as the checked state.
     */
    @Override
    public CheckedState getCheckedState() {
        return curveView;
    }


    /**
     * Leaving with a result. Every picked image's adjustments are cleared; with a uri the result
     * is RESULT_OK carrying key_go_home and the uri. The activity finishes either way.
     */
    @Override
    public void loadImage(Uri uri) {
        ProcessingService service = processingService;
        if (service != null) {
            BinderFactory imageCache = service.bitmapCache;
            for (Uri item : imageUris) {
                List<Adjustment> effects = imageCache.getBinder(item).adjustments;
                if (effects != null) {
                    effects.clear();
                }
            }
        }
        if (uri != null) {
            ActionProvider provider = AndroidUtils.newStickerShopCallback();
            if (provider != null) {
                provider.getActionHandler();
            }
            Intent intent = new Intent();
            intent.putExtra("key_go_home", true);
            intent.putExtra("key_go_home_type", "saveBack");
            intent.setData(uri);
            setResult(RESULT_OK, intent);
        }
        finish();
    }


    /**
     * A colour picked in a background panel fills the cut-out's background layer, in place of a
     * picture picked before it (as a custom colour does).
     */
    @Override
    public void scrollTo(int color, int index) {
        if (cutoutTool != null) {
            applyOperation(color, index, null);
        }
    }


    /**
     * Offset of the background tool's picture.
     */
    @Override
    public void setCanvasSize(int offsetX, int offsetY) {
        CutoutTool tool = cutoutTool;
        if (tool != null) {
            tool.offsetX = offsetX;
            tool.offsetY = offsetY;
        }
    }


    /**
     * Per-image history from the service, null until it is connected.
     */
    @Override
    public Binder2 getBinder(Uri uri) {
        ProcessingService service = processingService;
        if (service != null) {
            return service.bitmapCache.getBinder(uri);
        }
        return null;
    }


    /**
     * The crop overlay view serves as the crop state.
     */
    @Override
    public CropState getCropState() {
        return cropView;
    }


    /** The background panel's way out, on the background layer (cutoutTool) and its saved state. */
    public EditorCallback3 backgroundEditor = new EditorCallback3() {
        @Override
        public void onCancel() {
            // createLoader puts the saved background back; the layer is drawn again from it
            if (cutoutTool != null) {
                setOutputListener(cutoutTool.createLoader());
            }
        }

        // Confirm stores the current background into the saved fields.
        @Override
        public void onConfirm() {
            CutoutTool tool = cutoutTool;
            if (tool != null) {
                tool.pendingPath = tool.photoPath;
                tool.savedShowColor = tool.showColor;
                tool.savedColor = tool.color;
                tool.savedCustomImage = tool.customImage;
                tool.savedTileMode = tool.tileMode;
                tool.savedOffsetY = tool.offsetY;
                tool.savedOffsetX = tool.offsetX;
            }
        }
    };

    @Override
    public EditorCallback3 getCropView() {
        return backgroundEditor;
    }


    /**
     * The background panel's blur: the background layer's picture is reloaded blurred by this
     * radius. With no earlier source (null or empty), it loads the first picked image, so
     * imageUris must not be empty. Otherwise the earlier source is reloaded.
     */
    @Override
    public void setPanelIndex(int subType) {
        CutoutTool tool = cutoutTool;
        if (tool != null) {
            String lastMaskMediaId = tool.sourceUri;
            tool.showColor = false;
            tool.blurRadius = subType;
            tool.customImage = true;
            CutoutEditor newEffect;
            if (TextUtils.isEmpty(lastMaskMediaId)) {
                Uri uri = imageUris.get(0);
                newEffect = cutoutTool.loadFromUri(uri);
            } else {
                newEffect = cutoutTool.loadFromPath(lastMaskMediaId);
            }
            setOutputListener(newEffect);
        }
    }


    @Override
    public EditorCallback.BackgroundColor getBackgroundColor() {
        return themeStyle;
    }


    @Override
    public FramePanel getFramePanel() {
        return paintListener;
    }


    /**
     * Null until loadImages builds the Single image tool.
     */
    @Override
    public ToolController getMosaicPanel() {
        return cropTool;
    }




    /**
     * Null until a collage layer exists.
     */
    @Override
    public ValueSlider getValueSlider() {
        return collageLayer;
    }


    /**
     * The canvas view serves as the overlay panel.
     */
    @Override
    public ImageSelectListener getOverlayPanel() {
        return editorView;
    }


    /**
     * Every request goes through here: the service gets maxSize and the request. The apply button
     * shows only after the first call, with no one-shot suppression pending, and while
     * filterEnabled holds.
     */
    @Override
    public void setOutputListener(RenderRequest task) {
        ProcessingService service = processingService;
        if (service != null) {
            service.maxDimension = maxSize;
            service.dispatch(task);
        }
        if (!autoSaveEnabled) {
            ImageView view = applyButton;
            if (view != null && !compareSuppressed && filterEnabled) {
                view.setVisibility(View.VISIBLE);
            }
        }
        autoSaveEnabled = false;
        compareSuppressed = false;
    }




    /**
     * A picked background image. On first use the tool is created, added and selected as layer 1;
     * it stops showing a colour and loads the media path. Needs the renderer.
     */
    @Override
    public void onPageSelected(MediaItem2 media) {
        CropEditorView currentRenderer = bitmapSource;
        if (currentRenderer != null) {
            CutoutTool tool = cutoutTool;
            CutoutEditor newEffect;
            if (tool != null) {
                tool.showColor = false;
                newEffect = tool.loadFromPath(media.path);
            } else {
                CutoutTool newTool = new CutoutTool(this, currentRenderer);
                cutoutTool = newTool;
                newTool.showColor = false;
                newEffect = newTool.loadFromPath(media.path);
                editorModel.addItem(cutoutTool);
                editorModel.select(1);
            }
            setOutputListener(newEffect);
        }
    }


    @Override
    public OperateHost getTransformPanel() {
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
        currentFragment = null;
        currentDialog = null;
        setToolsVisible(true);
        hasPendingSave = false;
        // Slide the panel out, hide the fragment, then slide the main bar back in
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, adContainerD.getHeight() * 1.0F);
        animator.setDuration(400L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                adContainerD.setTranslationY(value);
                if (value == adContainerD.getHeight() * 1.0F) {
                    FragmentManager manager = fragmentManager;
                    androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                    ValueAnimator slideIn = ValueAnimator.ofFloat(adContainerB.getHeight() * 1.0F, 0.0F);
                    slideIn.setDuration(adContainerB.getHeight());
                    slideIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float value = (Float) valueAnimator.getAnimatedValue();
                            adContainerB.setTranslationY(value);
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
        updateNavButtons();
    }




    @Override
    public EditorCallback4 getPaintPanel() {
        return layoutListener;
    }


    @Override
    public void reset() {
        ActionProvider provider = AndroidUtils.newStickerShopCallback();
        if (provider != null) {
            ActionHandler actionHandler = provider.getActionHandler();
            if (actionHandler instanceof ShareHandler) {
                ((ShareHandler) actionHandler).openShareBoxPosition(this, null, 5, 1);
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!touchEnabled) {
            return true;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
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
            Adjustment[] tasks = new Adjustment[size];
            params.toArray(tasks);
            ProcessingService service = processingService;
            for (int index = 0; index < size; index++) {
                Adjustment adjustment = tasks[index];
                if (adjustment != null && !adjustment.applied) {
                    EditorOwner task = service.getProcessor(adjustment.uri);
                    Binder2 binder = task.binder;
                    if (binder != null) {
                        binder.add(adjustment);
                    }
                }
            }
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


    @Override
    public FilterData getFilterData() {
        EditorCallback.CropMode mode = editMode;
        if (mode == EditorCallback.CropMode.Single) {
            return cropTool;
        }
        if (mode == EditorCallback.CropMode.Collage) {
            return collageLayer;
        }
        if (mode == EditorCallback.CropMode.Free) {
            return freeSplicingLayer;
        }
        if (mode == EditorCallback.CropMode.Poster) {
            return cropOverlay;
        }
        if (mode == EditorCallback.CropMode.Splicing) {
            return imageOverlay;
        }
        return null;
    }


    @Override
    public void onImageSelected(int type, CropRatio aspectRatio) {
        ratioType = type;
        EditorView view = editorView;
        if (view != null) {
            CropRatio ratio = view.getRatio();
            CropRatio target = ratio == null ? CropRatio.OneToOne : ratio;
            Pair size = ImageSaveHelper.SizePreset.P1920.convert(target);
            if (cutoutTool != null) {
                float max = Math.max(((Integer) size.first).intValue() * 1.0F / editorView.getEditorWidth(),
                        ((Integer) size.second).intValue() * 1.0F / editorView.getEditorHeight());
                cutoutTool.scale = max;
            }
        }
    }


    @Override
    public EditorState getEditorState() {
        return editorState;
    }


    @Override
    public void setEffects(List<FilterResult> list) {
        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                ProcessGroup group = new ProcessGroup<>(ProcessType.Preview);
                group.listener = new SaveListener() {
                    @Override
                    public void onProgress(RenderRequest request, int state) {}
                };
                if (group.result == null) {
                    group.result = new RenderRequest.Result(group);
                }
                for (FilterResult result : list) group.add(result);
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


    public void showFragment2(Fragment fragment) {
        editorView.setCanScale(true);
        if (editMode == EditorCallback.CropMode.Single) {
            if (hasSelectedItem()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        } else {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }
        boolean isCrop = fragment instanceof CropFragment;
        if (isCrop && isEditing) {
            isEditing = false;
            applyButton.setVisibility(View.VISIBLE);
        }
        hasPendingSave = false;

        currentFragment2 = null;

        setToolsVisible(true);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, adContainerC.getHeight() * 1f);
        animator.setDuration(adContainerB.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ty = (Float) animation.getAnimatedValue();
                adContainerC.setTranslationY(ty);
                if (ty == adContainerC.getHeight() * 1f) {

                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();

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

        updateNavButtons();
        if (isCrop || fragment instanceof DualExposureFragment) {
            setIndicatorBarsHidden(false);
            if (fragment instanceof DualExposureFragment) {
                LayerContext layerContext = bitmapSource;
                if (layerContext != null) {
                    layerContext.invalidateEditor();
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
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1) {
                ArrayList<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                if (uriList != null && !uriList.isEmpty()) {
                    Uri imageUri = uriList.get(0);
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(imageUri);
                    imageUris = uris;
                    uiHandler.obtainMessage(1).sendToTarget();
                }
            } else if (requestCode == 2) {
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");
                if (imageUris != null && imageUris.size() > 1) {
                    CollageViewModel model = new ViewModelProvider(PhotoEditorActivity.this).get(CollageViewModel.class);
                    model.load(imageUris.size()).observe(PhotoEditorActivity.this, new Observer() {
                        @Override
                        public void onChanged(Object value) {
                            SparseArrayCompat localCategoryPage = (SparseArrayCompat) value;
                            if (localCategoryPage != null && localCategoryPage.size() > 0) {
                                LayoutPage page = (LayoutPage) localCategoryPage.valueAt(0);
                                CollageLayer layer = new CollageLayer(PhotoEditorActivity.this, bitmapSource);
                                layer.setShape(page);
                                editorModel.addItem(layer);
                            }
                        }
                    });
                }
            } else if (requestCode == 3) {
                String params = data.getStringExtra("CropPreset");

                FilterResult info = new FilterResult(ProcessType.Preview, 2);
                SingleImageView tool = cropTool;
                info.target = tool;
                info.uri = tool.imageUri;
                // The crop screen's OK was its commit: the crop is kept in the history, as the crop panel's.
                info.keepOriginal = true;

                JSONObject node = JSON.parseObject(params);
                CropFilter.Parameter crop = new CropFilter.Parameter();
                crop.parse(node);

                info.setFilters(Collections.singletonList(new Pair<>(CropFilter.class, crop)));
                setOutputListener(info);
            } else if (requestCode == 4) {
                isPaused = false;
                List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                if (uriList != null && uriList.size() > 0) {
                    Uri originalUri = uriList.get(0);
                    if (collageLayer != null && activeTextPanel != null && processingService != null) {

                        boolean isSelectedSame = imageUris.contains(originalUri);

                        if (!isSelectedSame) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                String path = activeTextPanel.imageUri.getPath();
                                if (path.equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, originalUri);
                                }
                            }
                            int size;
                            CollageLayer editor = collageLayer;
                            BinderFactory imageLoader = processingService.bitmapCache;
                            if (editor.selected != null) {
                                editor.flipped = true;

                                for (size = 0; size < editor.uris.size(); size++) {
                                    if (editor.selected.imageUri.equals(editor.uris.get(size))) {
                                        editor.uris.set(size, originalUri);

                                        Binder2 originalHolder = imageLoader.getBinder(editor.selected.imageUri);
                                        Binder2 replacementHolder = imageLoader.getBinder(originalUri);

                                        if (replacementHolder.adjustments.size() > 0) {
                                            replacementHolder.adjustments.clear();
                                        }
                                        FilterResult originalInfo = new FilterResult(ProcessType.Preview, 1);
                                        originalInfo.uri = originalUri;
                                        originalInfo.target = editor.selected;
                                        SelectionListener outputListener = editor.listener;
                                        if (outputListener != null) {
                                            outputListener.dispatchRequest(originalInfo);
                                        }

                                        ProcessGroup replacementInfo = new ProcessGroup<>(ProcessType.Preview);
                                        List<Adjustment> originalAdjustments = originalHolder.adjustments;
                                        editor.moveCount = originalAdjustments.size();

                                        if (originalAdjustments.size() > 0) {
                                            for (int j = originalAdjustments.size() - 1; j >= 0; j--) {
                                                Adjustment adjustmentTemp = originalAdjustments.get(j);
                                                RenderRequest request = adjustmentTemp.request;
                                                if (request instanceof FilterResult){
                                                    FilterResult info = (FilterResult) request;
                                                    int currentMode = info.level;
                                                    FilterResult newReqInfoReplacement = new FilterResult(ProcessType.Preview, currentMode);
                                                    newReqInfoReplacement.uri = originalUri;
                                                    newReqInfoReplacement.setFilters(info.filters);
                                                    newReqInfoReplacement.keepOriginal = true;
                                                    newReqInfoReplacement.target = editor.selected;
                                                    newReqInfoReplacement.autoRun=true;
                                                    if (currentMode != 1){
                                                        replacementInfo.add(newReqInfoReplacement);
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
            } else if (requestCode == 10) {
                isPaused = false;
                List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                if (uriList != null && uriList.size() > 0) {
                    Uri originalUri = uriList.get(0);
                    if (cropOverlay != null && activeCropPanel != null) {
                        boolean isSelectedSame = imageUris.contains(originalUri);

                        if (!isSelectedSame) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                String path = activeCropPanel.imageUri.getPath();
                                if (path.equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, originalUri);
                                }
                            }
                            int size;
                            CropOverlay editor = cropOverlay;
                            if (editor.selected != null) {

                                for (size = 0; size < editor.imageUris.size(); size++) {

                                    if (editor.selected.imageUri.equals(editor.imageUris.get(size))) {

                                        editor.imageUris.set(size, originalUri);

                                        // Same swap as request 4, but holders come from
                                        // getBinder. The selected layer's URI is compared
                                        // against the URIs in elements, while layers receives the
                                        // updated layer at the same index.
                                        Binder2 originalHolder = this.getBinder(editor.selected.imageUri);
                                        Binder2 replacementHolder = this.getBinder(originalUri);

                                        if (replacementHolder.adjustments.size() > 0) {
                                            replacementHolder.adjustments.clear();
                                        }
                                        FilterResult originalInfo = new FilterResult(ProcessType.Preview, 1);
                                        originalInfo.uri = originalUri;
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
                                                    newReqInfoReplacement.uri = originalUri;
                                                    newReqInfoReplacement.setFilters(info.filters);
                                                    newReqInfoReplacement.keepOriginal = true;
                                                    newReqInfoReplacement.target = editor.selected;
                                                    newReqInfoReplacement.autoRun=true;
                                                    if (currentMode != 1){
                                                        replacementInfo.add(newReqInfoReplacement);
                                                    }
                                                }
                                            }
                                            this.setOutputListener(replacementInfo);
                                        }

                                        ImageSticker selectedItem = editor.selected;
                                        selectedItem.imageUri = originalUri;
                                        editor.stickers.set(size,selectedItem);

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
                    if (imageOverlay != null && activeFilterPanel != null) {
                        boolean isSelectedSame = imageUris.contains(originalUri);

                        if (!isSelectedSame) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                String path = activeFilterPanel.imageUri.getPath();
                                if (path.equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, originalUri);
                                }
                            }
                            int size;
                            ImageOverlay editor = imageOverlay;
                            if (editor.selected != null) {
                                editor.locked = true;

                                for (size = 0; size < editor.imageUris.size(); size++) {

                                    if (editor.selected.imageUri.equals(editor.imageUris.get(size))) {

                                        editor.imageUris.set(size, originalUri);

                                        Binder2 originalHolder = this.getBinder(editor.selected.imageUri);
                                        Binder2 replacementHolder = this.getBinder(originalUri);

                                        if (replacementHolder.adjustments.size() > 0) {
                                            replacementHolder.adjustments.clear();
                                        }
                                        FilterResult originalInfo = new FilterResult(ProcessType.Preview, 1);
                                        originalInfo.uri = originalUri;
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
                                                    newReqInfoReplacement.uri = originalUri;
                                                    newReqInfoReplacement.setFilters(info.filters);
                                                    newReqInfoReplacement.keepOriginal = true;
                                                    newReqInfoReplacement.target = editor.selected;
                                                    newReqInfoReplacement.autoRun=true;
                                                    if (currentMode != 1){
                                                        replacementInfo.add(newReqInfoReplacement);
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
                        if (cutoutTool != null) {

                            cutoutTool.showColor = false;
                            cutoutTool.blurRadius = cutoutTool.blurRadius;
                            request = cutoutTool.loadFromUri(uri);
                        } else {

                            cutoutTool = new CutoutTool(PhotoEditorActivity.this, bitmapSource);
                            cutoutTool.showColor = false;
                            cutoutTool.blurRadius = 0;
                            request = cutoutTool.loadFromUri(uri);
                            editorModel.addItem(cutoutTool);
                            editorModel.select(1);
                        }
                        if (bottomBarListener != null) {
                            bottomBarListener.setVisible(true);
                        }
                        setOutputListener(request);
                    }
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

                        CutoutEditor request;
                        if (freeBackgroundLayer!= null) {
                            freeBackgroundLayer.setShowColor(false);
                            freeBackgroundLayer.customImage = true;
                            freeBackgroundLayer.setPath(uri.toString());
                            request = freeBackgroundLayer.createUriRequest(uri);
                        } else {
                            freeBackgroundLayer = new FreeBackgroundLayer(PhotoEditorActivity.this, bitmapSource);
                            freeBackgroundLayer.setShowColor(false);
                            freeBackgroundLayer.customImage = true;
                            freeBackgroundLayer.setPath(uri.toString());
                            request = freeBackgroundLayer.createUriRequest(uri);
                            this.editorModel.addItem(freeBackgroundLayer);
                            this.editorModel.select(1);
                        }
                        if (bottomBarListener != null) {
                            bottomBarListener.setVisible(true);
                        }
                        FreeBackgroundFragment backgroundFragment = cacheManager;
                        if (backgroundFragment != null) {
                            backgroundFragment.showColor = false;
                            ColorAdapter colorAdapter = backgroundFragment.colorAdapter;
                            if (colorAdapter != null) {
                                colorAdapter.selectedIndex = -1;
                                colorAdapter.previousSelected = -1;
                                colorAdapter.notifyDataSetChanged();
                            }
                            EditorFreeAdapter backgroundAdapter = backgroundFragment.backgroundAdapter;
                            if (backgroundAdapter != null) {
                                backgroundAdapter.setSelected(backgroundFragment.selectedPosition);
                            }
                            backgroundFragment.setColorLayoutVisible(backgroundFragment.showColor);
                        }
                        setOutputListener(request);
                    }
                }
            } else if (requestCode == 8) {
                if (freeSplicingLayer != null) {

                    List<Uri> uriList = data.getParcelableArrayListExtra("key-select-uris");
                    if (uriList != null && uriList.size() > 0) {

                        Uri originalUri = uriList.get(0);
                        boolean isSelectedSame = imageUris.contains(originalUri);

                        if (!isSelectedSame && currentImageItem != null) {

                            for (int i = 0; i < imageUris.size(); i++) {
                                String path = currentImageItem.imageUri.getPath();
                                if (path.equals(imageUris.get(i).getPath())) {
                                    imageUris.set(i, originalUri);
                                    break;
                                }
                            }

                            FreeSplicingLayer editor = freeSplicingLayer;
                            ImageElement selectedItem = editor.selected;

                            selectedItem.bounds = null;

                            Uri uri = selectedItem.imageUri;
                            int i = 0;
                            while (i < editor.uris.size()) {
                                if (uri.equals(editor.uris.get(i))) {

                                    Binder2 originalHolder = this.getBinder(selectedItem.imageUri);

                                    selectedItem.imageUri = originalUri;
                                    selectedItem.resetMirror = true;

                                    editor.uris.set(i, originalUri);
                                    editor.layers.set(i, selectedItem);

                                    Binder2 replacementHolder = this.getBinder(originalUri);
                                    if (replacementHolder.adjustments.size() > 0) {
                                        replacementHolder.adjustments.clear();
                                    }
                                    FilterResult originalInfo = new FilterResult(ProcessType.Preview, 1);
                                    originalInfo.uri = originalUri;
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
                                                newReqInfoReplacement.uri = originalUri;
                                                newReqInfoReplacement.setFilters(info.filters);
                                                newReqInfoReplacement.keepOriginal = true;
                                                newReqInfoReplacement.target = editor.selected;
                                                newReqInfoReplacement.autoRun=true;
                                                if (currentMode != 1){
                                                    replacementInfo.add(newReqInfoReplacement);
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


    @Override
    public void onBackPressed() {
        SaveFragment saveFragment = this.saveFragment;
        TextStyle style = null;
        if (saveFragment != null) {
            FragmentManager manager = fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this.saveFragment);
            transaction.commit();
            this.saveFragment = null;
        } else if (constraintRoot.getVisibility() == View.VISIBLE) {
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
            constraintRoot.setAlpha(0.0F);
            constraintRoot.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = this.inputMethodManager;
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            boolean collageEnabled = this.collageEnabled;
            if (collageEnabled) {
                TextEditorFragment textEditorFragment = this.textEditorFragment;
                if (textEditorFragment != null && collageEnabled) {
                    style = textEditorFragment.snapshotStyle();
                }
                if (this.textEditorFragment == null) {
                    showCategoryFragment(this.textEditorFragment = new TextEditorFragment());
                }
                if (style != null) {
                    this.textEditorFragment.applyStyle(style);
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
            isCropped = false;
            isBlocking = false;
        } else {
            FreeOperateFragment adapterHolder = this.adapterHolder;
            if (adapterHolder != null) {
                showFragment2(adapterHolder);
                CropOverlay cropOverlay = this.cropOverlay;
                if (cropOverlay != null) {
                    cropOverlay.reset();
                }
                imageLayer = null;
                this.adapterHolder = null;
            } else {
                OperateFragment operateFragment = this.operateFragment;
                if (operateFragment != null) {
                    showFragment2(operateFragment);
                    CropOverlay cropOverlay = this.cropOverlay;
                    if (cropOverlay != null) {
                        cropOverlay.reset();
                    }
                    this.operateFragment = null;
                    imageSticker = null;
                } else {
                    OperateFragment2 filterPanel = this.filterPanel;
                    if (filterPanel != null) {
                        removeFragment(filterPanel);
                        ImageOverlay imageOverlay = this.imageOverlay;
                        if (imageOverlay != null) {
                            imageOverlay.reset();
                        }
                        this.filterPanel = null;
                        frameLayer = null;
                        scrollView.setCanScroll(true);
                    } else {
                        CutoutFragment cutoutFragment = this.cutoutFragment;
                        if (cutoutFragment != null) {
                            // mode 1: white-balance picking is active and is left first
                            if (cutoutFragment.editorState == 1) {
                                EditorView view = editorView;
                                if (view != null) {
                                    view.setWBalanceMode(false);
                                }
                                SingleImageView cropTool = this.cropTool;
                                if (cropTool != null) {
                                    cropTool.setEditEnabled(true);
                                }
                                this.cutoutFragment.resetEditMode();
                                editorView.setWBalanceMode(false);
                                CutoutLayer layer = cutoutLayer;
                                if (layer != null && editorModel != null) {
                                    layer.state = 8;
                                    // The cut-out view is the layer's selected element.
                                    CutoutView2 cutoutView = layer.selected;
                                    if (cutoutView != null) {
                                        cutoutView.touchEnabled = false;
                                        cutoutView.setPreviewMode(false);
                                        cutoutView.showBackground = true;
                                    }
                                }
                                applyButton.setVisibility(View.GONE);
                                setIndicatorBarsHidden(true);
                            } else {
                                cutoutFragment.cancelCutout();
                            }
                        } else {
                            Fragment active = this.currentFragment2;
                            if (active != null && !(active instanceof CategoryMainFragment)) {
                                flagH = false;
                                if (active instanceof StickerFragment) {
                                    onFragmentBack(active);
                                } else if (active instanceof TuneFragment) {
                                    ((TuneFragment) active).confirmCancel();
                                } else {
                                    showFragment2(active);
                                    CollageLayer overlay = collageLayer;
                                    if (overlay != null && editorOperateFragment != null) {
                                        overlay.reset();
                                        editorOperateFragment = null;
                                    }
                                }
                            } else {
                                EditorLayoutFragment layoutFragment = collageLayoutFragment;
                                if (layoutFragment == null && borderFragment == null && splicingCoverFragment == null
                                        && layoutsFragment == null && posterCoverFragment == null
                                        && adjustPanelFragment == null) {
                                    EditorOperateFragment dialog = editorOperateFragment;
                                    if (dialog != null) {
                                        removeFragment(dialog);
                                        CollageLayer overlay = collageLayer;
                                        if (overlay != null) {
                                            overlay.reset();
                                        }
                                        editorOperateFragment = null;
                                    } else {
                                        exitEditor();
                                    }
                                } else {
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
        if (id == R.id.editor_historyExpandBtn) {
            if (historyExpandButton.isSelected()) {
                historyExpandButton.setSelected(false);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                historyExpandButton.setSelected(true);
                recyclerView.setVisibility(View.GONE);
            }
        } else if (id == R.id.editor_historyUndoBtn) {
            FilterData filterData = getFilterData();
            if (filterData != null && processingService != null) {
                List<Uri> uris = filterData.getUris();
                BinderFactory historyStore = processingService.bitmapCache;
                if (historyStore != null) {
                    int count = 0;
                    int position = 0;
                    for (Uri uri : uris) {
                        Binder2 stack = historyStore.getBinder(uri);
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
            FilterData filterData = getFilterData();
            if (filterData != null && processingService != null) {
                List<Uri> uris = filterData.getUris();
                BinderFactory historyStore = processingService.bitmapCache;
                if (historyStore != null) {
                    for (Uri uri : uris) {
                        Binder2 stack = historyStore.getBinder(uri);
                        if (--stack.position < 0) {
                            stack.position = 0;
                        }
                        Adjustment adjustment = stack.current();
                        if (adjustment != null) {
                            RenderRequest request = adjustment.request;
                            if (request != null) {
                                element.EditableLayer<Adjustment> layer = request instanceof FilterResult ? ((FilterResult) request).target : null;
                                if (layer != null) {
                                    layer.setBitmap(adjustment);
                                }
                            }
                        }
                    }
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
            if (id == R.id.iv_text_keyboard_ok) {
                adContainer.setVisibility(View.VISIBLE);
                constraintRoot.setAlpha(0.0F);
                constraintRoot.setVisibility(View.GONE);
                this.inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                Editable text = textInput.getText();
                EditorCallback.CropMode editMode = this.editMode;
                if (editMode == EditorCallback.CropMode.Poster) {
                    PosterLayer posterLayer = this.posterLayer;
                    if (posterLayer != null) {
                        posterLayer.setSelectedText(text.toString());
                    }
                    textInput.setText("");
                } else if (editMode == EditorCallback.CropMode.Splicing && !isCropped && !this.collageEnabled) {
                    SplicingCoverLayer splicingCoverLayer = this.splicingCoverLayer;
                    if (splicingCoverLayer != null) {
                        splicingCoverLayer.updateSelectedText(text.toString());
                    }
                    textInput.setText("");
                } else {
                    flagF = true;
                    applyButton.setVisibility(View.VISIBLE);
                    TextEditorFragment textEditorFragment = this.textEditorFragment;
                    if (textEditorFragment != null && this.collageEnabled) {
                        style = textEditorFragment.snapshotStyle();
                    }
                    currentFragment = this.textEditorFragment;
                    TextEditorFragment current = this.textEditorFragment;
                    this.flagH = true;
                    if (current == null) {
                        showCategoryFragment(this.textEditorFragment = new TextEditorFragment());
                    }
                    if (TextUtils.isEmpty(text.toString().trim())) {
                        text = new SpannableStringBuilder(getResources()
                                .getString(R.string.fenvaro_type_something));
                    }
                    EditorItem item = editorModel.currentItem;
                    if (item instanceof TextItem) {
                        TextItem textItem = (TextItem) item;
                        TextLayerView textLayer = textItem.getTextLayer();
                        textItem.setTouchListener(touchListener);
                        // Only text layers in state 8 are rewritten. clear followed by append
                        // replaces their content rather than adding to it.
                        if (textLayer != null && textLayer.state == 8) {
                            textLayer.hasOverlay = collageLayer != null;
                            textLayer.clear();
                            if (!TextUtils.isEmpty(text)) {
                                textLayer.append(text);
                            }
                        }
                    }
                    if (style != null) {
                        this.textEditorFragment.applyStyle(style);
                    }
                    this.flagH = true;
                    this.collageEnabled = false;
                }
                isCropped = false;
            } else if (id == R.id.iv_text_keyboard_cancel) {
                isCropped = false;
                adContainer.setVisibility(View.VISIBLE);
                constraintRoot.setAlpha(0.0F);
                constraintRoot.setVisibility(View.GONE);
                InputMethodManager inputMethodManager = this.inputMethodManager;
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                }
                boolean collageEnabled = this.collageEnabled;
                if (collageEnabled) {
                    TextEditorFragment textEditorFragment = this.textEditorFragment;
                    if (textEditorFragment != null && collageEnabled) {
                        style = textEditorFragment.snapshotStyle();
                    }
                    if (this.textEditorFragment == null) {
                        showCategoryFragment(this.textEditorFragment = new TextEditorFragment());
                    }
                    if (style != null) {
                        this.textEditorFragment.applyStyle(style);
                    }
                    this.flagH = true;
                    this.collageEnabled = false;
                } else {
                    CategoryMainFragment categoryFragment = this.categoryFragment;
                    if (categoryFragment != null) {
                        showCategoryFragment(categoryFragment);
                    }
                    currentFragment2 = null;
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
                userTouched = true;
                TypeSwitchDialog dialog = new TypeSwitchDialog(this, imageUris, this.editMode, previewImage, themeStyle,
                        defaultName, folderName, albumName, downloadTipTitle, downloadTipContent, jumpAppTipTitle,
                        selectedIndex, intentAction, flagT);
                dialog.show();
                dialog.listener = new TypeSwitchHandler();
                previewImage.setRotation(180.0F);
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_activity_photo);

        bitmapSource = new ImageLoader(this, this);
        editorModel = bitmapSource.holder;
        Intent intent = getIntent();
        if (intent != null) {
            imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            savePath = intent.getStringExtra("key-save-path");
            defaultName = intent.getStringExtra("key_function_type");
            albumName = intent.getStringExtra("key_intent_uri");
            folderName = intent.getStringExtra("key_intent_from");
            downloadTipTitle = intent.getStringExtra("key_download_tip_title");
            downloadTipContent = intent.getStringExtra("key_down_load_tip_content");
            jumpAppTipTitle = intent.getStringExtra("key_jump_app_tip_title");
            selectedIndex = intent.getIntExtra("key_jump_app_icon", -1);
            intentAction = intent.getStringExtra("key_intent_action");
            loadAds = intent.getBooleanExtra("key_load_ads", true);
            keepExif = intent.getBooleanExtra("key_keep_exif", false);
            privateDirectory = intent.getBooleanExtra("key_private_directory", false);
            layoutSelectPosition = intent.getIntExtra("key_select_position", 0);
            pendingPath = intent.getStringExtra("key_select_path");
            showSetting = intent.getBooleanExtra("key_show_setting", true);
            transparentBackground = intent.getBooleanExtra("isTransparentBackground", true);
            followSystem = intent.getBooleanExtra("key_follow_system", false);
            applyTopMargin = intent.getBooleanExtra("isImmersiveStatusBar", false);
            intent.getStringExtra("key_image_format");
            layoutInitLoad = true;

            if (TextUtils.isEmpty(downloadTipContent)) {
                downloadTipContent = getResources().getString(R.string.editor_go_shop_tip);
            }
            adsHidden = intent.getBooleanExtra("key_remove_promotion", false);
            if (imageUris == null) {
                imageUris = new ArrayList<>();
                Uri imageUri = intent.getData();
                if (imageUri != null) {
                    imageUris.add(imageUri);
                }
            }
            if (TextUtils.isEmpty(defaultName)) {
                defaultName = "photoEditor";
            }
            if (TextUtils.isEmpty(albumName)) {
                albumName = "collage.photocollage.editor.collagemaker";
            }

            containsEraser = intent.getBooleanExtra("key-contain-eraser", false);
            canProcess = intent.getBooleanExtra("key_is_show_style", false);


            editorStyle = intent.getStringExtra("key_editor_style");
            applyTheme(editorStyle, true);
            if (imageUris != null) {
                // 单图和海报
                String editorType = intent.getStringExtra("key_editor_type");
                if ("Poster".equals(editorType)) {
                    editMode = EditorCallback.CropMode.Poster;
                    transparentBackground = false;
                } else if ("Splicing".equals(editorType)) {
                    editMode = EditorCallback.CropMode.Splicing;
                    transparentBackground = false;
                } else if (imageUris.size() == 1) {
                    editMode = EditorCallback.CropMode.Single;
                } else {
                    if (imageUris.size() > 1 && imageUris.size() <= 9) {
                        transparentBackground = false;
                        if ("Free".equals(intent.getStringExtra("key_editor_type"))) {
                            editMode = EditorCallback.CropMode.Free;

                        } else {
                            editMode = EditorCallback.CropMode.Collage;
                        }
                    }
                }
            }
            pendingFilter = intent.getStringExtra("key_sticker_group_name");
        }

        if (applyTopMargin) {
            Window window = getWindow();
            int sdk = Build.VERSION.SDK_INT;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (sdk >= 28) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attrs);
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ColorUtils.getColor(this, R.color.editor_colorPrimary));
            window.setStatusBarColor(ColorUtils.getColor(this, R.color.editor_colorPrimary));
        } else {
            Window window2 = getWindow();
            window2.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window2.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window2.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (themeStyle == EditorCallback.BackgroundColor.DEFAULT) {
                window2.setNavigationBarColor(ColorUtils.getColor(this, R.color.editor_colorPrimary));
                window2.setStatusBarColor(ColorUtils.getColor(this, R.color.editor_colorPrimary));
            } else {
                window2.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window2.setNavigationBarColor(backgroundColor2);
                window2.setStatusBarColor(backgroundColor2);
            }
        }
        rootLayout = findViewById(R.id.editor_main_constrain);
        bgFrameLayout = findViewById(R.id.editor_categoryFloatFragment);
        bottomFrameLayout = findViewById(R.id.editor_categoryPanel);
        toolbar = findViewById(R.id.editor_toolbar);
        previewImage = findViewById(R.id.editor_toolbar_title);
        titleIcon = previewImage;
        previewImage.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        toolbar.setTitleTextAppearance(this, R.style.EditorTheme_Toolbar_Title);
        toolbar.inflateMenu(R.menu.editor_toolbar_menu);
        if (toolbar.getMenu() != null) {
            MenuItem brushOps = toolbar.getMenu().findItem(R.id.editor_toolbar_detail);
            if (brushOps != null) {
                if (editMode == EditorCallback.CropMode.Single) {
                    brushOps.setVisible(true);
                } else {
                    brushOps.setVisible(false);
                }
            }
            MenuItem settingsOps = toolbar.getMenu().findItem(R.id.editor_toolbar_setting);
            if (settingsOps != null) {
                if (!showSetting) {
                    settingsOps.setVisible(false);
                }
            }
        }

        gestureLayout = findViewById(R.id.editor_gesture);
        editorContainer = findViewById(R.id.editor_container);
        bottomContainer = findViewById(R.id.editor_categoryFragment);
        editorView = findViewById(R.id.editor_editorView);
        curveView = findViewById(R.id.editor_curveView);
        cropView = findViewById(R.id.editor_cropView);
        indicatorImageView = findViewById(R.id.editor_touch_point);
        historyExpandButton = findViewById(R.id.editor_historyExpandBtn);
        // The history list starts collapsed (gone in the layout), which the button tells by being selected.
        historyExpandButton.setSelected(true);
        undoButton = findViewById(R.id.editor_historyUndoBtn);
        undoButton.setEnabled(false);
        redoButton = findViewById(R.id.editor_historyRedoBtn);
        redoButton.setEnabled(false);
        applyButton = findViewById(R.id.editor_original_comparsion);

        adContainerB = findViewById(R.id.editor_categoryFragment);
        adContainerC = findViewById(R.id.editor_category_content);
        adContainerD = findViewById(R.id.editor_sticker_fragment_layout);
        adContainerE = findViewById(R.id.editor_free_fragment_layout);
        // The panels' containers and the touch point are also read under these names.
        categoryContainer = adContainerC;
        stickerContainer = adContainerD;
        textPreview = indicatorImageView;
        saveContainer = findViewById(R.id.editor_save_content);

        seekBar = findViewById(R.id.editor_fx_seekBar);
        seekBar.setOnSeekChangeListener(this);
        fxTextView = findViewById(R.id.editor_fx_text);
        bottomBar = findViewById(R.id.editor_fx_linear);


        textClearView = findViewById(R.id.iv_text_clear);
        compareIcon = findViewById(R.id.iv_text_keyboard_ok);
        textSizeView = findViewById(R.id.tv_text_size);
        textClearView.setOnClickListener(this);
        compareIcon.setOnClickListener(this);


        editorView.setTypeOfEditor(editMode);

        editorContainer.addOnLayoutChangeListener(this);
        scrollView = findViewById(R.id.editor_scrollView);


        if (imageUris.size() > 1) {
            applyButton.setVisibility(View.GONE);
        }

        historyExpandButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);


        curveView.setController(this);
        EditorView editorManager = editorView;
        LayerContext editor = bitmapSource;
        editorManager.editorManager = editor;
        editorManager.setEditor(editor);
        editorManager.setLayerOverEditor(cropView);


        // 初始化历史项列表
        recyclerView = findViewById(R.id.editor_historyList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        LayerHistoryAdapter layerHistoryAdapter = new LayerHistoryAdapter(this, editorModel);

        recyclerView.setAdapter(layerHistoryAdapter);
        FragmentManager fragmentManager2 = getSupportFragmentManager();
        this.fragmentManager = fragmentManager2;
        fragmentManager2.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);
        // 初始化类目全局控制器
        androidx.fragment.app.FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.editor_categoryFragment, categoryFragment = new CategoryMainFragment(), null);
        fragmentTransaction.commit();


        constraintRoot = findViewById(R.id.editor_text_input);
        constraintRoot.setOnClickListener(this);
        bottomPanel = findViewById(R.id.editor_text_tab);
        textInput = findViewById(R.id.editor_text_input_edit);
        cancelIcon = findViewById(R.id.iv_text_keyboard_cancel);
        cancelIcon.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
        bannerAdContainer = findViewById(R.id.editor_bannerAd);
        adContainer = findViewById(R.id.editor_bannerAdBottom);


        progressBar = findViewById(R.id.editor_loading);

        bindService(new Intent(this, ProcessingService.class), processingServiceConnection, Context.BIND_AUTO_CREATE);

        progressBar.setVisibility(View.VISIBLE);

        imageCount = getResources().getDimensionPixelSize(R.dimen.editor_defaultFreeImageSize);
        scrollOffset = getResources().getDimensionPixelSize(R.dimen.editor_scroll_value);


        uiHandler = new ActivityHandler(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        deviceLevel = DeviceInfo.getLevel(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        maxSize = displayWidth;
        if (displayWidth > displayHeight) {
            maxSize = displayHeight;
        }

        // Collage-style editors get a larger working size on stronger devices
        if (editMode != EditorCallback.CropMode.Single && editMode != EditorCallback.CropMode.Free) {
            if (deviceLevel == 2) {
                maxSize = (int) (maxSize * 1.5f);
            } else if (deviceLevel == 1) {
                maxSize = (int) (maxSize * 1.2f);
            }
        }

        Log.e("PhotoEditorActivity", "deviceLevel =" + deviceLevel);

        new SettingsLoadTask().execute(new String[0]);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EditorScrollView editorScrollView = this.scrollView;
        if (editorScrollView.scrollHandler != null) {
            editorScrollView.scrollHandler.removeCallbacksAndMessages(null);
            editorScrollView.scrollHandler = null;
        }
        unbindService(processingServiceConnection);
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        FrameLayout frameLayout = adContainer;
        if (frameLayout != null) {
            frameLayout.removeAllViews();
            adContainer = null;
        }
        if (textEditorFragment != null) {
            removeFragment(textEditorFragment);
            textEditorFragment = null;
        }
        if (brushFragment != null) {
            removeFragment(brushFragment);
            brushFragment = null;
        }
        if (cropFragment != null) {
            removeFragment(cropFragment);
            cropFragment = null;
        }
        if (operateFragment != null) {
            removeFragment(operateFragment);
            operateFragment = null;
        }
        if (detailPopup != null) {
            if (detailPopup.isShowing()) {
                detailPopup.dismiss();
            }
        }
        if (shareItemListener != null) {
            shareItemListener = null;
        }
        if (fragmentManager != null) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        }
        if (cropTool != null) {
            Handler handler = cropTool.handler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                cropTool.handler = null;
            }
            cropTool = null;
        }
        if (freeSplicingLayer != null) {
            freeSplicingLayer = null;
        }
        if (colorListener != null) {
            colorListener = null;
        }
        if (currentDialog != null) {
            currentDialog = null;
        }
        if (filterListener2 != null) {
            filterListener2 = null;
        }
        if (bitmapSource != null) {
            if (bitmapSource.editorModel != null) {
                bitmapSource.editorModel = null;
            }
            bitmapSource = null;
        }

        if (borderFragment != null) {
            removeFragment(borderFragment);
            borderFragment = null;
        }
        if (filterListener2 != null) {
            filterListener2 = null;
        }
        if (filterListener != null) {
            filterListener = null;
        }
        if (touchListener != null) {
            touchListener = null;
        }
    }



    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getId() == R.id.editor_container && top < 0) {
            editorContainer.setTop(oldTop);
            editorContainer.setBottom(oldBottom);
            int newtop = (oldBottom - oldTop) / 2 - (editorView.getHeight() / 2);
            int newBottom = newtop + editorView.getHeight();
            editorView.setTop(newtop);
            editorView.setBottom(newBottom);

            int newCurveTop = editorContainer.getHeight() - curveView.getHeight() - 10;
            int newCurveBottom = newCurveTop + curveView.getHeight();
            curveView.setTop(newCurveTop);
            curveView.setBottom(newCurveBottom);
        }

    }



    @Override
    public void onPause() {
        super.onPause();
        if (isAttached) {
            if (cropTool != null) {
                isAttached = false;
                cropTool.pause();
            }
            setIndicatorBarsHidden(false);
        }
        if (inputMethodManager != null && textInput != null) {
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!this.readingTimeout) {
            this.readingTimeout = true;
            try {
                this.screenOffTimeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
            } catch (Exception unused) {
                this.screenOffTimeout = 0;
            }
            this.readingTimeout = false;
            // Keep the screen on while the system timeout is shorter than three minutes.
            if (this.screenOffTimeout < 180000L && this.uiHandler != null) {
                this.lastTouchTime = System.currentTimeMillis();
                getWindow().addFlags(128);
                this.uiHandler.removeMessages(3);
                this.uiHandler.sendEmptyMessageDelayed(3, 1000L);
            }
        }
        if (this.bottomPanel.getVisibility() == View.VISIBLE) {
            // Lift the input bar by the height the visible frame has lost.
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            int previousHeight = this.visibleFrameHeight;
            if (previousHeight == 0) {
                this.visibleFrameHeight = height;
                return;
            }
            if (previousHeight == height) {
                return;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.bottomPanel.getLayoutParams();
            this.visibleFrameHeight = height;
            layoutParams.bottomMargin = previousHeight - height;
            this.bottomPanel.setLayoutParams(layoutParams);
        }
        applyTheme(this.editorStyle, false);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (this.pendingReload) {
            SingleImageView cropTool = this.cropTool;
            if (cropTool != null) {
                this.hasUnsavedChanges = false;
                cropTool.resume();
            }
            CollageLayer collageLayer = this.collageLayer;
            if (collageLayer != null) {
                collageLayer.restoreBitmaps();
            }
            setIndicatorBarsHidden(false);
            this.pendingReload = false;
            this.isBusy = false;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.userTouched = true;
        if (this.bitmapSource != null && this.editMode == EditorCallback.CropMode.Single && this.cropTool != null && !this.cropTool.transforming && !this.cropTool.drawing && !this.cropTool.locked) {
            if (hasSelectedItem()) {
                this.gestureLayout.resetTransform();
                this.gestureLayout.setCanOperate(false);
            } else {
                this.gestureLayout.setCanOperate(true);
            }
        }

        if (this.imageOverlay != null && this.isDragging) {
            if (this.imageOverlay.active) {
                this.scrollView.setCanScroll(false);
            } else {
                this.scrollView.setCanScroll(true);
            }
        }
        // While an item is dragged, highlight the item under the finger as the swap target.
        if (this.shapeView != null && this.isDragging && !this.isBusy) {
            if (this.editMode == EditorCallback.CropMode.Collage) {
                if (this.editorOperateFragment != null) {
                    this.editorOperateFragment.clickLocked = this.isDragging;
                }
                if (this.collageLayer != null && this.editorView != null) {
                    float offsetY = this.touchOffsetY;
                    float x = motionEvent.getX();
                    float y = motionEvent.getY() - offsetY;
                    this.collageLayer.swapMode = false;
                    for (ImageLayer collageItem : this.collageLayer.elements) {
                        if (collageItem.containsPoint(x, y)) {
                            collageItem.state = 8;
                            if (collageItem == this.collageLayer.selected) {
                                collageItem.setHighlighted(false);
                            } else {
                                this.collageLayer.swapMode = true;
                                collageItem.setHighlighted(true);
                                if (this.collageLayer.previousSelected != collageItem) {
                                    this.collageLayer.previousSelected = collageItem;
                                }
                            }
                        } else {
                            if (collageItem != this.collageLayer.selected) {
                                collageItem.state = 32;
                                collageItem.setHighlighted(false);
                            }
                        }
                    }
                    this.hasDropTarget = this.collageLayer.swapMode;
                }
            } else if (this.editMode == EditorCallback.CropMode.Poster) {
                if (this.cropOverlay != null && this.editorView != null) {
                    if (this.operateFragment != null) {
                        this.operateFragment.ignoreClicks = this.isDragging;
                    }
                    float offsetY = this.touchOffsetY;
                    float x = motionEvent.getX();
                    float y = motionEvent.getY() - offsetY;
                    this.cropOverlay.swapMode = false;
                    for (ImageSticker posterItem : this.cropOverlay.stickers) {
                        if (posterItem.containsPoint(x, y)) {
                            posterItem.state = 8;
                            if (posterItem == this.cropOverlay.selected) {
                                posterItem.setHighlighted(false);
                            } else {
                                this.cropOverlay.swapMode = true;
                                posterItem.setHighlighted(true);
                                if (this.cropOverlay.previousSelected != posterItem) {
                                    this.cropOverlay.previousSelected = posterItem;
                                }
                            }
                        } else {
                            if (posterItem != this.cropOverlay.selected) {
                                posterItem.state = 32;
                                posterItem.setHighlighted(false);
                            }
                        }
                    }
                    this.hasDropTarget = this.cropOverlay.swapMode;
                }
            } else if (this.editMode == EditorCallback.CropMode.Splicing) {
                if (this.imageOverlay != null && this.editorView != null) {
                    if (this.filterPanel != null) {
                        this.filterPanel.ignoreClicks = this.isDragging;
                    }
                    float scrollY = this.scrollView.getScrollY() + motionEvent.getY();
                    ImageOverlay layer = this.imageOverlay;
                    float x = motionEvent.getX();
                    layer.swapMode = false;
                    Iterator<ImageLayer2> iterator = layer.layers.iterator();
                    while (iterator.hasNext()) {
                        ImageLayer2 splicingItem = iterator.next();
                        if (splicingItem.containsPoint(x, scrollY)) {
                            splicingItem.state = 8;
                            if (splicingItem == layer.selected) {
                                splicingItem.setHighlighted(false);
                            } else {
                                layer.swapMode = true;
                                splicingItem.setHighlighted(true);
                                if (layer.previousSelected != splicingItem) {
                                    layer.previousSelected = splicingItem;
                                }
                            }
                        } else {
                            if (splicingItem != layer.selected) {
                                splicingItem.state = 32;
                                splicingItem.setHighlighted(false);
                            }
                        }
                    }
                    this.hasDropTarget = this.imageOverlay.swapMode;
                    autoScroll(motionEvent);
                }
            }
            this.shapeView.onDragTouch(motionEvent, this.hasDropTarget);
        }
        int action = motionEvent.getAction();
        if (action == 1) {
            if (this.isDragging && !this.isBusy) {
                if (this.editMode == EditorCallback.CropMode.Collage) {
                    if (this.editorOperateFragment != null) {
                        this.editorOperateFragment.clickLocked = false;
                    }
                    if (this.collageLayer != null && this.processingService != null) {
                        Iterator<ImageLayer> iterator = this.collageLayer.elements.iterator();
                        while (iterator.hasNext()) {
                            ImageLayer item = iterator.next();
                            if (item == this.collageLayer.selected) {
                                item.state = 8;
                                this.collageLayer.selected.setHighlighted(false);
                                this.collageLayer.selected.endDrag();
                            } else {
                                item.state = 32;
                                item.setHighlighted(false);
                            }
                        }
                        if (this.collageLayer.swapSelected(this.processingService.bitmapCache)) {
                            this.applyButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (this.editMode == EditorCallback.CropMode.Poster) {
                    if (this.operateFragment != null) {
                        this.operateFragment.ignoreClicks = false;
                    }
                    if (this.cropOverlay != null) {
                        Iterator<ImageSticker> iterator = this.cropOverlay.stickers.iterator();
                        while (iterator.hasNext()) {
                            ImageSticker item = iterator.next();
                            if (item == this.cropOverlay.selected) {
                                item.state = 8;
                                this.cropOverlay.selected.setHighlighted(false);
                                this.cropOverlay.selected.endDrag();
                            } else {
                                item.state = 32;
                                item.setHighlighted(false);
                            }
                        }
                        if (this.cropOverlay.swapSelected()) {
                            this.applyButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (this.editMode == EditorCallback.CropMode.Splicing) {
                    if (this.filterPanel != null) {
                        this.filterPanel.ignoreClicks = false;
                    }
                    if (this.imageOverlay != null) {
                        for (ImageLayer2 item : this.imageOverlay.layers) {
                            if (item == this.imageOverlay.selected) {
                                item.state = 8;
                                this.imageOverlay.selected.setHighlighted(false);
                                this.imageOverlay.selected.endDrag();
                            } else {
                                item.state = 32;
                                item.setHighlighted(false);
                            }
                        }
                        if (this.imageOverlay.swapSelected()) {
                            this.applyButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                this.isDragging = false;
                this.shapeView = null;
            } else if (this.bannerAdContainer != null && this.editorView != null) {
                // A tap outside the editor area closes the open panels.
                float rawY = motionEvent.getRawY();
                int height = this.bannerAdContainer.getHeight();
                int decorHeight = getWindow().getDecorView().getHeight();
                if ((rawY > this.editorView.getBottom() + height && rawY < decorHeight - this.bottomContainer.getHeight()) || rawY < this.editorView.getTop() + height) {
                    if (this.editMode == EditorCallback.CropMode.Poster) {
                        if (this.operateFragment != null) {
                            showFragment2(this.operateFragment);
                            this.operateFragment = null;
                        }
                        if (this.cropOverlay != null) {
                            this.cropOverlay.clearSelection();
                        }
                    } else {
                        if (this.editorOperateFragment != null) {
                            showFragment2(this.editorOperateFragment);
                            this.editorOperateFragment = null;
                        }
                        if (this.adapterHolder != null) {
                            showFragment2(this.adapterHolder);
                            this.adapterHolder = null;
                        }
                        if (this.collageLayer != null) {
                            this.collageLayer.clearSelection();
                        }
                        ListIterator<EditorItem> listIterator = this.editorModel.items.listIterator();
                        while (listIterator.hasNext()) {
                            EditorItem editorItem = listIterator.next();
                            if ((editorItem instanceof StickerLayer) || (editorItem instanceof TextItem) || (editorItem instanceof CanvasLayer)) {
                                EditorContext layer = (EditorContext) editorItem;
                                if (layer.selected != null) {
                                    this.selectedItem = null;
                                    layer.selected.setState(16);
                                }
                            }
                        }
                        if (this.textEditorFragment != null && this.textEditorShown) {
                            removeFragment(this.textEditorFragment);
                            this.textEditorFragment = null;
                            this.textEditorShown = false;
                            this.drawItem = null;
                            if (this.editMode == EditorCallback.CropMode.Splicing) {
                                this.scrollView.setCanScroll(true);
                            }
                        }
                    }
                }
            }
            if (this.editorOperateFragment != null && this.collageLayer != null && !this.isDragging && !this.isBusy && !this.hasDropTarget) {
                boolean anySelected = false;
                if (this.collageLayer.elements != null) {
                    Iterator<ImageLayer> iterator = this.collageLayer.elements.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        } else if (iterator.next().state == 8) {
                            anySelected = true;
                            break;
                        }
                    }
                }
                if (anySelected) {
                    boolean anyPinned = false;
                    if (this.collageLayer.elements != null) {
                        Iterator<ImageLayer> iterator = this.collageLayer.elements.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            } else if (iterator.next().pinned) {
                                anyPinned = true;
                                break;
                            }
                        }
                    }
                    if (!anyPinned) {
                        if (this.collageLayer.elements != null) {
                            Iterator<ImageLayer> iterator = this.collageLayer.elements.iterator();
                            while (iterator.hasNext()) {
                                iterator.next().pinned = false;
                            }
                        }
                        showFragment2(this.editorOperateFragment);
                        this.editorOperateFragment = null;
                    }
                }
            }
            if (this.operateFragment != null && this.cropOverlay != null && !this.isDragging && !this.isBusy && !this.hasDropTarget) {
                boolean anySelected = false;
                if (this.cropOverlay.stickers != null) {
                    Iterator<ImageSticker> iterator = this.cropOverlay.stickers.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        } else if (iterator.next().state == 8) {
                            anySelected = true;
                            break;
                        }
                    }
                }
                if (anySelected) {
                    boolean anyPinned = false;
                    if (this.cropOverlay.stickers != null) {
                        Iterator<ImageSticker> iterator = this.cropOverlay.stickers.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            } else if (iterator.next().pinned) {
                                anyPinned = true;
                                break;
                            }
                        }
                    }
                    if (!anyPinned) {
                        if (this.cropOverlay.stickers != null) {
                            Iterator<ImageSticker> iterator = this.cropOverlay.stickers.iterator();
                            while (iterator.hasNext()) {
                                iterator.next().pinned = false;
                            }
                        }
                        showFragment2(this.operateFragment);
                        this.operateFragment = null;
                    }
                }
            }
            if (this.filterPanel != null && this.imageOverlay != null && !this.isDragging && !this.isBusy && !this.hasDropTarget) {
                boolean anySelected = false;
                if (this.imageOverlay.layers != null) {
                    Iterator<ImageLayer2> iterator = this.imageOverlay.layers.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        } else if (iterator.next().state == 8) {
                            anySelected = true;
                            break;
                        }
                    }
                }
                if (anySelected) {
                    boolean anyPinned = false;
                    if (this.imageOverlay.layers != null) {
                        Iterator<ImageLayer2> iterator = this.imageOverlay.layers.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            } else if (iterator.next().pinned) {
                                anyPinned = true;
                                break;
                            }
                        }
                    }
                    if (!anyPinned) {
                        if (this.imageOverlay.layers != null) {
                            for (ImageLayer2 item : this.imageOverlay.layers) {
                                item.state = 32;
                                item.pinned = false;
                                item.setHighlighted(false);
                            }
                            if (this.imageOverlay.selected != null) {
                                this.imageOverlay.selected = null;
                            }
                        }
                        this.scrollView.setCanScroll(true);
                        removeFragment(this.filterPanel);
                        this.filterPanel = null;
                    }
                }
            }
            this.hasDropTarget = false;
            if (this.adapterHolder != null && this.currentImageItem != null && this.elementLayer != null) {
                boolean hasSelected = false;
                if (this.elementLayer.targets != null) {
                    Iterator iterator = this.elementLayer.targets.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        } else if (((DrawableElement) iterator.next()).getState() == 8) {
                            hasSelected = true;
                            break;
                        }
                    }
                }
                if (hasSelected) {
                    this.elementLayer.state = 8;
                }
            }
        }
        return super.onTouchEvent(motionEvent);
    }



    /**
     * The type switch dialog's handle on the editor: before the new editor opens, the history
     * buttons are hidden and every image's records are cleared.
     */
    public class TypeSwitchHandler implements TypeSwitchDialog.TypeSwitchListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        public void onTypeSwitch() {
            PhotoEditorActivity.this.redoButton.setVisibility(View.GONE);
            PhotoEditorActivity.this.undoButton.setVisibility(View.GONE);
            PhotoEditorActivity.this.applyButton.setVisibility(View.GONE);
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            ProcessingService service = activity.processingService;
            if (service != null) {
                // drop the edit history of every image and stop its processors
                BinderFactory historyStore = service.bitmapCache;
                for (Uri uri : activity.imageUris) {
                    List<Adjustment> records = historyStore.getBinder(uri).adjustments;
                    if (records != null) {
                        records.clear();
                    }
                }
                ProcessingService currentService = PhotoEditorActivity.this.processingService;
                List<EditorOwner> processors = currentService.processors;
                if (processors != null) {
                    for (EditorOwner holder : processors) {
                        holder.imageThread.thread.quit();
                    }
                }
                Map<Uri, EditorOwner> processorsByUri = currentService.processorsByUri;
                if (processorsByUri != null) {
                    processorsByUri.clear();
                }
                List<EditorOwner> remaining = currentService.processors;
                if (remaining != null) {
                    remaining.clear();
                }
            }
        }
    }


    /**
     * The exit dialog's handle on the editor and on itself, for leaving after discard.
     */
    public class ExitDialogHolder implements ExitDialog.ExitListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
        public final ExitDialog dialog;

        public ExitDialogHolder(ExitDialog dialog) {
            this.dialog = dialog;
        }
    }

    public final void exitEditor() {
        if (this.userTouched) {
            ExitDialog exitDialog = new ExitDialog(this, "");
            exitDialog.listener = new ExitDialogHolder(exitDialog);
            exitDialog.show();
            return;
        }
        if (net.fenvaro.android.xmlparser.ads.AdsHelper.getInstance().showInterstitialAd(this, new net.fenvaro.android.xmlparser.ads.InterstitialCallback() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent();
                intent.putExtra("key_go_home", false);
                intent.putExtra("key_go_home_type", "onBackPressed");
                PhotoEditorActivity.this.setResult(-1, intent);
                PhotoEditorActivity.this.finish();
            }
        })) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_go_home", false);
        intent.putExtra("key_go_home_type", "onBackPressed");
        setResult(-1, intent);
        finish();
    }


    /**
     * Undo and redo show only when some image's history holds more than one entry. Null histories
     * are skipped, and an empty imageUris hides both buttons. The apply button shows with them, or
     * while hasHistory holds.
     */
    public final void updateNavButtons() {
        boolean canStep = false;
        Iterator<Uri> iterator = this.imageUris.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Binder2 history = getBinder(iterator.next());
            if (history != null && history.size() > 1) {
                canStep = true;
                break;
            }
        }
        if (canStep) {
            this.redoButton.setVisibility(View.VISIBLE);
            this.undoButton.setVisibility(View.VISIBLE);
        } else {
            this.redoButton.setVisibility(View.GONE);
            this.undoButton.setVisibility(View.GONE);
        }
        if (this.hasHistory || canStep) {
            this.applyButton.setVisibility(View.VISIBLE);
        } else {
            this.applyButton.setVisibility(View.GONE);
        }
    }




    public final void applyTheme(String style, boolean force) {

        int currentNightMode = getResources().getConfiguration().uiMode & 48;
        if (force || currentNightMode != this.lastUiMode) {
            if (!TextUtils.isEmpty(style)) {
                if (this.followSystemTheme) {
                    style = currentNightMode == 32 ? "DEFAULT" : "WHITE";
                }
                PhotoEditorLauncher.defaultStyle = style;
                if ("WHITE".equals(style)) {
                    this.themeStyle = EditorCallback.BackgroundColor.WHITE;
                    this.backgroundColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_white_mode_color);
                    this.primaryColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_white);
                } else {
                    this.themeStyle = EditorCallback.BackgroundColor.DEFAULT;
                    this.backgroundColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_colorBackground);
                    this.primaryColor = getResources().getColor(videoeditor.trimmer.videoeffects.glitch.R.color.editor_colorPrimary);
                }
                if (!force) {
                    applyThemeColors();
                }
                this.lastUiMode = currentNightMode;
            }
        }
    }


    public final void autoScroll(MotionEvent motionEvent) {
        float rawY = motionEvent.getRawY();
        int scrollY = this.scrollView.getScrollY();
        if (rawY < this.scrollAreaTop + 300 && scrollY > 0) {
            this.scrollView.setScrollY(scrollY - this.scrollStep);
        }
        if (rawY > this.editorContainer.getBottom()) {
            this.scrollView.setScrollY(scrollY + this.scrollStep);
        }
    }


    @Override
    public AdjustState getAdjustState() {
        return filterListener2;
    }


    public final boolean hasSelectedItem() {
        if (this.bitmapSource != null) {
            for (EditorItem editorItem : this.bitmapSource.items) {
                if (editorItem.getState() == 8) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    @Override
    public void setEffectList(List<Adjustment> list) {
        if (list != null && list.size() > 0 && this.processingService != null) {
            if (this.curveView != null && this.curveView.spline != null) {
                this.curveView.spline.reset();
            }
            int size = list.size();
            Adjustment[] adjustments = new Adjustment[list.size()];
            list.toArray(adjustments);
            final ProcessingService service = this.processingService;
            Objects.requireNonNull(service);
            for (int i = 0; i < size; i++) {
                final Adjustment adjustment = adjustments[i];
                if (adjustment != null && !adjustment.applied) {
                    final Binder2 history = service.getProcessor(adjustment.uri).binder;
                    if (history != null) {
                        final Adjustment first = history.first();
                        if (first != null) {
                            final RenderRequest request = first.request;
                            if (request != null) {
                                service.dispatch(request);
                            }
                        }

                        adjustment.markDone();
                    }
                }
            }
            if (this.processingService.bitmapCache != null) {
                Iterator<Uri> iterator = this.imageUris.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    if (this.processingService.bitmapCache.getBinder(iterator.next()).size() > 1) {
                        this.hasHistory = true;
                        break;
                    }
                }
            }
            if (!this.hasHistory) {
                this.applyButton.setVisibility(View.GONE);
            } else {
                this.applyButton.setVisibility(View.VISIBLE);
            }
        }
    }


    public final void hideFragment(Fragment fragment) {
        if (!(fragment == null || this.fragmentManager == null)) {
            androidx.fragment.app.FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.setCustomAnimations(0, videoeditor.trimmer.videoeffects.glitch.R.anim.editor_anim_category_float_exit);
            transaction.remove(fragment);
            transaction.commit();
        }
        if (this.categoryFragment != null) {
            this.categoryFragment.resetSelection();
        }
    }




    public void onBackgroundsLoaded(List<BackgroundGroup> groups) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }
        BackgroundDao dao = new ViewModelProvider(this).get(BackgroundViewModel.class).getBackgroundDao();
        BackgroundDao_Impl groupDao = (BackgroundDao_Impl) dao;
        groupDao.database.assertNotMainThread();
        RoomDatabase groupDatabase = groupDao.database;
        groupDatabase.assertNotSuspendingTransaction();
        groupDatabase.beginTransaction();
        try {
            groupDao.groupInsertionAdapter.insert(groups);
            groupDao.database.setTransactionSuccessful();
        } finally {
            groupDao.database.endTransaction();
        }
        // Each group's items are stored in their own transaction
        for (BackgroundGroup group : groups) {
            List<BackgroundItem> items = group.items;
            BackgroundDao_Impl itemDao = (BackgroundDao_Impl) dao;
            itemDao.database.assertNotMainThread();
            RoomDatabase itemDatabase = itemDao.database;
            itemDatabase.assertNotSuspendingTransaction();
            itemDatabase.beginTransaction();
            try {
                itemDao.itemInsertionAdapter.insert(items);
                itemDao.database.setTransactionSuccessful();
            } finally {
                itemDao.database.endTransaction();
            }
        }
    }




    public final void showCategoryFragment(Fragment fragment) {
        editorView.setCanScale(false);
        if (editMode == EditorCallback.CropMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }
        this.currentFragment2 = fragment;
        if (!fragment.isAdded() && !fragment.isRemoving()) {
            categoryContainer.setAlpha(0.0F);
            FragmentManager manager = fragmentManager;
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.editor_category_content, fragment);
            transaction.commitAllowingStateLoss();
            setToolsVisible(false);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, bottomContainer.getHeight() * 1.0F);
            animator.setDuration((int) (bottomContainer.getHeight() * 0.8F));
            animator.addUpdateListener(new CategoryAnimatorListener(this, fragment));
            animator.start();
        }
    }


    @Override
    public void onResult(TrimItem item) {
        StickerImage image = new StickerImage(item);
        StickerLayer stickerLayer = new StickerLayer(this, bitmapSource);
        if (editMode == EditorCallback.CropMode.Splicing) {
            // Place the sticker inside the visible part of the scrolled strip
            float positionX = editorView.getEditorWidth() / 3;
            float positionY = scrollView.getScrollY() + positionX;
            stickerLayer.centerPlacement = false;
            stickerLayer.positionX = positionX;
            stickerLayer.positionY = positionY;
        }
        boolean inCollage = collageLayer != null;
        stickerLayer.images.add(image);
        StickerElement element = new StickerElement(stickerLayer, image);
        boolean centerPlacement = stickerLayer.centerPlacement;
        if (!centerPlacement) {
            element.customPosition = true;
            float positionX = stickerLayer.positionX;
            float positionY = stickerLayer.positionY;
            element.positionX = positionX;
            element.positionY = positionY;
        }
        element.centerPlacement = centerPlacement;
        element.inCollage = inCollage;
        stickerLayer.addElement(element);
        FilterResult request;
        if (stickerLayer.recordHistory) {
            request = new AddStickerRequest(this, image);
            request.target = element;
        } else {
            request = null;
        }
        editorModel.addItem(stickerLayer);
        panelStickers.add(stickerLayer);
        stickerLayer.setStickerEventListener(stickerEventListener);
        stickerLayer.setEditorActions(cutoutListener);
        hasStickerChanges = true;
        if (request != null) {
            setOutputListener(request);
        }
        applyButton.setVisibility(View.GONE);
        EditorGestureFrameLayout layout = gestureLayout;
        if (layout.canOperate) {
            layout.resetTransform();
            gestureLayout.setCanOperate(false);
        }
    }


    @Override
    public void applyOperation(int color, int colorType, CustomColor customColor) {
        CutoutTool layer = cutoutTool;
        if (layer != null) {
            layer.showColor = true;
            layer.transparent = false;
            layer.customImage = false;
            layer.usingCustomUri = false;
            layer.color = color;
            layer.forwardUpdate();
            CutoutTool currentLayer = cutoutTool;
            currentLayer.tileMode = colorType;
            currentLayer.settings = customColor;
        } else {
            ensureZoomTool();
        }
    }






    public final void showStickerFragment(String groupName) {
        panelStickers.clear();
        Bundle bundle = new Bundle();
        bundle.putString("key-group-name", groupName);
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(bundle);
        String styleName = themeStyle.toString();
        int primaryColor = this.backgroundColor;
        int secondaryColor = this.backgroundColor2;
        fragment.styleName = styleName;
        fragment.primaryColor = primaryColor;
        fragment.secondaryColor = secondaryColor;
        currentFragment = fragment;
        stickerEventListener = fragment;
        EditorView view = editorView;
        int index = 0;
        view.setCanScale(false);
        if (editMode == EditorCallback.CropMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }
        currentFragment2 = fragment;
        stickerContainer.setAlpha(0.0F);
        stickerContainer.setVisibility(View.VISIBLE);
        FragmentManager manager = fragmentManager;
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.editor_sticker_fragment_layout, fragment);
        transaction.commit();
        setToolsVisible(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, bottomContainer.getHeight() * 1.0F);
        animator.setDuration(bottomContainer.getHeight());
        animator.addUpdateListener(new PanelSlideListener(this));
        animator.start();
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);
        int size = editorModel.size();
        for (; index < size; index++) {
            EditorItem item = editorModel.getItem(index);
            if (item instanceof StickerLayer) {
                ((StickerLayer) item).setStickerEventListener(stickerEventListener);
            }
        }
    }


    /** The sticker panel's cancel: the stickers added while it was open are taken off again. */
    @Override
    public void onReady() {
        for (StickerLayer layer : panelStickers) {
            editorModel.removeLayer(layer);
        }
        panelStickers.clear();
        bitmapSource.invalidateEditor();
    }


    /** Back on the sticker panel: as its cancel, the panel is told and slides out. */
    public void onFragmentBack(Fragment fragment) {
        onReady();
        showFragment(fragment);
    }


    /** The first manual cut-out: the background layer that the cut-out is drawn over is made. */
    public void createCutoutTool() {
        ensureZoomTool();
    }


    /** The sticker panel's confirm: the stickers stay on the canvas, each its layer's picked one. */
    @Override
    public void onRetry() {
        panelStickers.clear();
        bitmapSource.invalidateEditor();
    }


    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}


    @Override
    public void onLoadStart() {}


    public class SettingsLoadTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... strings) {
            if (preferences != null) {
                savePath = preferences.getString("save_path", savePath);
                if (editMode == EditorCallback.CropMode.Splicing) {
                    saveImageSize = preferences.getInt("save_image_size", 1080);
                } else if (editMode == EditorCallback.CropMode.Single) {
                    Uri firstUri = imageUris.get(0);
                    try {
                        imagePath = DimensionUtils.getPathFromUri(PhotoEditorActivity.this, firstUri);
                        // gain latest wid and hgt
                        ExifInterface exifInterface;
                        if (TextUtils.isEmpty(savePath) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                            try (InputStream in = PhotoEditorActivity.this.getContentResolver().openInputStream(firstUri)) {
                                exifInterface = new ExifInterface(in);
                            }
                        } else {
                            exifInterface = new ExifInterface(imagePath);
                        }
                        imageWidth = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                        imageHeight = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Exif holds no size for some formats (a PNG's reads 0): the picture's header gives it.
                    geometry.ImageSize header = imageWidth == 0 || imageHeight == 0
                            ? DimensionUtils.getImageSize(PhotoEditorActivity.this, firstUri) : null;
                    if (header != null) {
                        imageWidth = header.width;
                        imageHeight = header.height;
                    }
                    if (imageWidth == 0 || imageHeight == 0) {
                        imageWidth = imageHeight = Math.min(displayWidth, displayHeight);
                    }

                    ActivityManager activityManager = (ActivityManager) PhotoEditorActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    int availableMemory = (int) (memoryInfo.availMem / 1024F / 1024F);

                    // Pick the import size from the image size, the device level and the free memory
                    int size = displayWidth;
                    int width = imageWidth;
                    int height = imageHeight;
                    int level = deviceLevel;
                    if (width > 0 && height > 0) {
                        int max = Math.max(width, height);
                        if (max < 720) {
                            size = 720;
                        } else if (max < 1440) {
                            if (level != 2) {
                                if (level == 1) {
                                    max = 1440;
                                } else {
                                    max = size;
                                }
                            }
                            if (availableMemory >= 200) {
                                size = max;
                            }
                        } else if (max < 1920) {
                            if (level != 2) {
                                if (level == 1) {
                                    max = 1920;
                                } else {
                                    max = size;
                                }
                            }
                            if (availableMemory >= 200) {
                                size = max;
                            }
                        } else {
                            int limit = 2560;
                            if (max >= 2560) {
                                if (level == 2) {
                                    int doubled = size * 2;
                                    if (2560 < doubled) {
                                        limit = doubled;
                                    }
                                } else if (level == 1) {
                                    float scaled = size * 1.5F;
                                    limit = 1920 < scaled ? (int) scaled : 1920;
                                } else {
                                    limit = (int) (size * 1.5F);
                                }
                                if (availableMemory >= 200) {
                                    size = limit;
                                }
                            } else {
                                if (level != 2) {
                                    if (level == 1) {
                                        max = 1920;
                                    } else {
                                        max = (int) (size * 1.5F);
                                    }
                                }
                                if (availableMemory >= 200) {
                                    size = max;
                                }
                            }
                        }
                    } else {
                        size = 1080;
                    }
                    maxSize = size;
                    if (deviceLevel == 0) {
                        saveImageSize = preferences.getInt("save_image_size", 1080);
                    } else {
                        saveImageSize = preferences.getInt("save_single_image_size", 1920);
                    }
                    cropSize = DimensionUtils.computeCropSize(imageWidth, imageHeight, deviceLevel, autoOrient, limitBySize, displayWidth);
                } else {
                    saveImageSize = preferences.getInt("save_image_size", 1920);
                }

                saveImageQuality = preferences.getInt("save_image_quality", 100);
                outputFormat = preferences.getString("save_image_format", "JPEG");
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            settingsLoaded = true;
            if (processingService != null && !isPaused) {
                uiHandler.obtainMessage(1).sendToTarget();
            }
            statusBarHeight = DimensionUtils.getStatusBarHeight(PhotoEditorActivity.this);

            // Load background data
            if (!preferences.getBoolean("prefs_background_loaded_key", false)) {
                BackgroundLoader loader = new BackgroundLoader(PhotoEditorActivity.this, PhotoEditorActivity.this);
                if (!loader.started) {
                    loader.started = true;
                    new Thread(loader).start();
                }
            }

            toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(PhotoEditorActivity.this));
            toolbar.setNavigationOnClickListener(new EditorClickListener(PhotoEditorActivity.this));
            applyButton.setOnTouchListener(new EditorTouchListener(PhotoEditorActivity.this));

            int toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.editor_heightActionBar);
            EditorView view = editorView;
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            view.setScreenHeight(metrics.heightPixels - statusBarHeight - toolbarHeight * 3);
            if (editMode == EditorCallback.CropMode.Collage) {
                ensureZoomTool();
                toolbar.setTitle(R.string.fenvaro_collage);
                gestureLayout.setCanOperate(false);
                scrollView.setCanScroll(false);
                matchParent(gestureLayout);
                matchParent(scrollView);
            } else if (editMode == EditorCallback.CropMode.Free) {
                //Initialize the first floatingBox.
                if (bitmapSource != null && editorModel != null && freeBackgroundLayer == null) {
                    freeBackgroundLayer = new FreeBackgroundLayer(PhotoEditorActivity.this, bitmapSource);
                    freeBackgroundLayer.setShowColor(true);
                    freeBackgroundLayer.setColor(Color.WHITE);
                    if (imageUris != null && imageUris.get(0) != null) {
                        freeBackgroundLayer.setPath(imageUris.get(0).toString());
                    }
                    editorModel.addItem(freeBackgroundLayer);
                    editorModel.select(1);
                }
                toolbar.setTitle(R.string.editor_free_collage);
                scrollView.setCanScroll(false);
                gestureLayout.setCanOperate(false);
                matchParent(gestureLayout);
                matchParent(scrollView);
            } else if (editMode == EditorCallback.CropMode.Single) {
                ensureZoomTool();
                toolbar.setTitle(R.string.fenvaro_whichEdit);
                toolbar.setClickable(false);
                previewImage.setVisibility(View.GONE);
                matchParent(gestureLayout);
                matchParent(scrollView);
                gestureLayout.setCanOperate(true);
                scrollView.setCanScroll(false);
            } else if (editMode == EditorCallback.CropMode.Poster) {
                fixedCanvasMode = true;
                gestureLayout.setCanOperate(false);
                toolbar.setTitle(R.string.editor_poster);
                if (imageUris != null && imageUris.size() == 1) {
                    previewImage.setVisibility(View.GONE);
                    toolbar.setClickable(false);
                }
                scrollView.setCanScroll(false);
                matchParent(scrollView);
                matchParent(gestureLayout);
            } else if (editMode == EditorCallback.CropMode.Splicing) {
                fixedCanvasMode = true;
                gestureLayout.setCanOperate(false);
                if (bitmapSource != null && editorModel != null && splicingLayer == null) {
                    splicingLayer = new SplicingLayer(PhotoEditorActivity.this, bitmapSource);
                    splicingLayer.continueInputImage = true;
                    splicingLayer.screenShotScale = false;
                    splicingLayer.color = -1;
                    splicingLayer.updateBackground();
                    if (imageUris != null) {
                        splicingLayer.imageCount = imageUris.size();
                    }
                    editorModel.addItem(splicingLayer);
                    editorModel.select(1);
                }

                toolbar.setTitle(R.string.intl_function_name_filmstrip);
                matchParent(scrollView);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editorView.getLayoutParams());
                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                editorView.setLayoutParams(layoutParams);
            }

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new LayerTouchCallback(PhotoEditorActivity.this));
            itemTouchHelper.attachToRecyclerView(recyclerView);

            // Load ads
            if (!adsHidden) {
                AdsHelper adsHelper = AdsHelper.getInstance();
                AdView bannerView = adsHelper.createBannerAd(PhotoEditorActivity.this, adContainer, new BannerAdCallback(PhotoEditorActivity.this));
                PhotoEditorActivity.this.adView = bannerView;
            }

            textInput.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardHeightListener(PhotoEditorActivity.this));
            textInput.addTextChangedListener(new EditTextWatcher(PhotoEditorActivity.this));
            textInput.setOnEditorActionListener(new TextSubmitListener(PhotoEditorActivity.this));
            scrollView.setOnScrollChangedListener(new ScrollViewListener(PhotoEditorActivity.this));

            applyThemeColors();

            if (applyTopMargin) {
                View root = rootLayout;
                int topMargin = DimensionUtils.getStatusBarHeight(PhotoEditorActivity.this);
                ViewGroup.MarginLayoutParams marginParams = (ConstraintLayout.LayoutParams) root.getLayoutParams();
                marginParams.topMargin = topMargin;
                root.setLayoutParams(marginParams);
            }
        }
    }



    public static class ActivityHandler extends Handler {
        public final WeakReference<PhotoEditorActivity> activityRef;

        public ActivityHandler(PhotoEditorActivity context) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoEditorActivity context = activityRef.get();
            if (context != null) {
                switch (msg.what) {
                    case 1:
                        try {
                            loadImages(context);
                            return;
                        } catch (Exception e) {
                            Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                            return;
                        }
                    case 2:
                        Uri uri = (Uri) msg.obj;

                        final EditorItem editorContext = context.editorModel.currentItem;
                        if (editorContext instanceof CropFreeLayer) {
                            final BlankElement topLayer = new BlankElement(context.imageCount, context.imageCount, (CropFreeLayer) editorContext);
                            ((CropFreeLayer) editorContext).addElement(topLayer);
                            topLayer.collage = context.collageLayer != null;
                            ((CropFreeLayer) editorContext).setTouchListener(context.touchListener);
                            return;
                        }

                        CropFreeLayer newCtx = new CropFreeLayer(context, context.bitmapSource);
                        newCtx.setTouchListener(context.touchListener);

                        context.editorModel.addItem(newCtx);
                        final BlankElement topLayer = new BlankElement(context.imageCount, context.imageCount, newCtx);
                        newCtx.addElement(topLayer);
                        topLayer.collage = context.collageLayer != null;
                        return;
                    case 3:
                        // After about three idle minutes let the screen turn off again
                        if (System.currentTimeMillis() - context.lastTouchTime >= 180000L - context.offsetF) {
                            context.fullscreenMode = true;
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            return;
                        } else {
                            removeMessages(3);
                            sendEmptyMessageDelayed(3, 2000L);
                            return;
                        }
                    case 4:
                        context.indicatorImageView.setVisibility(View.GONE);
                        return;
                    case 5:
                        context.isBlocking = false;
                        return;
                    case 7:
                        saveImage(context, false);
                        return;
                    default:
                        return;
                }
            }
        }
    }


    /**
     * Reports save progress and results into the SaveFragment held in saveFragment.
     */
    public class SaveCallback implements SaveListener, EditableLayer {

        public SaveCallback() {
        }

        @Override
        public void onProgress(RenderRequest layerEditor, int i) {
            if (saveFragment != null && !isDestroyed()) {
                SaveFragment saveFragment = PhotoEditorActivity.this.saveFragment;
                TextView progressText = saveFragment.statusText;
                if (progressText != null) {
                    progressText.setVisibility(View.VISIBLE);
                    saveFragment.statusText.setText(saveFragment.savingText + "...  " + i + "%");
                    saveFragment.progressBar.setProgress(i);
                }
            }
        }

        @Override
        public void onImageSaved(Uri uri) {
            File file = null;
            if (flagX) {
                if (PhotoEditorActivity.this.saveFragment != null && !PhotoEditorActivity.this.isDestroyed()) {
                    SaveFragment saveFragment = PhotoEditorActivity.this.saveFragment;
                    if (saveFragment.statusText != null && saveFragment.getActivity() != null) {
                        saveFragment.statusText.setVisibility(View.GONE);
                        saveFragment.shareList.setVisibility(View.VISIBLE);
                        saveFragment.progressBar.setVisibility(View.GONE);
                        saveFragment.maskingView.setVisibility(View.GONE);
                        saveFragment.savedUri = uri;
                        if (saveFragment.getActivity() != null) {
                            saveFragment.saveFailed = false;
                            int previewSize = DimensionUtils.dpToPx(saveFragment.getActivity(), 300.0F);
                            Cursor cursor = saveFragment.getActivity().getContentResolver().query(uri, null, null, null, null);
                            String path;
                            if (cursor == null) {
                                path = null;
                            } else {
                                if (cursor.moveToFirst()) {
                                    try {
                                        path = cursor.getString(cursor.getColumnIndex("_data"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        path = null;
                                    }
                                } else {
                                    path = null;
                                }
                                cursor.close();
                            }
                            if (!TextUtils.isEmpty(path)) {
                                file = new File(path);
                            }
                            if (Build.VERSION.SDK_INT > 29) {
                                if (file != null && file.exists()) {
                                    // Only decode the bounds to check that the file is a readable image
                                    boolean decodable;
                                    if (!TextUtils.isEmpty(path)) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(path, options);
                                        decodable = options.outWidth != -1;
                                    } else {
                                        decodable = false;
                                    }
                                    if (decodable) {
                                        saveFragment.showPreview(previewSize);
                                    } else {
                                        saveFragment.onSaveFailed(previewSize, file);
                                    }
                                } else {
                                    saveFragment.onSaveFailed(previewSize, file);
                                }
                            } else if (file != null && file.exists() && file.length() > 0L) {
                                saveFragment.showPreview(previewSize);
                            } else {
                                saveFragment.onSaveFailed(previewSize, file);
                            }
                        }
                        saveFragment.savedImage.setVisibility(View.VISIBLE);
                        if (saveFragment.saveType == 1) {
                            saveFragment.playButton.setVisibility(View.VISIBLE);
                        }
                        saveFragment.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(saveFragment.getActivity(), saveFragment.savedImage, "zoomImage");
                    }
                }
            } else {
                PhotoEditorActivity.this.flagX = true;
                PhotoEditorActivity.this.finish();
                ArrayList<Uri> arrayList = new ArrayList<>();
                arrayList.add(uri);
                new ArrayList<>();
                PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(PhotoEditorActivity.this);
                builder.requestCode = 17;
                builder.imageUris = arrayList;
                builder.editorType = null;
                builder.savePath = null;
                builder.imageFormat = null;
                builder.editorStyle = PhotoEditorLauncher.defaultStyle;
                builder.showSetting = PhotoEditorActivity.this.canProcess;
                builder.functionType = PhotoEditorActivity.this.defaultName;
                builder.intentUri = PhotoEditorActivity.this.albumName;
                builder.sourceFrom = PhotoEditorActivity.this.folderName;
                builder.downloadTipTitle = PhotoEditorActivity.this.downloadTipTitle;
                builder.downloadTipContent = PhotoEditorActivity.this.downloadTipContent;
                builder.loadAds = false;
                builder.jumpAppTipTitle = PhotoEditorActivity.this.jumpAppTipTitle;
                builder.jumpAppIcon = PhotoEditorActivity.this.selectedIndex;
                builder.transparentBackground = PhotoEditorActivity.this.transparentBackground;
                builder.launch();
            }
        }

        @Override
        public void onSaveFailed() {
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", 0).show();
        }
    }
}

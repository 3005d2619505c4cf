package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.EditorHost;
import app.editor.ImageSelectListener;
import callbacks.SeekChangeListener;
import app.editor.ShareItemListener;
import app.editor.layer.FreeSplicingLayer;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import compat.ColorUtils;
import core.BaseImageLoader;
import core.ImageLoader;
import editor.LayerHistoryAdapter;
import device.DeviceUtils;
import app.editor.ui2.BorderFragment;
import app.editor.ui2.BrushFragment;
import app.editor.ui2.CategoryMainFragment;
import app.editor.ui2.CropFragment;
import app.editor.ui2.DetailPopup;
import app.editor.ui2.OperateFragment;
import app.editor.ui2.TextEditorFragment;
import helper.BorderHelper;
import java.util.ArrayList;
import layer.ImageRequestHolder;
import layer.LayerContext;
import listener.OnImageReadyListener;
import picker.ImagePickerHost;
import picker.ImagePickerListener;
import app.editor.layer.SingleImageView;
import ui.TouchHandler;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Host activity for single-image, collage, free, poster and splicing editing. The mode is fixed
 * once in onCreate from the intent and the number of images, and views, menu items and working
 * size all depend on it.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ImagePickerListener.Callback, ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener, SeekChangeListener, ImageSelectListener, EditorHost, OnImageReadyListener {

    public FrameLayout bgFrameLayout, bottomFrameLayout, adContainer, adContainerB, adContainerC, adContainerD, adContainerE, bannerAdContainer;
    public ConstraintLayout rootLayout;

    public Toolbar toolbar;
    public AppCompatImageView previewImage;
    public FrameLayout editorContainer, bottomContainer;
    public EditorGestureFrameLayout gestureLayout;

    public EditorView editorView;
    public CurveView curveView;
    public CropControllerView cropView;

    public ImageButton historyExpandButton;
    public ImageButton undoButton, redoButton;
    public RecyclerView recyclerView;

    public TextEditorFragment bottomSheet;

    public CropFragment effectTool;
    public OperateFragment collageFragment;
    public BrushFragment adjustHelper;
    public BorderFragment borderFragment;

    public CategoryMainFragment categoryFragment;

    public FragmentManager fragmentManager;

    public ConstraintLayout constraintRoot;
    public LinearLayout bottomPanel, bottomBar;
    public AppCompatTextView textSizeView, fxTextView;
    public AppCompatImageView cancelIcon, applyButton;
    public ImageView textClearView, compareIcon, indicatorImageView;
    public EditText textInput;
    public IndicatorSeekBar seekBar;

    public InputMethodManager inputMethodManager;
    public ProgressBar progressBar;

    public ArrayList<Uri> imageUris;

    public String editorStyle;
    /**
     * Stays None when no branch in onCreate matches, for example with zero images or more than
     * nine.
     */
    public EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    public EditorCallback.BackgroundColor themeStyle = EditorCallback.BackgroundColor.DEFAULT;

    public String defaultName = "photoEditor";
    public String savePath;    // 保存目录 自定义
    public String folderName;
    public String albumName;
    public String downloadTipTitle, downloadTipContent, jumpAppTipTitle;
    public String intentAction;

    public int selectedIndex = -1;

    public boolean adsHidden = false;
    public boolean followSystem = false;
    public boolean applyTopMargin = false;
    public boolean fullscreenMode = false;

    public boolean isEditing = false;

    public boolean isAttached = false;

    public boolean hasUnsavedChanges = false;

    public int scrollOffset = 0;
    public int layoutSelectPosition = 0;
    public int backgroundColor2 = Color.WHITE;
    public boolean loadAds = true;
    public boolean keepExif = false;
    public boolean privateDirectory = false;
    public boolean enableSave = true;

    public int imageCount, displayWidth, displayHeight;
    public int maxSize = 1080;
    public int deviceLevel = 3;

    public BaseImageLoader imageLoader;
    public ImageLoader secondaryLoader;
    public ImageRequestHolder editorModel;
    public SingleImageView cropTool;
    public FreeSplicingLayer categoryAdapter;
    public ShareItemListener historyManager;
    public BorderHelper borderHelper;
    public TouchHandler touchListener;

    public Handler uiHandler;
    public DetailPopup decorationState;
    public boolean isLoading, canProcess, showSetting = true;
    public String pendingPath, pendingFilter;

    public boolean saveFlag = true;

    public EditorScrollView scrollView;
    public SharedPreferences preferences;
    public AdView adView;

    public SaveProgressListener saveProgressListener = new SaveProgressListener();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Dropping the saved fragment state before super.onCreate stops the FragmentManager from
        // re-creating old fragments. Otherwise a restored CategoryMainFragment would sit alongside
        // the fresh one added to editor_categoryFragment further down.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_activity_photo);

        imageLoader = new ImageLoader(this, this);
        editorModel = imageLoader.holder;
        Intent intent = getIntent();
        if (intent != null) {
            imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            savePath = intent.getStringExtra("key-save-path");
            // This extra may be absent and overwrite the field default with null. The empty check
            // below restores "photoEditor" in that case.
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
            // Starts from the caller's flag, but Poster, Splicing and every 2 to 9 image mode
            // force it to false below.
            saveFlag = intent.getBooleanExtra("isTransparentBackground", true);
            followSystem = intent.getBooleanExtra("key_follow_system", false);
            applyTopMargin = intent.getBooleanExtra("isImmersiveStatusBar", false);
            intent.getStringExtra("key_image_format");
            enableSave = true;

            if (TextUtils.isEmpty(downloadTipContent)) {
                downloadTipContent = getResources().getString(R.string.editor_go_shop_tip);
            }
            adsHidden = intent.getBooleanExtra("key_remove_promotion", false);
            // Without the list extra, the intent's data Uri becomes the only image. With neither,
            // the list stays empty and no mode branch below matches.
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

            isLoading = intent.getBooleanExtra("key-contain-eraser", false);
            canProcess = intent.getBooleanExtra("key_is_show_style", false);


            editorStyle = intent.getStringExtra("key_editor_style");
            // The theme is applied before the window setup below, which reads themeStyle and
            // backgroundColor2.
            applyTheme(editorStyle, true);
            if (imageUris != null) {
                // 单图和海报
                String str = intent.getStringExtra("key_editor_type");
                if ("Poster".equals(str)) {
                    editMode = EditorCallback.CropMode.Poster;
                    saveFlag = false;
                } else if ("Splicing".equals(str)) {
                    editMode = EditorCallback.CropMode.Splicing;
                    saveFlag = false;
                } else if (imageUris.size() == 1) {
                    editMode = EditorCallback.CropMode.Single;
                } else {
                    if (imageUris.size() > 1 && imageUris.size() <= 9) {
                        saveFlag = false;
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

        // Immersive layout: content is drawn under the status bar, and from API 28 also into the
        // short-edge display cutout, a window attribute that only exists from that level.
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
                // Light status and navigation bar flags give dark bar icons, so they stay readable
                // on the custom background colour.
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
        previewImage.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        Toolbar titleToolbar = toolbar;
        titleToolbar.l = R.style.EditorTheme_Toolbar_Title;
        TextView titleView = titleToolbar.b;
        if (titleView != null) {
            titleView.setTextAppearance(this, R.style.EditorTheme_Toolbar_Title);
        }
        toolbar.n(R.menu.editor_toolbar_menu);
        if (toolbar.getMenu() != null) {
            MenuItem brushOps = toolbar.getMenu().findItem(R.id.editor_toolbar_detail);
            if (brushOps != null) {
                // The detail menu entry is offered only for single-image editing.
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
        bottomContainer = findViewById(R.id.editor_save_content);
        editorView = findViewById(R.id.editor_editorView);
        curveView = findViewById(R.id.editor_curveView);
        cropView = findViewById(R.id.editor_cropView);
        indicatorImageView = findViewById(R.id.editor_touch_point);
        historyExpandButton = findViewById(R.id.editor_historyExpandBtn);
        undoButton = findViewById(R.id.editor_historyUndoBtn);
        undoButton.setEnabled(false);
        redoButton = findViewById(R.id.editor_historyRedoBtn);
        redoButton.setEnabled(false);
        applyButton = findViewById(R.id.editor_original_comparsion);

        adContainerB = findViewById(R.id.editor_categoryFragment);
        adContainerC = findViewById(R.id.editor_category_content);
        adContainerD = findViewById(R.id.editor_sticker_fragment_layout);
        adContainerE = findViewById(R.id.editor_free_fragment_layout);

        seekBar = findViewById(R.id.editor_fx_seekBar);
        seekBar.setOnSeekChangeListener(this);
        fxTextView = findViewById(R.id.editor_fx_text);
        bottomBar = findViewById(R.id.editor_fx_linear);


        textClearView = findViewById(R.id.iv_text_clear);
        compareIcon = findViewById(R.id.iv_text_keyboard_ok);
        textSizeView = findViewById(R.id.tv_text_size);
        textClearView.setOnClickListener(this);
        compareIcon.setOnClickListener(this);


        // This must run after the mode has been chosen from the intent above.
        editorView.setTypeOfEditor(editMode);

        editorContainer.addOnLayoutChangeListener(this);
        scrollView = findViewById(R.id.editor_scrollView);


        // The original-comparison button is hidden for more than one image, so only single-image
        // input keeps it.
        if (imageUris.size() > 1) {
            applyButton.setVisibility(View.GONE);
        }

        historyExpandButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);


        curveView.setController(this);
        EditorView editorManager = editorView;
        LayerContext editor = imageLoader;
        // The editor view gets the loader both as a field and through setEditor. The crop view is
        // layered over it.
        editorManager.editorManager = editor;
        editorManager.setEditor(editor);
        editorManager.setLayerOverEditor(cropView);


        // 初始化历史项列表
        recyclerView = findViewById(R.id.editor_historyList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL, false);
        layoutManager.q1(RecyclerView.VERTICAL);
        layoutManager.r1(true);
        recyclerView.setLayoutManager(layoutManager);
        LayerHistoryAdapter layerHistoryAdapter = new LayerHistoryAdapter(this, editorModel);

        recyclerView.setAdapter(layerHistoryAdapter);
        FragmentManager fragmentManager2 = getSupportFragmentManager();
        this.fragmentManager = fragmentManager2;
        // Registered recursively so that nested fragments are reported too. onDestroy unregisters
        // it.
        fragmentManager2.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);
        // 初始化类目全局控制器
        androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(this.fragmentManager);
        fragmentTransaction.l(R.id.editor_categoryFragment, categoryFragment = new CategoryMainFragment(), null);
        fragmentTransaction.f();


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

        // Bound for the activity's whole life and unbound in onDestroy, which must stay paired
        // with this call.
        bindService(new Intent(this, ProcessingService.class), processingServiceConnection, Context.BIND_AUTO_CREATE);

        progressBar.setVisibility(View.VISIBLE);

        imageCount = getResources().getDimensionPixelSize(R.dimen.editor_defaultFreeImageSize);
        scrollOffset = getResources().getDimensionPixelSize(R.dimen.editor_scroll_value);


        uiHandler = new ActivityHandler(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        deviceLevel = DeviceUtils.getDeviceLevel(this);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        // The working size is the shorter screen side. On a 1080x2340 screen that is 1080, raised
        // to 1620 at level 2 or 1296 at level 1 for collage-style modes. Level 3, the field
        // default, leaves it unchanged.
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
        // Pending scroll callbacks are dropped so none run against views of a destroyed activity.
        if (editorScrollView.scrollHandler != null) {
            editorScrollView.scrollHandler.removeCallbacksAndMessages(null);
            editorScrollView.scrollHandler = null;
        }
        // Pairs with the bindService in onCreate. Calling it without that bind would throw
        // IllegalArgumentException.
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
        // Each fragment is removed and its field cleared, so that nothing keeps a reference to
        // this activity after destroy.
        if (bottomSheet != null) {
            removeFragment(bottomSheet);
            bottomSheet = null;
        }
        if (adjustHelper != null) {
            removeFragment(adjustHelper);
            adjustHelper = null;
        }
        if (effectTool != null) {
            removeFragment(effectTool);
            effectTool = null;
        }
        if (collageFragment != null) {
            removeFragment(collageFragment);
            collageFragment = null;
        }
        if (decorationState != null) {
            if (decorationState.isShowing()) {
                decorationState.dismiss();
            }
        }
        if (historyManager != null) {
            historyManager = null;
        }
        // Matches the registration in onCreate.
        if (fragmentManager != null) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        }
        // Queued crop-tool messages are cleared before the reference is dropped, so no delayed
        // work touches the destroyed activity.
        if (cropTool != null) {
            Handler handler = cropTool.handler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                cropTool.handler = null;
            }
            cropTool = null;
        }
        if (categoryAdapter != null) {
            categoryAdapter = null;
        }
        if (borderHelper != null) {
            borderHelper = null;
        }
        if (currentDialog != null) {
            currentDialog = null;
        }
        if (filterListener2 != null) {
            filterListener2 = null;
        }
        // The loader's callback is cut first, so any late result has nowhere to deliver into this
        // activity.
        if (secondaryLoader != null) {
            if (secondaryLoader.callback != null) {
                secondaryLoader.callback = null;
            }
            secondaryLoader = null;
        }

        if (borderFragment != null) {
            removeFragment(borderFragment);
            borderFragment = null;
        }
        if (saveProgressListener != null) {
            saveProgressListener = null;
        }
        if (filterListener1 != null) {
            filterListener1 = null;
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

            // This reads the container height after setTop/setBottom above, so it is oldBottom -
            // oldTop, not the collapsed height.
            int newCurveTop = editorContainer.getHeight() - curveView.getHeight() - 10;
            int newCurveBottom = newCurveTop + curveView.getHeight();
            curveView.setTop(newCurveTop);
            curveView.setBottom(newCurveBottom);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // isAttached is cleared only when a crop tool exists to pause. The indicator bars are
        // reset either way.
        if (isAttached) {
            if (cropTool != null) {
                isAttached = false;
                cropTool.pause();
            }
            setIndicatorBarsHidden(false);
        }
        // The soft keyboard is hidden on pause so it does not stay up over the next screen.
        if (inputMethodManager != null && textInput != null) {
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }



}

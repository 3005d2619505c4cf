package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.google.android.gms.ads.AdView;

import background.BackgroundGroup;
import background.BackgroundItem;
import background.BackgroundLoader;
import background.ImagePickerHost;
import colormodel.CustomColor;
import database.BackgroundDao;
import database.BackgroundDao_Impl;
import database.BackgroundViewModel;
import drawing.EditorItem;
import drawing.ImageRequestHolder;
import editor.BannerAdCallback;
import editor.CropEditorView;
import editor.EditTextWatcher;
import editor.EditorClickListener;
import editor.EditorTouchListener;
import editor.KeyboardHeightListener;
import editor.LayerTouchCallback;
import editor.PanelSlideListener;
import editor.ScrollViewListener;
import editor.TextSubmitListener;
import editor.ToolOptions;
import editor.ToolbarMenuListener;
import app.editor.EditorCallback;
import app.editor.EditorHost;
import editorapi.EditorInteractionListener;
import editorapi.EditorStateCallback;
import app.editor.ImageSelectListener;
import editorapi.ProgressListener;
import editorapi.ToolPanelCallback;
import element.StickerElement;
import element.TextElement;
import imageload.OnImageReadyListener;
import layer.BackgroundLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.PosterLayer;
import app.editor.layer.SingleImageView;
import layer.SplicingLayer;
import layer.StickerLayer;
import net.fenvaro.android.xmlparser.ads.AdsHelper;
import operation.RenderRequest;
import panel.OperateFragment;
import app.editor.ui2.PosterCoverFragment;
import panel.SeekValueFragment;
import app.editor.ui2.SplicingCoverFragment;
import stickerapi.StickerEventListener;
import app.editor.sticker.StickerItem;
import stickerop.AddStickerRequest;
import stickerop.StickerImage;
import sticker.shop.StickerFragment;
import util.DimensionUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, BackgroundLoader.BackgroundLoadCallback,
        ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener, EditorInteractionListener, ImageSelectListener,
        EditorHost, OnImageReadyListener {

    public static final int DEFAULT_VALUE;
    public BackgroundLayer backgroundLayer;
    public String savePath;
    public AppCompatImageView previewImage;
    public FragmentManager fragmentManager;
    public TextElement textElement;
    public EditorView editorView;
    public RecyclerView recyclerView;
    public EditorGestureFrameLayout gestureLayout;
    public FreeBackgroundLayer activeSelection;
    public CropEditorView bitmapSource;
    public ToolOptions toolOptions;
    public ImageRequestHolder editorModel;
    public ImageButton redoButton;
    public PosterLayer posterLayer;
    public StickerEventListener stickerEventListener;
    public int displayWidth;
    public ImageButton undoButton;
    public SplicingLayer effectPanel;
    public int displayHeight;
    public AppCompatImageView applyButton;
    public CollageLayer collageLayer;
    public int cropSize;
    public String imagePath;
    public int statusBarHeight;
    public EditText textInput;
    public EditorScrollView scrollView;
    public SeekValueFragment seekValueFragment;
    public InputMethodManager inputMethodManager;
    public ArrayList<Uri> imageUris;
    public FrameLayout bannerAdContainer;
    public FrameLayout adContainer;
    public AdView adView;
    public SharedPreferences preferences;
    public FrameLayout bottomContainer;
    public OperateFragment operateFragment;
    public FrameLayout categoryContainer;
    public FrameLayout stickerContainer;
    public PosterCoverFragment posterCoverFragment;
    public FrameLayout toolContainer;
    public ConstraintLayout rootLayout;
    public SplicingCoverFragment splicingCoverFragment;
    public int currentTool;
    public Toolbar toolbar;
    public Fragment currentFragment2;
    public Fragment currentFragment = null;
    public EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    public EditorCallback.BackgroundColor themeStyle = EditorCallback.BackgroundColor.DEFAULT;
    public boolean adsHidden = false;
    public boolean applyTopMargin = false;
    public boolean fullscreenMode = false;
    public boolean hasPendingSave = false;
    public boolean isAttached = false;
    /**
     * Default export size. SettingsLoadTask overwrites it from preferences, and the key and
     * default depend on the mode.
     */
    public int saveImageSize = 1920;
    public String outputFormat = "JPEG";
    public int saveImageQuality = 100;
    public int exportBitmapCount = 0;
    public boolean autoSaveEnabled = true;
    public boolean colorFilterEnabled = false;
    public boolean hasStickerChanges = false;
    public boolean isLayerEditing = false;
    public boolean collageEnabled = false;
    /**
     * Opaque black and opaque white. They are passed to the sticker panel as its primary and
     * secondary colours.
     */
    public int backgroundColor = 0xFF000000;
    public int backgroundColor2 = 0xFFFFFFFF;
    public boolean autoOrient = false;
    /**
     * Device level read by the size selection. 1 and 2 have their own branches, and 0 also changes
     * the saved-size key.
     */
    public int deviceLevel = 3;
    public boolean fixedCanvasMode = false;
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Import size limit. Only Single mode recomputes it in SettingsLoadTask.
     */
    public int maxSize = 1080;
    public boolean limitBySize = true;
    public ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgressChanged(int progress, boolean fromUser) {
            // Progress goes only to the crop tool. Changes are dropped while none is set.
            SingleImageView imageView = PhotoEditorActivity.this.cropTool;
            if (imageView != null) {
                imageView.onValueChanged(progress);
            }
        }
    };

    @Override
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void onBackgroundsLoaded(List<BackgroundGroup> groups) {
        // The loaded flag is written before any insert runs. A failed insert therefore still
        // leaves it true, and onPostExecute will not start the loader again.
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }
        BackgroundDao dao = new ViewModelProvider(this).get(BackgroundViewModel.class).getBackgroundDao();
        BackgroundDao_Impl groupDao = (BackgroundDao_Impl) dao;
        groupDao.database.b();
        RoomDatabase groupDatabase = groupDao.database;
        groupDatabase.a();
        groupDatabase.g();
        // The finally call runs even if the group insert throws.
        try {
            groupDao.groupInsertionAdapter.f(groups);
            groupDao.database.l();
        } finally {
            groupDao.database.h();
        }
        // Each group's items are stored in their own transaction
        for (BackgroundGroup group : groups) {
            List<BackgroundItem> items = group.items;
            BackgroundDao_Impl itemDao = (BackgroundDao_Impl) dao;
            itemDao.database.b();
            RoomDatabase itemDatabase = itemDao.database;
            itemDatabase.a();
            itemDatabase.g();
            try {
                itemDao.itemInsertionAdapter.f(items);
                itemDao.database.l();
            } finally {
                itemDao.database.h();
            }
        }
    }

    @Override
    public EditorStateCallback getEditorStateCallback() {
        return editorStateCallback;
    }

    public final void showCategoryFragment(Fragment fragment) {
        editorView.setCanScale(false);
        // In Single mode the gesture transform is reset before the panel covers the canvas, so
        // editing resumes from an unzoomed view.
        if (editMode == EditorCallback.CropMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetTransform();
        }
        this.currentFragment2 = fragment;
        // The transaction and slide-in run only when both checks are false. Otherwise only
        // scaling, gestures and currentFragment2 change.
        if (!fragment.u1() && !fragment.y1()) {
            categoryContainer.setAlpha(0.0F);
            FragmentManager manager = fragmentManager;
            BackStackRecord transaction = new BackStackRecord(manager);
            transaction.b(R.id.editor_category_content, fragment);
            transaction.h();
            animateToolbar(false);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, bottomContainer.getHeight() * 1.0F);
            // The duration scales with panel height at 0.8 ms per pixel. For example, a 300-pixel
            // panel slides in 240 ms.
            animator.setDuration((int) (bottomContainer.getHeight() * 0.8F));
            animator.addUpdateListener(new CategoryAnimatorListener(this, fragment));
            animator.start();
        }
    }

    @Override
    public void addSticker(StickerItem item) {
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
        // Elements copy the layer's explicit position only when the layer is not centering its
        // stickers.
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
        RenderRequest request;
        // An undo/redo request is built only when the layer records history. Otherwise no output
        // listener is set.
        if (stickerLayer.recordHistory) {
            request = new AddStickerRequest(this, image);
            request.target = element;
        } else {
            request = null;
        }
        editorModel.addItem(stickerLayer);
        stickerLayer.setStickerEventListener(stickerEventListener);
        stickerLayer.setEditorActions(cutoutListener);
        hasStickerChanges = true;
        if (request != null) {
            setOutputListener(request);
        }
        applyButton.setVisibility(View.GONE);
        EditorGestureFrameLayout layout = gestureLayout;
        // Adding a sticker ends pan/zoom mode and resets its transform, so the sticker is placed
        // on an untransformed canvas.
        if (layout.canOperate) {
            layout.resetTransform();
            gestureLayout.setCanOperate(false);
        }
    }

    @Override
    public void onBackgroundSelected(int color, int colorType, CustomColor customColor) {
        BackgroundLayer layer = backgroundLayer;
        if (layer != null) {
            // Switches the layer to plain colour mode and clears the image and gradient modes, so
            // only one background source is active.
            layer.useColor = true;
            layer.colorChanged = true;
            layer.useImage = false;
            layer.useGradient = false;
            layer.color = color;
            layer.updateBackground();
            BackgroundLayer currentLayer = backgroundLayer;
            currentLayer.colorType = colorType;
            currentLayer.customColor = customColor;
        } else {
            ensureZoomTool();
        }
    }

    public void resetSeekValue(float value) {
        SeekValueFragment fragment = this.seekValueFragment;
        // Resets to the midpoint 50 regardless of the argument, and skips the work when already
        // there. The label shows progress minus the offset; for example, an offset of 50 shows
        // "0".
        if (fragment != null && fragment.progress != 50) {
            fragment.progress = 50;
            fragment.seekBar.setProgress(50);
            fragment.valueText.setText("" + (fragment.progress - fragment.progressOffset));
        }
    }

    @Override
    public ToolPanelCallback getToolPanelCallback() {
        return toolPanelCallback;
    }

    public final void showStickerFragment(String groupName) {
        Bundle bundle = new Bundle();
        bundle.putString("key-group-name", groupName);
        StickerFragment fragment = new StickerFragment();
        fragment.c2(bundle);
        String styleName = themeStyle.toString();
        int primaryColor = this.backgroundColor;
        int secondaryColor = this.backgroundColor2;
        fragment.styleName = styleName;
        fragment.primaryColor = primaryColor;
        fragment.secondaryColor = secondaryColor;
        currentFragment = fragment;
        // The new sticker fragment becomes the event target. Every StickerLayer already in the
        // model is rebound below, so older stickers report to it too.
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
        BackStackRecord transaction = new BackStackRecord(manager);
        transaction.b(R.id.editor_sticker_fragment_layout, fragment);
        transaction.f();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, bottomContainer.getHeight() * 1.0F);
        // One millisecond per pixel of panel height.
        animator.setDuration(bottomContainer.getHeight());
        animator.addUpdateListener(new PanelSlideListener(this));
        animator.start();
        // Undo, redo and apply stay hidden while the sticker panel is open.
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

    @Override
    public void onCancel() {}

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}

    @Override
    public void onLoadStart() {}

    public class SettingsLoadTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... strings) {
            // All fields are written on the background thread and read later in onPostExecute on
            // the main thread. With no preferences, every default stays as it was.
            if (preferences != null) {
                savePath = preferences.getString("save_path", savePath);
                if (editMode == EditorCallback.CropMode.Splicing) {
                    saveImageSize = preferences.getInt("save_image_size", 1080);
                } else if (editMode == EditorCallback.CropMode.Single) {
                    // Single mode needs at least one URI. This get sits outside the try, so an
                    // empty list throws here.
                    Uri firstUri = imageUris.get(0);
                    try {
                        imagePath = DimensionUtils.getRealPath(PhotoEditorActivity.this, firstUri);
                        // gain latest wid and hgt
                        ExifInterface exifInterface;
                        // Reads Exif from a content stream when no save path is set and the SDK is
                        // above N. Otherwise it reads from the resolved file path.
                        if (TextUtils.isEmpty(savePath) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                            exifInterface = new ExifInterface(PhotoEditorActivity.this.getContentResolver().openInputStream(firstUri));
                        } else {
                            exifInterface = new ExifInterface(imagePath);
                        }
                        // A missing tag makes Integer.valueOf throw, and the catch below swallows
                        // it. If the width parses but the height fails, the width keeps its value
                        // and the height stays 0.
                        imageWidth = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                        imageHeight = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any zero dimension falls back to a square of the shorter display side. For
                    // example, 1080x2340 gives 1080x1080.
                    if (imageWidth == 0 || imageHeight == 0) {
                        imageWidth = imageHeight = Math.min(displayWidth, displayHeight);
                    }

                    ActivityManager activityManager = (ActivityManager) PhotoEditorActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    // availMem is in bytes, so this is whole megabytes. The 200 thresholds below
                    // compare against this value.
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
                            // For images of 2560 or more, the target has a floor per level. With
                            // displayWidth 1080: level 2 gives max(2560, 2160) = 2560, level 1
                            // gives max(1920, 1620) = 1920, and any other level gives 1620.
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
                                // Between 1920 and 2559: level 2 keeps the image's own size, level
                                // 1 caps at 1920, and other levels use 1.5 times displayWidth.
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
                    // Level 0 devices share the general "save_image_size" key with a 1080 default.
                    // Other levels use a separate single-image key that defaults to 1920.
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
            statusBarHeight = DimensionUtils.getStatusBarHeight(PhotoEditorActivity.this);

            // Load background data
            if (!preferences.getBoolean("prefs_background_loaded_key", false)) {
                BackgroundLoader loader = new BackgroundLoader(PhotoEditorActivity.this, PhotoEditorActivity.this);
                // The started flag keeps one loader from being run on two threads.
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
            // Leaves room for the status bar plus three action-bar heights. For example, 2340 - 63
            // - 3*168 = 1773.
            view.setScreenHeight(metrics.heightPixels - statusBarHeight - toolbarHeight * 3);
            if (editMode == EditorCallback.CropMode.Collage) {
                ensureZoomTool();
                toolbar.setTitle(R.string.fenvaro_collage);
                gestureLayout.setCanOperate(false);
                scrollView.setCanScroll(false);
                matchParentLayout(gestureLayout);
                matchParentLayout(scrollView);
            } else if (editMode == EditorCallback.CropMode.Free) {
                //Initialize the first floatingBox.
                if (bitmapSource != null && editorModel != null && activeSelection == null) {
                    activeSelection = new FreeBackgroundLayer(PhotoEditorActivity.this, bitmapSource);
                    activeSelection.setShowColor(true);
                    activeSelection.setColor(Color.WHITE);
                    // Only the first URI seeds the free layout's path.
                    if (imageUris != null && imageUris.get(0) != null) {
                        activeSelection.setPath(imageUris.get(0).toString());
                    }
                    editorModel.addItem(activeSelection);
                    editorModel.selectItem(1);
                }
                toolbar.setTitle(R.string.editor_free_collage);
                scrollView.setCanScroll(false);
                gestureLayout.setCanOperate(false);
                matchParentLayout(gestureLayout);
                matchParentLayout(scrollView);
            } else if (editMode == EditorCallback.CropMode.Single) {
                ensureZoomTool();
                toolbar.setTitle(R.string.fenvaro_whichEdit);
                toolbar.setClickable(false);
                previewImage.setVisibility(View.GONE);
                matchParentLayout(gestureLayout);
                matchParentLayout(scrollView);
                gestureLayout.setCanOperate(true);
                scrollView.setCanScroll(false);
            } else if (editMode == EditorCallback.CropMode.Poster) {
                // Poster and Splicing use a fixed canvas. The other modes leave this false.
                fixedCanvasMode = true;
                gestureLayout.setCanOperate(false);
                toolbar.setTitle(R.string.editor_poster);
                // With a single image there is nothing to pick, so the preview is hidden and the
                // title no longer reacts to taps.
                if (imageUris != null && imageUris.size() == 1) {
                    previewImage.setVisibility(View.GONE);
                    toolbar.setClickable(false);
                }
                scrollView.setCanScroll(false);
                matchParentLayout(scrollView);
                matchParentLayout(gestureLayout);
            } else if (editMode == EditorCallback.CropMode.Splicing) {
                fixedCanvasMode = true;
                gestureLayout.setCanOperate(false);
                // Created once, the same way as the free-mode layer above.
                if (bitmapSource != null && editorModel != null && effectPanel == null) {
                    effectPanel = new SplicingLayer(PhotoEditorActivity.this, bitmapSource);
                    effectPanel.continueInputImage = true;
                    effectPanel.screenShotScale = false;
                    // -1 is opaque white as an ARGB int.
                    effectPanel.color = -1;
                    effectPanel.updateBackground();
                    if (imageUris != null) {
                        // The strip is sized for every picked image.
                        effectPanel.imageCount = imageUris.size();
                    }
                    editorModel.addItem(effectPanel);
                    editorModel.selectItem(1);
                }

                toolbar.setTitle(R.string.intl_function_name_filmstrip);
                matchParentLayout(scrollView);
                // The editor view is pinned top-centre at full size, so the strip grows downward
                // inside the scroll view.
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

            // Pushes the whole layout below the status bar.
            if (applyTopMargin) {
                View root = rootLayout;
                int topMargin = DimensionUtils.getStatusBarHeight(PhotoEditorActivity.this);
                ViewGroup.MarginLayoutParams marginParams = (ConstraintLayout.LayoutParams) root.getLayoutParams();
                marginParams.topMargin = topMargin;
                root.setLayoutParams(marginParams);
            }
        }
    }

}

package com.fenvaro.lib.photos.editor;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.CropRatio;
import com.fenvaro.photos.imageprocs.ImageSaveHelper;

import collage.CollageViewModel;
import collage.FreeConsumer;
import collage.FreeLoader;
import collage.PosterConsumer;
import collage.PosterLoader;
import collage.SplicingConsumer;
import collage.SplicingLoader;
import editor.CollageSelectObserver;
import editor.CropEditorView;
import editor.FreeCollageObserver;
import editor.PosterSelectObserver;
import editor.ProjectSerializer;
import editor.SaveConfig;
import editor.SplicingSelectObserver;
import app.editor.sticker.DualExposureElement;
import element.TextElement;
import filter.FilterItem;
import host.AdjustCallback;
import app.editor.adapter.BackgroundCallback;
import app.editor.EditorCallback;
import app.editor.EditorHost;
import host.EditorListener;
import host.ExposureCallback;
import app.editor.ImageSelectListener;
import host.LayerCallback;
import host.SaveProgressListener;
import host.StickerCallback;
import host.ToolCallback;
import image.OnImageReadyListener;
import app.editor.layer.CollageLayer;
import app.editor.layer.CutoutLayer;
import app.editor.layer.CutoutTool;
import app.editor.layer.DualExposureLayer;
import layer.OverlayLayer;
import app.editor.layer.PosterLayer;
import app.editor.layer.SingleImageView;
import layer.TemplateLayer;
import media.ImagePickerHost;
import media.MediaPicker;
import panel.BackgroundFragment;
import app.editor.ui2.BorderFragment;
import app.editor.ui2.EditorOperateFragment;
import panel.FilterFragment;
import app.editor.ui2.LayoutsFragment;
import app.editor.ui2.RatioFragment;
import app.editor.ui2.SaveFragment;
import panel.ShapeFragment;
import panel.StickerFragment;
import panel.TextFragment;
import render.BaseEditorView;
import render.EditorItem;
import render.ImageRequestHolder;
import render.SaveRequest;
import style.LayoutStyle;
import task.RenderRequest;
import template.ImageLoadRequest;
import template.PosterTemplate;
import util.ImageSizeUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, MediaPicker.Listener, ImagePickerHost, View.OnClickListener,
        View.OnLayoutChangeListener, EditorListener, ImageSelectListener, EditorHost, OnImageReadyListener {

    public static final int DEFAULT_VALUE;

    public String albumName;
    public String downloadTipContent;
    public CutoutTool activeEditor;
    public String savePath;
    public String jumpAppTipTitle;
    public String jumpAppTipContent;
    public FragmentManager fragmentManager;
    public EditorView editorView;
    public TextElement textElement;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public FrameLayout editorContainer;
    public LayoutStyle layoutStyle;
    public FrameLayout saveContainer;
    public CropEditorView bitmapSource;
    public ProjectSerializer projectSerializer;
    public PosterLayer maskTool;
    public String pendingFilter;
    public ImageRequestHolder editorModel;
    public TemplateLayer brushTool;
    public ImageButton undoButton;
    public OverlayLayer overlayLayer;
    public int sizeLimit;
    public ImageButton redoButton;
    public CollageLayer activeOverlay;
    public int sourceImageSize;
    public CurveView curveView;
    public SingleImageView cropTool;
    public String imagePath;
    public CropControllerView cropView;
    public ImageView compareIcon;
    public SaveProgressListener saveListener;
    public SaveFragment saveFragment;
    public ImageView indicatorImageView;
    public TextFragment textFragment;
    public StickerFragment stickerFragment;
    public InputMethodManager inputMethodManager;
    public LayoutsFragment layoutsFragment;
    public boolean keyboardShown;
    public RatioFragment ratioFragment;
    public boolean adsHidden;
    public BorderFragment borderFragment;
    public FilterFragment filterFragment;
    public EditorOperateFragment activeDialog;
    public int displayWidth;
    public ArrayList<Uri> imageUris;
    public FrameLayout adContainer;
    public BackgroundFragment backgroundFragment;
    public FrameLayout bannerAdContainer;
    public ShapeFragment shapeFragment;
    public Fragment currentFragment;
    public boolean isBusy = false;
    public EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    public String defaultName = "photoEditor";
    public int selectedIndex = -1;
    public boolean colorFilterEnabled = false;
    public boolean cropEnabled = false;
    public boolean isCropped = false;
    public boolean applyTopMargin = false;
    public long lastTouchTime = -1L;
    public boolean fullscreenMode = false;
    public boolean hasPendingSave = false;
    public boolean isLoading = false;
    public boolean autoOrient = false;
    /**
     * This must be one of the sizes handled in applyRatioSize to select a matching preset. The
     * splicing branch of saveImage can lower it to 1080 or 720.
     */
    public int saveImageSize = 1920;
    // The output format of the image when saving
    public String outputFormat = "JPEG";
    // The compression quality of the image when saving
    public int saveImageQuality = 100;
    public int exportBitmapCount = 0;
    public boolean isSaving = false;
    public boolean exportStarted = false;
    public boolean replaceOriginal = false;
    public boolean useOriginalSize = false;
    public int deviceLevel = 3;
    public int imageWidth = 0;
    public int imageHeight = 0;
    public boolean showSaveProgress = true;
    /**
     * loadImages resets this for single-image editing, from the source's mime type. In the other
     * modes it stays true and only affects the layer set up in ensureZoomTool.
     */
    public boolean saveAsPng = true;
    public PosterLayer.SelectionListener fontListener = new PosterLayer.SelectionListener() {};
    public TemplateLayer.EditCallback shapeListener2 = new TemplateLayer.EditCallback() {};
    public StickerCallback stickerCallback = new StickerCallback() {};
    public ExposureCallback filterListener2 = new ExposureCallback() {

        public void onEnabledChanged(boolean enabled) {
            BaseEditorView view = bitmapSource;
            // A redraw is requested only when enabling, not when disabling.
            if (view != null && enabled) {
                view.needsRedraw = true;
            }
            EditorItem item = editorModel.current;
            if (item instanceof DualExposureLayer) {
                DualExposureLayer exposure = (DualExposureLayer) item;
                // Enabling puts the layer into dual mode, and re-setting its current element
                // pushes the update through. The alpha and blend handlers below switch dual mode
                // off instead.
                exposure.setDualMode(true);
                if (exposure.element != null) {
                    DualExposureElement element = exposure.element;
                    exposure.setElement(element);
                    exposure.forwardUpdate();
                }
            }
        }

        public void onAlphaChanged(int alpha) {
            EditorItem item = editorModel.current;
            if (item instanceof DualExposureLayer) {
                DualExposureLayer exposure = (DualExposureLayer) item;
                exposure.setDualMode(false);
                if (exposure.element != null) {
                    // Touch on the element is turned off while its alpha is adjusted. paintAlpha
                    // is kept in step with the paint's own alpha.
                    exposure.element.touchEnabled = false;
                    exposure.element.paintAlpha = alpha;
                    exposure.element.paint.setAlpha(alpha);
                    exposure.element.refresh();
                }
            }
        }

        public void onBlendChanged(FilterItem item, com.fenvaro.photos.imagefilters.ImageFilter.Type type) {
            EditorItem current = editorModel.current;
            if (current instanceof DualExposureLayer) {
                DualExposureLayer exposure = (DualExposureLayer) current;
                exposure.setDualMode(false);
                if (exposure.element != null) {
                    exposure.element.touchEnabled = false;
                    // blendIndex must be a valid index into blendModes, or the lookup throws.
                    exposure.element.blendModeIndex = item.blendIndex;
                    Xfermode xfermode = exposure.element.blendModes[item.blendIndex];
                    exposure.element.paint.setXfermode(xfermode);
                    exposure.element.refresh();
                }
            }
        }
    };
    public DualExposureLayer.Marker brushListener = new DualExposureLayer.Marker() {};
    public CutoutLayer.Marker shapeListener = new CutoutLayer.Marker() {};
    public LayerCallback layerCallback = new LayerCallback() {};
    public BackgroundCallback backgroundCallback = new BackgroundCallback() {};
    public AdjustCallback adjustCallback = new AdjustCallback() {};
    public SaveCallback saveCallback = new SaveCallback(null);

    static {
        DEFAULT_VALUE = 0;
    }

    public static void loadImages(PhotoEditorActivity ctx) {
        if (ctx.imageUris != null) {
            // Poster and splicing load however many images there are. Collage and free need more
            // than one, and exactly one image always takes the single-image path. An empty list
            // loads nothing and leaves the progress bar showing.
            if (ctx.editMode == EditorCallback.CropMode.Poster) {
                CollageViewModel model = new ViewModelProvider(ctx).get(CollageViewModel.class);
                int size = ctx.imageUris.size();
                MutableLiveData liveData = new MutableLiveData<>();
                PosterLoader loader = new PosterLoader(model, size);
                eh.e_2 source = new mh.b_2<>(loader).e(rh.a_2.b);
                Executor executor = k.a_2.d;
                source.a(new oh.c_2(executor)).b(new PosterConsumer(model, liveData));
                liveData.observe(ctx, new PosterSelectObserver(ctx));
            } else if (ctx.editMode == EditorCallback.CropMode.Splicing) {
                CollageViewModel model = new ViewModelProvider(ctx).get(CollageViewModel.class);
                int size = ctx.imageUris.size();
                MutableLiveData liveData = new MutableLiveData<>();
                SplicingLoader loader = new SplicingLoader(model, size);
                eh.e_2 source = new mh.b_2<>(loader).e(rh.a_2.b);
                Executor executor = k.a_2.d;
                source.a(new oh.c_2(executor)).b(new SplicingConsumer(model, liveData));
                liveData.observe(ctx, new SplicingSelectObserver(ctx));
            } else {
                if (ctx.imageUris.size() == 1) {
                    Uri uri = ctx.imageUris.get(0);
                    // Only the bounds are decoded, so the mime type is read without allocating
                    // pixels. A PNG source keeps saveAsPng true so transparency can survive. A
                    // failed decode leaves the mime type null and falls through to jpeg.
                    if (!TextUtils.isEmpty(ctx.imagePath)) {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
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

                    // A deviceLevel of zero or below uses a fixed 3000 × 3000 cap; higher levels
                    // use the editor's own maximum.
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
                    ctx.editorModel.addLayer(tool);
                    // The crop controller reports its parameter changes straight to the
                    // single-image layer.
                    if (ctx.cropView != null) {
                        ctx.cropView.setOnCropParamsChangeListener(ctx.cropTool);
                    }
                    // The pending item is shown only after the layer is in the model.
                    if (ctx.pendingFilter != null) {
                        ctx.showStickerGroup(ctx.pendingFilter);
                    }
                    ctx.progressBar.setVisibility(View.GONE);

                } else if (ctx.imageUris.size() > 1) {
                    if (ctx.editMode == EditorCallback.CropMode.Collage) {
                        new ViewModelProvider(ctx).get(CollageViewModel.class).load(ctx.imageUris.size())
                                .observe(ctx, new CollageSelectObserver(ctx));
                    } else if (ctx.editMode == EditorCallback.CropMode.Free) {
                        CollageViewModel model = new ViewModelProvider(ctx).get(CollageViewModel.class);
                        int size = ctx.imageUris.size();
                        MutableLiveData liveData = new MutableLiveData<>();
                        FreeLoader loader = new FreeLoader(model, size);
                        eh.e_2 source = new mh.b_2<>(loader).e(rh.a_2.b);
                        Executor executor = k.a_2.d;
                        source.a(new oh.c_2(executor)).b(new FreeConsumer(model, liveData));
                        liveData.observe(ctx, new FreeCollageObserver(ctx));
                    }
                }
            }
        }

    }

    public static void startMaskTool(PhotoEditorActivity ctx, String uri, int padding, int w,
                                     PosterTemplate layout) {
        RenderRequest request;
        // An existing poster layer is reused and re-bound; only a newly created one gets the
        // listener and is added to the model. Repeat calls therefore never stack extra layers.
        if (ctx.maskTool != null) {
            PosterLayer layer = ctx.maskTool;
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
            PosterLayer layer = ctx.maskTool = new PosterLayer(ctx, ctx.bitmapSource);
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
            ctx.editorModel.addLayer(layer);
        }
        ctx.setOutputListener(request);
    }

    public static void startTextTool(PhotoEditorActivity ctx, String uri, int padding, int w,
                                     LayoutStyle layout) {
        ImageLoadRequest request;
        // This follows the same reuse rule as startMaskTool: the model gains the template layer
        // only once.
        if (ctx.brushTool != null) {
            TemplateLayer tool = ctx.brushTool;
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
            TemplateLayer tool = ctx.brushTool = new TemplateLayer(ctx, ctx.bitmapSource);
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
            ctx.editorModel.addLayer(ctx.brushTool);
        }
        ctx.setOutputListener(request);
    }

    public static void updateToolbarVisibility(PhotoEditorActivity activity, Fragment fragment) {
        // Undo and redo stay hidden while any panel fragment is open, and come back only through
        // updateNavButtons.
        if (fragment != null) {
            activity.redoButton.setVisibility(View.GONE);
            activity.undoButton.setVisibility(View.GONE);
        } else {
            activity.updateNavButtons();
        }
    }

    public static void saveImage(PhotoEditorActivity activity, boolean showProgress) {
        activity.showSaveProgress = showProgress;
        boolean singleMode = true;
        activity.isSaving = true;
        // The progress panel is added before any sizing work. Without a fragment manager the
        // container is still made visible, but no fragment is added.
        if (showProgress) {
            activity.saveContainer.setVisibility(View.VISIBLE);
            SaveFragment fragment = new SaveFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("save_type", 0);
            fragment.setArguments(bundle);
            activity.saveFragment = fragment;
            activity.saveListener = fragment;
            FragmentManager manager = activity.fragmentManager;
            if (manager != null) {
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
                transaction.b(videoeditor.trimmer.videoeffects.glitch.R.id.editor_save_content, activity.saveFragment);
                transaction.f();
            }
        }
        ImageSaveHelper helper = new ImageSaveHelper(activity.savePath);
        EditorCallback.CropMode mode = activity.editMode;
        EditorCallback.CropMode single = EditorCallback.CropMode.Single;
        // Every mode except Single gets a preset picked from saveImageSize first. The poster and
        // splicing branches below only call setPhotoSize on that preset.
        if (mode != single) {
            activity.applyRatioSize(helper, CropRatio.OneToOne);
        }
        // isSingle is true only in Single mode.
        helper.isSingle = activity.editMode != single ? false : singleMode;
        EditorView view = activity.editorView;
        if (view != null && view.getRatio() == null && activity.activeEditor != null && activity.activeOverlay != null) {
            m0.b_2 size = ImageSaveHelper.SizePreset.P1920.convert(CropRatio.OneToOne);
            // The larger of the two ratios is used so the output covers the target in both
            // directions. Example: if convert yields 1920 × 1920 and the editor is 960 × 720, the
            // scale is max(2.0, 2.67) = 2.67.
            float scale = Math.max(((Integer) size.a).intValue() * 1.0F / activity.editorView.getEditorWidth(),
                    ((Integer) size.b).intValue() * 1.0F / activity.editorView.getEditorHeight());
            activity.activeEditor.outputScale = scale;
        }
        EditorView view1 = activity.editorView;
        // This runs after the block above, so when cropTool is set its scale replaces the
        // preset-based one. Example: a 4000 px source in a 1000 × 800 editor gives a scale of 4.0.
        if (view1 != null && view1.getRatio() == null && activity.activeEditor != null && activity.cropTool != null) {
            float longSide = Math.max(activity.editorView.getEditorWidth(), activity.editorView.getEditorHeight());
            activity.activeEditor.outputScale = activity.sourceImageSize / longSide;
        }
        // Any IOException skips the rest of the save without notice. isSaving and the progress
        // panel have already been set by then.
        try {
            helper.quality = activity.saveImageQuality;
            // PNG is forced only in Single mode; every other mode saves in outputFormat, whatever
            // saveAsPng says.
            if (activity.saveAsPng && activity.editMode == single) {
                helper.format = helper.parseFormat("PNG");
            } else {
                helper.format = helper.parseFormat(activity.outputFormat);
            }
            if (activity.editMode == single) {
                ArrayList<Uri> uris = activity.imageUris;
                // An empty list throws here, because get(0) runs before the null check on the
                // element.
                if (uris != null && uris.get(0) != null) {
                    helper.sourceUri = activity.imageUris.get(0);
                    helper.replaceOriginal = activity.replaceOriginal;
                    helper.showProgress = showProgress;
                }
            }
            EditorView currentView = activity.editorView;
            if (currentView != null) {
                CropRatio ratio = currentView.getRatio();
                EditorCallback.CropMode currentMode = activity.editMode;
                if (currentMode == EditorCallback.CropMode.Free) {
                    activity.applyRatioSize(helper, CropRatio.TwoToThree);
                } else if (currentMode != EditorCallback.CropMode.Poster && currentMode != EditorCallback.CropMode.Splicing) {
                    if (currentMode == single) {
                        float aspect = activity.editorView.getEditorWidth() * 1.0F / activity.editorView.getEditorHeight();
                        int width = ImageSizeUtils.getSaveSize(activity.imageWidth, activity.imageHeight, activity.deviceLevel,
                                activity.useOriginalSize, showProgress, activity.sizeLimit);
                        int height;
                        // getSaveSize yields the long side. Landscape keeps it as the width;
                        // portrait keeps it as the height and shrinks the width. Example: 2000 at
                        // aspect 0.75 gives 1500 × 2000, and at aspect 1.5 gives 2000 × 1333.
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
                    float aspect = activity.editorView.getEditorWidth() * 1.0F / activity.editorView.getEditorHeight();
                    // For poster and splicing, saveImageSize is the short side. Example: 1920 at
                    // aspect 1.5 gives 2880 × 1920, and at aspect 0.5 gives 1920 × 3840.
                    if (aspect >= 1.0F) {
                        int size = activity.saveImageSize;
                        helper.sizePreset.setPhotoSize((int) (size * aspect), size);
                    } else {
                        if (activity.editMode == EditorCallback.CropMode.Splicing) {
                            // A tall splicing image that exceeds the editor's pixel limit is saved smaller
                            float maxPixels = activity.editorView.getMaxWidth() * activity.editorView.getMaxHeight();
                            int size = activity.saveImageSize;
                            if (size * size / aspect > maxPixels) {
                                // Both bounds are squared widths: 1166400 is 1080 × 1080. The size
                                // drops to 1080 only when it was above 1080 and a 1080-wide image
                                // at this aspect fits in maxPixels; otherwise it drops to 720,
                                // which is not checked again. Example: aspect 0.5, size 1920 and
                                // maxPixels 4,000,000 give 7,372,800 > 4,000,000; 1166400 / 0.5 =
                                // 2,332,800 fits, so the size becomes 1080 and the output 1080 ×
                                // 2160. The new size stays on the activity for later saves.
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
            // travels inside the SaveRequest.
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            CropEditorView source = activity.bitmapSource;
            if (source != null) {
                ((ProjectSerializer) source).serialize(jsonWriter);
            }
            jsonWriter.close();
            String json = stringWriter.toString();
            stringWriter.close();
            Log.d("PhotoEditorActivity", "Save : " + json);
            activity.projectSerializer = new ProjectSerializer(activity.getApplication(), activity);
            SaveConfig config = new SaveConfig(helper);
            int maxWidth = activity.editorView.getMaxWidth();
            int maxHeight = activity.editorView.getMaxHeight();
            config.maxWidth = maxWidth;
            config.maxHeight = maxHeight;
            ProjectSerializer serializer = (ProjectSerializer) (config.serializer = activity.projectSerializer);
            RenderRequest request = new SaveRequest(json, serializer, config, helper);
            // saveCallback gets both the progress reports and the result of the request.
            request.setProgressListener(activity.saveCallback);
            request.target = activity.saveCallback;
            activity.setOutputListener(request);
        } catch (IOException e) {
        }
    }

    public static void removeAllPanels(PhotoEditorActivity activity) {
        activity.removeFragment(activity.currentFragment);
        activity.removeFragment(activity.ratioFragment);
        activity.removeFragment(activity.borderFragment);
        activity.removeFragment(activity.layoutsFragment);
        activity.removeFragment(activity.backgroundFragment);
        activity.removeFragment(activity.shapeFragment);
        // The references are cleared even when removeFragment skipped the removal because a dialog
        // was open.
        activity.currentFragment = null;
        activity.ratioFragment = null;
        activity.borderFragment = null;
        activity.layoutsFragment = null;
        activity.backgroundFragment = null;
        activity.shapeFragment = null;
    }

    @Override
    public ToolCallback getToolCallback() {
        return toolCallback;
    }

    @Override
    public StickerCallback getStickerCallback() {
        return stickerCallback;
    }

    public final void removeFragment(Fragment fragment) {
        // Nothing is removed while an operate dialog is open or before the fragment manager
        // exists.
        if (fragment != null && fragmentManager != null && activeDialog == null) {
            androidx.fragment.app.a_2 tr = new androidx.fragment.app.a_2(fragmentManager);
            tr.k(fragment);
            tr.f();
        }
    }

    @Override
    public EditorCallback.CropMode getCropMode() {
        return editMode;
    }

    public final void ensureZoomTool() {
        if (bitmapSource != null) {
            if (editorModel != null) {
                // The layer is created at most once. When saving as PNG its background colour is
                // hidden and it is transparent; otherwise it shows a white fill.
                if (activeEditor == null) {
                    activeEditor = new CutoutTool(this, bitmapSource);
                    if (saveAsPng) {
                        activeEditor.showColor = false;
                        activeEditor.setColor(Color.WHITE);
                        activeEditor.setTransparent(saveAsPng);
                    } else {
                        activeEditor.setTransparent(false);
                        activeEditor.showColor = true;
                        activeEditor.setColor(Color.WHITE);
                    }
                    editorModel.addLayer(activeEditor);
                    // The new layer is added to the model and then index 0 is selected.
                    editorModel.selectLayer(0);
                }
            }
        }
    }

    @Override
    public AdjustCallback getAdjustCallback() {
        return adjustCallback;
    }

    @Override
    public BackgroundCallback getBackgroundCallback() {
        return backgroundCallback;
    }

    public final void applyRatioSize(ImageSaveHelper helper, CropRatio ratio) {
        // Only these sizes map to a preset. Any other value keeps the helper's current preset but
        // still sets its photo size from saveImageSize.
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
        // The square size is set first and is then replaced by the pair that convert returns for
        // the requested ratio.
        helper.sizePreset.setPhotoSize(size, size);

        m0.b_2 pair = helper.sizePreset.convert(ratio);
        helper.sizePreset.setPhotoSize((Integer) pair.a, (Integer) pair.b);
    }
}

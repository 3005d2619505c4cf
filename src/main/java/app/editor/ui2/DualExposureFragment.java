/*
 * Runs the photo editor's dual exposure panel, where a second image is blended over the photo. The
 * user picks the image, chooses one of seven blend modes from a horizontal list of previews, sets
 * a strength and can erase, redraw or reset the blend's mask. A picked image comes back through
 * onActivityResult, which adds it to the editor as a new selected layer and restarts
 * ThumbnailLoadTask. That task loads a rounded square thumbnail off the main thread and composites
 * it over the source bitmap once per mode, and onPostExecute hands the items to the adapter and
 * the editor. Strength and mode changes go to the shared AdjustState straight away. OK copies the
 * selected element's geometry into the filter parameters, queues a DualExposureFilter and closes
 * the panel one second later through DualExposureHandler; Cancel, or a detach without OK or
 * Cancel, passes the host's filter data items back to setEffectList.
 */
package app.editor.ui2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imagefilters.DualExposureFilter;
import com.fenvaro.photos.imagefilters.CropFilter;

import app.editor.EditorCallback;
import app.editor.AdjustState;
import app.editor.FilterData;
import app.action.ActionHandler;
import app.action.ActivityLauncher;
import app.action.ActionProvider;
import app.editor.adapter.FilterAdapter;
import l8.Adjustment;
import app.editor.base.EditorItem;
import i8.FilterResult;
import editor.CropEditorView;
import editor.sticker.StickerImageLoader;
import editor.sticker.EditorSticker;
import app.editor.layer.SingleImageView;
import app.editor.layer.DualExposureLayer;
import app.editor.model.FilterItem;
import app.editor.sticker.DualExposureElement;
import app.media.TrimItem;
import app.util.AndroidUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 双重曝光
 */
public class DualExposureFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, FilterAdapter.SelectionListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The activity, when it implements EditorCallback; set in onCreate and null otherwise, so
     * every use is null-checked.
     */
    public EditorCallback host;
    public FilterAdapter filterAdapter;
    public AppCompatImageView dualExposureTab;
    public AppCompatImageView adjustTab;
    public androidx.appcompat.widget.AppCompatImageButton okButton;
    public AppCompatImageButton cancelButton;
    public RecyclerView filterList;

    public com.bumptech.glide.RequestBuilder<Bitmap> thumbRequest;
    public com.bumptech.glide.request.RequestOptions thumbOptions;

    /**
     * Live adjustment state from the host. It receives strength and blend-mode changes, and
     * onDetach clears it.
     */
    public AdjustState editorCallback;
    public List<FilterItem> filterItems = new ArrayList<>();
    /**
     * Parameters for the final filter. The strength's alpha and the picked path go in as they
     * change, and OK fills in the mask geometry before a new Params is built from them.
     */
    public DualExposureFilter.Params filterParams;
    /**
     * Index into filterItems of the chosen blend mode, 0 to 6. ThumbnailLoadTask reads it to pick
     * selectedItem, so it must stay below modeNames.length.
     */
    public int selectedIndex = 0;
    public FilterItem selectedItem;
    /**
     * Thumbnail of the picked image, written by the background task. It is also used as the
     * replace button's background.
     */
    public Bitmap resultBitmap;
    /**
     * Photo that every preview is composited onto. When it is null the previews get no result
     * bitmap, and onActivityResult starts no reload.
     */
    public Bitmap sourceBitmap;
    public String imagePath;
    /**
     * Thumbnail edge length and the corner radius for the rounded-corner transform, both read from
     * dimension resources in onCreate.
     */
    public int exposureSize, blurRadius;
    public String[] modeNames;
    /**
     * Set by OK or Cancel so that onDetach does not run the cancel path a second time.
     */
    public boolean confirmed = false;
    /**
     * Blend strength as an alpha from 0 to 255. The starting 204 is 80% of 255, which matches the
     * seek bar's starting progress of 80.
     */
    public int strength = 204;
    public AppCompatSeekBar strengthSeekBar;
    public AppCompatTextView strengthText;
    /**
     * One Xfermode per blend mode, in the same order as modeNames. The null at index 0 draws the
     * overlay with plain source-over.
     */
    public android.graphics.Xfermode[] blendModes;
    /**
     * Shared paint for compositing the previews. Its alpha of 230 out of 255 lets some of the
     * photo show through every preview.
     */
    public Paint paint;
    /**
     * Delivers the delayed close message after OK. It is created in onViewCreated and cleared in
     * onDestroy.
     */
    public DualExposureHandler handler;
    /** The thumbnail reload that runs, if any: onDestroy cancels it. */
    public ThumbnailLoadTask loadTask;
    public RadioGroup modeGroup;
    public AppCompatRadioButton eraserRadio;
    public AppCompatRadioButton drawRadio;
    public AppCompatRadioButton resetRadio;
    public AppCompatImageView replaceImage;
    public AppCompatTextView replaceTitle;
    public View cover;
    public ProgressBar progressBar;
    public LottieAnimationView lottieView;
    public AppCompatTextView tipText;
    public View replaceCover;
    public LinearLayout adjustPanel;
    /**
     * Brush mode passed to the selected element: 1 erases the mask and 2 draws it back.
     */
    public int brushMode = 1;
    public ConstraintLayout mainLayout;
    public AppCompatTextView strengthLabel;
    public AppCompatTextView titleText;

    /**
     * Theme chosen by the host. WHITE switches the four colours below to white-mode resources, and
     * any non-DEFAULT theme recolours the views.
     */
    public EditorCallback.BackgroundColor themeMode;
    public int primaryColor;
    public int backgroundColor;
    public int thumbColor, trackColor;

    public DualExposureFragment() {
        filterParams = new DualExposureFilter.Params();
        themeMode = EditorCallback.BackgroundColor.DEFAULT;
        primaryColor = Color.BLACK;
        backgroundColor = Color.WHITE;
        thumbColor = Color.BLACK;
        trackColor = Color.BLACK;
        // The seven entries line up with the seven mode names built in onCreate, because
        // doInBackground indexes both arrays with the same i.
        blendModes = new android.graphics.Xfermode[]{
                null,
                new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SCREEN),
                new android.graphics.PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
                new android.graphics.PorterDuffXfermode(PorterDuff.Mode.DARKEN),
                new android.graphics.PorterDuffXfermode(PorterDuff.Mode.OVERLAY),
                new android.graphics.PorterDuffXfermode(PorterDuff.Mode.ADD),
                new android.graphics.PorterDuffXfermode(PorterDuff.Mode.MULTIPLY)
        };
    }

    /**
     * Builds one preview item per blend mode off the main thread. It uses the fields imagePath,
     * sourceBitmap, resultBitmap, paint and selectedIndex, so those must be set before execute().
     */
    public class ThumbnailLoadTask extends AsyncTask<String, Void, List<FilterItem>> {

        @Override
        public List<FilterItem> doInBackground(String... strings) {
            // The items are built into a list of their own: the panel's list is read on the main
            // thread until onPostExecute hands the new one over.
            List<FilterItem> filterItems = new ArrayList<>();
            // With no picked image the Glide load is skipped, and the items carry only the source
            // bitmap.
            if (imagePath != null) {
                // submit() returns a future. get() blocks this worker thread until Glide has
                // center-cropped, rounded and scaled the image to exposureSize square.
                com.bumptech.glide.request.FutureTarget<Bitmap> future = thumbRequest.load(imagePath).apply(thumbOptions).submit();
                try {
                    // On a failed load the exception is printed and resultBitmap keeps whatever it
                    // held before.
                    resultBitmap = future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each item carries its label, its Xfermode and its index, so a tap on position i
            // selects blend mode i.
            for (int i = 0; i < modeNames.length; i++) {
                FilterItem item = new FilterItem();
                item.sourceBitmap = sourceBitmap;
                if (resultBitmap != null) {
                    item.overlayBitmap = resultBitmap;
                }
                item.label = modeNames[i];
                item.xfermode = blendModes[i];
                item.blendIndex = i;
                filterItems.add(item);
            }
            // selectedIndex must lie within the seven items here, or get() throws on the worker
            // thread.
            selectedItem = filterItems.get(selectedIndex);
            if (resultBitmap != null) {
                // Previews are composited only when an overlay exists; otherwise item.resultBitmap
                // stays unset.
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    Bitmap source = item.sourceBitmap;
                    if (source != null) {
                        android.graphics.RectF targetRect = new android.graphics.RectF(0, 0, source.getWidth(), source.getHeight());
                        // If the mutable copy fails with OutOfMemoryError, resultBmp stays the
                        // source bitmap itself.
                        Bitmap resultBmp = source;
                        try {
                            resultBmp = source.copy(source.getConfig(), true);
                        } catch (OutOfMemoryError ignored) {
                        }
                        Bitmap overlay = item.overlayBitmap;
                        if (overlay != null) {
                            // The overlay is stretched to the full source rect. For example, a
                            // 200-by-200 thumbnail over a 1080-by-720 photo is drawn at 1080 by
                            // 720 with that item's Xfermode.
                            Canvas canvas = new Canvas(resultBmp);
                            // The shared paint's transfer mode is changed for every item, so only
                            // this task may draw with it while it runs.
                            paint.setXfermode(item.xfermode);
                            canvas.drawBitmap(overlay, null, targetRect, paint);
                        }
                        item.resultBitmap = resultBmp;
                    }
                }
            }
            // The list goes back to onPostExecute on the main thread.
            return filterItems;
        }

        @Override
        public void onPostExecute(List<FilterItem> filterItems) {
            super.onPostExecute(filterItems);
            // From here the fragment's list is the new one, so later onItemSelected calls index
            // into it.
            DualExposureFragment.this.filterItems = filterItems;
            // selectedItem is taken with the current selectedIndex before the index is set back to
            // 0 below.
            selectedItem = filterItems.get(selectedIndex);
            if (filterAdapter != null) {
                if (filterItems != null) {
                    // The adapter keeps its own list object, so its contents are replaced in place
                    // rather than the reference swapped.
                    filterAdapter.items.clear();
                    filterAdapter.items.addAll(filterItems);
                }
                filterAdapter.notifyDataSetChanged();
                // The list returns to the first mode and scrolls to its start.
                selectedIndex = 0;
                filterList.smoothScrollToPosition(0);
            }
            // Hides the spinner that onActivityResult showed while the reload ran.
            progressBar.setVisibility(View.GONE);
            // The replace button shows the picked thumbnail as its background.
            if (resultBitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), resultBitmap);
                replaceImage.setBackgroundDrawable(drawable);
            }
            // Strength is pushed before the item, so the editor applies the blend at the current
            // alpha.
            if (editorCallback != null) {
                editorCallback.setStrength(strength);
                editorCallback.applyFilterItem(selectedItem, filterParams);
            }
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 88 is the request code that the replace button passes to ActivityLauncher; other results
        // are ignored.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 88) {
            // Only the first returned path is used.
            List<String> paths = data.getStringArrayListExtra("key-select-paths");
            if (paths != null && !paths.isEmpty()) {
                imagePath = paths.get(0);
                // A sticker media item wraps the picked file; mediaType 2 and localPath are set
                // before EditorSticker reads it.
                TrimItem media = new TrimItem(0, "sticker", imagePath);
                media.mediaType = 2;
                media.localPath = imagePath;
                if (editorCallback != null) {
                    // setBusy(false) runs before the layer is built; Cancel and detach later call
                    // setBusy(true).
                    editorCallback.setBusy(false);
                    // add the picked image to the editor as a dual exposure layer
                    PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
                    EditorSticker sticker = new EditorSticker(media);
                    // The new layer draws over the activity's bitmap source, and the element takes
                    // the editor's current width and height so it can size itself.
                    DualExposureLayer layer = new DualExposureLayer(activity, activity.bitmapSource);
                    boolean hasFrame = activity.frameLayer != null;
                    int editorWidth = activity.editorView.getEditorWidth();
                    int editorHeight = activity.editorView.getEditorHeight();
                    layer.items.add(sticker);
                    DualExposureElement element = new DualExposureElement(layer, sticker);
                    element.viewWidth = editorWidth;
                    element.viewHeight = editorHeight;
                    // State 8 is set on creation; the brush buttons and OK later work with state
                    // 16 and with element.state.
                    element.setState(8);
                    element.hasFrame = hasFrame;
                    layer.addElement(element);
                    StickerImageLoader record;
                    // A loader is made only for an enabled layer and is handed to the activity as
                    // its output listener further down.
                    if (layer.enabled) {
                        record = new StickerImageLoader(activity, sticker);
                        record.element = element;
                    } else {
                        record = null;
                    }
                    // The new layer goes to the end of the editor model, which is why size() - 1
                    // selects it.
                    activity.editorModel.addItem(layer);
                    // The new exposure is the active item: the panel's strength, blend and OK act on it.
                    activity.editorModel.select(activity.editorModel.size() - 1);
                    DualExposureLayer.Marker listener = activity.brushListener;
                    for (DualExposureElement layerElement : layer.targets) {
                        new WeakReference<>(listener);
                    }
                    // The layer reports back through the activity's layer callback.
                    layer.setLayerCallback(activity.layerCallback);
                    activity.flagJ = true;
                    if (record != null) {
                        activity.setOutputListener(record);
                    }
                    activity.adContainer.setVisibility(View.GONE);
                }
                // The path goes into the filter params so that the final filter built on OK can
                // use it.
                if (filterParams != null) {
                    filterParams.path = imagePath;
                }
                // The spinner stays visible until onPostExecute hides it.
                progressBar.setVisibility(View.VISIBLE);
                // The preview reload runs only when there is a source bitmap to composite onto.
                if (sourceBitmap != null) {
                    // The new task replaces the reference, so onDestroy cancels the latest reload.
                    loadTask = (ThumbnailLoadTask) new ThumbnailLoadTask().execute();
                    if (imagePath != null) {
                        try {
                            replaceCover.setVisibility(View.VISIBLE);
                            strengthSeekBar.setEnabled(true);
                            cover.setVisibility(View.GONE);
                            // Tells the adapter that an image is now set, and refreshes the list.
                            filterAdapter.imageSet = true;
                            filterAdapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Host, theme, strings, the Glide requests and the paint are all set up here, before any
        // view exists, because the load task started at the end of this method uses them.
        super.onCreate(savedInstanceState);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Any activity that does not implement EditorCallback leaves host null, which turns off
        // the editor-facing steps throughout.
        if (activity instanceof EditorCallback) {
            host = (EditorCallback) activity;
        }
        if (host != null) {
            editorCallback = host.getAdjustState();
        }
        if (host != null) {
            themeMode = host.getBackgroundColor();
        }
        // Only WHITE changes the colours; every other theme keeps the black-on-white defaults from
        // the constructor.
        if (themeMode == EditorCallback.BackgroundColor.WHITE) {
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            trackColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
        // Seven labels in the same order as blendModes; doInBackground makes one item per label.
        modeNames = new String[]{
                getString(R.string.editor_dual_exposure_normal),
                getString(R.string.editor_dual_exposure_screen),
                getString(R.string.editor_dual_exposure_lighten),
                getString(R.string.editor_dual_exposure_darken),
                getString(R.string.editor_dual_exposure_overlay),
                getString(R.string.editor_dual_exposure_add),
                getString(R.string.editor_dual_exposure_multiple),
        };
        exposureSize = getResources().getDimensionPixelSize(R.dimen.editor_dual_exposure_size);
        // The base request adds no transformation of its own; the crop and rounding come from
        // thumbOptions, applied at load time.
        com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.noTransformation();
        thumbRequest = com.bumptech.glide.Glide.with(this).asBitmap()
                .apply(options);
        blurRadius = getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        com.bumptech.glide.load.MultiTransformation<Bitmap> transformation = new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(blurRadius));
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the square crop at
        // the size set by override.
        thumbOptions = com.bumptech.glide.request.RequestOptions.noTransformation().transform(transformation).override(exposureSize, exposureSize);
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        // 230 is about 90% opacity, so the photo shows slightly through each preview.
        paint.setAlpha(230);
        // The first run happens while imagePath is normally still unset, so it builds items with
        // the source bitmap only.
        loadTask = (ThumbnailLoadTask) new ThumbnailLoadTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must hold every view ID looked up in onViewCreated.
        return inflater.inflate(R.layout.editor_fragment_dual_exposure, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending close message, so handleMessage cannot run against a destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (loadTask != null) {
            // A reload still running would post its thumbnails to a fragment that is gone.
            loadTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A detach without OK or Cancel takes the Cancel path: the host's filter data items go
        // back to setEffectList, and the editor is marked busy.
        if (!confirmed && host != null) {
            FilterData filterData = host.getFilterData();
            if (filterData != null) {
                List<Adjustment> items = filterData.getFilterItems();
                host.setEffectList(items);
            }
            if (editorCallback != null) {
                editorCallback.setBusy(true);
            }
        }
        // After detach the fragment stops writing strength and items into the shared state.
        if (editorCallback != null) {
            editorCallback = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        filterList = view.findViewById(R.id.editor_dual_exposure_recycler);
        dualExposureTab = view.findViewById(R.id.editor_dual_exposure);
        adjustTab = view.findViewById(R.id.editor_exposure_adjust);
        cancelButton = view.findViewById(R.id.editor_dualExposureCancel);
        okButton = view.findViewById(R.id.editor_dualExposureOk);
        modeGroup = view.findViewById(R.id.rg_dual_exposure);
        eraserRadio = view.findViewById(R.id.rb_dual_exposure_eraser);
        drawRadio = view.findViewById(R.id.rb_dual_exposure_draw);
        resetRadio = view.findViewById(R.id.rb_dual_exposure_reset);
        strengthSeekBar = view.findViewById(R.id.editor_dual_exposure_seek_bar);
        strengthText = view.findViewById(R.id.editor_dual_exposure_strength);
        replaceImage = view.findViewById(R.id.editor_dual_exposure_replace);
        replaceTitle = view.findViewById(R.id.editor_dual_exposure_replace_title);
        cover = view.findViewById(R.id.editor_dual_exposure_cover);
        progressBar = view.findViewById(R.id.editor_dual_exposure_progressBar);
        lottieView = view.findViewById(R.id.editor_dual_exposure_lottie);
        tipText = view.findViewById(R.id.editor_dual_exposure_tip);
        replaceCover = view.findViewById(R.id.editor_dual_exposure_replace_cover);
        adjustPanel = view.findViewById(R.id.editor_dual_exposure_adjust);
        mainLayout = view.findViewById(R.id.editor_dual_exposure_main);
        strengthLabel = view.findViewById(R.id.editor_dual_exposure_strength_text);
        titleText = view.findViewById(R.id.editor_dual_exposure_title);
        // The fragment itself handles radio changes, clicks, seek-bar changes and list selection.
        modeGroup.setOnCheckedChangeListener(this);

        dualExposureTab.setOnClickListener(this);
        dualExposureTab.setSelected(true);
        adjustTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        replaceImage.setOnClickListener(this);
        // getActivity() is used here as the context.
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with the fragment's current list, which onPostExecute later refills.
        filterAdapter = new FilterAdapter(getActivity(), filterItems, exposureSize);
        filterAdapter.themeMode = themeMode;
        filterAdapter.primaryColor = primaryColor;
        filterList.setAdapter(filterAdapter);
        // Keeps ten item views cached; there are only seven modes, so scrolling reuses views
        // instead of rebinding them.
        filterList.setItemViewCacheSize(10);
        filterAdapter.selectionListener = this;
        // The strength label starts from the strength field.
        AppCompatTextViewUtils.appendText(new StringBuilder(), strength, "", strengthText);
        // The params start at alpha 204. Progress 80 maps back to the same value in
        // onProgressChanged: 255 × 80 / 100 = 204.
        if (filterParams != null) {
            filterParams.alpha = strength;
            strengthSeekBar.setProgress(80);
        }
        // Created here so the close message posted by OK always has a handler while the view
        // exists.
        handler = new DualExposureHandler(this);

        // With no image picked yet, the cover is shown and the strength bar is disabled; with an
        // image, replace is offered instead.
        if (!TextUtils.isEmpty(imagePath)) {
            replaceTitle.setText(getResources().getString(R.string.editor_operate_replace));
            cover.setVisibility(View.GONE);
            strengthSeekBar.setEnabled(true);
        } else {
            replaceTitle.setText(getResources().getString(R.string.albums));
            cover.setVisibility(View.VISIBLE);
            strengthSeekBar.setEnabled(false);
        }
        // For Arabic, the hint animation is mirrored horizontally.
        if (Locale.getDefault().getLanguage() != null) {
            String language = Locale.getDefault().getLanguage().trim();
            if ("ar".equals(language)) {
                lottieView.setScaleX(-1f);
            }
        }
        // Any non-default theme recolours the panel, the icons and the seek bar with the colours
        // chosen in onCreate, and hides the cover.
        if (themeMode != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
            strengthLabel.setTextColor(primaryColor);
            strengthText.setTextColor(primaryColor);
            replaceImage.setColorFilter(primaryColor);
            replaceTitle.setTextColor(primaryColor);
            cancelButton.setColorFilter(primaryColor);
            okButton.setColorFilter(primaryColor);
            titleText.setTextColor(primaryColor);
            cover.setVisibility(View.GONE);
            Drawable thumbDrawable = strengthSeekBar.getThumb();
            if (thumbDrawable != null) {
                thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
            }
            Drawable progressDrawable = strengthSeekBar.getProgressDrawable();
            if (progressDrawable != null){
                progressDrawable.setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
            }
            // imageSet is turned off for the themed panel, and the list is rebound.
            filterAdapter.imageSet = false;
            filterAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // All three options set the selected element of the current DualExposureLayer to state 16
        // and enable touch. Eraser and draw also set its brush mode, and reset clears both of its
        // paths.
        if (checkedId == R.id.rb_dual_exposure_eraser) {
            brushMode = 1;
            eraserRadio.setSelected(true);
            drawRadio.setSelected(false);
            resetRadio.setSelected(false);
            if (editorCallback != null) {
                // brushMode 1 is copied into element.drawing, so the next touch strokes erase the
                // overlay's mask.
                int mode = brushMode;
                EditorItem current = ((PhotoEditorActivity) getActivity()).editorModel.currentItem;
                if (current instanceof DualExposureLayer) {
                    DualExposureLayer layer = (DualExposureLayer) current;
                    layer.setEditing(true);
                    DualExposureElement element = layer.selected;
                    if (element != null) {
                        element.setState(16);
                        element.touchEnabled = true;
                        element.drawing = mode;
                    }
                }
            }
            // clearCheck leaves no button checked, so the same option can be tapped again; the
            // callback that clearCheck fires with -1 matches no branch.
            eraserRadio.setChecked(true);
            // The option in use is shown by setSelected, not by the group's checked state.
            modeGroup.clearCheck();
        } else if (checkedId == R.id.rb_dual_exposure_draw) {
            brushMode = 2;
            eraserRadio.setSelected(false);
            drawRadio.setSelected(true);
            resetRadio.setSelected(false);
            if (editorCallback != null) {
                int mode = brushMode;
                EditorItem current = ((PhotoEditorActivity) getActivity()).editorModel.currentItem;
                if (current instanceof DualExposureLayer) {
                    DualExposureLayer layer = (DualExposureLayer) current;
                    layer.setEditing(true);
                    DualExposureElement element = layer.selected;
                    if (element != null) {
                        element.setState(16);
                        element.touchEnabled = true;
                        element.drawing = mode;
                    }
                }
            }
            drawRadio.setChecked(true);
            modeGroup.clearCheck();
        } else if (checkedId == R.id.rb_dual_exposure_reset) {
            eraserRadio.setSelected(false);
            drawRadio.setSelected(false);
            resetRadio.setSelected(true);
            if (editorCallback != null) {
                EditorItem current = ((PhotoEditorActivity) getActivity()).editorModel.currentItem;
                if (current instanceof DualExposureLayer) {
                    DualExposureLayer layer = (DualExposureLayer) current;
                    layer.setEditing(true);
                    DualExposureElement element = layer.selected;
                    if (element != null) {
                        element.setState(16);
                        element.touchEnabled = true;
                        // Both the touch path and the mask path are emptied, and refresh() redraws
                        // the element with no mask.
                        element.touchPath.reset();
                        element.maskPath.reset();
                        element.refresh();
                    }
                }
            }
            resetRadio.setChecked(true);
            modeGroup.clearCheck();
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        // Cancel sets confirmed first so that onDetach does not repeat the restore, then passes
        // the host's filter data items back and asks the host to show this fragment.
        if (viewId == R.id.editor_dualExposureCancel) {
            confirmed = true;
            if (host != null) {
                FilterData filterData = host.getFilterData();
                if (filterData != null) {
                    List<Adjustment> items = filterData.getFilterItems();
                    host.setEffectList(items);
                }
                if (editorCallback != null) {
                    editorCallback.setBusy(true);
                }
                host.showFragment(this);
            }
        } else if (viewId == R.id.editor_dualExposureOk) {
            // confirmed stops onDetach from undoing the effect. The spinner stays up until
            // DualExposureHandler closes the panel a second later.
            confirmed = true;
            progressBar.setVisibility(View.VISIBLE);
            if (host != null) {
                if (editorCallback != null) {
                    DualExposureFilter.Params params = filterParams;
                    PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
                    // The bitmap source is marked as changed before the filter is built.
                    CropEditorView layerContext = activity.bitmapSource;
                    if (layerContext != null) {
                        layerContext.changed = true;
                    }
                    // Only a selected element of a DualExposureLayer with params present
                    // contributes mask data; otherwise the filter is built from the params as they
                    // stand.
                    EditorItem current = activity.editorModel.currentItem;
                    if (current instanceof DualExposureLayer && params != null) {
                        DualExposureLayer layer = (DualExposureLayer) current;
                        layer.setEditing(true);
                        DualExposureElement element = layer.selected;
                        if (element != null) {
                            // The mask geometry is filled in only when both the editor view and
                            // the crop view exist and the element has a bitmap.
                            if (activity.editorView != null && activity.cropView != null) {
                                // The element's cached bitmap becomes the filter's mask, and its
                                // size is recorded with it.
                                Bitmap bitmap = element.cachedBitmap;
                                if (bitmap != null) {
                                    params.maskBitmap = bitmap;
                                    params.maskState = element.state;
                                    params.blendModeIndex = element.blendModeIndex;
                                    // Ratio of the drawn size to the element's own bounds. For
                                    // example, 540 drawn over 1080 gives 0.5.
                                    float scaleX = element.drawBounds.width() / element.bounds.width();
                                    float scaleY = element.drawBounds.height() / element.bounds.height();
                                    float[] points = element.mappedPoints;
                                    // The width is the distance from the first mapped corner (0,1)
                                    // to the second (2,3). With points (0,0) and (100,0) it is
                                    // 100.
                                    float topDx = points[2] - points[0];
                                    float topDy = points[3] - points[1];
                                    float width = (float) Math.sqrt(topDy * topDy + topDx * topDx);
                                    float[] edgePoints = element.mappedPoints;
                                    // The height is the distance from the second corner (2,3) to
                                    // the one at (6,7). With (100,0) and (100,50) it is 50.
                                    float sideDx = edgePoints[6] - edgePoints[2];
                                    float sideDy = edgePoints[7] - edgePoints[3];
                                    float height = (float) Math.sqrt(sideDy * sideDy + sideDx * sideDx);
                                    // A rect of the sticker's unrotated size is centred on the
                                    // element's bounds centre.
                                    RectF stickerRect = new RectF(0.0f, 0.0f, width, height);
                                    stickerRect.offset(element.bounds.centerX() - stickerRect.centerX(),
                                            element.bounds.centerY() - stickerRect.centerY());
                                    // postScale scales about the origin, so the centre moves too.
                                    // With centre (200,150), a 100-by-50 rect and scale 0.5,
                                    // (150,125,250,175) becomes (75,62.5,125,87.5).
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scaleX, scaleY);
                                    RectF mappedRect = new RectF();
                                    matrix.mapRect(mappedRect, stickerRect);
                                    params.stickerRect.set(mappedRect);
                                    params.viewWidth = activity.editorView.getWidth();
                                    params.viewHeight = activity.editorView.getHeight();
                                    params.bitmapWidth = bitmap.getWidth();
                                    params.bitmapHeight = bitmap.getHeight();
                                    float[] anglePoints = element.mappedPoints;
                                    // The angle is taken from the first edge; a NaN result is
                                    // treated as no rotation.
                                    float angle = element.computeAngle(anglePoints[0], anglePoints[1], anglePoints[2], anglePoints[3]);
                                    if (Float.isNaN(angle)) {
                                        angle = 0.0f;
                                    }
                                    // the sign of the rotation depends on the direction of the sticker's edges
                                    float[] cornerPoints = element.mappedPoints;
                                    // right and down compare the corner at (6,7) with the first
                                    // corner at (0,1).
                                    boolean right = cornerPoints[6] > cornerPoints[0];
                                    boolean down = cornerPoints[7] > cornerPoints[1];
                                    // The expression reduces to this: for a negative angle
                                    // sameSide equals down, and otherwise it equals right.
                                    boolean sameSide = angle < 0.0f
                                            ? !right && down || (!right || down) && (right || down)
                                            : right && down || (right || down) && (right || !down);
                                    // For example, angle 30 with right true gives rotation -30,
                                    // and with right false gives -210.
                                    params.rotation = sameSide ? -angle : -angle - 180.0f;
                                    RectF displayRect = element.drawBounds;
                                    params.left = displayRect.left;
                                    params.top = displayRect.top;
                                    params.mirror = activity.cropView.getMirror();
                                    // The element's own paint alpha replaces the strength alpha
                                    // written earlier by the seek bar.
                                    params.alpha = element.paintAlpha;
                                    SingleImageView imageLayer = activity.cropTool;
                                    if (imageLayer != null) {
                                        // Display size over image size on each axis. The larger
                                        // ratio is subtracted from the crop tool's scale factor: a
                                        // scaleFactor of 1.5 with ratios 0.5 and 0.4 gives 1.0.
                                        float ratioX = imageLayer.displayBounds.width() / imageLayer.imageBounds.width();
                                        float ratioY = imageLayer.displayBounds.height() / imageLayer.imageBounds.height();
                                        params.scale = imageLayer.scaleFactor - Math.max(ratioX, ratioY);
                                        SingleImageView currentImageLayer = activity.cropTool;
                                        float translateX = currentImageLayer.translateX;
                                        float scale = currentImageLayer.scaleFactor;
                                        // Translations are multiplied by the current scale factor;
                                        // a translateX of 10 at scale 2 becomes 20.
                                        params.translateX = translateX * scale;
                                        params.translateY = currentImageLayer.translateY * scale;
                                        CropFilter.Parameter transform = currentImageLayer.cropParameter;
                                        // Stretch values are 0 when the crop tool has no crop
                                        // parameter.
                                        params.transformX = transform != null ? transform.xStretch : 0;
                                        params.transformY = transform != null ? transform.yStretch : 0;
                                        params.imageState = currentImageLayer.touchMode;
                                    }
                                    // The element is removed from its layer once its data is in
                                    // params.
                                    layer.deleteElement(element);
                                }
                            }
                        }
                        FilterData filterData = activity.getFilterData();
                        if (filterData != null) {
                            // A new Params built from params is queued, so later changes to
                            // filterParams do not reach this filter.
                            List<FilterResult> results = filterData.buildFilters(Collections.singletonList(
                                    new androidx.core.util.Pair<>(DualExposureFilter.class, new DualExposureFilter.Params(params))), false);
                            // One filter pair is passed in, and the first result becomes the
                            // activity's output listener.
                            activity.setOutputListener(results.get(0));
                        }
                    }
                }
                if (handler != null) {
                    // Message 1 after 1000 ms is the only message handleMessage acts on; it hides
                    // the spinner, applies the filters and closes the panel.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        } else if (viewId == R.id.editor_dual_exposure) {
            // The two tabs switch between the blend-mode list and the eraser, draw and reset
            // options.
            dualExposureTab.setSelected(true);
            adjustTab.setSelected(false);
            filterList.setVisibility(View.VISIBLE);
            modeGroup.setVisibility(View.GONE);
        } else if (viewId == R.id.editor_exposure_adjust) {
            dualExposureTab.setSelected(false);
            adjustTab.setSelected(true);
            filterList.setVisibility(View.GONE);
            modeGroup.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.editor_dual_exposure_replace) {
            // Stops the hint animation and hides its tip before the picker opens.
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            // The picker is launched only when the provider and its handler exist and the fragment
            // is attached; request code 88 routes the result to onActivityResult.
            ActionProvider provider = AndroidUtils.newStickerShopCallback();
            if (provider != null) {
                ActionHandler handler = provider.getActionHandler();
                if (handler != null && getActivity() != null) {
                    androidx.fragment.app.FragmentActivity activity = getActivity();
                    ((ActivityLauncher) handler).launch(activity, this, 88, 1);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress runs from 0 to 100 and maps to an alpha from 0 to 255, truncated: 50 gives 127,
        // and 100 gives 255.
        strength = (int) (255.0f * progress / 100);
        // The label shows the percentage, not the alpha.
        strengthText.setText(progress + "");
        if (filterParams != null) {
            filterParams.alpha = strength;
        }
        if (editorCallback != null) {
            editorCallback.setStrength(strength);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public static class DualExposureHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep a finished fragment in memory.
         */
        public final WeakReference<DualExposureFragment> fragmentRef;

        public DualExposureHandler(DualExposureFragment fragment) {
            // Bound to the main looper because handleMessage changes views.
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the fragment has been collected, or for any message other than 1, nothing
            // happens.
            DualExposureFragment fragment = fragmentRef.get();
            if (fragment != null && msg.what == 1) {
                if (fragment.host != null) {
                    fragment.progressBar.setVisibility(View.GONE);
                    FilterData filterData = fragment.host.getFilterData();
                    if (filterData != null) {
                        List<Adjustment> items = filterData.getFilterItems();
                        // The host's current filter items are applied with setFilters, not
                        // restored with setEffectList as on Cancel.
                        fragment.host.setFilters(items);
                    }
                    // Asks the host to show this fragment, the same call that Cancel makes.
                    fragment.host.showFragment(fragment);
                }
            }
        }
    }

    /** A blend mode was chosen in the list: it becomes the selected item, and the editor applies it. */
    @Override
    public void onItemSelected(int position) {
        // The position indexes the fragment's current list, so it must come from the adapter that
        // was filled with that same list.
        selectedIndex = position;
        selectedItem = filterItems.get(position);
        if (editorCallback != null) {
            editorCallback.applyFilterItem(selectedItem, filterParams);
        }
    }
}

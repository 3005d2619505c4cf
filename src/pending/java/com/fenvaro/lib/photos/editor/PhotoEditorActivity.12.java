package com.fenvaro.lib.photos.editor;
import android.app.ActivityOptions;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import app.editor.EditorCallback;
import app.editor.ImageSelectListener;
import app.editor.ShareItemListener;
import app.editor.EditorHost;
import callback.ToolSelectListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import editor.CropEditorView;

import app.editor.layer.CollageLayer;
import app.editor.layer.CropFreeLayer;

import layout.LayoutPage;

import listener.OnImageReadyListener;

import model.EditableLayer;
import app.editor.layer.EditorContext;
import model.EditorModel;

import picker.ImagePicker;
import picker.ImagePickerHost;

import save.RenderRequest;
import save.SaveListener;

import app.editor.sticker.BlankElement;
import sticker.StickerElement;

import app.editor.ui2.BrushFragment;
import app.editor.ui2.DetailPopup;
import app.editor.ui2.OperateFragment;
import app.editor.ui2.OperateFragment2;
import app.editor.ui2.OperateFragment3;
import app.editor.ui2.PosterCoverFragment;
import app.editor.ui2.SaveFragment;
import app.editor.ui2.SplicingCoverFragment;

import util.DimensionUtils;
import util.PageList;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ImagePicker.Listener, ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener, ToolSelectListener, ImageSelectListener, EditorHost, OnImageReadyListener {

    public ConstraintLayout rootLayout;
    public ImageView indicatorImageView;
    public Toolbar toolbar;
    public InputMethodManager inputMethodManager;

    public Fragment currentFragment = null;
    public CropEditorView bitmapSource;
    public PosterCoverFragment adjustFragment;

    public OperateFragment2 filterPanel;
    public SplicingCoverFragment curveFragment2;
    public OperateFragment3 adapterHolder;
    public BrushFragment adjustHelper;
    public OperateFragment collageFragment;
    public CollageLayer activeOverlay;

    public EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    public ArrayList<Uri> imageUris;
    public int imageCount;
    public String defaultName = "photoEditor";
    public String editorStyle;
    public String albumName;
    public boolean canProcess;
    public String folderName;
    public String downloadTipTitle;
    public String downloadTipContent;
    public String jumpAppTipTitle;
    public int selectedIndex = -1;
    public FrameLayout adContainer;
    public FrameLayout bannerAdContainer;
    public boolean adsHidden = false;
    public DetailPopup decorationState;
    public ShareItemListener historyManager;
    public boolean isCropped = false;
    public long lastTouchTime = -1L;
    public boolean fullscreenMode = false;
    public boolean hasPendingSave = false;
    public boolean autoSaveEnabled = true;
    public LinearLayout bottomBar;
    public boolean isPaused = false;
    public boolean filterEnabled = false;

    public boolean flagN = false;

    public EditorModel editorModel;

    public boolean isBlocking = false;
    public int offsetF = 0;

    public SharedPreferences preferences;
    public boolean flagX = true;
    public boolean flagY = true;
    public PageList<LayoutPage> actionListeners;


    /**
     * Holds the activity only weakly, so queued or delayed messages never keep a finished activity
     * in memory; once it is collected, every message is dropped.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<PhotoEditorActivity> activityRef;

        public ActivityHandler(PhotoEditorActivity context) {
            // Bound to the main looper, so every case below runs on the UI thread and may touch
            // views directly.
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
                            // Failures while loading images are logged and swallowed, so the
                            // handler keeps serving later messages.
                            Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                            return;
                        }
                    case 2:
                        Uri uri = (Uri) msg.obj;

                        final EditorContext editorContext = context.editorModel.currentContext;
                        // When the current context is already a free crop layer, the blank element
                        // joins it; otherwise a new layer is created, added to the model and given
                        // the element.
                        if (editorContext instanceof CropFreeLayer) {
                            final StickerElement topLayer = new BlankElement(context.imageCount, context.imageCount, (CropFreeLayer) editorContext);
                            ((CropFreeLayer) editorContext).addElement(topLayer);
                            // Elements are created in collage mode only while a collage overlay is
                            // active.
                            topLayer.collageMode = context.activeOverlay != null;
                            ((CropFreeLayer) editorContext).setTouchListener(context.touchListener);
                            return;
                        }

                        CropFreeLayer newCtx = new CropFreeLayer(context, context.bitmapSource);
                        newCtx.setTouchListener(context.touchListener);

                        context.editorModel.add(newCtx);
                        final StickerElement topLayer = new BlankElement(context.imageCount, context.imageCount, newCtx);
                        newCtx.addElement(topLayer);
                        topLayer.collageMode = context.activeOverlay != null;
                        return;
                    case 3:
                        // After about three idle minutes let the screen turn off again
                        if (System.currentTimeMillis() - context.lastTouchTime >= 180000L - context.offsetF) {
                            context.fullscreenMode = true;
                            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            return;
                        } else {
                            // Clearing pending checks first keeps at most one delayed message 3
                            // queued; the idle state is rechecked every two seconds.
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
                        // Message 7 saves with false as the second argument to saveImage.
                        saveImage(context, false);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Reports save progress and results into the SaveFragment held in historyManager.
     */
    public class SaveCallback implements SaveListener, EditableLayer {

        public SaveCallback() {
        }

        @Override
        public void onProgress(RenderRequest layerEditor, int i) {
            // Skips updates when no save fragment is attached or the activity is already
            // destroyed.
            if (historyManager != null && !isDestroyed()) {
                SaveFragment saveFragment = (SaveFragment) historyManager;
                TextView progressText = saveFragment.progressText;
                if (progressText != null) {
                    progressText.setVisibility(View.VISIBLE);
                    // i is a percentage, shown for example as "Saving...  42%" and mirrored on the
                    // progress bar.
                    saveFragment.progressText.setText(saveFragment.progressTitle + "...  " + i + "%");
                    saveFragment.progressBar.setProgress(i);
                }
            }
        }

        @Override
        public void onSuccess(Object obj) {
            Uri uri = (Uri) obj;
            File file = null;
            // flagX true shows the saved result in place; false finishes this editor and opens the
            // saved image in a new one.
            if (flagX) {
                if (PhotoEditorActivity.this.historyManager != null && !PhotoEditorActivity.this.isDestroyed()) {
                    SaveFragment saveFragment = (SaveFragment) PhotoEditorActivity.this.historyManager;
                    if (saveFragment.progressText != null && saveFragment.getActivity() != null) {
                        saveFragment.progressText.setVisibility(View.GONE);
                        saveFragment.resultLayout.setVisibility(View.VISIBLE);
                        saveFragment.progressBar.setVisibility(View.GONE);
                        saveFragment.savingLayout.setVisibility(View.GONE);
                        saveFragment.savedUri = uri;
                        if (saveFragment.getActivity() != null) {
                            saveFragment.previewLoaded = false;
                            // The preview is requested at 300 dp converted to pixels.
                            int previewSize = DimensionUtils.dpToPx(saveFragment.getActivity(), 300.0F);
                            Cursor cursor = saveFragment.getActivity().getContentResolver().query(uri, null, null, null, null);
                            String path;
                            if (cursor == null) {
                                path = null;
                            } else {
                                // A null cursor, an empty result or an error reading the "_data"
                                // column all leave path null, which later routes to loading by
                                // URI.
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
                                // The cursor is closed whether or not a row was read.
                                cursor.close();
                            }
                            if (!TextUtils.isEmpty(path)) {
                                file = new File(path);
                            }
                            // Above API 29 an existing file must also decode to be loaded from
                            // disk; at API 29 and below it only has to exist and be non-empty.
                            if (Build.VERSION.SDK_INT > 29) {
                                if (file != null && file.exists()) {
                                    // Only decode the bounds to check that the file is a readable image
                                    boolean decodable;
                                    if (!TextUtils.isEmpty(path)) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(path, options);
                                        // decodeFile leaves outWidth at -1 when the file cannot be
                                        // decoded as an image.
                                        decodable = options.outWidth != -1;
                                    } else {
                                        decodable = false;
                                    }
                                    if (decodable) {
                                        saveFragment.loadPreviewFromFile(previewSize);
                                    } else {
                                        saveFragment.loadPreviewFromUri(previewSize, file);
                                    }
                                } else {
                                    saveFragment.loadPreviewFromUri(previewSize, file);
                                }
                            } else if (file != null && file.exists() && file.length() > 0L) {
                                saveFragment.loadPreviewFromFile(previewSize);
                            } else {
                                saveFragment.loadPreviewFromUri(previewSize, file);
                            }
                        }
                        saveFragment.previewImage.setVisibility(View.VISIBLE);
                        // The action row is shown only for save mode 1.
                        if (saveFragment.saveMode == 1) {
                            saveFragment.actionLayout.setVisibility(View.VISIBLE);
                        }
                        // The shared element name "zoomImage" has to match the transition name of
                        // the view in the activity that opens next, or no zoom animation plays.
                        saveFragment.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(saveFragment.getActivity(), saveFragment.previewImage, "zoomImage");
                    }
                }
            } else {
                // flagX goes back to true so the instance's default in-place result display holds
                // again.
                PhotoEditorActivity.this.flagX = true;
                PhotoEditorActivity.this.finish();
                ArrayList<Uri> arrayList = new ArrayList<>();
                arrayList.add(uri);
                new ArrayList<>();
                // The new editor opens in re-edit mode on the single saved URI and keeps this
                // editor's names, tip texts and icon index, with ads off.
                PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(PhotoEditorActivity.this);
                builder.requestCode = 17;
                builder.imageUris = arrayList;
                builder.editorType = null;
                builder.reEdit = true;
                builder.outputPath = null;
                builder.mimeType = null;
                builder.editorStyle = PhotoEditorLauncher.defaultStyle;
                builder.showSetting = PhotoEditorActivity.this.canProcess;
                builder.functionType = PhotoEditorActivity.this.defaultName;
                builder.intentUri = PhotoEditorActivity.this.albumName;
                builder.sourceFrom = PhotoEditorActivity.this.folderName;
                builder.downloadTipTitle = PhotoEditorActivity.this.downloadTipTitle;
                builder.downloadTipContent = PhotoEditorActivity.this.downloadTipContent;
                builder.loadAds = false;
                builder.jumpAppTipTitle = PhotoEditorActivity.this.jumpAppTipTitle;
                builder.jumpAppIconIndex = PhotoEditorActivity.this.selectedIndex;
                builder.extras = null;
                builder.showShare = true;
                builder.fromCamera = false;
                builder.fromCollage = false;
                builder.templateIndex = -1;
                builder.templatePath = null;
                builder.templateName = null;
                builder.enableSave = true;
                builder.transparentBackground = PhotoEditorActivity.this.flagY;
                builder.darkMode = false;
                builder.themeName = null;
                builder.premium = false;
                builder.launch();
            }
        }

        @Override
        public void onFailure() {
            // The application context outlives this activity; 0 is Toast.LENGTH_SHORT.
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", 0).show();
        }
    }

}

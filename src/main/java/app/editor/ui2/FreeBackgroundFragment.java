/*
 * Runs the background panel of the photo editor, where the user picks a downloadable background
 * from a horizontal list, a preset or custom colour, or a blurred custom image, and each choice is
 * sent to the editor through the BackgroundCallback taken from the host activity. onCreate reads
 * the theme from the host; onViewCreated binds the views, restores state from the arguments and
 * copies it into editState. onClick, onColorSelected, the seek bar and onActivityResult then
 * update the shared fields backgroundPosition, colorPosition, selectedPosition and the
 * custom-image and custom-colour flags. Cancel writes the snapshot back onto the editor's
 * background layer, while OK, Cancel and leaving through onPause all return the host to its
 * category panel. childLaunched is set before the shop or image picker starts and cleared in
 * onResume, so onPause leaves the panel open while a child screen is in front.
 */
package app.editor.ui2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.action.ActionHandler;
import app.action.ActionProvider;
import app.editor.adapter.BackgroundCallback;
import app.editor.EditorCallback;
import app.editor.EditorCallback.BackgroundColor;
import app.editor.VisibilityListener;
import app.editor.adapter.ColorAdapter;
import app.editor.adapter.EditorFreeAdapter;
import app.editor.model.CustomColor;
import app.editor.model.FreeBackgroundState;
import app.cutout.CutoutEditor;
import app.media.GifItem;
import app.action.ActivityLauncher;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoader;
import app.sticker.viewmodel.StickerViewModel;
import app.util.AndroidUtils;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.FreeBackgroundCallback;
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity;

import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for every button, the seek bar and both adapters, so all user
 * input comes back into the fields below.
 */
public class FreeBackgroundFragment extends Fragment implements View.OnClickListener, EditorFreeAdapter.FreeSelectListener, ColorAdapter.ColorListener, SeekBar.OnSeekBarChangeListener, VisibilityListener {

    public LinearLayout topLayout;
    public RelativeLayout coverTopLayout;
    public LinearLayout bgLayout;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;
    public AppCompatImageView shopButton;
    public AppCompatImageView customButton;
    public RecyclerView backgroundRecycler;
    public AppCompatImageView dragHandle;
    public LinearLayout colorLayout;
    public RecyclerView colorRecycler;
    public LinearLayout bottomLayout;
    public AppCompatTextView titleView;
    public LinearLayout blurLayout;
    public AppCompatSeekBar seekBar;
    public AppCompatTextView labelView;
    public AppCompatTextView valueView;
    public AppCompatImageView blurButton;
    public AppCompatImageView customColorView;
    public AppCompatImageView customColorSelectView;
    public AppCompatTextView customColorBorderView;
    public EditorFreeAdapter backgroundAdapter;
    public EditorCallback callback;
    public BackgroundCallback editorCallback;
    /**
     * True while the panel is slid in; the drag handle flips it after starting each slide
     * animation.
     */
    public boolean panelShown = true;
    public ColorAdapter colorAdapter;
    /**
     * Obtained in onViewCreated; onResume casts it to MediaCoverLoader to refresh items whose
     * files are gone.
     */
    public CoverLoader downloader;
    /**
     * Path of the chosen list background; set to null when the arguments say a custom image is
     * shown.
     */
    public String freePath;
    /**
     * Holds a path returned by the shop that findPathIndex placed at index 0 or did not find.
     */
    public String pendingPath;
    /**
     * Holds the colour value sent with onBackgroundChanged, not a list index; it is reset to -1
     * only when no custom colour is active.
     */
    public int selectedPosition = -1;
    /**
     * The same list object is handed to EditorFreeAdapter, and findPathIndex and onResume search
     * it.
     */
    public List<GifItem> backgrounds = new ArrayList();
    /**
     * -1 means nothing selected; 0 is the entry that keeps the colour row visible; higher values
     * are path backgrounds.
     */
    public int backgroundPosition = -1;
    /**
     * Index into ColorAdapter: 1 is the reset value used throughout, and -1 means a custom colour
     * replaces the presets.
     */
    public int colorPosition = 1;
    /** The colour of the colour entry, as last chosen; the background list sends it to the editor. */
    public int currentColor = Color.WHITE;
    /**
     * True while the background is a colour, so the colour row is shown; copied into editState for
     * Cancel.
     */
    public boolean showColor;
    /**
     * Set by Cancel before it closes the panel, so onPause does not return to the main panel a
     * second time.
     */
    public boolean canceled = false;
    /**
     * Set just before the shop or the image picker starts, so the pause caused by that screen does
     * not close the panel.
     */
    private boolean childLaunched = false;
    /**
     * True after the shop returns a path; onResume then skips its missing-file check once and
     * clears it.
     */
    public boolean pathSelected = false;
    /**
     * True while a custom image is the background, which shows the blur controls and blocks the
     * fallback in onResume.
     */
    public boolean isCustomImage = false;
    /**
     * Blur radius shown by the seek bar, default 5; it is sent to the editor only on release or
     * when the blur button is toggled.
     */
    public int blurRadius = 5;
    public boolean isCustomColor = false;
    /**
     * Hue and position of the custom colour picker, built from the arguments and replaced by each
     * colour the popup reports.
     */
    public CustomColor customColor;
    /**
     * Theme from the host; every value other than DEFAULT turns on the tinting in onViewCreated.
     */
    public BackgroundColor theme = BackgroundColor.DEFAULT;
    public int foregroundColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    /**
     * Running slide of the panel; onPause cancels it so its update listener stops moving the
     * layouts.
     */
    public ValueAnimator slideAnimator;
    /**
     * Snapshot taken in onViewCreated and written back to the editor's background layer by Cancel.
     */
    public FreeBackgroundState editState;

    public FreeBackgroundFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.getActivity();
        // Only a RESULT_OK reply to the request code 33 sent by the shop button is handled.
        // Any other result leaves the current background untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            // A blank path together with position -1 means the shop returned no background, and
            // the colour branch below is taken.
            this.freePath = data.getStringExtra("freePath");
            int freePosition = data.getIntExtra("freePosition", 0);
            // Falls back to entry 0 with preset colour 1 and shows the colour row; for example,
            // with no custom colour the editor gets onBackgroundChanged(-1, 1).
            if (freePosition == -1 && TextUtils.isEmpty(this.freePath)) {
                this.pathSelected = false;
                this.backgroundPosition = 0;
                this.backgroundAdapter.setSelected(this.backgroundPosition);
                this.colorPosition = 1;
                // A custom colour keeps its value in selectedPosition, so the editor keeps that
                // colour instead of a preset.
                if (!this.isCustomColor) {
                    this.selectedPosition = -1;
                }

                this.colorAdapter.setSelectedColorIndex(this.colorPosition);
                this.showColor = true;
                this.setColorLayoutVisible(true);
                if (this.editorCallback != null) {
                    this.editorCallback.onBackgroundChanged(this.selectedPosition, this.colorPosition);
                }
            } else {
                // A returned image replaces any custom image, so the blur controls are closed
                // first.
                this.blurButton.setSelected(false);
                this.blurLayout.setVisibility(View.GONE);
                this.isCustomImage = false;
                this.pathSelected = true;
                // findPathIndex gives -1 when the path is not in the list; the <= 0 test handles
                // that case and the first entry alike, keeping the path and using index 0.
                this.backgroundPosition = this.findPathIndex(this.freePath);
                if (this.backgroundPosition <= 0) {
                    this.pendingPath = this.freePath;
                    this.backgroundPosition = 0;
                }

                // The adapter may not exist yet, and the list may be shorter than the index.
                if (this.backgroundAdapter != null && this.backgroundPosition < this.backgrounds.size()) {
                    this.backgroundAdapter.setSelected(this.backgroundPosition);
                    this.backgroundRecycler.smoothScrollToPosition(this.backgroundPosition);
                }

                this.showColor = false;
                // At entry 0 the colour selection returns to preset 1, the same as in the
                // no-background branch.
                if (this.backgroundPosition == 0) {
                    this.colorPosition = 1;
                    if (!this.isCustomColor) {
                        this.selectedPosition = -1;
                    }

                    if (this.colorAdapter != null) {
                        this.colorAdapter.setSelectedColorIndex(1);
                    }
                }

                // showColor was set to false above, so the colour row is always hidden for a
                // returned path.
                this.setColorLayoutVisible(this.showColor);
                if (this.editorCallback != null) {
                    this.editorCallback.onPathChanged(this.freePath, this.backgroundPosition);
                }
            }
        }

    }

    @Override
    public void onColorSelected(int color, int position) {
        // A preset pick replaces any custom colour: the flag is cleared and the custom swatch goes
        // back to its unselected look.
        this.colorPosition = position;
        this.selectedPosition = color;
        if (this.editorCallback != null) {
            this.editorCallback.onBackgroundChanged(color, position);
        }

        this.isCustomColor = false;
        this.setCustomColorVisible(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // Only a host that implements EditorCallback supplies the theme and, later, the background
        // callback; otherwise the defaults stay, black on white.
        if (activity instanceof EditorCallback) {
            this.callback = (EditorCallback)activity;
        }

        if (this.callback != null) {
            this.theme = this.callback.getBackgroundColor();
        }

        // Only the WHITE theme loads colours from resources; the other non-DEFAULT themes keep
        // black on white, but onViewCreated still tints with them.
        if (this.theme == BackgroundColor.WHITE) {
            this.foregroundColor = this.getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = this.getResources().getColor(R.color.editor_white);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_free_background, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled so the update listener does not go on moving the layouts after the pause; the
        // reference is dropped with it.
        if (this.slideAnimator != null && this.slideAnimator.isRunning()) {
            this.slideAnimator.cancel();
            this.slideAnimator = null;
        }

        // Leaving by any route except Cancel, the shop or the custom image picker hides this panel
        // and returns to the main panel, the same as OK. Cancel has already done this after
        // restoring the snapshot.
        if (!this.canceled && !this.childLaunched) {
            if (this.callback != null) {
                this.callback.showFragment(this);
            }

            if (this.editorCallback != null) {
                // Assumes the background callback is a FreeBackgroundCallback, whose activity owns
                // the category panel.
                PhotoEditorActivity activity = ((FreeBackgroundCallback) this.editorCallback).activity;
                activity.showCategoryFragment(activity.categoryFragment);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on return from the shop or the picker, so a later pause closes the panel again.
        this.childLaunched = false;
        boolean needDownload = false;
        // The check runs only for a list background chosen by index (above 0 and in range), not
        // right after the shop has returned a path.
        if (this.backgrounds != null && this.backgroundPosition < this.backgrounds.size() && !this.pathSelected && this.backgroundPosition > 0) {
            for(int i = 0; i < this.backgrounds.size(); ++i) {
                final GifItem item = (GifItem)this.backgrounds.get(i);
                String path = item.path;
                // Every entry is checked, not only the selected one: an item with status 2 whose
                // file no longer exists is refreshed by the loader on a new thread.
                if (!TextUtils.isEmpty(path) && item.status == 2 && !(new File(path)).exists()) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (FreeBackgroundFragment.this.downloader != null) {
                                ((MediaCoverLoader) FreeBackgroundFragment.this.downloader).updateItem(item);
                            }

                        }
                    })).start();
                    needDownload = true;
                }
            }

            // If any file is missing and no custom image is shown, the selection falls back to
            // entry 0 with preset colour 1. These resets happen only while a background callback
            // exists.
            if (needDownload && !this.isCustomImage) {
                this.backgroundPosition = 0;
                if (this.editorCallback != null) {
                    if (!this.isCustomColor) {
                        this.selectedPosition = -1;
                    }

                    this.colorPosition = 1;
                    this.editorCallback.onBackgroundChanged(this.selectedPosition, 1);
                    if (this.colorAdapter != null) {
                        this.colorAdapter.setSelectedColorIndex(this.colorPosition);
                    }

                    this.showColor = true;
                    if (this.colorRecycler != null) {
                        this.setColorLayoutVisible(true);
                    }

                    if (this.backgroundAdapter != null) {
                        this.backgroundAdapter.setSelected(this.backgroundPosition);
                    }
                }
            }
        } else {
            this.pathSelected = false;
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // main is looked up but not used further.
        LinearLayout main = (LinearLayout)view.findViewById(R.id.free_main);
        this.topLayout = (LinearLayout)view.findViewById(R.id.ll_free_top);
        this.bgLayout = (LinearLayout)view.findViewById(R.id.ll_free_bg);
        this.shopButton = (AppCompatImageView)view.findViewById(R.id.editor_free_shop);
        this.customButton = (AppCompatImageView)view.findViewById(R.id.editor_free_custom);
        this.backgroundRecycler = (RecyclerView)view.findViewById(R.id.editor_free_recycler);
        this.dragHandle = (AppCompatImageView)view.findViewById(R.id.iv_free_drag);
        this.colorRecycler = (RecyclerView)view.findViewById(R.id.editor_free_color_recycler);
        this.bottomLayout = (LinearLayout)view.findViewById(R.id.editor_free_bottom);
        this.titleView = (AppCompatTextView)view.findViewById(R.id.editor_free_title);
        this.blurLayout = (LinearLayout)view.findViewById(R.id.ll_free_blur);
        this.seekBar = (AppCompatSeekBar)view.findViewById(R.id.editor_free_seekBar);
        this.labelView = (AppCompatTextView)view.findViewById(R.id.editor_free_text);
        this.valueView = (AppCompatTextView)view.findViewById(R.id.editor_free_value);
        this.blurButton = (AppCompatImageView)view.findViewById(R.id.editor_free_blur);
        this.coverTopLayout = (RelativeLayout)view.findViewById(R.id.rl_free_cover_top);
        this.cancelButton = (AppCompatImageButton)view.findViewById(R.id.editor_freeCancel);
        this.okButton = (AppCompatImageButton)view.findViewById(R.id.editor_freeOk);
        this.colorLayout = (LinearLayout)view.findViewById(R.id.editor_free_color_layout);
        this.customColorView = (AppCompatImageView)view.findViewById(R.id.editor_free_custom_color);
        this.customColorSelectView = (AppCompatImageView)view.findViewById(R.id.editor_free_custom_color_select);
        this.customColorBorderView = (AppCompatTextView)view.findViewById(R.id.editor_free_custom_color_select_border);
        this.shopButton.setOnClickListener(this);
        this.customButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.dragHandle.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.blurButton.setOnClickListener(this);
        this.customColorView.setOnClickListener(this);
        this.customColorBorderView.setOnClickListener(this);
        // The arguments carry the editor's current background, so reopening the panel shows the
        // same choice.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.freePath = arguments.getString("freePath");
            this.colorPosition = arguments.getInt("freeColorPosition");
            // findPathIndex searches backgrounds as it stands at this point and returns -1 when
            // the path is not in it.
            this.backgroundPosition = this.findPathIndex(this.freePath);
            this.showColor = arguments.getBoolean("isShowColor");
            this.isCustomImage = arguments.getBoolean("isCustomImage");
            this.blurRadius = arguments.getInt("freeRadius", 5);
            // With a custom image the path is dropped, so editState.path is null and Cancel later
            // restores from the activity's first image URI.
            if (this.isCustomImage) {
                this.freePath = null;
            }

            this.isCustomColor = arguments.getBoolean("isCustomColor", false);
            float moveX = arguments.getFloat("moveX", 0.0F);
            float moveY = arguments.getFloat("moveY", 1.0F);
            // If the keys are missing, the picker starts at hue 360, moveY 1 and moveX 0.
            float hue = arguments.getFloat("hue", 360.0F);
            this.customColor = new CustomColor();
            this.customColor.hue = hue;
            this.customColor.moveY = moveY;
            this.customColor.moveX = moveX;
        }

        this.getActivity();
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);
        this.backgroundRecycler.setLayoutManager(layoutManager);
        this.backgroundAdapter = new EditorFreeAdapter(this.getActivity(), this.backgrounds);
        this.backgroundAdapter.colorMode = this.theme;
        this.backgroundAdapter.textColor = this.foregroundColor;
        this.backgroundRecycler.setAdapter(this.backgroundAdapter);
        this.backgroundAdapter.listener = this;
        if (this.callback != null) {
            this.editorCallback = this.callback.getBackgroundCallback();
        }

        // The observer is bound to the view lifecycle, so it stops when this view is destroyed.
        ViewModelProvider.AndroidViewModelFactory.getInstance(this.getActivity().getApplication()).create(StickerViewModel.class).getFreeStickers().observe(this.getViewLifecycleOwner(), new EffectListObserver2(this));
        this.downloader = CoverLoaderProvider.getInstance(this.getActivity()).getCoverLoader();
        this.getActivity();
        layoutManager = new LinearLayoutManager(getContext(), 0, false);
        this.colorRecycler.setLayoutManager(layoutManager);
        this.colorAdapter = new ColorAdapter(this.getActivity());
        this.colorRecycler.setAdapter(this.colorAdapter);
        this.colorAdapter.listener = this;
        this.backgroundAdapter.setSelected(this.backgroundPosition);
        // Only entry 0 keeps the colour row; -1 and any path background hide it.
        if (this.backgroundPosition != 0) {
            this.colorLayout.setVisibility(View.GONE);
        }

        // A custom colour selects no preset, so the adapter gets index -1.
        if (this.isCustomColor) {
            this.colorPosition = -1;
        }

        this.colorAdapter.setSelectedColorIndex(this.colorPosition);
        this.valueView.setText(String.valueOf(this.blurRadius));
        this.seekBar.setProgress(this.blurRadius);
        if (this.isCustomImage) {
            this.blurButton.setSelected(true);
            this.blurLayout.setVisibility(View.VISIBLE);
        }

        // Must come after the argument read, because the flag decides which swatch views show.
        this.setCustomColorVisible(this.isCustomColor);
        // Snapshot of the state on entry, restored when the user cancels
        this.editState = new FreeBackgroundState();
        this.editState.radius = this.blurRadius;
        this.editState.path = this.freePath;
        this.editState.customImage = this.isCustomImage;
        this.editState.showColor = this.showColor;
        this.editState.position = this.backgroundPosition;
        this.editState.colorPosition = this.colorPosition;
        // The snapshot colour is the adapter's colour at the snapshot's colour index, which is -1
        // when a custom colour is active.
        this.editState.color = this.colorAdapter.getColor2(this.editState.colorPosition);

        int textColor;
        // Every theme other than DEFAULT recolours the buttons, texts, seek bar and backgrounds;
        // DEFAULT only changes the drag icon.
        if (this.theme != BackgroundColor.DEFAULT) {
            textColor = this.getResources().getColor(R.color.editor_white_mode_free_bg_color);
            this.okButton.setColorFilter(this.foregroundColor);
            this.cancelButton.setColorFilter(this.foregroundColor);
            this.shopButton.setColorFilter(textColor);
            this.customButton.setColorFilter(textColor);
            this.bottomLayout.setBackgroundColor(this.backgroundColor);
            this.titleView.setTextColor(this.foregroundColor);
            this.bgLayout.setBackgroundColor(this.backgroundColor);
            this.topLayout.setBackgroundColor(this.backgroundColor);
            this.colorRecycler.setBackgroundColor(this.backgroundColor);
            this.labelView.setTextColor(this.foregroundColor);
            this.valueView.setTextColor(this.foregroundColor);
            SeekBar seek = this.seekBar;
            Drawable thumb = seek.getThumb();
            if (thumb != null) {
                thumb.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_ATOP);
            }

            Drawable drawable = seek.getProgressDrawable();
            if (drawable != null) {
                drawable.setColorFilter(this.foregroundColor, PorterDuff.Mode.SRC_ATOP);
            }

            // The blur icon takes the highlight colour only when a custom image is active.
            this.tintIcon(this.blurButton, this.isCustomImage);
            this.dragHandle.setImageResource(R.drawable.editor_drag_white);
        } else {
            this.dragHandle.setImageResource(R.drawable.editor_drag_default);
        }

    }

    /**
     * Linear scan that returns the first index whose item path equals the given path; a null or
     * empty path always gives -1. For example, a path equal to the third item's gives 2.
     */
    public final int findPathIndex(String path) {
        for(int i = 0; i < this.backgrounds.size(); ++i) {
            GifItem item = (GifItem)this.backgrounds.get(i);
            if (!TextUtils.isEmpty(path) && path.equals(item.path)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Under DEFAULT the icon is left as it is; other themes tint it with the theme colour when
     * selected and the muted colour when not.
     */
    public final void tintIcon(AppCompatImageView icon, boolean select) {
        if (this.theme != BackgroundColor.DEFAULT) {
            if (select) {
                icon.setColorFilter(this.getResources().getColor(R.color.editor_theme_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                icon.setColorFilter(this.getResources().getColor(R.color.editor_white_mode_free_bg_color), PorterDuff.Mode.SRC_ATOP);
            }
        }

    }

    public final void setColorLayoutVisible(boolean visible) {
        if (visible) {
            this.colorLayout.setVisibility(View.VISIBLE);
        } else {
            this.colorLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Showing the custom colour swaps the plain swatch for the selected swatch and its border;
     * hiding it does the reverse.
     */
    public final void setCustomColorVisible(boolean visible) {
        if (visible) {
            this.customColorView.setVisibility(View.GONE);
            this.customColorSelectView.setVisibility(View.VISIBLE);
            this.customColorBorderView.setVisibility(View.VISIBLE);
        } else {
            this.customColorView.setVisibility(View.VISIBLE);
            this.customColorSelectView.setVisibility(View.GONE);
            this.customColorBorderView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_freeCancel) {
            CutoutEditor request = null;
            // Set before showFragment, so onPause, which may follow from closing, does not also
            // return to the main panel.
            this.canceled = true;
            if (this.callback != null) {
                this.callback.showFragment(this);
            }

            if (this.editorCallback != null) {
                FreeBackgroundState editState = this.editState;
                FreeBackgroundCallback lastState = (FreeBackgroundCallback) this.editorCallback;
                // Restore the background as it was when the panel opened
                if(lastState.activity.freeBackgroundLayer != null && editState != null){
                    String path = editState.path;
                    lastState.activity.freeBackgroundLayer.setShowColor(editState.showColor);
                    lastState.activity.freeBackgroundLayer.customImage = editState.customImage;
                    lastState.activity.freeBackgroundLayer.radius = editState.radius;
                    lastState.activity.freeBackgroundLayer.uri = path;
                    // The layer's sourceType gets the colour index and its mode gets the list
                    // position, matching how the snapshot was stored.
                    lastState.activity.freeBackgroundLayer.sourceType = editState.colorPosition;
                    lastState.activity.freeBackgroundLayer.mode = editState.position;
                    // A custom image is reloaded from its path, or from the activity's first image
                    // URI when the path was dropped in onViewCreated.
                    if (editState.customImage) {
                        if (!TextUtils.isEmpty(path)) {
                            request = lastState.activity.freeBackgroundLayer.createPathRequest(path);
                        } else {
                            request = lastState.activity.freeBackgroundLayer.createUriRequest(lastState.activity.imageUris.get(0));
                        }
                    } else if (editState.showColor) {
                        // A colour needs no request, because setting the colour on the layer is
                        // enough.
                        lastState.activity.freeBackgroundLayer.setColor(editState.color);
                    } else {
                        lastState.activity.freeBackgroundLayer.mode = editState.position;
                        request = lastState.activity.freeBackgroundLayer.createPathRequest(path);
                    }

                    // The request is passed to the activity only when a path or image had to be
                    // reloaded.
                    if (request != null) {
                        lastState.activity.setOutputListener(request);
                    }
                }
                PhotoEditorActivity activity = ((FreeBackgroundCallback) this.editorCallback).activity;
                activity.showCategoryFragment(activity.categoryFragment);
            }
        } else if (id == R.id.editor_freeOk) {
            // Choices were already sent to the editor as they were made, so OK only closes the
            // panel.
            this.canceled = false;
            if (this.callback != null) {
                this.callback.showFragment(this);
            }

            if (this.editorCallback != null) {
                PhotoEditorActivity activity = ((FreeBackgroundCallback) this.editorCallback).activity;
                activity.showCategoryFragment(activity.categoryFragment);
            }
        } else if (id == R.id.editor_free_shop) {
            //打开商店界面
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), FreeBackgroundActivity.class);
                // The current index is passed so the shop can mark the selected background; its
                // reply comes back in onActivityResult.
                intent.putExtra("selectPosition", this.backgroundPosition);
                // Set before the launch, because starting the activity pauses this fragment.
                this.childLaunched = true;
                this.startActivityForResult(intent, 33, null);
                this.getActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
            }
        } else if (id == R.id.editor_free_custom) {
            // The colour row is hidden and isCustomImage is set even when no handler is available
            // to open the picker.
            this.colorLayout.setVisibility(View.GONE);
            if (this.editorCallback != null) {
                FreeBackgroundCallback actions = (FreeBackgroundCallback) this.editorCallback;
                ActionProvider provider = AndroidUtils.newStickerShopCallback();
                if (provider != null) {
                    ActionHandler handler = provider.getActionHandler();
                    if (handler != null) {
                        PhotoEditorActivity activity = actions.activity;
                        this.childLaunched = true;
                        ((ActivityLauncher) handler).launch(activity, null, 7, 1);
                    }
                }
            }

            this.isCustomImage = true;
        } else {
            int dist;
            // The drag handle slides the panel down or back up by the height of the list plus
            // whichever extra row is visible.
            if (id == R.id.iv_free_drag) {
                if (this.panelShown) {
                    if (this.bgLayout != null) {
                        if (this.colorLayout.getVisibility() == View.VISIBLE) {
                            // For example, a list 200 px high with a 60 px colour row gives 260,
                            // so the slide runs from 0 to 260 px over 500 ms.
                            dist = this.bgLayout.getHeight() + this.colorLayout.getHeight();
                        } else if (this.blurLayout.getVisibility() == View.VISIBLE) {
                            dist = this.bgLayout.getHeight() + this.blurLayout.getHeight();
                        } else {
                            dist = this.bgLayout.getHeight();
                        }

                        // While the panel is hidden, colour picks, list picks and both top buttons
                        // are disabled.
                        this.colorAdapter.enabled = false;
                        this.backgroundAdapter.selectable = false;
                        this.shopButton.setClickable(false);
                        this.customButton.setClickable(false);
                        this.slideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F * (float)dist);
                        this.slideAnimator.setDuration(500L);
                        this.slideAnimator.addUpdateListener(new SlideUpdateListener(this));
                        this.slideAnimator.start();
                        this.panelShown = false;
                    }
                } else if (this.bgLayout != null) {
                    if (this.colorLayout.getVisibility() == View.VISIBLE) {
                        dist = this.bgLayout.getHeight() + this.colorLayout.getHeight();
                    } else if (this.blurLayout.getVisibility() == View.VISIBLE) {
                        dist = this.bgLayout.getHeight() + this.blurLayout.getHeight();
                    } else {
                        dist = this.bgLayout.getHeight();
                    }

                    // Showing the panel again turns those inputs back on before the reverse slide
                    // from dist to 0.
                    this.colorAdapter.enabled = true;
                    this.backgroundAdapter.selectable = true;
                    this.shopButton.setClickable(true);
                    this.customButton.setClickable(true);
                    this.slideAnimator = ValueAnimator.ofFloat(1.0F * (float)dist, 0.0F);
                    this.slideAnimator.setDuration(500L);
                    this.slideAnimator.addUpdateListener(new TranslationUpdateListener2(this));
                    this.slideAnimator.start();
                    this.panelShown = true;
                }

                // The handle shows its selected state while the panel is hidden.
                this.dragHandle.setSelected(!this.panelShown);
            } else if (id == R.id.editor_free_blur) {
                // Turning blur on hides the colour row and clears the list highlight; turning it
                // off only hides the blur row.
                if (this.blurButton.isSelected()) {
                    this.blurButton.setSelected(false);
                    this.blurLayout.setVisibility(View.GONE);
                    this.tintIcon(this.blurButton, false);
                } else {
                    this.blurButton.setSelected(true);
                    this.tintIcon(this.blurButton, true);
                    this.blurLayout.setVisibility(View.VISIBLE);
                    this.colorLayout.setVisibility(View.GONE);
                    this.backgroundAdapter.setSelected(-1);
                }

                // The current radius is sent on both toggles, not only when blur is turned on.
                if (this.editorCallback != null) {
                    this.editorCallback.onBlurChanged(this.blurRadius);
                }
            } else if (id == R.id.editor_free_custom_color || id == R.id.editor_free_custom_color_select_border) {
                // The popup opens at the stored hue and position, in the current theme.
                ColorPopup popup = new ColorPopup(this.getActivity(), this.customColor, this.theme);
                popup.callback = new ColorPopup.ColorCallback() {
                    @Override
                    public void onColorChanged(int color, CustomColor customColor) {
                        // Changes are applied only while a host callback exists; they are written
                        // straight onto the editor's background layer rather than through
                        // onBackgroundChanged.
                        if (FreeBackgroundFragment.this.callback != null) {
                            FreeBackgroundFragment.this.customColor = customColor;
                            // -1 clears the preset highlight, and Cancel and onViewCreated both
                            // read -1 as the custom colour.
                            FreeBackgroundFragment.this.colorPosition = -1;
                            FreeBackgroundFragment.this.selectedPosition = color;
                            if (FreeBackgroundFragment.this.editorCallback != null) {
                                FreeBackgroundCallback editorCallback = (FreeBackgroundCallback) FreeBackgroundFragment.this.editorCallback;
                                if (editorCallback.activity.freeBackgroundLayer != null) {
                                    editorCallback.activity.freeBackgroundLayer.setShowColor(true);
                                    editorCallback.activity.freeBackgroundLayer.customImage = false;
                                    editorCallback.activity.freeBackgroundLayer.color = color;
                                    editorCallback.activity.freeBackgroundLayer.forwardUpdate();
                                    editorCallback.activity.freeBackgroundLayer.pending = true;
                                    editorCallback.activity.freeBackgroundLayer.sourceType = -1;
                                    editorCallback.activity.freeBackgroundLayer.splicer = customColor;
                                }
                            }

                            FreeBackgroundFragment.this.colorAdapter.setSelectedColorIndex(FreeBackgroundFragment.this.colorPosition);
                            FreeBackgroundFragment.this.isCustomColor = true;
                            FreeBackgroundFragment.this.setCustomColorVisible(true);
                        }

                    }

                    @Override
                    public void onColorConfirmed(int color) {
                    }
                };
                popup.show();
            }
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates only the radius and its label; the editor gets the value when the drag ends.
        this.blurRadius = progress;
        this.valueView.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // One blur update per drag, sent with the final radius.
        if (this.editorCallback != null) {
            this.editorCallback.onBlurChanged(this.blurRadius);
        }

    }

    @Override
    public void setVisible(boolean selected) {
        this.isCustomImage = selected;
        if (selected) {
            this.blurButton.setSelected(true);
            this.blurLayout.setVisibility(View.VISIBLE);
            this.tintIcon(this.blurButton, true);
        } else {
            this.blurButton.setSelected(false);
            this.blurLayout.setVisibility(View.GONE);
            this.tintIcon(this.blurButton, false);
        }

    }
}

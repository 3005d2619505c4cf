package com.fenvaro.lib.photos.editor;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import editorhost.AdjustState;
import app.editor.EditorCallback;
import app.editor.EditorHost;
import app.editor.ImageSelectListener;
import editorhost.IndexChangeListener;
import app.editor.ShareItemListener;
import editorhost.TextState;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import history.Adjustment;
import history.HistoryStack;

import imageload.OnImageReadyListener;

import app.editor.layer.BaseLayer;
import app.editor.layer.CanvasLayer;
import app.editor.layer.CollageLayer;
import layers.ElementLayer;
import layers.ImageLayerItem;
import layers.PosterLayer;
import layers.SingleLayer;
import layers.SplicingLayer;
import layers.TextLayerItem;

import elements.CollageItem;
import app.editor.sticker.DrawableElement;
import elements.Element;
import elements.ImageItem;
import elements.PosterItem;
import elements.SplicingItem;
import app.editor.ui2.CategoryMainFragment;
import panels.CollageOperateFragment;
import app.editor.ui2.ExitDialog;
import panels.ImageOperateFragment;
import panels.PosterOperateFragment;
import panels.SplicingOperateFragment;
import panels.StatusPanel;
import app.editor.ui2.TextEditorFragment;
import picker.ImagePickerHost;
import picker.ImagePickerListener;
import pipeline.EditorItem;
import pipeline.EditorModel;
import render.RenderRequest;
import sources.BitmapSource;

/**
 * Activity hosting the photo editor for each CropMode (Single, Collage, Poster, Splicing). It owns
 * the editor views, the layer for the current mode and the operate panels, and it routes touches
 * to whichever of them applies.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ImagePickerListener.Callback,
        ImagePickerHost, View.OnClickListener, View.OnLayoutChangeListener,
        IndexChangeListener, ImageSelectListener, EditorHost, OnImageReadyListener {
    public String editorStyle;
    public String extraText;
    public FragmentManager fragmentManager;
    public EditorView editorView;
    public ShapeView shapeView;
    public FrameLayout editorContainer;
    public ElementLayer elementLayer;
    public Element selectedItem;
    public EditorGestureFrameLayout gestureLayout;
    public BitmapSource bitmapSource;
    public ImageItem currentImageItem;
    public EditorModel editorModel;
    public PosterLayer posterLayer;
    public ImageButton undoButton;
    public SplicingLayer splicingLayer;
    public ImageButton redoButton;
    public AppCompatImageView applyButton;
    public CollageLayer collageLayer;
    public CurveView curveView;
    public SingleLayer singleLayer;
    public ProcessingService processingService;
    public ShareItemListener shareItemListener;
    public int scrollAreaTop;
    public Handler uiHandler;
    public StatusPanel statusPanel;
    public LinearLayout inputBar;
    public ConstraintLayout rootLayout;
    public EditorScrollView scrollView;
    public TextEditorFragment textEditorFragment;
    public CategoryMainFragment categoryFragment;
    public InputMethodManager inputMethodManager;
    public boolean keyboardVisible;
    public DrawableElement drawItem;
    public boolean layoutReady;
    public CollageOperateFragment collageOperateFragment;
    public int lastUiMode;
    public ArrayList<Uri> imageUris;
    public FrameLayout bannerAdContainer;
    public AdView adView;
    public ImageOperateFragment imageOperateFragment;
    public FrameLayout headerContainer;
    public FrameLayout bottomContainer;
    public PosterOperateFragment posterOperateFragment;
    public FrameLayout overlayContainer;
    public SplicingOperateFragment splicingOperateFragment;
    /**
     * 0 means the visible frame has not been measured yet; onResume stores the first measurement
     * here.
     */
    public int visibleFrameHeight;
    public boolean isBusy = false;
    public Fragment currentFragment = null;
    public EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    public EditorCallback.BackgroundColor themeStyle = EditorCallback.BackgroundColor.DEFAULT;
    public boolean followSystemTheme = false;
    /**
     * -1 until onResume stores the time it turned on the keep-screen-on flag.
     */
    public long lastTouchTime = -1L;
    public boolean pendingSave = false;
    public boolean contentChanged = false;
    public boolean hasUnsavedChanges = false;
    public boolean indicatorBarsHidden = false;
    public boolean isDragging = false;
    public float touchOffsetY = 0.0F;
    /**
     * Pixels moved per autoScroll call. It stays 0, with no scrolling, until assigned.
     */
    public int scrollStep = 0;
    public boolean hasDropTarget = false;
    public boolean firstResume = true;
    public boolean editorReady = false;
    public boolean hasHistory = false;
    public boolean pendingReload = false;
    public boolean textEditorShown = false;
    public boolean adShown = false;
    /**
     * 0xFF000000, opaque black, until applyTheme loads the theme colour.
     */
    public int backgroundColor = -16777216;
    /**
     * 0xFFFFFFFF, opaque white, until applyTheme loads the theme colour.
     */
    public int primaryColor = -1;
    public int screenOffTimeout = 0;
    public boolean readingTimeout = false;
    public boolean userTouched = false;

    @Override
    public void onResume() {
        super.onResume();
        // readingTimeout is true only across the read below. A read that throws counts as a
        // timeout of 0, which is below the limit and so keeps the screen on.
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
                // 180000 ms is three minutes. Flag 128 is
                // WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON. Nothing here runs when uiHandler
                // is still null.
                this.lastTouchTime = System.currentTimeMillis();
                getWindow().addFlags(128);
                // Removing pending message 3 before posting it keeps a single copy queued, however
                // often onResume runs.
                this.uiHandler.removeMessages(3);
                this.uiHandler.sendEmptyMessageDelayed(3, 1000L);
            }
        }
        if (this.inputBar.getVisibility() == 0) {
            // Lift the input bar by the height the visible frame has lost.
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            int previousHeight = this.visibleFrameHeight;
            // The first measurement only records the height. This return, and the one for an
            // unchanged height, also skip applyTheme at the end of onResume.
            if (previousHeight == 0) {
                this.visibleFrameHeight = height;
                return;
            }
            if (previousHeight == height) {
                return;
            }
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.inputBar.getLayoutParams();
            this.visibleFrameHeight = height;
            // The margin is the change since the last stored height, not since the first. Example:
            // 2000 then 1200 gives a bottom margin of 800.
            layoutParams.bottomMargin = previousHeight - height;
            this.inputBar.setLayoutParams(layoutParams);
        }
        applyTheme(this.editorStyle, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs once per pending reload. Clearing isBusy re-enables the drag and panel handling in
        // onTouchEvent, which is skipped while busy.
        if (this.pendingReload) {
            SingleLayer singleLayer = this.singleLayer;
            if (singleLayer != null) {
                this.hasUnsavedChanges = false;
                singleLayer.resume();
            }
            CollageLayer collageLayer = this.collageLayer;
            if (collageLayer != null) {
                collageLayer.reload();
            }
            setIndicatorBarsHidden(false);
            this.pendingReload = false;
            this.isBusy = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Any touch that reaches the activity sets userTouched, and from then on exitEditor asks
        // through ExitDialog instead of leaving directly.
        this.userTouched = true;
        // Gesture-layout operations are allowed only in Single mode while the layer is not
        // transforming, drawing or locked. An item in state 8 resets the gestures and disables
        // them.
        if (this.bitmapSource != null && this.editMode == EditorCallback.CropMode.Single && this.singleLayer != null && !this.singleLayer.transforming && !this.singleLayer.drawing && !this.singleLayer.locked) {
            if (hasSelectedItem()) {
                this.gestureLayout.resetGestures();
                this.gestureLayout.setCanOperate(false);
            } else {
                this.gestureLayout.setCanOperate(true);
            }
        }

        // During a drag, splicing scrolling follows the layer's own dragging flag: it is off while
        // the layer drags and on otherwise.
        if (this.splicingLayer != null && this.isDragging) {
            if (this.splicingLayer.dragging) {
                this.scrollView.setCanScroll(false);
            } else {
                this.scrollView.setCanScroll(true);
            }
        }
        // While an item is dragged, highlight the item under the finger as the swap target.
        if (this.shapeView != null && this.isDragging && !this.isBusy) {
            if (this.editMode == EditorCallback.CropMode.Collage) {
                if (this.collageOperateFragment != null) {
                    this.collageOperateFragment.touchActive = this.isDragging;
                }
                if (this.collageLayer != null && this.editorView != null) {
                    // Collage and poster hit tests shift the event Y up by touchOffsetY before
                    // comparing it with item bounds.
                    float offsetY = this.touchOffsetY;
                    float x = motionEvent.getX();
                    float y = motionEvent.getY() - offsetY;
                    // A target is current only while some item other than the dragged one lies
                    // under the finger. hasTarget is cleared on every event, but targetItem keeps
                    // the last item hovered after the finger leaves all items, so check hasTarget
                    // before trusting targetItem. The poster and splicing branches follow the same
                    // rule.
                    this.collageLayer.hasTarget = false;
                    for (CollageItem collageItem : this.collageLayer.items) {
                        if (collageItem.contains(x, y)) {
                            collageItem.state = 8;
                            if (collageItem == this.collageLayer.draggedItem) {
                                collageItem.setHighlighted(false);
                            } else {
                                this.collageLayer.hasTarget = true;
                                collageItem.setHighlighted(true);
                                if (this.collageLayer.targetItem != collageItem) {
                                    this.collageLayer.targetItem = collageItem;
                                }
                            }
                        } else {
                            if (collageItem != this.collageLayer.draggedItem) {
                                collageItem.state = 32;
                                collageItem.setHighlighted(false);
                            }
                        }
                    }
                    this.hasDropTarget = this.collageLayer.hasTarget;
                }
            } else if (this.editMode == EditorCallback.CropMode.Poster) {
                if (this.posterLayer != null && this.editorView != null) {
                    if (this.posterOperateFragment != null) {
                        this.posterOperateFragment.touchActive = this.isDragging;
                    }
                    float offsetY = this.touchOffsetY;
                    float x = motionEvent.getX();
                    float y = motionEvent.getY() - offsetY;
                    this.posterLayer.hasTarget = false;
                    for (PosterItem posterItem : this.posterLayer.items) {
                        if (posterItem.contains(x, y)) {
                            posterItem.state = 8;
                            if (posterItem == this.posterLayer.draggedItem) {
                                posterItem.setHighlighted(false);
                            } else {
                                this.posterLayer.hasTarget = true;
                                posterItem.setHighlighted(true);
                                if (this.posterLayer.targetItem != posterItem) {
                                    this.posterLayer.targetItem = posterItem;
                                }
                            }
                        } else {
                            if (posterItem != this.posterLayer.draggedItem) {
                                posterItem.state = 32;
                                posterItem.setHighlighted(false);
                            }
                        }
                    }
                    this.hasDropTarget = this.posterLayer.hasTarget;
                }
            } else if (this.editMode == EditorCallback.CropMode.Splicing) {
                if (this.splicingLayer != null && this.editorView != null) {
                    if (this.splicingOperateFragment != null) {
                        this.splicingOperateFragment.touchActive = this.isDragging;
                    }
                    // Splicing items sit in the scrolling content, so the hit test adds the scroll
                    // offset to the event Y instead of subtracting touchOffsetY. Example: scrollY
                    // 600 and event Y 200 test the point at Y 800.
                    float scrollY = this.scrollView.getScrollY() + motionEvent.getY();
                    SplicingLayer layer = this.splicingLayer;
                    float x = motionEvent.getX();
                    layer.hasTarget = false;
                    Iterator<SplicingItem> iterator = layer.items.iterator();
                    while (iterator.hasNext()) {
                        SplicingItem splicingItem = iterator.next();
                        if (splicingItem.contains(x, scrollY)) {
                            splicingItem.state = 8;
                            if (splicingItem == layer.draggedItem) {
                                splicingItem.setHighlighted(false);
                            } else {
                                layer.hasTarget = true;
                                splicingItem.setHighlighted(true);
                                if (layer.targetItem != splicingItem) {
                                    layer.targetItem = splicingItem;
                                }
                            }
                        } else {
                            if (splicingItem != layer.draggedItem) {
                                splicingItem.state = 32;
                                splicingItem.setHighlighted(false);
                            }
                        }
                    }
                    this.hasDropTarget = this.splicingLayer.hasTarget;
                    autoScroll(motionEvent);
                }
            }
            this.shapeView.onDragTouch(motionEvent, this.hasDropTarget);
        }
        int action = motionEvent.getAction();
        // Action 1 is MotionEvent.ACTION_UP. Drops, closing on an outside tap and the panel checks
        // run only when the finger lifts.
        if (action == 1) {
            if (this.isDragging && !this.isBusy) {
                if (this.editMode == EditorCallback.CropMode.Collage) {
                    if (this.collageOperateFragment != null) {
                        this.collageOperateFragment.touchActive = false;
                    }
                    if (this.collageLayer != null && this.processingService != null) {
                        Iterator<CollageItem> iterator = this.collageLayer.items.iterator();
                        while (iterator.hasNext()) {
                            CollageItem item = iterator.next();
                            if (item == this.collageLayer.draggedItem) {
                                item.state = 8;
                                this.collageLayer.draggedItem.setHighlighted(false);
                                this.collageLayer.draggedItem.endDrag();
                            } else {
                                item.state = 32;
                                item.setHighlighted(false);
                            }
                        }
                        // Only a successful swap shows the apply button. A drop with no target
                        // leaves the button as it was. The collage swap also needs
                        // processingService, because it records into that service's history store.
                        if (this.collageLayer.applySwap(this.processingService.historyStore)) {
                            this.applyButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (this.editMode == EditorCallback.CropMode.Poster) {
                    if (this.posterOperateFragment != null) {
                        this.posterOperateFragment.touchActive = false;
                    }
                    if (this.posterLayer != null) {
                        Iterator<PosterItem> iterator = this.posterLayer.items.iterator();
                        while (iterator.hasNext()) {
                            PosterItem item = iterator.next();
                            if (item == this.posterLayer.draggedItem) {
                                item.state = 8;
                                this.posterLayer.draggedItem.setHighlighted(false);
                                this.posterLayer.draggedItem.endDrag();
                            } else {
                                item.state = 32;
                                item.setHighlighted(false);
                            }
                        }
                        if (this.posterLayer.applySwap(this)) {
                            this.applyButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (this.editMode == EditorCallback.CropMode.Splicing) {
                    if (this.splicingOperateFragment != null) {
                        this.splicingOperateFragment.touchActive = false;
                    }
                    if (this.splicingLayer != null) {
                        for (SplicingItem item : this.splicingLayer.items) {
                            if (item == this.splicingLayer.draggedItem) {
                                item.state = 8;
                                this.splicingLayer.draggedItem.setHighlighted(false);
                                this.splicingLayer.draggedItem.endDrag();
                            } else {
                                item.state = 32;
                                item.setHighlighted(false);
                            }
                        }
                        if (this.splicingLayer.applySwap(this)) {
                            this.applyButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Clearing both ends the drag. The highlight block above needs a non-null
                // shapeView and isDragging, so later events skip it until a new drag sets them
                // again.
                this.isDragging = false;
                this.shapeView = null;
            } else if (this.bannerAdContainer != null && this.editorView != null) {
                // A tap outside the editor area closes the open panels.
                float rawY = motionEvent.getRawY();
                int height = this.bannerAdContainer.getHeight();
                int decorHeight = getWindow().getDecorView().getHeight();
                // The editor's top and bottom are shifted by the banner container's height before
                // comparing with the raw screen Y. Example: top 100, bottom 900, banner 150, decor
                // 2000, bottom container 300. Taps with rawY below 250, or between 1050 and 1700,
                // close the panels.
                if ((rawY > this.editorView.getBottom() + height && rawY < decorHeight - this.bottomContainer.getHeight()) || rawY < this.editorView.getTop() + height) {
                    if (this.editMode == EditorCallback.CropMode.Poster) {
                        if (this.posterOperateFragment != null) {
                            detachFragment(this.posterOperateFragment);
                            this.posterOperateFragment = null;
                        }
                        if (this.posterLayer != null) {
                            this.posterLayer.clearSelection();
                        }
                    } else {
                        if (this.collageOperateFragment != null) {
                            detachFragment(this.collageOperateFragment);
                            this.collageOperateFragment = null;
                        }
                        if (this.collageLayer != null) {
                            this.collageLayer.clearSelection();
                        }
                        // This branch runs in every mode except Poster. selectedItem is cleared
                        // only when at least one image, text or canvas layer holds an element, and
                        // each such element is set to state 16.
                        ListIterator<EditorItem> listIterator = this.editorModel.items.listIterator();
                        while (listIterator.hasNext()) {
                            EditorItem editorItem = listIterator.next();
                            if ((editorItem instanceof ImageLayerItem) || (editorItem instanceof TextLayerItem) || (editorItem instanceof CanvasLayer)) {
                                BaseLayer layer = (BaseLayer) editorItem;
                                if (layer.element != null) {
                                    this.selectedItem = null;
                                    layer.element.setState(16);
                                }
                            }
                        }
                        // The text editor closes only when the fragment exists and textEditorShown
                        // is set. In Splicing, scrolling is turned back on with it.
                        if (this.textEditorFragment != null && this.textEditorShown) {
                            detachFragment(this.textEditorFragment);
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
            if (this.collageOperateFragment != null && this.collageLayer != null && !this.isDragging && !this.isBusy && !this.hasDropTarget) {
                boolean anySelected = false;
                if (this.collageLayer.items != null) {
                    Iterator<CollageItem> iterator = this.collageLayer.items.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        } else if (iterator.next().state == 8) {
                            anySelected = true;
                            break;
                        }
                    }
                }
                // A panel closes only when some item is in state 8 and no item is pinned.
                if (anySelected) {
                    boolean anyPinned = false;
                    if (this.collageLayer.items != null) {
                        Iterator<CollageItem> iterator = this.collageLayer.items.iterator();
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
                        if (this.collageLayer.items != null) {
                            Iterator<CollageItem> iterator = this.collageLayer.items.iterator();
                            while (iterator.hasNext()) {
                                iterator.next().pinned = false;
                            }
                        }
                        detachFragment(this.collageOperateFragment);
                        this.collageOperateFragment = null;
                    }
                }
            }
            if (this.posterOperateFragment != null && this.posterLayer != null && !this.isDragging && !this.isBusy && !this.hasDropTarget) {
                boolean anySelected = false;
                if (this.posterLayer.items != null) {
                    Iterator<PosterItem> iterator = this.posterLayer.items.iterator();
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
                    if (this.posterLayer.items != null) {
                        Iterator<PosterItem> iterator = this.posterLayer.items.iterator();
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
                        if (this.posterLayer.items != null) {
                            Iterator<PosterItem> iterator = this.posterLayer.items.iterator();
                            while (iterator.hasNext()) {
                                iterator.next().pinned = false;
                            }
                        }
                        detachFragment(this.posterOperateFragment);
                        this.posterOperateFragment = null;
                    }
                }
            }
            if (this.splicingOperateFragment != null && this.splicingLayer != null && !this.isDragging && !this.isBusy && !this.hasDropTarget) {
                boolean anySelected = false;
                if (this.splicingLayer.items != null) {
                    Iterator<SplicingItem> iterator = this.splicingLayer.items.iterator();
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
                    if (this.splicingLayer.items != null) {
                        Iterator<SplicingItem> iterator = this.splicingLayer.items.iterator();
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
                        if (this.splicingLayer.items != null) {
                            // Unlike the collage and poster checks, splicing also resets every
                            // item's state and highlight, drops draggedItem and re-enables
                            // scrolling before it closes its panel.
                            for (SplicingItem item : this.splicingLayer.items) {
                                item.state = 32;
                                item.pinned = false;
                                item.setHighlighted(false);
                            }
                            if (this.splicingLayer.draggedItem != null) {
                                this.splicingLayer.draggedItem = null;
                            }
                        }
                        this.scrollView.setCanScroll(true);
                        detachFragment(this.splicingOperateFragment);
                        this.splicingOperateFragment = null;
                    }
                }
            }
            // hasDropTarget is cleared only after the three panel checks above. An up event that
            // ends a drop onto a target therefore leaves the operate panels open, and the next up
            // event sees false.
            this.hasDropTarget = false;
            if (this.imageOperateFragment != null && this.currentImageItem != null && this.elementLayer != null) {
                boolean hasSelected = false;
                if (this.elementLayer.elements != null) {
                    Iterator iterator = this.elementLayer.elements.iterator();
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
     * With no touch recorded, the editor closes at once with RESULT_OK (-1). If the exit ad is
     * shown, the result is set and the activity finishes only when the ad closes. Both paths must
     * put the same extras.
     */
    public final void exitEditor() {
        if (this.userTouched) {
            ExitDialog exitDialog = new ExitDialog(this, "");
            exitDialog.listener = new ExitDialog.ExitListener() {
            };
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
     * are skipped, and an empty imageUris hides both buttons. The apply button follows hasHistory
     * alone.
     */
    public final void updateNavButtons() {
        boolean canStep = false;
        Iterator<Uri> iterator = this.imageUris.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            HistoryStack history = getHistory(iterator.next());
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
        if (this.hasHistory) {
            this.applyButton.setVisibility(View.VISIBLE);
        } else {
            this.applyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public TextState getTextState() {
        return this.textState;
    }

    /**
     * Does nothing unless force is set or the night-mode bits differ from lastUiMode. An empty
     * style also does nothing.
     */
    public final void applyTheme(String style, boolean force) {

        // 48 is Configuration.UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES. Example: uiMode 0x21
        // masks to 0x20, which is night.
        int currentNightMode = getResources().getConfiguration().uiMode & 48;
        if (force || currentNightMode != this.lastUiMode) {
            if (!TextUtils.isEmpty(style)) {
                if (this.followSystemTheme) {
                    // When following the system, night mode maps to the dark DEFAULT style and any
                    // other mode maps to WHITE.
                    style = currentNightMode == 32 ? "DEFAULT" : "WHITE";
                }
                // This static field is shared by every editor instance.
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
                // Forced calls update the colour fields but leave applying them to the caller.
                if (!force) {
                    applyThemeColors();
                }
                // lastUiMode changes only when a style was given, so a call with an empty style is
                // retried on the next resume.
                this.lastUiMode = currentNightMode;
            }
        }
    }

    /**
     * Scrolls up by scrollStep while the finger is within 300 px below scrollAreaTop and the view
     * is not at the top. It scrolls down while the finger is below the editor container. Both
     * checks start from the same scrollY. A scrollStep of 0 means no movement.
     */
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
        return this.adjustState;
    }

    /**
     * True only when a bitmap source exists and one of its items is in state 8.
     */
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
        // Null or empty lists are ignored, and so is every list that arrives while
        // processingService is null. The curve filter is released before any adjustment is
        // replayed.
        if (list != null && list.size() > 0 && this.processingService != null) {
            if (this.curveView != null && this.curveView.filter != null) {
                this.curveView.filter.release();
            }
            int size = list.size();
            Adjustment[] adjustments = new Adjustment[list.size()];
            list.toArray(adjustments);
            final ProcessingService service = this.processingService;
            Objects.requireNonNull(service);
            for (int i = 0; i < size; i++) {
                final Adjustment adjustment = adjustments[i];
                // Each unapplied adjustment re-queues the first entry of its image's history on
                // that entry's render queue. An adjustment is marked done only when its history
                // exists, so one without history stays unapplied for the next call.
                if (adjustment != null && !adjustment.applied) {
                    final HistoryStack history = service.getProcessor(adjustment.uri).history;
                    if (history != null) {
                        final Adjustment first = history.first();
                        if (first != null) {
                            final RenderRequest request = first.request;
                            if (request != null) {
                                request.queue.enqueue(first);
                            }
                        }

                        adjustment.markDone();
                    }
                }
            }
            // This method only ever sets hasHistory to true, so once any image has more than one
            // history entry, the apply button stays visible here.
            if (this.processingService.historyStore != null) {
                Iterator<Uri> iterator = this.imageUris.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    if (this.processingService.historyStore.getHistory(iterator.next()).size() > 1) {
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

    /**
     * The exit plays editor_anim_category_float_exit, and the enter animation is none (0).
     * categoryFragment is told the panel is hidden even when no transaction ran.
     */
    public final void hideFragment(Fragment fragment) {
        if (!(fragment == null || this.fragmentManager == null)) {
            BackStackRecord transaction = new BackStackRecord(this.fragmentManager);
            transaction.setCustomAnimations(0, videoeditor.trimmer.videoeffects.glitch.R.anim.editor_anim_category_float_exit);
            transaction.k(fragment);
            transaction.f();
        }
        if (this.categoryFragment != null) {
            this.categoryFragment.onPanelHidden();
        }
    }

}

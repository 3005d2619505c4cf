/*
 * Shows a horizontal strip of splicing layout covers and applies the chosen one to the editor.
 * Each cover pairs a downloaded sticker media item with a template from the host activity's
 * template list. Media for the group arrives through StickerViewModel live data into mediaItems,
 * where missing files are flagged, and LayoutLoadTask then builds LayoutItems off the main thread.
 * Its onPostExecute resolves the selection and applies the layout, either at once or through
 * SplicingHandler message 1 after 1000 ms on first load. Results from the shop activity and the
 * drag handle feed the same shared selection fields (selectPosition, lastSelectPosition,
 * selectPath and the pathChanged, selectByGallery, splicingClick and initLoadData flags), while
 * showCover and hideCover slide the panel.
 */
package app.editor.ui2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity;

import app.editor.EditorCallback;
import app.editor.EditorCallback.BackgroundColor;
import app.editor.EditorCallback4;
import app.editor.adapter.CoverAdapter;
import model.LayoutItem;
import template.LayoutTemplate;
import app.media.SlideItem;
import androidx.collection.SparseArrayCompat;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoader;
import app.sticker.viewmodel.StickerViewModel;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the shop button and the drag handle, and as the CoverAdapter
 * callback once layoutAdapter.listener is set in onViewCreated.
 */
public class SplicingCoverFragment extends Fragment implements View.OnClickListener, CoverAdapter.CoverCallback {
    /**
     * Created in onViewCreated, so it is null before the view exists; onPause and onResume check
     * for that.
     */
    public SplicingHandler handler;
    public AppCompatImageView shopButton, dragHandle;
    public RecyclerView layoutRecycler;
    public LinearLayout coverLayout;
    public RelativeLayout coverTop;

    /**
     * Filled only in LayoutLoadTask.onPostExecute; its indexes are the selection positions used
     * everywhere else, and selectMediaPosition searches it by media path.
     */
    public List<LayoutItem> layoutItems = new ArrayList<>();
    /**
     * -1 means no match; onPostExecute turns -1 into 0, while onActivityResult can leave it at -1.
     */
    public int selectPosition = -1;
    public CoverLoader coverLoader;
    public List<SlideItem> mediaItems = new ArrayList<>();
    public String groupName;
    /**
     * Read by index with valueAt, so media item i is paired with the template stored at index i.
     */
    public SparseArrayCompat<LayoutTemplate> templateList;
    public int splicingImageSize;
    /**
     * Set when a stored file is missing or a shop result moves the selection; onResume then skips
     * its file check, and the next onPostExecute re-applies selectPath and clears it.
     */
    public boolean pathChanged = false;
    public EditorCallback4 editorCallback;
    public CoverAdapter layoutAdapter;
    public EditorCallback editorHost;
    public String selectPath;
    public BackgroundColor editorTheme = BackgroundColor.DEFAULT;
    /**
     * Stays -1 unless the theme is WHITE; as an ARGB int, -1 is opaque white, and it becomes the
     * cover background for any non-DEFAULT theme.
     */
    public int whiteColor = -1;//whiteColor 白主题下白色
    public ValueAnimator valueAnimator;
    /**
     * coverShowing starts true because the cover is visible; showCover and hideCover flip it.
     * isLanguageRtl changes the scroll target in selectLayout.
     */
    public boolean coverShowing = true, isLanguageRtl = false;

    /**
     * Compared with selectPosition in onPostExecute to decide whether the layout must be applied
     * again.
     */
    public int lastSelectPosition = 0;
    /**
     * True until the first onPostExecute finishes; only that first load uses the delayed message
     * and restores lastSelectPosition.
     */
    public boolean initLoadData = true;
    public boolean selectByGallery = false;
    public boolean splicingClick = false;
    /**
     * Records at onPause whether message 1 was still queued, so onResume can post it again.
     */
    private boolean selectPending = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        if (resultCode == Activity.RESULT_OK) {
            // 33 is the request code used when onClick starts SplicingShopActivity.
            if (requestCode == 33) {
                String splicingMediaItem = data.getStringExtra("splicingPath");
                String galleryPath = data.getStringExtra("selectPath");
                splicingClick = data.getBooleanExtra("splicingClick", false);
                // A non-empty splicingPath wins; the gallery path is used only when splicingPath
                // is empty. In that case applySelectPath gets an empty path and only moves the
                // highlight, and the layout is applied by the next onPostExecute because
                // selectByGallery is set.
                if (!TextUtils.isEmpty(splicingMediaItem)) {
                    selectPath = splicingMediaItem;
                }
                if (TextUtils.isEmpty(splicingMediaItem) && !TextUtils.isEmpty(galleryPath)) {
                    selectByGallery = true;
                    selectPath = galleryPath;
                }
                // If the path matches no item this yields -1, and applySelectPath then does
                // nothing and the scroll is skipped.
                int selectM = selectMediaPosition(selectPath);
                if (selectM != selectPosition) {
                    this.selectPosition = selectM;
                    pathChanged = true;
                    applySelectPath(splicingMediaItem);

                    if (selectPosition != -1 && selectPosition < layoutItems.size()) {
                        layoutRecycler.smoothScrollToPosition(selectPosition);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity hostActivity = getActivity();
        if (hostActivity instanceof EditorCallback) {
            this.editorHost = (EditorCallback) hostActivity;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            initLoadData = true;
            selectPosition = arguments.getInt("layoutSelectPosition");
            boolean clickSplicing = arguments.getBoolean("layoutInitLoad");
            selectPath = arguments.getString("initSelectPath");
            if (clickSplicing) {
                splicingClick = true;
            }
            lastSelectPosition = selectPosition;
            splicingImageSize = arguments.getInt("splicingImageSize");
            groupName = "splicingCollage" + splicingImageSize;
        }

        // Without an EditorCallback host the theme stays DEFAULT.
        if (editorHost != null) {
            editorTheme = editorHost.getBackgroundColor();
        }
        int primaryColor;
        if (editorTheme == BackgroundColor.WHITE) {
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            whiteColor = getResources().getColor(R.color.editor_white);
        } else {
            primaryColor = getResources().getColor(R.color.editor_colorPrimary);
        }
        // Only the Arabic language code sets the RTL flag.
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("ar")) {
            isLanguageRtl = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_splicing_cover, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This drops the delayed selection message so it cannot fire while the fragment is paused.
        // A pending selection is posted again in onResume.
        if (handler != null) {
            // hasMessages must be read before removeCallbacksAndMessages clears the queue.
            selectPending = handler.hasMessages(1);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectPending && handler != null) {
            selectPending = false;
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        if (mediaItems != null) {
            if (selectPosition >= mediaItems.size()) {
                return;
            }
            if (pathChanged) {
                return;
            }
            if (selectPosition <= 0) {
                return;
            }
            boolean changePath = false;
            for (int i = 0; i < mediaItems.size(); i++) {
                SlideItem mediaItem = mediaItems.get(i);
                String path = mediaItem.path;
                int type = mediaItem.status;
                // For each status-2 item whose file is gone, a separate thread asks the cover
                // loader to update that item under "SplicingSticker", and the selection falls back
                // to item 0.
                if (!TextUtils.isEmpty(path) && type == 2) {
                    if (!new File(path).exists()) {
                        changePath = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (coverLoader != null) {
                                    ((MediaCoverLoader) coverLoader).update("SplicingSticker", mediaItem);
                                }
                            }
                        }).start();
                    }
                }
            }
            if (changePath) {
                selectPosition = 0;
                if (layoutAdapter != null) {
                    layoutAdapter.selectedPosition = 0;
                    // The border view id is passed as a partial-bind payload. refreshItem must use
                    // the old previousPosition, to clear the old highlight, before it is
                    // overwritten with 0.
                    Integer payload = R.id.editor_splicing_cover_border;
                    layoutAdapter.notifyItemRangeChanged(0, 1, payload);
                    layoutAdapter.refreshItem(layoutAdapter.previousPosition, payload);
                    layoutAdapter.previousPosition = layoutAdapter.selectedPosition;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        shopButton = view.findViewById(R.id.editor_splicing_shop);
        layoutRecycler = view.findViewById(R.id.editor_splicing_recycler);
        shopButton.setOnClickListener(this);
        RelativeLayout mainLayout = view.findViewById(R.id.splicing_main);
        coverLayout = view.findViewById(R.id.ll_splicing_bg);
        dragHandle = view.findViewById(R.id.iv_splicing_drag);
        dragHandle.setOnClickListener(this);
        coverTop = view.findViewById(R.id.rl_splicing_cover_top);
        handler = new SplicingHandler(this);

        requireContext();
        // Orientation 0 is horizontal, with no reversed order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);
        layoutRecycler.setLayoutManager(layoutManager);
        // Without a host, editorCallback and templateList stay null; LayoutLoadTask then builds no
        // items, and selectLayout and applySelectPath do nothing.
        if (editorHost != null) {
            editorCallback = editorHost.getPaintPanel();
            templateList = ((PhotoEditorActivity.SplicingLayoutCallback) editorCallback).activity.templateList;
        }
        layoutAdapter = new CoverAdapter(getActivity(), layoutItems);
        layoutRecycler.setAdapter(layoutAdapter);
        layoutAdapter.listener = this;

        coverLoader = CoverLoaderProvider.getInstance(getActivity()).getCoverLoader();
        StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory
                .getInstance(getActivity().getApplication()).create(StickerViewModel.class);
        // Bound to the view lifecycle. Each emission replaces mediaItems, turns status-2 items
        // with a missing file back to status 1 with zero progress and size, sets pathChanged, and
        // then starts a new LayoutLoadTask.
        stickerViewModel.getSplicingStickers(groupName).observe(getViewLifecycleOwner(), new Observer<List<SlideItem>>() {
            @Override
            public void onChanged(List<SlideItem> slideItemList) {
                if (slideItemList == null) {
                    return;
                }
                if (mediaItems == null) {
                    return;
                }
                mediaItems.clear();
                mediaItems.addAll(slideItemList);

                for (int i = 0; i < mediaItems.size(); i++) {
                    SlideItem mediaItem = mediaItems.get(i);
                    String path = mediaItem.path;
                    int type = mediaItem.status;
                    if (type == 2) {
                        if (!TextUtils.isEmpty(path)) {
                            if (!new File(path).exists()) {
                                pathChanged = true;
                                mediaItem.status = 1;
                                mediaItem.progress = 0;
                                mediaItem.fileSize = 0;
                                mediaItems.set(i, mediaItem);
                            }
                        }
                    }
                }
                new LayoutLoadTask().execute();
            }
        });

        // Any theme other than DEFAULT uses the white-mode background, shop tint and drag icon.
        if (editorTheme != BackgroundColor.DEFAULT) {
            coverLayout.setBackgroundColor(whiteColor);
            shopButton.setColorFilter(getResources().getColor(R.color.editor_white_mode_free_bg_color));
            dragHandle.setImageResource(R.drawable.editor_drag_white);
        } else {
            dragHandle.setImageResource(R.drawable.editor_drag_default);
        }
        // Not selected while the cover is showing; hideCover sets it to selected.
        dragHandle.setSelected(false);
    }

    /**
     * Highlights selectPosition in the adapter (selected and previous are set equal, so no
     * separate unhighlight runs). When path is non-empty and the item has a template, it applies
     * the layout with false as the last argument, where selectLayout passes true.
     */
    public void applySelectPath(String path) {
        if (editorCallback != null && selectPosition != -1) {
            layoutAdapter.selectedPosition = selectPosition;
            layoutAdapter.previousPosition = selectPosition;
            layoutAdapter.notifyDataSetChanged();
            if (layoutItems == null) {
                return;
            }
            if (selectPosition >= layoutItems.size()) {
                return;
            }
            if (!TextUtils.isEmpty(path)) {
                LayoutTemplate template = layoutItems.get(selectPosition).template;
                if (template == null) {
                    return;
                }
                ((PhotoEditorActivity.SplicingLayoutCallback) editorCallback).applyLayout(template, path, selectPosition, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_splicing_shop) {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), SplicingShopActivity.class);
            intent.putExtra("selectPosition", selectPosition);
            intent.putExtra("groupName", groupName);
            intent.putExtra("selectPath", selectPath);
            startActivityForResult(intent, 33, null);
            getActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
        } else if (id == R.id.iv_splicing_drag) {
            if (editorCallback != null) {
                PhotoEditorActivity.SplicingLayoutCallback callback = (PhotoEditorActivity.SplicingLayoutCallback) editorCallback;
                // While the host is blocking, any queued host message 5 is replaced by one due in
                // 500 ms, so only one stays pending, and nothing else happens.
                if (callback.activity.isBlocking) {
                    if (callback.activity.uiHandler != null) {
                        callback.activity.uiHandler.removeMessages(5);
                        callback.activity.uiHandler.sendEmptyMessageDelayed(5, 500);
                    }
                    return;
                }

                if (callback.activity.splicingCoverFragment != null && !callback.activity.isBlocking) {
                    // showCover toggles, so this hides the cover when it is showing and shows it
                    // when hidden.
                    callback.activity.splicingCoverFragment.showCover(500);
                }
            }
        }
    }

    /**
     * Builds the cover list on a background thread and then updates the selection and the adapter
     * on the main thread.
     */
    public class LayoutLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Copied when the task is created on the main thread, so later changes to mediaItems do
         * not affect the background loop.
         */
        private final List<SlideItem> mediaSnapshot = mediaItems != null ? new ArrayList<>(mediaItems) : null;
        private final List<LayoutItem> loadedItems = new ArrayList<>();

        @Override
        public String doInBackground(String... strings) {
            if (mediaSnapshot != null) {
                for (int i = 0; i < mediaSnapshot.size(); i++) {
                    SlideItem mediaItem = mediaSnapshot.get(i);
                    String path = mediaItem.path;
                    int type = mediaItem.status;

                    // Only status 2 or 0 items with a path and a template become covers. Layout
                    // positions can therefore differ from media indexes: statuses [2, 1, 2] give
                    // covers for media 0 and 2 at positions 0 and 1.
                    if (type == 2 || type == 0) {
                        if (!TextUtils.isEmpty(path)) {
                            if (templateList != null) {
                                LayoutTemplate template = (LayoutTemplate) templateList.valueAt(i);
                                if (template == null) {
                                    continue;
                                }
                                LayoutItem layoutItem = new LayoutItem();
                                layoutItem.assetUri = "file:///android_asset/editor_splicing/layouts2/" + template.icon;
                                layoutItem.template = template;
                                layoutItem.media = mediaItem;
                                loadedItems.add(layoutItem);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mediaSnapshot != null && layoutItems != null) {
                layoutItems.clear();
                layoutItems.addAll(loadedItems);
            }
            if (pathChanged || selectByGallery) {
                selectByGallery = false;
                pathChanged = false;
                applySelectPath(selectPath);
            }

            selectPosition = selectMediaPosition(selectPath);
            if (selectPosition == -1) {
                selectPosition = 0;
            }
            if (lastSelectPosition < 0) {
                lastSelectPosition = 0;
            }
            if (initLoadData) {
                // On the first load with no path, the earlier position is restored and its path is
                // taken. For example, lastSelectPosition 3 with five items selects 3 and uses item
                // 3's media path; when the position is past the list, selectPath stays empty.
                if (TextUtils.isEmpty(selectPath)) {
                    selectPosition = lastSelectPosition;
                    if (selectPosition < layoutItems.size()) {
                        if (layoutItems.get(selectPosition) != null) {
                            selectPath = layoutItems.get(selectPosition).media.path;
                        }
                    }
                }
            }

            if (layoutItems != null) {
                // The adapter gets its own copy in covers, so both selection markers are reset
                // before it is refreshed.
                layoutAdapter.selectedPosition = selectPosition;
                layoutAdapter.previousPosition = selectPosition;
                layoutAdapter.covers.clear();
                layoutAdapter.covers.addAll(layoutItems);
                layoutAdapter.notifyDataSetChanged();
            }
            if (selectPosition < layoutItems.size()) {
                layoutRecycler.smoothScrollToPosition(selectPosition);
            }
            // The layout is applied only when the selection moved or a splicing click is pending.
            // On the first load it is delayed 1000 ms through message 1; onPause drops that
            // message and onResume posts it again.
            if (selectPosition != lastSelectPosition || splicingClick) {
                splicingClick = false;
                // Recorded so that later loads with an unchanged selection do not apply the layout
                // again.
                lastSelectPosition = selectPosition;
                if (initLoadData) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        selectLayout(selectPosition, false);
                    }
                } else {
                    selectLayout(selectPosition, false);
                }
            }

            // Cleared after the first completion, whatever the outcome, so later loads apply
            // immediately.
            initLoadData = false;
        }
    }

    /**
     * Linear search that returns the first item whose media path equals path, so duplicates
     * resolve to the lowest index. A null or empty path, or no match, gives -1.
     */
    public final int selectMediaPosition(String path) {
        for (int i = 0; i < layoutItems.size(); i++) {
            LayoutItem position = layoutItems.get(i);
            SlideItem mediaItem = position.media;
            if (!TextUtils.isEmpty(path) && path.equals(mediaItem.path)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("LongLogTag")
    public void selectLayout(int position, boolean clicked) {
        if (clicked) {
            lastSelectPosition = selectPosition;
        }
        selectPosition = position;
        if (editorCallback != null) {
            if (layoutItems == null) return;
            if (position < layoutItems.size()) {
                String path = layoutItems.get(position).media.path;
                selectPath = path;
                LayoutTemplate template = layoutItems.get(position).template;
                if (path != null) {
                    if (template != null) {
                        ((PhotoEditorActivity.SplicingLayoutCallback) editorCallback).applyLayout(template, path, position, true);
                    }
                }
                // In RTL, the strip scrolls to the item before the selection; for example,
                // selecting 4 scrolls to 3.
                if (selectPosition >= 1) {
                    if (isLanguageRtl) {
                        layoutRecycler.smoothScrollToPosition(selectPosition - 1);
                    }
                }
            }
        }
    }

    /**
     * Slides the cover and its top bar down by the cover height and disables item clicks. With
     * fromDragBar, the host closes the panel (onClose(true) when nothing animates, and
     * onClose(false) when the slide ends).
     */
    public void hideCover(int duration, boolean fromDragBar) {
        if (coverLayout == null) {
            if (editorCallback != null && fromDragBar) {
                PhotoEditorActivity.SplicingLayoutCallback callback = (PhotoEditorActivity.SplicingLayoutCallback) editorCallback;
                callback.onClose(true);
            }
            return;
        }
        if (coverShowing) {
            // Translation runs from 0 to the current cover height; a height of 300 px moves both
            // views 300 px down.
            int coverHeight = coverLayout.getHeight();
            // Covers cannot be picked while the panel is hidden.
            layoutAdapter.selectable = false;
            valueAnimator = ValueAnimator.ofFloat(0, coverHeight * 1.0f);
            valueAnimator.setDuration(duration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    coverLayout.setTranslationY(value);
                    coverTop.setTranslationY(value);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (editorCallback != null && fromDragBar) {
                        PhotoEditorActivity.SplicingLayoutCallback callback = (PhotoEditorActivity.SplicingLayoutCallback) editorCallback;
                        callback.onClose(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.start();
            // Set at start rather than at the end, so a second call during the slide takes the
            // already-hidden branch.
            coverShowing = false;
            dragHandle.setSelected(true);
        } else {
            // Already hidden: with fromDragBar, the host closes at once without an animation.
            if (editorCallback != null && fromDragBar) {
                PhotoEditorActivity.SplicingLayoutCallback callback = (PhotoEditorActivity.SplicingLayoutCallback) editorCallback;
                callback.onClose(true);
            }
        }
    }

    public void showCover(int duration) {
        // When the cover is showing, this hides it without closing the host, which makes showCover
        // a toggle.
        if (coverShowing) {
            hideCover(duration, false);
        } else {
            if (coverLayout == null) {
                return;
            }
            int coverHeight = coverLayout.getHeight();
            layoutAdapter.selectable = true;
            // Slides back from the cover height to 0 in 500 ms; the duration argument is passed on
            // only in the hide branch.
            valueAnimator = ValueAnimator.ofFloat(coverHeight * 1.0f, 0);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new SlidingUpdater(this));
            valueAnimator.start();
            coverShowing = true;
            dragHandle.setSelected(false);
        }
    }

    public static class SplicingHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a destroyed fragment from being
         * collected.
         */
        public final WeakReference<SplicingCoverFragment> fragmentRef;

        public SplicingHandler(SplicingCoverFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 re-runs selectLayout on the current selectPosition as a non-click; a
            // collected fragment or any other message is ignored.
            SplicingCoverFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    fragment.selectLayout(fragment.selectPosition, false);
                    break;
                default:
                    break;
            }
        }
    }
}

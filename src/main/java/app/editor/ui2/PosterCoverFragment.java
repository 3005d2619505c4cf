/*
 * Lists poster layouts for one image count in a horizontal strip, lets the user pick one, opens a
 * shop for more, and slides its panel out of view and back. The StickerViewModel feed for
 * groupName fills layoutItems. Each change starts a LayoutLoadTask, which pairs usable items with
 * layoutSource entries to rebuild posters. selectPosition, selectPath, pendingReselect and
 * fromSelectPath carry the current choice across reloads, shop results and resume, and are mapped
 * back to a posters index after each load. Choices reach the host activity through
 * onPosterSelected, and panel moves through onPanelChanged.
 */
package app.editor.ui2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.editor.EditorCallback;
import app.editor.TextEditor;
import app.editor.adapter.PosterCoverAdapter;
import app.editor.poster.PosterItem;
import poster.PosterLayout;
import app.media.AlbumItem2;
import androidx.collection.SparseArrayCompat;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoader;
import app.sticker.viewmodel.StickerViewModel;
import videoeditor.trimmer.videoeffects.glitch.R;

public class PosterCoverFragment extends Fragment implements View.OnClickListener, PosterCoverAdapter.PosterCoverListener {
    /**
     * Rebuilt by each LayoutLoadTask; selectPosition and the adapter's selection are indices into
     * this list, not into layoutItems.
     */
    public List<PosterItem> posters = new ArrayList();
    /**
     * Taken from the host activity and read by position with valueAt, so entry i is paired with
     * layoutItems index i.
     */
    public SparseArrayCompat<PosterLayout> layoutSource;
    public PosterCoverAdapter posterAdapter;

    public CoverLoader posterLoader;
    public AppCompatImageView shopButton;
    public RecyclerView posterRecycler;
    public LinearLayout bottomPanel;
    public RelativeLayout coverTopLayout;
    public AppCompatImageView dragHandle;
    public ValueAnimator slideAnimator;
    /**
     * -1 means no choice yet; onPostExecute turns -1 into 0 and selects that item.
     */
    public int selectPosition = -1;
    public List<AlbumItem2> layoutItems = new ArrayList();
    /**
     * Raised when the choice must be found again by selectPath after the next load, such as after
     * a shop result or when a downloaded file has gone missing.
     */
    public boolean pendingReselect = false;
    public int imageSize;
    public String groupName;
    public String selectPath;
    public EditorCallback host;
    public EditorCallback.BackgroundColor editorTheme = EditorCallback.BackgroundColor.DEFAULT;
    /**
     * -1 is opaque white as an ARGB int; only the WHITE theme assigns it from resources.
     */
    public int whiteColor = -1;
    /**
     * True while the panel sits at translation 0; the animations flip it as soon as they start,
     * not when they end.
     */
    public boolean panelVisible = true;
    public TextEditor editorListener;
    /**
     * Set when the shop returned only a selectPath extra, so the next load finds the choice by
     * that path.
     */
    public boolean fromSelectPath = false;
    /**
     * Set only for an Arabic default locale; selectLayout then scrolls one item short of the
     * choice.
     */
    public boolean rtlLayout = false;
    /**
     * Comes from the arguments; it forces one selectLayout after the first load, then is cleared.
     */
    public boolean initialLoad = false;
    public PosterCoverFragment() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentActivity activity = getActivity();
        // Request code 33 matches the shop launch in onClick; other codes and cancelled results
        // are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            String posterPath = data.getStringExtra("posterPath");
            String selectPath = data.getStringExtra("selectPath");
            this.selectPath = posterPath;
            // posterPath wins; the selectPath extra is used only when posterPath is empty, and
            // that case is flagged with fromSelectPath.
            if (TextUtils.isEmpty(posterPath) && !TextUtils.isEmpty(selectPath)) {
                this.fromSelectPath = true;
                this.selectPath = selectPath;
            }
            // This is -1 when the returned poster is not in posters yet. In that case applyPoster
            // does nothing and the next load finds it by path because pendingReselect is set.
            this.selectPosition = this.indexOfPath(posterPath);
            this.pendingReselect = true;
            this.applyPoster(posterPath);
            if (this.selectPosition >= 0) {
                this.posterRecycler.scrollToPosition(this.selectPosition);
            }
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = this.getActivity();
        if (activity instanceof EditorCallback) {
            this.host = (EditorCallback) activity;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys read as 0 or false; imageSize 3, for example, gives groupName
            // "posterCollage3", which is used both for the view model query and the shop intent.
            this.selectPosition = arguments.getInt("layoutSelectPosition");
            this.imageSize = arguments.getInt("posterImageSize");
            this.initialLoad = arguments.getBoolean("layoutInitLoad");
            this.groupName = "posterCollage" + this.imageSize;
        }
        if (this.host != null) {
            this.editorTheme = this.host.getBackgroundColor();
        }
        if (this.editorTheme == EditorCallback.BackgroundColor.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            this.whiteColor = getResources().getColor(R.color.editor_white);
        } else {
            getResources().getColor(R.color.editor_colorPrimary);
        }
        // Compares the trimmed default language code with "ar"; every other language keeps
        // left-to-right behavior.
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("ar")) {
            this.rtlLayout = true;
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_poster_cover, container, false);
    }

    public void onResume() {
        super.onResume();
        boolean layoutInvalid = false;
        // Runs only for an in-range choice above 0 with no reselect pending, so a choice at
        // position 0 is never checked here.
        if (this.layoutItems != null && this.selectPosition < this.layoutItems.size() && !this.pendingReselect && this.selectPosition > 0) {
            for(int i = 0; i < this.layoutItems.size(); ++i) {
                AlbumItem2 item = this.layoutItems.get(i);
                String path = item.path;
                if (TextUtils.isEmpty(path)) continue;
                // A state 2 item whose file is gone is handed to the cover loader's update on a
                // new background thread, one thread per missing file, and the choice is marked
                // invalid.
                if (item.state == 2) {
                    File file = new File(path);
                    if (!file.exists()) {
                        Runnable run = new Runnable() {
                            public void run() {
                                if (PosterCoverFragment.this.posterLoader != null) {
                                    ((MediaCoverLoader) PosterCoverFragment.this.posterLoader).update("PosterSticker", item);
                                }

                            }
                        };
                        (new Thread(run)).start();
                        layoutInvalid = true;
                    }
                }
            }
            // Any missing file moves the choice back to item 0. The adapter redraws item 0 and the
            // old selection, passing the border id as payload, then records 0 as the previous
            // selection.
            if (layoutInvalid) {
                this.selectPosition = 0;
                if (this.posterAdapter != null) {
                    this.posterAdapter.selected = 0;
                    Integer payload = R.id.editor_splicing_cover_border;
                    this.posterAdapter.notifyItemRangeChanged(0, 1, payload);
                    this.posterAdapter.refreshItem(this.posterAdapter.previousSelected, payload);
                    this.posterAdapter.previousSelected = this.posterAdapter.selected;
                }
            }
        }

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.shopButton = (AppCompatImageView)view.findViewById(R.id.editor_poster_shop);
        this.posterRecycler = (RecyclerView)view.findViewById(R.id.editor_poster_recycler);
        this.shopButton.setOnClickListener(this);
        RelativeLayout mainLayout = (RelativeLayout)view.findViewById(R.id.poster_main);
        this.bottomPanel = (LinearLayout)view.findViewById(R.id.ll_poster_bg);
        this.dragHandle = (AppCompatImageView)view.findViewById(R.id.iv_poster_drag);
        this.dragHandle.setOnClickListener(this);
        this.coverTopLayout = (RelativeLayout)view.findViewById(R.id.rl_poster_cover_top);
        this.requireContext();
        // Orientation 0 is horizontal, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 0, false);
        this.posterRecycler.setLayoutManager(layoutManager);
        if (this.host != null) {
            this.editorListener = this.host.getTextEditor();
            // The cast needs the host's text editor to be a
            // PhotoEditorActivity.EditorListenerImpl; the layouts come from that listener's
            // activity.
            this.layoutSource = ((PhotoEditorActivity.EditorListenerImpl) this.editorListener).activity.posterLayouts;
        }

        // The adapter is built over this fragment's posters list, and taps are routed back to this
        // fragment as its listener.
        this.posterAdapter = new PosterCoverAdapter(this.getActivity(), this.posters);
        this.posterRecycler.setAdapter(this.posterAdapter);
        this.posterAdapter.listener = this;
        this.posterLoader = CoverLoaderProvider.getInstance(this.getActivity()).getCoverLoader();
        // Gets a StickerViewModel from the application factory and observes the group's items for
        // this view's lifecycle, so updates stop once the view is destroyed.
        ViewModelProvider.AndroidViewModelFactory.getInstance(this.getActivity().getApplication()).create(StickerViewModel.class).getPosterStickers(this.groupName).observe(this.getViewLifecycleOwner(), new Observer<List<AlbumItem2>>() {
            public void onChanged(List<AlbumItem2> albumItem2s) {
                if (albumItem2s != null && PosterCoverFragment.this.layoutItems != null) {
                    PosterCoverFragment.this.layoutItems.clear();
                    PosterCoverFragment.this.layoutItems.addAll(albumItem2s);

                    // A state 2 item whose file no longer exists is reset to state 1 with zero
                    // progress and size, which drops it from the next build, and pendingReselect
                    // is raised so the choice is found again by path.
                    for(int i = 0; i < PosterCoverFragment.this.layoutItems.size(); ++i) {
                        AlbumItem2 item = PosterCoverFragment.this.layoutItems.get(i);
                        if (item.state == 2 && !TextUtils.isEmpty(item.path)) {
                            File file = new File(item.path);
                            if (!file.exists()) {
                                PosterCoverFragment.this.pendingReselect = true;
                                item.state = 1;
                                item.progress = 0;
                                item.downloadedSize = 0;
                                PosterCoverFragment.this.layoutItems.set(i, item);
                            }
                        }
                    }

                    // Each change starts a new task; the task copies layoutItems when it is
                    // constructed here.
                    PosterCoverFragment.LayoutLoadTask task = new PosterCoverFragment.LayoutLoadTask();
                    task.execute(new String[0]);
                }

            }
        });
        // Any non-DEFAULT theme recolors the panel, the shop icon and the drag image; DEFAULT only
        // sets the default drag image.
        if (this.editorTheme != EditorCallback.BackgroundColor.DEFAULT) {
            this.bottomPanel.setBackgroundColor(this.whiteColor);
            this.shopButton.setColorFilter(this.getResources().getColor(R.color.editor_white_mode_free_bg_color));
            this.dragHandle.setImageResource(R.drawable.editor_drag_white);
        } else {
            this.dragHandle.setImageResource(R.drawable.editor_drag_default);
        }

    }

    /**
     * Pushes selectPosition into the adapter as both current and previous selection, and redraws
     * it. When that index is inside posters, posterPath is non-empty and the poster has a layout,
     * the host gets onPosterSelected. Example: selectPosition 2 with three posters sends
     * posters[2].layout, posterPath and 2. Nothing happens without an editor listener or at -1.
     */
    public void applyPoster(String posterPath) {
        if (this.editorListener != null && this.selectPosition != -1) {
            this.posterAdapter.selected = this.selectPosition;
            this.posterAdapter.previousSelected = this.selectPosition;
            this.posterAdapter.notifyDataSetChanged();
            if (this.posters != null && this.selectPosition < this.posters.size()) {
                PosterItem item = this.posters.get(this.selectPosition);
                PosterLayout layout = item.layout;
                if (!TextUtils.isEmpty(posterPath) && layout != null) {
                    ((PhotoEditorActivity.EditorListenerImpl) this.editorListener).onPosterSelected(layout, posterPath, this.selectPosition);
                }
            }
        }

    }

    public void onClick(View v) {
        int id = v.getId();
        // The shop gets the current index, group and path so it can mark the current poster, and
        // its result returns through onActivityResult with request code 33.
        if (id == R.id.editor_poster_shop) {
            if (this.getActivity() == null) {
                return;
            }

            Intent intent = new Intent(this.getActivity(), PosterShopActivity.class);
            intent.putExtra("selectPosition", this.selectPosition);
            intent.putExtra("groupName", this.groupName);
            intent.putExtra("selectPath", this.selectPath);
            this.startActivityForResult(intent, 33, null);
            // A slide-in from the right for the shop, with no exit animation for the editor.
            this.getActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
        } else if (id == R.id.iv_poster_drag && this.editorListener != null) {
            PhotoEditorActivity.EditorListenerImpl listener = (PhotoEditorActivity.EditorListenerImpl) this.editorListener;
            PhotoEditorActivity activity = listener.activity;
            PosterCoverFragment panel = activity.posterCoverFragment;
            if (panel != null && !activity.isBlocking) {
                panel.togglePanel(500);
            }
        }

    }

    /**
     * Linear search for the first poster whose source path equals posterPath; returns -1 for a
     * null or empty path or when nothing matches.
     */
    public final int indexOfPath(String posterPath) {
        int index = -1;
        for(int i = 0; i < this.posters.size(); ++i) {
            PosterItem item = this.posters.get(i);
            if (!TextUtils.isEmpty(posterPath) && posterPath.equals(item.source.path)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @SuppressLint("LongLogTag")
    public void selectLayout(int position) {
        this.selectPosition = position;
        if (this.editorListener != null && this.posters != null && position < this.posters.size()) {
            this.selectPath = this.posters.get(position).source.path;
            PosterLayout item = this.posters.get(position).layout;
            if (this.selectPath != null && item != null) {
                ((PhotoEditorActivity.EditorListenerImpl) this.editorListener).onPosterSelected(item, this.selectPath, position);
            }

            // In right-to-left mode the strip scrolls to the item before the choice, so position 4
            // scrolls to 3 and position 0 does not scroll.
            if (this.selectPosition >= 1 && this.rtlLayout) {
                this.posterRecycler.smoothScrollToPosition(this.selectPosition - 1);
            }

        }
    }

    /**
     * Hides the panel by sliding bottomPanel and coverTopLayout down by the panel height; a 300 px
     * panel moves from translation 0 to 300 over duration milliseconds, and adapter selection is
     * switched off. When the panel is already hidden or unbound, it only reports
     * onPanelChanged(true), and only if notifyListener is set. After a hiding run, onAnimationEnd
     * reports onPanelChanged(false) under the same flag.
     */
    public void animatePanel(int duration, final boolean notifyListener) {
        if (this.bottomPanel != null && this.panelVisible) {
            int panelHeight = this.bottomPanel.getHeight();
            this.posterAdapter.selectable = false;
            this.slideAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F * (float)panelHeight});
            this.slideAnimator.setDuration((long)duration);
            this.slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float translationY = (Float)animation.getAnimatedValue();
                    PosterCoverFragment.this.bottomPanel.setTranslationY(translationY);
                    PosterCoverFragment.this.coverTopLayout.setTranslationY(translationY);
                }
            });
            this.slideAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    if (PosterCoverFragment.this.editorListener != null && notifyListener) {
                        ((PhotoEditorActivity.EditorListenerImpl) PosterCoverFragment.this.editorListener).onPanelChanged(false);
                    }

                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }
            });
            this.slideAnimator.start();
            // The state flips at the start, so a second call during the slide takes the
            // already-hidden branch.
            this.panelVisible = false;
            this.dragHandle.setSelected(true);
        } else if (this.editorListener != null && notifyListener) {
            ((PhotoEditorActivity.EditorListenerImpl) this.editorListener).onPanelChanged(true);
        }

    }

    /**
     * Hiding goes through animatePanel without notifying the host. Showing slides from the panel
     * height back to 0 in a fixed 500 ms, whatever duration is given, turns adapter selection back
     * on and clears the drag handle's selected state.
     */
    public void togglePanel(int duration) {
        if (this.panelVisible) {
            this.animatePanel(duration, false);
        } else if (this.bottomPanel != null) {
            int panelHeight = this.bottomPanel.getHeight();
            this.posterAdapter.selectable = true;
            this.slideAnimator = ValueAnimator.ofFloat(new float[]{1.0F * (float)panelHeight, 0.0F});
            this.slideAnimator.setDuration(500L);
            TranslationUpdateListener listener = new TranslationUpdateListener(this);
            this.slideAnimator.addUpdateListener(listener);
            this.slideAnimator.start();
            this.panelVisible = true;
            this.dragHandle.setSelected(false);
        }

    }

    /**
     * Builds posters off the main thread from a copy of layoutItems in state 0 or 2 with a path.
     * Skipped items shift the indices, so a posters index can differ from the layoutItems index.
     */
    public class LayoutLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Copied when the task is built in the observer callback, so the background loop reads a
         * snapshot that later clears of layoutItems cannot change.
         */
        private final List<AlbumItem2> sourceItems = new ArrayList<AlbumItem2>(PosterCoverFragment.this.layoutItems);
        private final List<PosterItem> loadedPosters = new ArrayList<PosterItem>();

        protected String doInBackground(String... param) {
            if (this.sourceItems != null) {
                for(int i = 0; i < this.sourceItems.size(); ++i) {
                    AlbumItem2 src = (AlbumItem2)this.sourceItems.get(i);
                    // State 1 items and items without a path get no poster, as does any index
                    // whose layoutSource value is null.
                    if ((src.state == 0 || src.state == 2) && !TextUtils.isEmpty(src.path) && PosterCoverFragment.this.layoutSource != null) {
                        PosterLayout poster = (PosterLayout)PosterCoverFragment.this.layoutSource.valueAt(i);
                        if (poster != null) {
                            PosterItem posterItem = new PosterItem();
                            // The folder is joined directly after "layouts" with no separator,
                            // then a slash and the file name follow.
                            posterItem.previewPath = "file:///android_asset/editor_poster/layouts" + poster.folder + "/" + poster.fileName;
                            posterItem.layout = poster;
                            posterItem.source = src;
                            this.loadedPosters.add(posterItem);
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread. The built list is installed and the selection mapped, then a
         * pending reselect is resolved, then -1 falls back to 0, then the adapter gets the list
         * before the scroll and select.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (PosterCoverFragment.this.posters != null && PosterCoverFragment.this.posters.size() > 0) {
                PosterCoverFragment.this.posters.clear();
            }
            PosterCoverFragment.this.posters.addAll(this.loadedPosters);

            // When the old index lies past the new posters but inside the snapshot, the snapshot
            // item's path is looked up again. For example, selectPosition 5 with 4 posters and 6
            // items maps through sourceItems[5].path, and gives -1 if that item built no poster.
            if (PosterCoverFragment.this.selectPosition >= PosterCoverFragment.this.posters.size() && PosterCoverFragment.this.selectPosition < this.sourceItems.size()) {
                AlbumItem2 item2 = (AlbumItem2)this.sourceItems.get(PosterCoverFragment.this.selectPosition);
                PosterCoverFragment.this.selectPath = item2.path;
                PosterCoverFragment.this.selectPosition = PosterCoverFragment.this.indexOfPath(PosterCoverFragment.this.selectPath);
            }
            // A pending choice is found again by path and applied, so the host hears of it even
            // though its index may have moved.
            if (PosterCoverFragment.this.pendingReselect || PosterCoverFragment.this.fromSelectPath) {
                PosterCoverFragment.this.fromSelectPath = false;
                PosterCoverFragment.this.selectPosition = PosterCoverFragment.this.indexOfPath(PosterCoverFragment.this.selectPath);
                PosterCoverFragment.this.pendingReselect = false;
                PosterCoverFragment.this.applyPoster(PosterCoverFragment.this.selectPath);
            }

            boolean switchToStart = false;
            // With no match, the first poster becomes the choice and is also sent to the host
            // below.
            if (PosterCoverFragment.this.selectPosition == -1) {
                PosterCoverFragment.this.selectPosition = 0;
                switchToStart = true;
            }

            PosterCoverAdapter adapter = PosterCoverFragment.this.posterAdapter;
            if (PosterCoverFragment.this.posters != null) {
                adapter.selected = PosterCoverFragment.this.selectPosition;
                adapter.previousSelected = PosterCoverFragment.this.selectPosition;
                adapter.items.clear();
                adapter.items.addAll(PosterCoverFragment.this.posters);
                adapter.notifyDataSetChanged();
            }
            // Scrolls only after the adapter holds the new list, so the index refers to the
            // rebuilt posters.
            PosterCoverFragment.this.posterRecycler.scrollToPosition(PosterCoverFragment.this.selectPosition);
            // selectLayout runs only for the fallback to 0 or the first load; other reloads keep
            // the choice without notifying the host again.
            if (switchToStart || PosterCoverFragment.this.initialLoad) {
                PosterCoverFragment.this.initialLoad = false;
                PosterCoverFragment.this.selectLayout(PosterCoverFragment.this.selectPosition);
            }

        }
    }
}

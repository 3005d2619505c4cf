/*
 * Shows a two-column staggered grid of poster stickers and keeps it in step with the local
 * database and with background downloads. onCreate reads the arguments packed by newInstance.
 * onViewCreated builds the adapter, registers a connectivity receiver, and starts either a query
 * of all stickers ordered by position (hotPoster) or a query for one group. Each database emission
 * goes through stickerObserver, which keeps download-in-progress flags, reorders the list,
 * attaches progress observers and resets stickers whose files are gone. The stickers list is also
 * read by DownloadProgressObserver2 and DownloadStateObserver, which update single rows through
 * adapter.
 */
package sticker.shop;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvaro.lib.photos.stickershop.view.RawYRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.room.RoomSQLiteQuery;
import app.media.AlbumItem2;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoader;
import store.PosterStickerQuery;
import app.sticker.viewmodel.StickerViewModel;
import app.sticker.StickerAdapter;
import app.util.NetworkUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

public class PosterShopFragment extends Fragment implements StickerAdapter.StickerDownloadListener {
    /**
     * 0 inflates the white-background layout and 1 the black one. Any other value makes
     * onCreateView return null, so no view is created.
     */
    public int backgroundType;
    /**
     * stickerObserver replaces the contents of this list in place and never reassigns the field.
     */
    public List<AlbumItem2> stickers = new ArrayList<>();
    public StickerAdapter adapter;
    public RawYRecyclerView recyclerView;
    public LiveData<List<AlbumItem2>> stickerLiveData;
    public WorkManager cacheManager;

    public boolean singleSelect = false;

    /**
     * -1 means nothing is selected. stickerObserver clears the value when it matches i + 1 for a
     * sticker whose file is missing.
     */
    public int selectPosition = -1;
    public String groupName;
    public boolean networkAvailable = true;
    public ConnectivityReceiver connectivityReceiver;
    public List<AlbumItem2> pendingStickers = new ArrayList<>();
    public com.bumptech.glide.RequestManager requestManager;
    /**
     * Holds the percent that DownloadStateObserver writes before copying it into a sticker.
     */
    public int downloadProgress = 0;
    public boolean fromEditor = false;
    /**
     * Defaults to 2 when the argument is absent. loadStickersByGroup overwrites it.
     */
    public int imageSize = 2;
    public LinearLayout bgLayout;
    public int backgroundColor;

    public String styleType;
    public int requestCode;
    public boolean recycleSetLocation = false;
    public boolean hotPoster = false;

    public boolean immersiveStatusBar = false;
    public CoverLoader stickerDatabase;
    /**
     * Holds the download work LiveData observed for the current list, one entry per sticker in
     * downloadState 1. It is emptied and rebuilt on every emission, so observers from earlier
     * lists stop receiving updates.
     */
    private final List<LiveData<List<WorkInfo>>> progressLiveData = new ArrayList<>();

    /**
     * Packs the arguments under the keys that onCreate reads. selectPosition, groupName and
     * shop_image_size are not put here, so onCreate falls back to -1, null and 2. With hotPoster
     * off and no groupName, onViewCreated then loads nothing.
     */
    public static PosterShopFragment newInstance(int backgroundType, boolean fromEditor, int backgroundColor, String styleType, int requestCode, boolean recycleSetLocation, boolean hotPoster, boolean immersiveStatusBar) {

        Bundle args = new Bundle();
        PosterShopFragment fragment = new PosterShopFragment();
        args.putInt("key-background-type", backgroundType);
        args.putBoolean("key_is_from_editor", fromEditor);
        args.putInt("key_background_color", backgroundColor);
        args.putString("shop_style_type", styleType);
        args.putInt("shop_request_code", requestCode);
        args.putBoolean("isRecycleSetLocation", recycleSetLocation);
        args.putBoolean("isHotPoster",hotPoster);
        args.putBoolean("isImmersiveStatusBar",immersiveStatusBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean needUpdate = sp.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            backgroundType = bundle.getInt("key-background-type", 0);
            selectPosition = bundle.getInt("selectPosition", -1);
            groupName = bundle.getString("groupName");
            // When the key is missing the default here is true, although the field itself starts
            // false.
            fromEditor = bundle.getBoolean("key_is_from_editor", true);
            backgroundColor = bundle.getInt("key_background_color", -1);
            imageSize = bundle.getInt("shop_image_size", 2);
            styleType = bundle.getString("shop_style_type", "DEFAULT");
            requestCode = bundle.getInt("shop_request_code", -1);

            recycleSetLocation = bundle.getBoolean("isRecycleSetLocation", false);

            hotPoster = bundle.getBoolean("isHotPoster",false);

            immersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (backgroundType == 0) {
            return inflater.inflate(R.layout.sticker_poster_fragment_shop_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            return inflater.inflate(R.layout.sticker_poster_fragment_shop_layout_black_bg, container, false);
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated on the same Activity.
        if (connectivityReceiver != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(connectivityReceiver);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.poster_shop_recycler);

        // Glide requests bound to this fragment's lifecycle, passed to the adapter for loading
        // images.
        requestManager = com.bumptech.glide.Glide.with(this);
        bgLayout = view.findViewById(R.id.ll_poster_bg);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        adapter = new StickerAdapter(getActivity(), requestManager, stickers);
        recyclerView.setAdapter(adapter);
        // The adapter reports download requests back to this fragment through this listener.
        adapter.stickerDownloadListener = this;
        recyclerView.setSetLocation(recycleSetLocation);
        // Everything after this needs getActivity(). If it is null, the list stays empty and no receiver is
        // registered.
        if (getActivity() == null) return;
        stickerDatabase = CoverLoaderProvider.getInstance(getActivity()).getCoverLoader();
        cacheManager = WorkManager.getInstance(getActivity());

        if (getActivity() != null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            // Connectivity broadcasts update networkAvailable through ConnectivityReceiver.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(connectivityReceiver, filter);
        }
        // hotPoster shows every sticker. Otherwise only groupName's stickers are shown, and
        // loadStickersByGroup returns without querying if groupName is empty.
        if (hotPoster){
            loadAllStickers();
        }else {
            loadStickersByGroup(groupName, imageSize);
        }

        // -1 means no colour was given, so the layout's own background is kept.
        if (backgroundColor != -1) {
            if (bgLayout != null) {
                bgLayout.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * getActivity() is finished in every case where it is not null. A result path is only set when
     * singleSelect is off and returnResult is true.
     */
    public void finishWithResult(String localPath, boolean returnResult) {
        if (getActivity() == null) return;
        Intent intent = new Intent();
        if (!singleSelect) {
            if (returnResult) {
                intent.putExtra("selectPath", localPath);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
        }
        getActivity().finish();
    }

    public void loadAllStickers() {
        // Scrolls back to the top only when items are already shown, so a reload starts at the
        // first item.
        if (stickers != null && stickers.size() > 0) {
            recyclerView.scrollToPosition(0);
        }

        // Needs the adapter from onViewCreated, because stickerObserver writes into it.
        if (adapter == null) return;
        // Detaches the previous query first, so two LiveData sources do not both overwrite
        // stickers. removeObservers drops every observer bound to the view owner, and
        // removeObserver drops stickerObserver regardless of owner.
        if (stickerLiveData != null) {
            if (stickerObserver != null) {
                stickerLiveData.removeObservers(getViewLifecycleOwner());
                stickerLiveData.removeObserver(stickerObserver);
            }
        }
        // The factory creates a fresh StickerViewModel on each call instead of taking one from a
        // ViewModelStore. Only its database accessor is used.
        MediaCoverLoader dao = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(StickerViewModel.class)
                .getDatabase();
        // A query with no bind arguments that returns every PosterSticker row ordered by its
        // position column.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PosterSticker ORDER BY position", 0);
        // Room's invalidation tracker reruns the query whenever the PosterSticker table changes,
        // so each change produces a new list emission. The false flag means the query does not run
        // inside a transaction.
        stickerLiveData = dao.database.getInvalidationTracker().createLiveData(new String[]{"PosterSticker"}, false, new PosterStickerQuery(dao, query));
        stickerLiveData.observe(getViewLifecycleOwner(), stickerObserver);
    }
    /**
     * Records the group and image size before the early returns, so they hold even when the
     * category is empty and no query starts.
     */
    public void loadStickersByGroup(String category, int imageSize) {
        this.imageSize = imageSize;
        this.groupName = category;

        if (stickers != null && stickers.size() > 0) {
            recyclerView.scrollToPosition(0);
        }

        if (TextUtils.isEmpty(category)) return;
        if (adapter == null) return;
        if (stickerLiveData != null) {
            if (stickerObserver != null) {
                stickerLiveData.removeObservers(getViewLifecycleOwner());
                stickerLiveData.removeObserver(stickerObserver);
            }
        }

        // LiveData for one group's stickers, obtained from the view model.
        stickerLiveData = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(StickerViewModel.class)
                .getPosterStickers(category);

        stickerLiveData.observe(getViewLifecycleOwner(), stickerObserver);
    }


    /**
     * Runs for each database emission. The parameter stickers shadows the field, so the fragment's
     * list is reached as this.stickers.
     */
    public Observer<? super List<AlbumItem2>> stickerObserver = stickers -> {
        if (stickers == null) return;
        if (this.stickers == null) return;
        if (hotPoster){
            // Carries in-progress downloads over: any id with downloadState 1 in the old list gets
            // state 1 in the fresh rows. For example, old id 7 downloading and new id 7 at state 0
            // ends at 1.
            List<Long> singleSelectedIds2 = new ArrayList<>();
            for (AlbumItem2 sticker : this.stickers) {
                if (sticker.downloadState == 1) {
                    singleSelectedIds2.add(sticker.id);
                }
            }
            for (AlbumItem2 sticker : stickers) {
                if (singleSelectedIds2.contains(sticker.id)) {
                    sticker.downloadState = 1;
                }
            }
            // Each new sticker is inserted at index 0, so new ones end up reversed ahead of the
            // old ones. Query order old A, new B, new C gives B and C as C, B, followed by A.
            List<AlbumItem2> newStickers = new ArrayList<>();
            List<AlbumItem2> oldStickers = new ArrayList<>();
            for (AlbumItem2 sticker : stickers){
                if (sticker.isNew){
                    newStickers.add(0,sticker);
                } else {
                    oldStickers.add(sticker);
                }
            }
            this.stickers.clear();
            this.stickers.addAll(newStickers);
            this.stickers.addAll(oldStickers);
        }else {
            // The same carry-over of download state as above, without reordering.
            List<Long> singleSelectedIds2 = new ArrayList<>();
            for (AlbumItem2 sticker : this.stickers) {
                if (sticker.downloadState == 1) {
                    singleSelectedIds2.add(sticker.id);
                }
            }
            for (AlbumItem2 sticker : stickers) {
                if (singleSelectedIds2.contains(sticker.id)) {
                    sticker.downloadState = 1;
                }
            }

            this.stickers.clear();
            this.stickers.addAll(stickers);
        }

        // Removes the previous emission's work observers before adding new ones.
        for (LiveData<List<WorkInfo>> liveData : progressLiveData) {
            liveData.removeObservers(getViewLifecycleOwner());
        }
        progressLiveData.clear();
        for (int i = 0; i < this.stickers.size(); i++) {
            AlbumItem2 sticker = this.stickers.get(i);

            // Only stickers marked downloading get an observer, keyed by their work tag. Each
            // observer matches rows by group name, not by index.
            if (sticker.downloadState == 1) {
                if (cacheManager == null) {
                    cacheManager = WorkManager.getInstance(getActivity());
                }
                if (cacheManager != null) {
                    LiveData<List<WorkInfo>> workLiveData = cacheManager.getWorkInfosByTagLiveData(sticker.workTag);
                    progressLiveData.add(workLiveData);
                    workLiveData.observe(getViewLifecycleOwner(), new DownloadProgressObserver2(this));
                }
            }

            // 已下载的文件不存在时，重置为未下载状态
            if (sticker.type == 2 && !TextUtils.isEmpty(sticker.localPath) && !new File(sticker.localPath).exists()) {
                // Type 2 with a missing local file drops back to type 1 with no progress, so the
                // row offers the download again.
                sticker.type = 1;
                sticker.progress = 0;
                sticker.downloadState = 0;
                this.stickers.set(i, sticker);
                // The comparison is with i + 1: a missing file at index 2 clears a selectPosition
                // of 3.
                if (selectPosition == (i + 1)) {
                    selectPosition = -1;
                }
                // Hands the reset sticker to GroupUpdateTask on a new thread, keeping that work
                // off the main thread.
                new Thread(new GroupUpdateTask(this, sticker)).start();
            }
        }
        List<AlbumItem2> currentStickers = this.stickers;
        // An empty result clears the adapter.
        if (currentStickers != null) {
            // Replaces the adapter's list contents with this.stickers and redraws all rows.
            adapter.stickers.clear();
            adapter.stickers.addAll(currentStickers);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * An inner class, so it can set the fragment's networkAvailable field and show a toast through
     * the fragment's activity.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // NetworkUtils decides availability. Only the loss of the network is reported
                    // to the user.
                    networkAvailable = NetworkUtils.isNetworkAvailable(context);
                    if (!networkAvailable) {
                        Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }


}

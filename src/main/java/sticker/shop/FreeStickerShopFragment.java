/*
 * Shows the free sticker shop as a two-column grid and keeps each item's download state current.
 * The view model emits the sticker list, and the fragment merges it with the items already on
 * screen. It attaches a DownloadProgressObserver to each downloading item's work tag. Items whose
 * downloaded file has disappeared are reset and written back on a background thread. The items
 * list is shared with the observers and tasks in this package, which read and change it directly.
 * A connectivity receiver lives from onViewCreated to onDestroyView.
 */
package sticker.shop;

import androidx.work.WorkManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.GifItem;
import app.util.NetworkUtils;
import app.sticker.FreeStickerAdapter;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.StickerViewModel;
import videoeditor.trimmer.videoeffects.glitch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FreeStickerShopFragment extends Fragment implements FreeStickerAdapter.FreeShopListener {

    public RecyclerView recyclerView;

    public FreeStickerAdapter adapter;

    public int backgroundType;

    public LinearLayout backgroundLayout;

    public com.bumptech.glide.RequestManager requestManager;

    /**
     * This loader is read by DownloadedItemTask and ItemUpdateTask to persist item changes. It is
     * assigned in onViewCreated.
     */
    public CoverLoader downloadController;
    public WorkManager workManager;

    public NetworkReceiver networkReceiver;
    public boolean isDownloading = false;


    /**
     * Set when the selected item's file turns out to be missing and its selection is cleared.
     */
    public boolean pendingSelectionRefresh = false;
    /**
     * Compared against i + 1 in the list merge, so it holds one more than the item's index in
     * items, and -1 means nothing is selected.
     */
    public int selectPosition = -1;
    /**
     * The source list for the adapter and the target of the progress observers, which find rows by
     * index or by group name in this list.
     */
    public List<GifItem> items = new ArrayList<>();
    /**
     * Updated by NetworkReceiver on each connectivity broadcast.
     */
    public boolean networkAvailable = true;
    public List<GifItem> pendingItems = new ArrayList<>();
    /**
     * Written by WorkStateObserver before it copies the value into the item.
     */
    public int downloadProgress = 0;
    public boolean fromEditor = false;
    public int backgroundColor;
    public int imageSize = 2;
    public String styleType;
    public int requestCode;
    public boolean immersiveStatusBar = false;

    public FreeStickerShopFragment() {
        new ArrayList<>();
    }

    /**
     * Packs every display option into the argument bundle, which the framework keeps across
     * recreation. onViewCreated reads the options back using the same keys.
     */
    public static FreeStickerShopFragment newInstance(int backgroundType, int selectPosition, boolean fromEditor,
                                                      int backgroundColor, int imageSize, String styleType, int requestCode,
                                                      boolean immersiveStatusBar) {
        final FreeStickerShopFragment instance = new FreeStickerShopFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", backgroundType);
        arguments.putInt("selectPosition", selectPosition);
        arguments.putBoolean("key_is_from_editor", fromEditor);
        arguments.putInt("key_background_color", backgroundColor);
        arguments.putInt("shop_image_size", imageSize);
        arguments.putString("shop_style_type", styleType);
        arguments.putInt("shop_request_code", requestCode);
        arguments.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean needUpdate = sp.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View result = null;
        // backgroundType is read here because the layout is chosen before onViewCreated reads the
        // rest of the arguments.
        if (getArguments() != null) {
            backgroundType = getArguments().getInt("key-background-type", 0);
        }
        // Type 0 gives the white layout and type 1 the black one. Any other value returns a null
        // view.
        if (backgroundType == 0) {
            result = inflater.inflate(R.layout.sticker_free_fragment_shop_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            result = inflater.inflate(R.layout.sticker_free_fragment_shop_layout_black_bg, container, false);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration made in onViewCreated, so the receiver lives exactly as
        // long as the view.
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View contentView, @Nullable final Bundle savedInstanceState) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.free_shop_recycler);
        requestManager = com.bumptech.glide.Glide.with(this);
        backgroundLayout = (LinearLayout) contentView.findViewById(R.id.ll_free_bg);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FreeStickerAdapter(getActivity(), requestManager, items);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;

        final Bundle arguments = getArguments();
        if (arguments != null) {
            backgroundType = arguments.getInt("key-background-type", 0);
            selectPosition = arguments.getInt("selectPosition", -1);
            // If the key is missing the default is true, even though newInstance always writes it.
            fromEditor = arguments.getBoolean("key_is_from_editor", true);
            backgroundColor = arguments.getInt("key_background_color", -1);
            imageSize = arguments.getInt("shop_image_size", 2);
            styleType = arguments.getString("shop_style_type", "DEFAULT");
            requestCode = arguments.getInt("shop_request_code", -1);
            immersiveStatusBar = arguments.getBoolean("isImmersiveStatusBar", false);
        }

        if (getActivity() != null) {
            // The set is local to this view, so each work tag gets at most one progress observer
            // while the view exists.
            final Set<String> observedTags = new HashSet<>();
            final StickerViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
            viewModel.getFreeStickers().observe(getViewLifecycleOwner(), new Observer<List<GifItem>>() {
                @Override
                public void onChanged(List<GifItem> result) {
                    // The ids of items that were downloading (downloadStatus 1) are carried onto
                    // the fresh list so in-flight state is not lost. For example, if id 7 was 1
                    // before and the new list says 0, it becomes 1.
                    if (result != null) {
                        if (items != null) {
                            List<Long> idList = new ArrayList<>();
                            for (GifItem gifItem : items) {
                                if (gifItem.downloadStatus == 1) {
                                    idList.add(gifItem.id);
                                }
                            }
                            for (GifItem gifItem : result) {
                                if (idList.contains(gifItem.id)) {
                                    gifItem.downloadStatus = 1;
                                }
                            }

                            items.clear();
                            items.addAll(result);
                            for (int i = 0; i < items.size(); i++) {
                                final GifItem gifItem = items.get(i);
                                if (gifItem.downloadStatus == 1) {
                                    // workManager is also assigned later in this method, so it is
                                    // fetched here if the list arrives first.
                                    if (workManager == null) {
                                        workManager = WorkManager.getInstance(getActivity());
                                    }
                                    // add returns false for a tag already in the set. This keeps a
                                    // repeated tag, or a later emission of the list, from
                                    // attaching a second observer.
                                    if (workManager != null && observedTags.add(gifItem.workTag)) {
                                        workManager.getWorkInfosByTagLiveData(gifItem.workTag).observe(getViewLifecycleOwner(), new DownloadProgressObserver(FreeStickerShopFragment.this));
                                    }
                                }
                                // An item marked downloaded (downloadState 2) whose file is gone
                                // is reset to state 1, with progress 0 and downloadStatus 0, and
                                // saved in the background. If it was the selected item, the
                                // selection is cleared and a refresh is flagged.
                                if (gifItem.downloadState == 2 && !TextUtils.isEmpty(gifItem.localPath)) {
                                    final File file = new File(gifItem.localPath);
                                    if (!file.exists()) {
                                        gifItem.downloadState = 1;
                                        gifItem.progress = 0;
                                        gifItem.downloadStatus = 0;
                                        items.set(i, gifItem);
                                        if (selectPosition == i + 1) {
                                            pendingSelectionRefresh = true;
                                            selectPosition = -1;
                                        }
                                        new Thread(new DownloadedItemTask(FreeStickerShopFragment.this, gifItem)).start();
                                    }
                                }
                            }
                            // An empty result leaves the adapter showing its previous rows.
                            if (items != null && items.size() > 0) {
                                adapter.items.clear();
                                adapter.items.addAll(items);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        }

        // The loader is fetched after the observer is registered, so a DownloadedItemTask that
        // runs before this line finds it null and skips the write.
        downloadController = CoverLoaderProvider.getInstance(getActivity()).getCoverLoader();
        workManager = WorkManager.getInstance(getActivity());

        if (getActivity() != null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(networkReceiver, filter);
        }

        // -1, the argument default, keeps the layout's own background. Opaque white as a color int
        // is also -1, so passing it has the same effect.
        if (backgroundColor != -1) {
            if (backgroundLayout != null) {
                backgroundLayout.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * On every connectivity change it refreshes networkAvailable and shows a toast when the
     * network is gone.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                networkAvailable = NetworkUtils.isNetworkAvailable(context);
                if (!networkAvailable) {
                    Toast.makeText(FreeStickerShopFragment.this.getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}

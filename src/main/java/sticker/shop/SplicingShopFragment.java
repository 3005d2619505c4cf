/*
 * Shows one group of stickers from StickerViewModel in a two-column staggered grid and keeps each
 * row in step with its download work. onCreate reads the arguments packed by newInstance,
 * onCreateView picks the layout by background type, and onViewCreated builds the adapter over the
 * shared stickers list before loadGroup subscribes liveDataObserver to the group's LiveData. Each
 * delivered list is merged with the current one, with pinned items moved to the front, and running
 * downloads are observed by work tag through SplicingProgressObserver. A connectivity receiver
 * registered with the activity updates networkAvailable until the view is destroyed.
 */
package sticker.shop;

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

import app.media.SlideItem;
import app.sticker.SplicingAdapter;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.StickerViewModel;
import app.util.NetworkUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.stickershop.view.RawYRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功  能  描  述：贴图商店子页面
 */

public class SplicingShopFragment extends Fragment implements SplicingAdapter.SplicingListener {

    /**
     * Argument keys shared by newInstance and onCreate. onCreate also reads selectPosition and
     * isRecycleSetLocation under literal keys that newInstance does not write, so those keep their
     * defaults unless a caller adds them.
     */
    private static final String STICKER_KEY_BACKGROUND_TYPE = "key-background-type";
    private static final String STICKER_KEY_GROUP_NAME = "groupName";
    private static final String STICKER_KEY_IS_FROM_EDITOR = "key_is_from_editor";
    private static final String STICKER_KEY_BACKGROUND_COLOR = "key_background_color";
    private static final String STICKER_KEY_IMAGE_SIZE = "shop_image_size";
    private static final String STICKER_KEY_TYPE_STYLE = "shop_style_type";
    private static final String STICKER_KEY_REQUEST_CODE = "shop_request_code";
    private static final String STICKER_IS_IMMERSIVE_STATUS_BAR = "isImmersiveStatusBar";

    /**
     * Cleared and refilled in place instead of being replaced, and the observers in this package
     * look up rows in it by index.
     */
    public List<SlideItem> stickers = new ArrayList<>();
    public LiveData<List<SlideItem>> stickerLiveData;

    public CoverLoader stickerDao;
    public SplicingAdapter adapter;
    public RawYRecyclerView recyclerView;
    public int backgroundType;
    public int requestCode;

    public NetworkChangeReceiver networkReceiver;
    public boolean networkAvailable = true;

    public List<SlideItem> pendingStickers = new ArrayList<>();

    public WorkManager workInfoProvider;
    /**
     * Scratch value that ItemDownloadObserver writes while it works out a row's progress before
     * copying it into the item.
     */
    public int downloadProgress = 0;
    public boolean finishOnSelect = false;
    public boolean selectable = false;
    /**
     * Read with a default of -1, and set back to -1 by liveDataObserver when a row whose local
     * file has vanished matches it.
     */
    public int selectPosition = -1;
    public String groupName;

    public RequestManager glideRequestManager;

    public boolean fromEditor = false;

    public int backgroundColor;
    public LinearLayout backgroundLayout;
    public int imageSize = 2;
    public String styleType;

    public boolean recycleSetLocation = false;

    public boolean immersiveStatusBar = false;

    /**
     * Work tags that already have a SplicingProgressObserver; when Set.add returns false, a
     * redelivered list cannot attach a second observer to the same tag.
     */
    private final Set<String> observedWorkTags = new HashSet<>();

    /**
     * @param backgroundType       背景类型，0白色背景，1黑色背景
     * @param groupName            需要显示的贴图分组
     * @param fromEditor           是否是编辑器调用
     * @param backgroundColor      编辑器中的背景颜色
     * @param imageType            图片尺寸
     * @param type                 样式类型
     * @param requestCode          请求码
     * @param isImmersiveStatusBar 是否需要全屏显示页面
     */
    public static SplicingShopFragment newInstance(int backgroundType, String groupName, boolean fromEditor, int backgroundColor, int imageType, String type, int requestCode, boolean isImmersiveStatusBar) {
        // Packs every argument into a Bundle so the framework restores them when the fragment is
        // recreated; onCreate reads them back.
        SplicingShopFragment fragment = new SplicingShopFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(STICKER_KEY_BACKGROUND_TYPE, backgroundType);
        bundle.putString(STICKER_KEY_GROUP_NAME, groupName);
        bundle.putBoolean(STICKER_KEY_IS_FROM_EDITOR, fromEditor);
        bundle.putInt(STICKER_KEY_BACKGROUND_COLOR, backgroundColor);
        bundle.putInt(STICKER_KEY_IMAGE_SIZE, imageType);
        bundle.putString(STICKER_KEY_TYPE_STYLE, type);
        bundle.putInt(STICKER_KEY_REQUEST_CODE, requestCode);
        bundle.putBoolean(STICKER_IS_IMMERSIVE_STATUS_BAR, isImmersiveStatusBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String key = context.getPackageName();
        SharedPreferences pre = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        pre.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            backgroundType = mBundle.getInt(STICKER_KEY_BACKGROUND_TYPE, 0);
            selectPosition = mBundle.getInt("selectPosition", -1);
            groupName = mBundle.getString(STICKER_KEY_GROUP_NAME);
            // These defaults apply only when a key is absent: fromEditor becomes true, and a
            // backgroundColor of -1 means onViewCreated applies no background override.
            fromEditor = mBundle.getBoolean(STICKER_KEY_IS_FROM_EDITOR, true);
            backgroundColor = mBundle.getInt(STICKER_KEY_BACKGROUND_COLOR, -1);
            imageSize = mBundle.getInt(STICKER_KEY_IMAGE_SIZE, 2);
            styleType = mBundle.getString(STICKER_KEY_TYPE_STYLE, "DEFAULT");
            requestCode = mBundle.getInt(STICKER_KEY_REQUEST_CODE, -1);
            recycleSetLocation = mBundle.getBoolean("isRecycleSetLocation", false);
            immersiveStatusBar = mBundle.getBoolean(STICKER_IS_IMMERSIVE_STATUS_BAR, false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Only background types 0 and 1 have a layout; any other value returns a null view.
        if (backgroundType == 0) {
            view = inflater.inflate(R.layout.sticker_splicing_fragment_shop_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            view = inflater.inflate(R.layout.sticker_splicing_fragment_shop_layout_black_bg, container, false);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the tag set lets a recreated view attach fresh progress observers, because the
        // old ones were bound to the previous view lifecycle.
        observedWorkTags.clear();
        // Unregisters only when getActivity() is non-null, the same condition under which
        // initNetworkReceiver registers.
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.splicing_shop_recycler);
        glideRequestManager = Glide.with(this);

        backgroundLayout = view.findViewById(R.id.ll_splicing_bg);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter is built over the same stickers list instance that the observers update.
        adapter = new SplicingAdapter(getActivity(), glideRequestManager, stickers);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;
        recyclerView.setSetLocation(recycleSetLocation);


        // Loading, receiver registration and the background color all need getActivity(); without it the
        // list stays empty.
        if (getActivity() != null) {
            stickerDao = CoverLoaderProvider.getInstance(getActivity()).getCoverLoader();
            workInfoProvider = WorkManager.getInstance(getActivity());
            initNetworkReceiver();
            // loadGroup needs the adapter and the view lifecycle owner, so it has to run after the
            // adapter is set up above.
            loadGroup(groupName, imageSize);

            if (backgroundColor != -1 && backgroundLayout != null) {
                backgroundLayout.setBackgroundColor(backgroundColor);
            }
        }
    }


    /**
     * onDestroyView must unregister this same receiver instance.
     */
    private void initNetworkReceiver() {
        if (getActivity() == null) {
            return;
        }

        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }


    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // networkAvailable starts as true and changes only here; a toast is shown each
                    // time a change leaves no network.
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

    /**
     * Because && binds tighter than ||, a result is set when finishOnSelect is true, or when the
     * item is a cut-out and selectable is false; for example, selectable=false with isCutOut=true
     * sets it. The activity is finished in every case, without a result otherwise.
     */
    public void finishWithSelection(String path, boolean isCutOut) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            if (!selectable && isCutOut || finishOnSelect) {
                intent.putExtra("selectPath", path);
                intent.putExtra("splicingClick", false);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }


    /**
     * Receives each group list from LiveData, rebuilds the shared stickers list from it, and
     * refreshes the adapter.
     */
    public Observer<List<SlideItem>> liveDataObserver = new Observer<List<SlideItem>>() {


        @Override
        public void onChanged(List<SlideItem> stickers) {


            if (stickers != null && SplicingShopFragment.this.stickers != null) {
                // Collects the IDs of rows currently downloading so the fresh objects for the same
                // IDs keep downloadState 1 after the list is replaced.
                ArrayList<Long> chosenStickers = new ArrayList<>();
                for (SlideItem oldSticker : SplicingShopFragment.this.stickers) {
                    if (oldSticker.downloadState == 1) {
                        chosenStickers.add(oldSticker.id);
                    }
                }
                for (SlideItem newSticker : stickers) {
                    if (chosenStickers.contains(newSticker.id)) {
                        newSticker.downloadState = 1;
                    }
                }

                ArrayList<SlideItem> newList = new ArrayList<>();
                //把MARK过的放在前面
                for (SlideItem newSticker : stickers) {
                    if (newSticker.pinned) {
                        newList.add(0, newSticker);
                    } else {
                        newList.add(newSticker);
                    }
                }
                // Refilled in place so the list object shared with the observers stays the same.
                SplicingShopFragment.this.stickers.clear();
                SplicingShopFragment.this.stickers.addAll(newList);


                for (int i = 0; i < SplicingShopFragment.this.stickers.size(); i++) {


                    SlideItem sticker = SplicingShopFragment.this.stickers.get(i);
                    if (sticker.downloadState == 1) {
                        if (workInfoProvider == null) {
                            workInfoProvider = WorkManager.getInstance(getActivity());
                        }
                        // Attaches one SplicingProgressObserver per work tag, tied to the view
                        // lifecycle so it stops when the view is destroyed.
                        if (workInfoProvider != null && observedWorkTags.add(sticker.workTag)) {
                            workInfoProvider.getWorkInfosByTagLiveData(sticker.workTag).observe(getViewLifecycleOwner(), new SplicingProgressObserver(SplicingShopFragment.this));
                        }
                    }

                    if (sticker.state == 2) {
                        // A downloaded item (state 2) whose local file no longer exists is reset
                        // to state 1, progress 0 and downloadState 0, and ItemSelectTask is then
                        // started for it on a new thread.
                        if (!TextUtils.isEmpty(sticker.localPath) && !(new File(sticker.localPath)).exists()) {
                            sticker.state = 1;
                            sticker.progress = 0;
                            sticker.downloadState = 0;
                            SplicingShopFragment.this.stickers.set(i, sticker);
                            if (selectPosition == i + 1) {
                                selectPosition = -1;
                            }
                            new Thread(new ItemSelectTask(SplicingShopFragment.this, sticker)).start();
                        }

                    }

                }

                List<SlideItem> items = SplicingShopFragment.this.stickers;
                // An empty result clears the adapter's previous items.
                if (items != null) {
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    // 通知列表数据已变更
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    public void loadGroup(String groupName, int imageSize) {
        this.imageSize = imageSize;
        this.groupName = groupName;
        // Scrolls back to the top whenever a previous list is present, before the new group is
        // shown.
        if (stickers != null && stickers.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
        // An empty group name, or an adapter that does not exist yet because the view has not been
        // created, leaves the current subscription untouched.
        if (TextUtils.isEmpty(groupName) || adapter == null) {
            return;
        } else {
            // Removes every observer this view owner placed on the previous group's LiveData, and
            // then liveDataObserver explicitly, so after a group switch only one source feeds the
            // list.
            if (stickerLiveData != null && liveDataObserver != null) {
                LiveData<?> liveData = stickerLiveData;
                liveData.removeObservers(getViewLifecycleOwner());
                stickerLiveData.removeObserver(liveDataObserver);
            }
            // The factory creates a new StickerViewModel on every call instead of taking one from
            // the fragment's ViewModelStore.
            stickerLiveData = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                    .create(StickerViewModel.class).getSplicingStickers(groupName);
            stickerLiveData.observe(getViewLifecycleOwner(), liveDataObserver);
        }
    }
}

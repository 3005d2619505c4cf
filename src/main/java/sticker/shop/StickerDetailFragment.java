/*
 * Sticker-group detail screen that shows a group's title, its sticker grid and a download or use
 * button, inflating a white or black layout picked by the background type passed to newInstance.
 * onViewCreated wires the views and then observes three sources: Room LiveData for the group row
 * (colour, title, downloaded flag), the view model's sticker list, and, through
 * observeDownloadState, WorkManager jobs tagged with the group name. The int downloadState is
 * shared by click handling and every observer: 0 idle, 1 requested, 2 running, 3 failed, 4
 * downloaded. A download click enqueues a DownLoadGroupWork request. A use click either returns
 * the group name to the calling activity or starts an activity through the action handler; its
 * result is handled in onActivityResult, which opens the photo editor.
 */
package sticker.shop;

import androidx.work.WorkManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkRequest;

import app.action.ActionHandler;
import app.action.ActionProvider;
import app.sticker.StickerAdapter2;
import app.editor.callbacks.ActionCallback;
import androidx.room.RoomSQLiteQuery;
import app.action.ActivityLauncher;
import app.media.EffectItem;
import app.media.MediaItem2;
import app.sticker.viewmodel.CoverLoader;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.MediaCoverLoader;
import stickerdb.StickerGroupCallable;
import stickerdb.StickerGroupStateCallable;
import app.sticker.viewmodel.StickerViewModel;
import titles.StickerTitles;
import app.util.AndroidUtils;
import videoeditor.trimmer.videoeffects.glitch.R;
import androidx.work.Constraints;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.remote.DownLoadGroupWork;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;
import com.fenvaro.lib.photos.stickershop.view.DownLoadProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class StickerDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Both values go into the argument bundle rather than into fields, so they survive recreation
     * of the fragment; onCreate reads them back under the same keys.
     */
    public static StickerDetailFragment newInstance(int backgroundType, String groupName) {
        StickerDetailFragment fragment = new StickerDetailFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putString("key-group-name", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onViewCreated only when the hosting context implements ActionCallback; while it is
     * null, the close button does nothing.
     */
    public ActionCallback listener;
    /**
     * Created in onCreate and bound to this fragment's lifecycle; handed to the adapter to load
     * sticker images.
     */
    public RequestManager glideManager;
    /**
     * Obtained in onAttach; observeDownloadState registers nothing while this is null.
     */
    public WorkManager workManager;
    /**
     * Created only when onViewCreated has a context; the sticker observer skips the grid update
     * while this is null.
     */
    public StickerAdapter2 adapter;
    /**
     * 0 selects the white layout and enables tinting with the group colour, 1 selects the black
     * layout, and any other value produces no view.
     */
    public int backgroundType = 0;
    public String groupName;
    public AppCompatTextView downloadButton;
    public AppCompatTextView useButton;
    public DownLoadProgressView progressView;
    /**
     * Highest percentage shown so far; progress is posted only when a new value exceeds it, and a
     * failure resets it to 0.
     */
    public int lastProgress = 0;
    /**
     * 0 idle, 1 download requested, 2 progress received, 3 failed, 4 downloaded; only 0 and 3 let
     * the download button enqueue work.
     */
    public int downloadState;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            ActionProvider actionProvider = AndroidUtils.newStickerShopCallback();
            // An action provider and a handler must both exist, the same pair the use button needs
            // to start the launch.
            if (actionProvider != null
                    && actionProvider.getActionHandler() != null) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    String groupName = this.groupName;
                    ArrayList selectedUris;
                    if (data.hasExtra("key-select-uris")) {
                        selectedUris = data.getParcelableArrayListExtra("key-select-uris");
                    } else {
                        selectedUris = null;
                    }
                    // A missing or empty list launches nothing.
                    if (selectedUris != null && !selectedUris.isEmpty()) {
                        Uri uri = (Uri) selectedUris.get(0);
                        ArrayList<Uri> uris = new ArrayList<>();
                        PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(activity);
                        builder.requestCode = -1;
                        // uris is new and empty at this point, so the first URI is added whenever
                        // it is not null.
                        if (uri != null && uris.size() == 0) {
                            uris.add(uri);
                        }
                        builder.imageUris = uris;
                        builder.savePath = null;
                        builder.editorType = "photoEditor";
                        builder.intentUri = "collage.photocollage.editor.collagemaker";
                        builder.selectPosition = -1;
                        builder.stickerGroupName = groupName;
                        builder.launch();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Done in onAttach so the instance exists before onViewCreated calls observeDownloadState.
        workManager = WorkManager.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            backgroundType = bundle.getInt("key-background-type", 0);
            groupName = bundle.getString("key-group-name");
        }
        glideManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        // An unknown background type returns a null view, so onViewCreated never runs and no
        // observers are registered.
        if (backgroundType == 0) {
            root = inflater.inflate(R.layout.sticker_fragment_detail_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            root = inflater.inflate(R.layout.sticker_fragment_detail_layout_black_bg, container, false);
        } else {
            root = null;
        }
        if (root != null) {
            // Clicks on the root also reach onClick, which reacts only to the close, download and
            // use ids.
            root.setOnClickListener(this);
        }
        return root;
    }

    // Marks the lifecycle call as handled without running the base implementation.
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView listView = view.findViewById(R.id.sticker_detail_list);
        AppCompatTextView titleView = view.findViewById(R.id.sticker_detail_title);
        AppCompatTextView introductionView = view.findViewById(R.id.sticker_detail_introduction);
        AppCompatImageView closeView = view.findViewById(R.id.sticker_detail_close);
        downloadButton = view.findViewById(R.id.sticker_detail_download);
        downloadButton.setOnClickListener(this);
        progressView = view.findViewById(R.id.sticker_detail_download_progress);
        closeView.setOnClickListener(this);
        useButton = view.findViewById(R.id.sticker_detail_use);
        useButton.setOnClickListener(this);

        // Without a context, the title falls back to the raw group name and no adapter is created,
        // so the grid stays empty.
        Context context = getContext();
        if (context != null) {
            if (context instanceof ActionCallback) {
                listener = (ActionCallback) context;
            }
            StickerTitles stickerTitles = StickerTitles.getInstance(context);
            // The static titles map is read after getInstance; a missing entry or a null group
            // name falls back to the group name itself.
            String localTitle = this.groupName != null ? StickerTitles.titles.get(this.groupName) : null;
            titleView.setText(localTitle != null ? localTitle : this.groupName);
            // Only the white layout tints the list card with the group's stored colour.
            if (backgroundType == 0) {
                CardView listLayout = view.findViewById(R.id.sticker_detail_list_layout);
                CoverLoader coverLoader = CoverLoaderProvider.getInstance(context).getCoverLoader();
                String groupName = this.groupName;
                MediaCoverLoader mediaCoverLoader = (MediaCoverLoader) coverLoader;
                Objects.requireNonNull(mediaCoverLoader);
                // This is the same query the state observer uses below: one parameter, the group
                // file name. A null name is bound as SQL NULL, which matches no row under
                // equality.
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
                if (groupName == null) {
                    query.bindNull(1);
                } else {
                    query.bindString(1, groupName);
                }
                // Room re-runs the query whenever the StickerGroup table changes. Observing with
                // the view lifecycle stops updates once the view is destroyed.
                mediaCoverLoader.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false,
                        new StickerGroupCallable(mediaCoverLoader, query)).observe(getViewLifecycleOwner(), new Observer() {
                    @Override
                    public void onChanged(Object object) {
                        EffectItem item = (EffectItem) object;
                        // A null result, meaning no matching row, leaves both tint and title
                        // untouched.
                        String color = item != null ? item.color : null;
                        // The stored title is used only when the group has a colour. Color.parseColor
                        // throws IllegalArgumentException on a malformed colour string.
                        if (color != null) {
                            PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.parseColor(color),
                                    PorterDuff.Mode.SRC_ATOP);
                            listLayout.getBackground().setColorFilter(filter);
                            Objects.requireNonNull(stickerTitles);
                            String name = StickerDetailFragment.this.groupName;
                            String stickerTitle;
                            if (name != null) {
                                stickerTitle = StickerTitles.titles.get(name);
                            } else {
                                stickerTitle = null;
                            }
                            if (stickerTitle != null) {
                                titleView.setText(stickerTitle);
                            } else {
                                // The database title is used only when no localised title exists
                                // for the name.
                                titleView.setText(item.title);
                            }
                        }
                    }
                });
            }
            // A three-column grid; AdapterUpdateTask sizes each cell to a third of the list width
            // to fit it.
            adapter = new StickerAdapter2(getActivity(), glideManager, true);
            listView.setAdapter(adapter);
            listView.setLayoutManager(new GridLayoutManager(context, 3));
        } else {
            // Without a context there are no localised titles, so the raw name is shown.
            titleView.setText(this.groupName);
        }
        Activity activity = getActivity();
        if (activity != null) {
            // create is called on the factory directly, so each call builds a new StickerViewModel
            // that is not kept in a ViewModelStore.
            StickerViewModel viewModel = ViewModelProvider.AndroidViewModelFactory
                    .getInstance(activity.getApplication()).create(StickerViewModel.class);
            String groupName = this.groupName;
            MediaCoverLoader coverLoader = viewModel.getDatabase();
            Objects.requireNonNull(coverLoader);
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup WHERE fileName = ?", 1);
            if (groupName == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, groupName);
            }
            // Follows the downloaded flag of the same group row.
            coverLoader.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false,
                    new StickerGroupStateCallable(coverLoader, query)).observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object object) {
                    MediaItem2 mediaItem2 = (EffectItem) object;
                    // A downloaded group always switches to the use button and state 4, even if a
                    // job is still reporting.
                    if (mediaItem2 != null
                            && mediaItem2.downloaded) {
                        downloadState = 4;
                        downloadButton.setVisibility(View.GONE);
                        useButton.setVisibility(View.VISIBLE);
                    } else if (downloadState != 2) {
                        downloadState = 0;
                        downloadButton.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }
                }
            });
            // The introduction counts the stickers, for example 12 items formats the string with
            // 12; a null or empty list changes nothing.
            viewModel.getStickers(groupName).observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object object) {
                    List stickerItems = (List) object;
                    if (stickerItems != null
                            && stickerItems.size() > 0) {
                        introductionView.setText(getString(R.string.sticker_detail_introduction, stickerItems.size()));
                        if (adapter != null) {
                            // Posted so that the width read in AdapterUpdateTask comes after
                            // layout.
                            listView.post(new AdapterUpdateTask(listView, StickerDetailFragment.this, stickerItems));
                        }
                    }
                }
            });
        }
        // Registered at startup, so work already enqueued under this group tag is picked up again
        // after the view is recreated.
        observeDownloadState();
    }

    /**
     * Returns true when there is no context or no ConnectivityManager. On API 23 and above, an
     * active network is required, and when capabilities are known it must use cellular, Wi-Fi or
     * VPN transport, so an Ethernet-only network gives false while null capabilities give true.
     * Older versions use the availability of the active NetworkInfo.
     */
    public final boolean isNetworkAvailable() {
        boolean result = true;
        Context context = getContext();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    NetworkCapabilities capabilities;
                    Network network = cm.getActiveNetwork();
                    capabilities = cm.getNetworkCapabilities(network);
                    result = network != null
                            && (capabilities == null
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
                } else {
                    @SuppressWarnings("deprecation")
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    result = info != null
                            && info.isAvailable();
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.sticker_detail_close) {
            if (listener != null) {
                // The host decides what closing means; this fragment only forwards the event.
                listener.onAction();
            }
        } else if (id == R.id.sticker_detail_download) {
            Context context = getContext();
            if (context != null) {
                // When offline, a tap only shows a toast and leaves the state unchanged.
                if (isNetworkAvailable()) {
                    // Only idle (0) or failed (3) starts a new request, so repeated taps while a
                    // download is requested, running or finished enqueue nothing.
                    if (downloadState == 0
                            || downloadState == 3) {
                        // The UI moves to state 1 and shows 0% before the worker reports anything.
                        downloadState = 1;
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setText("0%");
                        String groupName = this.groupName;
                        Context appContext = context.getApplicationContext();
                        Constraints.Builder builder = new Constraints.Builder();
                        // The work itself also waits for a connected network; the check above only
                        // decides whether to show the toast.
                        builder.setRequiredNetworkType(NetworkType.CONNECTED);
                        Constraints constraints = builder.build();
                        HashMap<String, Object> map = new HashMap<>();
                        // Input data for the worker: the group name and the download type sticker.
                        map.put("groupName", groupName);
                        map.put("downloadType", "sticker");
                        Data data = new Data(map);
                        // The returned bytes are unused; the call only runs Data's serialisation
                        // of the input before the request is built.
                        Data.toByteArrayInternal(data);
                        OneTimeWorkRequest.Builder workRequestBuilder = new OneTimeWorkRequest.Builder(DownLoadGroupWork.class);
                        workRequestBuilder.setConstraints(constraints);
                        // observeDownloadState queries this group-name tag, which is what ties
                        // this request to the observer.
                        workRequestBuilder.addTag(groupName);
                        workRequestBuilder.setInputData(data);
                        OneTimeWorkRequest downloadRequest = workRequestBuilder.build();
                        // WorkManager.getInstance returns the process-wide instance, so this is
                        // the same manager obtained in onAttach.
                        WorkManager.getInstance(appContext).enqueue(downloadRequest);
                        // Adds another observer on the tag LiveData; each registered observer runs
                        // the same state handling on every update.
                        observeDownloadState();
                    }
                } else {
                    Toast.makeText(context, R.string.sticker_network_tips, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.sticker_detail_use) {
            Activity activity = getActivity();
            if (activity != null) {
                // Inside StickerShowActivity, the use button starts a launch through the action
                // handler, and its result comes back to onActivityResult. In any other activity,
                // the group name is returned as an OK result and the activity finishes.
                if (activity instanceof StickerShowActivity) {
                    ActionProvider actionProvider = AndroidUtils.newStickerShopCallback();
                    if (actionProvider != null) {
                        ActionHandler actionHandler = actionProvider.getActionHandler();
                        if (actionHandler != null) {
                            FragmentActivity innerActivity = getActivity();
                            if (innerActivity != null) {
                                ((ActivityLauncher)actionHandler).launch(innerActivity, this, 1, 1);
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    // The caller reads the chosen group under the same key that the fragment
                    // arguments use.
                    intent.putExtra("key-group-name", groupName);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        }
    }

    public final void observeDownloadState() {
        // Watches all work tagged with this group's name and drives the download UI from the first
        // WorkInfo in the list only.
        if (workManager != null) {
            workManager.getWorkInfosByTagLiveData(groupName).observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object object) {
                    List workInfoList = (List) object;
                    if (workInfoList != null
                            && workInfoList.size() > 0) {
                        WorkInfo workInfo = (WorkInfo) workInfoList.get(0);
                        if (workInfo != null) {
                            // Finished work carries its values in the output data and unfinished
                            // work in the progress data; both are read for the group name under
                            // key-download-group-name.
                            Data outputData = workInfo.getState().isFinished() ? workInfo.getOutputData() : workInfo.getProgress();
                            String groupName = outputData.getString("key-download-group-name");
                            switch (workInfo.getState()) {
                                // Success is accepted without comparing the reported group name;
                                // the tag query already limits the list to this group.
                                case SUCCEEDED:
                                    downloadState = 4;
                                    progressView.setVisibility(View.GONE);
                                    progressView.setProgress(0);
                                    progressView.setText(R.string.sticker_download_completed);
                                    useButton.setVisibility(View.VISIBLE);
                                    break;
                                case FAILED:
                                    // A failure is shown only for this group and only while a
                                    // download is enqueued or running (state 1 or 2).
                                    if (!TextUtils.isEmpty(groupName)
                                            && groupName.equals(StickerDetailFragment.this.groupName)
                                            && (downloadState == 1 || downloadState == 2)) {
                                        lastProgress = 0;
                                        downloadState = 3;
                                        if (progressView != null) {
                                            progressView.setVisibility(View.GONE);
                                            progressView.setProgress(0);
                                        }
                                        if (downloadButton != null) {
                                            downloadButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    break;
                                case RUNNING:
                                    // Progress is applied only when the worker reports download
                                    // state 2 for this group, the fragment is not failed or
                                    // finished, and the network check passes.
                                    if (groupName != null
                                            && groupName.equals(StickerDetailFragment.this.groupName)) {
                                        int downloadType = outputData.getInt("key-download-state", 0);
                                        if (downloadType == 2) {
                                            if (downloadState != 3 && downloadState != 4
                                                    && isNetworkAvailable()) {
                                                downloadState = 2;
                                                Object value = outputData.getKeyValueMap().get("key-download-progress");
                                                // Progress arrives as a Float and is truncated, so
                                                // 42.7 becomes 42; a missing or non-Float value
                                                // becomes 0.
                                                int progress = (int) (value instanceof Float ? ((Float) value).floatValue() : 0.0F);
                                                progressView.setVisibility(View.VISIBLE);
                                                downloadButton.setVisibility(View.GONE);
                                                // Only increases are posted: with lastProgress at
                                                // 42, a report of 42 posts nothing and 43 posts, and
                                                // ProgressUpdateTask then stores 43.
                                                if (progress > lastProgress) {
                                                    progressView.post(new ProgressUpdateTask(StickerDetailFragment.this, progress));
                                                }
                                            }
                                        }
                                    }
                                    break;
                                // ENQUEUED, BLOCKED and CANCELLED leave the UI unchanged.
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }
}

/*
 * Detail screen for a single sticker item: it previews the item and lets the user download it,
 * with the item kind chosen by the "shop_editor_type" argument ("Poster", "Splicing" or "Free").
 * onCreate reads the arguments. onViewCreated binds the views and registers a connectivity
 * receiver. It then observes the view-model list that matches editorType through the observer
 * classes. A tap on the download button enqueues a download work for the item of the current kind,
 * and DownloadResultObserver receives its result. updateDownloadState switches between the
 * download button and the progress view. The receiver registered in onViewCreated is unregistered
 * in onDestroyView.
 */
package sticker.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;

import http.BaseAddress;

import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.view.DownLoadProgressView;
import com.fenvaro.lib.photos.stickershop.view.DrawableCenterTextView;

import app.action.ActionHandler;
import app.action.ActionProvider;
import app.util.NetworkUtils;
import app.media.AlbumItem2;
import app.media.GifItem;
import app.media.MediaItem2;
import app.media.SlideItem;
import app.sticker.viewmodel.CoverLoaderProvider;
import app.sticker.viewmodel.StickerViewModel;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShopDetailFragment extends Fragment implements View.OnClickListener {
    public String stickerName;
    public AppCompatImageView previewImage;
    public AppCompatImageView closeButton;
    public DownLoadProgressView progressView;
    public DrawableCenterTextView downloadButton;
    /**
     * Only the one of these three items that matches editorType is read in onClick; the other two
     * are ignored.
     */
    public SlideItem splicingItem;
    public AlbumItem2 posterItem;
    public GifItem freeItem;
    public NetworkReceiver networkReceiver;
    public String groupName;
    public ActionHandler purchaseHandler;
    public List<SlideItem> splicingItems = new ArrayList<>();
    public List<AlbumItem2> posterItems = new ArrayList<>();
    public List<GifItem> freeItems = new ArrayList<>();
    /**
     * Stays -1 when the fragment has no arguments, and becomes 0 when arguments exist but lack
     * "shop_select_position".
     */
    public int selectedPosition = -1;
    public boolean networkAvailable = true;
    /**
     * Shown as the progress text when a download starts, e.g. 0 is rendered as "0%".
     */
    public int downloadPercent = 0;
    /**
     * onCreate overwrites this with the argument value, so arguments without "shop_editor_type"
     * leave it null, and then no type branch in onViewCreated or onClick matches.
     */
    public String editorType = "Free";
    /**
     * Set from resources in onViewCreated, and shown on the progress view once the item counts as
     * downloaded.
     */
    public String applyLabel = "";
    /**
     * When false, the root layout is made to fit system windows, so its content is padded clear of
     * the status bar.
     */
    public boolean immersiveStatusBar = false;

    /**
     * Resolves the relative path through BaseAddress and loads it with Glide into previewImage. A
     * null fragment throws before anything loads, and a null or empty path leaves the current
     * image unchanged.
     */
    public static void loadImage(ShopDetailFragment shopFragment, String imagePath) {
        Objects.requireNonNull(shopFragment);
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(shopFragment).load(BaseAddress.resolve(imagePath)).into(shopFragment.previewImage);
        }
    }

    /**
     * true shows the progress view full at 100 with the apply label, replacing the download
     * button; false restores the download button and hides the progress view reset to 0.
     */
    public static void updateDownloadState(ShopDetailFragment shopFragment, boolean isDownloaded) {
        if (isDownloaded) {
            shopFragment.downloadButton.setVisibility(View.GONE);
            shopFragment.progressView.setVisibility(View.VISIBLE);
            shopFragment.progressView.setProgress(100);
            shopFragment.progressView.setText(shopFragment.applyLabel);
            shopFragment.progressView.setBackground(shopFragment.getResources().getDrawable(videoeditor.trimmer.videoeffects.glitch.R.drawable.sticker_download_ripple));
            return;
        }
        shopFragment.downloadButton.setVisibility(View.VISIBLE);
        shopFragment.progressView.setVisibility(View.GONE);
        shopFragment.progressView.setProgress(0);
        shopFragment.progressView.setBackground(shopFragment.getResources().getDrawable(videoeditor.trimmer.videoeffects.glitch.R.drawable.sticker_download_ripple));
        shopFragment.progressView.setText(videoeditor.trimmer.videoeffects.glitch.R.string.sticker_download_completed);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context.getSharedPreferences(context.getPackageName(), 0).getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            args.getInt("key-background-type", 0);
            this.selectedPosition = args.getInt("shop_select_position", 0);
            this.groupName = args.getString("groupName");
            TextUtils.isEmpty(args.getString("shop_image_path"));
            this.editorType = args.getString("shop_editor_type");
            args.getString("shop_style_type");
            args.getInt("shop_image_size", 2);
            args.getInt("shop_request_code", -1);
            this.immersiveStatusBar = args.getBoolean("isImmersiveStatusBar", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(videoeditor.trimmer.videoeffects.glitch.R.layout.sticker_fragment_shop_detail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is only registered in onViewCreated when getActivity() was non-null. The null check keeps this
        // from unregistering a receiver that was never registered, which would throw.
        if (this.networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(this.networkReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.closeButton = (AppCompatImageView) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.shop_detail_close);
        this.previewImage = (AppCompatImageView) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.shop_detail_image);
        this.progressView = (DownLoadProgressView) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.shop_detail_download_progress);
        this.downloadButton = (DrawableCenterTextView) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.shop_detail_download);
        ConstraintLayout constraintLayout = (ConstraintLayout) view.findViewById(videoeditor.trimmer.videoeffects.glitch.R.id.shop_detail_main);
        // Applied only when not immersive; in immersive mode the layout may draw under the status
        // bar.
        if (!this.immersiveStatusBar) {
            constraintLayout.setFitsSystemWindows(true);
        }
        this.closeButton.setOnClickListener(this);
        this.progressView.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        if (getActivity() != null) {
            CoverLoaderProvider.getInstance(getActivity()).initialize();
            WorkManager.getInstance(getActivity());
            if (getActivity() != null) {
                // Kept in a field so onDestroyView can unregister this same instance.
                NetworkReceiver networkReceiver = new NetworkReceiver(null);
                this.networkReceiver = networkReceiver;
                IntentFilter filter = new IntentFilter();
                // The same action string is checked again in NetworkReceiver.onReceive.
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                getActivity().registerReceiver(this.networkReceiver, filter);
            }
            // If no callback is available, purchaseHandler stays null, and a tap on the progress
            // view then only falls back to the download button.
            ActionProvider callback = AndroidUtils.newStickerShopCallback();
            if (callback != null) {
                this.purchaseHandler = callback.getActionHandler();
            }
            this.applyLabel = getResources().getString(videoeditor.trimmer.videoeffects.glitch.R.string.fenvaro_apply);
            // Each branch builds a StickerViewModel with AndroidViewModelFactory.create, which
            // returns a new instance that is not kept in a ViewModelStore. Observing with the view
            // lifecycle owner stops updates once the view is destroyed.
            if ("Poster".equals(this.editorType)) {
                StickerViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
                viewModel.getPosterStickers(this.groupName).observe(getViewLifecycleOwner(), new StickerPageObserver(this));
            } else if ("Splicing".equals(this.editorType)) {
                StickerViewModel viewModel2 = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
                viewModel2.getSplicingStickers(this.groupName).observe(getViewLifecycleOwner(), new StickerListObserver(this));
            } else if ("Free".equals(this.editorType)) {
                StickerViewModel viewModel3 = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
                viewModel3.getFreeStickers().observe(getViewLifecycleOwner(), new ThemeListObserver(this));
            }
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids other than the three handled ones do nothing.
        int vId = v.getId();
        if (vId == videoeditor.trimmer.videoeffects.glitch.R.id.shop_detail_download) {
            // The progress view replaces the button before the network check, so when offline the
            // view still shows the percent text next to the toast.
            this.progressView.setVisibility(View.VISIBLE);
            this.downloadButton.setVisibility(View.GONE);
            this.progressView.setText(this.downloadPercent + "%");
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (getActivity() != null) {
                    // Only the item of the current kind is downloaded, passing its own
                    // downloadState; if that item has not been set yet, the tap enqueues nothing.
                    if ("Poster".equals(this.editorType) && this.posterItem != null) {
                        AlbumItem2 posterItem = this.posterItem;
                        downloadItem(posterItem.downloadState, posterItem);
                    } else if ("Splicing".equals(this.editorType) && this.splicingItem != null) {
                        SlideItem splicingItem = this.splicingItem;
                        downloadItem(splicingItem.downloadState, splicingItem);
                    } else if ("Free".equals(this.editorType) && this.freeItem != null) {
                        GifItem freeItem = this.freeItem;
                        downloadItem(freeItem.downloadState, freeItem);
                    }
                }
            } else {
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(getActivity(), "Please check if the network is available!", 0).show();
            }
        } else if (vId == videoeditor.trimmer.videoeffects.glitch.R.id.shop_detail_close) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (vId == videoeditor.trimmer.videoeffects.glitch.R.id.shop_detail_download_progress) {
            // The flag stays false when editorType matches none of the kinds or the matching item
            // is null.
            boolean isDownloaded = false;
            if ("Poster".equals(this.editorType) && this.posterItem != null) {
                isDownloaded = this.posterItem.downloaded;
            } else if ("Free".equals(this.editorType) && this.freeItem != null) {
                isDownloaded = this.freeItem.downloaded;
            } else if ("Splicing".equals(this.editorType) && this.splicingItem != null) {
                isDownloaded = this.splicingItem.downloaded;
            }
            // Without a handler, an activity or a downloaded item, the progress view is swapped
            // back to the download button.
            if (this.purchaseHandler == null || getActivity() == null || !isDownloaded) {
                this.progressView.setVisibility(View.GONE);
                this.downloadButton.setVisibility(View.VISIBLE);
            } else {
                ActionHandler actionHandler = this.purchaseHandler;
                getActivity();
                Objects.requireNonNull(actionHandler);
            }
        }
    }

    // A state of 1 means the item is already being downloaded
    public final void downloadItem(int itemState, MediaItem2 item) {
        // Any state other than 1 with a non-null item enqueues one download; a null item returns
        // quietly, without the toast.
        if (itemState != 1) {
            if (item != null) {
                // The result is observed through DownloadResultObserver for as long as getViewLifecycleOwner()
                // allows.
                DownLoadSingleFileWork.enqueue(getActivity(), item).observe(getViewLifecycleOwner(), new DownloadResultObserver(this));
                return;
            }
            return;
        }
        // Reached only for state 1, so a repeated tap during a download shows this toast instead
        // of enqueueing again.
        Toast.makeText(getActivity(), "Downloading!", 0).show();
    }

    /**
     * An inner class, so it can write the outer fragment's networkAvailable field; it is
     * registered and unregistered by the fragment's view lifecycle.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        // The parameter is not used
        public NetworkReceiver(StickerListObserver observer) {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action throws here; the filter registered in onViewCreated
            // only admits the connectivity action.
            Objects.requireNonNull(action);
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ShopDetailFragment shoppingFragment = ShopDetailFragment.this;
                // Refreshed on every connectivity broadcast, and the toast repeats for each
                // broadcast that arrives while the network is down.
                shoppingFragment.networkAvailable = NetworkUtils.isNetworkAvailable(context);
                ShopDetailFragment shoppingFragment2 = ShopDetailFragment.this;
                if (!shoppingFragment2.networkAvailable) {
                    Objects.requireNonNull(shoppingFragment2);
                    Toast.makeText(ShopDetailFragment.this.getActivity(), "Please check if the network is available!", 0).show();
                }
            }
        }
    }
}

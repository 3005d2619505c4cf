package app.sticker;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.stickershop.view.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

import app.media.SlideItem;
import app.util.NetworkUtils;
import http.BaseAddress;
import sticker.shop.ItemDownloadObserver;
import sticker.shop.ItemSelectTask;
import sticker.shop.SplicingShopFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Grid of the shop's splicing templates. A remote template (status 1) shows its cover and a download button; a
 * local or downloaded one (status 0 or 2) shows its file and is chosen by a tap.
 */
public class SplicingAdapter extends RecyclerView.Adapter<SplicingAdapter.SplicingViewHolder> {
    /** The splicing page that owns the list (the callbacks are made on a SplicingShopFragment). */
    public interface SplicingListener {
    }

    public List<SlideItem> items;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    public SplicingListener listener;

    public SplicingAdapter(Context context, RequestManager requestManager, List<SlideItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** Copies the item's progress and state onto the row and redraws it. */
    public void updateItem(SlideItem item, int position) {
        if (item == null || position < 0 || position >= items.size()) {
            return;
        }
        items.get(position).progress = item.progress;
        items.get(position).downloadState = item.downloadState;
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public SplicingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SplicingViewHolder(inflater.inflate(R.layout.sticker_adapter_splicing_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SplicingViewHolder holder, int position) {
        SlideItem item = items.get(position);
        if (item == null) {
            return;
        }
        boolean remote = item.status == 1;
        if (remote) {
            requestManager.load(BaseAddress.resolve("https://downloads.example/files/" + item.coverPath)).into(holder.preview);
        } else {
            requestManager.load(TextUtils.isEmpty(item.localPath) ? item.path : item.localPath).into(holder.preview);
        }
        holder.download.setVisibility(remote ? View.VISIBLE : View.GONE);
        boolean running = remote && item.downloadState == 1;
        holder.progress.setVisibility(running ? View.VISIBLE : View.GONE);
        holder.progressText.setVisibility(running ? View.VISIBLE : View.GONE);
        if (running) {
            holder.progress.setProgress(item.progress);
            holder.progressText.setText(item.progress + "%");
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class SplicingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView preview;
        public AppCompatImageView download;
        public CircleProgressView progress;
        public AppCompatTextView progressText;

        public SplicingViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.iv_splicing_shop_preview);
            download = itemView.findViewById(R.id.iv_splicing_shop_download);
            progress = itemView.findViewById(R.id.circle_progress);
            progressText = itemView.findViewById(R.id.tv_splicing_shop_progress);
            itemView.setOnClickListener(this);
            download.setOnClickListener(v -> startDownload());
        }

        /** Downloads the row's template, unless it is downloading already or the device is offline. */
        public void startDownload() {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !(listener instanceof SplicingShopFragment)) {
                return;
            }
            SplicingShopFragment fragment = (SplicingShopFragment) listener;
            SlideItem item = items.get(position);
            if (fragment.getActivity() == null || item == null) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
            } else if (item.downloadState == 1) {
                Toast.makeText(fragment.getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
            } else {
                item.downloadState = 1;
                updateItem(item, position);
                new Thread(new ItemSelectTask(fragment, item)).start();
                DownLoadSingleFileWork.enqueue(fragment.getActivity(), item)
                        .observe(fragment.getViewLifecycleOwner(), new ItemDownloadObserver(fragment, position));
            }
        }

        /** From the editor a usable template is returned; otherwise its detail page opens. */
        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !(listener instanceof SplicingShopFragment)) {
                return;
            }
            SplicingShopFragment fragment = (SplicingShopFragment) listener;
            SlideItem item = items.get(position);
            if (fragment.getActivity() == null || item == null) {
                return;
            }
            if (fragment.fromEditor) {
                if (item.status != 1) {
                    fragment.finishWithSelection(TextUtils.isEmpty(item.localPath) ? item.path : item.localPath, true);
                } else {
                    startDownload();
                }
            } else {
                Intent intent = new Intent(fragment.getActivity(), ShopDetailActivity.class);
                intent.putExtra("shop_editor_type", "Splicing");
                intent.putExtra("shop_image_size", fragment.imageSize);
                intent.putExtra("shop_select_position", position);
                intent.putExtra("shop_request_code", fragment.requestCode);
                intent.putExtra("shop_style_type", fragment.styleType);
                intent.putExtra("isImmersiveStatusBar", fragment.immersiveStatusBar);
                fragment.startActivity(intent);
            }
        }
    }
}

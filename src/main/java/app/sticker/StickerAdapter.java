/*
 * Shows the shop's posters from the adapter's own copy of AlbumItem2 rows, and lets each row be
 * downloaded or chosen. Binding decides between a remote cover (state 1, with a download button)
 * and the local file, and shows progress only while a remote row's downloadState is 1. Taps and
 * the download button go through the view holder, and act only once stickerDownloadListener is the
 * owning PosterShopFragment. A download marks the row and redraws it, starts a GroupUpdateTask
 * thread, and enqueues a work whose state reaches a DownloadStateObserver made for that row's
 * position. Progress reports come back through updateItem.
 */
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

import app.media.AlbumItem2;
import app.util.NetworkUtils;
import http.BaseAddress;
import sticker.shop.DownloadStateObserver;
import sticker.shop.GroupUpdateTask;
import sticker.shop.PosterShopFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Grid of the shop's posters. A remote poster (state 1) shows its cover and a download button; a
 * local or downloaded one (state 0 or 2) shows its file and is chosen by a tap.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.PosterViewHolder> {
    /** The poster page that owns the list (the callbacks are made on a PosterShopFragment). */
    public interface StickerDownloadListener {
    }

    /**
     * Positions from the RecyclerView index this list, so binding and both click handlers read
     * rows from it by position.
     */
    public List<AlbumItem2> stickers;
    public LayoutInflater inflater;
    public RequestManager requestManager;
    /**
     * Must be set to the PosterShopFragment, or both click handlers return without doing anything.
     */
    public StickerDownloadListener stickerDownloadListener;

    public StickerAdapter(Context context, RequestManager requestManager, List<AlbumItem2> stickers) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
        // The caller's list is copied. A null list gives an empty grid.
        this.stickers = new ArrayList<>();
        if (stickers != null) {
            this.stickers.addAll(stickers);
        }
    }

    /** Copies the item's progress and state onto the row and redraws it. */
    public void updateItem(AlbumItem2 item, int position) {
        // Stale reports are dropped, for example position 5 when the list holds 3 rows.
        if (item == null || position < 0 || position >= stickers.size()) {
            return;
        }
        // Only progress and downloadState are copied, so the item may be a separate object that
        // carries the same row's numbers.
        stickers.get(position).progress = item.progress;
        stickers.get(position).downloadState = item.downloadState;
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PosterViewHolder(inflater.inflate(R.layout.sticker_adapter_poster_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PosterViewHolder holder, int position) {
        AlbumItem2 item = stickers.get(position);
        if (item == null) {
            return;
        }
        // Only state 1 counts as remote; every other state, 0 and 2 included, takes the local
        // branch.
        boolean remote = item.state == 1;
        if (remote) {
            requestManager.load(BaseAddress.resolve("https://downloads.example/files/" + item.coverPath)).into(holder.preview);
        } else {
            // localPath wins, and path is used when localPath is null or empty.
            requestManager.load(TextUtils.isEmpty(item.localPath) ? item.path : item.localPath).into(holder.preview);
        }
        holder.download.setVisibility(remote ? View.VISIBLE : View.GONE);
        // The ring and the text show only for a remote row that is downloading. Both are hidden
        // otherwise, so a recycled holder does not keep a previous row's progress.
        boolean running = remote && item.downloadState == 1;
        holder.progress.setVisibility(running ? View.VISIBLE : View.GONE);
        holder.progressText.setVisibility(running ? View.VISIBLE : View.GONE);
        if (running) {
            holder.progress.setProgress(item.progress);
            // progress is shown as a percentage, so 42 reads "42%".
            holder.progressText.setText(item.progress + "%");
        }
    }

    @Override
    public int getItemCount() {
        // The constructor always sets stickers, but a caller can replace the public field with
        // null, and the count is then 0.
        return stickers != null ? stickers.size() : 0;
    }

    public class PosterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView preview;
        public AppCompatImageView download;
        public CircleProgressView progress;
        public AppCompatTextView progressText;

        public PosterViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.iv_poster_shop_preview);
            download = itemView.findViewById(R.id.iv_poster_shop_download);
            progress = itemView.findViewById(R.id.circle_progress);
            progressText = itemView.findViewById(R.id.tv_poster_shop_progress);
            itemView.setOnClickListener(this);
            // The download button calls startDownload directly, while a tap anywhere else on the
            // row goes to onClick.
            download.setOnClickListener(v -> startDownload());
        }

        /** Downloads the row's poster, unless it is downloading already or the device is offline. */
        public void startDownload() {
            // NO_POSITION happens while the row is being removed or has not been laid out yet.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !(stickerDownloadListener instanceof PosterShopFragment)) {
                return;
            }
            PosterShopFragment fragment = (PosterShopFragment) stickerDownloadListener;
            AlbumItem2 item = stickers.get(position);
            if (fragment.getActivity() == null || item == null) {
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                Toast.makeText(fragment.getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
            } else if (item.downloadState == 1) {
                Toast.makeText(fragment.getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
            } else {
                // The row is marked first, so the next bind shows the ring at once and a repeated
                // tap lands in the branch above.
                item.downloadState = 1;
                updateItem(item, position);
                new Thread(new GroupUpdateTask(fragment, item)).start();
                // The observer is bound to the fragment's view lifecycle, so it stops when that
                // view is destroyed. It keeps the position as it was at this tap.
                DownLoadSingleFileWork.enqueue(fragment.getActivity(), item)
                        .observe(fragment.getViewLifecycleOwner(), new DownloadStateObserver(fragment, position));
            }
        }

        /** From the editor a usable poster is returned; otherwise its detail page opens. */
        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !(stickerDownloadListener instanceof PosterShopFragment)) {
                return;
            }
            PosterShopFragment fragment = (PosterShopFragment) stickerDownloadListener;
            AlbumItem2 item = stickers.get(position);
            if (fragment.getActivity() == null || item == null) {
                return;
            }
            // From the editor, a local poster is handed back at once, and a remote one is
            // downloaded first.
            if (fragment.fromEditor) {
                if (item.state != 1) {
                    fragment.finishWithResult(TextUtils.isEmpty(item.localPath) ? item.path : item.localPath, true);
                } else {
                    startDownload();
                }
            } else {
                // The detail page lists the poster's own group ("posterCollage" + size), so it gets
                // that size and the poster's place among its group's rows in this list.
                int size = fragment.imageSize;
                int place = 0;
                String prefix = "posterCollage";
                if (item.groupName != null && item.groupName.startsWith(prefix)) {
                    // "posterCollage4" gives size 4; any other group name keeps
                    // fragment.imageSize.
                    size = Integer.parseInt(item.groupName.substring(prefix.length()));
                }
                // Only earlier rows of the same group are counted. With groups A, B, A, A and a
                // tap at position 3, place is 2. Two null names count as equal.
                for (int i = 0; i < position; i++) {
                    if (TextUtils.equals(item.groupName, stickers.get(i).groupName)) {
                        place++;
                    }
                }
                Intent intent = new Intent(fragment.getActivity(), ShopDetailActivity.class);
                intent.putExtra("shop_editor_type", "Poster");
                intent.putExtra("shop_image_size", size);
                intent.putExtra("shop_select_position", place);
                intent.putExtra("shop_request_code", fragment.requestCode);
                intent.putExtra("shop_style_type", fragment.styleType);
                intent.putExtra("isImmersiveStatusBar", fragment.immersiveStatusBar);
                fragment.startActivity(intent);
            }
        }
    }
}

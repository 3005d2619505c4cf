package app.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.stickershop.view.CircleProgressView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.util.NetworkUtils;

import app.media.GifItem;

import http.BaseAddress;

import sticker.shop.FreeStickerShopFragment;
import sticker.shop.ItemUpdateTask;
import sticker.shop.WorkStateObserver;


import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Grid of free stickers. Status 0 and 2 show the local file; status 1 shows the remote preview
 * with a download button.
 */
public class FreeStickerAdapter extends RecyclerView.Adapter<FreeStickerAdapter.FreeViewHolder> {
    public List<GifItem> items;
    public LayoutInflater inflater;
    public RequestBuilder requestBuilder;
    public RequestOptions requestOptions;
    public int halfWidth;
    public FreeShopListener listener;

    public interface FreeShopListener {
    }

    public FreeStickerAdapter(Context context, RequestManager requestManager, List<GifItem> items) {
        // Copies the caller's list, so later changes to that list do not reach this adapter. A
        // null or empty list leaves it empty.
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.sticker_free_shop_radius);
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius));
        requestOptions = new RequestOptions().transform(transformation);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Cells are requested at half the screen width and 1.3 times that height. For example,
        // 1080 px wide gives 540 by 702.
        halfWidth = displayMetrics.widthPixels / 2;

        requestBuilder = requestManager.asBitmap().error(R.mipmap.ic_no_date)
                .placeholder(R.mipmap.ic_no_date)
                .override(halfWidth, (int) (halfWidth * 1.3f))
                .apply(requestOptions);
    }

    @NonNull
    @Override
    public FreeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sticker_adapter_free_background, parent, false);
        return new FreeViewHolder(view);
    }

    public void updateProgress(GifItem item, int position) {
        // Null input and positions past the end are ignored; negative positions are not guarded.
        if (item == null || items == null || position >= items.size()) return;
        items.get(position).progress = item.progress;
        items.get(position).downloadState = item.downloadState;
        notifyItemRangeChanged(position, 1, R.id.circle_progress);
    }

    @Override
    public void onBindViewHolder(@NonNull FreeViewHolder viewHolder, int position) {
        GifItem item = items.get(position);
        // A null entry returns early and leaves the holder's views unchanged.
        if (item == null) return;

        int status = item.status;
        // The remote address is built from fileName and used only while status is 1.
        String path = BaseAddress.resolve("https://cdn.example/photolib/" + item.fileName);
        // Status 2 and status 0 render the same way, from the local path.
        if (status == 2) {
            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.download.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.GONE);
            requestBuilder.load(item.path).into(viewHolder.preview);
        } else if (status == 0) {
            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.download.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.GONE);
            requestBuilder.load(item.path).into(viewHolder.preview);
        } else if (status == 1) {
            // downloadState 1 means a download is running. Progress shows as a percent, so 45
            // reads "45%".
            if (item.downloadState == 1) {
                int progress = item.progress;
                viewHolder.progress.setProgress(progress);
                viewHolder.progressText.setText(progress + "%");
                viewHolder.progress.setVisibility(View.VISIBLE);
                viewHolder.progressText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progressText.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
            }
            // The download button stays visible during a download; repeat taps are handled in the
            // click listener.
            viewHolder.download.setVisibility(View.VISIBLE);
            requestBuilder.load(path).into(viewHolder.preview);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class FreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView preview, download;
        public CircleProgressView progress;
        public AppCompatTextView progressText;

        public FreeViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.iv_free_shop_preview);
            download = itemView.findViewById(R.id.iv_free_shop_download);
            progress = itemView.findViewById(R.id.circle_progress);
            progressText = itemView.findViewById(R.id.tv_free_shop_progress);
            itemView.setOnClickListener(this);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getBindingAdapterPosition();
                    // NO_POSITION guards holders that were removed or are not yet laid out.
                    if (position != RecyclerView.NO_POSITION && listener != null) {
                        GifItem item = items.get(position);
                        if (item != null && listener != null) {
                            // The listener must be a FreeStickerShopFragment, or this cast throws.
                            FreeStickerShopFragment fragment = (FreeStickerShopFragment) listener;
                            if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
                                if (fragment.getActivity() == null || fragment.items == null) return;
                                fragment.adapter.updateProgress(item, position);
                                // A row already at downloadState 1 gets a toast instead of a
                                // second download.
                                if (fragment.items.get(position).downloadState != 1) {
                                    // pendingItems is replaced with a snapshot of the fragment's
                                    // current list before this item changes state.
                                    fragment.pendingItems.clear();
                                    fragment.pendingItems.addAll(fragment.items);
                                    // Marked as downloading before the background update and the
                                    // download start.
                                    item.downloadState = 1;
                                    new Thread(new ItemUpdateTask(fragment, item)).start();

                                    // The row position goes to the observer so that state changes
                                    // can be routed back to this row.
                                    DownLoadSingleFileWork.enqueue(fragment.getActivity(), item).observe(fragment.getViewLifecycleOwner(), new WorkStateObserver(fragment, position));
                                } else {
                                    Toast.makeText(fragment.getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
                                }
                            } else
                                Toast.makeText(fragment.getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                GifItem item = items.get(position);
                if (item != null && listener != null) {
                    FreeStickerShopFragment fragment = (FreeStickerShopFragment) listener;
                    // From the editor, tapping an item whose status is not 1 returns its path and
                    // closes the screen. The position is sent 1-based, so row 0 is sent as 1.
                    if (fragment.fromEditor) {
                        if (item.status != 1) {
                            if (fragment.getActivity() != null) {
                                fragment.isDownloading = true;
                                Intent intent = new Intent();
                                intent.putExtra("freePath", item.path);
                                intent.putExtra("freePosition", position + 1);
                                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                                Toast.makeText(fragment.getActivity().getApplication(),
                                        fragment.getActivity().getResources().getString(R.string.sticker_shop_is_apply),
                                        Toast.LENGTH_SHORT).show();
                                fragment.getActivity().finish();
                            }
                        }
                    } else {
                        // Otherwise the detail screen opens with the 0-based position and the
                        // fragment's display settings.
                        if (fragment.getActivity() != null) {
                            Intent intent = new Intent(fragment.getActivity(), ShopDetailActivity.class);
                            intent.putExtra("shop_editor_type", "Free");
                            intent.putExtra("shop_image_size", fragment.imageSize);
                            intent.putExtra("shop_select_position", position);
                            intent.putExtra("shop_request_code", fragment.requestCode);
                            intent.putExtra("shop_style_type", fragment.styleType);
                            intent.putExtra("isImmersiveStatusBar", fragment.immersiveStatusBar);
                            fragment.startActivity(intent, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each position is its own view type, so holders are never shared between rows.
     */
    public int getItemViewType(int position) {
        return position;
    }
}

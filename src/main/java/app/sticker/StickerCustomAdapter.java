package app.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.action.ActionHandler;
import app.action.ActionProvider;
import app.action.ActivityLauncher;
import app.media.StickerCustomItem;
import app.util.AndroidUtils;
import sticker.shop.StickerCustomFragment;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The custom tab's grid: the "add" tile first, then the stickers cut out of the user's photos.
 * The add tile opens the photo picker for a new cut-out (request 3 of the tab); a tap on a sticker
 * hands it to the editor; a long press enters edit mode, where each sticker shows a delete mark
 * and a tap deletes its file.
 */
public class StickerCustomAdapter extends RecyclerView.Adapter<StickerCustomAdapter.CustomViewHolder> {
    /** The custom tab that owns the list (its edit state and its host are read through it). */
    public interface StickerCustomListener {
    }

    public static final int REQUEST_PICK = 3;

    public final Context context;
    public final LayoutInflater inflater;
    public final RequestManager requestManager;
    public final List<StickerCustomItem> items = new ArrayList<>();
    public StickerCustomListener listener;
    public String styleType = "DEFAULT";
    public int darkColor;

    public StickerCustomAdapter(Context context, RequestManager requestManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    public void setItems(List<StickerCustomItem> stickers) {
        // The tab passes its own list; a copy keeps the rows stable while the tab edits it.
        List<StickerCustomItem> copy = new ArrayList<>(stickers);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomViewHolder(inflater.inflate(R.layout.sticker_adapter_custom_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        StickerCustomItem item = items.get(position);
        if (item.resId != 0) {
            holder.image.setImageResource(item.resId);
            if (!"DEFAULT".equals(styleType)) {
                holder.image.setColorFilter(darkColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.image.clearColorFilter();
            }
            holder.deleteMark.setVisibility(View.GONE);
        } else {
            holder.image.clearColorFilter();
            requestManager.load(item.path).into(holder.image);
            holder.deleteMark.setVisibility(item.checked ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final AppCompatImageView image;
        public final AppCompatImageView deleteMark;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_custom_img);
            deleteMark = itemView.findViewById(R.id.sticker_custom_delete);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !(listener instanceof StickerCustomFragment)) {
                return;
            }
            StickerCustomFragment fragment = (StickerCustomFragment) listener;
            StickerCustomItem item = items.get(position);
            if (item.resId != 0) {
                if (!fragment.inEditMode) {
                    pickPhoto(fragment);
                }
            } else if (fragment.inEditMode) {
                if (item.checked) {
                    new File(item.path).delete();
                    fragment.stickers.remove(item);
                    setItems(fragment.stickers);
                }
            } else if (fragment.pickerListener != null) {
                fragment.pickerListener.onResult(item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !(listener instanceof StickerCustomFragment)) {
                return false;
            }
            StickerCustomFragment fragment = (StickerCustomFragment) listener;
            if (items.get(position).resId != 0 || fragment.inEditMode) {
                return false;
            }
            fragment.setAllChecked(true);
            fragment.inEditMode = true;
            // The finger that made the long press lifts next; that lift must not leave edit mode.
            fragment.suppressTouch = true;
            setItems(fragment.stickers);
            return true;
        }
    }

    /** Opens the gallery's picker for one photo; the result comes back to the tab as request 3. */
    static void pickPhoto(StickerCustomFragment fragment) {
        Activity activity = fragment.getActivity();
        ActionProvider provider = AndroidUtils.newStickerShopCallback();
        if (activity == null || provider == null) {
            return;
        }
        ActionHandler handler = provider.getActionHandler();
        if (handler instanceof ActivityLauncher) {
            ((ActivityLauncher) handler).launch(activity, fragment, REQUEST_PICK, 1);
        }
    }
}

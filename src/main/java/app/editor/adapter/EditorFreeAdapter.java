/*
 * Feeds a horizontal list of background choices. Position 0 is a fixed color entry, and every
 * later position shows the GifItem at that index as a rounded thumbnail. The constructor copies
 * the given list and builds one shared Glide request that every thumbnail bind reuses. A tap moves
 * the selection border by redrawing the old and new rows. It then writes the choice straight into
 * FreeBackgroundFragment fields and forwards it to that fragment's editor callback, either as a
 * color with its preset index or as a file path.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.ui2.FreeBackgroundFragment;
import app.media.GifItem;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class EditorFreeAdapter extends RecyclerView.Adapter {
    /**
     * Read only in the FreeViewHolder constructor, as is textColor, so changing either later does
     * not restyle holders that already exist.
     */
    public EditorCallback.BackgroundColor colorMode = EditorCallback.BackgroundColor.DEFAULT;
    public int textColor = Color.BLACK;
    /**
     * Index of the row that shows the border; it starts on the color entry at 0.
     */
    public int selected = 0;
    /**
     * Holds the old selection during a tap so that row can be redrawn without its border.
     */
    public int previousSelected = 0;
    public int previewHeight = 0;
    public int previewWidth = 0;
    public int blurRadius;
    public Context context;
    public List<GifItem> items = new ArrayList<>();
    public LayoutInflater inflater;
    public com.bumptech.glide.request.RequestOptions imageOptions;
    public com.bumptech.glide.RequestBuilder imageRequest;
    public FreeSelectListener listener;
    /**
     * When false, taps are ignored entirely: neither the border nor the fragment changes.
     */
    public boolean selectable = true;

    public EditorFreeAdapter(Context context, List<GifItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list leaves items empty, so getItemCount returns 0.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        blurRadius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        previewHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_height);
        previewWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_width);
        // blurRadius, read from a dimension, is used here as the corner radius; the crop runs
        // first, so the corners are cut from the already filled preview size.
        imageOptions = new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(blurRadius)));
        // Built once as a template; each load call in onBindViewHolder starts from it, so all
        // thumbnails share size, placeholder and error image.
        imageRequest = com.bumptech.glide.Glide.with(context).asDrawable().error(R.mipmap.icon_photo6)
                .placeholder(R.mipmap.icon_photo6).override(previewWidth, previewHeight)
                .apply(imageOptions);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FreeViewHolder freeViewHolder = (FreeViewHolder) holder;
        // -1 is RecyclerView's no-position value; a bind with it changes nothing.
        if (position != -1) {
            // position 0 is the solid color entry
            if (position == 0) {
                freeViewHolder.titleView.setText(context.getResources().getString(R.string.draw_color));
                com.bumptech.glide.Glide.with(context).load(R.drawable.editor_ic_color).into(freeViewHolder.colorIconView);
                freeViewHolder.colorContainer.setVisibility(View.VISIBLE);
                freeViewHolder.iconView.setVisibility(View.GONE);
            } else {
                // Clears any title left from the color entry when this holder is recycled.
                freeViewHolder.titleView.setText("");
                final GifItem gifItem = items.get(position);
                // Only mediaType 0 and 2 load an image. Any other type clears the recycled view
                // back to the placeholder.
                if (gifItem.mediaType == 0) {
                    imageRequest.load(gifItem.remoteKey).into(freeViewHolder.iconView);
                } else if (gifItem.mediaType == 2) {
                    // With a network the image comes from a remote address built from remoteKey;
                    // offline it falls back to the file at localPath.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        String url = "https://cdn.example/photolib/" + gifItem.remoteKey;
                        imageRequest.load(url).into(freeViewHolder.iconView);
                    } else {
                        imageRequest.load(gifItem.localPath).into(freeViewHolder.iconView);
                    }
                } else {
                    com.bumptech.glide.Glide.with(context).clear(freeViewHolder.iconView);
                    freeViewHolder.iconView.setImageResource(R.mipmap.icon_photo6);
                }
                // Both visibilities are set on every bind because a recycled holder may last have
                // shown the color entry.
                freeViewHolder.colorContainer.setVisibility(View.GONE);
                freeViewHolder.iconView.setVisibility(View.VISIBLE);
            }
            // The border is set both ways so a recycled holder never keeps a stale highlight.
            if (position == selected) {
                freeViewHolder.borderView.setVisibility(View.VISIBLE);
            } else {
                freeViewHolder.borderView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.editor_adapter_free_item, parent, false);
        return new FreeViewHolder(view);
    }

    public class FreeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView iconView;
        public AppCompatTextView titleView;
        public AppCompatImageView borderView;
        public AppCompatImageView colorIconView;
        public LinearLayout colorContainer;

        public FreeViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_free_icon);
            titleView = itemView.findViewById(R.id.tv_free_title);
            borderView = itemView.findViewById(R.id.editor_free_border);
            colorIconView = itemView.findViewById(R.id.iv_free_color_icon);
            colorContainer = itemView.findViewById(R.id.ll_free_color);

            itemView.setOnClickListener(this);

            // Only non-default color modes restyle the holder; the default mode keeps the layout's
            // own colors.
            if (colorMode != EditorCallback.BackgroundColor.DEFAULT) {
                titleView.setTextColor(textColor);
                colorContainer.setBackground(context.getResources().getDrawable(R.drawable.editor_free_bg_default_white_shape));
                colorIconView.setColorFilter(context.getResources().getColor(R.color.editor_white_mode_free_bg_color));
            }
        }

        @Override
        public void onClick(View v) {
            // Returns -1 if the row is being removed or not yet laid out; such taps are dropped.
            final int position = getAdapterPosition();
            if (position != -1) {
                // The assignment runs only when selectable is true, and tapping the row already
                // selected does nothing. Example: selected is 3 and row 5 is tapped, so
                // previousSelected becomes 3, selected becomes 5, and rows 5 and 3 are redrawn.
                if (selectable && (previousSelected = selected) != position) {
                    selected = position;
                    EditorFreeAdapter.this.notifyItemChanged(position);
                    if (previousSelected >= 0) {
                        EditorFreeAdapter.this.notifyItemChanged(previousSelected);
                    }

                    if (listener != null) {
                        // The listener must be a FreeBackgroundFragment; any other implementation
                        // throws ClassCastException here.
                        FreeBackgroundFragment fragment = (FreeBackgroundFragment) listener;
                        // Any preset tap clears the custom-image state: the blur panel is hidden
                        // and the custom button is deselected and untinted.
                        fragment.isCustomImage = false;
                        fragment.selectedPosition = position;
                        fragment.blurLayout.setVisibility(View.GONE);
                        fragment.customButton.setSelected(false);
                        fragment.tintIcon(fragment.customButton, false);
                        List<GifItem> freeItems = fragment.backgrounds;
                        // The index is checked against the fragment's backgrounds, not this
                        // adapter's items, so that list must line up with the rows or the callback
                        // is skipped.
                        if (freeItems != null && freeItems.size() > 0 && position < fragment.backgrounds.size()) {
                            if (position == 0) {
                                // A custom color sets colorPosition to -1, so no preset is
                                // highlighted and currentColor is kept as it is.
                                if (fragment.isCustomColor) {
                                    fragment.colorPosition = -1;
                                }
                                fragment.showColor = true;
                                fragment.setColorLayoutVisible(true);
                                int colorPosition = fragment.colorPosition;
                                if (colorPosition != -1) {
                                    ColorAdapter colorAdapter = fragment.colorAdapter;
                                    if (colorAdapter != null) {
                                        // Only a preset color is reread from the color adapter; a
                                        // custom color keeps the value already in currentColor.
                                        if (!fragment.isCustomColor) {
                                            fragment.currentColor = colorAdapter.getColor2(colorPosition);
                                        }
                                        fragment.colorAdapter.setSelectedColorIndex(fragment.colorPosition);
                                    }
                                }
                                // The callback gets the current color and its preset index, which
                                // is -1 for a custom color.
                                if (fragment.editorCallback != null) {
                                    int color = fragment.currentColor;
                                    int index = fragment.colorPosition;
                                    fragment.editorCallback.onBackgroundChanged(color, index);
                                }
                            } else {
                                fragment.showColor = false;
                                fragment.setColorLayoutVisible(false);
                                if (fragment.editorCallback != null) {
                                    // freePath keeps the chosen file on the fragment as well as
                                    // passing it to the callback.
                                    String path = fragment.freePath = fragment.backgrounds.get(position).localPath;
                                    fragment.editorCallback.onPathChanged(path, position);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets both indexes to the same value and rebinds every row, since the old border row is not
     * tracked here.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        previousSelected = this.selected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public interface FreeSelectListener {
    }
}

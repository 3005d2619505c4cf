/*
 * Shows magic brush entries as fixed-width image tiles and tracks one selected index. Each tile
 * can carry a badge chosen by its category. Binding gives the selected tile a highlight background
 * and, outside the DEFAULT background mode, tints some icons with overlayColor. A click moves the
 * selection and repaints both tiles. It then drives the BrushFragment held as listener: it records
 * the mode, swaps the visible seek bar, applies scale, preset and category, and turns the eraser
 * off.
 */
package app.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback.BackgroundColor;
import app.editor.model.MagicItem;
import app.editor.ui2.BrushFragment;

import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class MagicAdapter extends RecyclerView.Adapter<MagicAdapter.MagicViewHolder> {
    public LayoutInflater inflater;
    public List<MagicItem> items;
    public MagicListener listener;
    public int selectedIndex = 0;
    public int itemWidth;
    public int lastSelected;
    public boolean enabled = true;
    /**
     * When this is not DEFAULT, unselected tiles use the white default shape and overlayColor
     * becomes the icon tint.
     */
    public BackgroundColor filterMode = BackgroundColor.DEFAULT;
    public int overlayColor;

    public interface MagicListener {

    }

    public MagicAdapter(Context context, List<MagicItem> items) {
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Each tile is one fifth of the screen width, so 1080 px gives 216 px; the holder applies
        // this once, when the tile is created.
        itemWidth = outMetrics.widthPixels / 5;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull MagicViewHolder holder, int position) {
        int adapterPosition = position;
        if (adapterPosition != RecyclerView.NO_POSITION) {

            holder.image.setImageResource(items.get(adapterPosition).iconRes);
            // The selected tile always gets the selection shape; the background mode only picks
            // which shape the unselected tiles use.
            if (adapterPosition == selectedIndex) {
                holder.image.setBackgroundResource(R.drawable.editor_brush_select_shape);
            } else {
                if (filterMode != BackgroundColor.DEFAULT) {
                    holder.image.setBackgroundResource(R.drawable.editor_brush_defalut_white_shape);
                } else {
                    holder.image.setBackgroundResource(R.drawable.editor_brush_defalut_shape);
                }
            }
            int category = items.get(adapterPosition).category;
            // Category 0 hides the badge, 1 shows the text badge and 2 the color badge. Any other
            // value leaves the badge as the recycled view last had it.
            if (category == 0) {
                holder.colorImage.setVisibility(View.GONE);
            } else if (category == 1) {
                holder.colorImage.setVisibility(View.VISIBLE);
                holder.colorImage.setImageResource(R.mipmap.ic_magic_text);
            } else if (category == 2) {
                holder.colorImage.setVisibility(View.VISIBLE);
                holder.colorImage.setImageResource(R.mipmap.ic_magic_color);
            }
            // In DEFAULT mode the color filter is left as it was.
            if (filterMode != BackgroundColor.DEFAULT) {
                // only the first three icons are tinted
                if (adapterPosition < 3) {
                    holder.image.setColorFilter(overlayColor);
                } else {
                    holder.image.clearColorFilter();
                }
            }
        }
    }

    @NonNull
    @Override
    public MagicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_brush_magic_item, parent, false);
        return new MagicViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class MagicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ImageView colorImage;

        public MagicViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.editor_adapter_brush_magic_img);
            colorImage = itemView.findViewById(R.id.editor_adapter_magic_color);
            itemView.setOnClickListener(this);
            // The width is set here rather than in bind, because it is the same for every
            // position.
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.width = itemWidth;
            image.setLayoutParams(layoutParams);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            if (position != RecyclerView.NO_POSITION && enabled) {
                lastSelected = selectedIndex;
                if (lastSelected != position) {
                    selectedIndex = position;
                    notifyItemChanged(selectedIndex);
                    notifyItemChanged(lastSelected);
                    if (listener != null) {
                        // The listener must be a BrushFragment; any other implementation fails the
                        // cast.
                        BrushFragment fragment = (BrushFragment) listener;
                        fragment.magicMode = position;

                        List<MagicItem> mcs = fragment.magicItems;
                        // With no magic items, the selection and magicMode are already updated,
                        // but the seek bars and brush settings stay unchanged.
                        if (mcs == null || mcs.size() <= 0) {
                            return;
                        }


                        // Index 0 is the text entry. It shows the text size bar, and every other
                        // index shows the brush size bar.
                        if (fragment.magicMode == 0) {
                            fragment.textSeekBar.setVisibility(View.VISIBLE);
                            fragment.brushSeekBar.setVisibility(View.GONE);
                        } else {
                            fragment.textSeekBar.setVisibility(View.GONE);
                            fragment.brushSeekBar.setVisibility(View.VISIBLE);
                        }

                        // Position 0 is passed to applyScale as the none case. The preset and
                        // category are then applied for the clicked index, with the category read
                        // from the fragment's list, so that list must line up with this adapter's
                        // items.
                        boolean isNone = position == 0;
                        fragment.applyScale(isNone);
                        fragment.applyBrushPreset(position);
                        int category = mcs.get(position).category;
                        fragment.categoryChange(category);

                        // Picking a magic brush turns the eraser off and untints its button.
                        if (fragment.eraserButton.isSelected()) {
                            fragment.eraserButton.setSelected(false);
                            fragment.setButtonTinted(fragment.eraserButton, false);
                        }


                    }
                }


            }
        }
    }
}

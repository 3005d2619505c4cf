/*
 * Binds brush options to image rows and keeps track of one selected row. Each row is a sixth of
 * the screen wide. Depending on mode, a row shows either the option's style icon or its size icon.
 * A click moves the selection and repaints the old and new rows. It then pushes the chosen
 * option's mode into the BrushFragment held as listener, which applies the brush through the
 * fragment's edit callback.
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
import app.editor.ui2.BrushFragment;
import app.editor.ui2.BrushFragment.BrushOption;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.TorbeLiaHolder> {
    public Context context;
    public List<BrushOption> items;
    public LayoutInflater inflater;
    public BrushListener listener;
    /**
     * Bind compares every position with this index, and a click updates it before any repaint.
     */
    public int selectedPosition = 0;
    public int lastSelected;
    public int itemWidth;
    public int mode;
    public int unselectedColor;
    /**
     * These remember the last row picked while mode was 0 and while it was not, so each icon set
     * keeps its own choice; they start at 0 and 2.
     */
    public int primarySelected = 0;
    public int secondarySelected = 2;
    public boolean enabled = true;
    /**
     * While this stays DEFAULT, neither bind nor the holder touches the image's color filter.
     */
    public BackgroundColor filterMode = BackgroundColor.DEFAULT;


    public interface BrushListener {
    }

    public BrushAdapter(Context context, List<BrushOption> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Each row gets one sixth of the screen width; a 1080 px wide screen gives 180 px items.
        itemWidth = outMetrics.widthPixels / 6;
        mode = 0;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull TorbeLiaHolder holder, int position) {
        int adapterPosition = position;
        if (adapterPosition != RecyclerView.NO_POSITION) {
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            layoutParams.width = itemWidth;
            holder.image.setLayoutParams(layoutParams);
            BrushOption item = items.get(adapterPosition);
            // Mode 0 shows the style icon, and any other mode shows the size icon of the same
            // option.
            if (mode == 0) {
                holder.image.setImageResource(item.iconRes);
            } else {
                holder.image.setImageResource(item.sizeIconRes);
            }
            if (adapterPosition == selectedPosition) {
                holder.image.setSelected(true);
                // The selected row is tinted with the theme color and the others with
                // unselectedColor, but only when filterMode is not DEFAULT.
                if (filterMode != BackgroundColor.DEFAULT) {
                    holder.image.setColorFilter(context.getResources().getColor(R.color.editor_theme_color));
                }
            } else {
                holder.image.setSelected(false);
                if (filterMode != BackgroundColor.DEFAULT) {
                    holder.image.setColorFilter(unselectedColor);
                }
            }
        }
    }




    @NonNull
    @Override
    public TorbeLiaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_brush_item, parent, false);
        return new TorbeLiaHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class TorbeLiaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public TorbeLiaHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.editor_adapter_brush_img);
            itemView.setOnClickListener(this);
            // filterMode is read when the holder is created, so a row made under a non-default
            // mode starts untinted until bind sets a filter.
            if (filterMode != BackgroundColor.DEFAULT) {
                image.clearColorFilter();
            }

        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // Clicks are ignored while enabled is false, and clicking the row that is already
            // selected does nothing.
            if (position != RecyclerView.NO_POSITION && enabled) {
                lastSelected = selectedPosition;
                if (lastSelected != position) {

                    selectedPosition = position;
                    if (mode == 0) {
                        primarySelected = position;
                    } else {
                        secondarySelected = position;
                    }
                    // Both the new and the previous row are repainted, so only one of them keeps
                    // the highlight.
                    notifyItemChanged(position);
                    if (lastSelected >= 0) {
                        notifyItemChanged(lastSelected);
                    }
                    if (listener != null) {
                        // The listener must be a BrushFragment; the cast throws ClassCastException
                        // for any other implementation.
                        BrushFragment brushFragment = (BrushFragment) listener;
                        brushFragment.savedStyle = position;
                        // The style comes from the fragment's brushOptions at the clicked index,
                        // so that list must line up with this adapter's items.
                        int nextMode = brushFragment.brushOptions.get(position).mode;
                        brushFragment.brushStyle = nextMode;

                        if (brushFragment.editCallback != null) {
                            ((PhotoEditorActivity.EditCallbackImpl) brushFragment.editCallback).applyBrush(
                                    brushFragment.brushColor,
                                    nextMode,
                                    brushFragment.brushSize);
                        }

                        // Applying a style also turns the eraser off and untints its button.
                        brushFragment.drawStyle = brushFragment.brushStyle;
                        if (brushFragment.eraserButton.isSelected()) {
                            brushFragment.eraserButton.setSelected(false);
                            brushFragment.setButtonTinted(brushFragment.eraserButton, false);
                        }


                    }
                }
            }
        }
    }
}

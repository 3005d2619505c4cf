/*
 * Shows cutout shapes as thumbnails loaded through a shared Glide request builder, with one
 * bordered selection. Each row is a fifth of the screen wide. A click or setSelectedPosition moves
 * the selection and repaints the old and new rows. A click also hands the chosen shape's path,
 * index and name to the CutoutFragment held as listener.
 */
package app.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import model.CutoutShape;
import app.editor.ui2.CutoutFragment;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.util.ArrayList;
import java.util.List;

import videoeditor.trimmer.videoeffects.glitch.R;

public class CutoutAdapter extends RecyclerView.Adapter<CutoutAdapter.CutoutViewHolder> {
    public LayoutInflater inflater;
    /**
     * The list starts empty and is only read here, so callers must fill it.
     */
    public List<CutoutShape> shapes = new ArrayList<>();
    public int selectedPosition = 0;
    public int previousPosition = 0;
    public int itemWidth;
    public CutoutListener listener;
    public RequestBuilder glide;

    public interface CutoutListener {
    }

    public CutoutAdapter(Context context, RequestBuilder glide) {
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Each row is a fifth of the screen width, so 1080 px gives 216 px; the width is set on
        // each row's root when it is created.
        itemWidth = outMetrics.widthPixels / 5;


        this.glide = glide;
    }

    @NonNull
    @Override
    public CutoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_adapter_cutout_shape, parent, false);
        view.getLayoutParams().width = itemWidth;
        return new CutoutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CutoutViewHolder holder, int position) {
        // The same RequestBuilder is reused for every row, each time with that shape's icon
        // resource.
        glide.load(shapes.get(position).iconResId)
                .into(holder.showImage);
        if (position == selectedPosition) {
            holder.borderImage.setVisibility(View.VISIBLE);
        } else {
            holder.borderImage.setVisibility(View.GONE);
        }
        // Every bind records the current selection here, and onClick reads it to know which row to
        // un-border.
        previousPosition = selectedPosition;

    }

    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return shapes != null && shapes.size() > 0 ? shapes.size() : 0;
    }

    public class CutoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView showImage;
        public AppCompatImageView borderImage;

        public CutoutViewHolder(View itemView) {
            super(itemView);
            showImage = itemView.findViewById(R.id.editor_adapter_cutout_show);
            borderImage = itemView.findViewById(R.id.editor_adapter_cutout_border);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // There is no enabled check here, and clicking the selected shape applies it again.
            int position = getLayoutPosition();
            if (position != RecyclerView.NO_POSITION) {
                selectedPosition = position;
                if (listener != null) {
                    // The listener must be a CutoutFragment. The shape is looked up in the
                    // fragment's own shapes list, not this adapter's, so both lists must share the
                    // same order.
                    CutoutFragment cutoutFragment = (CutoutFragment) listener;
                    cutoutFragment.shapeIndex = position;
                    if (cutoutFragment.shapes != null) {
                        CutoutShape shapeItem = cutoutFragment.shapes.get(position);
                        if (cutoutFragment.editorActions != null) {
                            cutoutFragment.editorActions
                                    .setShapePath(shapeItem.path, position, shapeItem.name);
                        }
                    }
                }
                notifyItemChanged(previousPosition);
                notifyItemChanged(selectedPosition);
            }
        }
    }
}

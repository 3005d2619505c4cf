/*
 * Builds fixed-size square image cells for a list of shapes, loading each icon through a copy of
 * the shared Glide request and dimming every cell but the selected one. The selection lives in the
 * public fields selection and lastSelection; the holder's click handler writes them and
 * onBindViewHolder reads them. A tap redraws the old and new cells, then hands the tapped position
 * to the listener. Callers fill shapeList directly, and nothing here tells the adapter that the
 * list changed.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import model.CutoutShape;

/** The row of shape icons of the cut-out screen; a tap selects the shape and tells the listener. */
public class CutoutShapeAdapter extends RecyclerView.Adapter<CutoutShapeAdapter.ShapeHolder> {

    public interface OnShapeClickListener {
        void onShapeClick(int position);
    }

    public final List<CutoutShape> shapeList = new ArrayList<>();
    /**
     * -1 means nothing is selected, so no cell is highlighted until the first tap.
     */
    public int selection = -1;
    public int lastSelection = -1;
    public OnShapeClickListener onShapeClickListener;
    private final Context context;
    private final RequestBuilder<Drawable> requestBuilder;

    public CutoutShapeAdapter(Context context, RequestBuilder<Drawable> requestBuilder) {
        this.context = context;
        this.requestBuilder = requestBuilder;
    }

    @NonNull
    @Override
    public ShapeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AppCompatImageView image = new AppCompatImageView(context);
        // 48 dp in pixels, with an eighth of it as margin and padding; on a density-3 screen, size
        // is 144 px and pad is 18 px.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int pad = size / 8;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(pad, pad, pad, pad);
        image.setLayoutParams(params);
        image.setPadding(pad, pad, pad, pad);
        return new ShapeHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ShapeHolder holder, int position) {
        CutoutShape shape = shapeList.get(position);
        // Cloned so that load and into act on a new request each bind, and the shared builder
        // keeps only its base options.
        requestBuilder.clone().load(shape.iconResId).into(holder.image);
        holder.image.setSelected(position == selection);
        holder.image.setAlpha(position == selection ? 1f : 0.6f);
    }

    @Override
    public int getItemCount() {
        return shapeList.size();
    }

    public class ShapeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final AppCompatImageView image;

        ShapeHolder(AppCompatImageView image) {
            super(image);
            this.image = image;
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the item is being removed or a layout is pending, and
            // such a tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            lastSelection = selection;
            selection = position;
            // On the first tap lastSelection is -1, so only the new cell is redrawn; tapping the
            // selected cell again redraws that same cell twice.
            if (lastSelection >= 0) {
                notifyItemChanged(lastSelection);
            }
            notifyItemChanged(selection);
            if (onShapeClickListener != null) {
                onShapeClickListener.onShapeClick(position);
            }
        }
    }
}

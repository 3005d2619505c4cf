/*
 * Shows a horizontal strip of crop-ratio icons and reports the tapped ratio to the host. onCreate
 * picks up the host activity's optional callback interfaces and its theme. onViewCreated builds
 * the list and restores a preselected index from the fragment arguments. The inner adapter and
 * holder share the fragment's fields: a tap in a holder forwards the ratio to both listeners and
 * then moves the adapter's highlight. The adapter records which row it last drew as selected, so
 * the next tap can redraw that row with its plain icon.
 */
package app.editor.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.ImageSelectListener;
import com.fenvaro.photos.imageprocs.CropRatio;
import videoeditor.trimmer.videoeffects.glitch.R;

public class RatioFragment extends Fragment {
    public RecyclerView ratioList;
    public RelativeLayout mainLayout;
    public RatioAdapter ratioAdapter;
    public ImageSelectListener ratioListener;
    public EditorCallback editorCallback;
    /**
     * The order is fixed, and a list position passed to listeners or read from the arguments is an
     * index into this array, so reordering it changes which ratio a stored position means.
     */
    public final CropRatio[] ratios = new CropRatio[]{
            CropRatio.OneToOne,
            CropRatio.TwoToThree,
            CropRatio.ThreeToTwo,
            CropRatio.ThreeToFour,
            CropRatio.FourToThree,
            CropRatio.FourToFive,
            CropRatio.FiveToFour,
            CropRatio.NineToSixteen,
            CropRatio.SixteenToNine};
    /**
     * Stays DEFAULT unless the host activity implements EditorCallback; onViewCreated and each new
     * holder restyle only when it differs from DEFAULT.
     */
    public EditorCallback.BackgroundColor theme = EditorCallback.BackgroundColor.DEFAULT;
    public int backgroundColor = Color.WHITE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int itemWidth = dm.widthPixels /5;
        Activity activity = requireActivity();
        // Both interfaces are optional. A host that implements neither leaves both fields null,
        // and a tap then updates the highlight but notifies nobody.
        if (activity instanceof EditorCallback) {
            editorCallback = (EditorCallback) activity;
        }
        if (activity instanceof ImageSelectListener) {
            ratioListener = (ImageSelectListener) activity;
        }
        if (editorCallback != null) {
            theme = editorCallback.getBackgroundColor();
        }
        // Only the WHITE theme changes backgroundColor; any other theme keeps Color.WHITE, which
        // onViewCreated applies only when the theme is not DEFAULT.
        if (theme == EditorCallback.BackgroundColor.WHITE) {
            backgroundColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_ratio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ratioList = view.findViewById(R.id.editor_ratio_listView);
        mainLayout = view.findViewById(R.id.editor_ratio_main);
        // Horizontal and not reversed, so position 0 (OneToOne) is the leftmost item.
        LinearLayoutManager manager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        ratioList.setLayoutManager(manager);
        ratioAdapter = new RatioAdapter(requireContext(), ratios);
        ratioList.setAdapter(ratioAdapter);
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to 0 when the key is absent, so any arguments bundle preselects the first
            // ratio. With no bundle at all, selectedPosition stays -1 and no row is highlighted. A
            // value outside 0 to 8 matches no row.
            int pos = args.getInt("radioSelectPosition", 0);
            ratioAdapter.selectedPosition = pos;
            ratioAdapter.notifyItemChanged(pos);
        }

        if (theme != EditorCallback.BackgroundColor.DEFAULT) {
            mainLayout.setBackgroundColor(backgroundColor);
        }
    }
    /**
     * Binds each CropRatio to an icon and swaps in the selected icon for the row at
     * selectedPosition.
     */
    public class RatioAdapter extends RecyclerView.Adapter<RatioHolder> {
        public final LayoutInflater inflater;
        public CropRatio[] ratios;
        /**
         * -1 means no row is highlighted. lastSelected is set during binding, not on click, so it
         * names the row that was last drawn highlighted.
         */
        public int selectedPosition = -1;
        public int lastSelected = -1;

        public RatioAdapter(Context context, CropRatio[] ratios) {
            this.inflater = LayoutInflater.from(context);
            this.ratios = ratios;
        }

        @NonNull
        @Override
        public RatioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.editor_ratio_list_item, parent, false);
            return new RatioHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RatioHolder holder, int position) {
            // Example: with selectedPosition 3, row 3 is drawn with resSelectIconId and
            // lastSelected becomes 3. Every other row gets resIconId, so a recycled holder always
            // has its icon reset.
            CropRatio ratio = ratios[position];
            if (selectedPosition == position) {
                lastSelected = selectedPosition;
                holder.icon.setImageResource(ratio.resSelectIconId);
            } else {
                holder.icon.setImageResource(ratio.resIconId);
            }

        }

        @Override
        public int getItemCount() {
            return ratios != null ? ratios.length : 0;
        }
    }
    /**
     * Acts as the click listener for its own icon and reaches the fragment's listeners and adapter
     * through the outer instance.
     */
    public class RatioHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;

        public RatioHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.editor_ratio_icon);
            icon.setOnClickListener(this);
            // The theme is read when each holder is created, so it must already be set in onCreate
            // before the list inflates rows.
            if (theme != EditorCallback.BackgroundColor.DEFAULT) {
                icon.setBackgroundResource(R.drawable.editor_radio_ripple_bg_white);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while an item is being removed or before layout, and
            // ignoring the tap keeps -1 from being used as an array index.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (null != ratioAdapter) {
                CropRatio ratio = ratioAdapter.ratios[pos];
                // The overlay panel is fetched on each tap rather than cached, and it may be null.
                // It and the activity listener both receive the same position and ratio.
                if (null != editorCallback) {
                    ImageSelectListener listener = editorCallback.getOverlayPanel();
                    if (listener != null) {
                        listener.onImageSelected(pos, ratio);
                    }
                }
                if (ratioListener != null) {
                    ratioListener.onImageSelected(pos, ratio);
                }
                // Order matters: lastSelected still holds the previous row here, so both the new
                // row and the old row are redrawn. Example: with row 2 highlighted, tapping row 5
                // sets selectedPosition to 5 and refreshes rows 5 and 2. Binding row 5 then sets
                // lastSelected to 5.
                ratioAdapter.selectedPosition = pos;
                ratioAdapter.notifyItemChanged(pos);
                ratioAdapter.notifyItemChanged(ratioAdapter.lastSelected);
            }
        }
    }
}

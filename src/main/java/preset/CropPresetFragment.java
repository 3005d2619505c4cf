/*
 * Builds its view in code rather than from a layout: a horizontal scroll holding one row of text
 * buttons, one per CropRatio constant in declaration order. Each button's listener captures its
 * ratio and, on a tap, hands it to the crop view of the hosting CropActivity. The fragment must be
 * hosted by that activity, because the cast in the listener fails for any other.
 */
package preset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvaro.photos.imageprocs.CropRatio;
import com.fenvaro.photos.imageprocs.crop.CropActivity;

/** The crop presets of the crop screen: one button per ratio; a tap sets it on the crop view. */
public class CropPresetFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HorizontalScrollView scroll = new HorizontalScrollView(inflater.getContext());
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Converts 12 dp to pixels, truncating: at density 2.5 this is 30 px, and at 1.5 it is 18.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (final CropRatio ratio : CropRatio.values()) {
            TextView item = new TextView(inflater.getContext());
            item.setText(ratio.resTitleId);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CropActivity activity = (CropActivity) getActivity();
                    // The tap is ignored once the fragment is detached and has no activity, or
                    // while the activity has no crop view yet.
                    if (activity != null && activity.cropView != null) {
                        activity.cropView.setRatio(ratio);
                    }
                }
            });
            // Buttons take the default wrap-content size, so the row can grow past the screen and
            // the scroll view pans it.
            row.addView(item);
        }
        scroll.addView(row);
        return scroll;
    }
}

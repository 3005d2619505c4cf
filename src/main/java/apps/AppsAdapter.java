package apps;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of other apps: its rows and the listener of a tapped row.
 */
public final class AppsAdapter {
    private AppsAdapter() {
    }

    /** One row: the app's icon. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;

        public ViewHolder(View itemView, ImageView iconView) {
            super(itemView);
            this.iconView = iconView;
        }
    }

    /** Hears taps on a row. */
    public interface OnItemListener {
    }
}

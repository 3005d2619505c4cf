/*
 * inflate builds layout/activity_main without a parent and casts its root to CoordinatorLayout.
 * The constructor then looks up the sticker list, its title and its divider once, and the home
 * sets the returned root as its content view.
 */
package videoeditor.trimmer.videoeffects.glitch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The views of layout/activity_main that the home screen reads. */
public final class ActivityMainBinding {
    public final CoordinatorLayout rootView;
    public final RecyclerView stickerLayout;
    public final TextView stickerTitle;
    public final View stickerDivider;

    private ActivityMainBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        this.stickerLayout = rootView.findViewById(R.id.sticker_layout);
        this.stickerTitle = rootView.findViewById(R.id.sticker_title);
        this.stickerDivider = rootView.findViewById(R.id.sticker_divider);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent the root's layout_ attributes are not applied; the activity's content
        // frame sizes it once it is set as the content view.
        return new ActivityMainBinding((CoordinatorLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}

/*
 * Looks up each required view of the inflated editor layout by id and hands them positionally to
 * the superclass constructor, with null in the slots this layout has no view for. It also keeps
 * the banner container. inflate builds the layout without a parent and passes it to bind, which
 * constructs the binding. A missing id fails during construction.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;


import app.editor.ui3.VideoEditorViews;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The view binding of layout/activity_video_edit (written by hand): the editor's views under the
 * names of VideoEditorViews, plus the banner container. The add tool is undoButton, the play button
 * redoButton, the current time titleText, the full length hintText, the trim tool's label timeText
 * and the delete tool durationText.
 */
public final class ActivityVideoEditBinding extends VideoEditorViews {
    public final FrameLayout layoutAd;

    private ActivityVideoEditBinding(View view) {
        // Arguments are matched by position only, so reordering them binds views to the wrong
        // fields. The cast makes a layout whose root is not a ConstraintLayout fail with
        // ClassCastException.
        super((ConstraintLayout) view,
                find(view, R.id.crop_view),
                find(view, R.id.edit_player),
                find(view, R.id.iv_add),
                find(view, R.id.iv_play),
                null,
                find(view, R.id.layer_view),
                find(view, R.id.layout_crop),
                find(view, R.id.layout_adjust),
                find(view, R.id.app_bar),
                null,
                find(view, R.id.layout_preview),
                find(view, R.id.layout_tools),
                find(view, R.id.layout_bottom),
                find(view, R.id.layout_time_line),
                find(view, R.id.sb_time_line),
                find(view, R.id.sv_tools),
                find(view, R.id.toolbar),
                null,
                find(view, R.id.tv_rotate),
                null,
                find(view, R.id.tv_current),
                find(view, R.id.tv_cut),
                find(view, R.id.tv_delete),
                find(view, R.id.tv_duration),
                null, null, null, null, null, null, null, null, null);
        // Assigned after super because Java requires the superclass constructor call to come
        // first.
        layoutAd = find(view, R.id.layout_ad);
    }

    /**
     * The cast is unchecked here, so a view of the wrong class surfaces as ClassCastException
     * where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            // The message names the resource entry of the id that was not found in the tree under
            // root.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }

    public static ActivityVideoEditBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the root's layout params are not resolved against
        // a parent here, and the caller still has to attach getRoot() itself.
        return bind(inflater.inflate(R.layout.activity_video_edit, null, false));
    }

    public static ActivityVideoEditBinding bind(View root) {
        return new ActivityVideoEditBinding(root);
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}

package videoeditor.trimmer.videoeffects.glitch.databinding;

import android.view.View;

/** The child lookup of the hand-written view bindings: a missing view fails with its id's name. */
final class Views {
    private Views() {
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T require(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return (T) view;
    }
}

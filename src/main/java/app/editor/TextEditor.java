package app.editor;

import poster.PosterLayout;

/**
 * The poster cover panel's calls into the editor: close the panel, or apply a poster layout.
 */
public interface TextEditor {
    void onPanelChanged(boolean flag);

    void onPosterSelected(PosterLayout poster, String path, int position);
}

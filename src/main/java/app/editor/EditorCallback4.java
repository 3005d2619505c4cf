package app.editor;

import template.LayoutTemplate;

/**
 * The splicing cover panel's calls into the editor: close the panel, or apply a splicing template.
 */
public interface EditorCallback4 {
    void onClose(boolean flag);

    void applyLayout(LayoutTemplate layout, String path, int position, boolean firstLoad);
}

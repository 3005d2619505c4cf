package app.editor;

/**
 * The filter panel's calls into the editor: the tool bars, the strength bar and the filter buttons.
 */
public interface MenuPanel {
    void setToolsVisible(boolean visible);

    void setProgressState(boolean canSeek, int progress);

    void showFilterPanel(boolean canSeek, boolean showToast, boolean compareEnabled);
}
